package com.lanrolin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrolin.utils.udid.OpenUDID_manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Facts about the device and the installed app.
 */
public class DeviceInfoUtils {

    private static final String TAG = "DeviceInfoUtils";

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "no package info: " + e.getMessage());
            return 0;
        }
    }

    /**
     * The open UDID, once OpenUDID_manager.sync has run ("" before).
     */
    public static String getUdid() {
        String udid = OpenUDID_manager.getOpenUDID();
        return udid == null ? "" : udid;
    }

    /**
     * The SIM's subscriber id; without the permission to read it, its MCC+MNC (the part callers read).
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String id = null;
        try {
            id = tm.getSubscriberId();
        } catch (SecurityException e) {
            Logger.warn(TAG, "subscriber id not readable");
        }
        if (TextUtils.isEmpty(id)) {
            id = tm.getSimOperator();
        }
        return id == null ? "" : id;
    }

    /**
     * The phone's device id, or ANDROID_ID where the device id may not be read.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                Logger.warn(TAG, "device id not readable");
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The device info web pages ask for: JSON, AES-encrypted with the app key, Base64.
     */
    public static String buildHeader(Context context) throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        JSONObject json = new JSONObject();
        try {
            json.put("udid", getUdid());
            json.put("deviceId", getDeviceId(context));
            json.put("versionCode", getAppVersionCode(context));
            json.put("versionName", AndroidUtil.getAppVersionName(context));
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("os", Build.VERSION.SDK_INT);
            json.put("lang", Locale.getDefault().getLanguage());
            json.put("country", AppPreferences.getCountry(context));
            String subscriberId = getSubscriberId(context);
            json.put("mcc", subscriberId.length() >= 3 ? subscriberId.substring(0, 3) : "");
        } catch (JSONException e) {
            Logger.e(TAG, "header: " + e.getMessage());
        }
        return AesCipher.encrypt(json.toString(), "REPLACE_WITH_AES_KEY");
    }
}
