package com.lanmetro.common.library.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.debugtools.DebugLog;

/**
 * Answers the search app's question where this app keeps downloaded files: to the ordered
 * broadcast ACTION_GET_APP_DOWNLOAD_FOLDER it sets the result data (and the result extra
 * EXTRA_DOWNLOAD_FOLDER) to the app's download folder.
 */
public abstract class QCL_QsirchBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_GET_APP_DOWNLOAD_FOLDER = "com.zendavel.mobile.qsirch.getAppDownloadFolder";
    public static final String EXTRA_DOWNLOAD_FOLDER = "download_folder";

    protected abstract String getDownloadPath(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_GET_APP_DOWNLOAD_FOLDER.equals(intent.getAction())) {
            return;
        }
        String path = getDownloadPath(context);
        DebugLog.log("download folder asked: " + path);
        if (isOrderedBroadcast()) {
            Bundle extras = getResultExtras(true);
            extras.putString(EXTRA_DOWNLOAD_FOLDER, path);
            setResult(getResultCode(), path, extras);
        }
    }
}
