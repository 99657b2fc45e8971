/*
 * Holds aliases of styleable attribute arrays so view code can reach them through one class.
 */
package com.lanrolin;

/**
 * Styleable attribute sets of the project's custom views, read with obtainStyledAttributes.
 */
public class ViewStyles {

    /**
     * Attributes of HoverImageView, in index order: 0 border width, 1 border overlay, 2 border
     * colour, 3 pressed fill colour (declared in res/values/attrs.xml).
     */
    public static class RoundImageStyleable {
        /**
         * The same array as R.styleable.RoundImageView.
         */
        public static final int[] RoundImageView = R.styleable.RoundImageView;
    }
}
