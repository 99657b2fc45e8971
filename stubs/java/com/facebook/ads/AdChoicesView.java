/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service): only the members the
 * talbenix SDK and the app call. See NativeAdsManager for what it does.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** The AdChoices badge of one ad: a plain view labelled with its ad id. */
public class AdChoicesView extends RelativeLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        this(context, nativeAd, false);
    }

    /**
     * Ignores expandable; the real badge expands its label on tap when it is true.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setContentDescription("AdChoices " + nativeAd.getId());
    }
}
