/*
 * Builds task rows on QBU_BaseBGTask_SwipeDetailFragment. addGroupParent wraps a title in
 * QBU_TransferGroupData with mTaskConfig's layout pairs, addGroupChild wraps a task's fields in a
 * TaskItem, and updateGroupChild changes a stored TaskItem in place and asks for a redraw.
 * TaskMainHolder and TaskRightHolder both bind the same TaskItem and take its state from
 * getStatus(): the main view shows progress only while transferring, and the pane shows the
 * buttons that fit the state. Each holder keeps the last bound TaskItem for its click handlers.
 * Holders get their listener and callbacks through the setter interfaces they implement, and while
 * one is unset its part is skipped.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.fragment;

import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeViewHelper;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_BGTaskStatus;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferGroupData;

/**
 * List of transfer and background tasks in titled groups. A task row shows its picture (from the
 * OnImageLoadingListener), title, server and path, progress, status text and color (from the
 * OnTransferStatusChangeCallback), size and speed. A tap on a row reports ACTION_OPEN; the pane
 * behind it holds start, stop, retry, remove and info, reported with actionExecuted and, after the
 * pane closed, actionDelayExecuted. The task object given to addGroupChild() is the data reported.
 */
public class QBU_BGTaskSwipeDetailFragment extends QBU_BaseBGTask_SwipeDetailFragment {
    public static final int ACTION_START = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_RETRY = 4;
    public static final int ACTION_REMOVE = 5;
    public static final int ACTION_OPEN = 7;
    public static final int ACTION_INFO = 8;
    /**
     * Milliseconds between a pane button's actionExecuted and its actionDelayExecuted.
     */
    public static final int QBU_DELAY_TIME = 125;

    /**
     * Main and pane layout pairs used for every group this fragment adds.
     */
    private final BG_Task_SwipeView_Config mTaskConfig = new BG_Task_SwipeView_Config(
            new QBU_HolderLayoutPair(TaskMainHolder.class, R.layout.qbu_ui_bg_task_item_main),
            new QBU_HolderLayoutPair(TaskRightHolder.class, R.layout.qbu_ui_bg_task_item_right));

    /**
     * Row data of a task.
     */
    public static class TaskItem {
        public String title;
        public String imagePath;
        public String serverName;
        public String path;
        /**
         * Raw code passed on to the status callback; the displayed state comes from taskStatus
         * through getStatus().
         */
        public int statusCode;
        public QBU_BGTaskStatus taskStatus;
        /**
         * Shown with a percent sign and fed to the ProgressBar.
         */
        public int progress;
        public long currentSize;
        public long totalSize;
        public float speed;
        public boolean swipeEnabled;
        /**
         * The object reported to the action listener and handed to the image and status callbacks.
         */
        public Object attached;
    }

    public long addGroupParent(String title, long groupId) {
        // Groups are added expanded unless collapsed is given.
        return addGroupParent(title, groupId, false);
    }

    public long addGroupParent(String title, long groupId, boolean collapsed) {
        return addGroupParent(new QBU_TransferGroupData(title), groupId, collapsed, mTaskConfig);
    }

    public void updateGroupTitle(String title, long groupId) {
        BG_GroupParent group = findGroup(groupId);
        // Unknown ids and groups whose data is not a QBU_TransferGroupData are ignored. The title
        // is changed in place before the row is redrawn.
        if (group != null && group.data instanceof QBU_TransferGroupData) {
            ((QBU_TransferGroupData) group.data).tittle = title;
            notifyRowChanged(group);
        }
    }

    /**
     * speed is in bytes per second; swipeEnabled false keeps the action pane closed.
     */
    public long addGroupChild(long groupId, long childId, String title, String imagePath, String serverName, String path, int statusCode,
                              QBU_BGTaskStatus taskStatus, int progress, long currentSize, long totalSize, float speed,
                              boolean swipeEnabled, Object attached) {
        TaskItem item = new TaskItem();
        item.title = title;
        item.imagePath = imagePath;
        item.serverName = serverName;
        item.path = path;
        item.statusCode = statusCode;
        item.taskStatus = taskStatus;
        item.progress = progress;
        item.currentSize = currentSize;
        item.totalSize = totalSize;
        item.speed = speed;
        item.swipeEnabled = swipeEnabled;
        item.attached = attached;
        // The new TaskItem becomes the child's data, and the base addGroupChild supplies the
        // returned value.
        return addGroupChild(groupId, childId, item);
    }

