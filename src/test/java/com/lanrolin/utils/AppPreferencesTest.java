package com.lanrolin.utils;

import android.app.Application;
import android.content.Context;

import com.lanrolin.model.UrlConfigParser;
import com.lanrolin.model.UrlEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void speedTestUrlsComeFromTheSavedAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, UrlConfigParser.loadUrlEntries(context).size());
        UrlConfigParser.saveUrlsJson(context,
                "{\"code\":\"1000\",\"urls\":[{\"url\":\"http://files.test/a.bin\"},{\"url\":\"http://files.test/b.bin\"}]}");
        List<UrlEntry> entries = UrlConfigParser.loadUrlEntries(context);
        assertEquals(2, entries.size());
        assertEquals("http://files.test/b.bin", entries.get(1).getUrl());
    }
}
