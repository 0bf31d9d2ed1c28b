package com.bravano.vvportal.listener;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.CommonDialog;

/** A CommonDialog listener that ignores both buttons; override the one to hear. */
public class ClickListenerAdapter implements CommonDialog.Listener {

    /**
     * Empty bodies let a caller override just the button it cares about.
     */
    @Override
    public void onConfirm(String tag, View v) {
    }

    @Override
    public void onCancel(String tag, View v) {
    }
}
