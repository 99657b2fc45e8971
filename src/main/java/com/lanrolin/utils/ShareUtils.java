/*
 * Builds Android share flows for plain text. Each public method asks the PackageManager for
 * activities that accept ACTION_SEND with type text/plain, then either opens a system chooser of
 * explicit per-app intents or returns ShareTargetModel entries for the app's own picker. shareApp
 * and both getShareTargets methods keep only activities that ShareTargetModel.isShareTarget
 * accepts, while shareText offers every match. The list methods read priority, share code and
 * title from ShareTargetModel.getShareCodeAndIcon and sort by priority before trimming to the
 * requested count. Nothing is cached, so each call queries the package manager afresh.
 */
package com.lanrolin.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanrolin.R;
import com.lanrolin.model.ShareTargetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Shares the app's promotional text, formatted from R.string.share_content with a fixed URL
     * argument, through a chooser limited to accepted targets. If the package manager returns no
     * ACTION_SEND activities at all, the method returns silently. If matches exist but none pass
     * the filter, the no-app toast is shown instead.
     */
    public static void shareApp(Context context) {
        PackageManager pm = context.getPackageManager();
        String content = context.getResources().getString(R.string.share_content, "https://ad.apps.fm/APP_LINK_ID");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The query intent has no extras or component; it only serves to find every activity that
        // declares a text/plain ACTION_SEND filter.
        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        if (!list.isEmpty()) {
            List<LabeledIntent> allSelectIntent = new ArrayList<LabeledIntent>();
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;

                // Activities rejected by ShareTargetModel are only logged and skipped, so they
                // never reach the chooser.
                if (!ShareTargetModel.isShareTarget(activityInfo.packageName, activityInfo.name)) {
                    Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);
                    continue;
                }

                String packageName = activityInfo.packageName;

                // Each target gets a fresh explicit intent whose component is that exact activity,
                // so picking it launches that activity directly with the text in EXTRA_TEXT.
                Intent new_shareIntent = new Intent(Intent.ACTION_SEND);
                new_shareIntent.setType("text/plain");
                new_shareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                new_shareIntent.putExtra(Intent.EXTRA_TEXT, content);

                // LabeledIntent carries the target's own label and icon resource so the chooser
                // can show them for the extra entries; the package name passed as source package
                // is where the system loads that icon from.
                LabeledIntent labeledIntent = new LabeledIntent(new_shareIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                labeledIntent.setPackage(packageName);
                allSelectIntent.add(labeledIntent);
                Logger.i(TAG, "--selected packname =" + activityInfo.packageName + "--name=" + activityInfo.name);
                Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);

            }

            if (allSelectIntent.size() <= 0) {
                ToastUtil.showToast(context, R.string.share_no_app_tip);
            } else {

                // The first intent becomes the chooser's main target and is removed from the list,
                // so it is not also among the EXTRA_INITIAL_INTENTS. For example, with three
                // accepted apps one goes in as the target and two as initial intents.
                Intent chooser = Intent.createChooser(allSelectIntent.remove(0), context.getResources().getString(R.string.share_list_title));
                if (chooser != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allSelectIntent.toArray(new Parcelable[]{}));
                    // If nothing can handle the chooser launch, the no-app toast replaces the
                    // ActivityNotFoundException.
                    try {
                        context.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(context, R.string.share_no_app_tip);
                    }
                }
            }
        }
    }

    /**
     * Returns accepted share targets as models carrying text, or the default promotional text when
     * text is null or empty. A needNum of 0 means all targets, sorted. A positive needNum trims
     * the sorted list to that many, but when fewer targets exist than needNum, the full list comes
     * back unsorted in query order.
     */
    public static List<ShareTargetModel> getShareTargets(Context context, int needNum, String text) {
        List<ShareTargetModel> allList = new ArrayList<ShareTargetModel>();
        PackageManager pm = context.getPackageManager();
        String content = "";
        if (TextUtils.isEmpty(text)) {
            content = context.getResources().getString(R.string.share_content, "https://ad.apps.fm/APP_LINK_ID");
        } else {
            content = text;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;

                if (!ShareTargetModel.isShareTarget(activityInfo.packageName, activityInfo.name)) {
                    Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);
                    continue;
                }

                String packageName = activityInfo.packageName;
                String activityName = activityInfo.name;

                // The model receives the package name through setActivityName, the activity class
                // name through setIconName, the share text through setLabel and the display label
                // through setPackageName; code reading these models must use the same getters.
                ShareTargetModel shareTarget = new ShareTargetModel();
                shareTarget.setActivityName(packageName);
                shareTarget.setIconName(activityName);
                shareTarget.setLabel(content);
                shareTarget.setPackageName(resolveInfo.loadLabel(pm).toString());

                // The returned array must hold at least three entries. Index 0 must parse as an
                // int (the priority) or parseInt throws NumberFormatException. Index 1 is the
                // share code, where empty means 0, and index 2 is the title.
                String[] priorities = ShareTargetModel.getShareCodeAndIcon(activityInfo.packageName);
                shareTarget.setPriority(Integer.parseInt(priorities[0]));
                if (!TextUtils.isEmpty(priorities[1])) {
                    shareTarget.setShareCode(Integer.parseInt(priorities[1]));
                } else {
                    shareTarget.setShareCode(0);
                }
                shareTarget.setTitle(priorities[2]);
                allList.add(shareTarget);
                Logger.i(TAG, "--selected packname =" + activityInfo.packageName + "--name=" + activityInfo.name);
                Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);
            }
        }

        // Sorting is by ascending priority, so a lower number comes first; Collections.sort is
        // stable, so equal priorities keep their query order. Example: priorities 3, 1, 2 with
        // needNum 2 yield the targets with 1 and 2.
        if (allList.size() >= needNum) {
            Collections.sort(allList, new Comparator<ShareTargetModel>() {
                public int compare(ShareTargetModel f1, ShareTargetModel f2) {
                    return compareTargets(f1, f2);
                }

                public int compareTargets(ShareTargetModel t1, ShareTargetModel t2) {
                    if (t1.getPriority() == t2.getPriority()) {
                        return 0;
                    } else if (t1.getPriority() > t2.getPriority()) {
                        return 1;
                    }
                    return -1;
                }
            });
            List<ShareTargetModel> mostList = new ArrayList<ShareTargetModel>();
            // needNum 0 copies the whole sorted list. A negative needNum passes the size check but
            // runs no iterations, giving an empty list.
            for (int i = 0; i < (needNum == 0 ? allList.size() : needNum); i++) {
                mostList.add(allList.get(i));
            }
            return mostList;
        }
        return allList;
    }

    /**
     * Same filtering, field mapping, sorting and trimming as getShareTargets, but the label is
     * always the default promotional text.
     */
    public static List<ShareTargetModel> getShareTargetsDefault(Context context, int needNum) {
        List<ShareTargetModel> allList = new ArrayList<ShareTargetModel>();
        PackageManager pm = context.getPackageManager();
        String content = context.getResources().getString(R.string.share_content, "https://ad.apps.fm/APP_LINK_ID");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (!ShareTargetModel.isShareTarget(activityInfo.packageName, activityInfo.name)) {
                    Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);
                    continue;
                }

                String packageName = activityInfo.packageName;
                String activityName = activityInfo.name;

                ShareTargetModel shareTarget = new ShareTargetModel();
                shareTarget.setActivityName(packageName);
                shareTarget.setIconName(activityName);
                shareTarget.setLabel(content);
                shareTarget.setPackageName(resolveInfo.loadLabel(pm).toString());

                String[] priorities = ShareTargetModel.getShareCodeAndIcon(activityInfo.packageName);
                shareTarget.setPriority(Integer.parseInt(priorities[0]));
                if (!TextUtils.isEmpty(priorities[1])) {
                    shareTarget.setShareCode(Integer.parseInt(priorities[1]));
                } else {
                    shareTarget.setShareCode(0);
                }
                shareTarget.setTitle(priorities[2]);
                allList.add(shareTarget);
                Logger.i(TAG, "--selected packname =" + activityInfo.packageName + "--name=" + activityInfo.name);
                Logger.i(TAG, "-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);

            }
        }
        if (allList.size() >= needNum) {
            Collections.sort(allList, new Comparator<ShareTargetModel>() {
                public int compare(ShareTargetModel f1, ShareTargetModel f2) {
                    return compareTargets(f1, f2);
                }

                public int compareTargets(ShareTargetModel t1, ShareTargetModel t2) {
                    if (t1.getPriority() == t2.getPriority()) {
                        return 0;
                    } else if (t1.getPriority() > t2.getPriority()) {
                        return 1;
                    }
                    return -1;
                }
            });
            List<ShareTargetModel> mostList = new ArrayList<ShareTargetModel>();
            for (int i = 0; i < (needNum == 0 ? allList.size() : needNum); i++) {
                mostList.add(allList.get(i));
            }
            return mostList;
        }
        return allList;
    }

    /**
     * Shares arbitrary text through a chooser of every ACTION_SEND text/plain activity, with no
     * ShareTargetModel filter. Null or empty text returns at once without any feedback, and an
     * empty query result also returns silently.
     */
    public static void shareText(Context context, String content) {
        PackageManager pm = context.getPackageManager();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        if (!list.isEmpty()) {
            List<LabeledIntent> allSelectIntent = new ArrayList<LabeledIntent>();
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;

                String packageName = activityInfo.packageName;

                Intent new_shareIntent = new Intent(Intent.ACTION_SEND);
                new_shareIntent.setType("text/plain");
                new_shareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                new_shareIntent.putExtra(Intent.EXTRA_TEXT, content);

                LabeledIntent labeledIntent = new LabeledIntent(new_shareIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                labeledIntent.setPackage(packageName);
                allSelectIntent.add(labeledIntent);
                Logger.i(TAG, "  all--selected packname  =" + activityInfo.packageName + "--name=" + activityInfo.name);
                Logger.i(TAG, "  all-----activityinfo.packname=" + activityInfo.packageName + "--name=" + activityInfo.name);

            }

            if (allSelectIntent.size() <= 0) {
                ToastUtil.showToast(context, R.string.share_no_app_tip);
            } else {

                Intent chooser = Intent.createChooser(allSelectIntent.remove(0), context.getResources().getString(R.string.share_list_title));
                if (chooser != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allSelectIntent.toArray(new Parcelable[]{}));
                    try {
                        context.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(context, R.string.share_no_app_tip);
                    }
                }
            }
        }
    }

}
