/*
 * Pushes the view right, then up, then back down, then back left, four translation steps played in
 * sequence, each by twice the view's content width.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/*
 *       Impulse Animation
 */
public class ImpulseAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // Content width is the width minus left and right padding; a 50 pixel wide view with 5
        // pixels of padding on each side gives 40, doubled to 80.
        float XOff = ((target.getWidth() - target.getPaddingLeft() - target.getPaddingRight()))*2;
        float YOff = ((target.getWidth() - target.getPaddingLeft() - target.getPaddingRight()))*2;
        ObjectAnimator x1 = ObjectAnimator.ofFloat(target, "translationX", 0, XOff);
        ObjectAnimator y1 = ObjectAnimator.ofFloat(target, "translationY", 0 - YOff);
        ObjectAnimator y2 = ObjectAnimator.ofFloat(target, "translationY", -XOff, 0);
        ObjectAnimator x2 = ObjectAnimator.ofFloat(target,"translationX", XOff, 0);
        getAnimatorAgent().playSequentially(x1,y1,y2,x2);
    }
}
