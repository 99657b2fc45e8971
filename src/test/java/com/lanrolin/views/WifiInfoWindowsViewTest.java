/*
 * Walks WifiInfoWindowsView through its show and hide calls. After each step it checks the state
 * getCurrentState reports, the checking panel's visibility, the shimmer, and the unverified tag's
 * text.
 */
package com.lanrolin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.interfaces.WifiInfoWindowsStatus.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoWindowsViewTest {

    @Test
    public void statesSwitchPanelsShimmerAndTag() {
        WifiInfoWindowsView view = new WifiInfoWindowsView(RuntimeEnvironment.getApplication());
        ShimmerRelativeLayout shimmer = (ShimmerRelativeLayout) view.findViewById(R.id.sflConnectedChecking);
        TextView tag = (TextView) view.findViewById(R.id.tvConnectPublicUnVerifyTag);
        // The tag's text as inflated, kept to check that a later state restores it.
        String unverified = tag.getText().toString();

        // hideSearch after a search must return to the plain unconnected state.
        view.showUnConnectSearch();
        view.hideSearch();
        assertEquals(ConnectionState.UnConnectNormal, view.getCurrentState());

        view.showPublicChecking();
        // Only containment is checked, so the padded name may be shown trimmed or inside a longer
        // text.
        view.setConnectPublicCheckingSSID(" Cafe ");
        assertTrue(shimmer.isShimmering());
        assertTrue(((TextView) view.findViewById(R.id.tvConnectPublicCheckingSSID)).getText().toString().contains("Cafe"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.vConnectPublicChecking).getVisibility());
        // Completing the connection must stop the shimmer and remove the checking panel.
        view.showConnectComplete();
        assertFalse(shimmer.isShimmering());
        assertEquals(View.GONE, view.findViewById(R.id.vConnectPublicChecking).getVisibility());
        // Here hideSearch must leave the completed state as it is, unlike after the search at the
        // start.
        view.hideSearch();
        assertEquals(ConnectionState.ConnectComplete, view.getCurrentState());

        view.showPublicUnVerify();
        // showNoInternet must replace the unverified state.
        view.showNoInternet();
        assertEquals(ConnectionState.ConnectNoInternet, view.getCurrentState());
        view.showPublicUnVerify();
        // After the unmatched variant the tag must show its inflated text again.
        view.showPublicUnVerifyUnMatched();
        assertEquals(unverified, tag.getText().toString());
    }
}
