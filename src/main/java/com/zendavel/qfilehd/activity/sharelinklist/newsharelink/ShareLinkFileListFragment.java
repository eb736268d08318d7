/*
 * Shows the files of one shared link as a grouped list, loading pages of entries from the server
 * on a worker thread and handing each result to the UI thread through a Handler. onAttach reads
 * the link prefix, folder id and path from the arguments, and onStart triggers the first
 * ShowList(true). setList merges each page and may ask for a password, and the main handler draws
 * the rows and can jump straight into a lone folder or photo. Tapping a row routes by file type to
 * a player, a subfolder, or a temporary download opened in another app, while the download action
 * queues a task with DownloadService. The upload menu launches gallery, camera or file pickers
 * whose results come back through onActivityResult and are queued with UploadService.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.nasfilelist.UploadFilesActivity;
import com.zendavel.qfilehd.activity.nasfilelist.UploadPhotoGalleryActivity;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListFileData;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview.ShareLinkListSwipeDetailFragment;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.zendavel.qfilehd.uploadfile.component.CameraConfigurationManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BaseBGTask_SwipeDetailFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.talraren.util.UtilString;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment that is its own transfer-action listener, so row open and download actions arrive in
 * actionExecuted, and its own image-loading listener, so row icons are drawn in
 * onImageLoadingRequest.
 */
public class ShareLinkFileListFragment extends ShareLinkListSwipeDetailFragment implements QBU_TransferActionNotifyListenerV2, QBU_BaseBGTask_SwipeDetailFragment.OnImageLoadingListener
{

    private static final int ROOT_TAG 								= 0;     //Root level
    private static final int CHILD_TAG 								= 1;     //Folder level

    /**
     * Single group id used for both the group header and every child row, so all entries of the
     * link sit under one group.
     */
    protected int GroupCompleteTaskGroupId = 10000000;
    /**
     * Static, so the counter is shared by every instance of this fragment; updateUIByFileItemList
     * passes it as each child's reference and increments it once per added row.
     */
    protected static int  itemReferenceCount = 0;

    /**
     * Assigned in onAttach from CommonResource; onImageLoadingRequest asks CommonResource for its
     * own loader instance when it draws thumbnails.
     */
    static ImageLoader mImageLoader = null;
    /**
     * Page size for each server request; with showStart it forms the window passed to
     * getShareLinkFileList.
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
    private static final int DEFAULT_SHOW_MORE_ITEM_COUNT = DEFAULT_SHOW_ITEM_COUNT;

    /**
     * Read from the "share_link_type" argument, defaulting to 0 when it is absent.
     */
    private int linkType = 0;
    private boolean mInit = false;
    private Activity mActivity = null;
    /**
     * Raw link URL from the arguments; parseSharelinkUrl copies it unchanged into mPrefix.
     */
    private String shareLinkUrl = "";

    /**
     * Link prefix sent with every request and used as the server unique id; ShowList appends an
     * "&ep=" parameter to it once a password is known.
     */
    private String mPrefix = "";
    /**
     * mFid and mPath name the folder being listed; both empty means the root of the link, which
     * sets isFirstInRoot and hides sorting.
     */
    private String mFid = "";
    private String mPath = "";
    private ShareLinkListFileData mLinkFileListData = null;
    /**
     * Item most recently chosen, by a tap or by the root auto-open; the player, subfolder and
     * download-dialog code all read it.
     */
    private FileItem currentFile = null;

    protected MediaPlayerManager mAudioPlayerManager = null, mVideoPlayerManager = null, mPhotoPlayerManager = null;

    public boolean mHasCamera = false;

    /**
     * Paging window: showStart is the first entry requested and showCount the number of entries; a
     * refresh resets showStart to 0.
     */
    public int showStart = 0;
    public int showCount = DEFAULT_SHOW_ITEM_COUNT;

    /**
     * Static index into the loaded item list from which updateUIByFileItemList adds rows; 0 means
     * clear the list and rebuild it from scratch.
     */
    public static int resumePosition = 0;

    /**
     * Static file URI handed to the camera app; onActivityResult reads it back for request codes
     * 111 and 112 to find the captured file.
     */
    public static Uri outputFileUri;

    private UploadService mUploadService = null;
    private DownloadService mDownloadService = null;
    /**
     * True only when the fragment was opened at the link root; the main handler uses it once to
     * auto-open a single folder or photo and then clears it.
     */
    private boolean isFirstInRoot = false;
    /**
     * Hides the password error text on the first prompt; after the first OK it turns false, so
     * later prompts after a rejected password show the error line.
     */
    private boolean isFirstInputPassword = true;

    // download file utilities

    private Dialog dialog;

    private ImageView fileIcon;

    private TextView fileName;

    private ProgressBar progress;

    private Button cancelBtn;

    private Thread openThread;

    private Thread uploadThread;

    /**
     * Last progress value read from ListController, written by updateProgress.
     */
    int temp;

    private MimeTypes mMimeTypes;

