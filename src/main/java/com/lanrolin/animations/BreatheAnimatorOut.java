/*
 * Grows the target view to 110 percent in both axes and back to normal size, the outward
 * counterpart of the shrinking breathe, with both axes running together.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class BreatheAnimatorOut extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f));
    }
}
