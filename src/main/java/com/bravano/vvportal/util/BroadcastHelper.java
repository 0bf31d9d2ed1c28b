package com.bravano.vvportal.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

/**
 * The app's in-process broadcasts (LocalBroadcastManager): senders and receivers meet here.
 */
public final class BroadcastHelper {

    /**
     * Local broadcasts stay inside this process: other apps neither receive them nor can send them
     * here.
     */
    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
    }

    /** Tells the screens that a download would run over the mobile network. */
    public static void notifyMobileNetwork(boolean showDialog) {
        // Receivers filter on the "mobile_network_download" action and read the flag from the
        // "SHOW_DIALOG" extra.
        sendBroadcast(new Intent("mobile_network_download").putExtra("SHOW_DIALOG", showDialog));
    }
}
