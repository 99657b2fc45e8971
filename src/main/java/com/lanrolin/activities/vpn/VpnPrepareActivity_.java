/*
 * Subclass that wires up the prepare screen. It binds the content text and start button from the
 * layout, hooks the start and close clicks to the parent's methods, and then shows the content.
 * Setting the layout in onCreate fires the view-changed notifier, and its callback does the
 * binding, so every view field is set before showContent runs.
 */
package com.lanrolin.activities.vpn;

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

public final class VpnPrepareActivity_
    extends VpnPrepareActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its own notifier is made current only while super.onCreate runs, so the listener
        // registered in registerInjector attaches to it. The previous notifier is restored before
        // setContentView fires this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_vpn_prepare);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is set, so onViewChanged binds
        // the fields against the new view tree.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 does a first, unrepeated back press call onBackPressed
        // directly; the key event still goes on to the default handling.
        if (((SdkVersionHelper.getSdkInt()<5)&&((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.contentView = ((TextView) hasViews.findViewById(R.id.tvContent));
        this.nextButton = ((TextView) hasViews.findViewById(R.id.btnStartVpn));
        {
            View view = hasViews.findViewById(R.id.btnStartVpn);
            // Click handlers are attached only when the view exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VpnPrepareActivity_.this.startVpnPermission();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivClose);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VpnPrepareActivity_.this.onCloseClicked();
                    }

                }
                );
            }
        }
        showContent();
    }

}
