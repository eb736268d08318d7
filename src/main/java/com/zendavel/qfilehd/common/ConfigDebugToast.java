package com.zendavel.qfilehd.common;

import android.content.Context;
import android.widget.Toast;

import com.lanmetro.debugtools.DebugLog;

/**
 * A toast for debugging, shown only while the app's debug-toast setting
 * (SystemConfig.ENABLE_DEBUG_TOAST, the "debug_toast" preference) is 1.
 */
public class ConfigDebugToast {

    public static void show(Context context, String message, int duration) {
        if (SystemConfig.ENABLE_DEBUG_TOAST != 1 || context == null) {
            return;
        }
        try {
            Toast.makeText(context, message, duration).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
