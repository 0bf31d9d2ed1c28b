package com.bravano.vvportal;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.quabenex.apkysf1.R;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Base of the app's activities; keeps the application's isForeground while one is resumed, and
 * gives its screens their toasts, the permission rationale and their statistics hooks (study on
 * start, view on stop).
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        sendStudyStatistic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.instance.isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super so the flag is already false while the pause runs. Android pauses
        // the old activity before resuming the new one, so after a hand-over the flag ends true.
        BaseApplication.instance.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        sendViewStatistic();
        super.onStop();
    }

    /** Safe from any thread: the toast is shown on the UI thread. */
    public void showToast(@StringRes int resId) {
        runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    /** The error message (a failed or unreachable request); safe from any thread. */
    public void showErrorToast() {
        showToast(R.string.toast_error);
    }

    public void showNetworkError() {
        showToast(R.string.network_unavailable);
    }

    /** Why the permissions are asked for; the answer goes on to the request or cancels it. */
    public void showRationale(int msgRes, Context context, List<String> permissions, RequestExecutor executor) {
        // Not cancelable, so back or an outside tap cannot dismiss it, and the executor always
        // gets either execute or cancel.
        new AlertDialog.Builder(context)
                .setMessage(msgRes)
                .setCancelable(false)
                .setPositiveButton(R.string.mic_allow, (d, w) -> executor.execute())
                .setNegativeButton(R.string.card_cancel, (d, w) -> executor.cancel())
                .show();
    }

    /**
     * Empty hooks for subclasses. The view hook runs before super.onStop, and the study hook runs
     * after super.onStart.
     */
    protected void sendViewStatistic() {
    }

    protected void sendStudyStatistic() {
    }
}
