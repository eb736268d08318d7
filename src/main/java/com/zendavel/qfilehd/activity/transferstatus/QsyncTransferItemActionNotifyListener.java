package com.zendavel.qfilehd.activity.transferstatus;

import com.zendavel.qfilehd.common.uicomponent.QsyncTransferListItem;

/**
 * Told when the user presses one of an automatic upload row's buttons: the action, the row's
 * position, and the row.
 */
public interface QsyncTransferItemActionNotifyListener {
    void actionExecuted(int action, int position, QsyncTransferListItem item);
}
