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

import com.b.a.h;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.views.ArcProgressSpeed;

import org.a.a.a.a_2;
import org.a.a.a.b_2;
import org.a.a.a.c_2;

/**
 * Subclass that injects the layout and views. This class is the one that actually runs, and it
 * fills the parent's view fields before initialize().
 */
public final class SpeedMeasureActivity_ extends SpeedMeasureActivity implements a_2, b_2 {

  private final c_2 onViewChangedNotifier_ = new c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is made current only while the parent's onCreate runs, and the previous one is
    // restored afterwards.
    c_2 previousNotifier = c_2.a(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    c_2.a(previousNotifier);
    // setContentView is called after super.onCreate and starts a(), which binds the views and then
    // runs initialize().
    setContentView(com.lanrolin.R.layout.activity_speed_measure);
  }

  private void init_(Bundle savedInstanceState) {
    c_2.a((b_2) this);
    injectExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.a((a_2) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.a((a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.a((a_2) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Sends back to onBackPressed only when the value from org.a.a.b_2.a() is below 5 and it is
    // the first key press, not a repeat.
    if (org.a.a.b_2.a() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void a(a_2 hasViews) {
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
    // Runs last so that every view field the parent uses is already assigned.
    initialize();
  }

  private void injectExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // The "mSSID" extra seeds ssid, and loadWifiState later replaces it when Wi-Fi is on.
      if (extras_.containsKey("mSSID")) {
        ssid = extras_.getString("mSSID");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent reinjects the extras, so ssid follows the latest intent.
    injectExtras();
  }

  @Override
  @h
  public void wifiConnectionChange(WifiInfoEvent event) {
    super.wifiConnectionChange(event);
  }
}
