/*
 * Subclass that gives ReportSuccessActivity its layout and click handling. During super.onCreate
 * its own view-change notifier is made current, so the listener registered in init_ attaches to
 * this instance. The notifier is then restored and setContentView inflates
 * activity_report_success. Each setContentView overload fires onViewChanged, which binds the close
 * icon to closeNow and then calls finishDelayed.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportSuccessActivity_
    extends ReportSuccessActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is current are called from every
     * setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReportSuccessActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both init_ and super.onCreate: registrations made there go to this
        // instance's notifier rather than whichever one was current before, and the old notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it goes through the overridden setContentView, so
        // onViewChanged runs once the layout exists.
        setContentView(R.layout.activity_report_success);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        // The notification comes after the superclass has set the content, so findViewById in
        // onViewChanged can already see the inflated views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is routed to onBackPressed, but only on the first event of a
        // press (repeat count 0); the event is passed to the superclass in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        View view_ivClose = ((View) hasViews.findViewById(R.id.ivClose));
        // If the layout has no ivClose view, no click listener is set, but finishDelayed below
        // still runs.
        if (view_ivClose!= null) {
            view_ivClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closeNow();
                }

            }
            );
        }
        finishDelayed();
    }

}
