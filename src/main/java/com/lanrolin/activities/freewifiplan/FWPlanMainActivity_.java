/*
 * Wraps FWPlanMainActivity with view lookup, intent extras and thread handling. onCreate makes
 * this class's own notifier current while the parent's onCreate runs, reads the "position" extra
 * into pageName, then sets the layout. Each setContentView variant fires that notifier, which
 * calls onViewChanged to fill every view field and then call init(). The Otto handlers only
 * forward to the parent. showWifiList is moved onto the main thread and refreshWifiList onto
 * BackgroundExecutor. IntentBuilder builds the Intent that starts this subclass, optionally
 * carrying the position extra.
 */
package com.lanrolin.activities.freewifiplan;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.views.NonScrollListView;

import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FWPlanMainActivity_
    extends FWPlanMainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; every setContentView
     * override calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters: viewInjector is current while initAnnotations registers this activity, and
     * the previous notifier is restored before the layout is set. The layout is set only after
     * super.onCreate returns, so the view fields are still null throughout the parent's onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_free_wifi_plan_main);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is viewInjector because onCreate
        // swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        initHelpers();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs onViewChanged on registered listeners, so each call re-finds all views and runs
        // init() again.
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
     * Typical use is intentBuilder(context).position(value).start(); without position() the
     * started activity keeps pageName untouched.
     */
    public static IntentBuilder intentBuilder(Context context_) {
        return new IntentBuilder(context_);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK level 5, the first key-down of back (repeat count 0) calls onBackPressed
        // directly; the key is still passed on to super either way.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null when the layout lacks an id, so any of these fields can be
        // null; all are assigned before init() runs.
        this.llEmptyView = ((LinearLayout) finder.findViewById(R.id.llAutoPlace));
        this.tvStepTitle = ((TextView) finder.findViewById(R.id.tvFwpStep));
        this.rlPictureSource = ((RelativeLayout) finder.findViewById(R.id.rlMore));
        this.tvAbout = ((TextView) finder.findViewById(R.id.tvFwpTips));
        this.rlStationAddress = ((RelativeLayout) finder.findViewById(R.id.rlRailWay));
        this.tvTitle = ((TextView) finder.findViewById(R.id.tvTitle));
        this.llStep = ((LinearLayout) finder.findViewById(R.id.llFwpTop));
        this.rlStationMall = ((RelativeLayout) finder.findViewById(R.id.rlMall));
        this.rlStationAirport = ((RelativeLayout) finder.findViewById(R.id.rlAirport));
        this.tvNationCode = ((TextView) finder.findViewById(R.id.tvFwpPhone));
        this.rlStationVodafone = ((RelativeLayout) finder.findViewById(R.id.rlVodafone));
        this.ivStepImage = ((ImageView) finder.findViewById(R.id.ivFwpStatus));
        this.ivStepOne = ((ImageView) finder.findViewById(R.id.ivFwpStep2));
        this.btnTitleLeft = ((ImageView) finder.findViewById(R.id.btnTitleLeft));
        this.lvInfo = ((NonScrollListView) finder.findViewById(R.id.lvAutoWifi));
        this.rlStationJoispot = ((RelativeLayout) finder.findViewById(R.id.rlJoispot));
        this.ivStartButton = ((ImageView) finder.findViewById(R.id.ivTitleBg));
        this.rlStationMcdonal = ((RelativeLayout) finder.findViewById(R.id.rlMcDonald));
        this.tvVerifyNumber = ((TextView) finder.findViewById(R.id.tvNextStep));
        this.tvStepDes = ((TextView) finder.findViewById(R.id.tvFwpStatus));
        this.ivStepTwo = ((ImageView) finder.findViewById(R.id.ivFwpStep3));
        this.containterLl = ((LinearLayout) finder.findViewById(R.id.llFwpTips));
        this.btnShare = ((ImageView) finder.findViewById(R.id.btnTitleRight));
        // init() runs after every view lookup, so it must tolerate repeated calls if
        // setContentView is called again.
        init();
    }

    private void initHelpers() {
        // getExtras is null when the Intent carries no extras; then pageName is left as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("position")) {
                // Assigned only when the key exists; a key stored with a null value sets pageName
                // to null.
                this.pageName = ((String) extras_.getString("position"));
            }
        }
    }

    /**
     * Re-reads the extras so a replacement Intent can change pageName; one without "position"
     * keeps the old value.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        initHelpers();
    }

    /**
     * Each handler only forwards to the parent; the annotation marks it as an Otto bus handler.
     */
    @Subscribe
    @Override
    public void wifiConnectionChange(WifiInfoEvent event) {
        super.wifiConnectionChange(event);
    }

    @Subscribe
    @Override
    public void wifiDisabled(WifiDisabledEvent event) {
        super.wifiDisabled(event);
    }

    @Subscribe
    @Override
    public void wifiEnable(WifiEnabledEvent event) {
        super.wifiEnable(event);
    }

    @Subscribe
    @Override
    public void disPlayWifiScanResult(ScanResultsEvent event) {
        super.disPlayWifiScanResult(event);
    }

    @Override
    public void showWifiList(final List<WifiInfoModel> wifiList, final Map<String, List<ScanResult>> scanNameList) {
        // Returns at once; the parent's showWifiList runs later on the main thread with the same
        // list and map references, so changes the caller makes to them before then are visible.
        this.uiHandler.post(new Runnable() {


            public void run() {
                FWPlanMainActivity_.super.showWifiList(wifiList, scanNameList);
            }

        });
    }

    @Override
    public void refreshWifiList() {
        // Runs the parent's refresh with zero delay under the serial key "refreshWifiList", which
        // BackgroundExecutor uses to run same-key tasks one after another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "refreshWifiList") {


            public void execute() {
                try {
                    FWPlanMainActivity_.super.refreshWifiList();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler rather
                    // than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Intent targets FWPlanMainActivity_, so the wrapping subclass is what starts; start()
     * launches it from the stored context.
     */
    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, FWPlanMainActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        public IntentBuilder position(String position) {
            // Stored under the same "position" key that initHelpers reads back into pageName.
            intent.putExtra("position", position);
            return this;
        }

    }

}
