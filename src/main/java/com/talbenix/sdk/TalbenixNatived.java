package com.talbenix.sdk;

import android.content.Context;
import android.view.View;

import com.talbenix.sdk.internal.nativead2.NativeAdStrategy;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * Thin public facade; every call is forwarded to one NativeAdStrategy created for a single
 * placement and ad count.
 */
public class TalbenixNatived {
    private final NativeAdStrategy adStrategy;

    public TalbenixNatived(Context context, String placementId, int adCount) {
        this.adStrategy = new NativeAdStrategy(context, placementId, adCount);
    }

    public void destroy() {
        this.adStrategy.destroy();
    }

    public AdChoicesView getAdChoicesView(Context context, AD ad, boolean expandable) {
        return this.adStrategy.getAdChoicesView(context, ad, expandable);
    }

    public NativeAd getMetaNatived(AD ad) {
        return this.adStrategy.getNativeAd(ad);
    }

    public void loadAd(TalbenixAdListener talbenixAdListener) {
        this.adStrategy.loadAd(talbenixAdListener);
    }

    public void registerViewForInteraction(AD ad, View view) {
        this.adStrategy.registerViewForInteraction(ad, view);
    }

    /**
     * Same name as the single-view overload, but it goes to the strategy's list variant.
     */
    public void registerViewForInteraction(AD ad, List<View> list) {
        this.adStrategy.registerViewsForInteraction(ad, list);
    }
}
