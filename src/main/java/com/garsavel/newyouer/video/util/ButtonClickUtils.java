/*
 * Throttles repeated taps by comparing the current wall-clock time with the time of the previous
 * call, which is kept in a static field per category. The general and book checks need a 500 ms
 * gap, the intent check 4000 ms, and the overload taking a Context uses a caller-given gap and
 * shows a toast. Each check returns true when the tap may proceed and false when it came too soon.
 */
package com.garsavel.newyouer.video.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 描  述:按钮快速点击工具类
 */
public class ButtonClickUtils {

    private static final int MIN_CLICK_DELAY_TIME = 500;
    public static long lastIntentTime = 0;
    private static long lastClickTime = 0;
    private static long lastBookTime = 0;
    private static Toast toast = null;


    /**
     * lastClickTime is stamped on every call, rejected ones included, so taps at 0, 300 and 700 ms
     * give true, false, false; only a 500 ms pause lets a tap through again.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        lastClickTime = time;
        return flag;
    }

    public static boolean isIntentFastClick() {
        boolean flag = true;
        long time = System.currentTimeMillis();
        long timeD = time - lastIntentTime;
        if (timeD >= 4000) {
            flag = true;
        } else {
            flag = false;
        }
        lastIntentTime = time;
        return flag;
    }

    public static boolean isBookFastClick() {
        boolean flag = true;
        long time = System.currentTimeMillis();
        long timeD = time - lastBookTime;
        if (timeD >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        lastBookTime = time;
        return flag;
    }


    /**
     * 是否快速点击，过快时弹出提示
     */
    public static boolean isFastClick(Context context, long fastTime, String text) {
        // Shares lastClickTime with the no-argument check, so the two throttle each other.
        boolean flag = true;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= fastTime) {
            flag = true;
            Log.d("", "slow");
        } else {
            Log.d("", "fast");
            flag = false;
            showToast(context, text);
        }
        lastClickTime = time;
        return flag;
    }

    /**
     * One static Toast, built from the first context given, is reused so quick warnings replace
     * its text instead of queuing new toasts.
     */
    private static void showToast(Context context, String text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