    /**
     * Passed to getShareLinkFileList as its failure callback. It expects msg.obj to be an
     * Exception and may find a "response" string in the message data. Both are appended to the
     * generic error text and shown as a debug toast and in the log. A null exception or a null
     * exception message shows nothing.
     */
    public Handler serverRequestFailedHandler = new Handler(){
        public void handleMessage(Message msg){
            if(mActivity == null)
                return;
            Exception exception = (Exception) msg.obj;
            if(exception != null && exception.getMessage() != null) {
                try {
                    String errorMessage = mActivity.getString(R.string.error_generic) + exception.getMessage();
                    final Bundle data = msg.getData();
                    if(data != null){
                        final String errorResponse = data.getString("response");
                        if(errorResponse != null)
                            errorMessage += " response: " + errorResponse;
                    }
                    ConfigDebugToast.show(mActivity,errorMessage,Toast.LENGTH_LONG);
                    DebugLog.log(errorMessage);
                }catch (Exception e){
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        }
    };

    /**
     * Runs on the main thread after every ShowList worker finishes, because the worker sends
     * message 0 from its finally block, so the UI is redrawn and the busy dialog closed even when
     * the load threw.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Rows are rebuilt first, then the busy dialog is dismissed, so the new list is in
            // place when the dialog disappears.
            updateUIByFileItemList(mLinkFileListData);
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            // The host must be a ShareLinkFileListActivity; the link name and current folder path
            // shown there come from the freshly loaded data.
            if(mLinkFileListData!=null){
                ((ShareLinkFileListActivity)mActivity).updateLinkName(mLinkFileListData.getLinkName());
                ((ShareLinkFileListActivity)mActivity).setCurrentPath(mLinkFileListData.getFolderPath());
            }

            // Forces onPrepareOptionsMenu to run again, so the upload and sorting items follow the
            // new data's canUpload flag.
            mActivity.invalidateOptionsMenu();

            try{
                // Auto-open applies only at the root and only when exactly one item came back. For
                // example, a link whose root holds one folder opens that folder through
                // gotoSubfolder, and one holding a single photo opens the photo player. A single
                // file of any other type, or two or more items, leaves the list as shown.
                if(isFirstInRoot){
                    if(mLinkFileListData != null && mLinkFileListData.getFileItemList()!=null && mLinkFileListData.getFileItemList().size() == 1){
                        FileItem fileItem = mLinkFileListData.getFileItemList().get(0);

                        if(fileItem.getType().equals(CommonResource.FOLDER_TYPE)){
                            currentFile = mLinkFileListData.getFileItemList().get(0);
                            gotoSubfolder();
                        } else if(fileItem.getType().equals(CommonResource.PHOTO_TYPE)){
                            currentFile = mLinkFileListData.getFileItemList().get(0);
                            gotoPhotoPlayer();
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // status 17: the link still needs a password
            if(mLinkFileListData == null || mLinkFileListData.getStatus() != 17)
                isFirstInRoot = false;
        }
    };

    /**
     * update_progress calls updateProgress, which reposts this runnable every 300 ms through
     * progressHandler while downloadFlag stays true.
     */
    private Handler progressHandler = new Handler();
    private Runnable update_progress = new Runnable() {

        public void run() {

            updateProgress();

        }

    };

    /**
     * uploadFlag and downloadFlag are read by the worker threads on entry and cleared by cancel or
     * completion; downloadFile holds the last file fetched by processDownloadFile.
     */
    boolean uploadFlag=false;
    boolean downloadFlag = false;
    File downloadFile = null;

    //dismiss the dialog when download completes.
    private Handler dismissDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading= false;
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                try {
                    Intent intent = new Intent();
                    intent.putExtras(new Bundle());
                    intent.setData(QCL_Uri.parse("file://" + downloadFile, getActivity(), intent));
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    if (openThread != null) {
                        openThread.interrupt();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                progress.setProgress(100);
                dialog.dismiss();
                // The host finishes here, so the caller that asked for content receives the
                // RESULT_OK intent set just above.
                mActivity.finish();
            }else {
                if(msg==null || msg.what==1){
                    openWithOtherAPP();
                }
                if (openThread != null) {
                    openThread.interrupt();
                }
                progress.setProgress(100);
                dialog.dismiss();
            }
        }
    };

    /**
     * Arguments are stored in a Bundle under the same keys that onAttach reads back, so they
     * survive the fragment being recreated.
     */
    public static ShareLinkFileListFragment newInstance(int linkType, String shareLinkUrl, String fid, String path){
        ShareLinkFileListFragment fragment = new ShareLinkFileListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("share_link_type", linkType);
        bundle.putString("share_link_url", shareLinkUrl);
        bundle.putString("fid", fid);
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments before anything else, because the root check, mPrefix and later requests
     * all depend on them. It also loads the MIME table and installs the paging listener.
     */
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (getArguments() != null)
        {
            linkType =  getArguments().getInt("share_link_type", 0);
            shareLinkUrl = getArguments().getString("share_link_url");
            parseSharelinkUrl(shareLinkUrl);
            mFid = getArguments().getString("fid", "");
            mPath =  getArguments().getString("path", "");
        }

        // No folder id and no path means the link root, which enables the one-time auto-open in
        // the main handler.
        if(mFid.isEmpty() && mPath.isEmpty())
            isFirstInRoot = true;

        mImageLoader = CommonResource.getImageLoaderInstance(context);

        getMimeTypes();

        // Loads the next page when the list scrolls to its end. For example, with 1200 entries in
        // total and 500 loaded, resumePosition 500 is below 1200. showStart then becomes 500, and
        // ShowList(false) fetches entries 500 to 999, which setList appends and
        // updateUIByFileItemList adds from index 500. Once resumePosition reaches the total,
        // nothing is requested.
        setOnDataEndReachedListener(new OnDataEndReachedListener() {
            @Override
            public void OnDataEndReached(int resumePosition) {
                if(mLinkFileListData == null || resumePosition >= mLinkFileListData.getTotal())
                    return;
                showStart += DEFAULT_SHOW_MORE_ITEM_COUNT;
                ShareLinkFileListFragment.resumePosition = resumePosition;
                ShowList(false);
            }
        });
    }

    /**
     * Parses the bundled mimetypes XML into mMimeTypes, which openWithOtherAPP uses to pick a type
     * from a file name. Any parse or read failure is rethrown as a RuntimeException, so attaching
     * fails rather than continuing without the table.
     */
    private void getMimeTypes(){
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * A null or empty URL leaves mPrefix at "", which makes hasShareLinkInfo false, so ShowList
     * then requests nothing.
     */
    private void parseSharelinkUrl(String shareLinkUrl){
        if(shareLinkUrl == null || shareLinkUrl.isEmpty())
            return;
        mPrefix = shareLinkUrl;
    }

    /**
     * Counts only the entries loaded so far, not the server total; returns 0 when there is no data
     * or no list.
     */
    @Override
    protected int getTotalDataItemCount() {
        return mLinkFileListData != null&&mLinkFileListData.getFileItemList()!=null? mLinkFileListData.getFileItemList().size():0;
    }

    /**
     * Returns false without setting anything up when the base class init fails. It creates the
     * audio, photo and video player managers and registers this fragment for transfer actions and
     * image loading. It also makes sure both transfer services are started; ShowList fetches the
     * service references again after each load.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        if(!super.init(rootView))
            return false;
        mActivity = getActivity();
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, null, null, "audio");
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, null, null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, null, null, "video");
        setActionBarDisplayHomeAsUpEnabled(true);

        setTransferActionNotifyListener(this);
        setImageLoadingListener(this);
        setBottomTextStatus(false);

        mDownloadService = CommonResource.getDownloadService();
        if(mDownloadService == null){
            CommonResource.startDownloadService(mActivity);
        }

        mUploadService = CommonResource.getUploadService();
        if( mUploadService == null){
            CommonResource.startUploadService(mActivity);
            mUploadService = CommonResource.getUploadService();
        }

        // An exception from the camera checks shows a toast and leaves mHasCamera at its previous
        // value.
        try {
            mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist()
                    || CameraConfigurationManager.checkBackFacingCameraExist();
        }catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(mActivity, R.string.connectCameraFail,Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Requests are made only when a prefix is known.
     */
    private boolean hasShareLinkInfo(){
        return mPrefix != null && !mPrefix.isEmpty();
    }

    /**
     * onStart calls init() while mInit is false; init itself loads only when no data is held, so
     * returning to the fragment does not reload.
     */
    public void onStart()
    {
        super.onStart();
        if (mInit == false)
        {
            init();
        }
    }

    /**
     * First load, with refresh, runs only when mLinkFileListData is still null; a
     * NullPointerException here is logged and swallowed.
     */
    private void init(){
        try {
            if (this.mLinkFileListData == null) {
                ShowList(true);
            }
        }catch (NullPointerException e){
            DebugLog.log(e);
        }
    }


    /**
     * The dialog field is shared with processDownloadFile and processUploadFile, which assign
     * their progress dialogs to it. A new transparent busy dialog is created only when the field
     * is null; otherwise whatever dialog it holds is shown again.
     */
    public void showBusyDialog()
    {
        try {
            if (dialog == null) {
                dialog = QBU_DialogManagerV2.showTransparentDialog(mActivity,false,true,"");
            }
            if(dialog!=null) {
                dialog.show();
            }
        } catch (Exception e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Shows the busy dialog, then does all network work on a new thread. Sort type and direction
     * come from the shared preferences, with 0 as the default. A refresh resets paging to the
     * start, and the page is fetched with the current prefix and then merged by setList. The main
     * handler always runs afterwards.
     */
    public void ShowList(final boolean refresh) {
        showBusyDialog();
        Thread thread=new Thread(new Runnable(){
            public void run(){
                try {
                    int sortType =  mActivity.getSharedPreferences("fujitsunasexplorer_preferences",Context.MODE_PRIVATE).getInt("sharelink_file_list_sorting_type", 0);
                    int sortDirection =  mActivity.getSharedPreferences("fujitsunasexplorer_preferences",Context.MODE_PRIVATE).getInt("sharelink_file_list_sorting_direction", 0);

                    if(refresh) {
                        resumePosition = 0;
                        showStart = 0;
                    }

                    if(hasShareLinkInfo()) {
                        String password = "";
                        if (mActivity != null)
                            password = ((IDrawerShareLink) mActivity).getPassword();
                        if(password != null && !password.isEmpty()) {
                            // Anything from "&ep" to the end of the prefix is cut off before the
                            // new parameter is appended, so repeated loads do not stack passwords.
                            // For example, "X&ep=old" with password p becomes "X&ep=" followed by
                            // ezEncode(p). The updated prefix is also stored on the host through
                            // setPrefix.
                            if(mPrefix.contains("&ep")){
                                int endIndex = mPrefix.indexOf("&ep");
                                mPrefix = mPrefix.substring(0, endIndex);
                            }
                            mPrefix = mPrefix + "&ep=" + QCL_PasswordEncode.ezEncode(password);
                            if (mActivity != null)
                                ((IDrawerShareLink) mActivity).setPrefix(mPrefix);
                        }
                        // Fetches showCount entries starting at showStart, in the stored sort
                        // order; failures are reported through serverRequestFailedHandler.
                        ShareLinkListFileData data = ListController.getShareLinkFileList(mActivity, mPrefix, mFid, mPath, showStart, showCount,
                                serverRequestFailedHandler,sortType, sortDirection, null);
                        setList(data, refresh);

                        mDownloadService = CommonResource.getDownloadService();
                        if(mDownloadService == null){
                            CommonResource.startDownloadService(mActivity);
                            mDownloadService = CommonResource.getDownloadService();
                        }

                        mUploadService = CommonResource.getUploadService();
                        if( mUploadService == null){
                            CommonResource.startUploadService(mActivity);
                            mUploadService = CommonResource.getUploadService();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    ShareLinkFileListFragment.this.handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Called on the ShowList worker thread. A refresh replaces the held data, using an empty
     * ShareLinkListFileData when the server returned null so later code never sees null. Otherwise
     * the page's items are appended to the existing data, which must already be non-null. The
     * status is then checked on the merged data; exceptions are only printed.
     */
    public void setList(ShareLinkListFileData listFileData, boolean refresh) {
        try {
            if (refresh) {
                if (listFileData == null) {
                    mLinkFileListData = new ShareLinkListFileData();
                } else
                    mLinkFileListData = listFileData;
            } else {
                if(listFileData != null && listFileData.getFileItemList() != null)
                    this.mLinkFileListData.addFileItemList(listFileData.getFileItemList());
            }

            if(mLinkFileListData != null) {
                switch (mLinkFileListData.getStatus()) {
                    case 17:
                        showInputPasswordDlg();
                        break;
                    // Status -999 shows the message that the current folder could not be loaded,
                    // titled with the app name.
                    case -999:
                        QBU_DialogManagerV2.showMessageDialog(getActivity(), mActivity.getResources().getString(com.zendavel.qfile.R.string.appName), mActivity.getResources().getString(R.string.str_there_was_an_error_loading_the_current_folder));
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog on the UI thread because setList calls this from a worker. The dialog
     * cannot be cancelled by back or by touch; only its Cancel button closes it without reloading.
     * OK stores the typed password on the host, or "" when nothing was typed, and reloads from the
     * start. ShowList adds the password to the prefix only when it is non-empty.
     */
    private void showInputPasswordDlg(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog inputPasswordDlg = new Dialog(mActivity);
                inputPasswordDlg.setTitle(R.string.verify_password);
                inputPasswordDlg.setContentView(com.zendavel.qfile.R.layout.hd_input_password);
                inputPasswordDlg.setCancelable(false);
                TextView errorInputTV = (TextView) inputPasswordDlg.findViewById(com.zendavel.qfile.R.id.error_input);
                if(errorInputTV != null){
                    errorInputTV.setVisibility(isFirstInputPassword ? View.GONE : View.VISIBLE);
                }
                final EditText editTextUserpassword = (EditText) inputPasswordDlg.findViewById(R.id.editText_userpassword);
                final TextView showPassword = (TextView) inputPasswordDlg.findViewById(R.id.showpassword_toggle);
                showPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle's state is read from its own label: showing the "show" text
                        // means the password is currently hidden.
                        if (showPassword.getText().equals(getString(R.string.show))) {
                            editTextUserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            showPassword.setText(R.string.hide);
                        } else {
                            editTextUserpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            showPassword.setText(R.string.show);
                        }
                        // Changing the input type resets the cursor, so it is moved back to the
                        // end of the typed text.
                        editTextUserpassword.setSelection(editTextUserpassword.getText().length());
                    }
                });
                editTextUserpassword.requestFocus();
                Button okBtn = (Button) inputPasswordDlg.findViewById(R.id.btn_ok);
                Button cancelBtn = (Button) inputPasswordDlg.findViewById(R.id.btn_cancel);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = "";
                        if(editTextUserpassword != null && editTextUserpassword.length()>0) {
                            password = editTextUserpassword.getText().toString();
                        }
                        inputPasswordDlg.dismiss();
                        if(mActivity != null)
                        ((IDrawerShareLink)mActivity).setPassword(password);
                        isFirstInputPassword = false;
                        ShowList(true);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputPasswordDlg.dismiss();
                    }
                });
                inputPasswordDlg.show();
            }
        });
    }

    /**
     * Adds rows only for items at or after resumePosition, so an appended page adds just its new
     * entries. When resumePosition is 0, all rows are cleared first and the single group header is
     * added again. An empty list shows the host's empty layout. A null item list throws inside the
     * try and is only printed.
     */
    protected void updateUIByFileItemList( ShareLinkListFileData data){
        try {
            // If Data start is 0 , clear all data, otherwise add groupChildItem only.
            if( resumePosition == 0) {
                clearAllData();//Clear all data and replace with the new data.
            }

            if (data != null && data.getFileItemList().size() > 0)
            {
                ((IDrawerShareLink)mActivity).showEmptyLayout(false);

                if(resumePosition == 0)
                    addGroupParent(getActivity().getString(R.string.str_incomplete_tasks)+getActivity().getString(R.string.comma)+" ", GroupCompleteTaskGroupId);

                for (int i = resumePosition; i < data.getFileItemList().size(); i++)
                {
                    FileItem item = data.getFileItemList().get(i);

                    String fileName = item.getName();
                    String completeTime = item.getTime();
                    long value = 0;
                    // A missing or empty size counts as 0 and a negative size is shown as "0"; any
                    // other value is formatted by QCL_FileSizeConvert. A size string that is not a
                    // number throws and stops the loop through the outer catch.
                    if(item.getSize() != null && !item.getSize().isEmpty())
                        value = Long.valueOf(item.getSize());
                    String fileSize;
                    if( value < 0)
                        fileSize = "0";
                    else
                        fileSize = QCL_FileSizeConvert.convertToStringRepresentation(getActivity(),value).toString();

                    addGroupChild(GroupCompleteTaskGroupId, itemReferenceCount, fileName, "", completeTime, "", fileSize, "",  item);
                    itemReferenceCount++;
                }

            }
            else
            {
                ((IDrawerShareLink)mActivity).showEmptyLayout(true);
            }

            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Only FileItem payloads are handled: action 3 opens the item and action 4 queues it for
     * download; other actions are ignored.
     */
    @Override
    public void actionExecuted(int action, Object userData) {
        try {
            if(userData instanceof FileItem) {
                if(action == 3)
                    HandleItemOpen(userData);
                else if(action == 4)
                    HandleItemDownload(userData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requires a network connection, then routes by item type: photo, audio or music, video, or
     * folder each go to their own viewer. Any other type is downloaded to the temporary folder
     * with type 1, so dismissDialog opens it in another app when done.
     */
    private void HandleItemOpen(Object userData){
        if(userData == null)
            return;
        try {
            if (userData instanceof FileItem) {

                if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
                currentFile = (FileItem) userData;
                if (currentFile.getType().equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer();
                } else if (currentFile.getType().equals(CommonResource.AUDIO_TYPE) || currentFile.getType().equals(CommonResource.MUSIC_TYPE)) {
                    gotoAudioPlayer();
                } else if (currentFile.getType().equals(CommonResource.VIDEO_TYPE)) {
                    gotoVideoPlayer();
                } else if(currentFile.getType().equals(CommonResource.FOLDER_TYPE)) {
                    gotoSubfolder();
                } else {
                    String downloadFolderPath = UtilString
                            .getTempFolderFullPath(null);

                    processDownloadFile(downloadFolderPath, 1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the progress dialog and assigns the shared fileIcon, fileName, progress and cancelBtn
     * fields that updateProgress and dismissDialog use. The worker thread is only created here;
     * startOpenThread starts it after the storage permission check.
     */
    private void processDownloadFile(final String targetPath, final int type) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(com.zendavel.qfile.R.layout.hd_reading_progressbar, null);

        dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(content);

        fileIcon = (ImageView) dialog
                .findViewById(com.zendavel.qfile.R.id.read_file_icon);
        fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
        progress = (ProgressBar) dialog
                .findViewById(com.zendavel.qfile.R.id.read_file_progress);
        cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
        progress.setMax(100);

        // Cancel clears both loading flags, interrupts the worker, deletes the file at targetPath
        // plus the item name, and closes the dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFlag = false;
                ListController.isloading = false;
                File myTmpFile2 = new File(targetPath + currentFile.getName());

                if (openThread != null) {
                    openThread.interrupt();
                }
                openThread = null;
                myTmpFile2.delete();
                dialog.dismiss();
            }
        });

        // Create a new Thread
        openThread = new Thread(new Runnable() {
            public void run() {

                // The worker proceeds only if downloadFlag was set before it started.
                // downloadFilefromShareLink blocks until the file is fetched, and a null result
                // closes the dialog without opening anything.
                if (downloadFlag) {
                    updateProgress();
                    downloadFile = ListController
                            .downloadFilefromShareLink(getActivity(),
                                    currentFile, targetPath);

                    if (downloadFile != null) {
                        Message msg = Message.obtain();
                        msg.what = type;
                        dismissDialog.sendMessage(msg);
                    } else {
                        ListController.isloading = false;
                        if (openThread != null) {
                            openThread.interrupt();
                        }
                        dialog.dismiss();

                    }

                } else {
                    ListController.isloading = false;
                    if (openThread != null) {
                        openThread.interrupt();
                    }
                    dialog.dismiss();
                }

            }
        });// ---End of runnable()
        startOpenThread();
    }

    /**
     * Builds the same progress dialog as processDownloadFile, but driven by uploadFlag and
     * uploadThread. startUploadThread starts the thread right away, with no permission check.
     */
    private void processUploadFile(final String targetPath, final int type){
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(com.zendavel.qfile.R.layout.hd_reading_progressbar, null);

        dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(content);

        fileIcon = (ImageView) dialog
                .findViewById(com.zendavel.qfile.R.id.read_file_icon);
        fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
        progress = (ProgressBar) dialog
                .findViewById(com.zendavel.qfile.R.id.read_file_progress);
        cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
        progress.setMax(100);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uploadFlag = false;
                ListController.isloading = false;
                File myTmpFile2 = new File(targetPath + currentFile.getName());

                if (uploadThread != null) {
                    uploadThread.interrupt();
                }
                uploadThread = null;
                myTmpFile2.delete();
                dialog.dismiss();
            }
        });

        // Create a new Thread
        uploadThread = new Thread(new Runnable() {
            public void run() {

                if (uploadFlag) {
                    updateProgress();
                    if (downloadFile != null) {
                        Message msg = Message.obtain();
                        msg.what = type;
                        dismissDialog.sendMessage(msg);
                    } else {
                        ListController.isloading = false;
                        if (uploadThread != null) {
                            uploadThread.interrupt();
                        }
                        dialog.dismiss();

                    }
                } else {
                    ListController.isloading = false;
                    if (uploadThread != null) {
                        uploadThread.interrupt();
                    }
                    dialog.dismiss();
                }

            }
        });// ---End of runnable()

        startUploadThread();
    }

    /**
     * The first call comes from the worker thread; each repeat is posted through progressHandler,
     * whose thread it runs on, every 300 ms until downloadFlag is cleared.
     */
    private void updateProgress() {
        temp = ListController.getProgress();
        progress.setProgress(temp);
        // If the download doesn't complete, continue track the progress.
        // dismissDialog()將會把 downloadFlag 設為false
        // isloading在 cancel按鈕按下去時, 就會變成false
        if (downloadFlag)
            progressHandler.postDelayed(update_progress, 300);
    }

    /**
     * Asks for permission 200 first. On grant, the dialog is filled and shown, and downloadFlag
     * and ListController.isloading are set before the thread starts, because the worker checks
     * downloadFlag on entry and would otherwise close at once. On denial only a toast is shown,
     * and the thread stays unstarted.
     */
    private void startOpenThread() {
        DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        try {
                            fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                            fileName.setText(currentFile.getName());
                            progress.setProgress(0);
                            dialog.show();
                            downloadFlag = true;
                            ListController.isloading = true;
                            if (openThread != null) {
                                openThread.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> remainPermissionCodeList) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Same order as startOpenThread: uploadFlag is set before uploadThread starts, since the
     * worker reads it on entry.
     */
    private void startUploadThread() {
        try {
            fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
            fileName.setText(currentFile.getName());
            progress.setProgress(0);
            dialog.show();

            uploadFlag = true;
            ListController.isloading = true;

            if (uploadThread != null) {
                uploadThread.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when no file was downloaded. Otherwise it opens the file with ACTION_VIEW,
     * using the MIME type looked up from the file name, and records currentFile in FileDetail
     * first. When no installed app handles the type, a toast asks the user to install one.
     */
    private void openWithOtherAPP() {
        if (downloadFile == null)
            return;
        try {
        /* Use Intent intent2 to open file with other APP */
            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri2 = QCL_Uri.fromFile(downloadFile,getContext(),intent2);
            String mimetype = mMimeTypes.getMimeType(downloadFile.getName());
            intent2.setDataAndType(uri2, mimetype);
            FileDetail.setFileItem(currentFile);
            startActivity(intent2);
        } catch(ActivityNotFoundException anfe) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            DebugLog.log(e);
        }
    }

    private void gotoVideoPlayer(){
        VideoInfo info = new VideoInfo(0,false);
        // The media URL is the item path with "&openfolder=forcedownload" replaced by
        // "&open=normal" before it is handed to CommonResource.playwithVLC.
        info.setMediaURL(currentFile.getPath().replace("&openfolder=forcedownload","&open=normal" ));
        CommonResource.playwithVLC(getActivity(),null, currentFile, info, false, true);
    }

    /**
     * Does nothing without a current file. If the manager already holds this same audio and its
     * status is not 3, the existing player is brought to the front with issameaudio true. In every
     * other case, playback of the audio list restarts from currentFile. The list is built only
     * from entries loaded so far and uses mPrefix.
     */
    private void gotoAudioPlayer() {
        if(currentFile == null)
            return;
        if (mAudioPlayerManager != null&&mAudioPlayerManager.iSamesAudio(currentFile)) {
            if (mAudioPlayerManager.getPlayerStatus() != 3) {
                Intent musicservice = new Intent(mActivity, AudioPlayer.class);
                musicservice.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                musicservice.putExtra("issameaudio", true);
                musicservice.putExtra("from_sharelink", true);
                startActivity(musicservice);
            } else {
                ArrayList<FileItem> audioList = ListController.getAudioList(mLinkFileListData.getFileItemList());
                AudioPlayer.setAudioList(audioList, currentFile);
                if(mAudioPlayerManager != null)
                    mAudioPlayerManager.playbackSongList(audioList, currentFile, false, mPrefix, 3);
                Intent musicservice = new Intent();
                musicservice.setClass(mActivity, AudioPlayer.class);
                musicservice.putExtra("issameaudio", false);
                musicservice.putExtra("from_sharelink", true);
                startActivity(musicservice);
            }
        } else {
            ArrayList<FileItem> audioList = ListController.getAudioList(mLinkFileListData.getFileItemList());
            AudioPlayer.setAudioList(audioList, currentFile);
            if(mAudioPlayerManager != null)
                mAudioPlayerManager.playbackSongList(audioList, currentFile, false, mPrefix, 3);
            Intent musicservice = new Intent();
            musicservice.setClass(mActivity, AudioPlayer.class);
            musicservice.putExtra("issameaudio", false);
            musicservice.putExtra("from_sharelink", true);
            startActivity(musicservice);
        }
    }

    /**
     * Asks the host to open the folder by its fid and a path built from the folder path and name;
     * for example, "/docs" and "a" become "/docs/a".
     */
    private void gotoSubfolder(){
        if(mActivity != null) {
            ((IDrawerShareLink) mActivity).goToSelectFolder(currentFile.getFid(), currentFile.getFolderPath() + "/" + currentFile.getName());
        }
    }

    /**
     * The photo list handed to the player is built from entries loaded so far, so photos in pages
     * not yet fetched are left out; the host's link name is passed for the player's title.
     */
    private void gotoPhotoPlayer(){
        try {
            ArrayList<FileItem> photoList = ListController.getPhotoList(mLinkFileListData.getFileItemList());
            PhotoPlayer.setPhotoList(photoList, currentFile);
            if (mPhotoPlayerManager != null)
                mPhotoPlayerManager.playbackSongList(photoList, currentFile, false, "", 1);
            Intent iPhotoPlayer = new Intent();
            iPhotoPlayer.putExtra("from_sharelink", true);
            iPhotoPlayer.putExtra("linkname", ((IDrawerShareLink)getActivity()).getLinkName());
            iPhotoPlayer.setClass(mActivity, PhotoPlayer.class);
            mActivity.startActivity(iPhotoPlayer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Permission 200 is checked first; on grant the user picks an overwrite policy, and that
     * choice is passed to addDownloadTask.
     */
    private void HandleItemDownload(final Object userData){
        if(userData == null)
            return;
        try {
                DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if (userData instanceof FileItem) {
                            final FileItem ci = (FileItem) userData;
                            CommonResource.showShareLinkUploadDownloadPolicyDlg(mActivity, false, new ShareLinkActionListener.OnPolicySelectListener() {
                                @Override
                                public void OnPolicySelect(int selectPolicy) {
                                    addDownloadTask(ci, selectPolicy);
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> remainPermissionCodeList) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Describes the link to DownloadService as a QCL_Server: the prefix is the unique id, the link
     * name is the name and the item's fid is the host. A copy of the item is queued with the
     * share-link download folder as its destination, and the background task screen then opens on
     * page type 1.
     */
    private void addDownloadTask(FileItem item, int overwritePolicy){
        if(item == null)
            return;
        try {
            QCL_Server server = new QCL_Server();
            server.setUniqueID(mPrefix);
            server.setName(((IDrawerShareLink)getActivity()).getLinkName());
            server.setHost(item.getFid());
            FileItem download_item=new FileItem(item);
            download_item.setDownloadDestPath(CommonResource.getSharelinkDownloadPath(getActivity()));

            mDownloadService.addDownloadItem(server, download_item, mPath, mPath, true, overwritePolicy);

            Intent myIntent= new Intent();
            myIntent.putExtra("bg_task_page_type", 1);
            myIntent. setClass(mActivity, QfileBackgroundTaskActivity. class);
            myIntent. setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(myIntent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.zendavel.qfile.R.menu.activity_share_link_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Upload is shown only when the host's main container back stack holds at least one entry and
     * the loaded data reports canUpload. Sorting is hidden at the link root, where mFid and mPath
     * are both empty.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (mActivity == null) {
            return;
        }

        int[] upload_input = {com.zendavel.qfile.R.id.action_upload};

        boolean canUpload = ((ShareLinkFileListActivity)getActivity()).getBackStackEntryCountFromMainContainer() > 0 &&
                            mLinkFileListData != null && mLinkFileListData.canUpload();
        for (int i = 0; i < upload_input.length; i++) {
            MenuItem uploadItem = menu.findItem(upload_input[i]);
            if (uploadItem != null) {
                uploadItem.setVisible(canUpload);
            }
        }

        if(menu.findItem(com.zendavel.qfile.R.id.action_sorting)!=null) {
            if(mFid.isEmpty() && mPath.isEmpty())
                menu.findItem(com.zendavel.qfile.R.id.action_sorting).setVisible(false);
            else
                menu.findItem(com.zendavel.qfile.R.id.action_sorting).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }


    /**
     * The upload item calls enterUploadEvent with a null view, so no tag is read, sharePermission
     * stays 1 and the upload choices appear.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case com.zendavel.qfile.R.id.action_upload:
                enterUploadEvent.onClick(null);
                break;
            case com.zendavel.qfile.R.id.action_sorting:
                showSortingOptionMenu(true);
                break;
            case com.zendavel.qfile.R.id.action_refresh:
                ShowList(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Title is the host's link name; if the host cannot supply it, the error is printed and an
     * empty title is used.
     */
    @Override
    public String getActionBarTitleString() {
        try{
            return ((IDrawerShareLink)getActivity()).getLinkName();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * When the fragment becomes visible again, the empty layout is shown or hidden to match the
     * data already loaded, with no reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden == false)
        {
            if(mLinkFileListData == null || mLinkFileListData.getFileItemList() == null || mLinkFileListData.getFileItemList().size() == 0){
                ((IDrawerShareLink)mActivity).showEmptyLayout(true);
            }else{
                ((IDrawerShareLink)mActivity).showEmptyLayout(false);
            }
        }
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }


    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Checks run in order, so folder types get fixed icons before the hidden-name check. A hidden
     * name then wins over media types: a hidden photo shows the hidden icon, not a thumbnail.
     * Photo, audio and video thumbnails load from a share-link URL built from prefix, fid, name
     * and folder path. They are cached in memory and on disk as RGB_565, with the type icon shown
     * while loading, for an empty URI and on failure.
     */
    @Override
    public void onImageLoadingRequest(ImageView view, Object object) {

        try{
            if(object instanceof FileItem) {
                FileItem item = (FileItem) object;
                if (item != null) {
                    if (item.getType().equals(CommonResource.FOLDER_TYPE)){
                        view.setImageResource(R.drawable.qbu_ic_filetype_folder);
                    } else if( item.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE))  {
                        view.setImageResource(R.drawable.qbu_ic_filetype_folder);
                    }  else if( item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE))  {
                        view.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
                    }  else if( item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE))  {
                        view.setImageResource(R.drawable.qbu_ic_filetype_teamfolders);
                    }  else if( item.getType().equals(CommonResource.TEAM_FOLDER_TYPE))  {
                        view.setImageResource(R.drawable.qbu_ic_filetype_folder);
                    } else if (CommonFunctions.isHiddenFileName(item.getName())) {
                        view.setImageResource(R.drawable.qbu_ic_filetype_hidden);
                    } else if (item.getType().equals(CommonResource.PHOTO_TYPE) || item.getType().equals(CommonResource.AUDIO_TYPE) || item.getType().equals(CommonResource.VIDEO_TYPE)) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showStubImage(MultiIconUtil.getIconFilterDrawableResId(item))
                                .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item))
                                .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(item))
                                .cacheInMemory(true)
                                .cacheOnDisc(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        String url = CommonResource.generateShareLinkFileUrl(mPrefix, item.getFid(), item.getName(), item.getFolderPath());

                        CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(url, view,options);
                    } else {
                        view.setImageDrawable(MultiIconUtil.getIconFilterDrawable(item,getActivity()));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the sorting dialog on the stored type and direction, which both default to 0. The
     * original values are captured, so sortingTypeChanged can tell whether anything changed.
     */
    protected void showSortingOptionMenu(final boolean manualSort) {
        final int compareType =  mActivity.getSharedPreferences("fujitsunasexplorer_preferences",Context.MODE_PRIVATE).getInt("sharelink_file_list_sorting_type", 0);
        final int compareDirection =  mActivity.getSharedPreferences("fujitsunasexplorer_preferences",Context.MODE_PRIVATE).getInt("sharelink_file_list_sorting_direction", 0);
        QBU_DialogManagerV2.showSortingDialog(mActivity, com.zendavel.qfile.R.array.sorting_type_sharelink_filelists, compareType, compareDirection, new QBU_SortingDialogOnClickListener() {
            @Override
            public void onDirectionButtonClick(String items, int newCompareType, int newCompareDirection) {
                sortingTypeChanged(compareType, compareDirection, newCompareType, newCompareDirection, manualSort);
            }
        });
    }

    /**
     * Returns without saving or reloading when both type and direction are unchanged or the host
     * is gone. Otherwise the new choice is committed before ShowList(true), whose worker reads it
     * back from preferences.
     */
    protected void sortingTypeChanged(int orgCompareType, int orgCompareDirection, int compareType, int compareDirection, final boolean manualSort) {
        if((orgCompareType ==compareType && orgCompareDirection == compareDirection) || mActivity == null){
            return;
        }
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("fujitsunasexplorer_preferences",Context.MODE_PRIVATE).edit();
        editor.putInt("sharelink_file_list_sorting_type", compareType);
        editor.putInt("sharelink_file_list_sorting_direction", compareDirection);
        editor.commit();
        ShowList(true);
    }


    /**
     * Needs a network connection. When a view is given, its tag must be a numeric string, with 0
     * meaning uploads are not allowed. A non-zero value opens the upload choices and saves
     * CommonResource's current folder path under the photo upload key.
     */
    private View.OnClickListener enterUploadEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            int sharePermission =1;
            if (v != null)
                sharePermission = Integer.parseInt(v.getTag().toString());
            if (sharePermission != 0)
            {
                showUploadOptionMenu();
                mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit()
                        .putString("PreferencesPhotoUploadForderPath", CommonResource.getCurrentFolderPath())
                        .commit();
            }else{
            	
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.cant_upload)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }


        }
    };

    /**
     * The five entries are added in the order that matches the switch indexes: 0 gallery, 1 photo
     * camera, 2 video camera, 3 the file picker in MODE 0 and 4 the file picker in MODE 1. Pickers
     * use request code 113, so the list reloads when they return RESULT_OK.
     */
    private void showUploadOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));


        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_download_folder));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));

        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    // The gallery needs external storage; without it a warning is shown and no
                    // activity starts.
                    case 0:
                        if(CommonResource.isExternalStorageExist())
                        {
                            Intent intent=new Intent();
                            intent.putExtra("UploadFromPath",mPath);
                            intent.setClass(mActivity, UploadPhotoGalleryActivity. class);
                            QCL_Server server = new QCL_Server();
                            server.setUniqueID(mPrefix);
                            server.setName(((IDrawerShareLink)getActivity()).getLinkName());
                            server.setHost(((IDrawerShareLink)getActivity()).getLinkName());

                            intent.putExtra("server", server);
                            mActivity.startActivityForResult(intent,113);
                        }
                        else
                        {
                            new AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.noExternalStorageMounted)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    case 1:

                        // Permissions 200 and 130 are both requested, and camera presence is
                        // checked again on grant, so a camera found after init is still used.
                        DynamicPermissionManager.getInstance().checkPermission(mActivity,new ArrayList<Integer>() {{
                                    add(200);
                                    add(130);
                                }}, new QBU_DynamicPermissionCallback() {
                                    @Override
                                    public void onPermissionsGranted() {
                                        try {
                                            mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist()
                                                    || CameraConfigurationManager.checkBackFacingCameraExist();
                                        }catch (Exception e) {
                                            DebugLog.log(e);
                                            Toast.makeText(mActivity, R.string.connectCameraFail,Toast.LENGTH_SHORT).show();
                                        }
                                        if(mHasCamera)
                                        {
                                            Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                                            QCL_Session session = new QCL_Session();
                                            session.setServerName(mActivity.getString(com.zendavel.qfile.R.string.manage_shared_link));
                                            // outputFileUri is set before the capture starts,
                                            // because onActivityResult reads it to find the
                                            // captured photo.
                                            outputFileUri = QCL_Uri. fromFile(FileUploadController.getCameraUploadFile(session, mActivity), mActivity, cameraIntent);
                                            cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
                                            mActivity.startActivityForResult(cameraIntent,111);
                                        }
                                        else
                                        {
                                            new AlertDialog.Builder(mActivity)
                                                    .setCancelable(false)
                                                    .setTitle(R.string.warning)
                                                    .setMessage(R.string.no_camera_device)
                                                    .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionsDenied(ArrayList<Integer> remainPermissionCodeList) {
                                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        break;
                    case 2:
                        DynamicPermissionManager.getInstance().checkPermission(mActivity,new ArrayList<Integer>() {{
                                    add(200);
                                    add(130);
                                }}, new QBU_DynamicPermissionCallback() {
                                    @Override
                                    public void onPermissionsGranted() {
                                        try {
                                            mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist()
                                                    || CameraConfigurationManager.checkBackFacingCameraExist();
                                        }catch (Exception e) {
                                            DebugLog.log(e);
                                            Toast.makeText(mActivity, R.string.connectCameraFail,Toast.LENGTH_SHORT).show();
                                        }
                                        if(mHasCamera)
                                        {
                                            Intent cameraIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
                                            QCL_Session session = new QCL_Session();
                                            session.setServerName(mActivity.getString(com.zendavel.qfile.R.string.manage_shared_link));
                                            // The video target file comes from
                                            // getVideoCameraUploadFile; the result returns under
                                            // request code 112, which shares the photo camera's
                                            // upload path.
                                            outputFileUri = QCL_Uri. fromFile(FileUploadController.getVideoCameraUploadFile(session, mActivity), mActivity, cameraIntent);
                                            cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
                                            mActivity.startActivityForResult(cameraIntent,112);
                                        }
                                        else
                                        {
                                            new AlertDialog.Builder(mActivity)
                                                    .setCancelable(false)
                                                    .setTitle(R.string.warning)
                                                    .setMessage(R.string.no_camera_device)
                                                    .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionsDenied(ArrayList<Integer> remainPermissionCodeList) {
                                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        break;
                    case 3:
                    {
                        Intent intent=new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);

                        QCL_Server server = new QCL_Server();
                        server.setUniqueID(mPrefix);
                        server.setName(((IDrawerShareLink)getActivity()).getLinkName());
                        server.setHost(((IDrawerShareLink)getActivity()).getLinkName());
                        intent.putExtra("server", server);

                        intent.putExtra("UploadFromPath", mPath);
                        intent.putExtra("MODE",0);
                        mActivity.startActivityForResult(intent,113);
                    }
                    break;
                    case 4:
                    {
                        Intent intent=new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);
                        intent.putExtra("MODE",1);

                        QCL_Server server = new QCL_Server();
                        server.setUniqueID(mPrefix);
                        server.setName(((IDrawerShareLink)getActivity()).getLinkName());
                        server.setHost(((IDrawerShareLink)getActivity()).getLinkName());
                        intent.putExtra("server", server);

                        intent.putExtra("UploadFromPath", mPath);
                        mActivity.startActivityForResult(intent,113);
                    }
                    break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns false, so this fragment does not consume the back press.
     */
    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Codes 111 and 112 are the photo and video camera captures. When the captured file exists and
     * the upload service is available, the user picks an overwrite policy. The file is then queued
     * to mPath in mFid with the link prefix, UploadService is started, and the background task
     * screen opens on page 2. A cancelled capture is silent; any other failure shows the
     * upload-failed toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 111:
            case 112:
                if(resultCode==Activity.RESULT_OK)
                {
                    java.io.File	uploadFile=new java.io.File(QCL_Uri.getPath(outputFileUri));
                    if(uploadFile.exists()&&mUploadService!=null)
                    {
                        CommonResource.showShareLinkUploadDownloadPolicyDlg(mActivity, true, new ShareLinkActionListener.OnPolicySelectListener() {
                            @Override
                            public void OnPolicySelect(int selectPolicy) {
                                QCL_Server server1 = new QCL_Server();
                                server1.setUniqueID(mPrefix);
                                server1.setName(((IDrawerShareLink)getActivity()).getLinkName());
                                server1.setHost(((IDrawerShareLink)getActivity()).getLinkName());

                                FileItem uploadFileItem1 = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
                                uploadFileItem1.setSharelinkPrefixUrl(mPrefix);
                                uploadFileItem1.setFid(mFid);

                                String uploadFolderPath1 = mPath;
                                mUploadService.addUploadItem(server1, uploadFileItem1, uploadFolderPath1, uploadFolderPath1, true, selectPolicy);

                                Intent service = new Intent();
                                service.setClass(mActivity, UploadService.class);
                                service.putExtra("server", server1);
                                mActivity.startService(service);

                                Intent myIntent= new Intent();
                                myIntent.putExtra("bg_task_page_type", 2);
                                myIntent. setClass(mActivity, QfileBackgroundTaskActivity. class);
                                myIntent. setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mActivity.startActivityForResult(myIntent,113);
                            }
                    });

                    	
                    
                    }
                    else
                        Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                }
                else if(resultCode==Activity.RESULT_CANCELED){
                }
                else
                {
                    Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                }
                break;
            // Code 113 reloads the list from the start only on RESULT_OK, so an upload made from a
            // picker or the task screen appears in the list.
            case 113:
                if (resultCode == Activity.RESULT_OK){
                    ShowList(true);
                }
                break;
        }
    }

    @Override
    public void actionDelayExecuted(int action, Object userData) {

    }
}
