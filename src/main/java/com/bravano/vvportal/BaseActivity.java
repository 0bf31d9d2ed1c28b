package com.bravano.vvportal;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities; keeps the application's isForeground while one is resumed.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.instance.isForeground = true;
    }

    @Override
    protected void onPause() {
        BaseApplication.instance.isForeground = false;
        super.onPause();
    }
}
