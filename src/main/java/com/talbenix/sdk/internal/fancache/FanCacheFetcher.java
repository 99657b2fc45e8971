/*
 * Decides whether a request can be served from NativeAdCache without a network load. fetch returns
 * ads only when the cache switch is on, today's counter is within the cap, and the cache holds the
 * full requested number of valid ads. Otherwise it returns null. When the lookup was reached, it
 * writes the shortfall into FanAdRequest's static count so the following load asks for what is
 * missing.
 */
package com.talbenix.sdk.internal.fancache;

import android.util.Log;

import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fan.AdConfig;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fan的缓存获取器（只管缓存，不会管网络请求的逻辑）
 */

public final class FanCacheFetcher {

    /**
     * Number of ads the cache could not supply, pushed to FanAdRequest in the finally block.
     */
    private int missingCount;
    private boolean overDailyCap;
    private final String pid;
    private final int count;
    private final AdConfig config;

    public FanCacheFetcher(String pid, int count, AdConfig config) {
        this.pid = pid;
        this.count = count;
        this.config = config;
    }

    /**
     * 获取缓存
     * @return 缓存的广告列表，没有可用缓存时返回null
     */
    public final List<NativeAd> fetch() {
        //缓存开关关闭，不再使用缓存，直接请求
        if(AdServerUtils.getPrefInt(null, "fan_cache_switch", -1) == -1) {
            Log.e("cache", "\u7f13\u5b58\u5f00\u5173\u5df2\u5173\u95ed\uff0c\u4e0d\u518d\u4f7f\u7528\u7f13\u5b58,\u76f4\u63a5\u8bf7\u6c42\u7f51\u7edc");
            return null;
        }
        int maxFanAdsDaily = AdServerUtils.getPrefInt(null, "fan_max_ads_daily", 10);
        // The counter key is prefixed by the day of year, so day 45 reads "45_fan_total"; only a
        // count strictly above the cap (11 with the default of 10) stops the fetch.
        if (AdServerUtils.getPrefInt(null, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "_fan_total", 0) > maxFanAdsDaily) {
            Log.e("cache", "\u5df2\u8d85\u8fc7\u5f53\u65e5FAN\u5e7f\u544a\u6700\u5927\u5c55\u793a\u6b21\u6570");
            overDailyCap = true;
            return null;
        }

        List<NativeAd> nativeAds = null;

        try {
            List<NativeAd> cachedAds = NativeAdCache.getInstance(config).getAdsLimited(pid, count);
            if (cachedAds == null || cachedAds.isEmpty()) {
                missingCount = count;
                return null;
            }//没有
            else {
                nativeAds = new ArrayList<>();

                Log.d("FanNativeAd", "LoadAd-------\u6709\u7f13\u5b58\u6570\u636e-------size=" + cachedAds.size() + "::::size=" + count);
                //填充
                if(cachedAds.size() >= count) {
                    for (int i = 0; i < count; i++) {
                        NativeAd ad = cachedAds.get(i);
                        if(ad != null) {
                            Log.d("FanNativeAd", "LoadAd-------\u6709\u7f13\u5b58\u6570\u636e-------id=" + ad.getId());
                            nativeAds.add(ad);
                        }
                    }
                    Log.d("FanNativeAd", "LoadAd-------\u6709\u7f13\u5b58\u6570\u636e-------size=" + nativeAds.size());
                    //有请求拿空的情况
                    if(!nativeAds.isEmpty()) {
                        Log.d("FanNativeAd", "" + nativeAds.size());
                        return nativeAds;
                    }
                    else missingCount = count;
                } else { //填充缓存数量 < 请求数量
                    missingCount = count - cachedAds.size();
                }
            }
        } catch (Exception e) {

        } finally {
            // Runs on every path through the try, including a successful return, where the field
            // keeps its previous value (0 on a new fetcher).
            FanAdRequest.setRequestCount(missingCount);
        }

        return null;
    }

    /** True when the last fetch found today's impressions over the cap: no ad may be loaded. */
    public final boolean isOverDailyCap() {
        return overDailyCap;
    }
}
