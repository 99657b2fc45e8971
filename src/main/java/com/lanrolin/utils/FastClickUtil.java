/*
 * Debounces clicks with a 500 ms window held in static state, so every caller in the process
 * shares it, and both overloads read and write the same lastClickTime.
 */
package com.lanrolin.utils;

public class FastClickUtil {
    private static final String TAG = FastClickUtil.class.getSimpleName();
    private static long lastClickTime;
    private static int lastClickId;

    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        long time = curClickTime - lastClickTime;

        Logger.debug("PreventFastClickUtil", "time = " + time);
        // The reference time moves only when a click is accepted: after an accepted click at 1000,
        // a click at 1300 is rejected, and one at 1600 (gap 600) is accepted and becomes the new
        // reference. A gap of 0 counts as accepted.
        if (0 < time && time < 500) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * 判断同一 id 两次点击的间隔，如果小于500，则认为是多次无效点击
     */
    public static boolean isFastClick(int id) {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        long time = curClickTime - lastClickTime;
        // A click on a different id is always accepted and restarts the window for that id, so
        // only repeated clicks on the same id are filtered.
        if (lastClickId != id) {
            lastClickTime = curClickTime;
            lastClickId = id;
            return flag;
        }

        if (0 < time && time < 500) {
            flag = true;
        } else {
            lastClickId = id;
            lastClickTime = curClickTime;
        }
        return flag;
    }

}
