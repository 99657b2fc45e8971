/*
 * Checks that a WifiInfoModel, and an AvailableWifiOtto wrapping one, keep their fields after
 * being put into an Intent, flattened into a Parcel and read back. This is how the model travels
 * as the WIFI_MODEL extra between activities.
 */
package com.lanrolin.model;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Parcel;

import com.lanrolin.otto.model.AvailableWifiOtto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiInfoModelTest {

    @Test
    public void modelSurvivesIntentRoundTrip() {
        ScanResult result = new ScanResult();
        result.SSID = "Cafe";
        result.BSSID = "aa:bb:cc:dd:ee:ff";
        result.capabilities = "[WPA2-PSK-CCMP]";
        result.level = -55;
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(result);
        model.setLocked(true);
        model.setRssi(3);
        model.setType(5);
        model.setScore(80);
        Intent intent = new Intent().putExtra("WIFI_MODEL", model)
                .putExtra("one_key_connect", new AvailableWifiOtto(model));

        // The whole Intent, extras included, is written, and the position is rewound to 0 so
        // reading starts at the first byte written rather than at the end.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unparcelled on first access, so the loader that knows the app's Parcelable
        // classes must be set before the first getParcelableExtra.
        read.setExtrasClassLoader(WifiInfoModel.class.getClassLoader());

        WifiInfoModel copy = read.getParcelableExtra("WIFI_MODEL");
        assertEquals("Cafe", copy.getScanResult().SSID);
        assertEquals(-55, copy.getScanResult().level);
        assertTrue(copy.isLocked());
        assertEquals(3, copy.getRssi());
        assertEquals(5, copy.getType());
        assertEquals(80, copy.getScore());
        // The wrapped model's BSSID coming back shows that AvailableWifiOtto parcels its nested
        // model too.
        AvailableWifiOtto otto = read.getParcelableExtra("one_key_connect");
        assertEquals("aa:bb:cc:dd:ee:ff", otto.getWifiModel().getScanResult().BSSID);
    }
}
