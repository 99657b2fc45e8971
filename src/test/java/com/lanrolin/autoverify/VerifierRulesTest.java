package com.lanrolin.autoverify;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.c.HttpRequest;
import com.lanrolin.autoverify.receiver.SMSReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which verifier an SSID gets, and which code each portal's SMS yields. */
@RunWith(RobolectricTestRunner.class)
public class VerifierRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ssidsPickTheirVerifier() {
        String[] ssids = {"Ozone Free", "RZONE-Mall", "RailWire Wi-Fi", "Wanda@FFAN", "Tata Docomo WiFi", "Vodafone WiFi", "Home Net", "DDN-Hotspot", "Joispot"};
        int[] types = {2, 3, 1, -2, 4, 6, 0, 0, 0};
        for (int i = 0; i < ssids.length; i++) {
            assertEquals(ssids[i], types[i], WifiAutoVerifyHelper.getWifiVerifyType(ssids[i]));
        }
        WifiAutoVerifyHelper.ddnJoispotEnabled = true;
        try {
            assertEquals(-1, WifiAutoVerifyHelper.getWifiVerifyType("DDN-Hotspot"));
            assertEquals(5, WifiAutoVerifyHelper.getWifiVerifyType("Joispot"));
        } finally {
            WifiAutoVerifyHelper.ddnJoispotEnabled = false;
        }

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Airtel");
        assertFalse(WifiAutoVerifyHelper.isWifiCanAutoVerify(app, "Vodafone WiFi"));
        assertTrue(WifiAutoVerifyHelper.isWifiCanAutoVerify(app, "Ozone Free"));
        assertFalse(WifiAutoVerifyHelper.isWifiCanAutoVerify(app, "Joispot"));
        shadowOf(telephony).setSimOperatorName("Vodafone IN");
        assertTrue(WifiAutoVerifyHelper.isWifiCanAutoVerify(app, "Vodafone WiFi"));
    }

    @Test
    public void aPortalsCookieIsSentBackByNameWithItsLatestValue() throws Exception {
        final List<String> sent = new ArrayList<>();
        HttpServer portal = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        portal.createContext("/", ex -> {
            sent.add(ex.getRequestHeaders().getFirst("Cookie"));
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + sent.size() + "; Path=/; HttpOnly");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        portal.start();
        final int[] answers = {0};
        RequestCallback counter = new RequestCallback() {
            public void onSuccess(String url, String response) { answers[0]++; }
            public void onFailure(int httpCode, String url, String response) { answers[0]++; }
            public void onError() { answers[0]++; }
        };
        try {
            for (int i = 1; i <= 3; i++) {
                new HttpRequest(null, app).get("http://localhost:" + portal.getAddress().getPort() + "/login", false, counter);
                for (int wait = 0; wait < 500 && answers[0] < i; wait++) {
                    Thread.sleep(10);
                    shadowOf(getMainLooper()).idle();
                }
            }
        } finally {
            portal.stop(0);
        }
        assertEquals(Arrays.asList(null, "sid=1", "sid=2"), sent);
    }

    @Test
    public void smsTextsYieldThePortalsCode() {
        final List<String> codes = new ArrayList<>();
        SMSReceiver receiver = new SMSReceiver() {
            @Override
            public void onCodeReceived(String code) {
                codes.add(code);
            }
        };
        String[] texts = {"Your RailWire Wi-Fi code is 1234", "【飞凡】您的验证码是654321",
                "Joister verification code 4321 for 9876543210", "Your Joister Wi-Fi password is 12345678",
                "Your Vodafone WiFi password is 246810 valid for 24 hours", "Your Ozone WiFi OTP is 135790", "Call 98765 now"};
        app.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        for (String text : texts) {
            app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", new Object[]{com.lanrolin.wifilist.AutoLoginTest.pdu("5566", text)}).putExtra("format", "3gpp"), null);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("[1234, 654321, 4321, 12345678, 246810, 135790]", codes.toString());
    }
}
