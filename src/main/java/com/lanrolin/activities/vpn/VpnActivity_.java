/*
 * Binds the VPN screen's views and click handlers, then runs initViews. During super.onCreate its
 * own notifier is installed so init_ registers this activity with it. The layout is set
 * afterwards, and each setContentView overload fires the notifier, which calls onViewChanged. It
 * also provides a builder for starting this activity and re-declares the event-bus handler with
 * the subscribe annotation, delegating to the superclass.
 */
package com.lanrolin.activities.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.views.SwitchLoadingView;
import com.lanrolin.views.WaveView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VpnActivity_ extends VpnActivity implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is saved and restored right after super.onCreate, which limits this
    // notifier to registrations made within that window.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here, after the notifier swap, triggers onViewChanged and therefore
    // initViews before onCreate returns.
    setContentView(R.layout.activity_vpn);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static VpnActivity_.IntentBuilder createIntentBuilder(Context context) {
    return new VpnActivity_.IntentBuilder(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // For SDK levels below 5 only: the first back press calls onBackPressed, repeats are skipped,
    // and the event continues to the superclass.
    if (SdkVersionHelper.getSdkInt() < 5) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (event.getRepeatCount() == 0) {
            onBackPressed();
          }
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Fields are assigned from the layout by id; the white-list, saved-data, switch and guide
    // views are looked up again below to attach listeners.
    titleView = ((TextView) finder.findViewById(R.id.tvTitle));
    vpnGuideLayout = ((LinearLayout) finder.findViewById(R.id.llVpnGuide));
    switchView = ((SwitchLoadingView) finder.findViewById(R.id.swvVpn));
    newAppBadge = ((TextView) finder.findViewById(R.id.tvNewApp));
    consumeView = ((TextView) finder.findViewById(R.id.tvWhiteListLabel));
    savedView = ((TextView) finder.findViewById(R.id.tvSaved));
    waitingTipView = ((TextView) finder.findViewById(R.id.tvWaitingStatusTip));
    enableDataLayout = ((LinearLayout) finder.findViewById(R.id.llVpnEnableData));
    savedDataLayout = finder.findViewById(R.id.rlSavedData);
    waveView = ((WaveView) finder.findViewById(R.id.wvStarted));
    savedUnitView = ((TextView) finder.findViewById(R.id.tvSavedUnit));
    waitingLayout = ((LinearLayout) finder.findViewById(R.id.llWaiting));
    whiteListLayout = finder.findViewById(R.id.rlWhiteList);
    backButton = ((ImageView) finder.findViewById(R.id.btnTitleLeft));
    savedTitleView = ((TextView) finder.findViewById(R.id.tvSavedTitle));
    vpnEnableLayout = ((LinearLayout) finder.findViewById(R.id.llVpnEnable));
    waitingStatusView = ((TextView) finder.findViewById(R.id.tvWaitingStatus));
    guideButton = finder.findViewById(R.id.btnGuide);
    mobileUsageView = ((TextView) finder.findViewById(R.id.tvMobileUsageLabel));
    {
      View view = finder.findViewById(R.id.rlWhiteList);
      // Each click target gets a listener only if its id exists in the layout, so a missing view
      // is skipped instead of failing.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            VpnActivity_.this.openAppList();
          }

        }
        );
      }
    }
    {
      View view = finder.findViewById(R.id.rlSavedData);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            VpnActivity_.this.openDataRecord();
          }

        }
        );
      }
    }
    {
      View view = finder.findViewById(R.id.swvVpn);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            VpnActivity_.this.onSwitchClick();
          }

        }
        );
      }
    }
    {
      // rlMobileUsage is looked up only here, and no field holds it.
      View view = finder.findViewById(R.id.rlMobileUsage);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            VpnActivity_.this.openMobileUsage();
          }

        }
        );
      }
    }
    {
      View view = finder.findViewById(R.id.btnGuide);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            VpnActivity_.this.onGuideClick();
          }

        }
        );
      }
    }
    // initViews runs last, so every field above is set before it builds the presenter and carries
    // out deferred requests.
    initViews();
  }

  @Override
  @Subscribe
  public void receiveVPNStatusOtto(IntHolder val) {
    // Forwards bus events to VpnActivity's handling of the values 0 and 1.
    super.receiveVPNStatusOtto(val);
  }

  /**
   * Builds an intent aimed at this activity and starts it from the stored context; start reuses
   * the same intent on each call.
   */
  public static class IntentBuilder
  {

    private Context context;
    private final Intent intent;

    public IntentBuilder(Context context) {
      this.context = context;
      intent = new Intent(context, VpnActivity_.class);
    }

    public void start() {
      context.startActivity(intent);
    }

  }

}
