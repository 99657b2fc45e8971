/*
 * Chooses the Wi-Fi list icons and status labels. Each of the four icon arrays is ordered low,
 * medium, high, best, so a level of 1 to 4 maps to index 0 to 3. setWifiIcon picks purple or gray,
 * and lock or plain, from the model. setWifiStatusLabel switches a row between a text badge, an
 * image mark or neither, according to a mark type.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.wifilist.WifiListInteractorImpl;

public class WifiIconUtil {
    public static int[] lockPurpleIcons = {R.mipmap.ic_wifilock_purple_low,
            R.mipmap.ic_wifilock_purple_medium,
            R.mipmap.ic_wifilock_purple_high,
            R.mipmap.ic_wifilock_purple_best};
    public static int[] wifiPurpleIcons = {R.mipmap.ic_wifi_purple_low,
            R.mipmap.ic_wifi_purple_medium,
            R.mipmap.ic_wifi_purple_high,
            R.mipmap.ic_wifi_purple_best};
    public static int[] lockGrayIcons = {R.mipmap.ic_wifilock_gray_low,
            R.mipmap.ic_wifilock_gray_medium,
            R.mipmap.ic_wifilock_gray_high,
            R.mipmap.ic_wifilock_gray_best};
    public static int[] wifiGrayIcons = {R.mipmap.ic_wifi_gray_low,
            R.mipmap.ic_wifi_gray_medium,
            R.mipmap.ic_wifi_gray_high,
            R.mipmap.ic_wifi_gray_best};

    /**
     * info.getRssi() is used as a level, not as a dBm reading. It must be 1 to 4; for example, 3
     * selects the high icon. Any value outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static void setWifiIcon(ImageView icon, WifiInfoModel info, boolean isPurple) {
        if (isPurple) {
            if (info.isLocked()) {
                icon.setImageResource(lockPurpleIcons[info.getRssi() - 1]);
            } else {
                icon.setImageResource(wifiPurpleIcons[info.getRssi() - 1]);
            }
        } else {
            if (info.isLocked()) {
                icon.setImageResource(lockGrayIcons[info.getRssi() - 1]);
            } else {
                icon.setImageResource(wifiGrayIcons[info.getRssi() - 1]);
            }
        }
    }

    /**
     * This always uses the lock arrays, and only the colour varies. The level must be 1 to 4, as
     * in setWifiIcon.
     */
    public static void setWifiIconByLevel(ImageView icon, int level, boolean isPurple) {
        if (isPurple) {
            icon.setImageResource(lockPurpleIcons[level - 1]);
        } else {
            icon.setImageResource(lockGrayIcons[level - 1]);
        }
    }

    public static void setWifiStatusLabel(int markType, ImageView labelImage, TextView text,
                                          Context context) {
        // For this switch to compile, the WifiListInteractorImpl constants must differ from each
        // other and from the literals 0 and 5. Any mark type without a case leaves both views
        // exactly as they were.
        switch (markType) {
            case WifiListInteractorImpl.TYPE_OPEN:
            case WifiListInteractorImpl.TYPE_VIP:
                text.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.GONE);
                text.setText(context.getString(R.string.wl_free));
                text.setBackgroundResource(R.drawable.bg_open);

                break;
            case WifiListInteractorImpl.TYPE_OWN:
            case WifiListInteractorImpl.TYPE_SHARED:
                text.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.GONE);
                text.setText(context.getString(R.string.wl_free));
                text.setBackgroundResource(R.drawable.bg_free);

                break;
            // Type 0 is the only case that shows the image mark, using the passed icon, and hides
            // the text.
            case 0:
                text.setVisibility(View.GONE);
                labelImage.setVisibility(View.VISIBLE);
                labelImage.setImageResource(R.mipmap.ic_passed);
                break;
            case WifiListInteractorImpl.TYPE_AUTO:
                text.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.GONE);
                text.setText(context.getString(R.string.wl_free));
                text.setBackgroundResource(R.drawable.bg_open_matched);
                break;
            case WifiListInteractorImpl.TYPE_LOCKED:
                text.setVisibility(View.GONE);
                labelImage.setVisibility(View.GONE);
                break;
            // This gives the same result as the own and shared cases, then continues into the
            // empty default.
            case 5:
                text.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.GONE);
                text.setText(context.getString(R.string.wl_free));
                text.setBackgroundResource(R.drawable.bg_free);
            default:
        }
    }
}
