package com.lanrolin.autoverify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.lanrolin.interactor.ActionListener;
import com.lanrolin.mainpresenter.AutoVerifyPresenterImpl;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The automatic portal login as the Wi-Fi list starts it, against the stand-in portals (reached
 * through url_debug), with the code arriving by an SMS broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    private StubServer server;
    private ServiceController<AutoVerifyService> service;
    private AutoVerifyPresenterImpl verifier;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        AppPreferences.setDevicePhoneNumber(app, "9876543210");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        verifier = new AutoVerifyPresenterImpl(list, new ActionListener() {
            @Override
            public void showProgress() {
                reports.add("failed");
            }

            @Override
            public void hideProgress() {
                reports.add("signed in");
            }
        });
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Starts the login and plays the system's part: the service runs until the portal sends the SMS. */
    private String startAndAwaitSms(String hotspot, String ssid) throws Exception {
        server.portal.join(hotspot);
        verifier.startVerify(false, "\"" + ssid + "\"", "aa:bb:cc:00:11:22", null);
        assertTrue(verifier.isViewShown());
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(AutoVerifyService.class, start).create().startCommand(0, 1);
        ServiceTestSupport.await(() -> server.portal.lastSms() != null);
        // The portal's answer to the SMS request comes right after the SMS.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        return server.portal.lastSms();
    }

    private void receiveSms(String text) throws Exception {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("5566", text)}).putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        ServiceTestSupport.await(() -> !reports.isEmpty());
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] time = {0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00};
        out.write(time, 0, time.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void ozonePortalSignsInWithTheSmsCode() throws Exception {
        String sms = startAndAwaitSms("ozone", "Ozone Free WiFi");
        assertTrue(verifier.isVerifying());
        receiveSms(sms);
        assertEquals("[signed in]", reports.toString());
        assertTrue(server.portal.isOnline());
        assertFalse(verifier.isViewShown());
        assertEquals(1, verifier.getAttemptCount());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String sms = startAndAwaitSms("vodafone", "Vodafone WiFi");
        String code = sms.replaceAll("\\D", "").substring(0, 6);
        receiveSms(sms.replace(code, code.equals("111111") ? "222222" : "111111"));
        assertEquals("[failed]", reports.toString());
        assertFalse(server.portal.isOnline());
        assertFalse(verifier.isVerifying());
    }
}
