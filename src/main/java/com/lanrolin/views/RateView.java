/*
 * Uses the platform's small rating bar style and marks the bar as an indicator, so touches never
 * change the value set in the layout.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Small read-only star rating shown in the rows of free networks; the value comes from the
 * layout's android:rating.
 */
public class RateView extends RatingBar {

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
    }
}
