package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments: onAttachContext runs each time the dialog attaches.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Called after super.onAttach, so the fragment already has its host when the hook runs.
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }
}
