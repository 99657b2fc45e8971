/*
 * Extends WifiListFragment with view lookup and binding. It inflates the fragment layout when the
 * superclass supplies no view, and once the view exists it assigns the superclass's view fields
 * and wires the open-Wi-Fi button. Binding runs through an OnViewChangedNotifier: onCreate
 * registers this fragment with its own notifier, onViewCreated fires it, and onViewChanged does
 * the lookups and then calls initHelper. The superclass's Otto handlers are re-declared with
 * @Subscribe, and each only calls super. A Builder creates new instances.
 */
package com.lanrolin.wifilist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.StringEvent;
import com.lanrolin.views.SnackBar;
import com.lanrolin.views.ViewMapItem;
import com.lanrolin.views.WifiListStickyView;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.views.parallax.ParallaxListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * HasViews lets the notifier pass this fragment as the view finder, and OnViewChangedListener lets
 * it receive the binding call.
 */
public final class WifiListFragment_ extends WifiListFragment implements HasViews, OnViewChangedListener {

    /**
     * One notifier per fragment instance. It holds the listeners registered during onCreate until
     * onViewCreated fires them.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
    /**
     * Set in onCreateView; it is null before then, which findViewById relies on.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate so listeners registered during
        // creation attach to this fragment's helper; the previous one is restored afterwards.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        // Must run while this fragment's notifier is current, so the registration lands on it. If
        // it ran after the restore below, it would register with the previous notifier.
        attachLifecycle(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The current notifier is shared, so restoring it sends any later registrations back to
        // whichever notifier was current before.
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run, so view lookups made too early yield null
        // rather than throwing.
        return (this.rootView == null ? null : this.rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the layout is inflated here only when it returns
        // null.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        }
        return this.rootView;
    }

    private void attachLifecycle(final Bundle savedInstanceState) {
        // Registers with whichever notifier is current at the time of the call, which onCreate
        // arranges to be lifecycleHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after super.onViewCreated, so fields are bound once the view
        // hierarchy exists.
        this.lifecycleHelper.notifyViewChanged(this);
    }

    /**
     * Returns a Builder whose build() creates a WifiListFragment_ with an empty arguments Bundle.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Any id absent from the layout leaves its field null; only the open-wifi button is
        // null-checked before use.
        this.noWifiContainer = (LinearLayout) finder.findViewById(R.id.llEmptyNoSignal);
        // Each cast requires the view at that id to be of the stated type, and a mismatch throws
        // ClassCastException during binding. An id that is absent gives null, which casts without
        // error.
        this.snackBarIcon = (ImageView) finder.findViewById(R.id.ivConnectBtn);
        this.stickyView = (WifiListStickyView) finder.findViewById(R.id.vSticky);
        this.snackBarText = (TextView) finder.findViewById(R.id.tvConnectInfo);
        this.freeWifiPlanLayout = (RelativeLayout) finder.findViewById(R.id.rlEmptyAutoWifi);
        this.contactText = (TextView) finder.findViewById(R.id.tvHowToLocation);
        this.scrollView = (ScrollView) finder.findViewById(R.id.svWifiListEmpty);
        this.noLocationLayout = (LinearLayout) finder.findViewById(R.id.llEmptyNoLocation);
        this.actionImage = (ImageView) finder.findViewById(R.id.ivEmptyContactUs);
        this.shutLayout = (LinearLayout) finder.findViewById(R.id.llWifiDisable);
        this.listView = (ParallaxListView) finder.findViewById(R.id.lvWifiList);
        this.snackBar = (SnackBar) finder.findViewById(R.id.sbVerify);
        this.mapItem = (ViewMapItem) finder.findViewById(R.id.vEmptyMap);
        this.headerImage = (ImageView) finder.findViewById(R.id.ivTitleBg);
        // Kept as a plain View, so any view type at this id is accepted.
        this.snackBarContainer = finder.findViewById(R.id.sbConnect);
        this.wifiLoadingLayout = (LinearLayout) finder.findViewById(R.id.pbWifiLoading);
        this.userServiceText = (TextView) finder.findViewById(R.id.tvEmptyContactUs);
        this.contactSupportLayout = (RelativeLayout) finder.findViewById(R.id.rlEmptyContactUs);
        this.findFreeLayout = (RelativeLayout) finder.findViewById(R.id.rlFindFree);
        this.secondWifiSwitch = (SwitchButton) finder.findViewById(R.id.swtWifiEmpty);
        // The open-Wi-Fi button is not kept in a field; only its click is bound.
        final View _OnClick_Source_2 = finder.findViewById(R.id.btnOpenWifi);
        if (_OnClick_Source_2 != null) {
            _OnClick_Source_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShutOpenClick();
                }
            });
        }
        // Runs after every field above is assigned, so initHelper can rely on the bound views.
        initHelper();
    }

    @Override
    @Subscribe
    public void responseMyLocation(LocationEvent locationEvent) {
        super.responseMyLocation(locationEvent);
    }

    @Override
    @Subscribe
    public void receiveAvailableWifi(AvailableWifiOtto availableWifiOtto) {
        super.receiveAvailableWifi(availableWifiOtto);
    }

    @Override
    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent scanResultsEvent) {
        super.disPlayWifiScanResult(scanResultsEvent);
    }

    @Override
    @Subscribe
    public void responseWifiScanResult(ScanResultListEvent resultListEvent) {
        super.responseWifiScanResult(resultListEvent);
    }

    @Override
    @Subscribe
    public void currentWindowChanged(StringEvent stringEvent) {
        super.currentWindowChanged(stringEvent);
    }

    // region --Classes--

    public static class Builder {

        /**
         * Builder has no setters, so the Bundle it passes on is always empty.
         */
        private Bundle args;

        /**
         * Private, so builders come only from WifiListFragment_.builder().
         */
        private Builder() {
            this.args = new Bundle();
        }

        /**
         * The return type is the base class, but the instance is always a WifiListFragment_.
         */
        public WifiListFragment build() {
            final WifiListFragment_ fragment = new WifiListFragment_();
            // Arguments are set right after construction, before any fragment manager holds the
            // fragment, which is when setArguments is allowed.
            fragment.setArguments(this.args);
            return fragment;
        }
    }

    // endregion
}
