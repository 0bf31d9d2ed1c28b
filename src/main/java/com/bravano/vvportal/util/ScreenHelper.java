package com.bravano.vvportal.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/** Sets up the app's dialogs, which draw their own backdrop over the whole screen. */
public final class ScreenHelper {

    public static void setupDialogFragment(DialogFragment fragment, boolean cancelable) {
        // Only the flag; with false, Back and outside taps don't dismiss.
        fragment.setCancelable(cancelable);
    }

    /** The dialog's window fills the screen and has no background of its own. */
    public static void setupDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window makes this throw.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the theme's window frame so only the layout's own backdrop shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
