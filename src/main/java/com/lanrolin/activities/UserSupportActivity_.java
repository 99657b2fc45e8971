/*
 * Activity subclass that inflates the user support layout, binds its views into the parent's
 * fields and sends their clicks to parent methods. onCreate puts its own OnViewChangedNotifier in
 * place while super.onCreate runs, so this instance is registered as the view-change listener, and
 * then restores the previous notifier. Every setContentView overload notifies that notifier. The
 * notifier then calls onViewChanged, which looks up the views, attaches click handlers and finally
 * calls bindSupportContent. A static builder creates an intent that starts this class.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserSupportActivity_ extends UserSupportActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier before super.onCreate makes the registration in
        // registerHelper_ land on this instance's notifier. Restoring it afterwards puts back
        // whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged through the overridden setContentView. Until this
        // line has run, hintView, contentView and actionButton are null.
        setContentView(R.layout.activity_user_support);
    }

    private void registerHelper_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Entry point for launching this screen. Call builder(context).start(); no extras are set.
     */
    public static UserSupportActivity_.UserSupportIntentBuilder builder(Context context) {
        return new UserSupportActivity_.UserSupportIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. Only on platform versions below 5 is the first back
        // press sent to onBackPressed by hand, and the event still goes to super in every case.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // tvContactUs is stored as hintView and also gets the contact click handler below.
        // tvReport is stored as actionButton and triggers onGotItClicked.
        hintView = ((TextView) hasViews.findViewById(R.id.tvContactUs));
        contentView = ((TextView) hasViews.findViewById(R.id.tvSupportContent));
        actionButton = ((TextView)hasViews.findViewById(R.id.tvReport));
        View view = hasViews.findViewById(R.id.tvReport);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserSupportActivity_.this.onGotItClicked();
                }

            }
            );
        }
        View view1 = hasViews.findViewById(R.id.tvContactUs);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserSupportActivity_.this.onContactClicked();
                }

            }
            );
        }
        // Runs last, so the parent sees all three view fields assigned when it fills in the
        // content.
        bindSupportContent();
    }

    public static class UserSupportIntentBuilder {

        private Context context;
        private final Intent intent;

        public UserSupportIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, UserSupportActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
