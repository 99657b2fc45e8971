/*
 * Shrinks the target view to 90 percent in both axes and grows it back to full size, scaling X and
 * Y together so the aspect ratio holds.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class BreatheAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 1f),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 1f));
    }
}
