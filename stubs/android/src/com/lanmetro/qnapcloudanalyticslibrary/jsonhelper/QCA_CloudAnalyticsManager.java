package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;

/**
 * Stand-in for the maker's cloud analytics library: the analytics service can't be had here.
 * It sends nothing anywhere; an event is only written to the debug log.
 */
public class QCA_CloudAnalyticsManager {
    private static QCA_CloudAnalyticsManager sInstance = null;

    private QCA_CloudAnalyticsManager() {
    }

    public static synchronized QCA_CloudAnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QCA_CloudAnalyticsManager();
        }
        return sInstance;
    }

    /** Logs one request event (what was asked of which server, how, with what outcome). */
    public void addCgiEvent(String category, String action, long durationMs, String connectType, String status,
                            String reason, String serverId) {
        DebugLog.log("[analytics, not sent] " + category + " / " + action + " " + durationMs + "ms " + connectType
                + " " + status + (reason == null || reason.isEmpty() ? "" : " (" + reason + ")"));
    }
}
