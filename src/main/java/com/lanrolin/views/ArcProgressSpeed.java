/*
 * Draws a dim full track and a bright arc over it, both with round caps and 8 dp wide, inside the
 * largest square centred in the view. setProgress clamps the value and redraws.
 */
package com.lanrolin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed-test gauge: a 270 degree arc open at the bottom, filled clockwise in proportion to the
 * progress (0 to 100, clamped).
 */
public class ArcProgressSpeed extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts at the lower left and a
     * 270-degree sweep ends at 405, which is 45 degrees at the lower right, leaving the bottom
     * quarter open.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float progress = 0f;

    public ArcProgressSpeed(Context context) {
        this(context, null);
    }

    public ArcProgressSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(float progress) {
        // For example, 150 becomes 100 and -5 becomes 0; invalidate schedules onDraw with the new
        // value.
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke so the thick stroke stays inside the view; for
        // example, a 200 by 300 view with a 16 px stroke gets left 8, top 58, right 192 and bottom
        // 242.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        arcBounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // The fill sweeps in proportion to the range, so progress 50 sweeps 135 degrees.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
    }
}
