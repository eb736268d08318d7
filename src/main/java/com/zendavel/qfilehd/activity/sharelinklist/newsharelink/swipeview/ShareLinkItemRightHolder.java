/*
 * Wires the four action buttons of a swipe row. Each click first closes the swipe view if it is
 * open, then sends a fixed command code and the last bound data to the transfer-action listener.
 * The codes are 0 for email, 1 for copy, 2 for delete and 4 for download. Data comes in through
 * extraDataBind and the listener through setTransferActionListener: with no listener set a click
 * sends nothing, and with no data bound it sends null. The show methods switch each button between
 * VISIBLE and GONE.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

import android.os.Handler;
import android.view.View;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;

public class ShareLinkItemRightHolder extends BaseShareLinkListItemRightHolde implements QBU_TransferActionResponseInterface{

    public static final int QBU_DELAY_TIME = 125;
    protected QBU_TransferActionNotifyListenerV2 transferActionNotifyListener;
    protected Object data = null;

    protected boolean showInfoMenu = false;
    protected Handler nofityActionCommandDelay = null;


    public ShareLinkItemRightHolder(View itemView){
        super(itemView);

        // The swipe view is closed before the command is sent, both in the same click handler.
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParentSwipeView != null && mParentSwipeView.isSwipeViewOpened()){
                    mParentSwipeView.smoothCloseSwipeView();
                }
                notifyCommand(0);
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParentSwipeView != null && mParentSwipeView.isSwipeViewOpened()){
                    mParentSwipeView.smoothCloseSwipeView();
                }
                notifyCommand(1);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParentSwipeView != null && mParentSwipeView.isSwipeViewOpened()){
                    mParentSwipeView.smoothCloseSwipeView();
                }
                notifyCommand(2);
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParentSwipeView != null && mParentSwipeView.isSwipeViewOpened()){
                    mParentSwipeView.smoothCloseSwipeView();
                }
                // Download sends 4, not 3. None of the buttons here uses 3.
                notifyCommand(4);
            }
        });
    }

    /**
     * Reports the given command with the last bound data. Nothing is sent while no listener is set.
     */
    protected void notifyCommand(final int command) {
        if (transferActionNotifyListener != null) {
            transferActionNotifyListener.actionExecuted(command, data);
        }
    }

    @Override
    public void extraDataBind(Object data){
        // A null argument is ignored, so the holder keeps the earlier item's data instead of
        // clearing it. A rebound row then reports the last non-null data it was given.
        if(data != null){
            this.data = data;
        }
    }

    @Override
    public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 transffActListener){
        transferActionNotifyListener = transffActListener;
    }


    /**
     * Returns null. This holder does not produce new holders through this method.
     */
    @Override
    public QBU_BaseViewHolder createNewHolder(View v) {
        return null;
    }

    /**
     * GONE takes the button out of the layout, so the remaining buttons use its space.
     */
    public void showDeleteButton(boolean show){

        if(deleteBtn != null ){
            deleteBtn.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public void showCopyButton(boolean show){
        if(copyBtn != null ) {
            copyBtn.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public void showEmailButton(boolean show){
        if(emailBtn != null ) {
            emailBtn.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public void showDownloadButton(boolean show){
        if(downloadBtn != null ) {
            downloadBtn.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }
}
