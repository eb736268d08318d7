package com.lanmetro.debugtools;

import android.content.Context;

/**
 * The developer log report: shown and enabled only while debug mode is on. The filter names the
 * log tag a report collects.
 */
public class LogReporter {
    private static String mLogFilter = "";

    /** True while debug mode is on; remembers the filter the report uses. */
    public static boolean isLogReorterEnabled(Context context, String logFilter) {
        mLogFilter = logFilter == null ? "" : logFilter;
        return DebugLog.getEnable();
    }

    public static String getLogFilter() {
        return mLogFilter;
    }

    /** Whether the settings show the developer (log report) section. */
    public static boolean isShowLogReportUI(Context context) {
        return DebugLog.getEnable();
    }
}
