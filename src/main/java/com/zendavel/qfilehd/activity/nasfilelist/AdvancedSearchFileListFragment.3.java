package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import org.talraren.util.UtilString;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session = null;
    private Button cancelBtn;
    private ImageView fileIcon;
    private TextView fileName;
    private ProgressBar progress;
    private Dialog dialog;
    private Thread openThread;
    private FileItem currentFile;
    /**
     * One "/name" entry per folder level; concatenated they give the full current path.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    public int resumePosition = -1;
    private String currentPath = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    public BackgroundOperationTask mBackgroundTask = null;
    private String mSearchFolderPath = null;

    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    private String mParentPath = null;

    /**
     * The clicked view is ignored, which lets the long-press listener call this with null.
     */
    private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(false);
        }
    };

    boolean downloadFlag = false;
    File downloadFile = null;
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            ShowHideUpperMene(View.GONE);
            LayoutInflater factory = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = factory.inflate(
                    com.zendavel.qfile.R.layout.hd_reading_progressbar, null);

            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(myView);
            fileIcon = (ImageView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(com.zendavel.qfile.R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
            progress.setMax(100);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears the download flag and the shared loading state, stops the
                    // worker, and deletes the partial file. The file is named from the temp folder
                    // plus the current file name.
                    downloadFlag = false;
                    ListController.isloading = false;
                    File file = new File(UtilString.getTempFolderFullPath(mActivity) + currentFile.getName());
                    if (openThread != null)
                        openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });
            // position counts list header views, so they are subtracted to index into mFileList.
            // Taps past the end of the list are ignored.
            int index = position - mListView.getHeaderViewsCount();
            QCL_Server server = null;
            if(mActivity != null) {
                server = ((IDrawerSetInfo) mActivity).getServer();
            }
            if (mFileList != null && index < mFileList.size()) {
                DebugLog.log("index: " + position);
                FileItem fileItem = mFileList.get(index);
                DebugLog.log("fileItem.getName(): " + fileItem.getName());

                if (fileItem != null) {
                    currentFile = fileItem;
                    // The thread is built here but not started in this method. It downloads only
                    // while downloadFlag is true, so a cancel before it runs makes it just close
                    // the dialog.
                    openThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadFlag) {
                                updateProgress();
                                downloadFile = ListController.downloadFilefromServer(session, currentFile, getActivity());
                                if (downloadFile != null) {
                                    // On success the dialog is closed through the dismissDialog
                                    // handler rather than directly from this worker thread.
                                    dismissDialog.sendEmptyMessage(0);
                                } else {
                                    ListController.isloading = false;
                                    if (openThread != null)
                                        openThread.interrupt();
                                    dialog.dismiss();
                                }
                            } else {
                                ListController.isloading = false;
                                if (openThread != null)
                                    openThread.interrupt();
                                dialog.dismiss();
                            }
                        }
                    });
                    // When ACTION_GET_CONTENT is 1, media and documents are handed out through
                    // startOpenIn before the player branches below are checked. Order matters:
                    // this branch must come first to take precedence.
                    if (SystemConfig.ACTION_GET_CONTENT == 1 &&
                            (fileItem.getType().equals(CommonResource.AUDIO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.PHOTO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.VIDEO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.DOCUMENT_TYPE))) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()))) {
                            return;
                        }

                        //check file size is over the limitation
                        if(CommonResource.isFileSizeOverLimitation(mActivity, currentFile)){
                            return;
                        }

                        startOpenIn();
                    } else if (fileItem.getType().equals(CommonResource.FOLDER_TYPE) ||
                            fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                        LinkedList<String> linkfullPath = new LinkedList<String>();
                        if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                            DebugLog.log("fileItem.getSearchPath(): " + fileItem.getSearchPath());
                            String parentPath = fileItem.getSearchPath();
                            if (parentPath.startsWith("qtf://"))
                                parentPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + parentPath;
                            parentPath = parentPath.replace("qtf://", "@qtf+temp_");
                            String parentPaths[] = parentPath.split("/");
                            for (int i = 0; i < parentPaths.length; i++) {
                                if (parentPaths[i].length() > 0) {
                                    linkfullPath.add("/" + parentPaths[i].replace("@qtf+temp_", "qtf://"));
                                }
                            }

                        }
                        // A fragment-level parent path, when set, overrides the item's own search
                        // path.
                        String parentPath = ((mParentPath == null) ? fileItem.getSearchPath() : mParentPath);
                        // The tapped folder itself is always the last path level.
                        linkfullPath.add("/" + fileItem.getName());

                        if(mActivity != null)
                            ((IDrawerSetInfo) mActivity).goToSelectFolder(linkfullPath, 3, parentPath);

                    } else if (fileItem.getType().equals(CommonResource.AUDIO_TYPE) &&
                            (Build.VERSION.SDK_INT > 10 ||
                                    !session.getSSL().equals("https://"))) {
                        // Audio reaches this branch only when SDK_INT > 10 or the session is not
                        // https. Otherwise it falls through to the last else, which applies the
                        // size checks and opens the file with startOpenIn.
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        FileDetail.setFileItem(fileItem);
                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            // mCastManager is dereferenced only when mConnectCastManually is true,
                            // so it must be set whenever that flag is. The file is remembered for
                            // the wait dialog to resume.
                            if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                                currentFile = fileItem;
                                showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                                return;
                            }
                            gotoAudioPlayer();
                        } else {//Streaming with other apps
                            streamingAudioWithOtherApps();
                        }
                    } else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        FileDetail.setFileItem(fileItem);
                        if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                            currentFile = fileItem;
                            showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                            return;
                        }
                        gotoPhotoPlayer();
                    } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }

                        boolean isDownLoad;
                        // ES NAS models always stream. Other servers download first unless
                        // validNASFWversion accepts their firmware against "3.8.0".
                        if (session != null && session.getServer() != null
                                && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                            isDownLoad = false;
                        } else {
                            isDownLoad = !QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion());
                        }

                        if (isDownLoad) {

                            showConfirmDownloadAndOpenDialog();
                        } else {
                            // Rewrites every "func=download" in the item's URL into
                            // "func=get_viewer".
                            String videoPath = fileItem.getPath().replace("func=download", "func=get_viewer");
                            fileItem.setHttpPath(videoPath);
                            DebugLog.log("videoPath: " + videoPath);
                            VideoPlayer.setVideoFile(fileItem, session);
                            FileDetail.setFileItem(fileItem);

                            if (CommonResource.checkFileSupportStreaming(fileItem)) {
                                try {
                                    String url = CommonResource.getTranscodingFilePath(fileItem, SystemConfig.VIDEO_QUALITY_RULE);
                                    // currentFile is the same object as fileItem (set above), so
                                    // this transcoding URL replaces the viewer path set just
                                    // before.
                                    currentFile.setHttpPath(url);

                                    if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                                        currentFile = fileItem;
                                        showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                        return;
                                    }
                                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);

                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    final String finalErrorMsg = e.getMessage();
                                    // Only a missing handler activity, detected by its message
                                    // text, is reported to the user. All other errors are only
                                    // logged.
                                    if (finalErrorMsg != null && finalErrorMsg.contains("No Activity found to handle Intent")) {
                                        Toast.makeText(mActivity,
                                                getString(R.string.str_please_check_you_have_appropriate_video_player),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                    DebugLog.logE("error: " + finalErrorMsg);
                                }

                            } else {//Streaming with other apps
                                startOpenIn();
                            }
                        }
                    } else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        startOpenIn();
                    } else {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()))) {
                            return;
                        }

                        //check file size is over the limitation
                        if(CommonResource.isFileSizeOverLimitation(mActivity, currentFile)){
                            return;
                        }
                        startOpenIn();
                    }
                }
            }
        }

    };

    /**
     * msg.obj must be an Exception or null. Nothing is shown for null or message-less errors. An
     * optional "response" string in the message data is appended.
     */
    public Handler serverRequestFailedHandler = new Handler() {
        public void handleMessage(Message msg) {
            Exception error = (Exception) msg.obj;
            if ((error != null) && (error.getMessage() != null)) {
                String errorMsg = getString(R.string.error_generic)
                        + error.getMessage();
                Bundle recvData = msg.getData();
                if (recvData != null) {
                    String response = recvData.getString("response");
                    if (response != null) {
                        errorMsg += (" response: " + response);
                    }
                }
                ConfigDebugToast.show(mActivity, errorMsg,
                        Toast.LENGTH_LONG);
                DebugLog.log(errorMsg);
            }
        }
    };

    /**
     * Any message sent here shows the same "file exists" toast, whatever its content.
     */
    public Handler pathExistsHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists),Toast.LENGTH_LONG).show();
        }
    };

    private Handler progressHandler = new Handler();

    private View.OnClickListener pathEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((AdvancedSearchActivity)mActivity).getServer();
            }
            if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            try {

                int jumpId = v.getId();
                String path = "";

                // The root button behaves like the first path button.
                if (jumpId == com.zendavel.qfile.R.id.RootPath) {
                    jumpId = com.zendavel.qfile.R.id.CurrentPath;
                }
                path = (new String(currentPath));
                if (path.startsWith("/home/.Qsync")) {
                    path = path.replace("/home/.Qsync", "/Qsync");
                }

                // Navigating away always leaves multi-select mode and drops the saved list
                // position.
                if (currentPickMode != null)
                    resetToSinglePickMode();
                resumePosition = -1;

                int[] pathID = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2,
                        com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};

                int index = 0;
                for (index = 0; index < pathID.length && jumpId != pathID[index]; index++)
                    ;
                if (index >= pathID.length)
                    return;

                LinkedList<String> pathSet = new LinkedList<String>();
                // Makes index 1-based, so it equals the number of path levels kept after the jump.
                index++;

                String tempPath = "";
                for (String string : mLinkedCurrentFolderPath) {
                    tempPath += string;
                }

                String[] parentPaths = null;

                // The search root, or mParentPath when set, is stripped so only levels below it
                // are counted.
                if(mParentPath != null){
                    tempPath = tempPath.replace(mParentPath, "");
                }else
                    tempPath = tempPath.replace(mSearchFolderPath, "");


                // At the search root the path becomes "/", and splitting that yields no levels, so
                // nothing is popped.
                if(tempPath.isEmpty())
                    tempPath = "/";

                // The leading "/" makes parentPaths[0] empty, which is why the loop below starts
                // at 1.
                parentPaths = tempPath.split("/");

                for (int i = 1; i < parentPaths.length; i++) {
                    pathSet.add("/" + parentPaths[i]);
                }

                // Counts how many levels to go back. For example, with root "/share" and levels
                // "/share", "/a", "/b", "/c", tempPath is "/a/b/c" and parentPaths is ["", "a",
                // "b", "c"]. Tapping CurrentPath2 gives index 2 and pops 2. Tapping CurrentPath4
                // gives index 4, equal to the length, so it returns early.
                int popNumber = 0;
                try{

                    if(pathID.length >= parentPaths.length){
                        if( index == parentPaths.length)
                            return;

                        for (int i = index; i < parentPaths.length; i++) {
                            pathSet.removeLast();
                            popNumber++;
                        }
                    }else{
                        // Deeper than four levels, the last button stands for the current folder,
                        // so the pop count is measured from pathID.length rather than from the
                        // full depth.
                        for (int i = pathID.length; i > index; i--) {
                            pathSet.removeLast();
                            popNumber++;
                        }
                    }

                }catch (NoSuchElementException e){
                    // no more levels to pop; keep the count reached so far
                }

                // A running background task is cancelled so it cannot keep working on the folder
                // being left.
                if(mBackgroundTask != null){
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }

                if(mActivity != null)
                    ((IDrawerSetInfo) mActivity).jumpToSelectFolder(popNumber);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * A long press switches to multi-select and then toggles the pressed item. Returning true
     * consumes the event, so a normal click does not also fire.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
            pickModeEvent.onClick(null);
            onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);

            return true;
        }
    };

}
