/*
 * Builds the rows of a list view of upload tasks. Each QsyncUploadTask becomes either a progress
 * row or a summary header, chosen by its list type. The rows are held in mTaskList: the
 * constructors and setViewList append non-null tasks to it, and the auto-upload listeners
 * registered by startUpdateProgress post messages to a Handler that either swaps in the service's
 * current list or just calls notifyDataSetChanged. Row buttons reach inner listener classes that
 * start, stop or remove tasks through QsyncService, and some task statuses get a confirmation
 * dialog first. Icons come from file-extension lookups, while multimedia files get an asynchronous
 * thumbnail from the shared image loader.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.transferstatus.QsyncTransferItemActionNotifyListener;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTask;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class QsyncTransferListItemAdapter extends BaseAdapter {
    /**
     * Mode values stored in mMode; nothing in this class branches on them.
     */
    public final static int MODE_UPLOAD = 1;
    public final static int MODE_DOWNLOAD = 2;
    private static final int MSG_REFRESH_ITEM = -1;
    /**
     * Static, so it is shared by every adapter instance, and each constructor call overwrites it
     * with the instance from CommonResource.
     */
    static ImageLoader mImageLoader = null;
    private MimeTypes mMimeTypes;
    private ThumbnailProcessor mThumbnailProcessor;
    private Context mContext;
    private LayoutInflater mInflater;
    private volatile Drawable mPicDrawable;
    private volatile Drawable mDocDrawable;
    private volatile Drawable mXlsDrawable;
    private volatile Drawable mHtmlDrawable;
    private volatile Drawable mPdfDrawable;
    private volatile Drawable mPptDrawable;
    private volatile Drawable mTxtDrawable;
    private volatile Drawable mPhotoDrawable;
    private volatile Drawable mAudioDrawable;
    private volatile Drawable mVideoDrawable;
    private volatile Drawable mFolderDrawable;
    private volatile Drawable mSubtitleDrawable;
    private volatile Drawable mUndefinedDrawable;
    /**
     * Defaults to upload and is changed only by the three-argument constructor.
     */
    public int mMode = MODE_UPLOAD;
    /**
     * Set only by the three-argument constructor; with the Context constructor it stays null, so
     * getView skips its finishing-activity check.
     */
    private Activity mActivity;
    /**
     * Stays null until enqueue runs, and getCount, getItem and getView dereference it, so an
     * adapter built with the Context constructor needs setViewList before a list view uses it.
     */
    private ArrayList<QsyncUploadTask> mTaskList = null;
    public Handler mHandler = new Handler();
    /**
     * Passed to every task row's setData; nothing in this class assigns it, so it keeps the
     * default 0.
     */
    private int mStatus;
    private boolean mStopUpdateProgress = false;
    private QsyncService mQsyncService = null;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter. A message carrying a list replaces mTaskList wholesale rather than
     * appending, and a message without one keeps the current list and only redraws.
     */
    private Handler mNotifyDataSetChangedHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                mTaskList = (ArrayList<QsyncUploadTask>) msg.obj;
            }
            QsyncTransferListItemAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * On each auto-upload status change, fetches the service's full upload list and hands it to
     * the handler, so the list swap and redraw happen on the handler's thread. If the service
     * returns null, no message is sent and the view is not refreshed.
     */
    private OnAutoPhotoUploadListener mOnAutoPhotoUploadListener = new OnAutoPhotoUploadListener() {
        @Override
        public void onAutoPhotoUpload(int status, int photoCount, int videoCount) {
            ArrayList<QsyncUploadTask> list = QsyncService.getUploadList();
            Message m = Message.obtain();
            if (m != null && list != null) {
                m.obj = list;
                mNotifyDataSetChangedHandler.sendMessage(m);
            }
        }
    };

    /**
     * Progress ticks send a message with no obj, so the handler keeps the same task objects and
     * only redraws. Rows then reread progress, sizes and speed from those tasks.
     */
    private OnAutoPhotoUploadTransferListener mOnAutoPhotoUploadTransferListener = new OnAutoPhotoUploadTransferListener() {
        @Override
        public void onAutoPhotoUploadTransfer(int type, float downloadRate, long downloadedSize) {
            mNotifyDataSetChangedHandler.sendEmptyMessage(-1);
        }
    };

    /**
     * The chained constructor loads the icons and mime types first, then the mode and activity are
     * set, and enqueue copies the non-null entries of listTask.
     */
    public QsyncTransferListItemAdapter(Activity activity, ArrayList<QsyncUploadTask> listTask, int mode) {
        this(activity);
        mMode = mode;
        mActivity = activity;
        enqueue(listTask);
    }

    /**
     * Loads each file-type drawable once so that all rows share the same instances, and fetches
     * the shared image loader. getMimeTypes turns a parse failure into a RuntimeException, so a
     * bad mimetypes resource makes construction fail.
     */
    public QsyncTransferListItemAdapter(Context context) {
        mThumbnailProcessor = new ThumbnailProcessor();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (context != null) {

            mDocDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
            mXlsDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            mHtmlDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            mPdfDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            mPptDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            mTxtDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            mPhotoDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            mAudioDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            mVideoDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            mFolderDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
            mSubtitleDrawable = (Drawable) context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
            mUndefinedDrawable = (Drawable) context.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);

            mImageLoader = CommonResource.getImageLoaderInstance(context);
        }
        // Must come after mContext is assigned, because getMimeTypes reads the XML through
        // mContext.
        getMimeTypes();
    }

    /**
     * Returns the first branch that matches, checked in order. Most comparisons are exact and
     * case-sensitive, and the only caller lowercases the extension first. There is no archive
     * branch, so an extension found only in ARCHIVE_TYPE_LIST falls through to mUndefinedDrawable.
     * A null filetype throws at the first equals call.
     */
    public Drawable iconfilter(String filetype) {
        if (filetype.equals("doc") || filetype.equals("docx")) {
            return mDocDrawable;
        } else if (filetype.equals("xls") || filetype.equals("xlsx") || filetype.toLowerCase().equals("xlsm")) {
            return mXlsDrawable;
        } else if (filetype.equals("htm") || filetype.equals("html")) {
            return mHtmlDrawable;
        } else if (filetype.equals("pdf")) {
            return mPdfDrawable;
        } else if (filetype.equals("ppt") || filetype.equals("pptx")) {
            return mPptDrawable;
        } else if (filetype.equals("txt")) {
            return mTxtDrawable;
        } else if (CommonResource.PHOTO_TYPE_LIST.get(filetype) != null) {
            return mPhotoDrawable;
        } else if (CommonResource.AUDIO_TYPE_LIST.get(filetype) != null) {
            return mAudioDrawable;
        } else if (CommonResource.VIDEO_TYPE_LIST.get(filetype) != null) {
            return mVideoDrawable;
        } else if (CommonResource.SUBTITLE_TYPE_LIST.get(filetype) != null) {
            return mSubtitleDrawable;
        }
        return mUndefinedDrawable;
    }

    /**
     * Lowercases the extension itself and returns a resource id instead of a drawable. showTask
     * uses it for the image loader's stub, empty-URI and failure images. For example, "JPG"
     * becomes "jpg", and if PHOTO_TYPE_LIST holds that key the result is the image icon. Anything
     * unmatched keeps the unknown-type id set at the start.
     */
    public int iconFilterResourceId(String filetype) {
        int resource_id = R.drawable.qbu_ic_filetype_unknow;
        filetype = filetype.toLowerCase();
        if (filetype.equals("doc") || filetype.equals("docx")) {
            return R.drawable.qbu_ic_filetype_word;
        } else if (filetype.equals("xls") || filetype.equals("xlsx") || filetype.equals("xlsm")) {
            return R.drawable.qbu_ic_filetype_excel;
        } else if (filetype.equals("htm") || filetype.equals("html")) {
            return R.drawable.qbu_ic_filetype_html;
        } else if (filetype.equals("pdf")) {
            return R.drawable.qbu_ic_filetype_pdf;
        } else if (filetype.equals("ppt") || filetype.equals("pptx")) {
            return R.drawable.qbu_ic_filetype_ppt;
        } else if (filetype.equals("txt")) {
            return R.drawable.qbu_ic_filetype_text;
        } else if (CommonResource.ARCHIVE_TYPE_LIST.get(filetype) != null) {
            return R.drawable.qbu_ic_filetype_zip;
        } else if (CommonResource.PHOTO_TYPE_LIST.get(filetype) != null) {
            return R.drawable.qbu_ic_filetype_image;
        } else if (CommonResource.AUDIO_TYPE_LIST.get(filetype) != null) {
            return R.drawable.qbu_ic_filetype_audio;
        } else if (CommonResource.VIDEO_TYPE_LIST.get(filetype) != null) {
            return R.drawable.qbu_ic_filetype_video;
        } else if (CommonResource.SUBTITLE_TYPE_LIST.get(filetype) != null) {
            return com.zendavel.qfile.R.drawable.ico_file_subtitle;
        }
        return resource_id;
    }

    /**
     * Registers both listeners with CommonResource (flag true), which starts the message flow that
     * refreshes the list.
     */
    public void startUpdateProgress() {
        CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, true);
        CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, true);
    }

    /**
     * Passes the same two listener objects with flag false to unregister them, so the handler
     * stops getting refresh messages.
     */
    public void stopUpdateProgress() {
        CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, false);
        CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, false);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each task twice.
     */
    public void setViewList(ArrayList<QsyncUploadTask> listTask) {
        enqueue(listTask);
    }

    public ArrayList<QsyncUploadTask> getList() {
        return mTaskList;
    }

    public int getCount() {
        return mTaskList.size();
    }

    public Object getItem(int position) {
        return mTaskList.get(position);
    }

    /**
     * The id is the position, so ids do not follow a task when the handler swaps in a new list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Task rows have list type 0, the incomplete header 1 and the completed header 2. For a
     * finishing activity a recycled convertView is returned unchanged, and without one the row is
     * drawn as usual. For a null task or an unknown type, convertView is returned unchanged, and
     * it may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mActivity != null && mActivity.isFinishing() && convertView != null) {
            return convertView;
        }
        // enqueue drops nulls, but a list swapped in by the handler is not filtered, so a null
        // entry can reach this point and falls through to returning convertView.
        QsyncUploadTask task = mTaskList.get(position);
        if (task != null) {
            switch (task.getListType()) {
                case 0:
                    return showTask(position, convertView, task);
                case 1:
                    return showIncompleteTaskHeader(position, convertView, task);
                case 2:
                    return showCompletedTaskHeader(position, convertView, task);
                default:
                    break;
            }
        }
        return convertView;
    }

    private int reversePosition(int position) {
        if (mTaskList != null && mTaskList.size() > 0 && position < mTaskList.size()) {
            return mTaskList.size() - 1 - position;
        }
        return 0;
    }

    /**
     * Creates the backing list lazily and copies references from listTask, skipping null entries.
     * The caller's list object itself is never kept, so later changes to it do not show here.
     */
    private void enqueue(ArrayList<QsyncUploadTask> listTask) {

        if (mTaskList == null) {
            mTaskList = new ArrayList<QsyncUploadTask>();
        }

        if (listTask != null) {
            for (QsyncUploadTask task : listTask) {
                if (task != null) {
                    mTaskList.add(task);
                }
            }
        }
    }

    /**
     * Parses the mimetypes XML resource into mMimeTypes. Either parse exception is logged and
     * rethrown as a RuntimeException without the original cause. The finally block closes the
     * resource parser whether parsing succeeds or fails.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = mContext.getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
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
     * Ignores convertView and inflates a new header on every call. The tag keeps showTask from
     * reusing this view as a task row. The count is read from CommonResource at bind time, so each
     * notifyDataSetChanged refreshes it. The text is the incomplete-tasks label, the comma string,
     * a space and then the count.
     */
    private View showIncompleteTaskHeader(int position, View convertView, QsyncUploadTask task) {
        View view = mInflater.inflate(com.zendavel.qfile.R.layout.hd_listview_item_incomplete_summary_header, null, false);
        // tag 1: incomplete-tasks header
        view.setTag(1);
        TextView incompleteTasksSummary = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_IncompleteSummary);
        if (incompleteTasksSummary != null) {
            String str = mContext.getString(R.string.str_incomplete_tasks) + mContext.getString(R.string.comma) + " ";
            incompleteTasksSummary.setText(str + CommonResource.getAutoPhotoUploadIncompleteCount());
        }

        incompleteTasksSummary.setFocusable(false);

        return view;
    }

    /**
     * Built like the incomplete header, but it shows the all-completed count from CommonResource
     * and carries tag 2.
     */
    private View showCompletedTaskHeader(int position, View convertView, QsyncUploadTask task) {
        View view = mInflater.inflate(com.zendavel.qfile.R.layout.hd_listview_item_completed_summary_header, null, false);
        // tag 2: completed-tasks header
        view.setTag(2);
        TextView incompleteTasksSummary = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_CompletedSummary);
        if (incompleteTasksSummary != null) {
            String str = mContext.getString(R.string.str_completed_tasks) + mContext.getString(R.string.comma) + " ";
            incompleteTasksSummary.setText(str + CommonResource.getAutoPhotoUploadAllCompletedCount());
        }

        return view;
    }

    /**
     * Reuses convertView only when its tag is 0. A recycled header, tagged 1 or 2, has a different
     * layout, so a fresh row is inflated instead of being cast to QsyncTransferListItem.
     */
    private QsyncTransferListItem showTask(int position, View convertView, QsyncUploadTask task) {
        QsyncTransferListItem view = null;
        if (convertView == null) {
            view = (QsyncTransferListItem) mInflater.inflate(com.zendavel.qfile.R.layout.hd_widget_listitem_qsynctransfer, null, false);
        } else {
            // Every view this adapter builds has an Integer tag set before it is returned, so the
            // unboxing cast finds one on recycled views from this adapter.
            int tag = (int) convertView.getTag();
            // tag 0: task row, reusable
            if (tag == 0) {
                view = (QsyncTransferListItem) convertView;
            } else {
                view = (QsyncTransferListItem) mInflater.inflate(com.zendavel.qfile.R.layout.hd_widget_listitem_qsynctransfer, null, false);
            }
        }
        // Tagged before binding so this view can be reused as a task row if it is recycled.
        view.setTag(0);
        view.setData(task, position, mStatus);
        view.setTextTargetPath(task.getDisplayRemoteFolderPath());
        view.setFileName(task.getDisplayFileName());
        view.setNasName(task.getServer().getName());
        view.setProgress(task.getProgress());
        view.setTextStartTime(task.getInsertTime());

        // New listeners are attached on every bind. They read the task from the item at click time
        // through getData, so a recycled row acts on the task it is bound to now.
        view.setTransferItemRemoveActionNotifyListener(new RemoveItemActionNotifyListener());
        view.setTransferItemPauseActionNotifyListener(new StopItemActionNotifyListener());
        view.setTransferItemPlayActionNotifyListener(new PlayItemActionNotifyListener());
        view.setTransferItemRetryActionNotifyListener(new RetryItemActionNotifyListener());

        // Reset on every bind because status 12 sets it to true, and a recycled row would
        // otherwise keep that state for a different status.
        view.setTextStatusSelected(false);
        // Maps the task's status code to a text and a visual state; the case comments name each
        // code. Several failure codes share the failed look and differ only in text. Any code not
        // listed, such as 6, is shown as waiting.
        switch (task.getStatus()) {
            case 1: // completed
                // A completed task with a non-empty old folder name was a rename, so it is labeled
                // as a successful rename rather than as uploaded.
                if (task.getOldFolderName() != null && !task.getOldFolderName().isEmpty()) {
                    view.setTextStatus(R.string.renameSuccessful);
                } else {
                    view.setTextStatus(R.string.uploaded);
                }

                view.showTransferSuccessStatus();
                break;
            case 3: // uploading
                view.setTextStatus(R.string.uploading);
                view.showTransferringStatus();
                break;
            case 0: // waiting
                view.setTextStatus(R.string.wating);
                view.showWaitingStatus();
                break;
            case 2: // failed
                view.setTextStatus(R.string.str_upload_failed_waiting_for_retry);
                view.showTransferFailedStatus();

                break;
            case 4: // stopped
                view.setTextStatus(R.string.str_stopped);
                view.showTransferStoppedStatus();

                break;
            case 5: // skipped
                view.setTextStatus(R.string.str_upload_skipped);
                view.showTransferSkippedStatus();
                break;
            case 7: // paused, Wi-Fi only
                view.setTextStatus(R.string.str_pause_will_automatically_resume_connect_to_wifi);
                view.showTransferFailedWifiOnlyStatus();
                break;

            case 8: // permission denied
                view.setTextStatus(R.string.str_permission_denied);
                view.showTransferFailedStatus();
                break;
            case 9: // authentication failed
                view.setTextStatus(R.string.str_failed_authentication_failure);
                view.showTransferFailedStatus();
                break;
            case 10: // SSL certificate failed
                view.setTextStatus(R.string.str_failed_sslcertificate_failure);
                view.showTransferFailedStatus();
                break;

            case 11: // two-step verification failed
                view.setTextStatus(R.string.str_failed_two_step_failure);
                view.showTransferFailedStatus();
                break;

            case 12: // authentication failed, password not remembered
                view.setTextStatus(R.string.str_failed_authentication_no_remember_password_failure);
                view.showTransferFailedStatus();
                view.setTextStatusSelected(true);
                break;
            case 13: // rename failed
                view.setTextStatus(R.string.qcl_fail_to_rename);
                view.showTransferFailedStatus();
                break;
            default:
                view.setTextStatus(R.string.wating);
                view.showWaitingStatus();
                break;
        }

        view.setTextTransferedSize(task.getTransferedFileLengthInBytes());
        view.setTextTotalSize(task.getLocalFileSizeInBytes());

        view.setAverageSpeed(task.getAverageSpeed());

        // Takes the text after the last dot of the local path. With no dot, lastIndexOf gives -1,
        // so the whole path is kept, and "/sd/v1.2/notes" gives "2/notes". Such strings normally
        // match no type list and get the unknown icon.
        String extend_name = task.getLocalFileName().substring(task.getLocalFileName().lastIndexOf(".") + 1);

        // Folders are flagged by the string "1", not a boolean, and are checked first, so a folder
        // never goes to the image loader.
        if (task.getIsFolder().equals("1")) {
            view.setImage(mFolderDrawable);
        } else if (CommonResource.isMultimediaType(task.getLocalFileName())) {
            // The loader shows the file-type icon while loading, for an empty URI, and on failure.
            // It caches only in memory and decodes as RGB_565, which uses 2 bytes per pixel
            // instead of ARGB_8888's 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(iconFilterResourceId(extend_name.toLowerCase()))
                    .showImageForEmptyUri(iconFilterResourceId(extend_name.toLowerCase()))
                    .showImageOnFail(iconFilterResourceId(extend_name.toLowerCase()))
                    .cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

            // Loads the local file asynchronously into the row's image view. If the row is
            // recycled, the loader is given the same image view again with the new file's URI.
            mImageLoader.displayImage("file://" + task.getLocalFileName(), view.getItemImageView(), options);

        } else {
            view.setImage(iconfilter(extend_name.toLowerCase()));
        }
        return view;
    }

    /**
     * Restarts a task from the row's retry button. Status 7 asks before using mobile data, and on
     * confirm sets network policy 0 and the force flag before starting. Status 5 asks before
     * overwriting, and on confirm sets the overwrite rule. Cancel on either does nothing. Status
     * 10 shows a certificate prompt. Any other status starts the task at once.
     */
    private class RetryItemActionNotifyListener implements QsyncTransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int buttonStatus, int position, QsyncTransferListItem item) {
            final QsyncUploadTask task = item.getData();
            if (task != null) {
                if (task.getStatus() == 7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Settings are changed before startTask so the restarted task uses
                            // them. Any exception is logged rather than thrown out of the dialog
                            // click.
                            try {
                                task.setNetworkPolicy(0);
                                task.setForce3GTransfer(true);
                                QsyncService.startTask(task);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.show();
                } else if (task.getStatus() == 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                QsyncService.startTask(task);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.show();

                } else if (task.getStatus() == 10) {
                    String title = mContext.getResources().getString(com.zendavel.qfile.R.string.appName);
                    // The message resource is a format string, and the app name is put into it.
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure),
                            mContext.getResources().getString(com.zendavel.qfile.R.string.appName));

                    // Confirm marks the certificate as accepted before restarting. The cancel
                    // handler also calls startTask, but without setting that flag.
                    QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null,
                            mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (task != null) {
                                        task.setSSLCertificatePass(true);
                                    }
                                    QsyncService.startTask(task);

                                }
                            }, mContext.getResources().getString(com.zendavel.qfile.R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    QsyncService.startTask(task);
                                }
                            });
                } else {
                    QsyncService.startTask(task);
                }
            }

        }
    }

    /**
     * Handles the row's play button with the same status branches, dialogs and settings as
     * RetryItemActionNotifyListener, so a change to one should be made in both to keep the two
     * buttons alike.
     */
    private class PlayItemActionNotifyListener implements QsyncTransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int buttonStatus, int position, QsyncTransferListItem item) {
            final QsyncUploadTask task = item.getData();
            if (task != null) {
                if (task.getStatus() == 7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                task.setNetworkPolicy(0);
                                task.setForce3GTransfer(true);
                                QsyncService.startTask(task);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.show();
                } else if (task.getStatus() == 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(com.zendavel.qfile.R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                QsyncService.startTask(task);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    builder.show();

                } else if (task.getStatus() == 10) {
                    String title = mContext.getResources().getString(com.zendavel.qfile.R.string.appName);
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure),
                            mContext.getResources().getString(com.zendavel.qfile.R.string.appName));

                    QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null,
                            mContext.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (task != null) {
                                        task.setSSLCertificatePass(true);
                                    }
                                    QsyncService.startTask(task);

                                }
                            }, mContext.getResources().getString(com.zendavel.qfile.R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    QsyncService.startTask(task);
                                }
                            });
                } else {
                    QsyncService.startTask(task);
                }

            }
        }
    }

    /**
     * Passes the row's current task to stopTask with no null check or dialog, unlike the start
     * paths.
     */
    private class StopItemActionNotifyListener implements QsyncTransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int buttonStatus, int position, QsyncTransferListItem item) {
            QsyncService.stopTask(item.getData());
        }
    }

    /**
     * Passes the row's current task to removeTask. The row disappears only once a later refresh
     * message redraws the list.
     */
    private class RemoveItemActionNotifyListener implements QsyncTransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int buttonStatus, int position, QsyncTransferListItem item) {
            QsyncService.removeTask(item.getData());
        }
    }

    public void setTransferItemActionNotifyListener(QsyncTransferItemActionNotifyListener listener) {

    }

    /**
     * Processes each bitmap by overlaying the video icon through CommonResource.bitmapOverlay,
     * decoding that icon from resources again on every call, and returns what bitmapOverlay gives
     * back.
     */
    public final class ThumbnailProcessor implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            Bitmap overlay = bitmap;
            overlay = CommonResource.bitmapOverlay(overlay, BitmapFactory.decodeResource(mContext.getResources(), com.zendavel.qfile.R.drawable.video_icon));
            return overlay;
        }
    }
}
