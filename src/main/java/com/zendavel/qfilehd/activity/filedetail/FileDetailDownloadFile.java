/*
 * Downloads one or more server files behind a permission check, shows a cancellable progress
 * dialog, and then runs the action chosen by the caller's notifyId. Public calls go through
 * startDownloadFileWithPermission. Once permission is granted, the private startDownloadFile
 * builds the dialog and a worker thread that fetches each item in order through ListController,
 * while updateProgress polls ListController's progress every 300 ms. The worker loop, the poller
 * and the Cancel button all share mDownloadFlag, and clearing it stops all three. When at least
 * one file arrives, notifyId reaches dismissDownloadDialogHandler as msg.what, which opens, shares
 * or sends the result and closes the dialog.
 */
package com.zendavel.qfilehd.activity.filedetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.talraren.util.UtilString;
import org.xmlpull.v1.XmlPullParserException;

public class FileDetailDownloadFile
{
    private Context mContext = null;
    private MimeTypes mMimeTypes = null;
    /**
     * Set true just before the worker starts, and cleared on completion or on Cancel;
     * ListController.isloading is set alongside it each time.
     */
    private boolean mDownloadFlag = false;
    /**
     * Cleared at the start of each worker run. Downloads that return null are not added, so this
     * list may be shorter than the requested list; case 18 sends every entry.
     */
    private ArrayList<File> mDownloadFileList = new ArrayList<>();
    private File mDownloadFile = null;
    private FileItem mCurrentFile = null;
    /**
     * Each instance holds its own dialog; a new download replaces the one this instance is
     * showing.
     */
    private Dialog mDialog;
    private ImageView mFileIcon;
    private TextView mFileName;
    private ProgressBar mProgress;
    private Button mCancelBtn;
    private Thread mOpenThread;
    private Handler mProgressHandler = new Handler();
    private int mDownloadProgress = 0;

    /**
     * Parses the MIME table immediately, so a parse failure surfaces as a RuntimeException from
     * this constructor.
     */
    public FileDetailDownloadFile(Context context)
    {
        mContext = context;
        getMimeTypes();
    }
    public void startDownloadFileWithPermission(final Activity activity, final QCL_Session session, final ArrayList<FileItem> currentFileList, final int notifyId)
    {
        // On grant the private download starts; on denial only a toast is shown and nothing is
        // downloaded.
        DynamicPermissionManager.getInstance().checkPermission(activity, 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                startDownloadFile(session, currentFileList, notifyId);
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> list) {
                Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startDownloadFile(final QCL_Session session, final ArrayList<FileItem> currentFileList, final int notifyId)
    {
        // An empty list passes this check and reaches currentFileList.get(0) below, which throws.
        // The outer catch logs it before the dialog is shown or the thread is started.
        if (currentFileList == null || currentFileList.size() < 0)
        {
            return;
        }
        try {
        LayoutInflater vl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vl.inflate(com.zendavel.qfile.R.layout.hd_reading_progressbar, null);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
            mFileIcon = (ImageView) mDialog.findViewById(com.zendavel.qfile.R.id.read_file_icon);
            mFileName = (TextView) mDialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
            mProgress = (ProgressBar) mDialog.findViewById(com.zendavel.qfile.R.id.read_file_progress);
            mCancelBtn = (Button) mDialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
            mProgress.setMax(100);
            mCancelBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Clearing the flag ends the worker loop after its current download and makes
                    // the worker return without messaging the handler, so in that case this click
                    // is what closes the dialog.
                    mDownloadFlag = false;
                    ListController.isloading = false;
                    // The path is the temp folder's full path with the current file's name
                    // appended; that file is deleted after the thread is interrupted.
                    File delTempFile = new File(UtilString.getTempFolderFullPath(mContext) + mCurrentFile.getName());
                    if (mOpenThread != null) {
                        mOpenThread.interrupt();
                        mOpenThread = null;
                    }
                    if (mOpenThread != null) {
                        mOpenThread.interrupt();
                        mOpenThread = null;
                    }
                    delTempFile.delete();
                    mDialog.dismiss();
                }
            });

        mOpenThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Checked once on entry; startDownloadFile sets the flag before calling start, so
                // a normal run always enters this block.
                if (mDownloadFlag)
                {
                    mDownloadFileList.clear();
                    // The flag is re-tested before each item, so after Cancel no further file is
                    // started.
                    for(int i = 0; mDownloadFlag && i < currentFileList.size();i++) {
                        mCurrentFile = currentFileList.get(i);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFileIcon.setImageResource(MultiIconUtil.iconfilter(mCurrentFile));
                                mFileName.setText(mCurrentFile.getName());
                            }
                        });
                        mProgress.setProgress(0);
                        // Resets the bar and starts the polling chain; each poll reschedules
                        // itself only while the flag is true.
                        updateProgress();
                        // Blocks until this file is downloaded; mDownloadFile ends as the last
                        // file downloaded, which cases 2, 17 and 4 use.
                        mDownloadFile = ListController.downloadFilefromServer(session, mCurrentFile, mContext);


