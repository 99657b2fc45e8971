package com.lanrolin.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.lanrolin.views.WaveView;

/**
 * Moves the waves of a WaveView one wavelength every 1.5 s until stopped.
 */
public class WaveAnimator {
    private final WaveView waveView;
    private ValueAnimator shiftAnimator;

    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * A running animation keeps going; calling start again does not restart it.
     */
    public void start() {
        if (shiftAnimator == null) {
            shiftAnimator = ValueAnimator.ofFloat(0f, 1f);
            shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shiftAnimator.setDuration(1500);
            shiftAnimator.setInterpolator(new LinearInterpolator());
            shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
                }
            });
        }
        if (!shiftAnimator.isStarted()) {
            shiftAnimator.start();
        }
    }

    public void stop() {
        if (shiftAnimator != null) {
            shiftAnimator.cancel();
        }
    }
}
