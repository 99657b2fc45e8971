/*
 * Shows short toasts through one shared static Toast, cancelling any previous one first so rapid
 * calls replace rather than queue; the application context is used so the toast holds no activity.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast sToast = null;
    
    public static void showToast(final Context context, final String msg) {
        cancelToast();
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
    
    public static void showToastResId(final Context context, final int resId) {
        cancelToast();
        sToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        sToast.show();
    }
    
    private static void cancelToast() {
        if (null != sToast) {
            sToast.cancel();
            sToast = null;
        }
    }
}
