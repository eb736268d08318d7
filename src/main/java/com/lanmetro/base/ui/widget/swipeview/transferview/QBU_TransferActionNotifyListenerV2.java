package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * Actions on a row of the swipe lists, with the row's data. actionDelayExecuted follows
 * actionExecuted once the row's pane has closed.
 */
public interface QBU_TransferActionNotifyListenerV2 {
    void actionExecuted(int action, Object data);

    void actionDelayExecuted(int action, Object data);
}
