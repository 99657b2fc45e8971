/*
 * Subclass that wires the show-desk settings page. It makes its own OnViewChangedNotifier current
 * while registering itself in onCreate, restores the previous one and then sets the layout. After
 * that, every setContentView overload notifies it. onViewChanged binds the two switches, the back
 * button and the title, makes each switch's surrounding row toggle that switch, and then calls
 * setupViews.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvailableShowSettingActivity_
    extends AvailableShowSettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectExtras uses the current notifier, so viewInjector is made current
        // first and the previous one is restored after the parent onCreate.
        OnViewChangedNotifier previousTransientState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousTransientState);
        setContentView(R.layout.activity_available_show_setting);
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // On SDK levels below 5, the first back key press is also sent to onBackPressed.
        if ((SdkVersionHelper.getSdkInt() < 5) && ((i == KeyEvent.KEYCODE_BACK) && (keyevent.getRepeatCount() == 0)) ) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        launcherSwitch = ((SwitchButton) hasViews.findViewById(R.id.swtAvailableLauncher));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        showDeskSwitch = ((SwitchButton) hasViews.findViewById(R.id.swtShowDesk));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        {
            View view = hasViews.findViewById(R.id.rlShowDeskSwitch);
            // A row missing from the layout is skipped without error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        // toggleShowDesk calls setChecked on the switch, so the same change
                        // listener handles a row tap.
                        toggleShowDesk();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlAvailableLauncherSwitch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        toggleLauncher();
                    }

                });
            }
        }
        // setupViews runs last because it reads all four fields and binds listeners on the
        // switches.
        setupViews();
    }

}
