/*
 * Settings page with two linked switches, one for a desktop reminder and one for an
 * available-launcher option, both stored in AppPreferences. The switches are loaded from
 * preferences without firing listeners. After that, the listeners keep them consistent: turning
 * the reminder off turns the launcher off, and turning the launcher on turns the reminder on. On
 * API 21 and above the launcher also needs usage-stats access. If access is missing, the system
 * settings are opened and, 500 ms later, UsageAccessSettingActivity is shown. onResume re-checks
 * this each time the page returns.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class AvailableShowSettingActivity extends BaseActivity {
    ImageView backButton;

    TextView titleView;

    SwitchButton showDeskSwitch;

    SwitchButton launcherSwitch;

    /**
     * Message code for the delayed launch of the usage-access guide; being a final int with a
     * constant value, it can serve as a switch case label.
     */
    private final int launcherMsgCode = 1;
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message
                                          msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case launcherMsgCode:
                    Intent intent = new Intent(AvailableShowSettingActivity.this, UsageAccessSettingActivity.class);
                    intent.putExtra("mode", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    void setupViews() {
        titleView.setText(R.string.setting_show_desk);
        setBackButton(backButton, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshSwitches();
        bindSwitchListeners();
    }

    void toggleShowDesk() {
        showDeskSwitch.setChecked(!showDeskSwitch.isChecked());
    }

    void toggleLauncher() {
        launcherSwitch.setChecked(!launcherSwitch.isChecked());
    }

    private void refreshSwitches() {
        // setCheckedImmediatelyNoEvent sets the state without notifying a change listener, so
        // restoring from preferences writes nothing back.
        showDeskSwitch.setCheckedImmediatelyNoEvent(AppPreferences.isShowDeskRemind(this));
        launcherSwitch.setCheckedImmediatelyNoEvent(AppPreferences.isAvailableLauncher(this));
    }

    private void bindSwitchListeners() {
        showDeskSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        persistShowDesk(isChecked);
                        // Turning the reminder off cascades to the launcher switch, whose listener
                        // then stores false for it.
                        if (!isChecked && launcherSwitch.isChecked()) {
                            launcherSwitch.setChecked(isChecked);
                        }
                    }
                });
        launcherSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                if (!CommUtil.hasUsageStatsAccess(AvailableShowSettingActivity.this)) {
                                    // If the settings screen opened, the guide follows 500 ms
                                    // later; if not, the launcher switch is set back to off.
                                    if (CommUtil.openUsageAccessSettings(AvailableShowSettingActivity.this)) {
                                        handler.sendEmptyMessageDelayed(launcherMsgCode, 500);
                                    } else {
                                        launcherSwitch.setChecked(false);
                                    }
                                } else if (!showDeskSwitch.isChecked()) {
                                    showDeskSwitch.setChecked(isChecked);
                                }
                            } else if (!showDeskSwitch.isChecked()) {
                                showDeskSwitch.setChecked(isChecked);
                            }
                        }
                        // The preference is written on every change, including while access has
                        // just been requested.
                        AppPreferences.setAvailableLauncher(AvailableShowSettingActivity.this, isChecked);
                    }
                });
    }

    private void persistShowDesk(boolean isChecked) {
        AppPreferences.setShowDeskRemind(AvailableShowSettingActivity.this, isChecked);
    }

    @Override
    public void onDestroy() {
        // Pending delayed messages are dropped so the guide is not launched after the page is
        // destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.isAvailableLauncher(this)) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (!CommUtil.hasUsageStatsAccess(AvailableShowSettingActivity.this)) {
                    // On return with the launcher preference set on API 21+, missing usage-stats
                    // access turns the launcher switch off; with access, the reminder is switched
                    // on to match.
                    launcherSwitch.setChecked(false);
                } else if (!showDeskSwitch.isChecked()) {
                    showDeskSwitch.setChecked(true);
                }
            } else if (!showDeskSwitch.isChecked()) {
                showDeskSwitch.setChecked(true);
            }
        }
    }
}
