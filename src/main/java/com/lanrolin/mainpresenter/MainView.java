package com.lanrolin.mainpresenter;

import com.lanrolin.model.api.ConstantsActivityImageModel;
import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixNatived;

/**
 * The main screen as MainActivityPresenter drives it. Several names do not describe what the
 * screen does; each method notes its effect.
 */
public interface MainView {

    /** Whether the user closed the screen. */
    boolean isConnected();

    /** Whether the screen is resumed (in the foreground). */
    boolean isViewResumed();

    boolean setAutoLogin(boolean b);

    /** Selects the page at this position. */
    void setStatusTextRes(int currentPos);

    /** Inflates the main layout; first step of onCreate. */
    void refreshAds();

    /** Binds the views; second step of onCreate. */
    void onResume2();

    /** Shows the campaign image; a tap opens url. */
    void showActivityImage(ConstantsActivityImageModel activityImage, String url);

    /** Sets the listeners; last step of onCreate. */
    void showVerifyProgress();

    /** The selected page. */
    int getAdCount();

    void setShowAd(boolean b);

    /** Plays the breathe animation on the campaign image. */
    void startAutoLogin();

    void onLoginSuccess();

    /** Puts the pages on the pager and the tab strip; third step of onCreate. */
    void showStations(MainActivityPresenter.MainPagerAdapter adapter);

    /** Hides the campaign image. */
    void onLoginFailed();

    void showAd(AD ad, TalbenixNatived talbenixNatived, String appName);

    /** Dismisses both ad dialogs. */
    void showRewardAd();

    /** Shows the campaign notice dialog; its button opens url. */
    void showMessage(String url);

    /** Shows the hover image. */
    void showLoading();

    /** Shows the hover layout. */
    void hideLoading();

    /** Hides the hover image. */
    void resetState();

    /** Hides the hover layout. */
    void onVerifyFinished();

    /** Shows the news intro. */
    void hideVerifyProgress();

    /** Hides the news intro. */
    void showCancelDialog();

    /** The tag of the page fragment at this position. */
    String getStatusText(int currentPos);

    /** Shows the location bar. */
    void dismissCancelDialog();

    /** Hides the location bar. */
    void onVerifyFinished2();

    void setSmartConnect(boolean b);
}
