/*
 * Supplies the app's download folder from SystemConfig to the library's Qsirch broadcast receiver.
 */
package com.zendavel.qfilehd.common.broadcastreceiver;

import android.content.Context;

import com.zendavel.qfilehd.common.SystemConfig;
import com.lanmetro.common.library.broadcastreceiver.QCL_QsirchBroadcastReceiver;

public class QsirchBroadcastReceiver extends QCL_QsirchBroadcastReceiver
{
	@Override
	protected String getDownloadPath(Context context) {
		return SystemConfig.getDownloadPath(context);
	}
}
