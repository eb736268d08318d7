/*
 * Builds a grouped, swipeable list of share links or shared files, where each row is bound from a
 * ShareLinkListUIDate. init picks the row layouts by getListType, and addGroupParent and
 * addGroupChild feed in the group headers and the rows that the holders later bind. Row taps, long
 * presses and swipe-panel buttons become integer action codes, passed with the row's attached
 * object to the inherited action listener. The static isInActionMode flag is shared by every
 * instance and holder and decides whether a tap toggles selection or opens the item. A scroll
 * listener reports at most once, when the list comes to rest at its last item.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListData;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeViewHelper;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferGroupData;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BaseBGTask_SwipeDetailFragment;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;

import java.util.ArrayList;

public abstract class ShareLinkListSwipeDetailFragment extends QBU_BaseBGTask_SwipeDetailFragment {

    /**
     * Holder and layout pair used for every child added through addGroupParent. It stays null
     * until init runs, so groups added earlier get a null config.
     */
    private BG_Task_SwipeView_Config defaultTransferChildConfig = null;

    /**
     * Set only when the end-of-list event is sent and never cleared here, so OnDataEndReached
     * fires at most once per fragment instance.
     */
    private boolean isDataReachedEndEventFired = false;

    private InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();

    /**
     * Latest RecyclerView scroll state, written by the scroll listener and read by onScrolled.
     */
    private volatile int mScrollState = 0;

    protected OnDataEndReachedListener mDataReachEndListener = null;

    /**
     * Static, so one flag is shared by all fragments and every holder. Holders read it at bind and
     * click time, which is why setActionMode rebinds the whole list.
     */
    public static boolean isInActionMode = false;

    @Override
    protected boolean init(ViewGroup rootView) {
        // If the base setup fails, this returns false before touching mRecycleView, so no
        // decoration, listener or header is added.
        if (!super.init(rootView)){
            return false;
        }

        QBU_HolderLayoutPair headerHolder = new QBU_HolderLayoutPair(ShareLinkListGroupHeaderHolder.class,R.layout.qbu_widget_bg_task_header);
        // List type 0 uses the share-link row layout and any other value uses the file row layout.
        // Both use the same right-hand swipe panel layout.
        if (getListType() == 0) {
             defaultTransferChildConfig = new BG_Task_SwipeView_Config(new QBU_HolderLayoutPair(SwipeMainHolderWrapper.class, com.zendavel.qfile.R.layout.sharelink_list_item_main), new QBU_HolderLayoutPair(SwipeRightHolderWrapper.class, com.zendavel.qfile.R.layout.sharelink_list_item_right));
        } else {
             defaultTransferChildConfig = new BG_Task_SwipeView_Config(new QBU_HolderLayoutPair(SwipeMainHolderWrapper.class, com.zendavel.qfile.R.layout.sharelink_list_file_main), new QBU_HolderLayoutPair(SwipeRightHolderWrapper.class, com.zendavel.qfile.R.layout.sharelink_list_item_right));
        }
        mRecycleView.addItemDecoration(new QBU_DividerItemDecoration(getContext(), 1));
        // This listener drives the end-of-list callback; without it OnDataEndReached is never
        // sent.
        mRecycleView.addOnScrollListener(mOnScrollListener);

        setGroupHeaderLayout(headerHolder);
        setUseStableID(true);
        return true;
    }

    /**
     * Subclasses supply the list type that selects the row layout in init, and the count passed to
     * OnDataEndReached.
     */
    protected abstract int getListType();
    protected abstract int getTotalDataItemCount();

    public void setOnDataEndReachedListener(OnDataEndReachedListener engineDataEndReachedListener){
            mDataReachEndListener = engineDataEndReachedListener;
        }

    public long addGroupParent(String title, long groupId) {
        // The title is wrapped in QBU_TransferGroupData, which is the type
        // ShareLinkListGroupHeaderHolder checks before showing a title.
        return addGroupParent(new QBU_TransferGroupData(title), groupId, false, defaultTransferChildConfig);
    }

    public long addGroupChild(long groupId, long childId, String linkName, String urlPath, String expireTime, String accountInfo, String sizeInfo, String imagePath, Object attached) {
        // The display strings are packed into a ShareLinkListUIDate. attached is carried unchanged
        // and is the object later handed to the action listener for this row.
        return addGroupChild(groupId, childId, new ShareLinkListUIDate(linkName, urlPath, expireTime, accountInfo, sizeInfo, imagePath, attached));
    }

    private class InternalScrollListenerImpl extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mScrollState == RecyclerView.SCROLL_STATE_SETTLING) {
               //do nothing
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the idle state triggers the check, so the callback comes after a drag or fling
            // has stopped rather than on each scroll step.
            mScrollState = newState;
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE){
                if (!isDataReachedEndEventFired){
                    if (mDataReachEndListener != null){
                        if (checkLastVisibleItemPositionAtEndOfList()) {
                            isDataReachedEndEventFired = true;
                            // The size reported comes from getTotalDataItemCount(), not from the
                            // adapter's item count.
                            mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                        }
                    }
                }
            }
        }
    }

    protected int getFirstVisibleItemPosition(){
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        }
        // Without a layout manager, position 0 is reported.
        return 0;
    }
    /**
     * Compares the last fully visible position with the final adapter position. Returns false when
     * the layout manager or adapter is missing or the adapter is empty.
     */
    protected boolean checkLastVisibleItemPositionAtEndOfList(){
        if (mLayoutManager != null && mAdapter != null && mAdapter.getItemCount() > 0) {
            int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
            // A result of -1 (no item fully visible) is clamped to 0. With one item in the
            // adapter, 0 == 1 - 1, so the list counts as being at its end.
            if (lastVisibleItem <= 0) {
                lastVisibleItem = 0;
            }
            if (lastVisibleItem != -1) {
                if (lastVisibleItem == mAdapter.getItemCount() - 1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Rebinds all rows so each holder reapplies the new static flag in extraDataBind, which covers
     * the check icon and the more-icon listener.
     */
    public void setActionMode(boolean flag){
        isInActionMode = flag;
        notifyDataSetChanged();
    }
    /**
     * Marks every child row's ShareLinkListUIDate checked or unchecked in place and skips headers
     * and other objects. Rows are not redrawn here. The result is true even when the list is null
     * or an exception is caught.
     */
    protected boolean setSelectAll(boolean isSelect){
        ArrayList<Object> list = getUIList();
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    Object object = list.get(i);
                    if(object instanceof BG_GroupChild) {
                        BG_GroupChild childObj = (BG_GroupChild) object;
                        if (childObj.data instanceof ShareLinkListUIDate) {
                            ShareLinkListUIDate data = (ShareLinkListUIDate) childObj.data;

                            data.isChecked = isSelect;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Binds group header rows, showing the title of a QBU_TransferGroupData and ignoring any other
     * data.
     */
    public static class ShareLinkListGroupHeaderHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface {
        public TextView mTittleText = null;

        public ShareLinkListGroupHeaderHolder(View itemView) {
            super(itemView);
            mTittleText = (TextView) itemView.findViewById(R.id.qbu_widget_bg_task_header_textview);
        }

        @Override
        public void extraDataBind(Object data) {
            if(data instanceof QBU_TransferGroupData) {
                mTittleText.setText(((QBU_TransferGroupData) data).tittle);
            }
        }


        @Override
        public QBU_BaseViewHolder createNewHolder(View itemView) {
            return null;
        }
    }

    /**
     * Front part of each swipe row. It binds text and icons from ShareLinkListUIDate and turns
     * taps and long presses into action codes.
     */
    public static class SwipeMainHolderWrapper extends ShareLinkListItemMainHolder implements TransferItemImageLoadingInterface, TransferStatusInterface{
        private OnTransferStatusChangeCallback mTransferStatusChangeCallback;
        private OnImageLoadingListener mImageLoadingListener = null;
        public SwipeMainHolderWrapper(View itemView) {
            super(itemView);
        }

        @Override
        public void extraDataBind(Object data) {
            super.extraDataBind(data);
            try {
                    // In action mode the more icon gets no click listener, so only row taps, which
                    // handle selection, respond.
                    if (iconMore != null) {
                        if(isInActionMode){
                            iconMore.setOnClickListener(null);
                        }else{
                            iconMore.setOnClickListener(moreFunction);
                        }
                    }
                    if (data instanceof ShareLinkListUIDate) {
                        ShareLinkListUIDate dataItem = (ShareLinkListUIDate) data;
                        if (dataItem != null) {
                            setLinkName(dataItem.linkName);
                            setUrlLinkPath(dataItem.urlPath);
                            setExpireTiem(dataItem.expireTiem);
                            setAccont(dataItem.accontInto);
                            setSize(dataItem.sizeInfo);

                            // The expiry string is also passed as the file time.
                            setFileTime(dataItem.expireTiem);
                            // For a FileItem whose type equals FOLDER_TYPE, false is passed to all
                            // three calls: folders show no file info or info button, and their
                            // swipe open status is updated with false.
                            if(dataItem.attached instanceof FileItem){
                                FileItem fileItem = (FileItem)dataItem.attached;
                                showFileInfo(!fileItem.getType().equals(CommonResource.FOLDER_TYPE));
                                showInfoBtn(!fileItem.getType().equals(CommonResource.FOLDER_TYPE));
                                updateSwipeOpenStatus(!fileItem.getType().equals(CommonResource.FOLDER_TYPE));
                            }else if(dataItem.attached instanceof ShareLinkListData){
                                setActionMode(isInActionMode);
                                if(isInActionMode && iconCheck != null){
                                    if(dataItem.isChecked){
                                        iconCheck.setImageResource(R.drawable.qbu_ic_select_on);
                                    } else {
                                        iconCheck.setImageResource(R.drawable.qbu_ic_select_off);
                                    }
                                }
                                ShareLinkListData shareLinkData = (ShareLinkListData)dataItem.attached;
                                if(shareLinkData != null && shareLinkData.getLinkType() == 0) {
                                    setFilepath(CommonResource.getFolderPath(shareLinkData.getFilename(),false));
                                    showFilepath(true);
                                }
                            }
                        }
                        // Image loading is delegated: whenever a listener is set, it receives the
                        // main icon and the row's attached object.
                        if(mImageLoadingListener != null){
                            mImageLoadingListener.onImageLoadingRequest(iconMain,dataItem.attached);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void setOnImageLoadingListener(OnImageLoadingListener loaderListener) {
            mImageLoadingListener = loaderListener;
        }

        @Override
        public void setOnTransferStatusInfoCallback(OnTransferStatusChangeCallback callback) {
            mTransferStatusChangeCallback = callback;
        }


        @Override
        public void onClick(View v) {
            // In action mode a tap toggles the row's selection and reports ACTION_SELECT. Nothing
            // happens when no listener is set.
            if(isInActionMode){
                if (transferActionNotifyListener != null) {
                    if(data instanceof ShareLinkListUIDate) {
                        ShareLinkListUIDate dataObj = (ShareLinkListUIDate)data;
                        dataObj.isChecked = !dataObj.isChecked;
                        if(iconCheck != null) {
                            if (dataObj.isChecked) {
                                iconCheck.setImageResource(R.drawable.qbu_ic_select_on);
                            } else {
                                iconCheck.setImageResource(R.drawable.qbu_ic_select_off);
                            }
                        }
                        transferActionNotifyListener.actionExecuted(ShareLinkListUIDate.ACTION_SELECT, ((ShareLinkListUIDate) data).attached);
                    }
                }

            }else {
                if (mParentSwipeView != null) {
                    // Tapping a row whose swipe panel is open only closes the panel; ACTION_OPEN
                    // is sent only from a closed row.
                    if (mParentSwipeView.isSwipeViewOpened()) {
                        mParentSwipeView.smoothCloseSwipeView();
                    } else {
                        if (transferActionNotifyListener != null) {
                            if (this.data instanceof ShareLinkListUIDate) {
                                transferActionNotifyListener.actionExecuted(ShareLinkListUIDate.ACTION_OPEN, ((ShareLinkListUIDate) this.data).attached);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(this.data instanceof ShareLinkListUIDate){
                ShareLinkListUIDate dataObj = (ShareLinkListUIDate)this.data;
                if (dataObj!= null  && dataObj.attached instanceof ShareLinkListData){
                    if(mParentSwipeView != null){
                        if(mParentSwipeView.isSwipeViewOpened()){
                            mParentSwipeView.smoothCloseSwipeView();
                        }
                        if(mParentSwipeView.getParent() != null) {
                            QBU_SwipeViewHelper.closeAllSwipeView((ViewGroup) mParentSwipeView.getParent());
                        }
                    }
                    if(!isInActionMode){
                        ShareLinkListData shareLinkData = (ShareLinkListData)dataObj.attached;
                        if(shareLinkData != null && shareLinkData.getLinkType() != 1) {
                            if (transferActionNotifyListener != null) {
                                if (this.data instanceof ShareLinkListUIDate) {
                                    transferActionNotifyListener.actionExecuted(ShareLinkListUIDate.ACTION_LONGCLICK, ((ShareLinkListUIDate) this.data).attached);
                                }
                            }
                            dataObj.isChecked = !dataObj.isChecked;
                            if(iconCheck != null) {
                                if (dataObj.isChecked) {
                                    iconCheck.setImageResource(R.drawable.qbu_ic_select_on);
                                } else {
                                    iconCheck.setImageResource(R.drawable.qbu_ic_select_off);
                                }
                            }
                            transferActionNotifyListener.actionExecuted(ShareLinkListUIDate.ACTION_SELECT, ((ShareLinkListUIDate) this.data).attached);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Swipe panel behind each row. It hides buttons that do not apply to the attached type and
     * forwards button commands.
     */
    public static class SwipeRightHolderWrapper extends ShareLinkItemRightHolder {

        public SwipeRightHolderWrapper(View itemView) {
            super(itemView);
        }

        @Override
        public void extraDataBind(Object data) {
            super.extraDataBind(data);
            try {
                if (data instanceof ShareLinkListUIDate){
                    ShareLinkListUIDate dataItem = (ShareLinkListUIDate)data;
                    if(dataItem != null){
                        // Share links never show download, and links of type 1 also hide delete.
                        // File items hide delete, copy and email instead.
                        if(dataItem.attached instanceof ShareLinkListData) {
                            ShareLinkListData shareLinkData = (ShareLinkListData) dataItem.attached;
                            if (shareLinkData != null) {
                                if (shareLinkData.getLinkType() == 1) {
                                    showDeleteButton(false);
                                }
                            }
                            showDownloadButton(false);
                        }else if(dataItem.attached instanceof FileItem){
                            showDeleteButton(false);
                            showCopyButton(false);
                            showEmailButton(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void notifyCommand(final int action) {
            if (transferActionNotifyListener != null && data instanceof ShareLinkListUIDate) {
                transferActionNotifyListener.actionExecuted(action, ((ShareLinkListUIDate)data).attached);
            }
            if (nofityActionCommandDelay != null) {
                nofityActionCommandDelay.removeCallbacksAndMessages(null);
            } else {
                // The Handler is created lazily and bound to the calling thread's Looper.
                nofityActionCommandDelay = new Handler();
            }
            nofityActionCommandDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    transferActionNotifyListener.actionDelayExecuted(action, (ShareLinkListUIDate)data);
                }
            }, 125);
        }
    }
    public interface OnDataEndReachedListener {
        /**
         * latestSize is the value of getTotalDataItemCount() at the moment the event fired.
         */
        void OnDataEndReached(int latestSize);
    }
}
