package com.lanrolin.utils;

import com.lanrolin.R;
import com.lanrolin.model.api.ConstantsModel;
import com.lanrolin.utils.http.ApiTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppUpgradeUtilTest extends ApiTestBase {

    private ConstantsModel fetchConstants() throws Exception {
        Recorder answer = new Recorder();
        client.getWithSign("/api/wifi/constants", null, answer);
        return CommUtil.fromJson(answer.await(), ConstantsModel.class);
    }

    @Test
    public void upgradeIsOfferedOnlyWhenTheServerVersionIsNewer() throws Exception {
        int current = DeviceInfoUtils.getAppVersionCode(context);
        server.api.setUpgrade(current, 0, "same build");
        AppUpgradeUtil.checkUpgrade(false, context, fetchConstants());
        assertEquals(context.getString(R.string.upgrade_is_lastest_version), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPreferences.getDownloadIds(context));

        server.api.setUpgrade(current + 1, 0, "new build");
        AppUpgradeUtil.checkUpgrade(false, context, fetchConstants());
        assertTrue(AppPreferences.getDownloadIds(context).endsWith("/app-release.apk"));
        assertEquals(server.baseUrl() + "/files/app-release.apk", AppPreferences.getUpgradeInfoUrl(context));
    }
}
