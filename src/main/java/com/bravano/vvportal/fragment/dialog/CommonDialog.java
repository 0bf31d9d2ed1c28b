/*
 * Builds a two-button confirmation dialog whose texts, tag and outside-touch flag are all kept in
 * its arguments. onCreateView fills the views from them, and onStart applies the outside-touch
 * rule once the dialog exists. Either button dismisses first, then tells the listener, if set,
 * together with the tag.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.BaseDialogFragment;
import com.quabenex.apkysf1.R;

/**
 * A confirmation dialog: an optional title, a message, a confirm and a cancel button. Both
 * buttons close it; the listener hears which, with the tag the dialog was made with.
 */
public class CommonDialog extends BaseDialogFragment {
    /**
     * Kept only on this instance, not in the arguments, so a recreated dialog needs it set again.
     */
    private Listener listener;

    public interface Listener {
        void onConfirm(String tag, View v);

        void onCancel(String tag, View v);
    }

    /**
     * The texts go into the arguments, so onCreateView can rebuild the dialog after recreation;
     * the cancelable flag is set on the instance directly.
     */
    public static CommonDialog newInstance(String tag, String title, String msg, String ok, String cancel,
                                           boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle b = new Bundle();
        b.putString("tag", tag);
        b.putString("title", title);
        b.putString("msg", msg);
        b.putString("ok", ok);
        b.putString("cancel", cancel);
        b.putBoolean("outside", cancelOnTouchOutside);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(b);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = requireArguments();
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        TextView title = view.findViewById(R.id.tv_common_dialog_title);
        title.setText(b.getString("title"));
        // A null or empty title hides the title view entirely.
        title.setVisibility(TextUtils.isEmpty(b.getString("title")) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_common_dialog_msg)).setText(b.getString("msg"));
        TextView ok = view.findViewById(R.id.btn_common_dialog_ok);
        ok.setText(b.getString("ok"));
        ok.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss();
            if (listener != null) {
                listener.onConfirm(b.getString("tag"), v);
            }
        });
        TextView cancel = view.findViewById(R.id.btn_common_dialog_cancel);
        cancel.setText(b.getString("cancel"));
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel(b.getString("tag"), v);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The outside-touch rule needs the Dialog, which exists by onStart; getDialog is null when
        // the fragment is not shown as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(requireArguments().getBoolean("outside"));
        }
    }
}
