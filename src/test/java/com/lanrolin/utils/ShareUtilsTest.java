package com.lanrolin.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lanrolin.R;
import com.lanrolin.model.ShareTargetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUtilsTest {

    private static void install(Context context, String pkg, String activity, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void targetsAreTheKnownInstalledAppsInPriorityOrder() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.notes", "com.example.notes.Share", "Notes");
        install(context, "com.facebook.katana", "com.facebook.Share", "Facebook");
        install(context, "com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");

        List<ShareTargetModel> targets = ShareUtils.getShareTargets(context, 0, "hello");
        assertEquals(2, targets.size());
        ShareTargetModel first = targets.get(0);
        assertEquals("com.whatsapp", first.getActivityName());
        assertEquals("com.whatsapp.ContactPicker", first.getIconName());
        assertEquals("WhatsApp", first.getPackageName());
        assertEquals("hello", first.getLabel());
        assertEquals(R.drawable.ic_share_whatsapp, first.getShareCode());
        assertEquals("com.facebook.katana", targets.get(1).getActivityName());

        assertEquals(1, ShareUtils.getShareTargetsDefault(context, 1).size());
    }
}
