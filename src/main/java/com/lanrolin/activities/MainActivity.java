/*
 * Runs the app's main screen: a paged set of tabs, a floating lucky-draw image, hover views, a
 * location bar and three dialogs (gift ad, connected ad and campaign notice). The logic sits in a
 * MainActivityPresenter made in onCreate. The activity passes itself to that presenter as the
 * MainView, and the MainView methods here change what is shown. Lifecycle calls, the back key,
 * page changes, clicks and Otto bus events go to the presenter. The layout must be inflated and
 * its views bound before listeners or the pager adapter are set. Each dialog is built lazily, kept
 * in a field and reused.
 */
package com.lanrolin.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixNatived;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.animations.BreatheAnimator;
import com.lanrolin.mainpresenter.MainActivityPresenter;
import com.lanrolin.mainpresenter.MainView;
import com.lanrolin.model.api.ConstantsActivityImageModel;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.astuetz.PagerSlidingTabStrip;
import com.lanrolin.views.WebViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MainView {

    private final String tag = MainActivity.class.getSimpleName();

    /**
     * Only the back key's release goes to the presenter, through its onKeyDown. The presenter's
     * return value tells Android whether the event was consumed. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return presenter.onKeyDown(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        Logger.log("MainActivity", "onResume");
        super.onResume();
        presenter.onStart();

    }

    @Override
    public boolean isViewResumed() {
        return super.isResumed();
    }

    @Override
    public boolean isUserFinished() {
        return userFinished;
    }


    @Override
    protected void onPause() {
        // Pairs with onResume: the presenter hears about the pause after the framework has handled
        // it.
        super.onPause();
        presenter.onPause();
    }

    @Override
    public boolean setAutoLogin(boolean b) {
        return false;
    }

    @Override
    public void selectPage(int currentPos) {
        // Bounded by the adapter's pages, so a page not laid out yet can still be selected.
        if (currentPos < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(currentPos);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MainActivity", "onCreate");
        presenter = new MainActivityPresenter(this,this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void setMainContentView() {
        // Inflates the main layout. initViews (through bindViews) needs this to have run first, or
        // every findViewById returns null.
        setContentView(R.layout.activity_new_main);

    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        presenter.onWifiConnectionChanged(wifiInfoEvent);
    }

    @Subscribe
    public void GPRSChange(GprsChangeEvent wifiInfoEvent) {
        presenter.onGprsChanged(wifiInfoEvent);
    }

    @Override
    public void bindViews() {
        // Binds the view fields. setListeners, setPagerAdapter and the hover methods all assume
        // this has already happened.
        initViews();
    }

    /**
     * Toggled only by showNewsIntro and hideNewsIntro.
     */
    private ImageView newsIntroImage;

    /**
     * Null until bindViews has run. getPageTag checks for that; selectPage and getCurrentPage do
     * not.
     */
    WebViewPager viewPager;

    PagerSlidingTabStrip tabStrip;

    ImageView hoverImage;

    LinearLayout hoverLayout;

    SimpleDraweeView luckyDrawView;

    private View gpsBar;

    private ImageView connectButton;

    /**
     * Created in onCreate and never replaced. It holds the screen's state, including the
     * notification and one-key-connect flags.
     */
    private MainActivityPresenter presenter;

    private void initViews() {

        newsIntroImage = (ImageView) findViewById(R.id.ivNewsIntro);

        viewPager = (WebViewPager) findViewById(R.id.vpMain);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbBottom);

        hoverImage = (ImageView) findViewById(R.id.ivHoverH5);

        hoverLayout = (LinearLayout) findViewById(R.id.llHover);

        luckyDrawView = (SimpleDraweeView) findViewById(R.id.ivLuckyDraw);

        gpsBar = findViewById(R.id.sbGps);
        // The GPS bar always starts with the same background and text. Only its visibility changes
        // afterwards, through showLocationBar and hideLocationBar.
        gpsBar.setBackgroundResource(R.color.gray_546e_a88);
        ((TextView) findViewById(R.id.tvConnectInfo)).setText(R.string.snackbar_gps);
        // The connect button always shows the call-to-action image. Its click opens location
        // settings through the presenter (see setListeners).
        connectButton = (ImageView) findViewById(R.id.ivConnectBtn);
        connectButton.setImageResource(R.mipmap.btn_action_calltoaction);
    }

    /**
     * Makes the image visible first, then fades it from half to full opacity over 300 ms, so it
     * never appears fully transparent.
     */
    private void showLuckyDrawAnimation() {
        luckyDrawView.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(300);
        luckyDrawView.startAnimation(anim);
    }

    @Override
    public void showActivityImage(final ConstantsActivityImageModel mActivityImage, final String url) {
        Logger.log("MainActivity", "showLuckyDrawActivity mActivityImage.getUrl() = " + mActivityImage.getUrl());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommUtil.dp2px((Context) this, (float) mActivityImage.getWidth()), CommUtil.dp2px((Context) this, (float) mActivityImage.getHeight()));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = CommUtil.dp2px(this, 168.0f);
        luckyDrawView.setLayoutParams(layoutParams);
        luckyDrawView.setImageURI(Uri.parse(mActivityImage.getUrl()));
        luckyDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing when isFastClick flags it for this view's id, or when url is
                // null or empty. Only then are the event logged and the page opened.
                if (!FastClickUtil.isFastClick(view.getId()) && !TextUtils.isEmpty(url)) {
                    FlurryTracker.logEventWithType("wheel_click_button", "main");
                    LuckyDrawActivity_.createIntentBuilder(MainActivity.this).withLoadUrl(url).start();
                }
            }
        });
        showLuckyDrawAnimation();
    }

    @Override
    public void setupListeners() {
        setListeners();
    }

    @Override
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void checkUpgradeAndCampaign() {
        presenter.checkUpgradeAndCampaign();
    }

    public void clearActivityImage() {
        presenter.clearActivityImage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.onNewIntent(intent);
    }

    private void checkSettings() {
        if (AppPreferences.isVpnTipsFirst(this)) {

        }
    }

    /**
     * These accessors keep the notification and one-key-connect flags in the presenter, so the
     * activity holds no copy of that state.
     */
    public void setOpenedFromNotification(boolean openedFromNotification) {
        presenter.setOpenedFromNotification(openedFromNotification);
    }

    public boolean isOpenedFromNotification() {
        return presenter.isOpenedFromNotification();
    }

    public boolean isOneKeyConnectPending() {
        return presenter.isOneKeyConnectPending();
    }

    public void setOneKeyConnectPending(boolean oneKeyConnectPending) {
        presenter.setOneKeyConnectPending(oneKeyConnectPending);
    }

    /**
     * Needs bindViews to have run, because tabStrip, hoverImage and connectButton are dereferenced
     * directly.
     */
    private void setListeners() {
        // The listener is set on the tab strip, not the pager. PagerSlidingTabStrip installs its
        // own listener on the pager and forwards each callback to this one, so a listener set on
        // the pager would be replaced. Only onPageSelected reaches the presenter; the other two
        // callbacks just log.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.log("MainActivity", "onPageScrolled position = " + position
                        + " positionOffset = " + positionOffset
                        + " positionOffsetPixels = " + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log("MainActivity", "onPageScrollStateChanged state = " + state);
            }
        });
        // Both click handlers act only when isFastClick returns false for the clicked view's id.
        hoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick(v.getId())) {
                    presenter.onH5Click();
                }
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick(v.getId())) {
                    presenter.openLocationSettings(MainActivity.this);
                }
            }
        });
    }

    @Override
    public void setShowAd(boolean b) {
    }

    @Override
    public void startBreatheAnimation() {
        // Plays BreatheAnimator once on the lucky-draw view for 1000 ms. It does not change the
        // view's visibility.
        YoYo.with(new BreatheAnimator()).duration(1000L).playOn(luckyDrawView);
    }

    @Override
    public void onLoginSuccess() {
        runChecks();
    }

    @Override
    public void setPagerAdapter(MainActivityPresenter.MainPagerAdapter adapter) {
        // A limit of 3 keeps up to three pages on each side of the current one alive, so swiping
        // between nearby tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(0);
        // The tab strip reads its tabs from the pager's adapter, so it must be attached after
        // setAdapter; PagerSlidingTabStrip rejects a pager that has no adapter.
        tabStrip.setViewPager(viewPager);
    }

    private void runChecks() {
        checkSettings();
    }

    @Subscribe
    public void wifiDisabled(WifiDisabledEvent disabledEvent) {
        presenter.onWifiDisabled(disabledEvent);
    }

    @Subscribe
    public void wifiEnable(WifiEnabledEvent enableEvent) {
        presenter.onWifiEnabled(enableEvent);
    }

    @Override
    public void hideActivityImage() {
        // Acts only when the view is VISIBLE; an INVISIBLE view is left as it is. GONE also frees
        // the view's space in the layout.
        if (luckyDrawView.getVisibility() == View.VISIBLE) {
            luckyDrawView.setVisibility(View.GONE);
        }
    }

    /**
     * When non-null, initGiftDialog has bound the gift view fields. isGiftAdShowing relies on this
     * when it reads giftLoading.
     */
    Dialog adGiftDialog;

    public void showGiftDialog() {
        // The gift dialog is created once and reused; each show starts again from the spinner, so
        // the next ad fills it. dismissAdDialogs nulls the field, which forces a fresh dialog next
        // time.
        if (adGiftDialog == null) {
            adGiftDialog = new Dialog(this, R.style.adDialog);
            adGiftDialog.setContentView(R.layout.dlg_ad_gift);
        }
        initGiftDialog(adGiftDialog);
        adGiftDialog.show();
    }

    /**
     * Whether the gift dialog is up with an ad already in it (its spinner gone), so a later load
     * does not replace the ad the user is looking at.
     */
    public boolean isGiftAdShowing() {
        // The order of the checks matters: giftLoading is read only once the dialog is known to
        // exist, and so only after initGiftDialog has set that field.
        return adGiftDialog != null && adGiftDialog.isShowing() && giftLoading.getVisibility() != View.VISIBLE;
    }

    /**
     * Whether one of this screen's dialogs (gift ad, connected ad, campaign notice) is up.
     */
    public boolean isDialogShowing() {
        // A dismissed dialog reports isShowing false. So a kept noticeDialog, or an ad dialog not
        // yet dropped by dismissAdDialogs, counts only while it is on screen.
        return (adGiftDialog != null && adGiftDialog.isShowing())
                || (adConnectedDialog != null && adConnectedDialog.isShowing())
                || (noticeDialog != null && noticeDialog.isShowing());
    }

    public void showGiftAd(AD ad, TalbenixNatived natived) {
        // Only fills the gift views and swaps the spinner for the ad; it neither creates nor shows
        // the dialog. showGiftDialog must have run first, or the gift fields are null.
        fillGiftAd(ad, natived);
    }

    private TextView giftPlayNow;
    private TextView giftSubTitle;
    private TextView giftTitle;
    private SimpleDraweeView giftBanner;
    private SimpleDraweeView giftIcon;
    private ImageView giftCircle;
    private ImageView giftClose;

    /**
     * Rebinds every gift field to this dialog and resets it to the loading state. Play-now and the
     * circle go INVISIBLE, keeping their space, so the layout does not jump when fillGiftAd
     * reveals them.
     */
    private void initGiftDialog(final Dialog dialog) {
        giftLoading = (ProgressBar) dialog.findViewById(R.id.pbAdLoading);
        giftPlayNow = (TextView) dialog.findViewById(R.id.tvAdGiftPlayNow);
        giftSubTitle = (TextView) dialog.findViewById(R.id.tvAdGiftSubTitle);
        giftTitle = (TextView) dialog.findViewById(R.id.tvAdGiftTitle);
        giftBanner = (SimpleDraweeView) dialog.findViewById(R.id.ivAdGiftBanner);
        giftIcon = (SimpleDraweeView) dialog.findViewById(R.id.ivAdGiftIcon);
        giftCircle = (ImageView) dialog.findViewById(R.id.ivAdCircle);
        giftClose = (ImageView) dialog.findViewById(R.id.ivAdGiftClose);
        giftAdChoice = (RelativeLayout) dialog.findViewById(R.id.rlADChoiceView);
        giftMediaView = (MediaView) dialog.findViewById(R.id.mvAdGiftBannerFacebook);
        giftPlayNow.setVisibility(View.INVISIBLE);
        giftCircle.setVisibility(View.INVISIBLE);
        giftLoading.setVisibility(View.VISIBLE);

        // Close only dismisses. The field keeps the dialog, so the next showGiftDialog reuses it.
        giftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void fillConnectedAd(AD ad, TalbenixNatived talbenixNatived, String appName) {
        // Fills the connected-ad dialog from the given AD and puts the app name into the tip text.
        // It then picks between the native media view and the cover image, adds an AdChoices view
        // when one is returned, and registers the clickable views with talbenixNatived.
        // initConnectedDialog must have bound the fields first.
        connectedAdChoice.setVisibility(View.GONE);

        final int ADCHOICE_SIZE = CommUtil.dp2px(this, 30.0f);

        // Normalises the app name. Null, empty or the literal text "null" become "", and every
        // double quote is stripped, so a name given as "\"Cafe\"" shows as Cafe in
        // ad_connected_tip.
        if (TextUtils.isEmpty(appName)||appName.equals("null"))
            appName = "";
        appName = appName.replaceAll("\"", "");

        Logger.log("MainActivity", "icon_url = " + ad.getIcon_url() + " Cover_url = " + ad.getCover_url() + " ad.getAdSource() = " + ad.getAdSource());
        connectedTip.setText(getString(R.string.ad_connected_tip,appName));
        connectedTitle.setText(ad.getTitle());
        String subTitle = ad.getDesc();
        if (TextUtils.isEmpty(subTitle)) {
            connectedSubTitle.setVisibility(View.GONE);
        } else {
            connectedSubTitle.setVisibility(View.VISIBLE);
            connectedSubTitle.setText(subTitle);
        }
        String iconUrl = ad.getIcon_url();
        if (!TextUtils.isEmpty(iconUrl)) {
            connectedIcon.setVisibility(View.VISIBLE);
            connectedIcon.setImageURI(Uri.parse(iconUrl));
        } else {
            connectedIcon.setVisibility(View.GONE);
        }
        // Collects the views that should react to taps on the ad. The cover banner joins only in
        // the cover branch below.
        List<View> view = new ArrayList<View>();
        NativeAd nativeAd = talbenixNatived.getMetaNatived(ad);
        // When getMetaNatived returns a NativeAd, the MediaView shows it and the banner is hidden.
        // Otherwise bindConnectedCover shows the cover URL in the banner.
        if (nativeAd != null) {
            connectedMediaView.setVisibility(View.VISIBLE);
            connectedBanner.setVisibility(View.GONE);
            try {
                connectedMediaView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindConnectedCover(ad, view);
        }
        AdChoicesView adChoicesViews = talbenixNatived.getAdChoicesView(this, ad, true);
        if (adChoicesViews != null) {
            connectedAdChoice.setVisibility(View.VISIBLE);
            // The dialog is reused, so views left in the container by an earlier ad are removed
            // before the new one is added. Without this, AdChoices icons would stack up.
            connectedAdChoice.removeAllViews();
            // Sized to a 30 dp square, worked out once per call by CommUtil.dp2px.
            adChoicesViews.setLayoutParams(new RelativeLayout.LayoutParams(ADCHOICE_SIZE, ADCHOICE_SIZE));
            connectedAdChoice.addView(adChoicesViews);
        } else {
            connectedAdChoice.setVisibility(View.GONE);
        }
        view.add(connectedIcon);
        view.add(connectedTitle);
        view.add(connectedSubTitle);
        view.add(connectedPlayNow);
        // Registers icon, title, subtitle and play-now, plus the banner when the cover was used.
        // The MediaView is never in this list.
        talbenixNatived.registerViewForInteraction(ad, view);
    }

    /**
     * Shows the cover image in place of the media view and adds the banner to the clickable list
     * the caller registers.
     */
    private void bindConnectedCover(AD ad, List<View> view ) {
        connectedBanner.setVisibility(View.VISIBLE);
        connectedBanner.setImageURI(Uri.parse(ad.getCover_url()));
        connectedMediaView.setVisibility(View.GONE);
        view.add(connectedBanner);
    }

    Dialog adConnectedDialog;

    private TextView connectedPlayNow;
    private TextView connectedTip;
    private TextView connectedSubTitle;
    private TextView connectedTitle;
    private SimpleDraweeView connectedBanner;
    private SimpleDraweeView connectedIcon;
    private ImageView connectedClose;
    private RelativeLayout connectedAdChoice;
    private MediaView connectedMediaView;

    /**
     * Runs once for each new connected dialog, from showAd. Unlike the gift dialog, its fields are
     * not rebound on every show.
     */
    private void initConnectedDialog(final Dialog dialog) {
        connectedPlayNow = (TextView) dialog.findViewById(R.id.tvAdConnectedPlayNow);
        connectedTip = (TextView) dialog.findViewById(R.id.tvAdConnectedTip);
        connectedSubTitle = (TextView) dialog.findViewById(R.id.tvAdConnectedSubTitle);
        connectedTitle = (TextView) dialog.findViewById(R.id.tvAdConnectedTitle);
        connectedBanner = (SimpleDraweeView) dialog.findViewById(R.id.ivAdConnectedBanner);
        connectedIcon = (SimpleDraweeView) dialog.findViewById(R.id.ivAdConnectedIcon);
        connectedClose = (ImageView) dialog.findViewById(R.id.ivAdConnectedClose);

        connectedAdChoice = (RelativeLayout) dialog.findViewById(R.id.rlADChoiceConnectedView);
        connectedMediaView = (MediaView) dialog.findViewById(R.id.mvAdConnectedBannerFacebook);

        connectedClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showAd(AD ad, TalbenixNatived talbenixNatived, String appName) {
        // Builds the dialog and binds its fields only when none exists, for example on first use
        // or after dismissAdDialogs. Every call refills the views before showing.
        if (adConnectedDialog == null) {
            adConnectedDialog = new Dialog(this, R.style.adDialog);
            adConnectedDialog.setContentView(R.layout.dlg_ad_connected);
            initConnectedDialog(adConnectedDialog);
        }
        fillConnectedAd(ad, talbenixNatived,appName);
        adConnectedDialog.show();
    }

    private void fillGiftAd(AD ad, TalbenixNatived talbenixNatived) {
        // Same steps as fillConnectedAd, without an app-name tip. It also hides the spinner and
        // reveals play-now, which is what makes isGiftAdShowing return true.
        giftAdChoice.setVisibility(View.GONE);

        final int ADCHOICE_SIZE = CommUtil.dp2px(this, 30.0f);
        Logger.log("MainActivity", "icon_url = " + ad.getIcon_url() + " Cover_url = " + ad.getCover_url() + " ad.getAdSource() = " + ad.getAdSource());
        giftTitle.setText(ad.getTitle());
        String subTitle = ad.getDesc();
        if (TextUtils.isEmpty(subTitle)) {
            giftSubTitle.setVisibility(View.GONE);
        } else {
            giftSubTitle.setVisibility(View.VISIBLE);
            giftSubTitle.setText(subTitle);
        }
        String iconUrl = ad.getIcon_url();
        if (!TextUtils.isEmpty(iconUrl)) {
            giftIcon.setVisibility(View.VISIBLE);
            giftIcon.setImageURI(Uri.parse(iconUrl));
            // The circle follows the icon: both are shown for a non-empty icon URL, and both are
            // GONE otherwise.
            giftCircle.setVisibility(View.VISIBLE);
        } else {
            giftIcon.setVisibility(View.GONE);
            giftCircle.setVisibility(View.GONE);
        }
        giftPlayNow.setVisibility(View.VISIBLE);
        giftLoading.setVisibility(View.GONE);
        List<View> view = new ArrayList<View>();

        NativeAd nativeAd = talbenixNatived.getMetaNatived(ad);
        if (nativeAd != null) {
            giftMediaView.setVisibility(View.VISIBLE);
            giftBanner.setVisibility(View.GONE);
            try {
                giftMediaView.setNativeAd(nativeAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindGiftCover(ad, view);
        }

        AdChoicesView adChoicesViews = talbenixNatived.getAdChoicesView(this, ad, true);
        if (adChoicesViews != null) {
            giftAdChoice.setVisibility(View.VISIBLE);
            giftAdChoice.removeAllViews();
            adChoicesViews.setLayoutParams(new RelativeLayout.LayoutParams(ADCHOICE_SIZE, ADCHOICE_SIZE));
            giftAdChoice.addView(adChoicesViews);
        } else {
            giftAdChoice.setVisibility(View.GONE);
        }
        view.add(giftIcon);
        view.add(giftTitle);
        view.add(giftSubTitle);
        view.add(giftPlayNow);
        // Registers icon, title, subtitle and play-now, plus the banner when the cover was used.
        talbenixNatived.registerViewForInteraction(ad, view);
    }

    /**
     * Shows the cover image in place of the media view and adds the banner to the clickable list.
     */
    private void bindGiftCover(AD ad, List<View> view) {
        giftBanner.setVisibility(View.VISIBLE);
        giftBanner.setImageURI(Uri.parse(ad.getCover_url()));
        giftMediaView.setVisibility(View.GONE);
        view.add(giftBanner);
    }


    @Override
    public void dismissAdDialogs() {
        if (adGiftDialog != null) {
            adGiftDialog.dismiss();
            adGiftDialog = null;
        }
        if (adConnectedDialog != null) {
            adConnectedDialog.dismiss();
            adConnectedDialog = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the framework has torn the activity down.
        presenter.onDestroy();
    }

    public void showPendingAd() {
        // Opens the activity URL only when presenter.canShowBreathe allows it; otherwise nothing
        // happens.
        if (presenter.canShowBreathe()) {
            presenter.openActivityUrl();
        }

    }

    /**
     * Built on the first showActivityNotice and kept for later calls.
     */
    Dialog noticeDialog;


    @Override
    public void showActivityNotice(final String url) {
        // Records that the notice was shown on every call, before the dialog is built or reused.
        AppPreferences.markActivityDlgShown(this);
        if (noticeDialog == null) {
            noticeDialog = new Dialog(this, R.style.MyDialog);
            noticeDialog.setContentView(R.layout.dlg_activity_notice);
            View view = noticeDialog.findViewById(R.id.ivClose);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noticeDialog != null) {
                        noticeDialog.cancel();
                    }
                }
            });
            View getCoinBtn = noticeDialog.findViewById(R.id.tvActivityNoticeTry);
            // This listener captures the url of the call that first builds the dialog. Later calls
            // reuse the dialog, so this button keeps opening that first url.
            getCoinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        // Uses dismiss, not cancel, so only the dismiss listener runs: the timed
                        // page event ends but no close event is logged.
                        dismissNotice();
                        FlurryTracker.logEventWithType("wheel_click_button", "float");
                        LuckyDrawActivity_.createIntentBuilder(MainActivity.this).withLoadUrl(url).start();
                    }

                }
            });
            // The close button uses cancel, which runs this cancel listener and then the dismiss
            // listener. So it logs the close event and also ends the timed event.
            noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FlurryTracker.logEvent("wifi_laxmi_close_page");
                }
            });
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FlurryTracker.endTimedEvent("wifi_laxmi_page");
                }
            });
            TextView textView = (TextView) noticeDialog.findViewById(R.id.tvActivityNoticeContent);
            textView.setText(Html.fromHtml(getString(R.string.dlg_activity_notice_content)));
        }
        noticeDialog.show();
        // The timed event starts after each show and ends in the dismiss listener, so each visible
        // stretch is timed once.
        FlurryTracker.logTimedEvent("wifi_laxmi_page");
    }

    private void dismissNotice() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void showHoverImage() {
        // hoverImage and hoverLayout are separate views. showHoverImage and hideHoverImage toggle
        // the image; showHoverLayout and hideHoverLayout toggle the layout with a zoom animation.
        if (hoverImage.getVisibility() != View.VISIBLE) {
            hoverImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHoverLayout() {
        // The guard means a repeated call on an already visible layout does not replay the
        // zoom-in.
        if (hoverLayout.getVisibility() != View.VISIBLE) {
            hoverLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.ZoomIn).duration(500L).playOn(hoverLayout);
        }
    }

    @Override
    public void hideHoverImage() {
        if (hoverImage.getVisibility() != View.GONE) {
            hoverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideHoverLayout() {
        if (hoverLayout.getVisibility() != View.GONE) {
            // The layout is hidden only in onAnimationEnd, once the 500ms zoom-out is over.
            // Hiding it earlier would cut the animation off.
            YoYo.with(Techniques.ZoomOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hoverLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).duration(500L).playOn(hoverLayout);
        }
    }

    @Override
    public void showNewsIntro() {
        newsIntroImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNewsIntro() {
        newsIntroImage.setVisibility(View.GONE);
    }

    /**
     * Gives the fragment tag for a page. For example, a pager id of 2131 and page 1 produce
     * "android:switcher:2131:1". Before bindViews the result is "".
     */
    @Override
    public String getPageTag(int currentPos) {
        return viewPager == null ? "" : pageTag(viewPager.getId(), currentPos);
    }

    @Override
    public void showLocationBar() {
        // Visibility is the only thing changed here, since initViews fixed the bar's colour and
        // text.
        gpsBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLocationBar() {
        gpsBar.setVisibility(View.GONE);
    }

    // Same tag format FragmentPagerAdapter gives its page fragments.
    private String pageTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void setSmartConnect(boolean b) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the presenter after the framework has handled them.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(tag, "  onActivityResult ");
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // presenter.onActivityStart runs before super.onStart, unlike the resume and pause
        // forwards, which run after the framework call.
        presenter.onActivityStart();
        super.onStart();
    }


    /**
     * These gift fields are bound by initGiftDialog, like the others above. They stay null until
     * the first showGiftDialog.
     */
    private RelativeLayout giftAdChoice;
    private MediaView giftMediaView;
    private ProgressBar giftLoading;

}
