package com.talbenix.sdk.internal.nativead;

import android.util.Log;

import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fancache.NativeAdCache;
import com.facebook.ads.Ad;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

/**
 * Impression callback for the single-view path: it reports the show and marks the ad shown.
 */
final class ShowImpressionListener implements ImpressionListener {
    private NativeAd nativeAd;
    private FanAdListener owner;

    ShowImpressionListener(FanAdListener fanAdListener, NativeAd nativeAd) {
        this.owner = fanAdListener;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        String message = "----------onLoggingImpression---------" + ((NativeAd) ad).getId() + ":::::" + String.valueOf(this.owner.listener);
        Log.e("FanNativeAd", message);
        // Without an app listener the impression is neither reported nor marked as shown in the
        // cache.
        if (this.owner.listener != null) {
            // Reports this.nativeAd rather than the Ad argument passed to the callback.
            this.owner.listener.onShowed(AdServerUtils.fromFacebookAd(this.nativeAd), this.owner.placementId);
            NativeAdCache.getInstance(this.owner.adConfig).markShown(this.owner.adConfig.getPlacementId(), this.nativeAd);
        }
    }
}
