package com.lanrolin.utils;

import android.app.Application;

import com.lanrolin.db.MyWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommUtilTest {

    private static final String KEY = "REPLACE_WITH_AES_KEY";

    @Test
    public void passwordComesFromOwnOrSharedStore() {
        // stored as WifiDatabaseHelper stores them: lp under the app key, sp with the query key
        MyWifi own = new MyWifi();
        own.setLp(AesCipher.encrypt("mine1234", KEY));
        assertEquals("mine1234", CommUtil.getPwd(own));

        String queryKey = AesCipher.generateKey();
        MyWifi shared = new MyWifi();
        shared.setSp(AesCipher.encrypt(AesCipher.encrypt("shared99", queryKey) + "," + queryKey, KEY));
        assertEquals("shared99", CommUtil.getPwd(shared));

        MyWifi none = new MyWifi();
        none.setSp(AesCipher.encrypt("null," + queryKey, KEY));
        assertEquals("", CommUtil.getPwd(none));
    }

    @Test
    public void ssidAndAppRules() {
        assertTrue(CommUtil.isSameSsid("\"Cafe\"", "Cafe"));
        assertFalse(CommUtil.isSameSsid("Cafe", "Cafe 2"));
        assertTrue(SocialAppFilter.isSocialApp("com.whatsapp"));
        assertFalse(SocialAppFilter.isSocialApp("com.example.notes"));
        assertEquals(TimeUtils.formatDate(1700000000000L),
                TimeUtils.formatDate(TimeUtils.parseDate(TimeUtils.getDayName(1700000000000L)).getTime()));
    }
}
