package com.lanrolin.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service, turned on by the user in the system settings (step 2 of the
 * free Wi-Fi plan). AccessibilityHelper looks for it by its id; the Wi-Fi list starts the
 * automatic portal sign-in only while it is on. It handles no event itself.
 */
public class AccissibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
