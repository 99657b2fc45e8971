/*
 * Feeds WifiListStickyView's updateStatus a search state, a count and a flag, and checks the
 * status line and progress bar for each state, then the free-around line. The expected texts are
 * the app's English strings.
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

@RunWith(RobolectricTestRunner.class)
public class WifiListStickyViewTest {

    @Test
    public void statusFollowsSearchStateAndCount() {
        WifiListStickyView view = new WifiListStickyView(RuntimeEnvironment.getApplication());
        TextView status = (TextView) view.findViewById(R.id.tvStickyStatus);
        View progress = view.findViewById(R.id.pbStickyFind);

        // State 1 is searching: a fixed text with the progress bar shown.
        view.updateStatus(1, 0, false);
        assertEquals("Searching free Wi-Fi…", status.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // State 2 with a count of 3 puts the count into the text and hides the progress bar.
        view.updateStatus(2, 3, true);
        assertEquals("3 free Wi-Fi found", status.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        // A count of 0 in state 2 has its own text.
        view.updateStatus(2, 0, false);
        assertEquals("No free Wi-Fi found", status.getText().toString());
        // State 3 ignores the count of 5.
        view.updateStatus(3, 5, false);
        assertEquals("No network, search stopped", status.getText().toString());

        // Count and distance arrive as ready strings and are placed into one sentence with a metre
        // unit.
        view.showFreeWifiAround("4", "300");
        assertEquals("4 free Wi-Fi within 300 m",
                ((TextView) view.findViewById(R.id.tvStickyFreeAround)).getText().toString());
    }
}
