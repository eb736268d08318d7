/*
 * Binds a list view to one transfer queue, either uploads or downloads, depending on mMode. Each
 * row is a FileItem, and its list type picks one of three views: an incomplete-tasks header, a
 * completed-tasks header, or a task row. Task rows read live size, speed and progress from the
 * shared upload or download service. startUpdateProgress registers progress listeners. Their
 * callbacks post to mNotifyDataSetChangedHandler, which can swap mItemList for a fresh snapshot
 * and then calls notifyDataSetChanged. Row buttons call stopItem, removeItem or startItem on the
 * service, and items paused with status 7, 6 or 10 first show a confirmation dialog.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.nasfilelist.DownloadFolderActivityWithCom;
import com.zendavel.qfilehd.activity.transferstatus.SelectedListener;
import com.zendavel.qfilehd.activity.transferstatus.TransferItemActionNotifyListener;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.zendavel.qfilehd.service.QfileDownloadTask;
import com.zendavel.qfilehd.service.QfileUploadTask;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The two-argument constructor leaves mItemList null, so setViewList must add a list before the
 * view asks for getCount. mMode must be set before startUpdateProgress, because it decides which
 * service and listeners are used.
 */
public class TransferListItemAdapter extends BaseAdapter {

    public final static int MODE_UPLOAD = 1;
    public final static int MODE_DOWNLOAD = 2;
    /**
     * Public and set by the three-argument constructor; the two-argument one keeps MODE_UPLOAD.
     * Any other value makes startUpdateProgress and stopUpdateProgress do nothing, and task rows
     * then show only an icon with no service data.
     */
    public int mMode = MODE_UPLOAD;

    /**
     * Used as the what value of the empty refresh messages. The handler ignores what; only a null
     * obj tells it to redraw without replacing the list.
     */
    private static final int MSG_REFRESH_ITEM = -1;
    /**
     * Passed unchanged to every task row's setData; nothing in this class assigns it, so it keeps
     * the int default of zero.
     */
    private int mStatus;
    private LayoutInflater mInflater;
    /**
     * Holds the display order of rows, with header entries and task entries mixed. enqueue appends
     * to it in place, while mNotifyDataSetChangedHandler replaces it with a snapshot copied from a
     * service.
     */
    private ArrayList<FileItem> mItemList = null;
    private Map<Integer, Boolean> mIsSelectedItem = new HashMap<Integer, Boolean>();
    private Context mContext;
    private QCL_Server SelServer;
    private volatile Drawable mPicDrawable;
    /**
     * These icons are loaded once in the constructor, so every getView reuses the same Drawable
     * instances. If the constructor got a null context they stay null, and iconfilter then returns
     * null.
     */
    private volatile Drawable mFolderDrawable;
    private volatile Drawable mDocDrawable;
    private volatile Drawable mXlsDrawable;
    private volatile Drawable mHtmlDrawable;
    private volatile Drawable mPdfDrawable;
    private volatile Drawable mPptDrawable;
    private volatile Drawable mTxtDrawable;
    private volatile Drawable mPhotoDrawable;
    private volatile Drawable mAudioDrawable;
    private volatile Drawable mVideoDrawable;
    private volatile Drawable mSubtitleDrawable;
    private volatile Drawable mUndefinedDrawable;
    /**
     * Filled from the mimetypes XML resource by getMimeTypes. It is used to choose the MIME type,
     * from the file name, when a downloaded file is opened with ACTION_VIEW.
     */
    private MimeTypes mMimeTypes;

    public Handler mHandler = new Handler();
    private boolean mStopUpdateProgress = false;
    /**
     * Both services are read once from CommonResource in the constructor and are not looked up
     * again, so a service created later is not seen by this adapter.
     */
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    /**
     * Static, so all adapters share one reference, and each constructor call reassigns it from
     * CommonResource.
     */
    static ImageLoader mImageLoader;
    /**
     * Set by RetryDownloadItemActionNotifyListener before the download-path check. processListener
     * reads it when the path-change process ends, so the retry continues on the item the user
     * tapped.
     */
    private FileItem mCurrentRetryDownloadFileItem = null;
    private Thread mStartUpdateProcessThread = null;



    /**
     * Delegates first so icons, services and MIME types are ready, then sets the mode and appends
     * the non-null items of itemList.
     */
    public TransferListItemAdapter(Context context, ArrayList<FileItem> itemList, int mode, QCL_Server server) {
        this(context, server);
        mMode = mode;
        enqueue(itemList);
    }

