/*
 * Checks RateUsView's star row: tapping the child at index 2 must report rating 3, one more than
 * the index, and select that star but not the one after it.
 */
package com.lanrolin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUsViewTest {

    @Test
    public void tapOnAStarReportsItsOneBasedRatingAndLightsStarsUpToIt() {
        RateUsView view = new RateUsView(RuntimeEnvironment.getApplication());
        // -1 marks that no callback came, so a tap that reports nothing fails the first check.
        final int[] reported = {-1};
        view.setOnStarClickListener(new RateUsView.OnStarClickListener() {
            @Override
            public void onStarClick(int index) {
                reported[0] = index;
            }
        });
        view.getChildAt(2).performClick();
        assertEquals(3, reported[0]);
        assertTrue(view.getChildAt(2).isSelected());
        assertFalse(view.getChildAt(3).isSelected());
    }
}
