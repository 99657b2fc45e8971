/*
 * Draws two filled sine waves about mid-height down to the bottom edge. The back wave is drawn
 * first so the front wave covers it. The only input is the shift ratio set from outside, and
 * drawWave turns it into the phase of a wave exactly one view width long. Both waves reuse one
 * Path, which is reset before each.
 */
package com.lanrolin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two translucent water waves along the bottom of the view. The waves move when the shift ratio
 * changes (0..1 is one full wavelength); WaveAnimator drives it while the VPN runs.
 */
public class WaveView extends View {
    private static final int FRONT_COLOR = 0x55FFFFFF;
    private static final int BEHIND_COLOR = 0x33FFFFFF;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float waveShiftRatio = 0f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setColor(FRONT_COLOR);
        behindPaint.setColor(BEHIND_COLOR);
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // An equal value skips invalidate, so a caller setting the same ratio every frame causes
        // no redraw.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The wave behind runs half a wavelength ahead of the front one.
        drawWave(canvas, behindPaint, w, h, waveShiftRatio + 0.5f);
        drawWave(canvas, frontPaint, w, h, waveShiftRatio);
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float shift) {
        // Amplitude is 8% of the height and the rest level is half of it. For h 200 the crest sits
        // at y 84 and the trough at y 116.
        float amplitude = h * 0.08f;
        float level = h * 0.5f;
        // omega fits exactly one period across the width, and phase maps ratio 1 to 2π. Shifts 0
        // and 1 therefore draw the same wave.
        double omega = 2 * Math.PI / w;
        double phase = shift * 2 * Math.PI;
        path.reset();
        path.moveTo(0, h);
        // Samples every 4 px, so for w 10 the points are x 0, 4 and 8. The following lineTo(w, h)
        // then runs from the last sample down to the bottom-right corner.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, (float) (level + amplitude * Math.sin(omega * x + phase)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
