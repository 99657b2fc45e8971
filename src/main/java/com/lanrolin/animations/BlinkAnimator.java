/*
 * Fades the target view's alpha from fully transparent up to opaque and back to transparent, as
 * one animator prepared before playback.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/*
 *       Blink Animation
 */
public class BlinkAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f, 0.0f));
    }
}
