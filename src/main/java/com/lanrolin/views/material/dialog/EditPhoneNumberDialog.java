/*
 * Builds its views in onCreate and refills the field with the saved number each time the dialog
 * starts, so reopening it drops unsaved edits. A text watcher keeps confirm enabled only while the
 * trimmed text is non-empty, and onStart sets the same state directly after loading. Confirm trims
 * the number, stores it, passes it to the listener and dismisses.
 */
package com.lanrolin.views.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.AppPreferences;

/**
 * Asks for the device's phone number, the one auto-verify logs in with. Confirm saves it
 * (AppPreferences.setDevicePhoneNumber), reports it to the OnInputListener and closes; it is
 * enabled once a number is typed. The field starts with the saved number.
 */
public class EditPhoneNumberDialog extends Dialog {

    public interface OnInputListener {
        void onInput(String deviceNumber);
    }

    /**
     * Used only to fill the title.
     */
    private final int step;
    private OnInputListener inputListener;
    private EditText numberInput;
    private TextView confirmView;

    /**
     * @param step the free Wi-Fi plan step the number belongs to, shown in the title
     */
    public EditPhoneNumberDialog(Context context, int step) {
        super(context);
        this.step = step;
    }

    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_edit_phone_number);
        ((TextView) findViewById(R.id.tvPhoneTitle)).setText(getContext().getString(R.string.phone_dialog_title, step));
        numberInput = (EditText) findViewById(R.id.etPhoneNumber);
        confirmView = (TextView) findViewById(R.id.tvPhoneConfirm);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before the length check, so input that is only spaces leaves
                // confirm disabled.
                confirmView.setEnabled(s.toString().trim().length() > 0);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                // Saved before the listener runs, so a listener that reads the preferences sees
                // the new number.
                AppPreferences.setDevicePhoneNumber(getContext(), number);
                if (inputListener != null) {
                    inputListener.onInput(number);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the views exist here. Loading the saved number this way
        // replaces whatever was last typed.
        numberInput.setText(AppPreferences.getDevicePhoneNumber(getContext()));
        confirmView.setEnabled(numberInput.getText().toString().trim().length() > 0);
    }
}
