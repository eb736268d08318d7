package com.lanmetro.debugtools;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Log output of the library and the app. Messages go to logcat while logging is enabled.
 */
public class DebugLog {
    public static final String TAG = "DebugLog";
    /** A file of this name in the app's external files folder turns debug mode on. */
    public static final String DEBUG_MODE_FILE_NAME = "debug_mode_enable";

    private static boolean mEnable = false;

    public static void setEnable(Context context, boolean enable) {
        mEnable = enable;
    }

    public static boolean getEnable() {
        return mEnable;
    }

    /**
     * Returns true when the debug mode marker file exists in the app's external files folder,
     * otherwise the given default.
     */
    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir != null && new File(dir, DEBUG_MODE_FILE_NAME).exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isEnableDebugMode", e);
        }
        return defaultValue;
    }

    public static void log(String message) {
        if (mEnable) {
            Log.d(TAG, callerPrefix() + message);
        }
    }

    public static void log(Throwable e) {
        if (mEnable && e != null) {
            Log.d(TAG, callerPrefix() + e.toString(), e);
        }
    }

    public static void logE(String message) {
        Log.e(TAG, callerPrefix() + message);
    }

    private static String callerPrefix() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0: getStackTrace, 1: callerPrefix, 2: log/logE, 3: the caller
        if (trace.length > 3) {
            StackTraceElement caller = trace[3];
            String className = caller.getClassName();
            return "[" + className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                    + ":" + caller.getLineNumber() + "] ";
        }
        return "";
    }
}
