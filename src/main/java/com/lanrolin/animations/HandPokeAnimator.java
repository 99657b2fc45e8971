/*
 * Jiggles the view down and to the right twice and returns it to its original spot, as if it were
 * poked.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Hand Poke Animation
 */
public class HandPokeAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // Offsets are one twenty-fourth of the view's bottom and right edges within its parent; a
        // view whose bottom sits at 480 moves 20 pixels down.
        float YOff = target.getBottom() / (float)24.0;
        float XOff = target.getRight() / (float)24.0;
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationY", 0, YOff, 0, YOff, 0));
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", 0, XOff, 0, XOff, 0));
    }
}
