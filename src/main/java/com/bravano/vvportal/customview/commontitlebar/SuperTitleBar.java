package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabenex.apkysf1.R;

/**
 * A title bar: a back button on the left, the title in the middle and a right button that shows
 * only when it has a text. Clicks go to the TitleClickListener.
 */
public class SuperTitleBar extends FrameLayout {
    private final TextView left;
    private final TextView title;
    private final TextView right;
    private TitleClickListener listener;

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 14dp in pixels. The title gets four times this on each side, so its text stays
        // clear of the buttons; at density 2 that is 28px and 112px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        // The title spans the bar under the two buttons, which are added after it to sit on top.
        title = addText(Gravity.CENTER, padding * 4);
        title.setTextSize(17);
        left = addText(Gravity.START | Gravity.CENTER_VERTICAL, padding);
        left.setText(R.string.title_back);
        right = addText(Gravity.END | Gravity.CENTER_VERTICAL, padding);
        right.setVisibility(GONE);
        // The listener is read at click time, so it may be set later. A click with no listener
        // does nothing.
        left.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick();
        });
        title.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick();
        });
        right.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick();
        });
    }

    private TextView addText(int gravity, int padding) {
        TextView view = new TextView(getContext());
        // Each text is centred within its own frame; the layout gravity passed in places the
        // frame.
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(padding, 0, padding, 0);
        view.setTextColor(getResources().getColor(R.color.common_title_color));
        view.setTextSize(15);
        // Only the title (gravity CENTER) fills the width; the buttons wrap their text. All three
        // fill the height.
        addView(view, new LayoutParams(gravity == Gravity.CENTER ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
        // A null or empty text hides the button.
        right.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    /** The title's and buttons' colour, to stay readable on the bar's background. */
    public void setTextColor(int color) {
        left.setTextColor(color);
        title.setTextColor(color);
        right.setTextColor(color);
    }
}
