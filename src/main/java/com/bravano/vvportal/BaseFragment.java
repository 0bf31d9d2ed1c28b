package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: onAttachContext runs each time the fragment attaches.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Called after super.onAttach, so the fragment already has its host when the hook runs.
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }
}
