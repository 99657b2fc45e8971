/*
 * Inflates its bar layout into itself, keeps the parts it later changes, and forwards each of the
 * four taps to the single listener set with setOnStickyClickListener. Taps do nothing while no
 * listener is set. The host drives everything else. updateStatus maps a search state to the
 * spinner and status text and can bounce the map icon. setFindVisible shows or hides the search
 * entry. showFreeWifiAround fills in and reveals the free-Wi-Fi line until hideFreeWifiAround
 * hides it. The constructor ends by showing the not-searched state.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanrolin.R;

/**
 * Bar above the Wi-Fi list: the online search for free Wi-Fi with its status, the settings and
 * map buttons, and a "free Wi-Fi around" line that leads to the virtual Wi-Fi page.
 */
public class WifiListStickyView extends LinearLayout {

    /**
     * One callback per tappable part of the bar. Each is called from that part's click handler.
     */
    public interface OnStickyClickListener {
        void onFindClick();

        void onSettingClick();

        void onMapClick();

        void onVirtualWifiClick();
    }

    private View topLayout;
    private View findLayout;
    private ProgressBar findProgress;
    private TextView statusText;
    private ImageView mapIcon;
    private View freeAroundLayout;
    private TextView freeAroundText;
    private OnStickyClickListener listener;

    public WifiListStickyView(Context context) {
        this(context, null);
    }

    public WifiListStickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated children under this LinearLayout, so the
        // findViewById calls that follow can find them. This line must come before those lookups.
        LayoutInflater.from(context).inflate(R.layout.layout_wifi_list_sticky, this, true);
        topLayout = findViewById(R.id.rlStickyTop);
        findLayout = findViewById(R.id.llStickyFind);
        findProgress = (ProgressBar) findViewById(R.id.pbStickyFind);
        statusText = (TextView) findViewById(R.id.tvStickyStatus);
        mapIcon = (ImageView) findViewById(R.id.ivStickyMap);
        freeAroundLayout = findViewById(R.id.llStickyFreeAround);
        freeAroundText = (TextView) findViewById(R.id.tvStickyFreeAround);
        // The handlers read listener at tap time, so a listener set after construction still
        // receives clicks.
        bindClicks();
        // Starts in state 0, which shows the search prompt with the spinner hidden.
        updateStatus(0, 0, false);
    }

    private void bindClicks() {
        findLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindClick();
                }
            }
        });
        // The settings icon is only looked up here and is not kept in a field.
        findViewById(R.id.ivStickySetting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });
        mapIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMapClick();
                }
            }
        });
        freeAroundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVirtualWifiClick();
                }
            }
        });
    }

    public void setOnStickyClickListener(OnStickyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Background of the top bar: a drawable or a colour resource.
     */
    public void setBackgroundTop(int res) {
        topLayout.setBackgroundResource(res);
    }

    /**
     * The online search is offered only while some network is there to run it.
     */
    public void setFindVisible(boolean visible) {
        findLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * checkState: 0 not searched, 1 searching, 2 searched (count free Wi-Fi found), 3 stopped for
     * lack of network. updateMap makes the map button bounce to point at new map data.
     */
    public void updateStatus(int checkState, int count, boolean updateMap) {
        // The spinner is visible only in state 1; every other state hides it.
        findProgress.setVisibility(checkState == 1 ? VISIBLE : GONE);
        switch (checkState) {
            case 1:
                statusText.setText(R.string.sticky_searching);
                break;
            case 2:
                // In state 2 a count of 0 shows the none-found text, while a count of 4 puts 4
                // into the found text's placeholder.
                if (count > 0) {
                    statusText.setText(getResources().getString(R.string.sticky_found, count));
                } else {
                    statusText.setText(R.string.sticky_none);
                }
                break;
            case 3:
                statusText.setText(R.string.sticky_no_network);
                break;
            // Any state other than 1 to 3, including 0 and unknown values, falls back to the
            // search prompt.
            default:
                statusText.setText(R.string.sticky_find);
                break;
        }
        if (updateMap) {
            // The bounce plays whatever the state; it is the only effect of updateMap.
            YoYo.with(Techniques.BounceIn).duration(500).playOn(mapIcon);
        }
    }

    public void showFreeWifiAround(String num, String meters) {
        // Both strings go into the text's placeholders as given. The line becomes visible only
        // after its text is set.
        freeAroundText.setText(getResources().getString(R.string.sticky_free_around, num, meters));
        freeAroundLayout.setVisibility(VISIBLE);
    }

    public void hideFreeWifiAround() {
        freeAroundLayout.setVisibility(GONE);
    }
}
