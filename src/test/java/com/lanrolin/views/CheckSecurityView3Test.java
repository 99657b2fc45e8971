/*
 * Drives CheckSecurityView3 through sequences of check positions and records each onCheckResult as
 * "result:desc" in one list, so the order and count of reports compare as a single string.
 * Positions are fed one setCheckSecurityPosition call at a time. The list is shared by every
 * start() in a case, so later reports append to earlier ones.
 */
package com.lanrolin.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanrolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckSecurityView3Test {
    private final List<String> results = new ArrayList<>();
    /**
     * A fresh view per case, since JUnit builds a new test instance for each test method.
     */
    private final CheckSecurityView3 view = new CheckSecurityView3(RuntimeEnvironment.getApplication());

    private void start() {
        view.startCheck(new CheckSecurityView3.CheckListener() {
            @Override
            public void onCheckResult(int result, String desc) {
                results.add(result + ":" + desc);
            }
        });
    }

    @Test
    public void stepsToSecurityCheckedReportSuccessOnce() {
        start();
        // Positions 7 to 9 are intermediate steps: they must report nothing while the third
        // child's left progress bar is shown.
        for (int position : new int[]{7, 8, 9}) {
            view.setCheckSecurityPosition(position);
        }
        assertEquals(0, results.size());
        assertEquals(View.VISIBLE, view.getChildAt(2).findViewById(R.id.pbSignalEnhanceLeft).getVisibility());
        // 6 followed by 1 gives exactly one report, result 0 with an empty desc, printed as "0:".
        view.setCheckSecurityPosition(6);
        view.setCheckSecurityPosition(1);
        assertEquals("[0:]", results.toString());
    }

    @Test
    public void failuresReportTheirPositionAndMessage() {
        start();
        // 8 then 1 reports result 1 with its message, which the second child's subtitle also
        // shows.
        view.setCheckSecurityPosition(8);
        view.setCheckSecurityPosition(1);
        assertEquals("[1:Connection timed out]", results.toString());
        assertEquals("Connection timed out",
                ((TextView) view.getChildAt(1).findViewById(R.id.tvSignalEnhanceSub)).getText().toString());

        // Starting again does not clear results; the sequence 0, 10, -1 must add exactly one
        // report, 10 with "Wi-Fi disconnected", after the earlier one.
        start();
        view.setCheckSecurityPosition(0);
        view.setCheckSecurityPosition(10);
        view.setCheckSecurityPosition(-1);
        assertEquals("[1:Connection timed out, 10:Wi-Fi disconnected]", results.toString());
    }
}
