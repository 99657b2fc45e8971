/*
 * Holds the title, content, button texts and listeners in fields and copies them onto views that
 * exist only after onCreate inflates the layout. Each setter stores its value and calls refresh,
 * which does nothing until the views exist. onCreate calls refresh once at the end, so values set
 * before showing still appear. A button stays hidden while its text is null. A visible button runs
 * its listener, if any, and then dismisses the dialog.
 */
package com.lanrolin.views.material;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanrolin.R;

/**
 * Two-button dialog with an optional title. A tap on either button runs its listener and then
 * closes the dialog.
 */
public class DialogMaterial extends Dialog {
    /**
     * Fixed at construction; a null title hides the title view.
     */
    private final String title;
    private String content;
    private String negativeText, positiveText;
    private View.OnClickListener negativeListener, positiveListener;
    private TextView titleView, contentView, negativeView, positiveView;

    public DialogMaterial(Context context, String content) {
        this(context, content, null);
    }

    public DialogMaterial(Context context, String content, String title) {
        super(context);
        this.content = content;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_material);
        titleView = (TextView) findViewById(R.id.tvDialogTitle);
        contentView = (TextView) findViewById(R.id.tvDialogContent);
        negativeView = (TextView) findViewById(R.id.tvDialogNegative);
        positiveView = (TextView) findViewById(R.id.tvDialogPositive);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(negativeListener, v);
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(positiveListener, v);
            }
        });
        refresh();
    }

    private void onButtonClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismisses even when there is no listener, and only after the listener has run.
        dismiss();
    }

    /**
     * Texts set before the dialog is first shown are applied when its views are created.
     */
    private void refresh() {
        // contentView stays null until onCreate has run, so it marks whether the views exist yet.
        if (contentView == null) {
            return;
        }
        contentView.setText(content);
        negativeView.setText(negativeText);
        negativeView.setVisibility(negativeText == null ? View.GONE : View.VISIBLE);
        positiveView.setText(positiveText);
        positiveView.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        this.content = content;
        refresh();
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        refresh();
    }

    /**
     * Setting a non-null text is what makes the positive button visible.
     */
    public void setPositiveText(String text) {
        this.positiveText = text;
        refresh();
    }

    public void setPositiveListener(View.OnClickListener listener) {
        // Changes no view, so no refresh is needed; the click handler reads this field at tap
        // time.
        this.positiveListener = listener;
    }
}
