/*
 * Shows short toasts from a string or a string resource, optionally centred, always built with the
 * application context, so the toast holds that rather than the context passed in.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 显示Toast
     */
    public static void showToast(Context context,String text){
        Toast.makeText(context.getApplicationContext(),text,Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context,int resId){
        Toast.makeText(context.getApplicationContext(),resId,Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(Context context,int resId){
        Toast initToast = Toast.makeText(context.getApplicationContext(),resId,Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen.
        initToast.setGravity(Gravity.CENTER,0,0);
        initToast.show();
    }

    /**
     * duration is passed straight to Toast.makeText, which expects LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(Context context,String text ,int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }



}
