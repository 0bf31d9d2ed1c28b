package com.bravano.vvportal.activity;

import android.os.Bundle;

import com.bravano.vvportal.BaseActivity;
import com.quabenex.apkysf1.R;

/**
 * Hosts the app's pages, one fragment at a time, in its container.
 */
public class HostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
    }

    /** The login page (fragment.dialog.ForceLoginFragment) opens here once it is in the build. */
    public void openLoginPage() {
    }
}
