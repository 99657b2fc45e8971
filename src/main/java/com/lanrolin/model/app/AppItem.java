/*
 * A mutable managed-apps row. Its setter names do not match the fields they write. setAppName
 * writes name, which getName returns, and setPackageName writes label, which getLabel returns. The
 * icon is set only through the three-argument constructor and has no setter. The status and
 * timestamps carry no units or range in this class.
 */
package com.lanrolin.model.app;

import android.graphics.drawable.Drawable;

/**
 * A row of the managed-apps list: name is the app's label, label its package name.
 */
public class AppItem {

    private String name;
    private String label;
    private Drawable icon;
    private int status;
    private long firstSeen;
    private long lastSeen;
    private boolean connected;
    private boolean autoConnect;
    private boolean secured;
    private boolean hidden;

    /**
     * Leaves every field null, 0 or false; the icon then stays null for good, since nothing else
     * sets it.
     */
    public AppItem() {
    }

    public AppItem(String name, String label, Drawable icon) {
        this.name = name;
        this.label = label;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes name, so getName returns the value passed here.
     */
    public void setAppName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes label, so getLabel returns what is passed in as the package name.
     */
    public void setPackageName(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A raw long with no unit set here; the code that fills it decides what it measures.
     */
    public long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
