/*
 * Asks the user, on the UI thread, whether to move every unfinished download task to a new
 * download folder, and does the move on a background thread if they agree. The dialog appears only
 * when a download service is given and reports that it is working. Otherwise nothing happens and
 * the listener gets no callback. Yes starts a worker thread that calls the listener's started
 * hook, then the service's path change, then the complete hook. No dismisses the dialog and
 * reports cancellation. The listener may be null.
 */
package com.zendavel.qfilehd.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.media.R;
import com.zendavel.qfilehd.service.DownloadService;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

public class AlertDialogProcess {

    /**
     * context must be an Activity because it is cast to one. downloadContinue is passed unchanged
     * to the service, and server is not read here.
     */
    public static void changeAllIncompletedTaskDownloadPath(final Context context, final String downloadFolderPath, QCL_Server server, final DownloadService downloadService, final ItemProcessListenerInterface listener, final boolean downloadContinue) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadService != null) {
                    if (downloadService.isWorking()) {
                        String message = context.getString(R.string.download_status_has_download_task_message);
                        // When the target folder is not writable, a permission note is appended to
                        // the warning in parentheses, but the user can still choose yes.
                        if (!QCL_StorageHelper.canWrite(context, downloadFolderPath)) {
                            message = message + " (" + context.getString(R.string.note_download_folder_path_does_not_have_write_permission) + ")";
                        }
                        // The dialog is not cancelable, so it closes only through one of its two
                        // buttons.
                        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.warning).setMessage(message)
                                .setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        listener.onProcessingStarted();
                                                    }
                                                    if (downloadService != null) {
                                                        downloadService.changeAllIncompletedTaskDownloadPath(downloadFolderPath, downloadContinue);
                                                    }
                                                    if (listener != null) {
                                                        listener.onProcessingComplete();
                                                    }
                                                }
                                            }).start();
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                            if (listener != null) {
                                                listener.onProcessingFailed(new FailedReason(FailedReason.FailedType.UNKNOWN, e));
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (listener != null) {
                                            listener.onProcessingCancelled();
                                        }
                                    }
                                })
                                .create().show();
                    }
                }
            }
        });
    }
}
