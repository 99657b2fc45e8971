/*
 * Binds the two switches, the title bar and the two row areas of this screen, then calls
 * setupViews; onCreate registers with an instance notifier that setting the layout triggers.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * View-binding subclass that also wires the whole-row click areas to the toggles.
 */
public final class SpeedBallShowSettingActivity_
    extends SpeedBallShowSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that runs onViewChanged when a layout is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current only around the registration and super.onCreate, then restored before
        // setContentView.
        OnViewChangedNotifier previousTransientState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousTransientState);
        setContentView(R.layout.activity_speed_ball_show_setting);
    }

    private void injectExtras(Bundle savedInstanceState) {
        // Only registers this activity with the current notifier; nothing is read from the intent.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so any layout change rebinds the views and reruns
        // setupViews.
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Below SDK 5 the first Back press goes to onBackPressed; the key still reaches super.
        if ((SdkVersionHelper.getSdkInt() < 5) && ((i == KeyEvent.KEYCODE_BACK) && (keyevent.getRepeatCount() == 0)) ) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The switches are assigned before the row listeners, and setupViews runs last because it
        // reads every field.
        speedBallSwitch = ((SwitchButton) hasViews.findViewById(R.id.swtSpeedBall));
        launcherSwitch = ((SwitchButton) hasViews.findViewById(R.id.swtSpeedLauncher));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        {
            View view = hasViews.findViewById(R.id.rlSpeedBallSwitch);
            // A row listener is attached only when the layout contains that row; a tap flips the
            // switch through toggleSpeedBall, which fires its change listener.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        toggleSpeedBall();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlSpeedLauncherSwitch);
            // The same holds for the launcher row, through toggleLauncher.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        toggleLauncher();
                    }

                });
            }
        }
        setupViews();
    }

}
