/*
 * Wobbles the view's rotation back and forth around a chosen angle and ends exactly on that angle.
 * The angle is set through setDestination before the animation is prepared, and every swing uses
 * the same fixed amplitude.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Pointer Shake Animation
 */
public class PointerShakeAnimator extends BaseViewAnimator {

    /**
     * Rotation in degrees that the shake centres on and finishes at; it defaults to zero, so
     * without a call to setDestination the view shakes around its unrotated position.
     */
    public float mDestination = 0;

    public void setDestination(float destination) {
        mDestination = destination;
    }

    @Override
    public void prepare(View target) {
        final float oriental = mDestination;
        // Each swing goes 2.7 degrees to either side; for a destination of 45 the view swings
        // between 47.7 and 42.3, six times each way.
        final float offset = 2.7f;
        // Alternate around the destination, ending on it
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "rotation",
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental, oriental + offset,
                        oriental, oriental - offset,
                        oriental));
    }
}
