/*
 * Shows a Toast only after setEnable(true); this static flag is separate from DebugLog's, so each
 * is switched on by its own call. A failure while showing goes to DebugLog.log.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown only while debug mode is on.
 */
public class DebugToast {
    private static boolean mEnable = false;

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static boolean getEnable() {
        return mEnable;
    }

    public static void show(Context context, String message, int duration) {
        if (!mEnable || context == null) {
            return;
        }
        try {
            Toast.makeText(context, message, duration).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
