package com.lanrolin.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.h;
import com.lanrolin.R;
import com.lanrolin.otto.model.DownloadEvent;
import com.lanrolin.otto.model.WifiInfoEvent;

import org.a.a.a.c_2;

public final class H5Activity_ extends H5Activity
        implements org.a.a.a.a_2, org.a.a.a.b_2 {

    private final c_2 onViewChangedNotifier_ = new c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c_2 previousNotifier = c_2
                .a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
        setContentView(R.layout.activity_h5);
    }

    private void init_(Bundle savedInstanceState) {
        c_2.a((org.a.a.a.b_2) this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.a.a_2) this);
    }

    public static H5Activity_.H5IntentBuilder createIntentBuilder(Context context) {
        return new H5Activity_.H5IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((org.a.a.b_2.a() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.a.a.a.a_2 hasViews) {
        wvH5 = ((WebView) hasViews.findViewById(R.id.wvH5));
        rlDownloadOverlay = ((RelativeLayout) hasViews.findViewById(R.id.rlDownloadOverlay));
        tvWebViewLoading = ((TextView) hasViews.findViewById(R.id.tvWebViewLoading));
        ivHoverH5 = ((ImageView) hasViews.findViewById(R.id.ivHoverH5));
        ryH5Page = ((RelativeLayout) hasViews.findViewById(R.id.ryH5Page));
        tvDownloadOverlay = ((TextView) hasViews.findViewById(R.id.tvDownloadOverlay));
        rlH5Intro = ((RelativeLayout) hasViews.findViewById(R.id.rlH5Intro));
        View view_rlH5Intro = hasViews.findViewById(R.id.rlH5Intro);
        if (view_rlH5Intro != null) {
            view_rlH5Intro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideIntro();
                }
            });
        }
        init();
    }

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mLoadUrl")) {
                initialUrl = extras_.getString("mLoadUrl");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    @h
    public void wifiConnectionChange(WifiInfoEvent event) {
        super.wifiConnectionChange(event);
    }

    @Override
    @h
    public void downloadApk(DownloadEvent event) {
        super.downloadApk(event);
    }

    public static class H5IntentBuilder {

        private final Intent intent;
        private Context context;
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public H5IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, H5Activity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        public H5Activity_.H5IntentBuilder withLoadUrl(String loadUrl) {
            intent.putExtra("mLoadUrl", loadUrl);
            return this;
        }
    }
}
