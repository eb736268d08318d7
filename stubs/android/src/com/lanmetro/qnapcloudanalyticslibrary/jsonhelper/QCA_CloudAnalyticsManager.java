package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's cloud analytics library: the analytics service can't be had here.
 * It sends nothing anywhere; an event is written to the debug log and recorded (getEvents).
 */
public class QCA_CloudAnalyticsManager {
    private static QCA_CloudAnalyticsManager sInstance = null;
    private final List<String> mEvents = new ArrayList<String>();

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
        synchronized (mEvents) {
            mEvents.add(category + " / " + action + " " + connectType + " " + status);
        }
        DebugLog.log("[analytics, not sent] " + category + " / " + action + " " + durationMs + "ms " + connectType
                + " " + status + (reason == null || reason.isEmpty() ? "" : " (" + reason + ")"));
    }

    /** The events that would have been sent, oldest first, as "category / action connectType status". */
    public List<String> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<String>(mEvents);
        }
    }
}
