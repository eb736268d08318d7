/*
 * Fills and wires one transfer row lazily. Each public setter first calls ensureInit, which finds
 * the child views and attaches the button handlers. setData records the item, its list position
 * and the transfer state that every later button press reports. The show...Status methods route
 * through showState to pick the buttons and progress bar. A press passes through the handler made
 * by setButtonAction into notifyAction, which reads the matching listener field at click time, so
 * listeners may be set or replaced whenever needed.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.SelectedListener;
import com.zendavel.qfilehd.activity.transferstatus.TransferItemActionNotifyListener;
import com.zendavel.qfilehd.common.component.FileItem;

/**
 * A row of the download and upload lists (layout hd_widget_listitem_transfer, whose root is this
 * view): icon, NAS name, target folder, file name, transferred and total size, speed, start time,
 * status, a progress bar, and the retry, pause, play and remove buttons. The show...Status calls
 * set which buttons a state offers; a button press goes to its listener with the button's action,
 * the list's transfer state and this row. On a finished download the icon opens the file.
 */
public class TransferListItem extends RelativeLayout {
    /**
     * These codes are captured by setButtonAction and passed unchanged to the listener.
     * ACTION_CANCEL is what the pause button sends, and notifyAction routes it to the pause
     * listener.
     */
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_OPEN = 4;
    public static final int ACTION_PLAY = 5;

    private ImageView itemImage;
    private TextView textViewNASName;
    private TextView textViewFolderPathInfo;
    private TextView textViewFileNameInfo;
    private TextView textViewTransferSize;
    private TextView textViewTotalSize;
    private TextView textViewAverageSpeed;
    private TextView textViewStartTime;
    private TextView textViewItemStatus;
    private ProgressBar progressBar;

    /**
     * Only setData sets these. Until then data is null and position and transferState are 0, and a
     * button press would report those values.
     */
    private FileItem data;
    private int position;
    private int transferState;

    /**
     * Each field serves exactly one action in notifyAction. While a field is null, pressing its
     * button does nothing.
     */
    private TransferItemActionNotifyListener removeItemActionNotifyListener;
    private TransferItemActionNotifyListener retryItemActionNotifyListener;
    private TransferItemActionNotifyListener openItemActionNotifyListener;
    private TransferItemActionNotifyListener pauseItemActionNotifyListener;
    private TransferItemActionNotifyListener playItemActionNotifyListener;
    private SelectedListener selectedListener;

    /**
     * No child lookup happens here, because the children may not be attached yet. They are found
     * on the first ensureInit call.
     */
    public TransferListItem(Context context) {
        super(context);
    }

