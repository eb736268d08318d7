/*
 * Builds the text and the RemoteViews of the transfer status notification.
 * getTransferStatusMessageString() joins one formatted part per positive count in a fixed order,
 * and createRemoteView() puts that message and an icon into the notification layout.
 */
package com.lanmetro.base.ui.widget.notification;

import android.content.Context;
import android.widget.RemoteViews;

import com.zendavel.qfile.R;

/**
 * Notification view of the transfer status: an icon, a title and a one-line message.
 */
public class QBU_RemoteView_TransferStatus {

    /**
     * The message line, e.g. "3 downloaded, 2 uploaded"; "" when all counts are 0.
     */
    public static String getTransferStatusMessageString(Context context, int downloadCount, int uploadCount, int autoUploadCount) {
        StringBuilder message = new StringBuilder();
        appendCount(context, message, downloadCount, R.string.qbu_ui_notify_downloaded);
        appendCount(context, message, uploadCount, R.string.qbu_ui_notify_uploaded);
        appendCount(context, message, autoUploadCount, R.string.qbu_ui_notify_auto_uploaded);
        return message.toString();
    }

    private static void appendCount(Context context, StringBuilder message, int count, int formatResId) {
        // Zero or negative counts add nothing, and ", " goes only between parts, so (3, 0, 2)
        // gives the downloaded part for 3, ", ", then the auto-uploaded part for 2.
        if (count <= 0) {
            return;
        }
        if (message.length() > 0) {
            message.append(", ");
        }
        // The count fills the string resource's format argument.
        message.append(context.getString(formatResId, count));
    }

    public static RemoteViews createRemoteView(Context context, String message, int iconResId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.qbu_ui_notification_transfer_status);
        remoteViews.setImageViewResource(R.id.qbu_ui_notification_icon, iconResId);
        remoteViews.setTextViewText(R.id.qbu_base_notification_transferStatus_textView_Message, message);
        return remoteViews;
    }
}
