/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service): only the members the
 * talbenix SDK and the app call. See NativeAdsManager for what it does.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The ad's media area; shows the bound ad's title as its description. */
public class MediaView extends RelativeLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setContentDescription(nativeAd.getAdTitle());
    }
}
