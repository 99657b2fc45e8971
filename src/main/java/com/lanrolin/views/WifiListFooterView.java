/*
 * Builds a footer view whose icon area behaves according to a Mode. Under INDIA the contact text
 * is shown and the icon area starts FWPlanMainActivity_. Under the other mode the contact text is
 * hidden and the icon area starts UserServiceActivity_. Construction binds the views, applies the
 * default INDIA mode and wires the contact text, and setMode reapplies the mode at any later time.
 * Both contact actions log the same tracking event and add the same LogUploader entry before
 * starting the activity.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.freewifiplan.FWPlanMainActivity_;
import com.lanrolin.activities.userservice.UserServiceActivity_;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;

public class WifiListFooterView extends RelativeLayout {
    public enum Mode{
        INDIA,
        INTERNATION
    }

    private TextView contactText;
    private ImageView moreIcon;
    private Context context;
    private RelativeLayout moreLayout;
    /**
     * Defaults to INDIA, so a footer that never gets setMode behaves as INDIA.
     */
    private Mode mode = Mode.INDIA;

    public WifiListFooterView(Context context) {
        this(context, null);
    }

    public WifiListFooterView(Context context, AttributeSet attr) {
        super(context, attr);
        Logger.info("WifiListFooter", "WifiListFooter constructor");
        initView(context);
    }

    /**
     * Inflates into this view; in edit mode the views stay unbound and no listeners are set.
     * refreshMode has to follow bindViews because it dereferences all three view fields.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_wifi_info_footer, this, true);
        if (!isInEditMode()) {
            bindViews();
            refreshMode();
            bindContactClick();
        }
    }

    /**
     * Each call replaces moreLayout's click listener, so switching modes never leaves both actions
     * attached. Any mode other than INDIA takes the else branch.
     */
    private void refreshMode() {
        if(mode==Mode.INDIA) {
            contactText.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.mipmap.img_autowifititle);
            moreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FWPlanMainActivity_.intentBuilder(context).position("wifimain_page").start();
                }
            });
        } else {
            moreIcon.setImageResource(R.mipmap.btn_contactus);
            contactText.setVisibility(View.GONE);
            moreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryTracker.logEvent("wifi_click_contact_bt");
                    LogUploader.events.add("B10");
                    UserServiceActivity_.createBuilder(context).withPosition("wifi_click_contact_bt").start();
                }
            });
        }
    }

    /**
     * Applies the new visibility, icon and listener immediately, not on the next layout pass.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        refreshMode();
    }

    /**
     * The contact text keeps this listener in both modes; under INTERNATION it is only hidden, not
     * unbound.
     */
    private void bindContactClick() {
        contactText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryTracker.logEvent("wifi_click_contact_bt");
                LogUploader.events.add("B10");
                UserServiceActivity_.createBuilder(context).withPosition("wifi_click_contact_bt").start();
            }
        });
    }

    private void bindViews() {
        contactText = (TextView) findViewById(R.id.tvFooterContactUs);
        moreIcon=(ImageView)findViewById(R.id.ivFooterMorePublic);
        moreLayout=(RelativeLayout)findViewById(R.id.rlFooterMorePublic);
    }
}
