/*
 * Checks whether one particular accessibility service is enabled and, when it is not, sends the
 * user to the system accessibility settings screen. openSettings depends on isServiceEnabled,
 * which queries the AccessibilityManager on every call, so the answer always reflects the current
 * system state.
 */
package com.lanrolin.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityHelper {
    /**
     * Shared by all helper instances; it carries only the settings action and no extras.
     */
    private static final Intent SETTINGS_INTENT = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    private Context context;

    public AccessibilityHelper(Context context) {
        this.context = context;
    }

    /** 服务未开启时打开系统的辅助功能设置页面 */
    public void openSettings() {
        // Nothing is launched while the service is already on, so repeated calls do nothing once
        // it has been enabled.
        if (!isServiceEnabled()) {
            context.startActivity(SETTINGS_INTENT);
        }
    }

    /** 判断自定义的辅助功能服务是否开启 */
    public boolean isServiceEnabled() {

        // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so the match below
        // depends only on the service id.
        List<AccessibilityServiceInfo> accessibilityServices = AccessibilityManagerCompat.getEnabledAccessibilityServiceList((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE), AccessibilityServiceInfo.FEEDBACK_ALL_MASK);


        if (accessibilityServices != null) {
            Log.e("list.size = ", String.valueOf(accessibilityServices.size()));

            for (int i = 0; i < accessibilityServices.size(); i++) {
                AccessibilityServiceInfo info = accessibilityServices.get(i);
                // Matches the exact id string and skips null entries; the first match ends the
                // scan with true, while a null or empty list gives false.
                if (info != null && "com.lanrolin/.services.AccissibilityService".equals(info.getId())) {
                    Log.e("AccissibilityService", accessibilityServices.get(i).getId());
                    return true;
                }
            }

        }
        return false;
    }




}
