package com.talbenix.sdk.internal.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixAdListener;
import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fan.AdConfig;
import com.talbenix.sdk.internal.fancache.NativeAdCache;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

/**
 * One Facebook AdListener per placement, shared by every NativeAd registered through it. It
 * forwards clicks and impressions to the app listener.
 */
public final class FanAdListener implements AdListener {

    /**
     * A soft reference; when the context has been cleared, get() returns null and that null is
     * passed to the preference helpers.
     */
    final SoftReference<Context> contextRef;
    final String placementId;
    final AdConfig adConfig;

    public FanAdListener(SoftReference<Context> contextRef, String placementId) {
        this.contextRef = contextRef;
        AdConfig adConfig = new AdConfig();
        adConfig.setPlacementId(placementId);
        adConfig.setShowTimeMin(AdServerUtils.getPrefInt(contextRef.get(), "fan_show_time_min", 30));
        adConfig.setCacheTime(AdServerUtils.getPrefInt(contextRef.get(), "fan_cache_time", 60));
        adConfig.setErrorFrequency(AdServerUtils.getPrefInt(contextRef.get(), "fan_error_freq", 30));
        this.adConfig = adConfig;
        this.placementId = placementId;
    }

    TalbenixAdListener listener;

	@Override
	public final void onAdLoaded(Ad ad) {
	}

	@Override
	public final void onAdClicked(Ad ad) {

        // A clicked ad is taken out of the cache even when no app listener is set.
        NativeAdCache.getInstance(this.adConfig).removeAd(this.placementId, ad);
        if (this.listener != null) {
            this.listener.onClick(AdServerUtils.fromFacebookAd((NativeAd) ad), this.placementId);
        }
    }

	@Override
	public final void onError(Ad ad, AdError adError) {

    }

	public final void setListener(TalbenixAdListener talbenixAdListener) {
        this.listener = talbenixAdListener;
    }

    /**
     * Goes through every cached ad without stopping early, so the last match wins. An id match
     * passes expandable along, while a title-only match does not.
     */
    public final AdChoicesView getAdChoicesView(Context context, String adId, String adTitle, boolean expandable) {
        AdChoicesView adChoicesView = null;
        List ads = NativeAdCache.getInstance(this.adConfig).getAds(this.adConfig.getPlacementId());
        // Logs an empty string when the cache returns null.
        Log.d(getClass().getName(), "getAdChoicesView----------------:::::" + (ads != null ? ads.size() + "" : ""));
        if (ads == null || ads.isEmpty()) {
            Log.d(getClass().getName(), "getAdChoicesView----------------" + null);
        } else {
            Iterator it = ads.iterator();
            while (it.hasNext()) {
                NativeAd nativeAd = (NativeAd) it.next();
                if (!TextUtils.isEmpty(nativeAd.getId()) && nativeAd.getId().equals(adId)) {
                    adChoicesView = new AdChoicesView(context, nativeAd, expandable);
                } else if (!(TextUtils.isEmpty(nativeAd.getAdTitle()) || !nativeAd.getAdTitle().equals(adTitle))) {
                    adChoicesView = new AdChoicesView(context, nativeAd);
                }
            }
            Log.d(getClass().getName(), "getAdChoicesView----------------" + adChoicesView);
        }
        return adChoicesView;
    }

    /**
     * Matches on the AD's tid against NativeAd ids and returns null when nothing matches. A null
     * ad throws here.
     */
    public final NativeAd findNativeAd(AD ad) {
        List ads = NativeAdCache.getInstance(this.adConfig).getAds(this.adConfig.getPlacementId());
        Log.d(getClass().getName(), "getAdChoicesView----------------:::::" + (ads != null ? ads.size() + "" : ""));
        if (!(ads == null || ads.isEmpty())) {
            Iterator it = ads.iterator();
            while (it.hasNext()) {
                NativeAd nativeAd = (NativeAd) it.next();
                if (!(TextUtils.isEmpty(nativeAd.getId()) || !nativeAd.getId().equals(ad.getTid()))) {
                    return nativeAd;
                }
            }
        }
        Log.d(getClass().getName(), "setvideoView----------------" + ad.getPackage_name());
        return null;
    }

    /**
     * Re-registers each matching ad on the new view. unregisterView runs first so the ad is not
     * left bound to an earlier view. Nothing cached for the placement registers nothing.
     */
    public final void registerView(AD ad, View view) {
        String tid = ad.getTid();
        List<NativeAd> ads = NativeAdCache.getInstance(this.adConfig).getAds(this.adConfig.getPlacementId());
        if (!(TextUtils.isEmpty(tid) || view == null || ads == null)) {
            for (NativeAd nativeAd : ads) {
                if (tid.equals(nativeAd.getId())) {
                    nativeAd.unregisterView();
                    nativeAd.registerViewForInteraction(view);
                    nativeAd.setAdListener(this);
                    nativeAd.setImpressionListener(new ShowImpressionListener(this, nativeAd));
                }
            }
        }
    }

    /**
     * The first view in the list is used as the container and the whole list as the clickable
     * views; a registration failure is only printed. Nothing cached for the placement registers
     * nothing.
     */
    public final void registerViewList(AD ad, List<View> list) {
        List<NativeAd> ads = NativeAdCache.getInstance(this.adConfig).getAds(this.adConfig.getPlacementId());
        if (!(list == null || list.isEmpty() || ad == null || TextUtils.isEmpty(ad.getTid()) || ads == null)) {
            String tid = ad.getTid();
            for (NativeAd nativeAd : ads) {
                if (tid.equals(nativeAd.getId())) {
                    nativeAd.unregisterView();
                    try {
                        nativeAd.registerViewForInteraction(list.get(0), list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    nativeAd.setAdListener(this);
                    // Uses the daily-counting listener, unlike the single-view path.
                    nativeAd.setImpressionListener(new DailyImpressionListener(this, nativeAd));
                }
            }
        }
    }
}
