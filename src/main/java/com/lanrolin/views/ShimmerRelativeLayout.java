/*
 * Draws a moving translucent white gradient band over the children after they have been drawn,
 * positioned by an endlessly repeating 0-to-1 animator. startShimmer creates the animator and
 * stopShimmer cancels and drops it. Attach and detach only resume or pause an existing animator,
 * so a shimmer started before attachment runs once the view is attached. Each animator tick stores
 * the fraction and invalidates, and dispatchDraw turns that fraction into the band's x position.
 */
package com.lanrolin.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, while shimmering, sweeps a light band from left to right over its children
 * every 1.2 s.
 */
public class ShimmerRelativeLayout extends RelativeLayout {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Sweep fraction from 0 to 1, written by the animator and read in dispatchDraw.
     */
    private float offset = 0f;

    public ShimmerRelativeLayout(Context context) {
        this(context, null);
    }

    public ShimmerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShimmering() {
        return animator != null && animator.isStarted();
    }

    public void startShimmer() {
        // Prevents a second animator from being stacked on a running one.
        if (isShimmering()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelled but kept, so onAttachedToWindow can start it again. While it is cancelled,
            // isShimmering is false and no band is drawn.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isShimmering() || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        // The band starts one band width off the left edge and ends past the right edge. For width
        // 300 the band is 100 wide: offset 0 gives left -100, and offset 1 gives left 300.
        float left = offset * (getWidth() + band) - band;
        // A new gradient is needed every frame because its endpoints move. It is transparent at
        // both ends, with alpha 0x66 in the middle.
        bandPaint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), bandPaint);
    }
}
