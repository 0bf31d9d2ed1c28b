/*
 * Builds the title bar of a popup page in code, as a horizontal row of two texts. Callers set the
 * colours with initStyle, the text with setTitle and the return action with setTitleBarListener.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.quabenex.apkysf1.R;

/**
 * The title bar of a popup page: a return button and the title.
 */
public class PopupFragmentTitle extends LinearLayout {
    private final TextView returnView;
    private final TextView titleView;

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        returnView = new TextView(context);
        returnView.setText(R.string.title_return);
        // The padding is 32 raw pixels on each side, not scaled by density.
        returnView.setPadding(32, 0, 32, 0);
        // The return text fills the bar's height, so its whole height takes the tap.
        addView(returnView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        returnView.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        // TextView.setTextSize takes sp, so the title grows with the user's font scale.
        titleView.setTextSize(18);
        addView(titleView);
    }

    /** The bar takes the title style colour; in micro library mode it is white with text in it. */
    public void initStyle(boolean isMicroLib, int titleStyle) {
        // In normal mode the bar takes titleStyle and the texts are white. In micro library mode
        // the two are swapped: the bar is white and the texts take titleStyle.
        setBackgroundColor(isMicroLib ? Color.WHITE : titleStyle);
        int textColor = isMicroLib ? titleStyle : Color.WHITE;
        returnView.setTextColor(textColor);
        titleView.setTextColor(textColor);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitleBarListener(TitleBarListener listener) {
        // Only the return text is clickable. A later call replaces the earlier click handler.
        returnView.setOnClickListener(v -> listener.onPFTReturnClick());
    }

    public interface TitleBarListener {
        void onPFTReturnClick();
    }
}
