package com.talbenix.sdk.internal.nativead;

import android.util.Log;

import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fancache.NativeAdCache;
import com.talbenix.sdk.internal.utils.AppConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

import java.util.Calendar;

/**
 * Impression callback for the list path. Besides reporting, it counts impressions in a per-day
 * preference.
 */
final class DailyImpressionListener implements ImpressionListener {
    private NativeAd nativeAd;
    private FanAdListener owner;

    DailyImpressionListener(FanAdListener fanAdListener, NativeAd nativeAd) {
        this.owner = fanAdListener;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        Log.e("FanNativeAd", "Fan registerViewForInteraction show:--------pkg=" + AppConfig.packageName + "--------id=" + this.nativeAd.getId());
        if (this.owner.listener != null) {
            this.owner.listener.onShowed(AdServerUtils.fromFacebookAd(this.nativeAd), this.owner.placementId);
            NativeAdCache.getInstance(this.owner.adConfig).markShown(this.owner.placementId, this.nativeAd);
        }
        // count impressions per day of the year
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Read and then write without a lock, so impressions that arrive at the same time can lose
        // an increment.
        int total = AdServerUtils.getPrefInt(this.owner.contextRef.get(), dayOfYear + "_fan_total", 0);
        AdServerUtils.savePrefInt(this.owner.contextRef.get(), dayOfYear + "_fan_total", total + 1);
    }
}
