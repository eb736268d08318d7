/*
 * Reacts to connectivity broadcasts by pausing or resuming transfers on a new thread, but only
 * when a network is available. Upload and download tasks are cancelled when the connection type
 * code is 3 and the wifi_only preference is 1; otherwise their wifi-paused tasks are restarted.
 * Qsync tasks follow the same split, using the auto Wi-Fi-only setting instead. With no network,
 * only the log line runs.
 */
package com.zendavel.qfilehd.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context receiverContext, Intent intent)
	{
		if (QCL_NetworkCheck.networkIsAvailable (receiverContext)) {
			// The work runs off the receiver's thread, so onReceive returns without waiting for
			// it, and errors are only printed.
			new Thread(new Runnable() {
				@Override
				public void run () {
					try {
						// Either service may be null, in which case its step is skipped.
						UploadService uploadService = CommonResource.getUploadService();
						DownloadService downloadService = CommonResource.getDownloadService();
						if (QCL_NetworkCheck.getConnectiveType() == 3 &&
								receiverContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("wifi_only", 0) == 1) {
							DebugLog.log("cancelAllRunningTasks");
							if (uploadService != null) {
								uploadService.cancelAllRunningTasks();
							}
							if (downloadService != null) {
								downloadService.cancelAllRunningTasks();
							}
						} else {
							DebugLog.log("startAllWifiOnlyFailedTasks");
							if (uploadService != null) {
								uploadService.startAllIncompletedWifiPausedTasks();
							}
							if (downloadService != null) {
								downloadService.startAllIncompletedWifiPausedTasks();
							}
						}
						// The connection type is read again here, independently of the check
						// above.
						if(QCL_NetworkCheck.getConnectiveType() == 3 && CommonResource.getAutoWifiOnlyValue(receiverContext)==1){
							if(QsyncService.isReady()){
								QsyncService.cancelAllRunningTasksToWifiOnlyFail();
							}
						}else{
							if(QsyncService.isReady()){
								QsyncService.startAllWifiOnlyFailedTasks();
							}
						}

					} catch (Exception e) {
						e.printStackTrace ();
					}
				}
			}).start ();
		}
		DebugLog.log ("SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION: " + QCL_NetworkCheck.networkIsAvailable (receiverContext));
	}
}
