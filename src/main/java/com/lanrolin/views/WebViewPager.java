package com.lanrolin.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager{

	public WebViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	// Decides from the pager's own horizontal scroll range, not from the child view
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The pager's own scroll range for direction -dx is used, so nested children that scroll
		// horizontally, such as a web view, never get the drag before the pager.
		return canScrollHorizontally(-dx);
	}

}
