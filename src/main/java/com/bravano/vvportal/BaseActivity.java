package com.bravano.vvportal;

import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.quabenex.apkysf1.R;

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

    /** Safe from any thread: the toast is shown on the UI thread. */
    public void showToast(@StringRes int resId) {
        runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    /** The error message (a failed or unreachable request); safe from any thread. */
    public void showErrorToast() {
        showToast(R.string.toast_error);
    }
}