    /**
     * Updates a task row in place and redraws it; its QBU_BGTaskStatus comes again from
     * OnAcquireUIStatusItem().
     */
    public void updateGroupChild(long groupId, int childId, int statusCode, int progress, long currentSize, long totalSize, float speed) {
        // Unknown ids, and children whose data is not a TaskItem, are ignored. Title, image,
        // server, path and swipeEnabled keep their values from addGroupChild.
        BG_GroupChild child = findChild(groupId, childId);
        if (child == null || !(child.data instanceof TaskItem)) {
            return;
        }
        TaskItem item = (TaskItem) child.data;
        item.statusCode = statusCode;
        item.progress = progress;
        item.currentSize = currentSize;
        item.totalSize = totalSize;
        item.speed = speed;
        // groupId is cast to int for the hook. taskStatus is replaced only when the hook returns
        // one, so with the base hook, which returns null, the status from addGroupChild stays.
        QBU_BGTaskStatus taskStatus = OnAcquireUIStatusItem((int) groupId, item.attached);
        if (taskStatus != null) {
            item.taskStatus = taskStatus;
        }
        notifyRowChanged(child);
    }

    /**
     * The state of a task object after its status changed; null keeps the previous one.
     */
    protected QBU_BGTaskStatus OnAcquireUIStatusItem(int group, Object obj) {
        return null;
    }

    private static int getStatus(TaskItem item) {
        // A task without a QBU_BGTaskStatus counts as waiting, so it gets the gray status color
        // and the stop button.
        return item.taskStatus != null ? item.taskStatus.status : QBU_BGTaskStatus.STATUS_WAITING;
    }

