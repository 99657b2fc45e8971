/*
 * Wraps MapActivity with its layout, view lookup, click handlers and Otto handlers. onCreate makes
 * its own notifier current while the parent's onCreate runs, restores the previous one, then sets
 * the layout. Setting the layout fires onViewChanged, which fills the view fields, attaches three
 * click listeners and calls init(). The Otto handlers only forward to the parent. IntentBuilder
 * starts this subclass without extras.
 */
package com.lanrolin.activities.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.BooleanEvent;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.views.MapRadarView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapActivity_
    extends MapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Every setContentView override notifies this, so each layout change reruns onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * View fields are still null during super.onCreate, because the layout is set only after the
     * previous notifier is restored.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_map);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Use intent(context).start(); the builder puts no extras on the Intent.
     */
    public static IntentBuilder intent(Context context_) {
        return new IntentBuilder(context_);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK level 5 a first back key-down (repeat count 0) calls onBackPressed; the key
        // still reaches super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Ids absent from the layout leave the matching field null.
        this.snackbarText = ((TextView) finder.findViewById(R.id.tvTipTitle));
        this.locateButton = ((ImageView) finder.findViewById(R.id.ivLocation));
        this.navigateButton = ((ImageView) finder.findViewById(R.id.ivHotMark));
        this.reportButton = ((TextView) finder.findViewById(R.id.tvCheckFree));
        this.goButton = ((TextView) finder.findViewById(R.id.tvRouteInfoGo));
        // Kept as a plain View with no cast, so any view type under rlRouteInfo fits.
        this.addressPanel = finder.findViewById(R.id.rlRouteInfo);
        this.snackbarLayout = ((LinearLayout) finder.findViewById(R.id.llTip));
        this.snackbarIcon = ((ImageView) finder.findViewById(R.id.ivTipSearch));
        this.multiCountText = ((TextView) finder.findViewById(R.id.tvMulti));
        this.radarView = ((MapRadarView) finder.findViewById(R.id.rvScanning));
        this.distanceText = ((TextView) finder.findViewById(R.id.tvRouteInfoDistance));
        this.addressText = ((TextView) finder.findViewById(R.id.tvRouteInfoAddress));
        this.pinImage = ((ImageView) finder.findViewById(R.id.ivRouteInfoIcon));
        // Looked up separately from locateButton, though both use the same id; the null check
        // skips the listener when the layout lacks the view.
        View ivLocation = finder.findViewById(R.id.ivLocation);
        if (ivLocation != null) {
            ivLocation.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onLocationClick();
                }

            }
            );
        }
        // Taps on ivBack go to onBackAction rather than straight to onBackPressed.
        View ivBack = finder.findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onBackAction();
                }

            }
            );
        }
        // Same view as goButton; a tap calls onRouteClick.
        View tvRouteInfoGo = finder.findViewById(R.id.tvRouteInfoGo);
        if (tvRouteInfoGo != null) {
            tvRouteInfoGo.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onRouteClick();
                }

            }
            );
        }
        // Runs last, after every field and listener is in place.
        init();
    }

    /**
     * Each handler only forwards to the parent; the annotation marks it as an Otto bus handler.
     */
    @Subscribe
    @Override
    public void gprsChange(GprsChangeEvent event) {
        super.gprsChange(event);
    }

    @Subscribe
    @Override
    public void responseMyLocation(LocationEvent event) {
        super.responseMyLocation(event);
    }

    @Subscribe
    @Override
    public void disPlayWifiScanResult(ScanResultsEvent event) {
        super.disPlayWifiScanResult(event);
    }

    @Subscribe
    @Override
    public void gpsState(BooleanEvent event) {
        super.gpsState(event);
    }

    @Subscribe
    @Override
    public void wifiConnectionChange(WifiInfoEvent event) {
        super.wifiConnectionChange(event);
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // Targets MapActivity_, so the wrapping subclass, with its view lookup and listeners,
            // is what starts.
            intent = new Intent(context, MapActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
