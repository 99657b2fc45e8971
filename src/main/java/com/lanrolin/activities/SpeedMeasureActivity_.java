/*
 * Binds the speed screen's views and its intent extra through the AndroidAnnotations runtime
 * before the parent's setup runs. onCreate registers this object as a view-change listener and
 * reads the "mSSID" extra into ssid. Setting the content view then notifies the listener, which
 * looks up each view by id, attaches the back-to-home click handler and calls initialize(). Each
 * setContentView overload repeats that binding, and setIntent reads the extra again.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.views.ArcProgressSpeed;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpeedMeasureActivity_ extends SpeedMeasureActivity implements HasViews, OnViewChangedListener {

  /**
   * This instance's own notifier; every setContentView overload calls it to trigger onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A separate notifier is swapped in only around init_ and super.onCreate, so listeners
    // registered there go to this activity's notifier; the previous notifier is restored
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // setContentView is called after super.onCreate and starts onViewChanged(), which binds the views and then
    // runs initialize().
    setContentView(com.lanrolin.R.layout.activity_speed_measure);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    injectExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged((HasViews) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Sends back to onBackPressed only when the SDK level is below 5 and it is
    // the first key press, not a repeat.
    if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each view is looked up by id in the current layout; only btnBackToHome is null-checked
    // before use.
    titleText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvTitle));
    successLayout = ((LinearLayout) hasViews.findViewById(com.lanrolin.R.id.lySpeedSuccess));
    unconnectedLayout = ((RelativeLayout) hasViews.findViewById(com.lanrolin.R.id.rlSpeedUnConnect));
    testingSpeedText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvTestingSpeed));
    retryButton = ((Button) hasViews.findViewById(com.lanrolin.R.id.btnTestAgain));
    testingText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvTesting));
    successSpeedText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvSpeedValueSuccess));
    testingLayout = ((LinearLayout) hasViews.findViewById(com.lanrolin.R.id.lyTestSpeed));
    ssidText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvSpeedSsid));
    backButton = ((ImageView) hasViews.findViewById(com.lanrolin.R.id.btnTitleLeft));
    speedTipText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvSpeedValuTips));
    titleBgImage = ((ImageView) hasViews.findViewById(com.lanrolin.R.id.ivTitleBg));
    speedUnitText = ((TextView) hasViews.findViewById(com.lanrolin.R.id.tvSpeedUnit));
    speedProgress = ((ArcProgressSpeed) hasViews.findViewById(com.lanrolin.R.id.apSpeedUp));
    {
      View view = hasViews.findViewById(com.lanrolin.R.id.btnBackToHome);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            SpeedMeasureActivity_.this.exitSpeedTest();
          }
        });
      }
    }
    // initialize() runs last, after every field is bound, because setup reads the views at once.
    initialize();
  }

  private void injectExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // The extra sets ssid before setup runs; loadWifiState replaces it when Wi-Fi is connected
      // and keeps it otherwise.
      if (extras_.containsKey("mSSID")) {
        ssid = extras_.getString("mSSID");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Reading the extras again lets a new intent replace ssid, but setup does not run again here.
    injectExtras();
  }

  @Override
  @Subscribe
  public void wifiConnectionChange(WifiInfoEvent event) {
    // Overridden only so this class's own method carries @Subscribe; the event is passed unchanged
    // to the parent handler.
    super.wifiConnectionChange(event);
  }
}
