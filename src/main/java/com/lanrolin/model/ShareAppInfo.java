package com.lanrolin.model;

/**
 * A route to a hotspot: activityName holds the distance text, packageName the duration text,
 * label the address and shareText the encoded polyline.
 */
public class ShareAppInfo {

    private String activityName;
    private String packageName;
    private String label;
    private String shareText;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    @Override
    public String toString() {
        return "ShareAppInfo{distance=" + activityName + ", duration=" + packageName + ", address=" + label + "}";
    }
}
