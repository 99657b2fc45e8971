/*
 * Shows the About page. The view fields start null and are filled by a subclass before setupUi
 * runs. setupUi then sets the title, makes the back button close the page and writes the app
 * version name into the version text.
 */
package com.lanrolin.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.AndroidUtil;

public class AboutActivity extends BaseActivity {

    TextView titleView;

    ImageView backButton;

    TextView versionView;

    void setupUi() {
        initUi();
    }

    private void initUi() {
        initState();
        bindContent();
        initExtras();
        initBehavior();
    }

    private void initExtras() {
    }

    private void initBehavior() {
    }

    private void closePage() {
        finish();
    }

    private void bindContent() {
        titleView.setText(R.string.setting_about_title);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        // The version name is passed as a format argument to the setting_about_version string
        // resource.
        versionView.setText(getString(R.string.setting_about_version, AndroidUtil.getAppVersionName(this)));
    }

    private void initState() {
    }
}
