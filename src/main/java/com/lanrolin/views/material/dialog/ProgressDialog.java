/*
 * Shows a fixed message beside a spinner. Touches outside do not close it, though under the
 * platform's default cancelable setting the back key still does.
 */
package com.lanrolin.views.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lanrolin.R;

/**
 * Spinner with a message, shown while the caller waits for a result.
 */
public class ProgressDialog extends Dialog {
    private final String message;

    public ProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_progress);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tvProgressMessage)).setText(message);
    }
}
