/*
 * Describes one app the share sheet can offer, together with a fixed table of known target apps.
 * The static lookups answer whether a package is a target and what its priority, icon and title
 * are. Instances are plain mutable records filled through their setters. The priority stored in an
 * instance is independent of the table unless a caller copies it in.
 */
package com.lanrolin.model;

import com.lanrolin.R;

/**
 * An app the user can share to. activityName holds the package, iconName the activity class,
 * label the text to share and packageName the app's label.
 */
public class ShareTargetModel {

    /** Apps offered as share targets: package, priority (lower first), icon, title. */
    private static final Object[][] TARGETS = {
            {"com.whatsapp", 1, R.drawable.ic_share_whatsapp, "whatsapp"},
            {"com.facebook.katana", 2, R.drawable.ic_share_facebook, "facebook"},
            {"com.facebook.orca", 3, R.drawable.ic_share_messenger, "messenger"},
            {"com.twitter.android", 4, R.drawable.ic_share_twitter, "twitter"},
            {"com.google.android.gm", 5, R.drawable.ic_share_gmail, "gmail"},
            {"com.android.mms", 6, R.drawable.ic_share_sms, "sms"},
            {"com.google.android.apps.messaging", 6, R.drawable.ic_share_sms, "sms"},
    };

    private String activityName;
    private String iconName;
    private String label;
    private String packageName;
    private String title;
    private int priority;
    private int shareCode;

    /**
     * A linear scan that returns the first row whose package equals pkg. A null or unknown pkg
     * returns null, since equals never matches null.
     */
    private static Object[] find(String pkg) {
        for (Object[] target : TARGETS) {
            if (target[0].equals(pkg)) {
                return target;
            }
        }
        return null;
    }

    public static boolean isShareTarget(String pkg, String activity) {
        // Both conditions are needed: the activity must be non-null and the package must be in the
        // table.
        return activity != null && find(pkg) != null;
    }

    /**
     * {priority, icon resource id, title} of a share target; an unknown package sorts last with no icon.
     */
    public static String[] getShareCodeAndIcon(String pkg) {
        Object[] target = find(pkg);
        if (target == null) {
            // The priority becomes "2147483647", so unknown packages sort after every listed one,
            // with empty icon and title strings.
            return new String[]{String.valueOf(Integer.MAX_VALUE), "", ""};
        }
        // All three values come back as strings. For example, "com.facebook.orca" gives {"3", the
        // decimal ic_share_messenger id, "messenger"}, and callers must parse the first two.
        return new String[]{String.valueOf(target[1]), String.valueOf(target[2]), (String) target[3]};
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getShareCode() {
        return shareCode;
    }

    public void setShareCode(int shareCode) {
        this.shareCode = shareCode;
    }
}