                        if (mDownloadFile != null) {
                            mDownloadFileList.add(mDownloadFile);
                        }
                    }
                    if (!mDownloadFlag) {
                        // Cancelled runs end here with no message; the Cancel handler has already
                        // dismissed the dialog.
                        return;
                    }
                    mDownloadFlag = false;
                    ListController.isloading = false;
                    // The handler is told when at least one file arrived; notifyId becomes
                    // msg.what and selects the action. Otherwise the dialog is only closed.
                    if (mDownloadFileList != null && mDownloadFileList.size() > 0) {
                        // Picks the last successful download, which differs from mDownloadFile
                        // when the last item failed. For example, with three items where the third
                        // returns null, mDownloadFile is null after the loop, and this line sets
                        // it back to the second file.
                        mDownloadFile = mDownloadFileList.get(mDownloadFileList.size() - 1);
                        dismissDownloadDialogHandler.sendEmptyMessage(notifyId);
                    } else {
                        // When no file was obtained, no action runs; the dialog is dismissed on
                        // the handler's thread.
                        dismissDownloadDialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDialog != null)
                                    mDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

            mFileIcon.setImageResource(MultiIconUtil.iconfilter(currentFileList.get(0)));
            mFileName.setText(currentFileList.get(0).getName());
            mProgress.setProgress(0);
        mDialog.show();
        // The flag must be true before start, because run() does nothing if it is false.
        mDownloadFlag = true;
        ListController.isloading = true;
        mOpenThread.start();
        } catch (Exception e) { DebugLog.log(e); }
    }
    /**
     * Single-file entry point: wraps the item in a one-element list and goes through the
     * permission check.
     */
    public void startDownloadFile(final Activity activity, final QCL_Session session, final FileItem currentFile, final int notifyId)
    {
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(currentFile);
        startDownloadFileWithPermission(activity, session, list, notifyId);
    }

    private Runnable update_progress = new Runnable()
    {
        public void run()
        {
            updateProgress();
        }
    };

    private void updateProgress()
    {
        mDownloadProgress = ListController.getProgress();
        mProgress.setProgress(mDownloadProgress);
        // Once the flag is cleared, no further poll is scheduled. The first call comes from the
        // worker thread and later ones from mProgressHandler.
        if (mDownloadFlag)
            mProgressHandler.postDelayed(update_progress, 300);
    }

    @SuppressLint("HandlerLeak")
	private Handler dismissDownloadDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                Intent intent = null;
                switch (msg.what) {
                    // share through an e-mail client
                    case 2:
                        intent = new Intent(Intent.ACTION_SEND);
                        // Text and subject are both the share title, " - ", and the name currently
                        // shown in the dialog, which is the last item started.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_Title) + " - " + mFileName.getText().toString());
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.share_Title) + " - " + mFileName.getText().toString());
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, QCL_Uri.parse("file://" + mDownloadFile.getAbsolutePath(), mContext, intent));
                        intent.setType("message/rfc822");
                        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.str_choose_email_client)));
                        break;
                    // send a copy of all downloaded files
                    case 18:
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getUriListForImages(mContext, intent));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.str_send_a_copy)));
                        break;
                    // share through other means
                    case 17:
                        CommonResource.shareFileNow(mContext, mDownloadFile);
                        break;
                    // open the downloaded file
                    case 4:
                        intent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type is looked up by file name in the table parsed by the
                        // constructor.
                        intent.setDataAndType(QCL_Uri.fromFile(mDownloadFile, mContext,intent), mMimeTypes.getMimeType(mDownloadFile.getName()));
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app accepts this intent, so the user gets
                            // a toast instead.
                            Toast.makeText(mContext, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        break;
                }

                // Whatever the action, the bar is set to full, the worker is interrupted and the
                // dialog is dismissed. Any exception in these steps is logged and swallowed.
                if(mProgress != null)
                    mProgress.setProgress(100);
                if(mOpenThread!=null)
                    mOpenThread.interrupt();
                if(mOpenThread!=null)
                    mOpenThread.interrupt();
                if(mDialog !=null)
                    mDialog.dismiss();

            } catch (Exception e) { DebugLog.log(e); }
        }
    };
    /**
     * Loads the MIME table from the mimetypes XML resource. XML or I/O errors are logged and
     * rethrown as unchecked exceptions, and the parser is closed in both cases.
     */
    private void getMimeTypes()
    {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try
        {
            mMimeTypes = mtp.fromXmlResource(in);
        }
        catch (XmlPullParserException e)
        {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        }
        catch (IOException e)
        {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
        finally
        {
            in.close();
        }
    }
    /**
     * Returns null when nothing was downloaded or the outer block fails. A file whose URI cannot
     * be built is skipped, so the result can be shorter than mDownloadFileList.
     */
    private ArrayList<Uri> getUriListForImages(Context context, Intent intent){
        ArrayList<Uri> uriList = null;
        try {
            if (mDownloadFileList == null || mDownloadFileList.size() == 0) {
                return uriList;
            }
            uriList = new ArrayList<Uri>();
            for (int i = 0; i < mDownloadFileList.size(); i++) {
                try {
                    String filePath = mDownloadFileList.get(i).getAbsolutePath();
                    File file = new File(filePath);
                    // Prepare an Uri for the File Object
                    Uri uri = Uri.fromFile(file);
                    // From API 24 the URI comes from QCL_Uri instead of a plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = QCL_Uri.fromFile(file, context, intent);
                    }
                    DebugLog.log("getUriListForImages uri:" + uri);
                    uriList.add(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
            return null;
        }
        return uriList;
    }
}
