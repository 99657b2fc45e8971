/*
 * Decides whether and how to offer an app update, using upgrade data from the server. checkUpgrade
 * reads the version code, mode, URL and message from the ConstantsModel and stores the mode,
 * online version and URL in AppPreferences. It then hands everything to handleUpgrade, which
 * compares the online code with the installed one. The result is a dialog, a direct jump to the
 * store, a "latest version" toast, or nothing. Both the dialog and the direct path end in
 * openAppStore, which tries the store app, then a browser, then an in-app download.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.lanrolin.R;
import com.lanrolin.model.api.ConstantsModel;

public class AppUpgradeUtil {

    /**
     * autoCheck tells a background check apart from one the user asked for, and it decides which
     * outcomes stay silent. A null model or a null upgrade block returns before anything is
     * stored.
     */
    public static void checkUpgrade(boolean autoCheck, final Context context, ConstantsModel constants) {

        if (constants == null || constants.getUpgrade() == null) {
            return;
        }
        int new_version_code = constants.getUpgrade().getVersionCode();
        int current_version_code = DeviceInfoUtils.getAppVersionCode(context);
        int upgrade_mode = constants.getUpgrade().getMode();
        final String url = constants.getUpgrade().getUrl();
        String upgradeMsg = constants.getUpgrade().getMessage();

        Logger.debug("AppUpgradeUtil", "new_version_code = " + new_version_code
                + " current_version_code = " + current_version_code + " upgrade_mode = " +
                upgrade_mode);

        // These are saved before the decision, so preferences hold the latest server data even
        // when no dialog or toast follows.
        AppPreferences.setUpgradeMode(context, upgrade_mode);
        AppPreferences.setUpgradeInfoOnlineVersion(context, new_version_code);
        AppPreferences.setUpgradeInfoUrl(context, url);

        handleUpgrade(autoCheck, context, new_version_code, current_version_code, upgrade_mode, url,
                upgradeMsg);
    }

    /**
     * Worked cases with installed code 10. Online 11 in mode 1 always shows the dialog. In any
     * other mode, online 12 on an autoCheck does nothing, because delta 2 is under 5. Online 15 on
     * an autoCheck shows the dialog. Online 12 on a manual check opens the store with no dialog.
     * Online 10 or lower only toasts, and only on a manual check.
     */
    public static void handleUpgrade(boolean autoCheck, final Context context, int new_version_code, int current_version_code,
                                     int upgrade_mode, final String url, final String message) {
        if (new_version_code > current_version_code)
        {
            if (upgrade_mode == 1)
            {
                showUpgradeDialog(context, message, url, upgrade_mode);
            }
            else
            {
                int delta = new_version_code - current_version_code;
                if (autoCheck) {
                    if (delta >= 5) {
                        showUpgradeDialog(context, message, url, upgrade_mode);
                    }
                } else {
                    openAppStore(context, url);
                }
            }
        }
        else if (!autoCheck) {
            ToastUtil.showToast(context, R.string.upgrade_is_lastest_version);
        }
    }

    private static void showUpgradeDialog(final Context context, String message, final String
            url, final int upgrade_mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.upgrade_title));

        // In mode 1 the forced-update tip is prepended, and the combined text is rendered as HTML.
        if (upgrade_mode == 1) {
            message = context.getString(R.string.upgrade_force_tip) + message;
        }
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(context
                        .getString(R.string.upgrade_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryTracker.logEventWithType("update_page_click", "update");
                        openAppStore(context, url);
                    }
                });
        builder.setNegativeButton(context
                        .getString(R.string.upgrade_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryTracker.logEventWithType("update_page_click", "cancel");
                    }
                });

        // This runs however the dialog closes, including after either button. In mode 1 the
        // process therefore exits even after the confirm button has launched the store.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FlurryTracker.endTimedEvent("update_page");
                if (upgrade_mode == 1) {
                    System.exit(0);
                }
            }
        });

        // The timed event starts just before show, so endTimedEvent in the dismiss listener closes
        // the same event.
        FlurryTracker.logTimedEvent("update_page");

        if (upgrade_mode == 1) {
            // In mode 1 the back key and outside taps cannot dismiss the dialog, so the two
            // buttons are the only way out.
            builder.setCancelable(false);
        }
        builder.show();

    }

    private static void openAppStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Try Google play
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {   // Market (Google play) app seems not installed, let's try to open a webbrowser
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context
                    .getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) { //Everything is
                // fine, open Google play in browser
                context.startActivity(intent);

            } else {
                // The server URL is used only here, once neither the store app nor a browser can
                // open the store page.
                AppUpgrader.getInstance(context).download(url, AppUpgrader.DownloadType
                        .UPGRADE_APP);
            }
        }
    }
}
