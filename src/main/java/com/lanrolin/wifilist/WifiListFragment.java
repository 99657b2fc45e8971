/*
 * Drives the wifi list screen as the view side of a presenter pair. initHelper builds a
 * WifiListPresenterImpl; the presenter calls back through bindViews and the WifiListContractView
 * methods to switch the info window's connection state, show the list, shut or no-wifi pages, and
 * open dialogs, popups and snackbars. Bus events and taps are forwarded to the presenter, and most
 * forwarding methods first check that the presenter exists. currentPageName and nowifiPageShown
 * tie timed analytics events to onResume and onPause, contactUsMode sets the support button's
 * target, and hoverH5Shown limits Callback2 activation to one per ConnectPublicVIP stretch.
 */
package com.lanrolin.wifilist;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.SAQWebActivity_;
import com.lanrolin.activities.UserSupportActivity_;
import com.lanrolin.activities.freewifiplan.FWPlanMainActivity_;
import com.lanrolin.activities.userservice.UserServiceActivity_;
import com.lanrolin.adapter.WifiListAdapter2;
import com.lanrolin.fragment.BusFragment;
import com.lanrolin.fragment.ReportDialogFragment;
import com.lanrolin.interfaces.WifiInfoWindowsStatus;
import com.lanrolin.model.ShareTargetModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.StringEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ShareUtils;
import com.lanrolin.utils.WifiIconUtil;
import com.lanrolin.views.SnackBar;
import com.lanrolin.views.ViewMapItem;
import com.lanrolin.views.WifiInfoWindowsView;
import com.lanrolin.views.WifiListFooterView;
import com.lanrolin.views.WifiListStickyView;
import com.lanrolin.views.material.DialogMaterial;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.views.parallax.ParallaxListView;

import java.util.List;
import java.util.Map;

public class WifiListFragment extends BusFragment implements WifiListContractView {

    private static final String TAG = WifiListFragment.class.getSimpleName();

    ParallaxListView listView;

    LinearLayout shutLayout;

    ScrollView scrollView;

    LinearLayout noWifiContainer;

    LinearLayout noLocationLayout;

    RelativeLayout freeWifiPlanLayout;

    RelativeLayout contactSupportLayout;

    ViewMapItem mapItem;

    RelativeLayout findFreeLayout;

    WifiListStickyView stickyView;

    ImageView headerImage;
    ImageView actionImage;

    LinearLayout wifiLoadingLayout;



    View saqView;

    View saqMarkView;

    SwitchButton wifiSwitch;

    SwitchButton secondWifiSwitch;

    /**
     * Set by bindViews and null before it; setAvailableWifi and receiveAvailableWifi test for
     * null, while the state-change methods read it directly and so rely on bindViews having run.
     */
    public WifiInfoWindowsView infoWindowsView;

    /**
     * Set in bindViews and added as a list header; setFindVisible updates it together with
     * stickyView, while updateHeaderStickyStatus and updateStickyStatus update the two separately.
     */
    public WifiListStickyView headerStickyView;

    SnackBar snackBar;

    View snackBarContainer;


    /**
     * Created in initPresenter. The bus handlers check it for null because events can arrive
     * earlier, but the lifecycle callbacks and click handlers use it directly, so initHelper has
     * to run before them.
     */
    private WifiListView presenter;

    /**
     * Built in initAdapter from bindViews and set on listView; contract methods such as
     * showWifiData and setConnectedInternet push data into it.
     */
    private WifiListAdapter2 adapter;

    /**
     * Holds a wifi passed to setAvailableWifi before infoWindowsView exists, together with its
     * index, so that dispatchPendingAvailableWifi can connect it once the presenter is ready.
     */
    private AvailableWifiOtto availableWifi = null;
    private int availableWifiIndex = 0;

    /**
     * Name of the timed analytics event for the page now shown. It stays empty until showShutPage
     * or showListPage sets it, and onResume and onPause reopen and close that event.
     */
    private String currentPageName = "";

    /**
     * Chooses where the contact support button leads and which icon it shows. switchToContactUs
     * sets it, and changeStateUnConnectSearch clears it when the view enters the search state.
     */
    private boolean contactUsMode = false;

    /**
     * The three dialogs are built on first use and then reused; each show method resets the
     * content before showing.
     */
    private DialogMaterial gprsDialog;
    private DialogMaterial disconnectDialog;
    private DialogMaterial forgetDialog;

    /**
     * Taken from getContext() in initPresenter; the adapter, dialogs and click handlers all use
     * it, so they depend on initPresenter having run first.
     */
    private Context context;


    /**
     * True while the no-wifi timed event is open. updateNoWifiView sets it; onPause and
     * showWifiData end the event and clear it.
     */
    private boolean nowifiPageShown = false;

    /**
     * Created on the thread that builds the fragment and used only to hide the action snackbar
     * after a delay.
     */
    private Handler handler = new Handler();

    /**
     * Marks that the hover was already activated in the current ConnectPublicVIP stretch;
     * dismissHoverH5UnlessVip clears it once the state is anything else.
     */
    private boolean hoverH5Shown = false;



    /**
     * Optional listener for the hover flow, set through setCallback; every use checks it for null,
     * so no callback simply means no notifications.
     */
    private Callback2 callback;

    /**
     * The presenter must exist before a pending wifi can be dispatched, so the order of these two
     * calls matters.
     */
    void initHelper() {
        initPresenter();
        dispatchPendingAvailableWifi();
    }

    /**
     * Does nothing when no wifi is pending. Otherwise it hands the held wifi, its index and the
     * current window state to the presenter's connect path.
     */
    private void dispatchPendingAvailableWifi(){
        if(availableWifi != null){
            WifiInfoWindowsStatus.ConnectionState state = infoWindowsView.getCurrentState();
            presenter.connectAvailableWifi(availableWifi,state,availableWifiIndex);
        }
    }

