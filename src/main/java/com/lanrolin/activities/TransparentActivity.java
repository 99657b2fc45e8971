/*
 * Shows a see-through tip overlay. The "which_tip" extra picks the message: 0, or a missing extra,
 * shows the location tip, and any other value shows the cellular-data tip. Tapping the overlay or
 * pressing back closes it with a fade-out, and each resume fades it in.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrolin.R;

public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with the transparent
        // style.
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_floatwindow);
        int whichTip = getIntent().getIntExtra("which_tip", 0);
        TextView tvOpenTip = (TextView) findViewById(R.id.tvOpenTip);
        // A missing extra defaults to 0, so the location text is the default.
        String openTipText = whichTip == 0 ? getResources().getString(R.string.transparent_location) : getResources().getString(R.string.transparent_cellular_data);
        tvOpenTip.setText(openTipText);
        findViewById(R.id.floatWindowRl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish, so the exit shows only the fade-out, with no enter
                // animation for the screen underneath.
                overridePendingTransition(0, R.anim.alpha_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