    /**
     * Besides loading resources, this registers itemActionProcessListener with each service that
     * exists, so a finished service-side item process re-registers the progress listeners.
     */
    public TransferListItemAdapter(Context context, QCL_Server server) {
        super();
        mContext = context;
        mInflater = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE));
        if (context != null) {
            mDocDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
            mXlsDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            mHtmlDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            mPdfDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            mPptDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            mTxtDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            mPhotoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            mAudioDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            mVideoDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            mSubtitleDrawable = context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
            mUndefinedDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
            mFolderDrawable = context.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
        }

        // Either service may be null here; only the non-null ones get itemActionProcessListener,
        // and later code guards against null in some paths only.
        mDownloadService = CommonResource.getDownloadService();
        mUploadService = CommonResource.getUploadService();
        SelServer = server;
        // getMimeTypes throws a RuntimeException if the XML cannot be parsed, so the adapter is
        // never built with mMimeTypes left unset.
        getMimeTypes();
        if(mDownloadService != null)
        {
            mDownloadService.setItemProcessListener(itemActionProcessListener);
        }
        
        if(mUploadService != null)
        {
            mUploadService.setItemProcessListener(itemActionProcessListener);
        }
        
        mImageLoader = CommonResource.getImageLoaderInstance(context);
    }

    /**
     * enqueue appends rather than replaces, so calling this twice with the same list shows each
     * item twice. It does not call notifyDataSetChanged.
     */
    public void setViewList(ArrayList<FileItem> itemList) {
        enqueue(itemList);
    }

    /**
     * Gives the resource id that matches iconfilter, because the image loader's placeholder
     * options need ids rather than Drawables. Matching is case-sensitive except for xlsm and 7z,
     * so callers pass a lowercased extension. For example, "DOCX" lowercased to "docx" returns the
     * word icon. Unlike iconfilter, this maps zip and 7z to the archive icon.
     */
    public int iconFilterResourceId(String extension) {

        if (extension.equals("doc") || extension.equals("docx")) {
            return R.drawable.qbu_ic_filetype_word;
        } else if (extension.equals("xls") || extension.equals("xlsx") || extension.toLowerCase().equals("xlsm")) {
            return R.drawable.qbu_ic_filetype_excel;
        } else if (extension.equals("htm") || extension.equals("html")) {
            return R.drawable.qbu_ic_filetype_html;
        } else if (extension.equals("pdf")) {
            return R.drawable.qbu_ic_filetype_pdf;
        } else if (extension.equals("ppt") || extension.equals("pptx")) {
            return R.drawable.qbu_ic_filetype_ppt;
        } else if (extension.equals("txt")) {
            return R.drawable.qbu_ic_filetype_text;
        } else if (extension.equals("zip") || extension.toLowerCase().equals("7z")) {
            return R.drawable.qbu_ic_filetype_zip;
        } else if (CommonResource.PHOTO_TYPE_LIST.get(extension) != null) {
            return R.drawable.qbu_ic_filetype_image;
        } else if (CommonResource.AUDIO_TYPE_LIST.get(extension) != null) {
            return R.drawable.qbu_ic_filetype_audio;
        } else if (CommonResource.VIDEO_TYPE_LIST.get(extension) != null) {
            return R.drawable.qbu_ic_filetype_video;
        } else if (CommonResource.SUBTITLE_TYPE_LIST.get(extension) != null) {
            return com.zendavel.qfile.R.drawable.ico_file_subtitle;
        } else
            return R.drawable.qbu_ic_filetype_unknow;
    }

    /**
     * Returns one of the Drawables cached by the constructor, using the same case-sensitive tests
     * as iconFilterResourceId. It has no archive branch, so zip falls through to the undefined
     * icon.
     */
    public Drawable iconfilter(String extension) {
        if (extension.equals("doc") || extension.equals("docx"))
            return mDocDrawable;
        else if (extension.equals("xls") || extension.equals("xlsx") || extension.toLowerCase().equals("xlsm"))
            return mXlsDrawable;
        else if (extension.equals("htm") || extension.equals("html"))
            return mHtmlDrawable;
        else if (extension.equals("pdf"))
            return mPdfDrawable;
        else if (extension.equals("ppt") || extension.equals("pptx"))
            return mPptDrawable;
        else if (extension.equals("txt"))
            return mTxtDrawable;
        else if (CommonResource.PHOTO_TYPE_LIST.get(extension) != null)
            return mPhotoDrawable;
        else if (CommonResource.AUDIO_TYPE_LIST.get(extension) != null)
            return mAudioDrawable;
        else if (CommonResource.VIDEO_TYPE_LIST.get(extension) != null)
            return mVideoDrawable;
        else if (CommonResource.SUBTITLE_TYPE_LIST.get(extension) != null)
            return mSubtitleDrawable;
        else
            return mUndefinedDrawable;
    }

    /**
     * Registers the progress listeners for the current mode with flag true. It runs again after
     * remove, retry and completed item processes, always passing the same listener objects.
     * Whether repeat calls add duplicates depends on the CommonResource and service setters. In
     * upload or download mode the matching service must be non-null, since this dereferences it
     * without a check.
     */
    public void startUpdateProgress() {

        if(mMode == MODE_UPLOAD)
        {
            CommonResource.setOnUploadListener(mOnUploadListener, true);
            mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, true);
        }
        else if(mMode == MODE_DOWNLOAD)
        {
            CommonResource.setOnDownloadListener(mOnDownloadListener, true);
            mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener, true);
        }
       
    }

    /**
     * Mirrors startUpdateProgress with flag false and skips the service call when the service is
     * null. CommonResource is still told to remove its listener either way.
     */
    public void stopUpdateProgress() {
        if(mMode == MODE_UPLOAD)
        {
            CommonResource.setOnUploadListener(mOnUploadListener, false);
            if(mUploadService!= null)
            {
            	mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, false);
            }
           
        }
        else if(mMode == MODE_DOWNLOAD)
        {
            CommonResource.setOnDownloadListener(mOnDownloadListener, false);
            if(mDownloadService!= null)
            {
            	mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener, false);
            }
            
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be built on the UI thread for notifyDataSetChanged to run there. A message with
     * obj replaces mItemList with that snapshot; an empty message only redraws.
     */
    private Handler mNotifyDataSetChangedHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                // Swapping the reference on the handler's thread means getCount and getView
                // between two messages always see one consistent list, never one that a service
                // thread is changing.
                mItemList = (ArrayList<FileItem>) msg.obj;
            } 
            TransferListItemAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * The status, percentage and size arguments are ignored. Each tick just asks for a redraw, and
     * showTask then reads the current numbers from the service for every visible item.
     */
    private DownloadService.OnDownloadTransferListener mOnDownloadTransferListener = new DownloadService.OnDownloadTransferListener() {
        @Override
        public void onDownloadTransfer(final int status, float percentage, long currentDownloadedSize) {
        	 DebugLog.log("TransferStatusSummary: OnDownloadTransferListener");
             mNotifyDataSetChangedHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
        }
    };

    /**
     * Same as the download listener: each upload tick posts an empty refresh message, and rows
     * read their own progress from mUploadService.
     */
    private UploadService.OnUploadTransferListener mOnUploadTransferListener = new UploadService.OnUploadTransferListener() {
        @Override
        public void onUploadTransfer(final int status, float percentage, long currentUploadedSize) {
            mNotifyDataSetChangedHandler.sendEmptyMessage(MSG_REFRESH_ITEM);
        }
    };
    
    /**
     * Passed to AlertDialogProcess.changeAllIncompletedTaskDownloadPath. Whether the path change
     * fails, completes or is cancelled, the stored retry item still goes through
     * retryDownloadItemProcess, so the user's retry is not lost. Only the start callback does
     * nothing.
     */
    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface()
    {

        @Override
        public void onProcessingFailed(FailedReason mFailReason)
        {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
        }

        @Override
        public void onProcessingComplete()
        {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
        }

        @Override
        public void onProcessingCancelled()
        {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);   
        }

        @Override
        public void onProcessingStarted()
        {
            
        }
    };
    
    /**
     * Registered with both services in the constructor. Only completion has an effect: it calls
     * startUpdateProgress so progress listeners are active again after the service finishes
     * processing an item.
     */
    private ItemProcessListenerInterface itemActionProcessListener = new ItemProcessListenerInterface()
    {

        @Override
        public void onProcessingFailed(FailedReason mFailReason)
        {
            
        }

        @Override
        public void onProcessingComplete()
        {
            startUpdateProgress();
        }

        @Override
        public void onProcessingCancelled()
        {
            
        }

        @Override
        public void onProcessingStarted()
        {
            
        }
        
    };
    
    // Status 7: paused by network policy, 6: target file exists, 10: SSL certificate not confirmed
    private void retryDownloadItemProcess(final FileItem fileItem)
    {
        // fileItem must be non-null, since its status is read at once; processListener passes
        // mCurrentRetryDownloadFileItem here. Status 7 asks before changing the network policy, 6
        // asks before overwriting, and 10 asks about the certificate. Any other status restarts
        // right away.
        if(fileItem.mTransferStatus == 7)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(com.zendavel.qfile.R.string.appName);
            builder.setMessage(R.string.str_dialog_message_use_3G);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try 
                    {
                        // getTask may return null when the service has no task for this item.
                        // startItem is then called anyway, so the item restarts with its old
                        // settings. Any exception is logged, not passed on.
                        QfileDownloadTask task = mDownloadService.getTask(fileItem);
                        if(task != null)
                        {
                            task.setNetworkPolicy(0);
                            task.setForce3GTransfer(true);
                        }
                        
                        mDownloadService.startItem(fileItem);
                    } catch (Exception e) 
                    {
                        DebugLog.log(e);
                    }
                }
            });
            builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // show() does not block, so the method returns before the user chooses. Cancel only
            // closes the dialog and leaves the item paused.
            builder.show();
        }
        else if(fileItem.mTransferStatus == 6)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(com.zendavel.qfile.R.string.appName);
            builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try 
                    {
                        QfileDownloadTask task = mDownloadService.getTask(fileItem);
                        if(task != null)
                        {
                            task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                        }
                        
                        mDownloadService.startItem(fileItem);
                    } catch (Exception e)
                    {
                        DebugLog.log(e);
                    }
                }
            });
            builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else if(fileItem.mTransferStatus == 10)
        {
            // Puts the application name into the format string of the insecure-connection message.
            String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(com.zendavel.qfile.R.string.appName));
            
            // The confirm label comes before its click listener, and the cancel label before its
            // own listener.
            QBU_DialogManagerV2.showMessageDialog2(mContext, 
                    mContext.getResources().getString(com.zendavel.qfile.R.string.appName), 
                    message, 
                    false, 
                    "",
                    null,
                    mContext.getResources().getString(R.string.confirm), 
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            QfileDownloadTask task = mDownloadService.getTask(fileItem);
                            if(task != null)
                            {
                                task.setSSLCertificatePass(true);
                            }
                            
                            if(mDownloadService != null)
                            {
                                mDownloadService.startItem(fileItem);
                            }
                        }
                    }, 
                    mContext.getResources().getString(com.zendavel.qfile.R.string.cancel), 
                    new DialogInterface.OnClickListener() {
                        // The cancel button also calls startItem, but it leaves the task's
                        // certificate flag unchanged; only confirm calls
                        // setSSLCertificatePass(true) first.
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(mDownloadService != null)
                            {
                                mDownloadService.startItem(fileItem);
                            }
                            
                        }
                    });
        }
        else
        {
            // For every status other than 7, 6 and 10 (for example 3, failed waiting for retry)
            // the item restarts with no prompt.
            mDownloadService.startItem(fileItem);
        }
    }

    /**
     * Counts header entries as well as tasks, since both live in mItemList.
     */
    @Override
    public int getCount() {
        return mItemList.size();
    }

    /**
     * The id is just the position, so it changes when rows are added or removed and cannot be used
     * to track one item across refreshes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setTransferItemActionNotifyListener(TransferItemActionNotifyListener listener) {
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Picks the row type from the item's list type. For a null item or a list type other than 0, 1
     * or 2, the recycled view passed in is returned unchanged.
     */
    public View getView(int position, View view, ViewGroup parent) {
        // List type 0: task, 1: incomplete header, 2: completed header
        FileItem item = mItemList.get(position);
        if (item != null) {
            switch (item.getListType()) {
                case 1:
                    return showIncompleteTaskHeader(position, view, item);

                case 2:
                    return showCompletedTaskHeader(position, view, item);
                case 0:
                    return showTask(position, view, item);
            }
        }

        return view;
    }

    private int reversePosition(int position) {
        if (mItemList != null && mItemList.size() > 0 && position < mItemList.size()) {

            return mItemList.size() - 1 - position;
        } else
            return 0;
    }

    /**
     * Creates the list on first use, skips null entries and appends the rest in order. It does not
     * remove duplicates or notify the view.
     */
    private void enqueue(ArrayList<FileItem> itemList) {
        if (mItemList == null)
            mItemList = new ArrayList<FileItem>();

        if (itemList != null) {
            for (FileItem item : itemList) {
                if (item != null) {
                    mItemList.add(item);
                }
            }
        }
    }

    /**
     * Parses the mimetypes XML into mMimeTypes. Both parse errors are logged and rethrown as
     * RuntimeException, and the finally block closes the parser on success and on failure.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);

        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

    /**
     * Reuses the recycled view only when it is tagged 0, a task row. Headers are tagged 1 and 2
     * and have other layouts, so a header handed back by the list is not cast to TransferListItem;
     * a new row is inflated instead.
     */
    private TransferListItem showTask(int position, View view, FileItem item) {

        TransferListItem ret;
        if (view == null) {
            ret = (TransferListItem) mInflater.inflate(com.zendavel.qfile.R.layout.hd_widget_listitem_transfer, null, false);
        } else {
            if ((Integer) view.getTag() == 0) {
                ret = (TransferListItem) view;
            } else {
                ret = (TransferListItem) mInflater.inflate(com.zendavel.qfile.R.layout.hd_widget_listitem_transfer, null, false);
            }
        }
        // Tags the row as a task view so the next getView can recycle it here.
        ret.setTag(0);
        ret.setData(item, position, mStatus);

        ret.setFileName(item.getName());
        // Only download rows get the tap listener, which opens finished files or folders. The
        // target path text comes from a different getter in each mode.
        if (mMode == MODE_DOWNLOAD) {
            ret.setSelectedListener(new ListItemSelectedListener());
            ret.setTextTargetPath(item.getDownloadDisplayDestPath());
        } else if (mMode == MODE_UPLOAD) {
            ret.setTextTargetPath(item.getTargetPathDisplay());
        }
        // Turns the status code into label text and a visual state. Code 1 always shows the
        // uploading text, while 4 shows either the file-size-limit check or downloading. Codes
        // with no case, such as 13 or 16, fall to default and show as waiting.
        switch (item.mTransferStatus) {
            case 0:
                ret.setTextStatus(R.string.wating);
                ret.showWaitingStatus();
                break;
            case 1:
                ret.setTextStatus(R.string.uploading);
                ret.showTransferringStatus();
                break;
            case 2:
                if (mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.uploaded);
                    ret.showUploadSuccessStatus();
                } else if (mMode == MODE_DOWNLOAD) {
                    ret.setTextStatus(R.string.downloaded);
                    ret.showDownloadSuccessStatus();
                }
                break;
            case 3:
                if (mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_upload_failed_waiting_for_retry);
                }
                else if (mMode == MODE_DOWNLOAD) {
                    ret.setTextStatus(R.string.str_download_failed_waiting_for_retry);
                }
                ret.showTransferFailedStatus();  
                break;
            case 4:
                // A detail status of 0 means the size-limit check has not yet been passed, so that
                // text is shown instead of downloading.
                if (item.mDownloadDetailStatus == 0) {
                    ret.setTextStatus(R.string.str_check_file_size_limit);
                } else {
                    ret.setTextStatus(R.string.downloading);
                }
                ret.showTransferringStatus();
                break;
            case 5:
                ret.setTextStatus(R.string.str_stopped);
                ret.showTransferStoppedStatus();
                break;
            case 6:
                if (mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_upload_skipped); 
                } else if (mMode == MODE_DOWNLOAD) {
                    ret.setTextStatus(R.string.str_download_skipped);
                }
                ret.showTransferSkippedStatus();
                break;
            case 7:
                if (mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_paused_wifi_only); 
                } else if (mMode == MODE_DOWNLOAD) {
                    ret.setTextStatus(R.string.str_paused_wifi_only);
                }
                ret.showTransferFailedWifiOnlyStatus();
                break;
            case 10:

                    ret.setTextStatus(R.string.str_failed_sslcertificate_failure);

                ret.showTransferFailedStatus();
                break;
            case 8:
                ret.setTextStatus(R.string.str_permission_denied);  
                ret.showTransferFailedStatus();
                break;
            case 9:
                if (mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_failed_authentication_failure);
                }
                else if (mMode == MODE_DOWNLOAD) {
                    ret.setTextStatus(R.string.str_failed_authentication_failure);
                }
                ret.showTransferFailedStatus();
                break;

            case 11:

                ret.setTextStatus(R.string.str_failed_two_step_failure);

                ret.showTransferFailedStatus();
                break;

            case 12:
                ret.setTextStatus(R.string.str_failed_authentication_no_remember_password_failure);
                ret.showTransferFailedStatus();
                break;

            case 14:

                ret.setTextStatus(R.string.str_failed_download_folder_no_space);

                ret.showTransferFailedStatus();
                break;
            case 15:
                ret.setTextStatus(R.string.str_failed_over_system_size_limit);
                ret.showTransferFailedStatus();
                break;
            default:
                ret.setTextStatus(R.string.wating);
                ret.showWaitingStatus();
                break;
        }
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and substring(0)
        // returns the whole name. For example, "README" lowercased is "readme" and gets the
        // undefined icon, while "photo.JPG" gives "JPG", lowercased below to "jpg".
        String extension = item.getName().substring(item.getName().lastIndexOf(".") + 1);
        // Speed, progress, sizes and start time come from the service for this item, not from
        // FileItem fields, so each redraw shows the service's latest numbers.
        if (mMode == MODE_UPLOAD) {
            ret.setNasName(mUploadService.getServerName(item));

            ret.setAverageSpeed(mUploadService.getAverageSpeed(item));
            ret.setProgress(mUploadService.getProgress(item));
            ret.setTextTotalSize(mUploadService.getTotalFileLengthInBytes(item));
            ret.setTextStartTime(mUploadService.getInsertTime(item));
            // A finished item (status 2) shows the total length as the transferred size, so both
            // figures match once the upload is done.
            if (item.mTransferStatus == 2) {
                ret.setTextTransferedSize(mUploadService.getTotalFileLengthInBytes(item));
            } else {
                ret.setTextTransferedSize(mUploadService.getTransferedFileLengthInBytes(item));
            }
            // New listener objects are made on each bind. They hold no state and read the FileItem
            // from the row they are given, so a recycled row never acts on an old item.
            ret.setTransferItemRemoveActionNotifyListener(new RemoveUploadItemActionNotifyListener());
            ret.setTransferItemRetryActionNotifyListener(new RetryUploadItemActionNotifyListener());
            ret.setTransferItemPauseActionNotifyListener(new StopUploadItemActionNotifyListener());
            ret.setTransferItemPlayActionNotifyListener(new PlayUploadItemActionNotifyListener());
            File uploadFile = new File(item.getPath());
            // Upload items are local files, so the icon choice can check the filesystem: a
            // directory gets the folder icon.
            if (uploadFile != null && uploadFile.isDirectory()) {
                ret.setImage(mFolderDrawable);
            } else if (CommonResource.isMultimediaType(item.getPath())) {
                DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                        .showStubImage(iconFilterResourceId(extension.toLowerCase()))
                        .showImageForEmptyUri(iconFilterResourceId(extension.toLowerCase()))
                        .showImageOnFail(iconFilterResourceId(extension.toLowerCase())).cacheInMemory(true).cacheOnDisc(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                mImageLoader.displayImage("file://" + item.getPath(), ret.getItemImageView(), mOptions);
            } else {
                ret.setImage(iconfilter(extension.toLowerCase()));
            }

        } else if (mMode == MODE_DOWNLOAD) {
            ret.setNasName(mDownloadService.getServerName(item));

            ret.setAverageSpeed(mDownloadService.getAverageSpeed(item));
            ret.setProgress(mDownloadService.getProgress(item));
            ret.setTextTotalSize(mDownloadService.getTotalFileLengthInBytes(item));
            ret.setTextStartTime(mDownloadService.getInsertTime(item));
            if (item.mTransferStatus == 2) {
                ret.setTextTransferedSize(mDownloadService.getTotalFileLengthInBytes(item));
            } else {
                ret.setTextTransferedSize(mDownloadService.getTransferedFileLengthInBytes(item));
            }
            ret.setTransferItemRemoveActionNotifyListener(new RemoveDownloadItemActionNotifyListener());
            ret.setTransferItemRetryActionNotifyListener(new RetryDownloadItemActionNotifyListener());
            ret.setTransferItemOpenActionNotifyListener(new OpenDownloadItemActionNotifyListener());
            ret.setTransferItemPauseActionNotifyListener(new StopDownloadItemActionNotifyListener());
            ret.setTransferItemPlayActionNotifyListener(new PlayDownloadItemActionNotifyListener());
            // Download items may not exist locally yet, so the folder test uses the item's type
            // instead of the filesystem.
            if (item.getType().equals(CommonResource.FOLDER_TYPE)) {
                ret.setImage(mFolderDrawable);
            } else {
                ret.setImage(iconfilter(extension.toLowerCase()));
            }
        } else {
            // With a mode that is neither upload nor download, the row gets only an icon and no
            // service data or action listeners.
            if (item.getType().equals(CommonResource.FOLDER_TYPE)) {
                ret.setImage(mFolderDrawable);
            } else {
                ret.setImage(iconfilter(extension.toLowerCase()));
            }
        }

        return ret;
    }

    /**
     * Acts only in download mode and only on finished items (status 2). A folder opens the in-app
     * folder browser; any other file is handed to an app chosen by ACTION_VIEW and the MIME type
     * of its name.
     */
    class ListItemSelectedListener implements SelectedListener {

        @Override
        public void notifyItemSelected(TransferListItem event) {
            if (mMode == MODE_DOWNLOAD && event.getData().mTransferStatus == 2) {

                if (event.getData().getType().equals(CommonResource.FOLDER_TYPE)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DownloadFolderActivityWithCom.class);
                    String downloadDestPath = event.getData().getDownloadDestPath();
                    if(downloadDestPath != null)
                    {
                        // Adds a slash only when the non-null path does not already end in one.
                        // For example, "Download/NAS1" becomes "Download/NAS1/", and the folder
                        // name "Photos" then gives "Download/NAS1/Photos".
                        if(downloadDestPath.lastIndexOf("/") != (downloadDestPath.length()-1))
                        {
                            downloadDestPath += "/";
                        }
                    }
                    
                    intent.putExtra("BrowseFolder", downloadDestPath+event.getData().getName());
                    intent.putExtra("server", SelServer);
                    mContext.startActivity(intent);

                } else {
                    try {
                        String mimeType = mMimeTypes.getMimeType(event.getData().getName());
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        // QCL_Uri.fromFile is given the intent as well as the context, and the
                        // local file path is the destination path directly followed by the item
                        // name.
                        it.setDataAndType(QCL_Uri.fromFile(new File(event.getData().getDownloadDestPath() + event.getData().getName()), mContext, it), mimeType);
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        // Only an exception whose message contains the framework's no-activity
                        // text shows the toast; any other failure is only logged.
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found to handle Intent"))
                            Toast.makeText(mContext, mContext.getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
                        
                        DebugLog.logE("error: " + e.getMessage());
                    }
                }
            } else if (mMode == MODE_UPLOAD) {
                int transferStatus = event.getData().mTransferStatus;
            }
        }
    }

    /**
     * Removes the item from the upload service, then calls startUpdateProgress so the listeners
     * are registered for the refreshed queue.
     */
    private class RemoveUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            mUploadService.removeItem(item.getData());
            startUpdateProgress();
        }

    }

    /**
     * Follows the same status 7, 6 and 10 dialog flow as retryDownloadItemProcess, but against
     * mUploadService and with no download-path check. startUpdateProgress runs at the end right
     * away, before the user has answered any dialog.
     */
    private class RetryUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            FileItem fileItem = item.getData();
            if(fileItem != null)
            { 
                if(fileItem.mTransferStatus == 7)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try 
                            {
                                QfileUploadTask task = mUploadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                
                                mUploadService.startItem(fileItem);
                            } catch (Exception e) 
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 6)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try 
                            {
                                QfileUploadTask task = mUploadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                
                                mUploadService.startItem(fileItem);
                            } catch (Exception e)
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 10)
                {
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(com.zendavel.qfile.R.string.appName));
                    
                    QBU_DialogManagerV2.showMessageDialog2(mContext, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.appName), 
                            message, 
                            false, 
                            "",
                            null,
                            mContext.getResources().getString(R.string.confirm), 
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    QfileUploadTask task = mUploadService.getTask(fileItem);
                                    if(task != null)
                                    {
                                        task.setSSLCertificatePass(true);
                                    }
                                    
                                    mUploadService.startItem(fileItem);
                                }
                            }, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.cancel), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    
                                    mUploadService.startItem(fileItem);
                                }
                            });
                }
                else
                {
                    mUploadService.startItem(fileItem);
                }
            }
            
            startUpdateProgress();
        }

    }

    /**
     * Same status handling as the upload retry listener, but it does not call startUpdateProgress
     * afterwards.
     */
    private class PlayUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            FileItem fileItem = item.getData();
            if(fileItem != null)
            { 
                if(fileItem.mTransferStatus == 7)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try 
                            {
                                QfileUploadTask task = mUploadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                
                                mUploadService.startItem(fileItem);
                            } catch (Exception e) 
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 6)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try 
                            {
                                QfileUploadTask task = mUploadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                
                                mUploadService.startItem(fileItem);
                            } catch (Exception e)
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 10)
                {
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(com.zendavel.qfile.R.string.appName));
                    
                    QBU_DialogManagerV2.showMessageDialog2(mContext, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.appName), 
                            message, 
                            false, 
                            "",
                            null,
                            mContext.getResources().getString(R.string.confirm), 
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    QfileUploadTask task = mUploadService.getTask(fileItem);
                                    if(task != null)
                                    {
                                        task.setSSLCertificatePass(true);
                                    }
                                    
                                    mUploadService.startItem(fileItem);
                                }
                            }, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.cancel), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    mUploadService.startItem(fileItem);
                                }
                            });
                }
                else
                {
                    mUploadService.startItem(fileItem);
                }
            }
        }
    }

    /**
     * Stops the item in the upload service; the row's new state shows up when the service's next
     * callback triggers a refresh.
     */
    private class StopUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            mUploadService.stopItem(item.getData());
        }
    }

    /**
     * Removes the item from the download service, then re-registers the progress listeners so the
     * list follows the changed queue.
     */
    private class RemoveDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int state, TransferListItem item) {
            mDownloadService.removeItem(item.getData());
            startUpdateProgress();
        }

    }

    /**
     * Stores the item before the path check so processListener can resume it after a path-change
     * dialog. If the check shows no dialog, the item goes straight to retryDownloadItemProcess.
     * startUpdateProgress runs in both cases, and also when the row has no item.
     */
    private class RetryDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            FileItem fileItem = item.getData();
            if(fileItem != null)
            {
                mCurrentRetryDownloadFileItem = fileItem;
                if(!checkDownloadPathAndChange(fileItem))
                {
                    retryDownloadItemProcess(fileItem);
                }
            }

                startUpdateProgress();
        }

    }

    /**
     * This has the same open behaviour as a tap on a completed file. A missing handler activity
     * shows a notice.
     */
    private class OpenDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            // The MIME lookup and URI build are outside the try block, and only
            // ActivityNotFoundException is caught. The tap path instead catches every exception
            // and tests the message text.
            if (mMode == MODE_DOWNLOAD) {
                String mimeType = mMimeTypes.getMimeType(item.getData().getName());
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(QCL_Uri.fromFile(new File(item.getData().getDownloadDestPath() + item.getData().getName()), mContext, it), mimeType);
                try {
                    mContext.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    DebugLog.log(e);
                    Toast.makeText(mContext, mContext.getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Stops the item in the download service; the visible status updates on the next service
     * callback.
     */
    private class StopDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            mDownloadService.stopItem(item.getData());
        }
    }

    /**
     * Repeats the status 7, 6 and 10 prompts of retryDownloadItemProcess without the download-path
     * check, and it does not set mCurrentRetryDownloadFileItem. The status 10 and default branches
     * skip startItem when mDownloadService is null.
     */
    private class PlayDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int flag, int uploadState, TransferListItem item) {
            FileItem fileItem = item.getData();
            if(fileItem != null)
            { 
                if(fileItem.mTransferStatus == 7)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try 
                            {
                                QfileDownloadTask task = mDownloadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }

                                mDownloadService.startItem(fileItem);
                            } catch (Exception e) 
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 6)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                QfileDownloadTask task = mDownloadService.getTask(fileItem);
                                if(task != null)
                                {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }

                                mDownloadService.startItem(fileItem);
                            } catch (Exception e)
                            {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else if(fileItem.mTransferStatus == 10)
                {
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(com.zendavel.qfile.R.string.appName));
                    
                    QBU_DialogManagerV2.showMessageDialog2(mContext, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.appName), 
                            message, 
                            false, 
                            "",
                            null,
                            mContext.getResources().getString(R.string.confirm), 
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    QfileDownloadTask task = mDownloadService.getTask(fileItem);
                                    if(task != null)
                                    {
                                        task.setSSLCertificatePass(true);
                                    }
                                    
                                    if(mDownloadService != null)
                                    {
                                        mDownloadService.startItem(fileItem);
                                    }
                                }
                            }, 
                            mContext.getResources().getString(com.zendavel.qfile.R.string.cancel), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if(mDownloadService != null)
                                    {
                                        mDownloadService.startItem(fileItem);
                                    }
                                }
                            });
                }
                else
                {
                    if(mDownloadService != null)
                    {
                        mDownloadService.startItem(fileItem);
                    }
                }
            }
        }
    }

    /**
     * Splits the item's destination path on "/", drops the last segment, and joins the rest with
     * trailing slashes to get the folder it was saved under. That folder is compared with the
     * configured download path, and only a non-empty mismatch starts the path-change process. For
     * example, "/sdcard/Download/NAS1/" splits to "", "sdcard", "Download", "NAS1" (split drops
     * trailing empty strings), giving "/sdcard/Download/". If the configured path is also
     * "/sdcard/Download/", the method returns false.
     */
    private boolean checkDownloadPathAndChange(FileItem fileItem) {
        boolean isDialogShown = false;
        if (fileItem != null) {
            String downloadPath = SystemConfig.getDownloadPath(mContext);
            String[] servernameAndVolume = fileItem.getDownloadDestPath().split("/");
            String targetPath = "";
            for (int i = 0; i < servernameAndVolume.length - 1; i++) {
                targetPath += servernameAndVolume[i] + "/";
            }
            // set the default value
            QCL_Server server = new QCL_Server();
            // The adapter's server is used when there is one. Otherwise a new server takes its
            // name from the last path segment, "NAS1" in the example above.
            if (SelServer != null) {
                server = SelServer;
            } else {
                if (servernameAndVolume != null && servernameAndVolume.length > 0) {
                    server.setName(servernameAndVolume[servernameAndVolume.length - 1]);
                }
            }

            // A one-segment destination such as "NAS1" gives an empty targetPath, so no dialog is
            // shown and the caller retries at once. A true return means the retry will go through
            // processListener instead.
            if (!targetPath.trim().equals("") && !downloadPath.equals(targetPath.trim())) {
                isDialogShown = true;
                AlertDialogProcess.changeAllIncompletedTaskDownloadPath(mContext, downloadPath, server, mDownloadService, processListener, false);
            }
        }
        return isDialogShown;
    }

    /**
     * Always inflates a new header and ignores the recycled view, so header rows are never reused.
     * The text is the label, a comma resource, a space, then the global incomplete count from
     * CommonResource, not a count taken from mItemList.
     */
    private View showIncompleteTaskHeader(int position, View view, FileItem item) {
        View retView = mInflater.inflate(com.zendavel.qfile.R.layout.hd_listview_item_incomplete_summary_header, null, false);
        retView.setTag(1);
        TextView textView = (TextView) retView.findViewById(com.zendavel.qfile.R.id.textView_IncompleteSummary);
        if (textView != null) {
            String text = mContext.getString(R.string.str_incomplete_tasks) + mContext.getString(R.string.comma) + " ";
            if (mMode == MODE_UPLOAD) {
                text += CommonResource.getUploadIncompleteCount();
                textView.setText(text);
            } else if (mMode == MODE_DOWNLOAD) {
                text += CommonResource.getDownloadIncompleteCount();
                textView.setText(text);
            }
        }

        textView.setFocusable(false);

        return retView;
    }

    /**
     * Works like the incomplete header, with tag 2 and the all-completed count from
     * CommonResource. An unknown mode leaves the text view as inflated.
     */
    private View showCompletedTaskHeader(int position, View view, FileItem item) {
        View retView = mInflater.inflate(com.zendavel.qfile.R.layout.hd_listview_item_completed_summary_header, null, false);
        retView.setTag(2);
        TextView textView = (TextView) retView.findViewById(com.zendavel.qfile.R.id.textView_CompletedSummary);
        if (textView != null) {

            String text = mContext.getString(R.string.str_completed_tasks) + mContext.getString(R.string.comma) + " ";
            if (mMode == MODE_UPLOAD) {
                text += CommonResource.getUploadAllCompletedCount();
                textView.setText(text);
            } else if (mMode == MODE_DOWNLOAD) {
                text += CommonResource.getDownloadAllCompletedCount();
                textView.setText(text);
            }

        }

        return retView;
    }
    
    /**
     * The callback arguments are ignored. Each event copies the service's current download list
     * into a new ArrayList and posts it, so the adapter never shares the service's list object and
     * the swap happens on the handler's thread.
     */
    private OnDownloadListener mOnDownloadListener = new OnDownloadListener()
    {
        
        @Override
        public void onDoanload(int transferStatus, int detailStatus, int currentTimeMillis, int completedNo)
        {
            Message msg = Message.obtain();
            if (msg != null) {
                 ArrayList<FileItem> downListItem = new ArrayList<FileItem>();
                 downListItem.addAll(mDownloadService.getDownloadList());
                 msg.obj = downListItem;
                 mNotifyDataSetChangedHandler.sendMessage(msg);
             }

            
        }
    };
    
    /**
     * Works like the download listener: each event posts a copy of mUploadService's upload list,
     * and the handler installs it as mItemList before redrawing.
     */
    private OnUploadListener mOnUploadListener = new OnUploadListener()
    {
        
        @Override
        public void onUpload(int transferStatus, int detailStatus, int currentTimeMillis, int completedNo)
        {
            
            Message msg = Message.obtain();
            if (msg != null) {
                 ArrayList<FileItem> uploadList = new ArrayList<FileItem>();
                 uploadList.addAll(mUploadService.getUploadList());
                 msg.obj = uploadList;
                 
                 mNotifyDataSetChangedHandler.sendMessage(msg);
             }
            
        }
    };
}
