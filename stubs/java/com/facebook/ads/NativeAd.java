/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service): only the members the
 * talbenix SDK and the app call. See NativeAdsManager for what it does.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * One native ad. Registered views report a click on tap, and one impression (posted to the main
 * looper) once the container view is attached to a window.
 */
public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ICON, IMAGE, VIDEO;
        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    private final String id;
    private final String title;
    private final String body;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private List<View> clickViews = Collections.emptyList();
    private View container;
    private boolean impressionLogged;

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            postImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    NativeAd(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        container = view;
        clickViews = new ArrayList<>(clickableViews);
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // A tap only tells the listener; the library also opens the ad's destination.
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
        // The impression is logged once the view is attached, with none of the library's on-screen
        // visibility check.
        if (view.isAttachedToWindow()) {
            postImpression();
        } else {
            view.addOnAttachStateChangeListener(attachListener);
        }
    }

    public void unregisterView() {
        for (View v : clickViews) {
            v.setOnClickListener(null);
        }
        clickViews = Collections.emptyList();
        if (container != null) {
            container.removeOnAttachStateChangeListener(attachListener);
            container = null;
        }
    }

    private void postImpression() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!impressionLogged && container != null && impressionListener != null) {
                    impressionLogged = true;
                    impressionListener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }
}
