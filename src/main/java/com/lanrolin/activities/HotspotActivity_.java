/*
 * Subclass of HotspotActivity that binds its view fields and click handlers once a layout is set.
 * onCreate swaps in this instance's OnViewChangedNotifier, registers itself as a listener, runs
 * the parent onCreate, and then restores the notifier that was active before. It then sets
 * activity_hotspot_v2, and from then on every setContentView overload notifies the injector. The
 * injector calls onViewChanged, which fills the inherited fields, attaches the listeners and
 * finally calls initialize().
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HotspotActivity_
    extends HotspotActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listener registered during onCreate and is told about
     * every layout change.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is kept and restored after super.onCreate, so the
        // registration below goes to this instance's injector only.
        OnViewChangedNotifier previousBeforeCreateKognitiveInjector = OnViewChangedNotifier.replaceNotifier(injector);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBeforeCreateKognitiveInjector);
        // The layout is set after the parent onCreate has completed, so the binding in
        // onViewChanged runs after it.
        setContentView(R.layout.activity_hotspot_v2);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the layout by any route rebinds every field and
        // runs initialize() again.
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static HotspotActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new HotspotActivity_.IntentBuilder(context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is called here only for the first, non-repeated press of key code 4 on SDK
        // levels below 5; the event still goes to the parent in every case.
        if (((org.androidannotations.api.SdkVersionHelper.getSdkInt()) < 5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fields are read from the current layout; an id the layout lacks yields null, and casting
        // null does not throw.
        toggleButton = ((Button) hasViews.findViewById(R.id.btnHotspot));
        ssidInput = ((EditText) hasViews.findViewById(R.id.etHotspotSSID));
        connectedCountText = ((TextView) hasViews.findViewById(R.id.tvHotspotConnectedNum));
        clientsLayout = ((FrameLayout) hasViews.findViewById(R.id.flPgs));
        passwordInput = ((EditText) hasViews.findViewById(R.id.etHotspotPwd));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        {
            // A listener is attached only when the view exists; tapping the title runs
            // scanClients().
            View view = hasViews.findViewById(R.id.tvTitle);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        scanClients();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnHotspot);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        toggleHotspot();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnBackToHome);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        checkAndExit();
                    }

                }
                );
            }
        }
        // initialize() runs last, so it sees every field assigned and every listener attached
        // above.
        initialize();
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // The explicit component targets this subclass, because only it binds views; start()
            // launches it from the stored context.
            intent = new Intent(context, HotspotActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
