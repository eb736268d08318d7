package com.zendavel.qfilehd.activity.transferstatus;

import com.zendavel.qfilehd.common.uicomponent.QsyncTransferListItem;

/**
 * Told when the user taps a row of the automatic upload list.
 */
public interface QsyncSelectedListener {
    void notifyItemSelected(QsyncTransferListItem item);
}