    /**
     * Re-reads the network state through the presenter with true as its argument; before the
     * presenter exists the event is dropped.
     */
    public void onGprsChanged(GprsChangeEvent event){
        if (presenter != null) {
            presenter.refreshNetworkState(true);
        }
    }
    @Subscribe
    public void responseWifiScanResult(ScanResultListEvent event){
        if (presenter != null) {
            presenter.onScanResultList(event);
        }
    }
    /**
     * When infoWindowsView is already bound the connection starts at once and the held value is
     * cleared. Otherwise the wifi and index are kept for dispatchPendingAvailableWifi, and a later
     * call overwrites any earlier one.
     */
    public void setAvailableWifi(final AvailableWifiOtto otto,final int index){
        Logger.log(TAG,"setAvailableWifiFromNotify vWifiInfoWindows = "+infoWindowsView);
        availableWifi = otto;
        availableWifiIndex = index;
        if(infoWindowsView != null){
            WifiInfoWindowsStatus.ConnectionState state = infoWindowsView.getCurrentState();
            presenter.connectAvailableWifi(availableWifi,state,availableWifiIndex);
            availableWifi = null;
        }
    }
    @Subscribe
    public void receiveAvailableWifi(final AvailableWifiOtto otto) {
        if(infoWindowsView != null && presenter != null){
            WifiInfoWindowsStatus.ConnectionState state = infoWindowsView.getCurrentState();
            presenter.selectAvailableWifi(otto,state);
        }
    }

