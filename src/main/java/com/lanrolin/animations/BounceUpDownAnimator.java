/*
 * Moves a view's absolute Y coordinate between two fixed positions given to the constructor, three
 * round trips played one after another, ending back where it started.
 */
package com.lanrolin.animations;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class BounceUpDownAnimator extends BaseViewAnimator {

    private int mStartY;
    private int mMoveY;

    /**
     * Both values are absolute Y positions, not offsets; for startY 100 and stopY 60 the view
     * rises 40 pixels and comes back, three times.
     */
    public BounceUpDownAnimator(int startY, int stopY) {
        mStartY = startY;
        mMoveY = stopY;
    }

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playSequentially(
                ObjectAnimator.ofFloat(target, "Y", mStartY, mMoveY),
                ObjectAnimator.ofFloat(target, "Y", mMoveY, mStartY),
                ObjectAnimator.ofFloat(target, "Y", mStartY, mMoveY),
                ObjectAnimator.ofFloat(target, "Y", mMoveY, mStartY),
                ObjectAnimator.ofFloat(target, "Y", mStartY, mMoveY),
                ObjectAnimator.ofFloat(target, "Y", mMoveY, mStartY));
    }
}
