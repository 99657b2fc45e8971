/*
 * A RelativeLayout with one optional TouchEventListener that sees each touch before normal
 * dispatch. When the listener returns true, the event is swallowed.
 */
package com.lanrolin.utils.windows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the floating-ball layouts. Every touch that reaches the window goes to the
 * TouchEventListener first; the children get it unless the listener reports it consumed.
 */
public class ViewContainer extends RelativeLayout {

    public interface TouchEventListener {
        boolean handleTouch(MotionEvent event);
    }

    private TouchEventListener touchEventListener;

    public ViewContainer(Context context) {
        super(context);
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null removes the listener.
     */
    public void setOnTouchEvent(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true here skips super.dispatchTouchEvent, so neither this layout's own
        // intercept and touch handling nor any child sees that event.
        if (touchEventListener != null && touchEventListener.handleTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
