/*
 * Gathers stateless helpers for the app's screens: SSID normalising and matching, scan-result
 * sorting, stored-password decoding, distance and size formatting, JSON parsing, mobile-data and
 * service checks, installed-app queries, and launching system or store screens. SSID checks go
 * through formatSsid, so quoted and unquoted names compare equal. Screen launches share the
 * private startActivity, which adds a new-task flag for non-Activity contexts and turns a missing
 * target into a false return instead of a crash.
 */
package com.lanrolin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanrolin.autoverify.WifiAutoVerifyHelper;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class CommUtil {

    private static final String TAG = "CommUtil";
    /**
     * Matched against running service class names in isVpnServiceRunning, so it must equal the
     * service's fully qualified class name.
     */
    private static final String VPN_SERVICE = "com.lanrolin.services.MyVpnService";
    /**
     * Started by explicit class name, so it must match the activity class name character for
     * character.
     */
    private static final String VERIFY_PAGE = "com.lanrolin.activities.H5Activity_";

    /**
     * Evaluated once, when the class loads, from the primary external storage path.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "lanrolin";

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------- SSIDs ----------------

    public static boolean isValidSsid(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return false;
        }
        String ssid = formatSsid(wifiInfo.getSSID());
        // "<unknown ssid>" is what the platform reports when the name is unavailable to the app;
        // an empty name is rejected too.
        return !TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid) && !"0x".equals(ssid);
    }

    /**
     * Compares two SSIDs, quoted or not.
     */
    public static boolean isSameSsid(String ssid1, String ssid2) {
        if (ssid1 == null || ssid2 == null) {
            return false;
        }
        return formatSsid(ssid1).equals(formatSsid(ssid2));
    }

    /**
     * The SSID without the quotes Android puts around it.
     */
    public static String formatSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        // Trims first, then removes every double quote, not only the outer pair: " \"Cafe\" "
        // becomes Cafe.
        return ssid.trim().replace("\"", "");
    }

    public static String wrapWithQuotes(String ssid) {
        // Normalises first, so an already quoted SSID is not quoted twice.
        return "\"" + formatSsid(ssid) + "\"";
    }

    public static boolean canAutoVerify(Context context, String ssid) {
        return WifiAutoVerifyHelper.isWifiCanAutoVerify(context, ssid);
    }

    /**
     * Whether the SSID is one of the VIP networks the server names.
     */
    public static boolean isVipSsid(Context context, String ssid) {
        String name = formatSsid(ssid);
        // The VIP list is a single comma-separated preference; blank entries from ",," or a
        // trailing comma are skipped, and each entry is trimmed before comparing.
        for (String vip : AppPreferences.getVipSsids(context).split(",")) {
            if (!vip.trim().isEmpty() && vip.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIndiaRegion(Context context) {
        return "in".equals(AppPreferences.getCountry(context));
    }

    /**
     * 2.4 GHz band, where a weaker signal is still usable.
     */
    public static boolean is24GHzBand(int frequency) {
        // Upper bound exclusive: 2412 MHz qualifies, 5180 MHz does not.
        return frequency >= 2400 && frequency < 2500;
    }

    /**
     * Strongest first.
     */
    public static void sortScanResultsByLevel(List<ScanResult> results) {
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult r1, ScanResult r2) {
                // Levels are dBm readings; for r1 at -40 and r2 at -70 this gives -70 - (-40) =
                // -30, so -40 comes first.
                return r2.level - r1.level;
            }
        });
    }

    /**
     * Adds the network unless it has no name.
     */
    public static void addValidWifi(List<WifiInfoModel> list, WifiInfoModel model) {
        // A null model, a model without a scan result, or a name that is empty after unquoting is
        // dropped without notice.
        if (model != null && model.getScanResult() != null && !TextUtils.isEmpty(formatSsid(model.getScanResult().SSID))) {
            list.add(model);
        }
    }

    /**
     * The saved password of a network: the user's own (lp), else the shared one (sp, stored
     * with the key of the query that brought it).
     */
    public static String getPwd(MyWifi wifi) {
        // A non-empty lp always wins, even when its decryption fails and yields "".
        if (!TextUtils.isEmpty(wifi.getLp())) {
            return AesCipher.decrypt(wifi.getLp(), "REPLACE_WITH_AES_KEY");
        }
        if (TextUtils.isEmpty(wifi.getSp())) {
            return "";
        }
        // The decrypted sp has the form "cipher,key"; splitting at the last comma lets the cipher
        // part contain commas, but the key part cannot.
        String stored = AesCipher.decrypt(wifi.getSp(), "REPLACE_WITH_AES_KEY");
        int comma = stored == null ? -1 : stored.lastIndexOf(',');
        // comma <= 0 covers both no comma and an empty cipher part; a cipher part spelled "null"
        // is treated as absent as well.
        if (comma <= 0 || "null".equals(stored.substring(0, comma))) {
            return "";
        }
        return AesCipher.decrypt(stored.substring(0, comma), stored.substring(comma + 1));
    }

    /**
     * Distance in metres between two points (haversine).
     */
    public static double calculateDistance(double lng1, double lat1, double lng2, double lat2) {
        // Arguments come longitude first; passing latitude first raises no error, only a wrong
        // distance.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371000 is the mean Earth radius in metres; points one degree of latitude apart give
        // about 111195 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static boolean isMacAddress(String text) {
        // Six hex pairs separated by ':' or '-', mixing allowed, so aa:bb-cc:dd:ee:ff matches.
        return text != null && text.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    }

    public static boolean containsScript(String text) {
        // Lower-casing makes the check case-insensitive; (?s) lets the dot cross newlines, and
        // spaces are allowed inside forms like "< / script".
        return text != null && text.toLowerCase(Locale.US).matches("(?s).*(<\\s*/?\\s*script|javascript:).*");
    }

    // ---------------- formatting ----------------

    /**
     * {number, unit}, e.g. {"1.5", "MB"}.
     */
    public static String[] formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB with a number above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes show as a whole number, larger units with one decimal: 1536 gives 1.5 and "KB",
        // while 1023 gives "1023" and "B"; Locale.US keeps the decimal point a dot.
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", value);
        return new String[]{number, units[unit]};
    }

    /**
     * formatFlow, formatSpeed and formatSpeedTag all return formatFileSize's result unchanged, so
     * they share its units and rounding.
     */
    public static String[] formatFlow(long bytes) {
        return formatFileSize(bytes);
    }

    /**
     * Bytes per second as {number, unit}; the caller adds "ps".
     */
    public static String[] formatSpeed(long bytesPerSecond) {
        return formatFileSize(bytesPerSecond);
    }

    public static String[] formatSpeedTag(long bytesPerSecond) {
        return formatSpeed(bytesPerSecond);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson's syntax errors extend JsonParseException, so malformed text gives null just as
            // empty input does.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e(TAG, "fromJson " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    // ---------------- mobile data and services ----------------

    public static boolean isMobileDataEnabled(Context context) {
        return NetworkUtils.isMobileDataEnabled(context);
    }

    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            // From API 26 TelephonyManager.setDataEnabled is public; older releases reach
            // ConnectivityManager's hidden setter by reflection, and any failure, including a
            // missing permission, is only logged.
            if (Build.VERSION.SDK_INT >= 26) {
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
            }
        } catch (Exception e) {
            Logger.e(TAG, "setMobileDataEnabled " + enabled + ": " + e);
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 26 and above this lists only the caller's own services, which still includes the
        // app's VPN service.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVpnServiceRunning(Context context) {
        return isServiceRunning(context, VPN_SERVICE);
    }

    public static boolean isVpnRunning(Context context) {
        return isVpnServiceRunning(context);
    }

    public static int getVpnMode(Context context) {
        return AppPreferences.getVpnStatus(context);
    }

    public static void setPushAliasAndTags(Context context) {
        // No push service is available: the alias and tags it would get are logged.
        Logger.info(TAG, "push alias=" + DeviceInfoUtils.getUdid() + " tags=" + AppPreferences.getCountry(context)
                + "," + DeviceInfoUtils.getAppVersionCode(context));
    }

    // ---------------- apps ----------------

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return isAppInstalled(packageName, context);
    }

    /**
     * Number of user apps that may use the internet.
     */
    public static int getInstalledInternetAppCount(Context context) {
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // Counts packages that lack FLAG_SYSTEM, are not this app and hold INTERNET; updated
            // system apps still carry FLAG_SYSTEM and stay excluded.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())
                    && pm.checkPermission("android.permission.INTERNET", info.packageName) == PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        return count;
    }

    public static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // No resolvable home activity gives an empty string rather than null.
        return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
    }

    public static boolean hasBrowserPackage(Context context, String packageName) {
        // A bare http URI is enough to find apps that handle web links; only the package names are
        // compared.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityOnTop(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only; on newer releases the list covers the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().equals(activity.getClass().getName());
    }

    public static boolean hasUsageStatsAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT, which defers to the permission, is treated as no
        // access.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the usage access screen; false when the device has none.
     */
    public static boolean openUsageAccessSettings(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Opens the app's store page: the store app, else the store web page.
     */
    public static void openAppInMarket(Context context, String packageName) {
        // Falls back to the web page only when nothing handles the market: scheme; a failure of
        // the fallback is logged and ignored.
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openGooglePlay(Activity activity, String packageName) {
        openAppInMarket(activity, packageName);
    }

    public static void openAppInMarketForResult(Activity activity, String packageName, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)), requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing store app drops to the plain variant, which starts the web page without
            // delivering a result.
            openAppInMarket(activity, packageName);
        }
    }

    // ---------------- screens ----------------

    /**
     * Opens the app's verification page for the current Wi-Fi.
     */
    public static void openWifiVerifyPage(Context context) {
        // setClassName with a context takes that context's package, so this always targets an
        // activity inside this app.
        startActivity(context, new Intent().setClassName(context, VERIFY_PAGE));
    }

    public static void openWirelessSettings(Context context) {
        startActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private static boolean startActivity(Context context, Intent intent) {
        // A non-Activity context such as the application context needs FLAG_ACTIVITY_NEW_TASK; the
        // flag is added to the caller's Intent object itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no activity for " + intent);
            return false;
        }
    }
}
