/*
 * setupViews restores both switches from AppPreferences without firing callbacks, and only then
 * attaches the listeners. Each listener saves its setting, may flip the other switch (which fires
 * that switch's listener in turn) and restarts the service. The launcher switch may send the user
 * to the system usage-access screen, followed by a delayed guide. onResume turns the launcher
 * switch back off if access was not granted.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.R;
import com.lanrolin.services.LockScreenService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;

/**
 * Speed-ball settings, two linked switches: turning the ball off also turns "launcher only" off,
 * and turning "launcher only" on also turns the ball on. Each change restarts LockScreenService,
 * which shows the ball or hides it and stops as AppPreferences.isSpeedBallOn says.
 */
public class SpeedBallShowSettingActivity extends BaseActivity {
    ImageView backButton;

    TextView titleView;

    SwitchButton speedBallSwitch;

    SwitchButton launcherSwitch;

    /**
     * The what value of the message that opens the guide; sent by the launcher listener and
     * removed in onDestroy.
     */
    private final int launcherMsgCode = 1;

    /**
     * Message 1 opens the usage-access guide shortly after the system screen, so it shows over it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == launcherMsgCode) {
                Intent intent = new Intent(SpeedBallShowSettingActivity.this, UsageAccessSettingActivity.class);
                intent.putExtra("mode", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    void setupViews() {
        titleView.setText(R.string.setting_speed_ball);
        setBackButton(backButton, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The NoEvent setters restore the saved states without calling listeners, and the
        // listeners are bound only afterwards, so opening the screen neither writes settings nor
        // restarts the service.
        speedBallSwitch.setCheckedImmediatelyNoEvent(AppPreferences.isSpeedBallOn(this));
        launcherSwitch.setCheckedImmediatelyNoEvent(AppPreferences.isSpeedLauncher(this));
        bindSwitchListeners();
    }

    void toggleSpeedBall() {
        // setChecked fires the switch's listener, so a row click acts like a tap on the switch.
        speedBallSwitch.setChecked(!speedBallSwitch.isChecked());
    }

    void toggleLauncher() {
        launcherSwitch.setChecked(!launcherSwitch.isChecked());
    }

    private void bindSwitchListeners() {
        speedBallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setSpeedBallOn(SpeedBallShowSettingActivity.this, isChecked);
                // Trace with both on and the ball turned off: the ball setting is saved false,
                // then unchecking the launcher saves it false and restarts the service, and this
                // listener restarts the service once more.
                if (!isChecked && launcherSwitch.isChecked()) {
                    launcherSwitch.setChecked(false);
                }
                applySpeedBall();
            }
        });
        launcherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Telling the launcher from other apps needs usage-stats access from API 21.
                if (isChecked && Build.VERSION.SDK_INT >= 21
                        && !CommUtil.hasUsageStatsAccess(SpeedBallShowSettingActivity.this)) {
                    // When the settings screen opens, the change goes on and the guide follows
                    // after 500 ms; when it cannot open, the switch is turned back off, which
                    // reruns this listener with false and saves false, and this call stops.
                    if (CommUtil.openUsageAccessSettings(SpeedBallShowSettingActivity.this)) {
                        handler.sendEmptyMessageDelayed(launcherMsgCode, 500);
                    } else {
                        launcherSwitch.setChecked(false);
                        return;
                    }
                }
                AppPreferences.setSpeedLauncher(SpeedBallShowSettingActivity.this, isChecked);
                // Checking the ball instead of calling applySpeedBall lets the ball listener save
                // it on and restart the service.
                if (isChecked && !speedBallSwitch.isChecked()) {
                    speedBallSwitch.setChecked(true);
                } else {
                    applySpeedBall();
                }
            }
        });
    }

    private void applySpeedBall() {
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the system screen: "launcher only" stays on only with usage access.
        if (AppPreferences.isSpeedLauncher(this) && Build.VERSION.SDK_INT >= 21
                && !CommUtil.hasUsageStatsAccess(this)) {
            // setChecked(false) fires the listener, which saves the setting off and restarts the
            // service.
            launcherSwitch.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            // Drops a pending guide message so the guide does not open after this screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
