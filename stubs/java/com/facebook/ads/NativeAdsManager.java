/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service). NativeAdsManager answers
 * loadAds later on the main looper: with the number of NativeAds asked for (title and body made from
 * the placement id and the ad's index), or with an AdError when the placement id is empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final AtomicInteger serial = new AtomicInteger();

    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    /**
     * The context is not used.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The media cache flags are ignored; nothing is fetched or cached ahead.
     */
    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onAdError(new AdError(AdError.INTERNAL_ERROR_CODE, "empty placement id"));
                    }
                    return;
                }
                ads.clear();
                for (int i = 1; i <= count; i++) {
                    ads.add(new NativeAd(placementId + "#" + serial.incrementAndGet(),
                            placementId + " ad " + i, "Ad " + i + " of " + count + " for placement " + placementId));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }
}
