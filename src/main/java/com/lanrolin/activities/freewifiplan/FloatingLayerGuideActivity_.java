/*
 * Wraps FloatingLayerGuideActivity with its layout and view lookup. onCreate makes its own
 * notifier current while the parent's onCreate runs, so this activity registers on it, then
 * restores the previous notifier and sets the layout. Setting the layout fires onViewChanged,
 * which fills the four view fields and then calls init(). Unlike the other wrappers it reads no
 * intent extras and offers no intent builder.
 */
package com.lanrolin.activities.freewifiplan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FloatingLayerGuideActivity_
    extends FloatingLayerGuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so the view fields are null during
        // it.
        setContentView(R.layout.activity_fwp_floating_layer_guide);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Below SDK level 5 a first back key-down routes to onBackPressed, which here closes with
        // the fade.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // All lookups precede init(), which reads tvTip, tvGotIt and ivRlMain; rlMain is filled
        // but init does not use it.
        this.tvGotIt = ((TextView) finder.findViewById(R.id.tvGotIt));
        this.rlMain = ((RelativeLayout) finder.findViewById(R.id.rlMain));
        this.ivRlMain = ((ImageView) finder.findViewById(R.id.ivRlMain));
        this.tvTip = ((TextView) finder.findViewById(R.id.tvTip));
        init();
    }

}
