/*
 * Drives a Wi-Fi info card that inflates one layout, looks up its nine state panels and their
 * text, icon and progress children, and then switches which panel is visible. Each show override
 * compares the inherited connectState with its own state and calls the superclass version. It then
 * sets one panel VISIBLE and the other eight GONE, and some overrides also stop the checking
 * shimmer or dismiss the usage popup. Callers fill in SSIDs and VIP usage through the setters.
 * Taps on the two connect buttons are forwarded to the inherited itemListener when one is set.
 * Child views are looked up only outside edit mode, so the setters and show methods depend on a
 * normal runtime construction.
 */
package com.lanrolin.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.interfaces.WifiInfoWindowsStatus;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Compound view that shows exactly one of nine state panels at a time. Each show override acts
 * only when connectState differs from the requested state, so repeated calls are no-ops and leave
 * the panels as they are.
 */
public class WifiInfoWindowsView extends WifiInfoWindowsStatus {
    /**
     * Each show method toggles exactly these nine containers, so a new state panel has to be added
     * to every show method, or it stays visible across state switches.
     */
    private View unConnectSearchView;
    private View unConnectNormalView;
    private View unConnectFoundVipView;
    private View connectCompleteView;
    private View connectPublicCheckingView;
    private View connectPublicUnVerifyView;
    private View connectPublicVipView;
    private View unConnectFoundAvailableWifiView;
    private View connectPublicUnVerifyMatchedView;

    private ImageView titleBg;
    private ImageView giftIcon;
    private View saqView;
    private View saqMark;
    private SwitchButton wifiSwitch;

    private ImageView searchIcon;

    private TextView connectButton;
    private TextView unverifyTag;
    private TextView checkingSsid;
    private TextView completeSsid;
    private TextView completeTag;
    private TextView foundVipSsid;
    private TextView unverifyMatchedTag;
    private TextView availableConnectButton;
    private TextView availableSsid;

    private TextView publicVipSsid;
    private RelativeLayout vipUsageLayout;
    private ProgressBar vipUsageBar;
    private TextView vipUsageValue;
    private TextView vipIntroText;
    /**
     * Megabyte figure used in the usage intro popup text; it stays 20 until updateVipUsage
     * receives a nonzero limit.
     */
    private long vipDataLimit=20;
    private ShimmerRelativeLayout checkingShimmer;
    private Context context;

    private Handler handler=new Handler();

    /**
     * Holds the popup most recently built by showVipUsageIntro; it stays null until the first one
     * is shown, which is why dismissUsagePopup checks for null.
     */
    PopupWindow usagePopup;
    /**
     * Passes a null AttributeSet, so both constructors reach initLayout the same way.
     */
    public WifiInfoWindowsView(Context context) {
        super(context, null);
        Logger.info("WifiInfoWindowsView", "WifiInfoWindowsView constructor single");
        initLayout(context);
    }

    public WifiInfoWindowsView(Context context, AttributeSet attr) {
        super(context, attr);
        Logger.info("WifiInfoWindowsView", "WifiInfoWindowsView constructor");
        initLayout(context);
    }

