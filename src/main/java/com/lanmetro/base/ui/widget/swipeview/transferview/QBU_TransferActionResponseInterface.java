package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * A row holder that reports its actions to the list's QBU_TransferActionNotifyListenerV2.
 */
public interface QBU_TransferActionResponseInterface {
    void setTransferActionListener(QBU_TransferActionNotifyListenerV2 listener);
}
