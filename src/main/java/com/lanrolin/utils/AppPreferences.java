/*
 * Persists small app settings, flags, counters, timestamps and cached server values in Android
 * SharedPreferences, mostly as static getter and setter pairs that share nothing but key strings
 * and file names. Six private preference files are used. "constant" holds most values, while
 * "notification", "constant_vpn", "vip_info", "public_veify" and "reconnect_info" group related
 * keys, so a getter only sees what a setter wrote to the same file and key. Every write ends in
 * Editor.commit, which writes synchronously on the calling thread; its boolean result is ignored.
 * Readers never fail on an absent key but return a per-key default, which is what a caller sees
 * before the matching setter has ever run. Only some getters and three writers return early on a
 * null Context; the rest dereference it and throw NullPointerException.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.VDatausageModel;

import java.util.Calendar;

/**
 * Holds no fields or instance state. Every method reopens its preference file by name, and the
 * platform hands back the same SharedPreferences instance for a given name within the process, so
 * a value committed by one method is visible to the next read anywhere.
 */
public class AppPreferences {

    /**
     * Sets a one-way flag: no method here writes false to is_saq_clicked, so once committed,
     * isSaqClicked stays true.
     */
    public static void markSaqClicked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_saq_clicked", true);
        editor.commit();
    }

    /**
     * Returns false both for a null Context and for a flag that was never set, so callers cannot
     * tell those two cases apart.
     */
    public static boolean isSaqClicked(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("is_saq_clicked", false);
    }

    /**
     * Returns 0 for a null Context and when nothing is stored. The stored int is whatever
     * setUpgradeMode last received, with no range check in either direction.
     */
    public static int getUpgradeMode(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getInt("upgrade_mode", 0);
    }

    public static void setUpgradeMode(Context context, int upgradeMode) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("upgrade_mode", upgradeMode);
        editor.commit();
    }

    /**
     * Reads the int written by setUpgradeInfoOnlineVersion. A result of 0 covers an absent key and
     * a null Context alike.
     */
    public static int getUpgradeInfoOnlineVersion(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getInt("upgrade_info_online_version", 0);
    }

    public static void setUpgradeInfoOnlineVersion(Context context, int version) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putInt("upgrade_info_online_version", version);
        editor.commit();
    }

    /**
     * Never returns null: a null Context, an absent key and an earlier setPhoneNumber(null) all
     * give the empty string, because putString with a null value removes the key. This value is
     * separate from device_phone_number, kept by setDevicePhoneNumber.
     */
    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("phone_number", "");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("phone_number", phoneNumber);
        editor.commit();
    }

    /**
     * isPwdDialogShow and isPwdDialogShowed use two distinct keys, so setting one never changes
     * the other. Both default to false.
     */
    public static boolean isPwdDialogShow(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("isPwdDialogShow", false);
    }

    public static void setPwdDialogShow(Context context, boolean isPwdDialogShow) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPwdDialogShow", isPwdDialogShow);
        editor.commit();
    }

    public static boolean isPwdDialogShowed(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("isPwdDialogShowed", false);
    }

    /**
     * Writes isPwdDialogShowed, not isPwdDialogShow, despite the parameter name, so it updates
     * only what isPwdDialogShowed reads.
     */
    public static void setPwdDialogShowed(Context context, boolean isPwdDialogShow) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPwdDialogShowed", isPwdDialogShow);
        editor.commit();
    }

    /**
     * getUpgradeInfoUrl and getUpgradeUrl read the same key, upgrade_info_url, and both setters
     * write it, so the two pairs are interchangeable and the last write from either wins.
     */
    public static String getUpgradeInfoUrl(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("upgrade_info_url", "");
    }

    public static void setUpgradeInfoUrl(Context context, String url) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("upgrade_info_url", url);
        editor.commit();
    }

    /**
     * Reads the same upgrade_info_url key as getUpgradeInfoUrl, so a value stored by
     * setUpgradeInfoUrl comes back here too, and vice versa.
     */
    public static String getUpgradeUrl(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("upgrade_info_url", "");
    }

    public static void setUpgradeUrl(Context context, String url) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("upgrade_info_url", url);
        editor.commit();
    }

    /**
     * Returns the last string given to setInitEip, or the empty string when it is unset or the
     * Context is null.
     */
    public static String getInitEip(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("init_eip", "");
    }

    public static void setInitEip(Context context, String initEip) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("init_eip", initEip);
        editor.commit();
    }

    /**
     * verify_token and news_access_token are stored as plain strings in the private constant file.
     * An empty result means never set, removed through a null write, or a null Context.
     */
    public static String getVerifyToken(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("verify_token", "");
    }

    public static void setVerifyToken(Context context, String verifyToken) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("verify_token", verifyToken);
        editor.commit();
    }

    public static String getNewsAccessToken(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("news_access_token", "");
    }

    public static void setNewsAccessToken(Context context, String news_access_token) {
        Editor editor = context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit();
        editor.putString("news_access_token", news_access_token);
        editor.commit();
    }

    /**
     * Does a read-modify-write: it reads ad_show_count (0 if absent), adds one, commits and
     * returns the new value. The first call returns 1 and the third returns 3. No method here
     * resets or lowers the counter.
     */
    public static int incrementAdShowCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        int count = prefs.getInt("ad_show_count", 0);
        count++;

        Editor editor = prefs.edit();
        editor.putInt("ad_show_count", count);
        editor.commit();
        return count;
    }

    /**
     * Reads the counter without changing it. Before the first incrementAdShowCount it returns 0.
     */
    public static int getAdShowCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("ad_show_count", 0);
    }

    /**
     * Returns 0 until saveScreenOffTime has run, and otherwise a System.currentTimeMillis value,
     * so elapsed time since then is the current time minus this result.
     */
    public static long getScreenOffTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong("screen_off_time", 0);
    }

    /**
     * Takes no time argument; it stamps the moment of the call in milliseconds.
     */
    public static void saveScreenOffTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        long currentTime = System.currentTimeMillis();
        editor.putLong("screen_off_time", currentTime);
        editor.commit();
    }

    /**
     * Returns the stored offset of server time minus local time in milliseconds, or 0 if none was
     * ever stored, and logs it on every call. Adding the result to System.currentTimeMillis gives
     * the estimated server clock.
     */
    public static long getServerDiffTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        long diff = prefs.getLong("server_diff_time", 0L);
        Logger.debug("Prefs", "getPrefsServerDiffTime diff = " + diff);
        return diff;
    }

    /**
     * Returns a new two-element array holding x then y. Each coordinate falls back separately to
     * CommUtil.dp2px applied to 480 for x and 110 for y. Those fallback values are computed on
     * every call, even when both keys are stored.
     */
    public static int[] getFloatPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        int[] position = new int[2];
        position[0] = prefs.getInt("float_x", CommUtil.dp2px(context,
                480.0F));
        position[1] = prefs.getInt("float_y", CommUtil.dp2px(context,
                110.0F));

        return position;
    }

    /**
     * Writes both coordinates in one commit, so getFloatPosition never reads an x from one call
     * paired with a y from another.
     */
    public static void setFloatPosition(Context context, int x, int y) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("float_x", x);
        editor.putInt("float_y", y);
        editor.commit();
    }

    /**
     * A zero timestamp is ignored and leaves any earlier offset in place. Any other value,
     * including a negative one, is stored as an offset. The timestamp must be in milliseconds to
     * be comparable with System.currentTimeMillis.
     */
    public static void setServerDiffTime(Context context, long timestamp) {
        if (timestamp != 0) {
            SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();

            long serverCurrentTime = timestamp;
            long localCurrentTime = System.currentTimeMillis();
            // The local clock is sampled here rather than when the server produced its time, so
            // any delivery delay is included in the offset. For example, a timestamp of 1,000,500
            // against a local clock of 1,000,000 stores 500; a server behind the device gives a
            // negative offset.
            long diff = serverCurrentTime - localCurrentTime;
            editor.putLong("server_diff_time", diff);
            editor.commit();
        }
    }

    /**
     * Reads any long from the constant file with 0 as the default. It pairs with
     * saveNotificationClearTime, whose key the caller chooses. A key holding a non-long value
     * makes getLong throw ClassCastException.
     */
    public static long getLongPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0L);
    }

    /**
     * Stamps the caller-supplied key with the current time in milliseconds. The key shares the
     * constant file with every fixed key here, so passing a name such as screen_off_time
     * overwrites that value.
     */
    public static void saveNotificationClearTime(Context context, String key) {
        Logger.info("Prefs", "setNotificationClearTime key = " + key);
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        Editor editor = prefs.edit();
        editor.putLong(key, time);
        editor.commit();
    }

    /**
     * Defaults to true, so the dialog counts as needed until markActivityDlgShown commits false.
     * No method here sets it back to true.
     */
    public static boolean isNeedShowActivityDlg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_need_show_activity_dlg", true);
    }

    public static void markActivityDlgShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_need_show_activity_dlg", false);
        editor.commit();
    }

    /**
     * Stores the flag as given. Its reader defaults to true, so the tip shows until false is
     * written here.
     */
    public static void setShowFreeWifiProgramTip(Context context, boolean isNeed) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_free_wifi_program_tip", isNeed);
        editor.commit();
    }

    public static boolean isShowFreeWifiProgramTip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show_free_wifi_program_tip", true);
    }

    /**
     * Its reader defaults to true, so the home intro counts as needed until false is written.
     */
    public static void setNeedShowHomeIntro(Context context, boolean isNeed) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_need_show_home_intro", isNeed);
        editor.commit();
    }

    public static boolean isNeedShowHomeIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_need_show_home_intro", true);
    }

    /**
     * Its reader defaults to true, so notifications count as on for a fresh install until false is
     * written.
     */
    public static void setNotificationOn(Context context, boolean on) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("notification_on", on);
        editor.commit();
    }

    public static boolean isNotificationOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("notification_on", true);
    }

    /**
     * Lives in the notification file rather than constant, so it cannot collide with a same-named
     * key there. Its reader defaults to false.
     */
    public static void setWifiStateEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_wifistate_enabled", enabled);
        editor.commit();
    }

    public static boolean isWifiStateEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_wifistate_enabled", false);
    }

    /**
     * Stores the string as given in the notification file. A null argument removes the key.
     */
    public static void setSecurityDetection(Context context, String security) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("security_detection", security);
        editor.commit();
    }

    /**
     * Falls back to Build.MODEL when hotspot_ssid is absent, so an unset value yields the device
     * model rather than an empty string.
     */
    public static String getHotspotSsid(Context context) {
        String defaultSsid = Build.MODEL;

        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return prefs.getString("hotspot_ssid", defaultSsid);
    }

    /**
     * Stores the name as given in the notification file. getWifiConnectedName returns it, or the
     * empty string when it is unset.
     */
    public static void setWifiConnectedName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("wifi_connected_name", name);
        editor.commit();
    }

    public static String getWifiConnectedName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return prefs.getString("wifi_connected_name", "");
    }


    /**
     * The title is stored under the key wifi_free_count in the notification file, and
     * getNotificationTitle reads that same key, so any other use of that key name shares this
     * value.
     */
    public static void setNotificationTitle(Context context, String title) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("wifi_free_count", title);
        editor.commit();
    }

    public static String getNotificationTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        return prefs.getString("wifi_free_count", "");
    }


    /**
     * Writes the isFirst key that isFirst reads. Because the read defaults to true, a launch
     * counts as the first until this is called with false.
     */
    public static void setFirstLaunch(Context context, boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, so the desk reminder counts as enabled until setShowDeskRemind writes
     * false.
     */
    public static boolean isShowDeskRemind(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show_desk_remind", true);
    }

    public static void setShowDeskRemind(Context context, boolean remind) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_desk_remind", remind);
        editor.commit();
    }

    /**
     * available_launcher, like the other flags read from constant_vpn, lives apart from the
     * constant file. It defaults to false.
     */
    public static boolean isAvailableLauncher(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getBoolean("available_launcher", false);
    }

    public static void setAvailableLauncher(Context context, boolean launcher) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("available_launcher", launcher);
        editor.commit();
    }

    /**
     * Stores the flag as given under snackbar_close in the constant file.
     */
    public static void setSnackbarClose(Context context, boolean close) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("snackbar_close", close);
        editor.commit();
    }

    /**
     * Returns true until setFirstLaunch(context, false) commits, including when the preference
     * file does not exist yet.
     */
    public static boolean isFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirst", true);
    }

    // 标示 vpn 开启提示是否第一次
    public static boolean isVpnTipsFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("isVPNTipsFirst", true);
    }

    public static void setOkVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("ok_version", version);
        editor.commit();
    }

    /**
     * Defaults to 1, not 0, so a fresh install reads version 1 before setOkVersion has run.
     */
    public static int getOkVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("ok_version", 1);
    }

    /**
     * Keeps download_ids as a comma-separated list of entries whose identity is the text before
     * the first slash. A null or empty id is ignored. When the stored list is empty, the id
     * becomes the whole list. Otherwise an id whose prefix matches any entry's prefix is dropped
     * as a duplicate, and a new one is appended after a comma.
     */
    public static void addDownloadId(Context context, String id) {
        Logger.info("Prefs", "addDownloadIds id = " + id);
        if (!TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
            String ids = prefs.getString("download_ids", "");
            if (TextUtils.isEmpty(ids)) {
                Logger.info("Prefs", "isEmpty not contain id = " + id);
            } else {
                String[] array = ids.split(",");
                int N = array.length;
                for (int i = 0; i < N; i++) {
                    // Only the segment before the first slash is compared. With 12/a.apk,15/b.apk
                    // stored, the id 15/c.apk returns here and leaves the list unchanged, while
                    // 20/d.apk is appended, giving 12/a.apk,15/b.apk,20/d.apk.
                    if (id.split("/")[0].equals(array[i].split("/")[0])) {
                        return;
                    }
                }
                Logger.info("Prefs", "not contain id = " + id + " length = " + N);
                // String.split drops trailing empty strings, so a stored value made only of commas
                // yields N == 0, and the id is then written alone in place of that value.
                if (N > 0) {
                    id = ids + "," + id;
                }
            }

            Logger.info("Prefs", "after addDownloadIds = " + id);
            Editor editor = prefs.edit();
            editor.putString("download_ids", id);
            editor.commit();
        }
    }

    /**
     * Rebuilds download_ids without every entry whose text before the first slash equals id, so id
     * must be that prefix alone. With 12/a,15/b,15/c stored, the id 15 leaves 12/a, while the id
     * 15/b matches nothing. A null or empty id is ignored.
     */
    public static void removeDownloadId(Context context, String id) {
        Logger.info("Prefs", "removeDownloadIds id = " + id);
        if (!TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
            String ids = prefs.getString("download_ids", "");
            String[] array = ids.split(",");
            StringBuffer sb = new StringBuffer();

            boolean first = true;
            int N = array.length;
            for (int i = 0; i < N; i++) {
                // The first flag puts commas only between kept entries, so no leading or trailing
                // comma appears. An empty stored list splits into one empty entry and is written
                // back as the empty string.
                if (!id.equals(array[i].split("/")[0])) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(array[i]);
                }
            }

            Logger.info("Prefs", "after removeDownloadIds = " + sb.toString());
            Editor editor = prefs.edit();
            editor.putString("download_ids", sb.toString());
            editor.commit();
        }
    }

    /**
     * Returns the raw comma-separated form kept by addDownloadId and removeDownloadId, or the
     * empty string when there are none.
     */
    public static String getDownloadIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("download_ids", "");
    }

    /**
     * 设置自动跳 verify 页的最后 bssid
     */
    public static void setLastAutoOpenVerifyBssid(Context context, String bssid) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("last_auto_open_verify_bssid", bssid);
        editor.commit();
    }

    /**
     * 获取自动跳 verify 页的最后 bssid
     */
    public static String getLastAutoOpenVerifyBssid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("last_auto_open_verify_bssid", "");
    }

    /**
     * Stores the string under the key ok in the constant file. getOkFlag returns it, or the empty
     * string when it is unset.
     */
    public static void setOkFlag(Context context, String ok) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("ok", ok);
        editor.commit();
    }

    public static String getOkFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("ok", "");
    }

    /**
     * A null or empty country is ignored, so this method can never clear an earlier value.
     */
    public static void setCountry(Context context, String country) {
        if (!TextUtils.isEmpty(country)) {
            SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("country", country);
            editor.commit();
        }
    }

    /**
     * Lower-cases the value with the default locale before returning it, so a stored US comes back
     * as us. The empty default stays empty.
     */
    public static String getCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String country = prefs.getString("country", "");
        Logger.info("Prefs", "getCountry country = " + country);
        return country.toLowerCase();
    }

    /**
     * The fallback is supplied by the caller rather than fixed here, so each call site decides
     * what an unset score means.
     */
    public static int getSignalScore(Context context, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("signal_score", defValue);
    }

    public static void setSignalScore(Context context, int signalScore) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("signal_score", signalScore);
        editor.commit();
    }

    public static String getSignalScoreTag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("signal_score_tag", "");
    }

    /**
     * Removes every double-quote character before storing, so a tag wrapped in quotes is saved
     * without them. A null argument throws NullPointerException from replace.
     */
    public static void setSignalScoreTag(Context context, String signalScoreTag) {
        signalScoreTag = signalScoreTag.replace("\"", "");
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("signal_score_tag", signalScoreTag);
        editor.commit();
    }

    /**
     * Keys are per network: the quote-stripped ssid is appended to speed_score_tag with no
     * separator, so a quoted Cafe stores under speed_score_tagCafe. The tag value itself is stored
     * unchanged, and a null ssid throws NullPointerException.
     */
    public static void setSpeedScoreTag(Context context, String ssid, String speedScoreTag) {
        ssid = ssid.replace("\"", "");
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("speed_score_tag" + ssid, speedScoreTag);
        editor.commit();
    }

    /**
     * Stores the string as given. getSpeedDownloadUrls returns it unchanged, or the empty string
     * when it is unset.
     */
    public static void setSpeedDownloadUrls(Context context, String urls) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("speed_download_urls", urls);
        editor.commit();
    }

    public static String getSpeedDownloadUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("speed_download_urls", "");
    }

    public static int getConnectedSuccessTotal(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("connected_success_total", 0);
    }

    /**
     * The caller supplies the full total. Unlike incrementAdShowCount, no read-modify-write
     * happens here; the value simply replaces the old one.
     */
    public static void setConnectedSuccessTotal(Context context, int total) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("connected_success_total", total);
        editor.commit();
    }

    /**
     * Returns 0 until setSignalScoreLastTime has stored a value. The unit is whatever the caller
     * passed.
     */
    public static long getSignalScoreLastTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong("signal_score_last_time", 0);
    }

    public static void setSignalScoreLastTime(Context context, long signalScoreLastTime) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("signal_score_last_time", signalScoreLastTime);
        editor.commit();
    }

    /**
     * Returns 0 until setSignalScoreUpdateNum has stored a count.
     */
    public static int getSignalScoreUpdateNum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("signal_score_update_num", 0);
    }

    public static void setSignalScoreUpdateNum(Context context, int signalScoreUpdateNum) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("signal_score_update_num", signalScoreUpdateNum);
        editor.commit();
    }

    /**
     * Defaults to -2 when no state has been stored.
     */
    public static int getLastWifiState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("last_wifi_state", -2);
    }

    public static void setLastWifiState(Context context, int lastWifiState) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("last_wifi_state", lastWifiState);
        editor.commit();
    }

    /**
     * An absent or empty vip_ssids falls back to a built-in comma-separated list of network names.
     * The fallback is returned but not saved, so writing an empty string through setVipSsids also
     * brings it back on the next read. A null Context returns the empty string, not the fallback.
     */
    public static String getVipSsids(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String ssids = prefs.getString("vip_ssids", "");
        if (TextUtils.isEmpty(ssids)) {
            Logger.info("Prefs", "ssids isEmpty set default");
            ssids = "SampleNet@FreeWiFi,SampleNet@FreeWiFi_AJY,SampleNet FreeWiFi,SampleNet_FreeWiFi,FreeWiFi_SampleNet,FreeWiFi@SampleNet,SampleNet@FreeWiFi";
        }
        Logger.info("Prefs", "final ssids = " + ssids);
        return ssids;
    }

    public static void setVipSsids(Context context, String vipSsids) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("vip_ssids", vipSsids);
        editor.commit();
    }

    /**
     * Sets a one-way flag: nothing here writes false to is_auto_tip_showed, and its reader
     * defaults to false.
     */
    public static void markAutoTipShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_auto_tip_showed", true);
        editor.commit();
    }

    public static boolean isAutoTipShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_auto_tip_showed", false);
    }

    /**
     * Sets a one-way flag: nothing here writes false to is_virtual_free_showed, and its reader
     * defaults to false.
     */
    public static void markVirtualFreeShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_virtual_free_showed", true);
        editor.commit();
    }

    public static boolean isVirtualFreeShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_virtual_free_showed", false);
    }

    public static void setLastUploadTime(Context context, long lastUploadTime) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("last_upload_time", lastUploadTime);
        editor.commit();
    }

    /**
     * Returns 0 until setLastUploadTime has stored a value.
     */
    public static long getLastUploadTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong("last_upload_time", 0L);
    }

    public static void setLatitude(Context context, String latitude) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("latitude", latitude);
        editor.commit();
    }

    /**
     * Coordinates are kept as strings and default to "0", so a fresh install reads 0,0 rather than
     * an empty value. Each read is logged.
     */
    public static String getLatitude(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String latitude = prefs.getString("latitude", "0");
        Logger.info("Prefs", "getLatitude latitude = " + latitude);
        return latitude;
    }

    public static void setLongitude(Context context, String longitude) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("longitude", longitude);
        editor.commit();
    }

    public static String getLongitude(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String Longitude = prefs.getString("longitude", "0");
        Logger.info("Prefs", "getLongitude Longitude = " + Longitude);
        return Longitude;
    }

    public static void setLatitudeBd(Context context, String latitude) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("latitude_bd", latitude);
        editor.commit();
    }

    /**
     * The _bd keys are stored separately from latitude and longitude and have the same "0"
     * default, so writing one pair never changes the other.
     */
    public static String getLatitudeBd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String latitude = prefs.getString("latitude_bd", "0");
        Logger.info("Prefs", "getLatitudeBD latitude = " + latitude);
        return latitude;
    }

    public static void setLongitudeBd(Context context, String Longitude) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("longitude_bd", Longitude);
        editor.commit();
    }

    public static String getLongitudeBd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        String Longitude = prefs.getString("longitude_bd", "0");
        Logger.info("Prefs", "getLongitudeBD Longitude = " + Longitude);
        return Longitude;
    }

    public static void setLocationTime(Context context, long locationTime) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("locationtime", locationTime);
        editor.commit();
    }

    /**
     * Returns the long stored under locationtime, or 0 when it is unset.
     */
    public static long getLocationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong("locationtime", 0);
    }

    public static void setGpsOpenTime(Context context, int opentime) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("gps_open_time", opentime);
        editor.commit();
    }

    /**
     * gps_open_time is kept as an int, unlike the long timestamps elsewhere here, and defaults to
     * 0.
     */
    public static int getGpsOpenTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("gps_open_time", 0);
    }

    public static void setLogWifiEip(Context context, String logwifieip) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("logwifieip", logwifieip);
        editor.commit();
    }

    /**
     * Returns the string stored under logwifieip, or the empty string when it is unset.
     */
    public static String getLogWifiEip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("logwifieip", "");
    }

    public static void setLatitudeOld(Context context, String latitudeold) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("latitude_old", latitudeold);
        editor.commit();
    }

    /**
     * Unlike the current coordinates, the _old keys default to the empty string rather than "0".
     */
    public static String getLatitudeOld(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("latitude_old", "");
    }

    public static void setLongitudeOld(Context context, String longitudeold) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("longitude_old", longitudeold);
        editor.commit();
    }

    public static String getLongitudeOld(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("longitude_old", "");
    }

    /**
     * A null model blanks data_usage but leaves client_mac as it was. Otherwise data_usage becomes
     * maxflow, a comma, and the sum of the current and last byte counts, and client_mac is written
     * in the same commit.
     */
    public static void saveVipInfo(Context context, VDatausageModel info) {
        if (info == null) {
            SharedPreferences prefs = context.getSharedPreferences("vip_info", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("data_usage", "");
            editor.commit();
        } else {
            SharedPreferences prefs = context.getSharedPreferences("vip_info", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // The byte counts are decimal strings parsed as longs. For example, maxflow 1024 with
            // 300 and 200 stores 1024,500. A non-numeric or null string makes Long.parseLong throw
            // NumberFormatException, and a null userinfo throws NullPointerException, before
            // anything is committed.
            long cal = Long.parseLong(info.getUserinfo().getCurrent_bytes()) + Long.parseLong(info.getUserinfo().getLast_bytes());
            editor.putString("data_usage", info.getMaxflow() + "," + cal);
            editor.putString("client_mac", info.getUserinfo().getMac());
            editor.commit();
        }
    }

    /**
     * Returns the maxflow,total string written by saveVipInfo, or the empty string when it is
     * unset or was blanked by a null model.
     */
    public static String getDataUsage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("vip_info", Context.MODE_PRIVATE);
        return prefs.getString("data_usage", "");
    }

    public static String getClientMac(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("vip_info", Context.MODE_PRIVATE);
        return prefs.getString("client_mac", "");
    }


    /**
     * Rebuilds a PublicVerifyStateModel only when a non-empty ssid is stored. Otherwise, or on a
     * null Context, it returns null, so callers must check for null. A missing bssid, time or
     * state falls back to the empty string, 0 and 0.
     */
    public static PublicVerifyStateModel getPublicVerifyInfo(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("public_veify", Context.MODE_PRIVATE);
            String ssid = prefs.getString("ssid", "");
            if (!TextUtils.isEmpty(ssid)) {
                PublicVerifyStateModel model = new PublicVerifyStateModel();
                model.setSsid(ssid);
                model.setBssid(prefs.getString("bssid", ""));
                model.setTime(prefs.getLong("time", 0));
                model.setState(prefs.getInt("state", 0));
                return model;
            }
        }
        return null;
    }

    /**
     * Skips a null Context, a null model and a model without an ssid, which keeps the rule that
     * getPublicVerifyInfo relies on: a stored record always has a non-empty ssid. All four fields
     * go out in one commit, replacing the previous record.
     */
    public static void savePublicVerifyInfo(Context context, PublicVerifyStateModel model) {
        if (context != null) {
            if (model != null && !TextUtils.isEmpty(model.getSsid())) {
                SharedPreferences prefs = context.getSharedPreferences("public_veify", Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putString("ssid", model.getSsid());
                editor.putString("bssid", model.getBssid());
                editor.putLong("time", model.getTime());
                editor.putInt("state", model.getState());
                editor.commit();
            }
        }
    }

    /**
     * Kept under device_phone_number, separate from the phone_number key used by setPhoneNumber.
     */
    public static void setDevicePhoneNumber(Context context, String deveicePhoneNumber) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("device_phone_number", deveicePhoneNumber);
        editor.commit();
    }

    public static String getDevicePhoneNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("device_phone_number", "");
    }

    /**
     * Overwrites the single reconnect record in reconnect_info in one commit, so the getters below
     * always see fields from the same call. The restlt argument is stored under rid, and state
     * under time_out_detail_state. A null Context skips the write.
     */
    public static void saveReconnectInfo(Context context, String srcssid,
                                         String ssid, int level, String capabilities,long starttime,long time, String restlt, int type, int state) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("srcssid", srcssid);
            editor.putString("ssid", ssid);
            editor.putInt("level", level);
            editor.putString("capabilities", capabilities);
            editor.putLong("start_time", starttime);
            editor.putLong("time", time);
            editor.putString("rid", restlt);
            editor.putInt("type", type);
            editor.putInt("time_out_detail_state", state);
            editor.commit();
        }
    }

    public static String getReconnectSsid(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getString("ssid", "");
        }
        return "";
    }

    /**
     * Returns the srcssid value saved alongside ssid by saveReconnectInfo.
     */
    public static String getReconnectSsidFallback(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getString("srcssid", "");
        }
        return "";
    }

    public static String getReconnectCapabilities(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getString("capabilities", "");
        }
        return "";
    }

    /**
     * Returns 0 both when level is unset and on a null Context.
     */
    public static int getReconnectLevel(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getInt("level", 0);
        }
        return 0;
    }

    /**
     * start_time and time are separate longs from the same saveReconnectInfo call, and both are 0
     * when unset.
     */
    public static long getStartTime(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getLong("start_time", 0);
        }
        return 0;
    }

    public static long getReconnectTime(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getLong("time", 0);
        }
        return 0;
    }

    /**
     * Returns the value saved from the restlt argument, or the empty string.
     */
    public static String getReconnectRid(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getString("rid", "");
        }
        return "";
    }
    /**
     * An absent type reads as -2, but a null Context returns 0.
     */
    public static int getTimeOutDetailType(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            return prefs.getInt("type", -2);
        }
        return 0;
    }

    /**
     * Removes every key in reconnect_info in one commit. Afterwards each reconnect getter returns
     * its default: empty string, 0, or -2 for the type.
     */
    public static void clearReconnectInfo(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("reconnect_info", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Returns true until markGuideShown commits false. No method here sets it back to true.
     */
    public static boolean shouldGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getBoolean("should_guide", true);
    }

    public static void markGuideShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("should_guide", false);
        editor.commit();
    }

    /**
     * Defaults to -1 when no status has been stored.
     */
    public static int getVpnStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getInt("vpn_status", -1);
    }

    public static void setVpnStatus(Context context, int status) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("vpn_status", status);
        editor.commit();
    }

    /**
     * Writes false, so isFloatWindowDataSaverFirstOpened, which defaults to true, reports true
     * only before the first call here.
     */
    public static void markFloatWindowDataSaverOpened(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("float_window_data_saver_first_opened", false);
        editor.commit();
    }

    public static boolean isFloatWindowDataSaverFirstOpened(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getBoolean("float_window_data_saver_first_opened", true);
    }

    /**
     * Stored under the short key speed in constant_vpn, and defaults to on.
     */
    public static boolean isSpeedBallOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getBoolean("speed", true);
    }

    public static void setSpeedBallOn(Context context, boolean speedBallOn) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("speed", speedBallOn);
        editor.commit();
    }

    /**
     * Defaults to false when speed_launcher has not been stored.
     */
    public static boolean isSpeedLauncher(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        return prefs.getBoolean("speed_launcher", false);
    }

    public static void setSpeedLauncher(Context context, boolean speedLauncher) {
        SharedPreferences prefs = context.getSharedPreferences("constant_vpn", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("speed_launcher", speedLauncher);
        editor.commit();
    }

    /**
     * Returns the empty string until saveFirstLoadAppDate runs, and afterwards the year-dayOfYear
     * string it wrote.
     */
    public static String getFirstLoadAppDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("firstLoadAppDate", "");
    }

    /**
     * Builds the year, a dash, then the day of the year (1 to 366) with no zero padding, so the
     * fifth of January ends in -5. It uses the default time zone. Each call overwrites the earlier
     * value, so it keeps the first load date only if it runs once.
     */
    public static void saveFirstLoadAppDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("firstLoadAppDate", Calendar.getInstance().get(Calendar.YEAR) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        editor.commit();
    }

    /**
     * Despite the key name, this holds milliseconds from saveLastShowDeskDate, or 0 if it was
     * never saved.
     */
    public static long getLastShowDeskDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getLong("lastShowDeskDate", 0);
    }

    public static void saveLastShowDeskDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("lastShowDeskDate", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns the empty string when url_debug is absent.
     */
    public static String getUrlDebug(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getString("url_debug", "");
    }

    public static void setRateUsPosition(Context context, int position) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("rate_us_position", position);
        editor.commit();
    }

    /**
     * Defaults to -1 when no position has been stored.
     */
    public static int getRateUsPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getInt("rate_us_position", -1);
    }

    /**
     * Sets a one-way flag: is_show_news becomes true, and isShowNews defaults to false until then.
     */
    public static void markNewsShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_show_news", true);
        editor.commit();
    }

    public static boolean isShowNews(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_show_news", false);
    }


}
