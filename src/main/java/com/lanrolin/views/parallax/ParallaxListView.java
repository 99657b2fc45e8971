/*
 * Installs its own scroll listener on the base ListView in both constructors. It overrides
 * setOnScrollListener to store the caller's listener instead of replacing its own. On each scroll
 * it first moves the parallax header and then forwards the call unchanged to the caller's
 * listener.
 */
package com.lanrolin.views.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView whose first header (set with setParallaxView) scrolls at half the list's speed. Scroll
 * listeners set with setOnScrollListener still get every call.
 */
public class ParallaxListView extends ListView {
    private View parallaxView;
    private OnScrollListener clientListener;

    private final OnScrollListener parallaxListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (clientListener != null) {
                clientListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Applies only while the header is the first visible row and still a child of this
            // list. Once it scrolls away, its translation stays at the last value set.
            if (parallaxView != null && firstVisibleItem == 0 && parallaxView.getParent() == ParallaxListView.this) {
                // Translating by minus half of top makes the header move at half speed. At top
                // -100 the translation is 50, so on screen it has moved only 50.
                parallaxView.setTranslationY(-parallaxView.getTop() / 2f);
            }
            if (clientListener != null) {
                clientListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public ParallaxListView(Context context) {
        super(context);
        // Calls super, so the override below does not store the internal listener as the client
        // one.
        super.setOnScrollListener(parallaxListener);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(parallaxListener);
    }

    /**
     * Adds the view as the list's next header; call before setAdapter.
     */
    public void setParallaxView(View view) {
        this.parallaxView = view;
        addHeaderView(view);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.clientListener = listener;
    }
}
