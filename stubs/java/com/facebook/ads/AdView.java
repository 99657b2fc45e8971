/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service): only the members the
 * talbenix SDK and the app call. See NativeAdsManager for what it does.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner ad view; the SDK only tests for the type and reads the view id. */
public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context) {
        super(context);
    }
}
