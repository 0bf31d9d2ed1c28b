/*
 * Draws a round button in one colour with an optional progress ring around it. The setters only
 * store a value and call invalidate, so they can be called in any order, and onDraw uses whatever
 * was set last.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in its background colour; while the progress shows, a ring around it is drawn
 * to progress percent, clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private boolean progressShown;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bg.setColor(0xFF1E88E5);
        ring.setColor(0xFFFFC107);
        ring.setStyle(Paint.Style.STROKE);
        // The ring is 6 dp wide, scaled to pixels by the screen density, and the same width is
        // used as the inset in onDraw.
        ring.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewBgColor(int color) {
        bg.setColor(color);
        invalidate();
    }

    public void showProgress() {
        progressShown = true;
        invalidate();
    }

    public void hideProgress() {
        progressShown = false;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill sits one ring width inside the view's half of its shorter side. For a 100x80 px
        // view at density 2, the radius is 40, the stroke is 12, and the fill has radius 28 at
        // (50, 40).
        float inset = ring.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - inset, bg);
        if (progressShown) {
            // A stroke is centred on its rectangle's edge, so the rectangle is inset by half the
            // stroke. In the example above it runs from 16 to 84 by 6 to 74, which puts the ring
            // between radius 28 and radius 40. At progress 25 the sweep is 90 degrees, clockwise
            // from the top.
            rect.set(getWidth() / 2f - radius + inset / 2, getHeight() / 2f - radius + inset / 2,
                    getWidth() / 2f + radius - inset / 2, getHeight() / 2f + radius - inset / 2);
            canvas.drawArc(rect, -90, 360 * progress / 100f, false, ring);
        }
    }
}
