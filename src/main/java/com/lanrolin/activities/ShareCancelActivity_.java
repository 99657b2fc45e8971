/*
 * Wires ShareCancelActivity to its layout through AndroidAnnotations. onCreate() reads the
 * "infoModel" extra, runs the parent's creation and then sets the content view. Setting the
 * content view fires onViewChanged(), which looks up every view by id and calls setup(). Because
 * setup() runs only from onViewChanged(), the parent's initialization sees the injected extras and
 * the bound views.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareCancelActivity_ extends ShareCancelActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the listener registered in injectAndSetup()
        // attach to onViewChangedNotifier_. The previous notifier is restored once
        // super.onCreate() returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndSetup(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate(), so the override below notifies the listener, and
        // onViewChanged() binds the views and runs setup().
        setContentView(R.layout.activity_sharecancel);
    }

    private void injectAndSetup(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the parent call, so the views are bound
        // whichever form is used.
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
        // On SDK levels below 5, a first back press (repeat count 0) is turned into
        // onBackPressed(). The event is still passed to the parent's onKeyDown in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null. setup() is called last because it
        // uses these fields.
        applyTitle = ((TextView) hasViews.findViewById(R.id.tvSCApplyTitle));
        mailIcon = ((ImageView) hasViews.findViewById(R.id.ivSCSubmitmail));
        macIcon = ((ImageView) hasViews.findViewById(R.id.ivSCSubmitmac));
        ssidLabel = ((TextView) hasViews.findViewById(R.id.tvSCSubmitSSID));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        pwdLabel = ((TextView) hasViews.findViewById(R.id.tvSCSubmitPwd));
        pwdIcon = ((ImageView) hasViews.findViewById(R.id.ivSCSubmitPwd));
        mailLabel = ((TextView) hasViews.findViewById(R.id.tvSCSubmitmail));
        macLabel = ((TextView) hasViews.findViewById(R.id.tvSCSubmitmac));
        ssidIcon = ((ImageView) hasViews.findViewById(R.id.ivSCSubmitSSID));
        mailInput = ((EditText) hasViews.findViewById(R.id.etSCSubmitmail));
        macInput = ((EditText) hasViews.findViewById(R.id.etSCSubmitmac));
        applyButton = ((Button) hasViews.findViewById(R.id.btSCApply));
        submitButton = ((Button) hasViews.findViewById(R.id.btSCSubmit));
        submitLayout = ((LinearLayout) hasViews.findViewById(R.id.llSCSubmit));
        applyLayout = ((LinearLayout) hasViews.findViewById(R.id.llSCApply));
        pwdInput = ((EditText) hasViews.findViewById(R.id.etSCSubmitPwd));
        ssidInput = ((EditText) hasViews.findViewById(R.id.etSCSubmitSSID));
        setup();
    }

    private void injectExtras() {
        Bundle args_ = getIntent().getExtras();
        // With no extras, or no "infoModel" key, wifiInfo keeps its previous value.
        if (args_!= null) {
            if (args_.containsKey("infoModel")) {
                wifiInfo = ((WifiInfoModel) args_.getParcelable("infoModel"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so that wifiInfo follows the new intent; setup() is not rerun.
        super.setIntent(newIntent);
        injectExtras();
    }

}
