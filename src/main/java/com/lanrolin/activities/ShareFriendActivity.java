/*
 * Shows a grid of share targets and launches the tapped one with a plain-text send intent, plus a
 * "more" action handled by ShareUtils.shareApp(). setup() is called by ShareFriendActivity_ after
 * the views are bound, and it fills the title bar and the grid. Flurry timed events bracket each
 * visible period between onResume() and onPause(). Back, from either the key or the title bar,
 * finishes the screen.
 */
package com.lanrolin.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.adapter.ShareFriendsAdapter;
import com.lanrolin.model.ShareTargetModel;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ShareUtils;

import java.util.List;

public class ShareFriendActivity extends BaseActivity {
    GridView shareGrid;

    TextView titleView;

    ImageView backButton;

    public void setup() {
        initTitleBar();
        loadShareApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endTimedEvent in onPause(), so each visit is timed under the same event
        // name.
        FlurryTracker.logTimedEvent("setting_share_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("setting_share_page");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here on key-up and finishes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void loadShareApps() {
        final List<ShareTargetModel> targets = ShareUtils.getShareTargetsDefault(getApplicationContext(), 2);

        // With no targets, neither an adapter nor a click listener is set, and the grid stays
        // empty.
        if (targets.size() > 0) {
            ShareFriendsAdapter adapter = new ShareFriendsAdapter(getApplicationContext(), targets);
            shareGrid.setAdapter(adapter);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // FastClickUtil is keyed by position, so rapid repeated taps on the same item
                    // are filtered out.
                    if(!FastClickUtil.isFastClick(position)){
                        if(position>=0 && position<targets.size()){
                            // Position 0 logs "app1", and every other valid position logs "app2".
                            FlurryTracker.logEventWithType("setting_share_click_button", (position == 0 ? "app1" : "app2"));

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // The shared text is the label of the tapped target.
                            intent.putExtra(Intent.EXTRA_TEXT, (targets.get(position)).getLabel());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The component takes getActivityName() as the package and
                            // getIconName() as the class, so the send goes to that exact target.
                            intent.setComponent(new ComponentName(targets.get(position).getActivityName(),
                                    targets.get(position).getIconName()));
                            startActivity(intent);

                            Logger.info("ShareFriendActivity", "  share button  flurry type =" + targets.get(position).getTitle());
                        }

                    }
                }

            });
        }
    }

    public void onMoreClicked() {
        // Keyed on the view id, so a rapid second tap on the more view is dropped.
        if(!FastClickUtil.isFastClick(R.id.tvMore)){
            FlurryTracker.logEventWithType("setting_share_click_button", "more");
            ShareUtils.shareApp(this);
        }
    }

    private void closePage() {
        finish();
    }

    private void initTitleBar() {
        titleView.setText(getString(R.string.activity_share));
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }
}
