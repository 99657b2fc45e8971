/*
 * Starts a native ad load for one placement id through NativeAdsManager, unless preferences hold a
 * pause marker. FanAdsListener sets that marker after a no-fill or too-frequently error, and the
 * load is refused while the error is fewer than fan_error_freq minutes old. Once that time has
 * passed, the marker is cleared here. Results and errors reach the AdLoadListener through
 * FanAdsListener.
 */
package com.talbenix.sdk.internal.fancache;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talbenix.sdk.TalbenixAdSDK;
import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fan.AdConfig;
import com.talbenix.sdk.internal.utils.AppUtils;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

/**
 * Fan 的广告请求管理类
 */

public final class FanAdRequest {

    /**
     * Shared by every instance: the constructor and setRequestCount both overwrite it, so the last
     * write decides how many ads load asks for.
     */
    private static int requestCount;
    final String pid;
    final AdConfig config;
    final AdLoadListener listener;

    final Context context = TalbenixAdSDK.getInstance().getContext();

    public FanAdRequest(String pid, int requestCount, AdConfig config, AdLoadListener listener) {
        this.pid = pid;
        this.config = config;
        this.requestCount = requestCount;
        this.listener = listener;
    }

    public static void setRequestCount(int requestCount) {
        FanAdRequest.requestCount = requestCount;
    }

    public final void load() {
        // 判断请求暂停
        boolean isError = AdServerUtils.getPrefBoolean(context, "talbenix_fan_request_error", false);

        Log.d("FanNativeAd", "\u8bf7\u6c42\u6682\u505c\u6807\u8bb0------------------" + isError);

        if (isError) {
            long last = AdServerUtils.getPrefLong(context, "talbenix_fan_request_error_time", 0L);
            Log.d("FanNativeAd", "\u5224\u65ad\u8bf7\u6c42\u6682\u505c\u65f6\u95f4--------------------" + (System.currentTimeMillis() - last) / 1000L + ":::::" + config.getLabel());

            int errorFreq = AdServerUtils.getPrefInt(context, "fan_error_freq", 2);
            // 出错后的暂停时间内不再请求
            if ((System.currentTimeMillis() - last) < errorFreq * 60 * 1000) {
                listener.onError(TalbenixError.LOAD_TOO_FREQUENTLY);
                return;
            }
            Log.d("FanNativeAd", "-------------\u8bf7\u6c42\u6682\u505c\u6807\u8bb0\u5168\u90e8\u91cd\u7f6e------------------");
            AdServerUtils.savePrefBoolean(context, "talbenix_fan_request_error", false);
            AdServerUtils.savePrefLong(context, "talbenix_fan_request_error_time", 0L);
        }

        // A count of 0, as left by a fetch fully served from cache, or an empty pid makes load do
        // nothing and call no listener method.
        if (requestCount > 0 && !TextUtils.isEmpty(pid)) {
            final NativeAdsManager manager = new NativeAdsManager(context, pid, requestCount);
            Log.d("FanNativeAd", "--------LoadAd-------pid=" + pid + ":::::number=" + requestCount);

            // 需要时为当前线程准备Looper
            if (AppUtils.needLooper()) {
                Looper.prepare();
            }
            manager.setListener(new FanAdsListener(this, manager));
            manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }
}
