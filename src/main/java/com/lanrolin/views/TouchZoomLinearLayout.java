/*
 * Shrinks this layout slightly when a finger goes down and restores it when the finger lifts,
 * using animations loaded from resources. When each animation ends, applyZoom sets the matching
 * scale (0.98 or 1.0) on the view itself, so the size holds after the animation. Touch events are
 * still passed on to children and click handling.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lanrolin.R;

public class TouchZoomLinearLayout extends LinearLayout {

    private Context context;

    /**
     * narrowAnimation starts on ACTION_DOWN and enlargeAnimation starts on ACTION_UP.
     */
    private Animation enlargeAnimation;
    private Animation narrowAnimation;

    public TouchZoomLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchZoomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchZoomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        enlargeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.btn_enlarge);
        // On end, the final full-size scale is written to the view so it persists once the
        // animation is gone.
        enlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyZoom(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        narrowAnimation = AnimationUtils.loadAnimation(this.context, R.anim.btn_narrow);
        narrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyZoom(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only DOWN and UP start an animation; other actions such as MOVE pass straight through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running zoom first, so a quick tap switches to the new animation at
                // once.
                this.clearAnimation();
                this.startAnimation(narrowAnimation);
                break;
            case MotionEvent.ACTION_UP:
                this.clearAnimation();
                this.startAnimation(enlargeAnimation);
                break;
            default:
                break;
        }
        // Returns the superclass result, so this layout changes only the look of touches, not who
        // handles them.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The pivot sits at the horizontal centre and bottom edge, with integer division: a 201 x 80
     * measured size gives a pivot at (100, 80), so 0.98 shrinks toward the bottom middle.
     */
    private void applyZoom(boolean isEnlarge) {
        if (isEnlarge) {
            this.setScaleX(1.0f);
            this.setScaleY(1.0f);
            this.setPivotX(this.getMeasuredWidth() / 2);
            this.setPivotY(this.getMeasuredHeight());
        } else {
            this.setScaleX(0.98f);
            this.setScaleY(0.98f);
            this.setPivotX(this.getMeasuredWidth() / 2);
            this.setPivotY(this.getMeasuredHeight());
        }
    }
}
