/*
 * Enlarges the view to 3.5 times its size while fading it to invisible, so it appears to burst
 * outward and vanish. All three animators share the quintic ease-out curve and the duration set on
 * the base animator, so they start fast and slow down together.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.ObjectAnimator;

/*
 *       Circle Out
 */

public class CircleOffAnimator extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        // The view ends scaled up at alpha 0; nothing here puts scale or alpha back.
        getAnimatorAgent().playTogether(
                Glider.glide(Skill.QuintEaseOut, getDuration(),
                        ObjectAnimator.ofFloat(target, "scaleX", 1, 3.5f)),
                Glider.glide(Skill.QuintEaseOut, getDuration(),
                        ObjectAnimator.ofFloat(target, "scaleY", 1, 3.5f)),
                Glider.glide(Skill.QuintEaseOut, getDuration(),
                        ObjectAnimator.ofFloat(target, "alpha", 1, 0))
        );
    }
}
