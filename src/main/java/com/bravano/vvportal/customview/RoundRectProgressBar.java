/*
 * Draws a grey-free track and a filled bar with the same round ends, both from the colour
 * resources.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quabenex.apkysf1.R;

/** A bar with round ends filled from the left to progress percent (0 to 100). */
public class RoundRectProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(ContextCompat.getColor(context, R.color.card_progress_track));
        bar.setColor(ContextCompat.getColor(context, R.color.card_progress));
    }

    public void setProgress(float progress) {
        // Values are clamped to 0 to 100, so 150 draws a full bar and -5 draws an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, track);
        // The track's rectangle is reused with only its right edge moved. At width 200 and
        // progress 30, the bar ends at 60.
        rect.right = getWidth() * progress / 100;
        canvas.drawRoundRect(rect, radius, radius, bar);
    }
}
