/*
 * Drives one placement from config to bound views. loadAd stores the app listener and asks the
 * loader for the config, and ads are loaded only when that succeeds. The loader's AdLoadListener
 * then builds a FanAdListener over the loaded cache entry and reports onLoaded. The view methods
 * work only after that point and return null or do nothing before it, and destroy cuts the app
 * listener off from both paths.
 */
package com.talbenix.sdk.internal.nativead2;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixAdListener;
import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.internal.fancache.AdLoadListener;
import com.talbenix.sdk.internal.nativead.FanAdListener;
import com.talbenix.sdk.internal.nativead.LoadCallback;
import com.talbenix.sdk.internal.nativead.NativeAdLoader;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * One placement: NativeAdLoader fetches the config and loads the ads, FanAdListener binds the
 * loaded ads to views. FanAdListener is keyed by the Audience Network placement id the config
 * maps to, the bucket the ads are cached under.
 */
public class NativeAdStrategy {
    /**
     * A soft reference, so the strategy does not keep the context alive on its own.
     */
    private final SoftReference<Context> contextRef;
    private final String placementId;
    private final NativeAdLoader loader;
    private TalbenixAdListener listener;
    private FanAdListener fanAdListener;

    public NativeAdStrategy(Context context, String placementId, int adCount) {
        this.contextRef = new SoftReference<>(context);
        this.placementId = placementId;
        this.loader = new NativeAdLoader(placementId, adCount, new AdLoadListener() {
            @Override
            public void onAdsLoaded(List<AD> ads) {
                fanAdListener = new FanAdListener(contextRef, loader.getCacheEntry());
                fanAdListener.setListener(listener);
                if (listener != null) {
                    listener.onLoaded(ads, NativeAdStrategy.this.placementId);
                }
            }

            @Override
            public void onError(TalbenixError error) {
                reportError(error);
            }
        });
    }

    public void loadAd(TalbenixAdListener talbenixAdListener) {
        // Set before the load starts, since the constructor's callbacks read this field when they
        // fire.
        this.listener = talbenixAdListener;
        loader.load(new LoadCallback() {
            @Override
            public void onResult(boolean loaded) {
                if (loaded) {
                    loader.loadAds();
                } else {
                    // A failed config load is reported as NO_FILL.
                    reportError(TalbenixError.NO_FILL);
                }
            }
        });
    }

    private void reportError(TalbenixError error) {
        if (listener != null) {
            listener.onError(error, placementId);
        }
    }

    public AdChoicesView getAdChoicesView(Context context, AD ad, boolean expandable) {
        // Null until the first ads have loaded.
        return fanAdListener == null ? null : fanAdListener.getAdChoicesView(context, ad.getTid(), ad.getTitle(), expandable);
    }

    public NativeAd getNativeAd(AD ad) {
        return fanAdListener == null ? null : fanAdListener.findNativeAd(ad);
    }

    public void registerViewForInteraction(AD ad, View view) {
        if (fanAdListener != null) {
            fanAdListener.registerView(ad, view);
        }
    }

    public void registerViewsForInteraction(AD ad, List<View> views) {
        if (fanAdListener != null) {
            fanAdListener.registerViewList(ad, views);
        }
    }

    /** Stops the callbacks to the app listener. */
    public void destroy() {
        // Late loader callbacks then find no listener and report nothing.
        listener = null;
        if (fanAdListener != null) {
            fanAdListener.setListener(null);
        }
    }
}
