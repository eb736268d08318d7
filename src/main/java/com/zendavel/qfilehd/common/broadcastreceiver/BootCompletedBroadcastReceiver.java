/*
 * On receiving a broadcast, installs a server controller built on the application context and
 * starts QsyncService only when an auto-upload setting exists. The intent's action is not checked,
 * and any exception is logged rather than thrown.
 */
package com.zendavel.qfilehd.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.debugtools.DebugLog;

public class BootCompletedBroadcastReceiver  extends BroadcastReceiver {

	private static final int BOOT_ON_DELAY = 120;
	private static long mRestartInterval = 30000L;

	@Override
	public void onReceive(Context context, Intent intent) {

		{
			try {
				DebugLog.log ("Starting QsyncService...");

				// Runs before the auto-upload check, so the controller is set even when no service
				// is started.
				ServerRuntimeDataManager.setServerController(new QBW_ServerController(context.getApplicationContext()));

				if (CommonResource.hasAmyAutoUplodSetting()) {
					DebugLog.log ("Starting hasAmyAutoUplodSetting...");
					Intent qsyncIntent = new Intent(context, QsyncService.class);
					context.startService(qsyncIntent);
				} else {
					DebugLog.log ("Starting no auto upload");
				}
			} catch (Exception e) {
				DebugLog.log (e);
			}
		}
	}
}
