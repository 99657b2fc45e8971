/*
 * Shows the user agreement as a bundled HTML asset in a WebView, under a title bar whose back
 * button closes the page. The views are assigned by a subclass before setupUi runs.
 */
package com.lanrolin.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;

public class AgreementActivity extends BaseActivity {

    TextView titleView;

    ImageView backButton;

    WebView webView;

    void setupUi() {
        initExtras();
        bindHeader();
        loadAgreement();
    }

    private void initExtras() {
    }

    private void bindHeader() {
        setTextFromRes(titleView, R.string.agreement);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.this.finish();
            }
        });
    }

    private void loadAgreement() {
        // JavaScript is turned on before loading, so any script in the bundled asset runs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/agreement.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
