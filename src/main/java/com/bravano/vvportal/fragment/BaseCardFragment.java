package com.bravano.vvportal.fragment;

import com.bravano.vvportal.BaseFragment;

/** Base of the card pages: their pages pause and resume with the fragment. */
public abstract class BaseCardFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Resumed after the fragment itself has resumed.
        resumeWebViews();
    }

    @Override
    public void onPause() {
        // Paused before the fragment pauses, the reverse of onResume.
        pauseWebViews();
        super.onPause();
    }

    protected abstract void pauseWebViews();

    protected abstract void resumeWebViews();
}
