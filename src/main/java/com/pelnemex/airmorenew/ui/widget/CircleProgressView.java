/*
 * Draws a full background ring and, over it, a progress arc that starts at the top and runs
 * clockwise. Each setter stores its value and calls invalidate, so the next onDraw uses the new
 * value.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底色圆环上画出进度弧（从顶部顺时针）。
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int bgColor = 0xFF888888;
    private int progressColor = 0xFFFF8300;
    private int maxProgress = 100;
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp wide, scaled by the screen density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring is not clipped at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(bgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        // A max of 0 or less draws only the background, which also avoids dividing by zero.
        if (maxProgress > 0) {
            paint.setColor(progressColor);
            // Progress is capped at the max: 25 of 100 sweeps 90 degrees, from the top to the
            // right side, and 150 of 100 draws the full ring.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
