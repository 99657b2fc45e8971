/*
 * Wires ShareFriendActivity to its layout through AndroidAnnotations. onCreate() registers this
 * object as the view listener, runs the parent's creation and then sets the content view. The
 * content-view override triggers onViewChanged(), which binds the title, grid and back views,
 * attaches the more click handler and calls setup(). The nested Builder starts this activity from
 * a given context.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareFriendActivity_ extends ShareFriendActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lets injectAndSetup() register onto this activity's own notifier. The
        // previous notifier is restored after super.onCreate().
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndSetup(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_share_friend);
    }

    private void injectAndSetup(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first back press also calls onBackPressed(); the event then goes on
        // to the parent.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        shareGrid = ((GridView) hasViews.findViewById(R.id.gvShareFriends));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        {
            View view = hasViews.findViewById(R.id.tvMore);
            // The more view is optional: when the layout lacks it, no click handler is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFriendActivity_.this.onMoreClicked();
                    }

                }
                );
            }
        }
        // Runs last, after all fields are assigned, because setup() fills the title and the grid.
        setup();
    }

    public static ShareFriendActivity_ .Builder createBuilder(Context context) {
        return new ShareFriendActivity_ .Builder(context);
    }

    public static class Builder {

        private final Intent intent;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            // The explicit intent targets this subclass, which does the view binding, rather than
            // ShareFriendActivity itself.
            intent = new Intent(context, ShareFriendActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
