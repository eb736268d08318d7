package com.zendavel.qfilehd.activity.transferstatus;

import com.zendavel.qfilehd.common.uicomponent.TransferListItem;

/**
 * Told when the user presses one of a transfer row's buttons (remove, retry, open, pause, play):
 * the row's action and transfer state, and the row.
 */
public interface TransferItemActionNotifyListener {
    void actionExecuted(int action, int transferState, TransferListItem item);
}
