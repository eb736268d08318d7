/*
 * Drives a share-link row's main face. It fills in and shows or hides the base holder's views
 * through null-checked setters, and turns taps into commands for the transfer-action listener. A
 * click on the row closes the swipe view if it is open; if it is closed, it reports command 7 with
 * the last bound data. This only happens when the row sits in a swipe view. The more icon opens or
 * closes the swipe view, and long clicks are consumed.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeViewHelper;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;

public class ShareLinkListItemMainHolder extends BaseShareLinkListItemMainHolder implements QBU_TransferActionResponseInterface,View.OnTouchListener, View.OnClickListener, View.OnLongClickListener{
    protected QBU_TransferActionNotifyListenerV2 transferActionNotifyListener;
    /**
     * A touch counts as a tap only if it is released within 1000 ms and less than 15 pixels from
     * where it went down.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP, so one press is tracked at a time per holder.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;

    protected Object data = null;
    public ShareLinkListItemMainHolder(View itemView) {
        super(itemView);

        if(iconMore != null) {
            // Skipped when the layout has no more icon.
            iconMore.setOnClickListener(moreFunction);
        }

        // Registered on the whole row, so taps that no child view handles reach onClick and
        // onLongClick.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public QBU_BaseViewHolder createNewHolder(View v) {
        return null;
    }

    @Override
    public void extraDataBind(Object data){
        // A null argument is ignored, so earlier data stays bound and is what command 7 reports.
        if(data != null){
            this.data = data;
        }
    }

    /**
     * When the swipe view is open, this closes it. Otherwise it calls
     * QBU_SwipeViewHelper.closeAllSwipeView on the swipe view's parent, when there is one, and
     * then opens this row with argument 2. It does nothing when the row has no swipe view.
     */
    View.OnClickListener moreFunction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mParentSwipeView != null) {
                if(mParentSwipeView.isSwipeViewOpened()){
                    mParentSwipeView.smoothCloseSwipeView();
                } else {
                    if(mParentSwipeView.getParent() != null)
                        QBU_SwipeViewHelper.closeAllSwipeView((ViewGroup)mParentSwipeView.getParent());
                    mParentSwipeView.smoothOpenSwipeView(2);
                }
            }
        }
    };

    protected void showInfoBtn(boolean show){
        if(iconMore != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the icon is hidden.
            iconMore.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Passed straight to enableSwipeMode. It has no effect when the row is not inside a swipe
     * view.
     */
    protected void updateSwipeOpenStatus(boolean swipeenable){
        if(mParentSwipeView != null){
            mParentSwipeView.enableSwipeMode(swipeenable);
        }
    }

    protected void setLinkName(String linkName){
        if(linkname != null){
            linkname.setText(linkName);
        }
    }

    protected void setFilepath(String filepath){
        if(this.filepath != null){
            this.filepath.setText(filepath);
        }
    }

    protected void showFilepath(boolean show){
        if(this.filepath != null){
            this.filepath.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    protected void setUrlLinkPath(String urlLink){
        if(linkPath != null){
            linkPath.setText(urlLink);
        }
    }

    protected void setExpireTiem(String expireTime){
        if(expireTiem != null){
            expireTiem.setText(expireTime);
        }
    }

    protected void setAccont(String account){
        if(accontInto != null){
            accontInto.setText(account);
        }
    }

    protected void setFileTime(String time){
        if(fileTimeInfo != null){
            fileTimeInfo.setText(time);
        }
    }

    protected void showFileInfo(boolean show){
        if(shareLinkInfo != null){
            shareLinkInfo.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    protected void setSize(String size){
        if(sizeInfo != null){
            sizeInfo.setText(size);
        }
    }

    protected void showCheckBtn(boolean show){
        if(iconCheck != null){
            iconCheck.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    /**
     * True hides the more icon (which keeps its space) and shows the check mark. False does the
     * reverse.
     */
    protected void setActionMode(boolean action){
        showInfoBtn(!action);
        showCheckBtn(action);
    }

    /**
     * Returns false on every event, so the touch continues to the view's normal handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                pressedX = event.getX();
                pressedY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                // For example, a press down at (10,10) and up at (19,22) after 300 ms gives
                // sqrt(81+144) = 15, which is not below 15, so it is no tap. Up at (19,20) gives
                // about 13.45, which is a tap.
                if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                    // Click event has occurred
                    if(mParentSwipeView != null){
                        if(mParentSwipeView.isSwipeViewOpened()){
                            mParentSwipeView.smoothCloseSwipeView();
                        } else {
                            if (transferActionNotifyListener != null) {
                                transferActionNotifyListener.actionExecuted(7, data);
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Straight-line distance between two points, computed in float.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void onClick(View view) {
        // Without a parent swipe view a click does nothing at all, and command 7 is not sent.
        if(mParentSwipeView != null){
            if(mParentSwipeView.isSwipeViewOpened()){
                mParentSwipeView.smoothCloseSwipeView();
            } else {
                if (transferActionNotifyListener != null) {
                    transferActionNotifyListener.actionExecuted(7, data);
                }
            }
        }

    }

    @Override
    public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 transffActListener){
        transferActionNotifyListener = transffActListener;
    }

    /**
     * Returns true in every case, so the long click is consumed and no click follows it. An open
     * swipe view is also closed.
     */
    @Override
    public boolean onLongClick(View view) {
        if(mParentSwipeView != null) {
            if(mParentSwipeView.isSwipeViewOpened()){
                mParentSwipeView.smoothCloseSwipeView();
            }
            return true;
        }
        return true;
    }
}
