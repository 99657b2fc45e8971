/*
 * Checks how PublicVerifyStateModel.notifyConnectState picks a StateCallback method from the state
 * last saved through AppPreferences for the given SSID and BSSID. The callback writes each call's
 * name into one ordered string. save stores a model for a single fixed network with the chosen
 * state, and each notify call reads whatever was saved last.
 */
package com.lanrolin.model;

import android.app.Application;
import android.content.Context;

import com.lanrolin.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicVerifyStateModelTest {

    /**
     * Collects callback names in call order, so one assertion checks both which methods ran and
     * their sequence.
     */
    private final StringBuilder calls = new StringBuilder();

    private final PublicVerifyStateModel.StateCallback callback = new PublicVerifyStateModel.StateCallback() {
        public void onStateMismatch(PublicVerifyStateModel model) {
            calls.append("mismatch;");
        }

        public void onConnectComplete(PublicVerifyStateModel model) {
            calls.append("complete;");
        }

        public void onNeedVerify(PublicVerifyStateModel model) {
            calls.append("verify;");
        }

        public void onNoInternet(PublicVerifyStateModel model) {
            calls.append("nointernet;");
        }
    };

    /**
     * Overwrites the saved verify info, so the next notifyConnectState call sees only this state.
     */
    private void save(Context context, int state) {
        PublicVerifyStateModel model = new PublicVerifyStateModel();
        model.setSsid("Station");
        model.setBssid("aa:bb:cc:dd:ee:ff");
        model.setState(state);
        AppPreferences.savePublicVerifyInfo(context, model);
    }

    @Test
    public void savedStateOfTheSameNetworkPicksTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved yet the result is a mismatch; then state 1 on the same network gives
        // complete, a different BSSID gives mismatch again, -1 gives verify and 0 gives
        // nointernet.
        PublicVerifyStateModel.notifyConnectState(context, callback, "Station", "aa:bb:cc:dd:ee:ff");
        save(context, 1);
        PublicVerifyStateModel.notifyConnectState(context, callback, "Station", "aa:bb:cc:dd:ee:ff");
        // Same SSID but a different BSSID still counts as a mismatch, so both fields must match
        // the saved model.
        PublicVerifyStateModel.notifyConnectState(context, callback, "Station", "11:22:33:44:55:66");
        save(context, -1);
        PublicVerifyStateModel.notifyConnectState(context, callback, "Station", "aa:bb:cc:dd:ee:ff");
        save(context, 0);
        PublicVerifyStateModel.notifyConnectState(context, callback, "Station", "aa:bb:cc:dd:ee:ff");
        assertEquals("mismatch;complete;mismatch;verify;nointernet;", calls.toString());
    }
}
