/*
 * startScan sets a start time and a scanning flag, and onDraw works out the sweep angle from the
 * time elapsed, requesting the next animation frame while scanning, so the sweep turns without an
 * animator. clearAnimation stops the sweep and calls the listener once per scan. The content and
 * tip texts are drawn on every frame, and setTipText can fade the tip in with a ValueAnimator.
 */
package com.lanrolin.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar of the security scan: rings with a sweep turning once every 2 s while scanning, a large
 * centre text (the scan progress) and a tip line under the rings. clearAnimation ends the scan
 * and tells the ScanListener.
 */
public class RadarView extends View {

    public interface ScanListener {
        void onScanEnd();
    }

    /**
     * Milliseconds for one full turn of the sweep.
     */
    private static final long TURN_MILLIS = 2000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";
    private String tipText = "";
    private ScanListener scanListener;
    private boolean scanning = false;
    /**
     * Uptime when the current scan began; onDraw derives the sweep angle from it.
     */
    private long scanStart;
    private ValueAnimator tipFade;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(0x66FFFFFF);
        contentPaint.setColor(0xFFFFFFFF);
        contentPaint.setTextAlign(Paint.Align.CENTER);
        contentPaint.setTextSize(40 * density);
        tipPaint.setColor(0xDEFFFFFF);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(14 * density);
    }

    /**
     * Starts the sweep; a scan already running keeps going with the new listener.
     */
    public void startScan(ScanListener listener) {
        this.scanListener = listener;
        // A running scan keeps its start time, so the sweep does not jump back to its starting
        // angle.
        if (!scanning) {
            scanning = true;
            scanStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    @Override
    public void clearAnimation() {
        // super.clearAnimation still clears any view Animation; only a running scan is ended and
        // reported, so repeated calls notify once.
        super.clearAnimation();
        if (scanning) {
            scanning = false;
            invalidate();
            if (scanListener != null) {
                scanListener.onScanEnd();
            }
        }
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        invalidate();
    }

    /**
     * The first tip of a scan shows at once; later tips fade in over 300 ms.
     */
    public void setTipText(String text, boolean first) {
        tipText = text == null ? "" : text;
        // Cancelling the previous fade stops its updates from overwriting the alpha set below.
        if (tipFade != null) {
            tipFade.cancel();
        }
        if (first) {
            // 0xDE is the same alpha as tipPaint's initial color.
            tipPaint.setAlpha(0xDE);
            invalidate();
        } else {
            // The fade starts at 0, so a new tip always fades in from invisible.
            tipFade = ValueAnimator.ofInt(0, 0xDE);
            tipFade.setDuration(300);
            tipFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tipPaint.setAlpha((Integer) animation.getAnimatedValue());
                    invalidate();
                }
            });
            tipFade.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // Room kept below the rings for the tip, twice its text size.
        float tipHeight = tipPaint.getTextSize() * 2;
        // For example, at density 1 (stroke 1, tip room 28), a 300 by 328 view gives min(300, 300)
        // / 2 - 1 = 149 and cy = 150; a view too small for the tip gives radius 0 and no sweep.
        float radius = Math.max(0f, Math.min(getWidth(), getHeight() - tipHeight) / 2f - ringPaint.getStrokeWidth());
        float cy = radius + ringPaint.getStrokeWidth();
        if (scanning && radius > 0) {
            // For example, 2500 ms after the start gives 500 ms into the turn, which is 90
            // degrees.
            float angle = ((SystemClock.uptimeMillis() - scanStart) % TURN_MILLIS) * 360f / TURN_MILLIS;
            // The gradient runs from transparent to translucent white around the circle, and
            // rotating the canvas turns its bright edge.
            sweepPaint.setShader(new SweepGradient(cx, cy, 0x00FFFFFF, 0x66FFFFFF));
            canvas.save();
            canvas.rotate(angle, cx, cy);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
            canvas.restore();
            // Each scanning frame asks for the next one, so redrawing stops on the first frame
            // after scanning becomes false.
            postInvalidateOnAnimation();
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // Moving the baseline by half of descent plus ascent (ascent is negative) centres the text
        // vertically on cy.
        canvas.drawText(content, cx, cy - (contentPaint.descent() + contentPaint.ascent()) / 2, contentPaint);
        // The tip's baseline sits three quarters of the way into the tip room below the outer
        // ring.
        canvas.drawText(tipText, cx, cy + radius + tipHeight * 0.75f, tipPaint);
    }
}
