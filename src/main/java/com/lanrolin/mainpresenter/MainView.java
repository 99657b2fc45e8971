/*
 * Declares every request MainActivityPresenter makes of the main screen. These cover lifecycle
 * queries, page selection, the campaign image and notice, the ad dialogs, the hover and news-intro
 * layers, the location bar and a few switches. The presenter reaches the screen only through these
 * calls, so an implementation must accept them whenever the presenter sends them. That includes
 * while paused, which the presenter can detect with isViewResumed and isUserFinished. Page queries
 * take the same position index that selectPage and getCurrentPage use.
 */
package com.lanrolin.mainpresenter;

import com.lanrolin.model.api.ConstantsActivityImageModel;
import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixNatived;

/**
 * The main screen as MainActivityPresenter drives it.
 */
public interface MainView {

    /** Whether the user closed the screen. */
    boolean isUserFinished();

    /** Whether the screen is resumed (in the foreground). */
    boolean isViewResumed();

    boolean setAutoLogin(boolean b);

    /** Selects the page at this position. */
    void selectPage(int currentPos);

    /** Inflates the main layout; first step of onCreate. */
    void setMainContentView();

    /** Binds the views; second step of onCreate. */
    void bindViews();

    /** Shows the campaign image; a tap opens url. */
    void showActivityImage(ConstantsActivityImageModel activityImage, String url);

    /** Sets the listeners; last step of onCreate. */
    void setupListeners();

    /** The selected page. */
    int getCurrentPage();

    void setShowAd(boolean b);

    /** Plays the breathe animation on the campaign image. */
    void startBreatheAnimation();

    void onLoginSuccess();

    /** Puts the pages on the pager and the tab strip; third step of onCreate. */
    void setPagerAdapter(MainActivityPresenter.MainPagerAdapter adapter);

    /** Hides the campaign image. */
    void hideActivityImage();

    /**
     * Gets the ad, its native object and the app name in one call; dismissAdDialogs is the only
     * member here that closes what this shows.
     */
    void showAd(AD ad, TalbenixNatived talbenixNatived, String appName);

    /** Dismisses both ad dialogs. */
    void dismissAdDialogs();

    /** Shows the campaign notice dialog; its button opens url. */
    void showActivityNotice(String url);

    /** Shows the hover image. */
    void showHoverImage();

    /** Shows the hover layout. */
    void showHoverLayout();

    /** Hides the hover image. */
    void hideHoverImage();

    /** Hides the hover layout. */
    void hideHoverLayout();

    /** Shows the news intro. */
    void showNewsIntro();

    /** Hides the news intro. */
    void hideNewsIntro();

    /** The tag of the page fragment at this position. */
    String getPageTag(int currentPos);

    /** Shows the location bar. */
    void showLocationBar();

    /** Hides the location bar. */
    void hideLocationBar();

    void setSmartConnect(boolean b);
}
