/*
 * Builds a horizontal row of five equally wide star images in code and keeps them matched to a
 * 1-based rating. Each star's click handler first relights the row through setRating and then
 * reports the same rating to the listener, so the listener sees the row already updated. The row
 * starts with every star dark.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars. Ratings count from 1: a tap on the third star lights stars 1 to 3 and
 * reports 3.
 */
public class RateUsView extends LinearLayout {

    public interface OnStarClickListener {
        void onStarClick(int index);
    }

    private static final int STAR_COUNT = 5;
    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private OnStarClickListener listener;

    public RateUsView(Context context) {
        this(context, null);
    }

    public RateUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STAR_COUNT; i++) {
            // A per-iteration copy is needed because the anonymous listener cannot capture the
            // changing loop variable i, so the star at index 2 always reports 3.
            final int rating = i + 1;
            stars[i] = new ImageView(context);
            stars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(rating);
                    if (listener != null) {
                        listener.onStarClick(rating);
                    }
                }
            });
            // Width 0 with weight 1 makes the five stars share the row's width equally.
            addView(stars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setRating(0);
    }

    /**
     * Lights the first rating stars; 0 or less leaves all dark, above 5 lights all.
     */
    public void setRating(int rating) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Index i is lit when i < rating, so rating 3 lights indices 0, 1 and 2.
            stars[i].setImageResource(i < rating ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
            // The selected state follows the lit state, so state-based drawables can reflect the
            // rating too.
            stars[i].setSelected(i < rating);
        }
    }

    public void setOnStarClickListener(OnStarClickListener listener) {
        this.listener = listener;
    }
}