    @Override
    public void changeStateUnConnectFoundAvailableWifi(String ssid) {
        Logger.log(TAG, "changeStateUnConnectFoundAvailableWifi ssid = " + ssid);
        infoWindowsView.showFoundAvailableWifi();
        infoWindowsView.setUnConnectFoundAvailableWifiSSID(CommUtil.formatSsid(ssid.trim()));

        notifyMainActivityOffline();
    }

    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent event){
        if (presenter != null) {
            presenter.onScanResults(event);
        }
    }
    /**
     * Forwards connection changes to the presenter, which decides which changeState method to call
     * back.
     */
    public void onWifiConnectionChanged(WifiInfoEvent event){
        if (presenter != null) {
            presenter.onWifiConnectionChanged(event);
        }
    }

    @Subscribe
    public void responseMyLocation(LocationEvent event) {
        if (presenter != null) {
            presenter.refreshFreeWifiInMapIfNeeded();
        }
    }



    @Override
    public void changeStateUnConnectSearch(boolean hasGoogle) {
        // The event is logged only when the view enters the search state from another state.
        // contactUsMode is then reset, so the contact button goes back to the report icon until
        // switchToContactUs runs again.
        if (infoWindowsView.getCurrentState() != WifiInfoWindowsStatus.ConnectionState.UnConnectSearch) {
            if (hasGoogle) {
                FlurryTracker.logEvent("wifimain_nowifi_google_page");
            } else {
                FlurryTracker.logEvent("wifimain_nowifi_nogoogle_page");
            }
            contactUsMode = false;
        }

        infoWindowsView.showUnConnectSearch();
        infoWindowsView.updateSearchIcon(hasGoogle);

        notifyMainActivityOffline();
    }

    @Override
    public void showNoWifiView(boolean hasGoogle, boolean noLocation) {
        if (!isAdded()) {
            return;
        }

        updateNoWifiView(hasGoogle, noLocation);
    }

    @Override
    public void switchToContactUs() {
        contactUsMode = true;
        setContactIcon(contactUsMode);
    }
    /**
     * The icon mirrors contactUsMode: the contact-us image when true, the report image when false.
     */
    private void setContactIcon(boolean isContactUs) {
        if (isContactUs) {
            actionImage.setImageResource(R.mipmap.btn_contactus);
        } else {
            actionImage.setImageResource(R.mipmap.img_reportnowifi);
        }
    }

    private void updateNoWifiView(boolean hasGoogle, boolean noLocation) {
        // The timed event starts only on the first call after the flag was cleared, so repeated
        // no-wifi updates do not restart its timer.
        if(!nowifiPageShown) {
            nowifiPageShown = true;
            FlurryTracker.logTimedEvent("wifimain_nowifi_page");
        }

        // Without location only the no-location layout shows. The no-wifi container and its
        // buttons show only with location.
        if (noLocation) {
            noLocationLayout.setVisibility(View.VISIBLE);
            noWifiContainer.setVisibility(View.GONE);
        } else {
            noWifiContainer.setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.GONE);

            // With Google, the India region gets the user service text and the free wifi plan in
            // place of contact support. Without Google, contact support always shows and the plan
            // depends on region.
            if (hasGoogle) {
                // The map entry is shown only when Google services are present and is hidden
                // otherwise.
                mapItem.setVisibility(View.VISIBLE);

                boolean indiaRegion = CommUtil.isIndiaRegion(context);
                if (indiaRegion) {
                    contactSupportLayout.setVisibility(View.GONE);
                    userServiceText.setVisibility(View.VISIBLE);
                    freeWifiPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    contactSupportLayout.setVisibility(View.VISIBLE);
                    setContactIcon(contactUsMode);
                    userServiceText.setVisibility(View.GONE);
                    freeWifiPlanLayout.setVisibility(View.GONE);
                }

            } else {
                mapItem.setVisibility(View.GONE);
                contactSupportLayout.setVisibility(View.VISIBLE);
                setContactIcon(contactUsMode);
                userServiceText.setVisibility(View.GONE);
                boolean indiaRegion = CommUtil.isIndiaRegion(context);
                if (indiaRegion) {
                    freeWifiPlanLayout.setVisibility(View.VISIBLE);
                } else {
                    freeWifiPlanLayout.setVisibility(View.GONE);
                }
            }
        }

        // The scroll view holds the no-wifi and no-location content; hideNoWifiView and
        // showShutPage hide it again.
        scrollView.setVisibility(View.VISIBLE);

        // Listeners are set again on every update; each setOnClickListener replaces the earlier
        // one, so handlers do not pile up.
        setupClickListeners();
    }
    TextView userServiceText;
    TextView contactText;
    private void setupClickListeners() {
        freeWifiPlanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page name is decided at click time from Play services availability rather
                // than from the hasGoogle value shown earlier; for example, SUCCESS gives the
                // google page name and any other result gives the nogoogle one.
                String pageName = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                        ? "wifimain_nowifi_google_page"
                        : "wifimain_nowifi_nogoogle_page";
                FWPlanMainActivity_.intentBuilder(context).position(pageName).start();
            }
        });
        mapItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEvent("wifimain_nowifi_google_page_click_map");
                // The second argument of openMap identifies the entry point: this page passes 1,
                // the sticky view 2, and the adapter and map snackbar 3.
                presenter.openMap(null, 1);
            }
        });

        userServiceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageName = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                        ? "wifimain_nowifi_google_page"
                        : "wifimain_nowifi_nogoogle_page";
                UserServiceActivity_.createBuilder(context).withPosition(pageName).start();
            }
        });
        contactSupportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // contactUsMode decides the target, and the icon set by setContactIcon shows it.
                // switchToContactUs sets the mode, and changeStateUnConnectSearch clears it only
                // when it leaves another state.
                if (contactUsMode) {
                    // Same page-name choice as the free wifi plan handler, made again at click
                    // time.
                    String pageName = GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                            ? "wifimain_nowifi_google_page"
                            : "wifimain_nowifi_nogoogle_page";
                    UserServiceActivity_.createBuilder(context).withPosition(pageName).start();
                } else {
                    // Without contact-us mode the button opens the user support screen for a
                    // result.
                    openUserSupport();
                }
            }
        });
        contactText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact text always opens the user service screen with fixed item and
                // position values, whatever mode is set.
                UserServiceActivity_.createBuilder(context)
                        .withItem(3)
                        .withPosition("wifi_click_contact_bt")
                        .start();
            }
        });
    }

    @Override
    public void hideNoWifiView() {
        // Only the scroll view is hidden; the visibility of the layouts inside it stays as
        // updateNoWifiView left it.
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void changeStateUnConnectFoundVip(ScanResult data) {
        // Only the VIP found state and SSID label change here; like the other unconnected states,
        // the host activity is told the device is offline.
        infoWindowsView.showFoundVip();
        infoWindowsView.setUnConnectFoundVipSSID(data.SSID);

        notifyMainActivityOffline();
    }

    @Override
    public void changeStateConnectNoInternet(String s) {
        // The public unverified view is shown along with the no-internet message, and the hover is
        // dismissed unless the window is in ConnectPublicVIP.
        infoWindowsView.showPublicUnVerify();
        infoWindowsView.showNoInternet();

        dismissHoverH5UnlessVip();

        notifyMainActivityOffline();
    }

    @Override
    public void changeStateUnConnectNormal(int modelSize) {
        infoWindowsView.showUnConnectNormal();
        Logger.log(TAG, "changeStateUnConnectNormal size = " + modelSize);

        notifyMainActivityOffline();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.onResume();
        // On the first resume currentPageName is still empty, so no timed event is started until
        // showShutPage or showListPage names a page.
        if (!TextUtils.isEmpty(currentPageName)) {
            FlurryTracker.logTimedEvent(currentPageName);
        }

        if (nowifiPageShown) {
            FlurryTracker.logTimedEvent("wifimain_nowifi_page");
        }
    }

    @Override
    public void onPause() {
        FlurryTracker.endTimedEvent(currentPageName);

        if (nowifiPageShown) {
            nowifiPageShown = false;
            FlurryTracker.endTimedEvent("wifimain_nowifi_page");
        }

        presenter.onPause();

        super.onPause();
    }

    @Override
    public void changeStateConnectPublicComplete(WifiInfo data) {
        handleConnectedWifi(data, false);
        infoWindowsView.showPublicComplete();

        notifyMainActivityOnline();
    }

    /**
     * isShown is passed through to setConnectedSsid. changeStateConnectPublicComplete passes
     * false and changeStateConnectComplete passes true. The SSID is used only when
     * CommUtil.isValidSsid accepts it, and its surrounding quotes are stripped first.
     */
    private void handleConnectedWifi(WifiInfo data, boolean isShown) {
        if (CommUtil.isValidSsid(data)) {
            dismissSnackBarUnVerify();

            adapter.setConnectedInternet(true);
            dismissHoverH5UnlessVip();

            // Quotes are stripped before display; for example an SSID of "Cafe" inside quotes
            // becomes Cafe.
            String ssid = data.getSSID().replace("\"", "");
            Logger.log(TAG, "vWifiInfoWindows.getCurrentState() = " + infoWindowsView.getCurrentState());
            infoWindowsView.setConnectedSsid(ssid, isShown);

            // This cast assumes the host activity is MainActivity. notifyMainActivityOnline checks
            // with instanceof, but this call does not.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showPendingAd();
            }
        }
    }

    @Override
    public void changeStateConnectComplete(WifiInfo data) {
        // Same order as the public complete path, except that isShown is true when the SSID is
        // set.
        handleConnectedWifi(data, true);
        infoWindowsView.showConnectComplete();

        notifyMainActivityOnline();
    }

    /**
     * When connected the activity checks the upgrade and the campaign. notifyMainActivityOffline
     * clears the campaign image for unconnected and checking states.
     */
    private void notifyMainActivityOnline() {
        // presenter.onRefresh runs only when the host is a MainActivity, so any other host gets
        // neither the check nor the refresh.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).checkUpgradeAndCampaign();
            presenter.onRefresh();
        }
    }


    @Override
    public void startGiftAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(750);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(2);
        giftIcon.startAnimation(alphaAnimation);
    }
    /**
     * Taken from infoWindowsView in initInfoWindowListeners, so the gift methods need bindViews to
     * have run.
     */
    ImageView giftIcon;

    @Override
    public void stopGiftAnimation() {
        // Stops any pulse that is still running; the visibility is left unchanged.
        giftIcon.clearAnimation();
    }

    @Override
    public int getGiftIconVisibility() {
        return giftIcon.getVisibility();
    }

    /**
     * The gift icon is stopped and hidden first. The unread mark shows until the first click,
     * which is stored in AppPreferences so that it stays hidden on later calls.
     */
    public void showSaqEntry(String url, final String title) {
        hideGiftIcon();

        saqView.setVisibility(View.VISIBLE);

        saqMarkView.setVisibility(AppPreferences.isSaqClicked(context) ? View.GONE : View.VISIBLE);
        // Each call replaces the click listener, so a click opens the url and title from the most
        // recent call.
        saqView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.markSaqClicked(context);
                saqMarkView.setVisibility(View.GONE);
                SAQWebActivity_.intent(context).title(title).url(url).start();
            }
        });

        // The view moves up 10 pixels over 500 ms. Six reverse repeats give seven passes, 3.5 s in
        // all; because fillAfter is not set, the view returns to its laid-out position when the
        // animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -10);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(6);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        saqView.startAnimation(translateAnimation);
    }

    private void notifyMainActivityOffline() {
        // Called by every unconnected or checking state so the host activity clears its campaign
        // image; any other host is ignored.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).clearActivityImage();
        }
    }

    @Override
    public void hideGiftIcon() {
        // The animation is cleared before the icon is hidden, so a hidden icon never keeps
        // pulsing.
        stopGiftAnimation();
        giftIcon.setVisibility(View.GONE);
    }
    TextView snackBarText;
    ImageView snackBarIcon;

    public void verifyCurrentWifi() {
        // Calls that arrive while the fragment is detached are ignored instead of reaching the
        // presenter.
        if (!isAdded()) {
            return;
        }

        presenter.verifyCurrentWifi();
    }

    @Override
    public void changeStateConnectPublicVipComplete(String ssid) {
        Logger.log(TAG, "changeStateConnectPublicVIPComplete");
        updateHoverH5DisplayState();

        infoWindowsView.showPublicVip();
        infoWindowsView.setConnectPublicVIPSSID(ssid);

        notifyMainActivityOnline();
    }

    @Override
    public void refreshState() {
        // stored as "total,expense" in bytes
        String data = AppPreferences.getDataUsage(context);
        if (TextUtils.isEmpty(data)) {
            infoWindowsView.updateVipUsage(0, 0);
            Logger.log(TAG, "updateConnectPublicVIPCompleteState isEmpty ");
        } else {
            String[] datas = data.split(",");
            // Integer division by 1024*1024 floors to whole MiB, e.g.
            // 3,145,728 bytes gives 3 and 1,048,575 gives 0.
            long total = Long.parseLong(datas[0]) / (1024 * 1024);
            long expense = Long.parseLong(datas[1]) / (1024 * 1024);
            long remain = total - expense;
            Logger.log(TAG, "updateConnectPublicVIPCompleteState total = " + total + " expense = " + expense + " remain = " + remain);

            infoWindowsView.updateVipUsage(total, expense);

            notifyMainActivityOffline();
        }
    }

    /**
     * This does nothing unless the fragment is resumed. The hover is activated only once per
     * ConnectPublicVIP stretch: hoverH5Shown blocks repeats until dismissHoverH5UnlessVip resets it
     * in another state.
     */
    private void updateHoverH5DisplayState() {
        Logger.log(TAG, "updateHoverH5DisplayState isOnResume = " + isFragmentResumed());
        if (!isFragmentResumed()) {
            return;
        }

        // The update hook fires on every resumed call, whatever the state; only activation is
        // limited to once per VIP stretch.
        if(callback != null) {
            callback.onHoverH5Update();
        }
        if (infoWindowsView.getCurrentState() == WifiInfoWindowsStatus.ConnectionState.ConnectPublicVIP) {
            if(!hoverH5Shown) {
                hoverH5Shown = true;


                // Dismiss is sent before activation, so a callback always sees the hover closed
                // before it is activated again.
                dismissHoverH5();
                if(callback != null){
                    callback.onHoverH5Activated();
                }
            }
        }
    }

    @Override
    public void dismissHoverH5UnlessVip() {
        if (infoWindowsView.getCurrentState() != WifiInfoWindowsStatus.ConnectionState.ConnectPublicVIP) {
            dismissHoverH5();
            hoverH5Shown = false;
        }
    }

    private void dismissHoverH5() {
        if(callback != null) {
            callback.onHoverH5Dismiss();
        }
    }

    @Override
    public void changeStateConnectPublicChecking(String ssid, WifiListPresenterImpl.ConnectType type) {
        infoWindowsView.showPublicChecking();
        infoWindowsView.setConnectPublicCheckingSSID(ssid);

        notifyMainActivityOffline();
        dismissSnackBarUnVerify();
    }


    @Override
    public void changeStateConnectPublicUnVerifyMatched(String ssid, int attemptCount) {
        // Without a stored phone number the unjoined variant of the matched view is shown; with
        // one, the joined variant.
        if (TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
            infoWindowsView.showPublicUnVerifyMatchedUnJoin();
        } else {
            infoWindowsView.showPublicUnVerifyMatched();
        }

        // The snackbar's verify action re-reads the window state when tapped and uses it to tell
        // the presenter whether the network was matched.
        showSnackBarUnVerify();

        notifyMainActivityOffline();
    }

    @Override
    public void changeStateConnectPublicUnVerify(String ssid, WifiListPresenterImpl.ConnectType type) {
        infoWindowsView.showPublicUnVerify();
        infoWindowsView.showPublicUnVerifyUnMatched();

        showSnackBarUnVerify();

        dismissHoverH5UnlessVip();

        notifyMainActivityOffline();
    }

    /**
     * The result comes back through onActivityResult under request code 6, which passes it to the
     * presenter.
     */
    public void openUserSupport() {
        Intent intent = new Intent(context, UserSupportActivity_.class);
        intent.putExtra("support_type", 0);
        startActivityForResult(intent, 6);
    }

    /**
     * Back key: false when no presenter exists yet, otherwise whether the presenter used it (to
     * toggle the verify view's cancel dialog).
     */
    public boolean onBackPressed() {
        return presenter != null ? presenter.onBackPressed() : false;
    }


    @Subscribe
    public void currentWindowChanged(StringEvent event) {
        if (presenter != null) {
            presenter.onForegroundAppChanged(event);
        }
    }
    /**
     * Both wifi radio events go only to the presenter, which reacts through the contract methods
     * such as showShutPage and setWifiSwitchChecked.
     */
    public void onWifiDisabled(WifiDisabledEvent event) {
        if (presenter != null) {
            presenter.onWifiDisabled(event);
        }
    }
    public void onWifiEnabled(WifiEnabledEvent event) {
        if (presenter != null) {
            presenter.onWifiEnabled(event);
        }
    }
    @Override
    public void showWifiData(int total,
                             List<WifiInfoModel> wifiList,
                             Map<String, List<ScanResult>> levelResults,
                             int count,
                             String server,
                             String token,
                             String ip) {
        // The no-wifi timed event is closed before the isAdded check, so it ends even when a
        // detached fragment skips the adapter update.
        if(nowifiPageShown) {
            nowifiPageShown = false;
            FlurryTracker.endTimedEvent("wifimain_nowifi_page");
        }

        if (!isAdded()) {
            return;
        }
        // The adapter gets the list, total, level groups and the server, token and ip strings in
        // one call; count is not passed on.
        adapter.updateData(wifiList, total, levelResults, server, token, ip);

    }

    @Override
    public void setConnectedInternet(boolean connectedInternet) {
        // Marks whether the connected network reaches the internet; handleConnectedWifi also sets
        // it to true once a valid SSID is connected.
        adapter.setConnectedInternet(connectedInternet);
    }

    @Override
    public void showShutPage() {
        // The timed event starts only when the page name changes, so repeated calls do not restart
        // the timer. showListPage follows the same rule.
        if (!currentPageName.equals("wifimain_shut_page")) {
            currentPageName = "wifimain_shut_page";
            FlurryTracker.logTimedEvent(currentPageName);
        }
        shutLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's space in the layout while the shut page covers it.
        listView.setVisibility(View.INVISIBLE);

        scrollView.setVisibility(View.GONE);

        // Resetting the position means the list opens at its top when showListPage shows it again.
        listView.setSelection(0);

        dismissHoverH5();
        // The hover and the unverified snackbar are closed because they do not apply while wifi is
        // shut.
        dismissSnackBarUnVerify();
    }



    @Override
    public void scrollListToTop() {
        // Scrolls with an animation, unlike the immediate setSelection(0) in showShutPage.
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void showAutoVerifyPopup(final WifiInfoModel model) {
        View popView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_pop_connect_auto_verify_wifi, null);
        ImageView stateIcon = (ImageView) popView.findViewById(R.id.ivPopWifiState);
        TextView titleText = (TextView) popView.findViewById(R.id.tvPopTitle);
        bindAutoVerifyPopup((TextView) popView.findViewById(R.id.tvPopContent), model, stateIcon, titleText,
                (ImageView) popView.findViewById(R.id.ivPopWifiMark),
                (TextView) popView.findViewById(R.id.tvPopWifiMark));
        popView.findViewById(R.id.tvJoinNow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openFreeWifiPlan(false, model);
            }
        });
        popView.findViewById(R.id.rlMain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoVerifyPopup != null) {
                    autoVerifyPopup.dismiss();
                }
            }
        });
        popView.findViewById(R.id.tvConnectDirect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openWifiConnect(model);
            }
        });
        // Each call builds a new PopupWindow and stores it in autoVerifyPopup, so
        // dismissAutoVerifyPopup reaches only the most recent one.
        autoVerifyPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        autoVerifyPopup.setOutsideTouchable(false);
        autoVerifyPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    private void bindAutoVerifyPopup(TextView contentText, WifiInfoModel model, ImageView stateIcon, TextView titleText,
                                     ImageView markIcon, TextView markText) {
        // The icon and status label come from the model; the title is the scan SSID with its
        // quotes stripped.
        WifiIconUtil.setWifiIcon(stateIcon, model, false);
        WifiIconUtil.setWifiStatusLabel(model.getMarkType(), markIcon, markText, context);
        titleText.setText(model.getScanResult().SSID.replace("\"", ""));
        // The span is set on the prompt text inflated from the layout, so its bounds depend on
        // that string's length and have to stay inside it for setSpan to accept them.
        String text = contentText.getText().toString();
        // highlight the part of the prompt between its fixed prefix and suffix
        Spannable spannable = new SpannableString(contentText.getText());
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_7c4d)),
                26, text.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannable);
    }

    @Override
    public void dismissAutoVerifyPopup() {
        if(autoVerifyPopup !=null){
            autoVerifyPopup.dismiss();
        }
    }
    @Override
    public void showListPage() {
        if (!currentPageName.equals("wifimain_page")) {
            currentPageName = "wifimain_page";
            FlurryTracker.logTimedEvent(currentPageName);
        }
        shutLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    /**
     * Logs the open click on the shut page and asks the presenter to turn wifi on.
     */
    void onShutOpenClick() {
        FlurryTracker.logEvent("wifimain_shut_page_click_open");

        presenter.enableWifi();
    }

    @Override
    public void showWifiLoading() {
        wifiLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWifiLoading() {
        if (wifiLoadingLayout != null) {
            if (wifiLoadingLayout.getVisibility() == View.VISIBLE) {
                wifiLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setFindVisible(boolean visible) {
        stickyView.setFindVisible(visible);
        headerStickyView.setFindVisible(visible);
    }
    @Override
    public void expandConnectedMenu() {
        adapter.setExpandedByDefault(true);
    }


    /**
     * The context is set before the presenter is built, because its callbacks such as bindViews
     * lead to initAdapter, which uses it.
     */
    private void initPresenter() {
        context = this.getContext();
        stickyView.setBackgroundTop(R.color.white);

        presenter = new WifiListPresenterImpl(this, this);
        // Scroll and sticky listeners are attached before presenter.init, so they call the newly
        // built presenter from the start.
        initStickyListeners();

        presenter.init();
    }

    /**
     * A request from outside takes the same path as a tap on a list item.
     */
    public void requestConnect(WifiInfoModel model) {
        presenter.onWifiItemClick(model);
    }

    /**
     * Routes item events: taps and shares go to the presenter, a long press opens the report
     * dialog, map taps open the map with entry 3, and disconnect or forget open a confirmation
     * dialog first.
     */
    private void initAdapter() {
        adapter = new WifiListAdapter2(context);


        adapter.setListener(new WifiListAdapter2.OnWifiItemListener() {
            @Override
            public void onItemClick(WifiInfoModel model, int position) {
                presenter.onWifiItemClick(model);
            }

            @Override
            public void onItemLongPress(WifiInfoModel model) {
                showReportDialog(model);
            }

            @Override
            public void onMapClick() {
                presenter.openMap(null, 3);
            }

            @Override
            public void onDisconnect(WifiInfoModel model) {
                showDisconnectDialog(model);
            }

            @Override
            public void onForget(WifiInfoModel model) {
                showForgetDialog(model);
            }

            @Override
            public void onShare(WifiInfoModel model) {
                presenter.shareWifi(model);
            }
        });
    }



    private void initStickyListeners() {
        // onScroll fires often while the list moves, and every call goes to presenter.onListScroll
        // with the visible range.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                presenter.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        stickyView.setOnStickyClickListener(new WifiListStickyView.OnStickyClickListener() {
            @Override
            public void onFindClick() {
                presenter.findFreeWifi();
            }

            @Override
            public void onSettingClick() {
                // The settings entry opens the system wireless settings directly, without going
                // through the presenter.
                CommUtil.openWirelessSettings(context);
            }

            @Override
            public void onMapClick() {
                presenter.openMap(null, 2);
            }

            @Override
            public void onVirtualWifiClick() {
                presenter.openVirtualWifi();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void bindViews(WifiInfoWindowsView vWifiInfoWindows, WifiListFooterView footerView, WifiListStickyView headerStickyView) {
        this.infoWindowsView = vWifiInfoWindows;
        initInfoWindowListeners();

        this.headerStickyView = headerStickyView;

        listView.addFooterView(footerView);
        listView.setParallaxView(vWifiInfoWindows);
        listView.addHeaderView(this.headerStickyView);

        initAdapter();
        listView.setAdapter(adapter);
    }

    private void initInfoWindowListeners() {
        // These views live inside the info window, so they exist only once bindViews has supplied
        // it.
        giftIcon = infoWindowsView.getIvGift();
        saqView = infoWindowsView.getSAQ();
        saqMarkView = infoWindowsView.getSAQMark();
        wifiSwitch = infoWindowsView.getSwtWifi();

        giftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadGiftAd();
            }
        });

        // Taps on either switch go to the presenter through onWifiSwitchToggled.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onWifiSwitchToggled(isChecked);
            }
        });

        // Both switches route to the same handler. setWifiSwitchChecked updates them without events
        // so the handler is not fired again.
        secondWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                onWifiSwitchToggled(isChecked);
            }
        });
    }

    @Override
    public void setWifiSwitchChecked(boolean isChecked) {
        if(wifiSwitch != null) {
            wifiSwitch.setCheckedImmediatelyNoEvent(isChecked);
        }
        if(secondWifiSwitch != null) {
            secondWifiSwitch.setCheckedImmediatelyNoEvent(isChecked);
        }
    }

    /**
     * Passes the new switch position to the presenter as the requested wifi state.
     */
    public void onWifiSwitchToggled(boolean isChecked) {
        presenter.setWifiEnabled(isChecked);
    }


    @Override
    public void showFindFreeLayout(int checkState,int count){
        // Only the visibility of the find-free layout changes here.
        findFreeLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideFindFreeLayout(int checkState,int count){
        findFreeLayout.setVisibility(View.GONE);
    }
    @Override
    public void updateStickyStatus(int checkState, int count, boolean updateMap) {
        stickyView.updateStatus(checkState, count, updateMap);
    }
    @Override
    public void updateHeaderStickyStatus(int checkState, int count, boolean updateMap) {
        headerStickyView.updateStatus(checkState, count, updateMap);
    }

    /**
     * Returns false when the fragment has no activity; otherwise the answer comes from the host
     * MainActivity.
     */
    private boolean isOneKeyConnectPending() {
        FragmentActivity activity = getActivity();
        return activity != null ? ((MainActivity) activity).isOneKeyConnectPending() : false;
    }

    @Override
    public void showGprsDialog(String message) {
        // No dialog is shown while a one-key connection from the notification is pending.
        if (isOneKeyConnectPending()) {
            return;
        }

        if (gprsDialog == null) {
            gprsDialog = new DialogMaterial(context, message, getString(R.string.wl_gprs_title));
            gprsDialog.setNegativeButton(getString(R.string.wl_gprs_not_now), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGprsDialog();
                }
            });
            gprsDialog.setPositiveText(getString(R.string.wl_gprs_open));
            gprsDialog.setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening settings also closes the dialog, so it is not still showing when the
                    // user returns.
                    CommUtil.openWirelessSettings(context);
                    dismissGprsDialog();
                }
            });
        }

        gprsDialog.setContent(message);
        gprsDialog.show();
    }

    private void dismissGprsDialog() {
        if (gprsDialog != null) {
            gprsDialog.dismiss();
        }
    }


    /**
     * The SSID is stripped of quotes and placed into the title string; for example, Cafe in quotes
     * is shown as Cafe. The dialog is built once, and only its content is reset on each call.
     */
    public void showDisconnectDialog(WifiInfoModel model) {
        String content = getString(R.string.dlg_disconnect_title, model.getScanResult().SSID.replaceAll("\"", ""));
        if (disconnectDialog == null) {
            disconnectDialog = new DialogMaterial(context, content);
            disconnectDialog.setNegativeButton(getString(R.string.dlg_disconnect_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_disconnect", "cancel");
                    dismissDisconnectDialog();
                }
            });
            disconnectDialog.setPositiveText(getString(R.string.dlg_disconnect_confirm));
            disconnectDialog.setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_disconnect", "disconnected");

                    // The presenter disconnects whichever network is current; the dialog then
                    // closes.
                    presenter.disconnectWifi();
                    dismissDisconnectDialog();
                }
            });
        }


        disconnectDialog.setContent(content);
        disconnectDialog.show();
    }

    private void dismissDisconnectDialog() {
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and its content is the same fixed string on every call.
     */
    public void showForgetDialog(WifiInfoModel model) {
        String title = getString(R.string.dlg_forget_content);
        if (forgetDialog == null) {
            forgetDialog = new DialogMaterial(context,
                    getString(R.string.dlg_forget_content),
                    getString(R.string.dlg_forget_title));
            forgetDialog.setNegativeButton(getString(R.string.dlg_forget_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_forget", "cancel");
                    dismissForgetDialog();
                }
            });
            forgetDialog.setPositiveText(getString(R.string.dlg_forget_confirm));
            forgetDialog.setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_forget", "forget");

                    // Confirming logs the choice and asks the presenter to forget the current
                    // network before closing.
                    presenter.forgetCurrentWifi();
                    dismissForgetDialog();
                }
            });
        }


        forgetDialog.setContent(title);
        forgetDialog.show();
    }

    private void dismissForgetDialog() {
        if (forgetDialog != null) {
            forgetDialog.dismiss();
        }
    }
    private DialogMaterial changeDialog;

    /**
     * The title holds both the current SSID and the target SSID without its quotes.
     */
    @Override
    public void showChangeWifiDialog(String currentSsid, final WifiInfoModel model) {
        String title = getString(R.string.dlg_wifi_change_title, currentSsid, model.getScanResult().SSID.replaceAll("\"", ""));


        if (changeDialog == null) {
            changeDialog = new DialogMaterial(context, title);
            changeDialog.setNegativeButton(getString(R.string.dlg_wifi_change_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_newwifi_page_click", "cancel");
                    dismissChangeWifiDialog();
                }
            });
            changeDialog.setPositiveText(getString(R.string.dlg_wifi_change_confirm));
            // The dismiss listener ends the page's timed event however the dialog closes, by
            // either button or otherwise.
            changeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FlurryTracker.endTimedEvent("wifi_newwifi_page");
                }
            });
        }

        // The positive listener is set again on every call because it captures this call's model;
        // the cancel button and dismiss listener are built only once.
        changeDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEventWithType("wifi_newwifi_page_click", "proceed");
                presenter.openWifiConnect(model);
                dismissChangeWifiDialog();
            }
        });

        changeDialog.setContent(title);
        changeDialog.show();
        // The timed event starts after the dialog is shown, and the dismiss listener above ends
        // it.
        FlurryTracker.logTimedEvent("wifi_newwifi_page");
        FlurryTracker.logEvent("wifi_click_newwifi");
    }

    /**
     * Holds the most recent auto-verify popup; each showAutoVerifyPopup call replaces it.
     */
    PopupWindow autoVerifyPopup;
    @Override
    public void showSelectVerifyPopup(WifiInfo wifiInfo) {
        View popView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_pop_connect_select_verify, null);
        popView.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectVerifyPopup != null) {
                    selectVerifyPopup.dismiss();
                }
            }
        });
        popView.findViewById(R.id.tvVerifyAuto).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectVerifyPopup != null) {
                    selectVerifyPopup.dismiss();
                }

                presenter.openFreeWifiPlan(true,null);
            }
        });

        popView.findViewById(R.id.rlMain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectVerifyPopup != null) {
                    selectVerifyPopup.dismiss();
                }
            }
        });
        popView.findViewById(R.id.tvVerifyWeb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectVerifyPopup != null) {
                    selectVerifyPopup.dismiss();
                }
                CommUtil.openWifiVerifyPage(context);
            }
        });

        // A new full-screen, focusable popup is built on each call and stored in selectVerifyPopup
        // for its buttons to close.
        selectVerifyPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        selectVerifyPopup.setOutsideTouchable(false);
        selectVerifyPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }
    PopupWindow selectVerifyPopup;


    @Override
    public void dismissSnackBarUnVerify() {
        Logger.log(TAG, "dismissSnackBarUnVerify");
        if (isAdded()) {
            snackBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFreeWifiAround(int distance, int count) {
        if (count != 0) {
            FlurryTracker.logEvent("wifi_show_map_4");
            mapItem.setFreeInfo("" + count, "" + distance);
        } else {
            FlurryTracker.logEvent("wifi_show_map_3");
        }
    }

    @Override
    public void showSharePopup(String ssid, final boolean autoShare) {
        if (getActivity() == null) {
            return;
        }
        View popView = getActivity().getLayoutInflater().inflate(R.layout.layout_pop_share_dialog, null);
        TextView textView=(TextView)popView.findViewById(R.id.tvPopContent);
        String text=textView.getText().toString();
        // emphasize the part of the prompt between its fixed prefix and suffix
        SpannableString ss=new SpannableString(textView.getText());
        ForegroundColorSpan color=new ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_7c4d));
        ss.setSpan(color, 28, text.length() - 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 28, text.length() - 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);



        ImageView ivShareWeb = (ImageView) popView.findViewById(R.id.btn_share1);
        ImageView ivShareWechat = (ImageView) popView.findViewById(R.id.btn_share2);
        ImageView ivShareWeibo = (ImageView) popView.findViewById(R.id.btn_share3);
        popView.findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEventWithType("wifi_click_share", "more");
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
                ShareUtils.shareApp(context);
            }
        });
        popView.findViewById(R.id.tvNextTime).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEventWithType("wifi_click_share", "next_time");
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });

        popView.findViewById(R.id.rlMain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });

        // Up to three share targets are asked for, and each button is shown only if its target
        // exists; for example, two targets show the first two buttons and leave the third as the
        // layout set it.
        List<ShareTargetModel> targetModels = ShareUtils.getShareTargetsDefault(context.getApplicationContext(), 3);
        if (targetModels.size() > 0) {
            ivShareWeb.setVisibility(View.VISIBLE);
            final ShareTargetModel m1 = targetModels.get(0);
            ivShareWeb.setImageResource(m1.getShareCode());
            ivShareWeb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_share", "app1");
                    shareToApp(m1, autoShare);
                }
            });
        }
        if (targetModels.size() > 1) {
            ivShareWechat.setVisibility(View.VISIBLE);

            final ShareTargetModel m2 = targetModels.get(1);
            ivShareWechat.setImageResource(m2.getShareCode());
            ivShareWechat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_share", "app2");
                    shareToApp(m2, autoShare);
                }
            });
        }
        if (targetModels.size() > 2) {
            ivShareWeibo.setVisibility(View.VISIBLE);
            final ShareTargetModel m3 = targetModels.get(2);
            ivShareWeibo.setImageResource(m3.getShareCode());
            ivShareWeibo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEventWithType("wifi_click_share", "app3");
                    shareToApp(m3, autoShare);
                }
            });
        }
        // A popup is created only when none is showing. If one is already open, the newly inflated
        // view is dropped and the open popup stays.
        if (sharePopup == null ||
                !sharePopup.isShowing()) {
            sharePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            sharePopup.setOutsideTouchable(false);
            sharePopup.showAtLocation(infoWindowsView, Gravity.CENTER, 0, 0);
        }
    }

    public void showSnackBarUnVerify() {
        // The content and action are set again each time before the snackbar is made visible.
        FlurryTracker.logEvent("wifi_snackbar_need_verify");
        snackBar.setContent(R.string.snackbar_internet_error_unverify, R.mipmap.btn_action_calltoaction);
        snackBar.setOnBtnClickListener(new SnackBar.ActionListener() {
            @Override
            public void onAction() {
                FlurryTracker.logEventWithType("wifi_snackbar_need_verify_click", "verify");
                // The matched flag comes from the window state at tap time, not at the time the
                // snackbar was shown.
                presenter.verifyFromSnackBar(infoWindowsView.getCurrentState() == WifiInfoWindowsStatus.ConnectionState.ConnectPublicUnVerifyMatched);
            }
        });
        Logger.log(TAG, "showSnackBarUnVerify");
        snackBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackBarAction(final WifiInfoModel model) {
        snackBarContainer.setVisibility(View.VISIBLE);
        if (model == null) {
            FlurryTracker.logEvent("wifi_snackbar_gomap");
            snackBarText.setText(R.string.snackbar_no_other_free);
            snackBarIcon.setImageResource(R.mipmap.btn_action_map);
            snackBarContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEvent("wifi_click_snackbar_gomap");
                    presenter.openMap(null, 3);
                    hideSnackBarAction();
                }
            });
        } else {
            FlurryTracker.logEvent("wifi_snackbar_nextwifi");
            snackBarText.setText(R.string.snackbar_has_other_free);
            snackBarIcon.setImageResource(R.mipmap.btn_action_connect);
            snackBarContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryTracker.logEvent("wifi_click_snackbar_nextwifi");
                    // The connect call passes the model with 0 as its second argument, then the
                    // snackbar is hidden.
                    presenter.openWifiConnect(model, 0);
                    hideSnackBarAction();
                }
            });
            // The delayed hide is not cancelled when the snackbar is tapped earlier;
            // hideSnackBarAction does nothing once the fragment is no longer added.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSnackBarAction();
                }
            }, 3 * 1000);
        }
    }
    public void hideSnackBarAction() {
        if(isAdded()) {
            snackBarContainer.setVisibility(View.GONE);
        }
    }
    private PopupWindow sharePopup = null;

    /**
     * The share popup is closed first. ComponentName takes the package then the class, so
     * getActivityName gives the package and getIconName the class of the target activity; the text
     * sent is the model's label.
     */
    public void shareToApp(ShareTargetModel model, boolean isLongShare) {
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, model.getLabel() );
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        textIntent.setComponent(new ComponentName(model.getActivityName(), model.getIconName()));
        context.startActivity(textIntent);
        Logger.log(TAG, "  share button  flurry type =" + model.getTitle());
    }


    private void dismissChangeWifiDialog() {
        if (changeDialog != null) {
            changeDialog.dismiss();
        }
    }


    /**
     * Created once and reused for every long press on a list item.
     */
    ReportDialogFragment reportFragment;
    public void showReportDialog(WifiInfoModel model) {
        if (reportFragment == null) {
            reportFragment = new ReportDialogFragment();
        }

        // A new show happens only when the dialog is neither added nor visible, so a second long
        // press while it is open is ignored. The arguments carry this call's model under
        // WIFI_MODEL.
        if (!reportFragment.isAdded() && !reportFragment.isVisible()) {
            Bundle args = new Bundle();
            args.putParcelable("WIFI_MODEL", model);
            reportFragment.setArguments(args);

            reportFragment.show(getFragmentManager(), "ReportDFragment");
            FlurryTracker.logEvent("wifi_press_report");
            LogUploader.events.add("B13");
        }
    }

    /**
     * Replaces any earlier callback; passing null turns off the hover notifications.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Hooks for the hover flow: update fires on each resumed VIP-complete call, dismiss when the
     * hover closes, and activated once per ConnectPublicVIP stretch, always after a dismiss.
     */
    public interface Callback2 {
        void onHoverH5Update();

        void onHoverH5Dismiss();

        void onHoverH5Activated();
    }
}
