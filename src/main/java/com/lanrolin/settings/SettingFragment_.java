/*
 * Wires SettingFragment's views and click actions without hand-written lookups. onCreate registers
 * the fragment as a listener on its own notifier. onCreateView supplies the root view.
 * onViewCreated fires the notifier, and onViewChanged then looks up each field by id, forwards
 * clicks to SettingFragment's handler methods and finishes with initHelper. Every lookup goes
 * through findViewById and the stored rootView, so the binding depends on onCreateView having run
 * first. Instances come from the nested Builder, which attaches an arguments Bundle.
 */
package com.lanrolin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolin.R;
import com.lanrolin.views.RateUsView;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates R.layout.fragment_more, binds the fields and click handlers of
 * SettingFragment, and then calls initHelper. Create it through builder() rather than using
 * SettingFragment directly.
 */
public final class SettingFragment_ extends SettingFragment implements HasViews, OnViewChangedListener {
    /**
     * Set by onCreateView and read by findViewById; onViewChanged receives this fragment as its
     * HasViews, so every lookup there resolves against this root.
     */
    private View rootView;
    /**
     * Per-instance notifier: onCreate registers the listener into it and onViewCreated notifies
     * it, so binding reruns each time the view is created.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    /**
     * The Builder constructor is private, so this is the only way to obtain a Builder and through
     * it a fragment.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has set rootView, so lookups made before the view exists
        // find nothing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while dependencies register, and the previous
        // notifier is then restored. Nested injections therefore do not pick up this fragment's
        // listener.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Registration happens while injector is the current notifier, so this fragment is added
        // to injector rather than to whichever notifier was current before.
        injectDependencies(savedInstanceState);
        // super.onCreate also runs inside the swap, so any listener registered during it joins
        // this fragment's notifier as well.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. The layout is inflated only when the
        // superclass returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
        }
        return rootView;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Adds this fragment to whichever notifier is current at call time; when called from
        // onCreate, that is injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged, which binds the fields and then calls initHelper. It must run
        // after super.onViewCreated, once the view is attached.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are plain casts of lookup results: an id absent from the layout leaves the field
        // null, and a view of another type throws ClassCastException here.
        rateUsView = (RateUsView) hasViews.findViewById(R.id.ruStar);
        ivAutoWifiIntro = (ImageView) hasViews.findViewById(R.id.ivAutoWifiIntro);
        swtNotification = (SwitchButton) hasViews.findViewById(R.id.swtNotification);
        vSplitLineAuto = hasViews.findViewById(R.id.vSplitLineAuto);
        llAutoWifi = (LinearLayout) hasViews.findViewById(R.id.llAutoWifi);
        // Each click target is optional. An id missing from the layout leaves that action unbound
        // instead of crashing.
        View view = hasViews.findViewById(R.id.llToolBox);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.llToolBox();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlAvailableShow);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlAvailableShow();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlAbout);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlAbout();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlUpdate);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlUpdate();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlHelpCenter);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.openHelpCenter();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlNotificationSwitch);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlNotificationSwitch();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlSpeedBall);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlSpeedBall();
                }
            });
        }
        view = hasViews.findViewById(R.id.rlInvite);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.rlInvite();
                }
            });
        }
        // llAutoWifi is both a bound field and a click target, so the same id is looked up a
        // second time.
        view = hasViews.findViewById(R.id.llAutoWifi);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingFragment_.this.llAutoWifi();
                }
            });
        }
        // Runs last, after every field is assigned, because the initialisation chain dereferences
        // the switch and the rating view.
        initHelper();
    }

    /**
     * Each Builder owns one Bundle, and nothing here adds to it; calling build twice hands that
     * same Bundle object to both fragments.
     */
    public static class Builder {
        private Bundle args;

        private Builder() {
            this.args = new Bundle();
        }

        /**
         * Returns the generated subclass with an empty arguments Bundle attached.
         */
        public SettingFragment build() {
            // Creates the generated subclass typed as SettingFragment, so callers receive the
            // bound version while depending only on the base type.
            SettingFragment fragment = new SettingFragment_();
            fragment.setArguments(this.args);
            return fragment;
        }

    }
}
