/*
 * A RelativeLayout that calls one optional listener after every layout pass.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

    private static final String TAG = KeyboardLayout.class.getSimpleName();

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    private OnKeyboardStateListener stateListener;

    /**
     * Only one listener is kept: a later call replaces it, and null stops the callbacks.
     */
    public void setOnkbdStateListener(OnKeyboardStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != stateListener) {
            // The call happens on every layout pass, including ones where changed is false, and it
            // always passes -1.
            stateListener.onKeyboardStateChanged(-1);
        }
    }
}
