/*
 * A full-cover text layer with two messages, loading and empty, that is shown over a page and
 * removed with hide.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quabenex.apkysf1.R;

/**
 * Covers a page while its data loads, or when there is none to show.
 */
public class StateView extends TextView {

    public StateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.bg_main);
        setTextColor(getResources().getColor(R.color.common_title_color));
        // As a clickable view it consumes touches, so the page under it gets none while it shows.
        setClickable(true);
    }

    public void showLoading() {
        setText(R.string.state_loading);
        setVisibility(VISIBLE);
    }

    public void showEmpty() {
        setText(R.string.state_empty);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also gives its layout space back to the page.
        setVisibility(GONE);
    }
}
