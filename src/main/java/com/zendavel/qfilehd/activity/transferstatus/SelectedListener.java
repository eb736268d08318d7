package com.zendavel.qfilehd.activity.transferstatus;

import com.zendavel.qfilehd.common.uicomponent.TransferListItem;

/**
 * Told when the user taps a row of a transfer list.
 */
public interface SelectedListener {
    void notifyItemSelected(TransferListItem item);
}
