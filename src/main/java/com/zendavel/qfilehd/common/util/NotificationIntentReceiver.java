/*
 * Broadcast receiver that, for any intent it receives, cancels the notification with id 555555
 * through the system NotificationManager. When the context is null it only logs and cancels
 * nothing.
 */
package com.zendavel.qfilehd.common.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmetro.debugtools.DebugLog;

public class NotificationIntentReceiver extends BroadcastReceiver {

    public NotificationIntentReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("onReceive start");
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(555555);
        }
    }
}