    /**
     * Inflates the layout straight into this view (attachToRoot true), so the later findViewById
     * calls search this view's own children. In the layout editor the lookups and listeners are
     * skipped, leaving every child field null.
     */
    private void initLayout(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_wifi_info_windows, this, true);
        if (!isInEditMode()) {
            // Must run before setupViews, because the click binders dereference connectButton,
            // vipUsageLayout and availableConnectButton, and only initViews assigns those.
            initViews();
            setupViews();
        }
    };

    private void setupViews() {
        setupTitleBar();
        bindConnectClick();
        setupConnectViews();
        setupSearchViews();
        setupStatusBar();
        bindVipUsageClick();
        bindAvailableConnectClick();
    }

    private void setupTitleBar() {

    }

    private void setupStatusBar() {

    }

    /**
     * Forwards the tap to the inherited itemListener; with no listener set, the tap does nothing.
     */
    private void bindAvailableConnectClick() {
        availableConnectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onAvailableConnectClicked();
                }
            }
        });
    }

    /**
     * A tap anywhere in the usage row opens the intro popup built by showVipUsageIntro.
     */
    private void bindVipUsageClick() {

        vipUsageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showVipUsageIntro();
            }
        });
    }

    /**
     * Builds a fresh popup from a newly inflated layout on every call, and usagePopup keeps only
     * the latest one. The intro text is filled with vipDataLimit, so it shows whatever
     * updateVipUsage last stored (20 by default). The fourth constructor argument makes the popup
     * focusable, 276dp wide and as tall as its content, and it is anchored below vipUsageBar,
     * shifted 25dp left and 3dp down.
     */
    public void showVipUsageIntro() {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_vip_usage_intro, null);
        vipIntroText = (TextView) view.findViewById(R.id.tvVipUsageIntroContent);
        vipIntroText.setText(context.getString(R.string.wifi_info_windows_vip_complete_data_usage_intro_content, vipDataLimit));
        usagePopup = new PopupWindow(view, CommUtil.dp2px(context, 276), LayoutParams.WRAP_CONTENT, true);
        usagePopup.setOutsideTouchable(false);
        int xoff = CommUtil.dp2px(context, 25);
        int yoff = CommUtil.dp2px(context, 3);
        usagePopup.showAsDropDown(vipUsageBar, -xoff, yoff);
    }

    /**
     * Does nothing before the first popup exists. The search, normal, found-VIP and
     * found-available switches call it when they change panels.
     */
    public void dismissUsagePopup(){
        if (usagePopup!=null){
            usagePopup.dismiss();
        }
    }


    private void setupSearchViews() {

    }

    private void setupConnectViews() {

    }

    /**
     * This is the connect button of the found-VIP panel, assigned in bindVipFoundViews; taps go to
     * itemListener.onConnectClicked when a listener is set.
     */
    private void bindConnectClick() {
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onConnectClicked();
                }
            }
        });
    }

    /**
     * Exposes the inherited state that every show override tests in its guard.
     */
    public ConnectionState getCurrentState() {
        return connectState;
    }

    /**
     * These getters hand title-bar children to outside code so it can set their content or
     * listeners; they return null in edit mode.
     */
    public ImageView getIvGift() {
        return giftIcon;
    }

    public View getSAQ() {
        return saqView;
    }

    public View getSAQMark() {
        return saqMark;
    }

    public SwitchButton getSwtWifi() {
        return wifiSwitch;
    }

    /**
     * Every panel and child lookup happens here. A view of the wrong type throws
     * ClassCastException at its cast, while a null result only surfaces later as a
     * NullPointerException in a setter or show method.
     */
    private void initViews() {
        titleBg = (ImageView) findViewById(R.id.ivTitleBg);
        giftIcon = (ImageView) findViewById(R.id.ivGift);
        saqView = findViewById(R.id.flSAQ);
        saqMark = findViewById(R.id.ivSAQMark);
        wifiSwitch = (SwitchButton) findViewById(R.id.swtWifi);
        unConnectSearchView = findViewById(R.id.vUnConnectSearch);
        unConnectNormalView = findViewById(R.id.vUnConnectNormal);
        unConnectFoundVipView = findViewById(R.id.vUnConnectFoundVip);
        connectCompleteView = findViewById(R.id.vConnectComplete);
        connectPublicCheckingView = findViewById(R.id.vConnectPublicChecking);
        connectPublicUnVerifyView = findViewById(R.id.vUIConnectPublicUnVerify);
        connectPublicVipView = findViewById(R.id.vConnectPublicVIP);
        unConnectFoundAvailableWifiView = findViewById(R.id.vUnConnectFoundAvailableWifi);
        connectPublicUnVerifyMatchedView = findViewById(R.id.vUIConnectPublicUnVerifyMatched);
        // These helpers fill the child fields; bindVipFoundViews also assigns connectButton, which
        // bindConnectClick needs later in setupViews.
        bindSearchIcon();
        setupHeaders();
        bindVipFoundViews();
        bindCompleteViews();
        bindCheckingViews();
        bindUnverifyTag();
        bindUnverifyMatchedTag();
        bindVipViews();
        bindAvailableWifi();
    }

    private void bindSearchIcon (){
        searchIcon =(ImageView)findViewById(R.id.ivUnConnectSearchIcon);
    }

    /**
     * Writes the tag text at bind time, so the matched panel already has its label before any
     * state change.
     */
    private void bindUnverifyMatchedTag() {
        unverifyMatchedTag = (TextView) findViewById(R.id.tvConnectPublicUnVerifyMatchedTag);
        setUnverifyTag(unverifyMatchedTag, true);
    }

    private void bindAvailableWifi() {
        availableConnectButton = (TextView) findViewById(R.id.tvWifiInfoWindowsAvailableWifiConnect);
        availableSsid = (TextView) findViewById(R.id.tvWifiInfoWindowsAvailableWifiSSID);
    }

    /**
     * Sets the raw string, whereas the other SSID setters trim the value and pass it through
     * CommUtil.wrapWithQuotes.
     */
    public void setUnConnectFoundAvailableWifiSSID(String ssid) {
        availableSsid.setText(ssid);
    }

    private void bindVipViews(){
        publicVipSsid =(TextView)findViewById(R.id.tvConnectPublicVIPSSID);
        vipUsageLayout = (RelativeLayout)findViewById(R.id.rlVipUsage);
        vipUsageBar =(ProgressBar)findViewById(R.id.pbVipUsage);
        vipUsageValue =(TextView)findViewById(R.id.tvVipUsageValue);
    }

    /**
     * Trims surrounding whitespace before calling CommUtil.wrapWithQuotes; a null ssid throws
     * NullPointerException at trim.
     */
    public void setConnectPublicVIPSSID(String ssid){
        publicVipSsid.setText(CommUtil.wrapWithQuotes(ssid.trim()));
    }

    /**
     * A limit of 0 hides the usage row and skips the division entirely, so a zero divisor is never
     * used. Otherwise both values are cast to double before dividing, because long division
     * truncates. For usage 5 and limit 20, 5/20 is 0 as longs but 0.25 as doubles, which times 100
     * gives progress 25, and the text reads 5MB/20MB. The limit is also stored for the next intro
     * popup.
     */
    public void updateVipUsage(long limit, long usage){
        if (limit == 0) {
            vipUsageLayout.setVisibility(View.GONE);
        } else {
            vipUsageLayout.setVisibility(View.VISIBLE);
            vipDataLimit = limit;
            vipUsageValue.setText(usage + "MB/" + limit + "MB");
            vipUsageBar.setProgress((int)(((double)usage/(double)limit)*100));
        }
    }

    private void bindUnverifyTag() {
        unverifyTag = (TextView) findViewById(R.id.tvConnectPublicUnVerifyTag);
        setUnverifyTag(unverifyTag, false);
    }

    /**
     * Writes the unverify string back onto unverifyTag, replacing the text that showNoInternet
     * puts there.
     */
    public void showPublicUnVerifyUnMatched() {
        setUnverifyTag(unverifyTag, false);
    }

    /**
     * Unlike the other show overrides, this one toggles no panel. It only rewrites unverifyTag
     * with the no-internet string, the white_a38 color and no compound drawables, and this shows
     * once the unverify panel is visible.
     */
    @Override
    public void showNoInternet() {
        if(connectState!=ConnectionState.ConnectNoInternet){
            super.showNoInternet();
            unverifyTag.setTextColor(ContextCompat.getColor(context, R.color.white_a38));
            unverifyTag.setText(R.string.wifi_info_windows_no_internet);
            unverifyTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Writes the same unverify string whichever tag is passed.
     */
    private void setUnverifyTag(TextView tag, boolean match) {
        tag.setText(R.string.wifi_info_windows_unverify_tag);
    }

    private void bindCheckingViews(){
        checkingSsid =(TextView)findViewById(R.id.tvConnectPublicCheckingSSID);
        checkingShimmer =(ShimmerRelativeLayout)findViewById(R.id.sflConnectedChecking);
    }

    /**
     * Uses the same trim-and-wrap as the VIP setter; a null ssid throws NullPointerException at
     * trim.
     */
    public void setConnectPublicCheckingSSID(String ssid){
        checkingSsid.setText(CommUtil.wrapWithQuotes(ssid.trim()));
    }

    private void bindCompleteViews() {
        completeSsid = (TextView) findViewById(R.id.tvConnectCompleteSSID);
        completeTag = (TextView) findViewById(R.id.tvConnectCompleteTag);

    }

    /**
     * A true verify puts the shield icon at the start of the SSID text, and false clears all four
     * compound drawables. Every call makes completeTag visible, so the tag shows from the first
     * time an SSID is set.
     */
    public void setConnectedSsid(String ssid, boolean verify) {
        completeSsid.setText(CommUtil.wrapWithQuotes(ssid.trim()));
        if (verify) {
            completeSsid.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_shield_wifiinfowindows, 0, 0, 0);
        } else {
            completeSsid.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        completeTag.setVisibility(View.VISIBLE);
    }

    /**
     * Checks isShimmering first, so stopShimmer is called only on a running animation. Most show
     * overrides call this, which ends the shimmer started by showPublicChecking.
     */
    private void stopShimmer(){
        if(checkingShimmer.isShimmering()){
            checkingShimmer.stopShimmer();
        }
    }

    /**
     * Also binds connectButton, the connect action inside the found-VIP panel.
     */
    private void bindVipFoundViews() {
        foundVipSsid = (TextView) findViewById(R.id.tvUnConnectFoundVipSSID);
        connectButton = (TextView) findViewById(R.id.tvWifiInfoWindowsConnect);
    }

    /**
     * Uses the same trim-and-wrap as the other SSID setters; a null SSID throws
     * NullPointerException at trim.
     */
    public void setUnConnectFoundVipSSID(String SSID) {
        foundVipSsid.setText(CommUtil.wrapWithQuotes(SSID.trim()));
    }

    private void setupHeaders() {

    }

    /**
     * The superclass hook runs before any panel changes. This switch then stops the shimmer, shows
     * only the search panel and closes the usage popup.
     */
    @Override
    public void showUnConnectSearch() {
        if(connectState!=ConnectionState.UnConnectSearch){
            Logger.debug("WifiInfoWindowsView", "setUIUnConnectSearch");
            super.showUnConnectSearch();
            stopShimmer();
            unConnectSearchView.setVisibility(View.VISIBLE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            dismissUsagePopup();
        }

    }


    /**
     * Leaves the search panel for the plain unconnected one; any other panel stays.
     */
    public void hideSearch() {
        if (connectState == ConnectionState.UnConnectSearch) {
            showUnConnectNormal();
        }
    }

    /**
     * A true mark shows the map icon with 22dp left and 16dp right margins. A false mark shows the
     * normal icon with 22dp left and 8dp right margins and bottom gravity. Each call replaces the
     * layout params with new LinearLayout params, so any other params from the layout file are
     * dropped.
     */
    public void updateSearchIcon (boolean mark){
        if(mark){
            searchIcon.setImageResource(R.mipmap.ic_window_nowifi_map);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin= CommUtil.dp2px(context, 22);
            layoutParams.rightMargin=CommUtil.dp2px(context, 16);
            searchIcon.setLayoutParams(layoutParams);
        }else{
            searchIcon.setImageResource(R.mipmap.ic_window_nowifi_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin= CommUtil.dp2px(context, 22);
            layoutParams.rightMargin=CommUtil.dp2px(context, 8);
            layoutParams.gravity=Gravity.BOTTOM;
            searchIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * This is also the target of hideSearch. It stops the shimmer, shows only the normal panel and
     * dismisses the usage popup.
     */
    @Override
    public void showUnConnectNormal() {
        if(connectState!=ConnectionState.UnConnectNormal){
            Logger.debug("WifiInfoWindowsView", "setUIUnConnectNormal");
            super.showUnConnectNormal();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.VISIBLE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
            dismissUsagePopup();
        }

    }

    /**
     * Shows the panel holding connectButton and foundVipSsid, after stopping the shimmer, and then
     * dismisses the usage popup.
     */
    @Override
    public void showFoundVip() {
        if(connectState!=ConnectionState.UnConnectFoundVip){
            Logger.debug("WifiInfoWindowsView", "setUIUnConnectFoundVip");
            super.showFoundVip();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.VISIBLE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
            dismissUsagePopup();
        }

    }

    /**
     * Unlike the unconnected switches, this one does not dismiss the usage popup; setConnectedSsid
     * fills this panel's SSID and tag.
     */
    @Override
    public void showConnectComplete() {
        if(connectState!=ConnectionState.ConnectComplete){
            Logger.debug("WifiInfoWindowsView", "setUIConnectComplete");
            super.showConnectComplete();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.VISIBLE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * Shares the complete panel with showConnectComplete and differs only in the state recorded
     * by the superclass.
     */
    @Override
    public void showPublicComplete() {
        if(connectState!=ConnectionState.ConnectPublicComplete){
            Logger.debug("WifiInfoWindowsView", "setUIConnectPublicComplete");
            super.showPublicComplete();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.VISIBLE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * This is the only show method that starts the shimmer. The next switch to a panel whose
     * method calls stopShimmer ends it. This switch leaves any open usage popup showing.
     */
    @Override
    public void showPublicChecking() {
        if(connectState!=ConnectionState.ConnectPublicChecking){
            Logger.debug("WifiInfoWindowsView", "setUIConnectPublicChecking");
            super.showPublicChecking();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.VISIBLE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
            checkingShimmer.startShimmer();
        }

    }

    /**
     * Reveals the panel holding unverifyTag, whose text depends on whether showNoInternet or
     * showPublicUnVerifyUnMatched ran last.
     */
    @Override
    public void showPublicUnVerify() {
        if(connectState!=ConnectionState.ConnectPublicUnVerify){
            Logger.debug("WifiInfoWindowsView", "setUIConnectPublicUnVerify");
            super.showPublicUnVerify();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.VISIBLE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * Reveals the panel whose tag got the unverify string at bind time;
     * showPublicUnVerifyMatchedUnJoin shows this same panel.
     */
    @Override
    public void showPublicUnVerifyMatched() {
        if(connectState!=ConnectionState.ConnectPublicUnVerifyMatched){
            Logger.debug("WifiInfoWindowsView", "setUIConnectPublicUnVerifyMatched");
            super.showPublicUnVerifyMatched();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.VISIBLE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the same matched panel as showPublicUnVerifyMatched and differs only in the
     * recorded state.
     */
    @Override
    public void showPublicUnVerifyMatchedUnJoin() {
        if(connectState!=ConnectionState.ConnectPublicUnVerifyMatchedUnJoin){
            Logger.debug("WifiInfoWindowsView", "ConnectPublicUnVerifyMatchedUnJoin");
            super.showPublicUnVerifyMatchedUnJoin();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.VISIBLE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the VIP panel, whose SSID comes from setConnectPublicVIPSSID; the usage popup is not
     * dismissed here.
     */
    @Override
    public void showPublicVip() {
        if(connectState!=ConnectionState.ConnectPublicVIP){
            Logger.debug("WifiInfoWindowsView", "setUIConnectPublicVIP");
            super.showPublicVip();
            stopShimmer();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.VISIBLE);
            unConnectFoundAvailableWifiView.setVisibility(View.GONE);
        }

    }

    /**
     * The SSID text comes from setUnConnectFoundAvailableWifiSSID, and taps on this panel's
     * connect button reach itemListener.onAvailableConnectClicked. The usage popup is dismissed
     * after the switch.
     */
    @Override
    public void showFoundAvailableWifi() {
        if(connectState!=ConnectionState.UnConnectFoundAvailableWifi){
            Logger.debug("WifiInfoWindowsView", "setUIUnConnectFoundAvailableWifi");
            super.showFoundAvailableWifi();
            unConnectSearchView.setVisibility(View.GONE);
            unConnectNormalView.setVisibility(View.GONE);
            unConnectFoundVipView.setVisibility(View.GONE);
            connectCompleteView.setVisibility(View.GONE);
            connectPublicCheckingView.setVisibility(View.GONE);
            connectPublicUnVerifyMatchedView.setVisibility(View.GONE);
            connectPublicUnVerifyView.setVisibility(View.GONE);
            connectPublicVipView.setVisibility(View.GONE);
            unConnectFoundAvailableWifiView.setVisibility(View.VISIBLE);
            dismissUsagePopup();
        }

    }
}