    public TransferListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransferListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        itemImage = (ImageView) findViewById(R.id.imageView_ListItem_Icon);
        textViewNASName = (TextView) findViewById(R.id.textView_NASName);
        textViewAverageSpeed = (TextView) findViewById(R.id.textView_AverageSpeed);
        textViewFolderPathInfo = (TextView) findViewById(R.id.textView_MainInfo);
        textViewFileNameInfo = (TextView) findViewById(R.id.textView_SlaveInfo);
        textViewTransferSize = (TextView) findViewById(R.id.textView_TransferSize);
        textViewTotalSize = (TextView) findViewById(R.id.textView_TotalSize);
        textViewStartTime = (TextView) findViewById(R.id.textView_ItemStartTime);
        textViewItemStatus = (TextView) findViewById(R.id.textView_ItemStatus);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_Transfer);
        // Both size labels start as the formatted text of 0 bytes, so the row shows sizes before
        // the first progress update arrives.
        textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), 0));
        textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), 0));

        // The item icon is not wired here. It only gets a handler, for ACTION_OPEN, in
        // showDownloadSuccessStatus.
        setButtonAction(R.id.imageview_Retry, ACTION_RETRY);
        setButtonAction(R.id.imageview_Pause, ACTION_CANCEL);
        setButtonAction(R.id.imageview_Play, ACTION_PLAY);
        setButtonAction(R.id.imageview_Remove, ACTION_REMOVE);
    }

    /**
     * A button absent from the layout is skipped silently. Every press reports the row's
     * transferState as it is when the press happens, not when the handler was made.
     */
    private void setButtonAction(int resId, final int action) {
        View view = findViewById(resId);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(action);
            }
        });
    }

    /**
     * The listener is chosen when the click happens, so listeners set after init still apply. An
     * int other than the five constants matches no case, and nothing is called.
     */
    private void notifyAction(int action) {
        TransferItemActionNotifyListener listener = null;
        switch (action) {
            case ACTION_CANCEL:
                listener = pauseItemActionNotifyListener;
                break;
            case ACTION_REMOVE:
                listener = removeItemActionNotifyListener;
                break;
            case ACTION_RETRY:
                listener = retryItemActionNotifyListener;
                break;
            case ACTION_OPEN:
                listener = openItemActionNotifyListener;
                break;
            case ACTION_PLAY:
                listener = playItemActionNotifyListener;
                break;
        }
        if (listener != null) {
            listener.actionExecuted(action, transferState, this);
        }
    }

    private void ensureInit() {
        // textViewFolderPathInfo is the marker that init has run. If the layout lacks
        // textView_MainInfo, init runs again on every setter call.
        if (textViewFolderPathInfo == null) {
            init();
        }
    }

    /**
     * The stored transferState becomes the second argument of actionExecuted. A row reused for
     * another item must be given its new state here before a press can report it.
     */
    public void setData(FileItem data, int position, int transferState) {
        ensureInit();
        this.data = data;
        this.position = position;
        this.transferState = transferState;
    }

    public FileItem getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setNasName(String name) {
        ensureInit();
        textViewNASName.setText(name);
    }

    public void setAverageSpeed(float speed) {
        ensureInit();
        // The cast truncates the speed to whole bytes per second before formatting. For example,
        // 1536.9 becomes 1536, and the result is wrapped as "(…/s)".
        textViewAverageSpeed.setText("(" + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), (long) speed) + "/s)");
    }

    public ImageView getItemImageView() {
        ensureInit();
        return itemImage;
    }

    public void setImage(Drawable drawable) {
        ensureInit();
        itemImage.setImageDrawable(drawable);
    }

    public void setFileName(String fileName) {
        ensureInit();
        textViewFileNameInfo.setText(fileName);
    }

    public void setProgress(int percentage) {
        ensureInit();
        // The percentage goes straight to the ProgressBar, whose maximum comes from the layout.
        progressBar.setProgress(percentage);
    }

    public void setTextTransferedSize(long size) {
        ensureInit();
        textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), size));
    }

    public void setTextTotalSize(long size) {
        ensureInit();
        textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), size));
    }

    public void setTextStartTime(String startTime) {
        ensureInit();
        textViewStartTime.setText(startTime);
    }

    public void setTextTargetPath(String targetPath) {
        ensureInit();
        textViewFolderPathInfo.setText(targetPath);
    }

    public void setTextStatus(int statusRes) {
        ensureInit();
        // statusRes is a string resource id, not text. Passing a plain number that is not a
        // resource id would fail the lookup.
        textViewItemStatus.setText(statusRes);
    }

    public void showWaitingStatus() {
        // Waiting shows only pause and remove. Transferring adds the progress bar, and upload
        // success leaves only remove.
        showState(false, true, false, false);
    }

    public void showTransferringStatus() {
        showState(false, true, false, true);
    }

    public void showUploadSuccessStatus() {
        showState(false, false, false, false);
    }

    /**
     * A finished download: the icon opens the file.
     */
    public void showDownloadSuccessStatus() {
        // showState must come first because it clears the icon's click listener. Swapping the
        // order would wipe the open handler. Setting a listener also makes the icon clickable
        // again after showState turned that off.
        showState(false, false, false, false);
        getItemImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(ACTION_OPEN);
            }
        });
    }

    public void showTransferStoppedStatus() {
        // Stopped, skipped and Wi-Fi-only failure all offer play and remove. A plain failure
        // offers pause, retry and remove instead.
        showState(true, false, false, false);
    }

    public void showTransferSkippedStatus() {
        showState(true, false, false, false);
    }

    public void showTransferFailedStatus() {
        showState(false, true, true, false);
    }

    public void showTransferFailedWifiOnlyStatus() {
        showState(true, false, false, false);
    }

    /**
     * Remove is always offered. D-pad focus goes from the row to the first button shown.
     */
    private void showState(boolean play, boolean pause, boolean retry, boolean progress) {
        ensureInit();
        setVisible(R.id.imageview_Play, play);
        setVisible(R.id.imageview_Pause, pause);
        setVisible(R.id.imageview_Retry, retry);
        setVisible(R.id.imageview_Remove, true);
        // INVISIBLE keeps the bar's space in the layout, so rows keep one height whether or not
        // they are transferring.
        progressBar.setVisibility(progress ? View.VISIBLE : View.INVISIBLE);
        // Every state change starts with the icon not clickable. As a result, only a finished
        // download lets the icon open a file.
        itemImage.setOnClickListener(null);
        itemImage.setClickable(false);
        View row = findViewById(R.id.relativeLayout_TransferListItem);
        if (row != null) {
            // Focus goes to play if shown, otherwise pause, otherwise remove. Retry is never the
            // target, so a failed row focuses pause first.
            row.setNextFocusRightId(play ? R.id.imageview_Play : pause ? R.id.imageview_Pause : R.id.imageview_Remove);
        }
    }

    private void setVisible(int resId, boolean visible) {
        View view = findViewById(resId);
        if (view != null) {
            // GONE frees the space of a hidden button. An id missing from the layout is ignored.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTransferItemRemoveActionNotifyListener(TransferItemActionNotifyListener listener) {
        removeItemActionNotifyListener = listener;
    }

    public void setTransferItemRetryActionNotifyListener(TransferItemActionNotifyListener listener) {
        retryItemActionNotifyListener = listener;
    }

    public void setTransferItemOpenActionNotifyListener(TransferItemActionNotifyListener listener) {
        openItemActionNotifyListener = listener;
    }

    public void setTransferItemPauseActionNotifyListener(TransferItemActionNotifyListener listener) {
        pauseItemActionNotifyListener = listener;
    }

    public void setTransferItemPlayActionNotifyListener(TransferItemActionNotifyListener listener) {
        playItemActionNotifyListener = listener;
    }

    public void setSelectedListener(SelectedListener listener) {
        selectedListener = listener;
        // A null listener removes the row's click handler entirely. The handler that is set
        // rechecks the field at click time and passes this row itself.
        if (listener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedListener != null) {
                        selectedListener.notifyItemSelected(TransferListItem.this);
                    }
                }
            });
        }
    }
}
