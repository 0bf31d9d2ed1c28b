package com.bravano.vvportal.activity;

import android.os.Bundle;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.entity.CourseInfo;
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

    /**
     * A course's lesson that is to be bought stays shut: the learner is told so. from names where
     * the purchase was asked for.
     */
    public void showBuyDialog(CourseInfo course, String from) {
        showToast(R.string.detail_unpaid);
    }

    /** The login page (fragment.dialog.ForceLoginFragment) opens here once it is in the build. */
    public void openLoginPage() {
    }
}
