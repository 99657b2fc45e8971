/*
 * Receives the NativeAdsManager outcome for one FanAdRequest. An error is mapped to a
 * TalbenixError and passed on, and no-fill or too-frequently errors also write the pause marker
 * that FanAdRequest.load checks. On success, the loaded ads replace the placement's cached ads and
 * are handed on as read back from the cache.
 */
package com.talbenix.sdk.internal.fancache;

import android.util.Log;

import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  Fan 请求广告监听
 */

final class FanAdsListener implements NativeAdsManager.Listener {

    private FanAdRequest request;
    private NativeAdsManager manager;

    FanAdsListener(FanAdRequest request, NativeAdsManager manager) {
        this.request = request;
        this.manager = manager;
    }

    @Override
    public final void onAdError(AdError adError) {
        TalbenixError error;
        Log.d("FanNativeAd", "------onAdError-------" + adError.getErrorMessage());
        switch (adError.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE:
                error = TalbenixError.NETWORK_ERROR;
                break;
            case AdError.NO_FILL_ERROR_CODE:
                error = TalbenixError.NO_FILL;
                break;
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                error = TalbenixError.LOAD_TOO_FREQUENTLY;
                break;
            case AdError.SERVER_ERROR_CODE:
                error = TalbenixError.SERVER_ERROR;
                break;
            case AdError.INTERNAL_ERROR_CODE:
                error = TalbenixError.INTERNAL_ERROR;
                break;
            case 2002:
                error = TalbenixError.MISSING_PROPERTIES;
                break;
            // Any other code becomes error 3008 carrying "code:message", so callers still see the
            // original code.
            default:
                error = new TalbenixError(3008, adError.getErrorCode() + ":" + adError.getErrorMessage());
        }

        request.listener.onError(error);

        // 1001 与 1002 时记录请求暂停标记
        if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE || adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
            AdServerUtils.savePrefBoolean(request.context, "talbenix_fan_request_error", true);
            AdServerUtils.savePrefLong(request.context, "talbenix_fan_request_error_time", System.currentTimeMillis());
        }
    }

    @Override
    public final void onAdsLoaded() {
        Log.d("" + this.getClass().getName(), "------onAdsLoaded-------");

        // If the manager reports it is not loaded, neither listener method is called.
        if (manager.isLoaded()) {

            int needRequestCount;

            List<NativeAd> ads = new ArrayList();
            // nextNativeAd is called exactly getUniqueNativeAdCount times, so 3 unique ads give a
            // list of 3.
            needRequestCount = manager.getUniqueNativeAdCount();

            while (needRequestCount > 0) {
                ads.add(manager.nextNativeAd());
                needRequestCount--;
            }

            NativeAdCache cache = NativeAdCache.getInstance(request.config);
            // Clearing first drops the pid's old entries rather than merging with them, so the
            // cache holds only this batch.
            cache.clearAds(request.pid); //以进入缓存模式
            cache.storeAds(request.pid, ads);

            // Reading back through getAds applies the cache's expiry checks, so listeners get the
            // cached view of the batch rather than the raw list.
            List<NativeAd> nativeAds = cache.getAds(request.pid);

            request.listener.onAdsLoaded(AdServerUtils.fromFacebookAds(nativeAds));
        }
    }
}
