/*
 * Runs the app's launch screen: it builds the splash page inside a swipeable pager, starts
 * background services, asks the server for app constants, and then opens MainActivity. A handler
 * polls every 900 ms from a start time taken during initialization, and the signed request's
 * callbacks share that start time with the poll. The callbacks also set the constantsLoaded flag,
 * which the poll reads to decide when to leave. goToMainActivity is the single exit, reached from
 * the poll, the response callback or the start button. On first launch it records the first-load
 * date and clears the first-launch flag on the way out.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.lanrolin.App;
import com.lanrolin.R;
import com.lanrolin.model.api.ConstantsModel;
import com.lanrolin.services.RecordUploadService;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.BitmapCache;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity {
    ImageView startServiceImage;
    TextView startServiceText;
    LinearLayout startServiceLayout;
    /**
     * Read from preferences in setupSplashPages; goToMainActivity uses it to clear the flag and
     * show the persistent notification exactly on the first launch.
     */
    boolean isFirstLaunch;
    ImageView nextButton;
    ScrollViewPager viewPager;
    LinearLayout dotsLayout;
    /**
     * Holds every page shown by the pager, filled once by buildPages; the adapter, the page
     * listener and goToNextPage all index into it.
     */
    List<View> pageViews = new ArrayList<View>();
    String[] buildTypes = {"DEBUG", "DEBUG_MM", "DEBUG_MM1", "TEST", "RELEASE"};
    private BitmapCache bitmapCache;
    // Keeps the splash for at least 1.8 s and waits up to 4.2 s for the constants before leaving.
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 0 is the only poll. Example: a response that arrives at 1.0 s sets
            // constantsLoaded, so the 1.8 s poll leaves. With no response, polls continue until
            // the first one at or after 4.2 s.
            switch (msg.what) {
                case 0:
                    // startTime is set before the first poll is queued; if it were still 0,
                    // timeDiff would count from the epoch and the first poll would leave at once.
                    long timeDiff = System.currentTimeMillis() - startTime;
                    if (timeDiff >= 1800) {
                        if (!constantsLoaded && timeDiff < 4200) {
                            sendEmptyMessageDelayed(0, 900);
                        } else {
                            goToMainActivity();
                        }
                    } else {
                        sendEmptyMessageDelayed(0, 900);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private long startTime = 0;
    /**
     * The pages are views built ahead of time, so instantiateItem attaches the stored view and
     * returns the view itself as the page key. isViewFromObject therefore only needs an identity
     * check.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default answer, so pages are not moved or recreated if the adapter is
            // notified of a change.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };
    /**
     * On the last page, the dots and the next button are hidden and swiping is turned off, so the
     * page's own controls are the only way on. The dot at the selected position is then
     * highlighted.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == (pageViews.size() - 1)) {
                dotsLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                viewPager.setScrollable(false);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                viewPager.setScrollable(true);
            }
            // Every dot is reset first, so exactly one dot shows the hover image. This needs
            // dotsLayout to have one ImageView child per page, or getChildAt(position) returns
            // null.
            for (int i = 0, size = dotsLayout.getChildCount(); i < size; i++) {
                ((ImageView) dotsLayout.getChildAt(i)).setImageResource(R.mipmap.ic_pagemaker);
            }
            ((ImageView) dotsLayout.getChildAt(position)).setImageResource(R.mipmap.ic_pagemaker_hover);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Called after the views have been bound to the fields, so every step below can use
     * nextButton, viewPager and dotsLayout.
     */
    void initialize() {
        runInitSteps();
    }

    private void runInitSteps() {
        // The bitmap cache must exist before setupSplashPages builds pages that read from it.
        initHelpers();
        startTime = System.currentTimeMillis();
        setupSplashPages();
        trackScreenView();
        FlurryTracker.logTimedEvent("startmain_page");
    }

    /**
     * Tags the analytics tracker with the device UDID before sending a single event with category
     * StartActivity.
     */
    private void trackScreenView() {
        Tracker leaTracker = ((App) getApplication())
                .getTracker();
        leaTracker.set("&udid", DeviceInfoUtils.getUdid());
        leaTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("StartActivity").build());
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String urlDebug = AppPreferences.getUrlDebug(this);
        if (!TextUtils.isEmpty(urlDebug)) {
        }
        // The window is attached after onCreate, so startTime is already set by the time the
        // constants request goes out.
        startBackgroundServices();
    }

    private void startWifiService() {
        Intent wifiService = new Intent(this, WifiManageService.class);
        // The service receives the integer extra "flag" set to 0.
        wifiService.putExtra("flag", 0);
        startService(wifiService);
    }

    private void startRecordUploadService() {
        Intent uploadService = new Intent(this, RecordUploadService.class);
        startService(uploadService);
    }

    /**
     * Called from the poll, from the constants callback and from the start button. On first launch
     * it clears the first-launch flag and shows the persistent notification before leaving; once
     * the splash is finishing, a later call does nothing.
     */
    void goToMainActivity() {
        if (isFinishing()) return;
        // The constants callback can get here while a poll is still queued; it must not come back.
        splashHandler.removeMessages(0);
        if (isFirstLaunch) {
            AppPreferences.setFirstLaunch(this, false);
            FlurryTracker.logEvent("desk_notification_guding");
            NotificationHelper.getInstance(this).showSettleNotification();
        }
        long current = System.currentTimeMillis();
        // Logs the splash time in whole seconds, truncated; for example, 2500 ms logs 2.
        Logger.log("StartActivity", "turnToMainActivity during = " + ((int) ((current - startTime) / 1000)));
        Intent _menu = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // stacking a second copy.
        _menu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(_menu);
        // Finishing removes the splash from the back stack, and makes isFinishing true for any
        // later call.
        finish();
    }

    @Override
    protected void onDestroy() {
        FlurryTracker.endTimedEvent("startmain_page");
        // Drops any queued poll so the handler cannot call goToMainActivity after the activity is
        // destroyed.
        this.splashHandler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * The constants request goes out before the two services start. Its answer decides when the
     * splash ends.
     */
    private void startBackgroundServices() {
        fetchAppConstants();
        startWifiService();
        startRecordUploadService();
    }

    /**
     * Written only by the request callbacks and read by the poll. It means the splash may leave
     * once 1.8 s have passed.
     */
    public boolean constantsLoaded = false;

    void fetchAppConstants() {
        checkInstallSource();
        CommUtil.setPushAliasAndTags(getApplicationContext());
        // A signed GET with no parameters. All of its handling happens in decodeResponse, which
        // returns an empty string.
        getHttpClient().getWithSign("/api/wifi/constants", (String) null, new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public String decodeResponse(String json_string) {
                String super_json = super.decodeResponse(json_string);
                Logger.log("StartActivity", " json_string = " + json_string + "\n final json_string = " + super_json);
                final ConstantsModel constantsModel = CommUtil.fromJson(super_json, ConstantsModel.class);
                // When the JSON does not parse, the flag stays false, so the splash waits for the
                // 4.2 s limit in the poll.
                if (constantsModel != null) {
                    AppPreferences.setServerDiffTime(StartActivity.this, constantsModel.getTime());
                    long current = System.currentTimeMillis();
                    long timeDiff = (current - startTime);
                    // If the response arrives at 2.5 s, the screen leaves at once; if it arrives
                    // at 1.0 s, only the flag is set and the next poll leaves.
                    if (timeDiff >= 1800) {
                        goToMainActivity();
                    } else
                        constantsLoaded = true;
                }
                return "";
            }

            @Override
            public void onFailure(int statusCode) {
                // A failed request still marks the constants as handled, so the splash leaves at
                // the first poll past 1.8 s instead of waiting for 4.2 s.
                constantsLoaded = true;
                Logger.log("StartActivity", "updateAPPConstants  failure  statusCode = " + statusCode);
            }
        });
    }

    /**
     * Sets the country from the SIM only when none is stored and a subscriber id is available; a
     * stored country is never replaced.
     */
    private void checkInstallSource() {
        String country = AppPreferences.getCountry(this);
        if (!TextUtils.isEmpty(country)) return;
        String simId = DeviceInfoUtils.getSubscriberId(this);
        if (TextUtils.isEmpty(simId)) return;
        // Mobile country codes 404-406 belong to India.
        String mccCode = simId.substring(0, 3);
        // Any other mobile country code leaves the country unset.
        if (mccCode.equals("404") || mccCode.equals("405") || mccCode.equals("406")) {
            AppPreferences.setCountry(this, "in");

        }
    }

    /**
     * The start views are assigned only while buildPages builds the three guide pages, so this
     * must run after that.
     */
    private void bindClickListeners() {
        startServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });
        startServiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainActivity();
            }
        });
    }

    void openAgreement() {
        AgreementActivity_.builderFor(this).startActivity();
    }

    void showStartServiceButton() {
        startServiceImage.setVisibility(View.VISIBLE);
        startServiceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In the subclass actually launched, this runs on a background executor.
     */
    void prepareData() {
        CommUtil.setPushAliasAndTags(this);
    }

    /**
     * Creates the Wi-Fi database helper instance. In the launched subclass this also runs on a
     * background executor.
     */
    void initPermissions() {
        WifiDatabaseHelper.getInstance(this);
    }


    /**
     * Passes false to buildPages, so the single launch-screen page is built. The first-launch date
     * and push setup happen only when the preference marks a first launch.
     */
    private void setupSplashPages() {
        isFirstLaunch = AppPreferences.isFirst(this);
        buildPages(false);
        if (isFirstLaunch) {
            AppPreferences.saveFirstLoadAppDate(this);
            prepareData();
        }

        String urlDebug = AppPreferences.getUrlDebug(this);
        if (!TextUtils.isEmpty(urlDebug)) {
        }
        // Queues the first poll 900 ms after startTime was taken.
        splashHandler.sendEmptyMessageDelayed(0, 900);
    }

    void goToNextPage() {
        int currentIndex = viewPager.getCurrentItem();
        // The bound check makes a press on the last page do nothing.
        if (currentIndex < pageViews.size() - 1) {
            viewPager.setCurrentItem(currentIndex + 1);
        }
    }

    /**
     * With true, three guide pages are built; the third carries the start controls and the
     * agreement link. With false, one launch page is built and the dots and next button are
     * hidden. Both paths then attach the adapter and the page listener.
     */
    private void buildPages(boolean firstlaunch) {
        if (firstlaunch) {
            View splashView1 = View.inflate(this, R.layout.layout_splash_view, null);
            ImageView ivSplash1 = (ImageView) splashView1.findViewById(R.id.iv_splash);
            // Each image is fetched from the shared cache by key. The provider decodes the
            // matching mipmap resource.
            ivSplash1.setImageBitmap(bitmapCache.getBitmap("img_illustration_01", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.img_illustration_01);
                }
            }));
            pageViews.add(splashView1);
            View splashView2 = View.inflate(this, R.layout.layout_splash_view, null);
            TextView tvTitle2 = (TextView) splashView2.findViewById(R.id.tv_title);
            tvTitle2.setText(R.string.splash_title2);
            TextView tvContent2 = (TextView) splashView2.findViewById(R.id.tv_content);
            tvContent2.setText(R.string.splash_summary2);
            ImageView ivSplash2 = (ImageView) splashView2.findViewById(R.id.iv_splash);
            ivSplash2.setImageBitmap(bitmapCache.getBitmap("img_illustration_02", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.img_illustration_02);
                }
            }));
            pageViews.add(splashView2);
            View splashView3 = View.inflate(this, R.layout.layout_splash_view, null);
            startServiceLayout = (LinearLayout) splashView3.findViewById(R.id.llStartService);
            startServiceImage = (ImageView) splashView3.findViewById(R.id.ivStartService);
            startServiceText = (TextView) splashView3.findViewById(R.id.tvStartService);
            TextView tvTitle3 = (TextView) splashView3.findViewById(R.id.tv_title);
            tvTitle3.setText(R.string.splash_title3);
            TextView tvContent3 = (TextView) splashView3.findViewById(R.id.tv_content);
            tvContent3.setText(R.string.splash_summary3);
            ImageView ivSplash3 = (ImageView) splashView3.findViewById(R.id.iv_splash);
            ivSplash3.setImageBitmap(bitmapCache.getBitmap("img_illustration_03", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.img_illustration_03);
                }
            }));
            // The cast requires the image's parent in layout_splash_view to be a RelativeLayout;
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) ivSplash3.getLayoutParams();
            float topMargin = getResources().getDimension(R.dimen.splash_img_margin_top1);
            imgParams.topMargin = (int) topMargin;
            ivSplash3.setLayoutParams(imgParams);
            pageViews.add(splashView3);
            // Must come after splashView3 is inflated, because both calls use the start-service
            // views found in it.
            bindClickListeners();
            showStartServiceButton();
        } else {
            View splashView1 = View.inflate(this, R.layout.activity_start, null);
            ImageView ivLaunch = (ImageView) splashView1.findViewById(R.id.ivLaunch);
            ivLaunch.setImageBitmap(bitmapCache.getBitmap("img_splash_launchscreen", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.img_splash_launchscreen);
                }
            }));
            ImageView ivLaunchCircle = (ImageView) splashView1.findViewById(R.id.ivLaunchCircle);
            ivLaunchCircle.setImageBitmap(bitmapCache.getBitmap("bg_splash_circle", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.bg_splash_circle);
                }
            }));
            ImageView ivLogo = (ImageView) splashView1.findViewById(R.id.ivLogo);
            ivLogo.setImageBitmap(bitmapCache.getBitmap("img_slogan", new BitmapCache.BitmapProvider() {
                @Override
                public Bitmap provide() {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.img_title);
                }
            }));
            pageViews.add(splashView1);
            // dotsLayout and nextButton are already bound here, because view binding runs before
            // initialize.
            dotsLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initHelpers() {
        // Cached in a field so that every page build below shares one instance.
        bitmapCache = BitmapCache.getInstance();
        initPermissions();
    }
}