    /**
     * Main view of a task row.
     */
    public static class TaskMainHolder extends QBU_BaseViewHolder implements QBU_TransferActionResponseInterface,
            TransferItemImageLoadingInterface, TransferStatusInterface {
        private final ImageView mIcon;
        private final TextView mTitle;
        private final TextView mInfo;
        private final ProgressBar mProgress;
        private final TextView mStatus;
        private final TextView mSize;
        private QBU_TransferActionNotifyListenerV2 mActionListener = null;
        private OnImageLoadingListener mImageLoadingListener = null;
        private OnTransferStatusChangeCallback mStatusCallback = null;
        private TaskItem mItem = null;

        public TaskMainHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.qbu_ui_task_icon);
            mTitle = (TextView) itemView.findViewById(R.id.qbu_ui_task_title);
            mInfo = (TextView) itemView.findViewById(R.id.qbu_ui_task_info);
            mProgress = (ProgressBar) itemView.findViewById(R.id.qbu_ui_task_progress);
            mStatus = (TextView) itemView.findViewById(R.id.qbu_ui_task_status);
            mSize = (TextView) itemView.findViewById(R.id.qbu_ui_task_size);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an open row only closes its pane. ACTION_OPEN is reported only
                    // while the pane is closed and after a bind has set mItem.
                    QBU_SwipeView swipeView = getSwipeView();
                    if (swipeView != null && swipeView.isSwipeViewOpened()) {
                        swipeView.smoothCloseSwipeView();
                    } else if (mActionListener != null && mItem != null) {
                        mActionListener.actionExecuted(ACTION_OPEN, mItem.attached);
                    }
                }
            });
            // The more button toggles the pane. Before opening, it closes the open swipe rows
            // under the same parent, so other rows' panes shut as this one opens.
            ImageButton more = (ImageButton) itemView.findViewById(R.id.qbu_ui_task_more);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QBU_SwipeView swipeView = getSwipeView();
                    if (swipeView == null) {
                        return;
                    }
                    if (swipeView.isSwipeViewOpened()) {
                        swipeView.smoothCloseSwipeView();
                    } else {
                        if (swipeView.getParent() instanceof ViewGroup) {
                            QBU_SwipeViewHelper.closeAllSwipeView((ViewGroup) swipeView.getParent());
                        }
                        swipeView.smoothOpenSwipeView(QBU_SwipeView.SWIPE_DIRECTION_RIGHT_PANE);
                    }
                }
            });
        }

        private QBU_SwipeView getSwipeView() {
            // Pane controls work only when the holder's view sits directly inside a QBU_SwipeView;
            // otherwise this returns null and they are skipped.
            return itemView.getParent() instanceof QBU_SwipeView ? (QBU_SwipeView) itemView.getParent() : null;
        }

        @Override
        public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 listener) {
            mActionListener = listener;
        }

        @Override
        public void setOnImageLoadingListener(OnImageLoadingListener listener) {
            mImageLoadingListener = listener;
        }

        @Override
        public void setOnTransferStatusInfoCallback(OnTransferStatusChangeCallback callback) {
            mStatusCallback = callback;
        }

        @Override
        public void extraDataBind(Object data) {
            if (!(data instanceof TaskItem)) {
                return;
            }
            mItem = (TaskItem) data;
            int status = getStatus(mItem);
            mTitle.setText(mItem.title);
            // Server and path are joined with two spaces; for example, server "NAS" and path
            // "/docs" give "NAS  /docs". Either one alone is shown without the separator.
            String info = mItem.serverName != null ? mItem.serverName : "";
            if (mItem.path != null && !mItem.path.isEmpty()) {
                info = info.isEmpty() ? mItem.path : info + "  " + mItem.path;
            }
            mInfo.setText(info);
            boolean transferring = status == QBU_BGTaskStatus.STATUS_TRANSFERRING;
            mProgress.setVisibility(transferring ? View.VISIBLE : View.GONE);
            mProgress.setProgress(mItem.progress);

            // While transferring, the default text is the percentage, such as "42%"; otherwise it
            // is empty. The callback gets these defaults and may replace them. Its color must be a
            // color resource id, because it goes through getColor.
            String statusText = transferring ? mItem.progress + "%" : "";
            int colorResId = getDefaultStatusColor(status);
            if (mStatusCallback != null) {
                statusText = mStatusCallback.OnAcquireStatusString(statusText, mItem.statusCode, mItem.taskStatus, mItem.attached);
                colorResId = mStatusCallback.OnAcquireStatusColor(colorResId, mItem.statusCode, mItem.taskStatus);
            }
            mStatus.setText(statusText);
            mStatus.setTextColor(itemView.getResources().getColor(colorResId));

            String size = "";
            // Sizes appear only when the total is above 0, and the speed is added only while
            // transferring, truncated to whole bytes before formatting.
            if (mItem.totalSize > 0) {
                size = Formatter.formatFileSize(itemView.getContext(), mItem.currentSize) + " / " + Formatter.formatFileSize(itemView.getContext(), mItem.totalSize);
                if (transferring) {
                    size += "  " + Formatter.formatFileSize(itemView.getContext(), (long) mItem.speed) + "/s";
                }
            }
            mSize.setText(size);

            QBU_SwipeView swipeView = getSwipeView();
            if (swipeView != null) {
                // Each bind applies the row's swipeEnabled to the enclosing swipe row, which also
                // closes an open pane when swipe is off.
                swipeView.enableSwipeMode(mItem.swipeEnabled);
            }
            if (mImageLoadingListener != null) {
                // The image is requested on every bind, with the attached object, for the listener
                // to fill mIcon.
                mImageLoadingListener.onImageLoadingRequest(mIcon, mItem.attached);
            }
        }

        /**
         * Unknown values, which the status class treats as failures, fall through to red.
         */
        private static int getDefaultStatusColor(int status) {
            switch (status) {
                case QBU_BGTaskStatus.STATUS_COMPLETE:
                    return R.color.qbu_ui_status_done;
                case QBU_BGTaskStatus.STATUS_TRANSFERRING:
                    return android.R.color.holo_blue_dark;
                case QBU_BGTaskStatus.STATUS_WAITING:
                case QBU_BGTaskStatus.STATUS_LOADING:
                    return android.R.color.darker_gray;
                case QBU_BGTaskStatus.STATUS_STOPPED:
                case QBU_BGTaskStatus.STATUS_PAUSED_WIFI:
                case QBU_BGTaskStatus.STATUS_PAUSED_CHARGING:
                    return android.R.color.holo_orange_dark;
                default:
                    return android.R.color.holo_red_dark;
            }
        }
    }

    /**
     * Action pane of a task row.
     */
    public static class TaskRightHolder extends QBU_BaseViewHolder implements QBU_TransferActionResponseInterface {
        /**
         * Bound to the looper of the thread that creates the holder; the delayed calls run there.
         */
        private final Handler mHandler = new Handler();
        private final Button mStartButton;
        private final Button mStopButton;
        private final Button mRetryButton;
        private QBU_TransferActionNotifyListenerV2 mActionListener = null;
        private TaskItem mItem = null;

        public TaskRightHolder(View itemView) {
            super(itemView);
            // Remove and info are wired but not kept, because their visibility never changes.
            mStartButton = bindButton(R.id.qbu_ui_task_btn_start, ACTION_START);
            mStopButton = bindButton(R.id.qbu_ui_task_btn_stop, ACTION_STOP);
            mRetryButton = bindButton(R.id.qbu_ui_task_btn_retry, ACTION_RETRY);
            bindButton(R.id.qbu_ui_task_btn_remove, ACTION_REMOVE);
            bindButton(R.id.qbu_ui_task_btn_info, ACTION_INFO);
        }

        private Button bindButton(int id, final int action) {
            Button button = (Button) itemView.findViewById(id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pane closes on every tap, even when there is no listener or bound item.
                    if (itemView.getParent() instanceof QBU_SwipeView) {
                        ((QBU_SwipeView) itemView.getParent()).smoothCloseSwipeView();
                    }
                    if (mActionListener == null || mItem == null) {
                        return;
                    }
                    // Captured at tap time, so the delayed call reports the same object even if
                    // the holder is rebound to another task before it runs.
                    final Object attached = mItem.attached;
                    mActionListener.actionExecuted(action, attached);
                    // A new tap cancels this holder's pending delayed call, so after quick taps
                    // only the last one gets actionDelayExecuted, while actionExecuted still fires
                    // for each tap.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // mActionListener is read when the delayed call runs, so it reaches
                            // the listener set at that time.
                            mActionListener.actionDelayExecuted(action, attached);
                        }
                    }, QBU_DELAY_TIME);
                }
            });
            return button;
        }

        @Override
        public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 listener) {
            mActionListener = listener;
        }

        /**
         * Stop while the task waits or runs, start while it is stopped or paused, retry after it
         * failed; remove and info always.
         */
        @Override
        public void extraDataBind(Object data) {
            if (!(data instanceof TaskItem)) {
                return;
            }
            mItem = (TaskItem) data;
            int status = getStatus(mItem);
            // Waiting, transferring and loading count as running; stopped and both paused states
            // count as paused. Example: status 10 shows Start only, status 1 shows none of the
            // three, and any value not defined in QBU_BGTaskStatus shows Retry.
            boolean running = status == QBU_BGTaskStatus.STATUS_WAITING || status == QBU_BGTaskStatus.STATUS_TRANSFERRING
                    || status == QBU_BGTaskStatus.STATUS_LOADING;
            boolean paused = status == QBU_BGTaskStatus.STATUS_STOPPED || status == QBU_BGTaskStatus.STATUS_PAUSED_WIFI
                    || status == QBU_BGTaskStatus.STATUS_PAUSED_CHARGING;
            mStopButton.setVisibility(running ? View.VISIBLE : View.GONE);
            mStartButton.setVisibility(paused ? View.VISIBLE : View.GONE);
            mRetryButton.setVisibility(!running && !paused && status != QBU_BGTaskStatus.STATUS_COMPLETE ? View.VISIBLE : View.GONE);
        }
    }
}
