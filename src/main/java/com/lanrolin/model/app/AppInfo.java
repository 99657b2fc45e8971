/*
 * An installed app with a fixed name, package and icon, plus two mutable flags. Only selected can
 * be read back here; socialApp has a setter but no getter.
 */
package com.lanrolin.model.app;

import android.graphics.drawable.Drawable;

/**
 * An installed app and whether its traffic is managed.
 */
public class AppInfo {

    private final String appName;
    private final String packageName;
    private final Drawable icon;
    /**
     * Write-only in this class; setSocialApp stores it, and nothing here returns it.
     */
    private boolean socialApp;
    /**
     * The managed-list choice, which starts false for every new instance.
     */
    private boolean selected;

    public AppInfo(String appName, String packageName, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSocialApp(boolean socialApp) {
        this.socialApp = socialApp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
