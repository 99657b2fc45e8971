/*
 * Scales the measured height by an expansion fraction from 0 to 1 and requests a new layout on
 * every change. The children are still measured at full size; only this layout's reported height
 * shrinks. setExpanded and toggle both cancel any running slide first, so only one animator at a
 * time writes expansion.
 */
package com.lanrolin.views.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that folds to zero height and back. setExpanded jumps to the state; toggle slides
 * to the other state over 200 ms. Starts expanded.
 */
public class ExpandableLinearLayout extends LinearLayout {
    private boolean expanded = true;
    /**
     * Current height fraction. It lies between 0 and 1 while a slide is running.
     */
    private float expansion = 1f;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The state toggled to, even while the slide is still running.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        this.expanded = expanded;
        setExpansion(expanded ? 1f : 0f);
    }

    public void toggle() {
        if (animator != null) {
            animator.cancel();
        }
        expanded = !expanded;
        // Starts from the current fraction rather than an end value, so a toggle mid-slide
        // reverses smoothly. For example, collapsing at 0.4 and toggling slides from 0.4 up to 1.
        animator = ValueAnimator.ofFloat(expansion, expanded ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setExpansion(float expansion) {
        this.expansion = expansion;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The result is rounded: a measured height of 101 at expansion 0.5 reports 51.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
