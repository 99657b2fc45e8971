package com.talbenix.sdk.internal.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.talbenix.sdk.TalbenixAdSDK;
import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fan.AdConfig;
import com.talbenix.sdk.internal.fancache.AdLoadListener;
import com.talbenix.sdk.internal.fancache.FanAdRequest;
import com.talbenix.sdk.internal.fancache.FanCacheFetcher;
import com.talbenix.sdk.internal.utils.AppConfig;
import com.talbenix.sdk.internal.utils.TaskExecutors;
import com.facebook.ads.NativeAd;

import java.util.List;

public final class NativeAdLoader {
    private final int adCount;
    private final AdLoadListener callback;
    String cacheKey;
    final String placementId;

    public NativeAdLoader(String placementId, int adCount, AdLoadListener callback) {
        this.placementId = placementId;
        this.adCount = adCount;
        this.callback = callback;
    }

    /**
     * Reads timing limits from preferences, falling back to 30, 60 and 30 when unset. The
     * placement set here is cacheKey, not placementId.
     */
    private AdConfig buildConfig() {
        Context context = TalbenixAdSDK.getInstance().getContext();
        AdConfig adConfig = new AdConfig();
        adConfig.setPlacementId(this.cacheKey);
        adConfig.setShowTimeMin(AdServerUtils.getPrefInt(context, "fan_show_time_min", 30));
        adConfig.setCacheTime(AdServerUtils.getPrefInt(context, "fan_cache_time", 60));
        adConfig.setErrorFrequency(AdServerUtils.getPrefInt(context, "fan_error_freq", 30));
        return adConfig;
    }

    /**
     * Needs cacheKey, which LoadTask fills in. Calling this before load has finished reports
     * NO_FILL.
     */
    public final void loadAds() {
        if(TextUtils.isEmpty(this.cacheKey)) {
        	callback.onError(TalbenixError.NO_FILL);
        	return;
        }
        if (this.adCount <= 0) {
        	callback.onError(TalbenixError.NO_FILL);
        	return;
        }
        FanCacheFetcher cacheFetcher = new FanCacheFetcher(this.cacheKey, this.adCount, buildConfig());
        List<NativeAd> cachedAds = cacheFetcher.fetch();
        if (cacheFetcher.isOverDailyCap()) {
            callback.onError(TalbenixError.NO_FILL);
            return;
        }
        // A partial cache counts as a miss. With adCount 3 and 2 cached ads, a full network
        // request for 3 is made.
        if (cachedAds == null || cachedAds.size() < this.adCount) {
            // Runs buildConfig a second time, so the preferences are read again.
            new FanAdRequest(this.cacheKey, this.adCount, buildConfig(), this.callback).load();
        } else {
            this.callback.onAdsLoaded(AdServerUtils.fromFacebookAds(cachedAds));
        }
    }
    
	/**
	 * The config fetch runs on the shared executor. Failures to start the task are only printed,
	 * and the callback is then never called.
	 */
	public final void load(LoadCallback callback) {
		try {
			new LoadTask(this, callback).executeOnExecutor(TaskExecutors.getExecutor(), new Void[0]);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final String getCacheEntry() {
		return AppConfig.adEntries.get(this.placementId);
	}
}
