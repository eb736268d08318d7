package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * File-list fragment for advanced-search results. It handles single and multi pick modes, the path
 * bar, opening files through the download dialog, the players and external apps.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private FileItem currentFile;
    private Dialog dialog;

    private ProgressBar progress;

    boolean downloadFlag = false;
    private ImageView fileIcon;
    private TextView fileName;

    private Thread openThread;
    private MimeTypes mMimeTypes;
    File downloadFile = null;

    private Handler mCastProgressHandler;

    private QCL_Session session = null;

    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    /**
     * Holds a View visibility constant and flips between GONE and VISIBLE on each
     * updateUpperMenuStatus call.
     */
    private int showUpperMenu = View.GONE;

    public int resumePosition = -1;

    /**
     * Both "" and "/" are treated as the root, where search and multi-select buttons are hidden.
     */
    private String currentPath = "";


    /**
     * The adapters receive ordinal() of this enum (MODE_SINGLE_PICK = 0, MODE_MULTI_PICK = 1), so
     * reordering the constants changes the mode value the adapters see.
     */
    private enum PickMode { MODE_SINGLE_PICK, MODE_MULTI_PICK, }
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    public int totalItem = 0;
    public int cacheCount = 0;

    private View mRootView = null;


    private ActionMode mActionMode = null;
    InputMethodManager imm;
    int temp;

    private String mSearchFolderPath = null;

    private ChromeCastManager mCastManager = null;

    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";

    private boolean mMultiSelectFromLongClick = false;

    private String mParentPath = null;

    /**
     * Any key on the waiting dialog, including back, cancels the pending item and clears
     * currentFile. Returning false lets the dialog still handle the key itself.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener{

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            currentFile=null;
            return false;
        }
    }
    /**
     * Switches the UI to multi-select: both list and grid are set to multiple choice, selection
     * flags are cleared and the contextual action mode is started.
     */
    private void showMultiSelectMode() {
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        }
        if (mGridView == null) {
            mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        }
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        footerMenu.setVisibility(View.GONE);
        multiMenu.setVisibility(View.VISIBLE);

        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
        ((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);


        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);

        // Entering through a long click counts the pressed item, so the counter starts at 1
        // instead of 0.
        int selectCount = 0;
        if(mMultiSelectFromLongClick) {
            selectCount = 1;
        }

        // Both adapters are cleared because either may be showing, depending on the list/grid
        // setting.
        if(mFileListAdapter != null) {
            int listCount = mFileListAdapter.getCount();
            for (int index = 0; index < listCount; index++) {
                mFileListAdapter.isSelected.put(index, false);
            }
        }
        if(mFileGridAdapter != null) {
            int gridCount = mFileGridAdapter.getCount();
            for (int index = 0; index < gridCount; index++) {
                mFileGridAdapter.isSelected.put(index, false);
            }
        }

        ((TextView)mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

        ShowHideUpperMene(View.GONE);

        mRootView.findViewById(com.zendavel.qfile.R.id.Upper).setVisibility(View.GONE);
        mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore).setVisibility(View.VISIBLE);

        mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mActionModeCallback);

        selectCountChanged(selectCount);
    }

    /**
     * Finishes the action mode first so its toolbar does not stay on screen after leaving
     * multi-select. Errors are only logged, leaving the UI partly switched.
     */
    private void showSingleSelectMode() {
        if(mActionMode != null) {
            mActionMode.finish();
        }

        try {
            if (mListView == null) {
                mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
            }
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            if (mGridView == null) {
                mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
            }
            mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            multiMenu.setVisibility(View.GONE);
            footerMenu.setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
            if (currentPath.equals("/") || currentPath.equals("")) {
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
            } else {
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
            }
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);

            ShowHideUpperMene(View.GONE);
            mRootView.findViewById(com.zendavel.qfile.R.id.Upper).setVisibility(View.VISIBLE);
            mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore).setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Toggles between single and multi pick. It does nothing when the list view is not inflated,
     * the file list is empty, or the adapter for the current view type is null.
     */
    private void pickModeClickProcess(boolean clickHomeButton) {

        if (mListView == null) {
            return;
        }
        if (mFileList == null || mFileList.size() < 1) {
            return;
        }
        MultiSelectAdapter nFileFoldAdapter = null;

        if(mListViewType){
            nFileFoldAdapter = mFileListAdapter;
        }else{
            nFileFoldAdapter = mFileGridAdapter;
        }

        if (nFileFoldAdapter == null) {
            return;
        }
            switch (currentPickMode) {
                case MODE_MULTI_PICK:
                    currentPickMode = PickMode.MODE_SINGLE_PICK;
                    showSingleSelectMode();
                    break;
                case MODE_SINGLE_PICK:
                    currentPickMode = PickMode.MODE_MULTI_PICK;
                    showMultiSelectMode();
                    break;
            }

            try {
                nFileFoldAdapter.setMode(currentPickMode.ordinal());
                nFileFoldAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        // Hides the keyboard from the filter field so it does not cover the list after the mode
        // change.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
        }
    }

    /**
     * Same guards as pickModeClickProcess, but always ends in single pick mode.
     */
    private void resetToSinglePickMode(){
        if (mListView == null) {
            return;
        }
        if (mFileList == null || mFileList.size() < 1) {
            return;
        }
        MultiSelectAdapter nFileFoldAdapter = null;

        if(mListViewType){
            nFileFoldAdapter = mFileListAdapter;
        }else{
            nFileFoldAdapter = mFileGridAdapter;
        }

        if (nFileFoldAdapter == null) {
            return;
        }
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

        try {
            nFileFoldAdapter.setMode(currentPickMode.ordinal());
            nFileFoldAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    private void updateUpperMenuStatus() {
        if (showUpperMenu == View.VISIBLE)
            showUpperMenu = View.GONE;
        else
            showUpperMenu = View.VISIBLE;

        ShowHideUpperMene(showUpperMenu);
    }

    /**
     * Request id 200 identifies this permission check. Nothing is started when the permission is
     * denied.
     */
    private void startOpenThread() {
        int requestId = 200;
        DynamicPermissionManager.getInstance().checkPermission(mActivity, requestId, new QBU_DynamicPermissionCallback(){

            @Override
            public void onPermissionsGranted() {
                fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                fileName.setText(currentFile.getName());
                progress.setProgress(0);
                dialog.show();
                // While downloadFlag is true, updateProgress keeps polling. Clearing it stops the
                // polling loop.
                downloadFlag = true;
                ListController.isloading = true;
                // A Thread can be started only once, so openThread must be a fresh, unstarted
                // Thread on each call; a second start throws IllegalThreadStateException.
                if (openThread != null) {
                    openThread.start();
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> permissionsType) {
                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decides between downloading and opening a local copy. Only a server with isTVRemoteByAuto()
     * is checked for an existing transfer file. The activity's server is preferred, with the
     * session's server as the fallback. With neither, the file is always downloaded.
     */
    private void startOpenIn() {
        boolean download = true;
        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        if (server != null) {
                if(server.isTVRemoteByAuto())
                    download=false;

        } else if (session != null && session.getServer() != null) {
            server = session.getServer();
            if(server.isTVRemoteByAuto())
                download=false;
        }

        if (!download) {
            String downloadPath = "";
            if(!CommonResource.getCurrentRealLoaclPath().isEmpty())
                downloadPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            else
                downloadPath = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            downloadFile = new File(downloadPath);
            // If the local transfer file already exists, the download is skipped and the copy is
            // opened directly.
            download = !downloadFile.exists();
        }


        if (download) {
            startOpenThread();
        } else {
            openWithOtherAPP();
        }
    }

    /**
     * Relies on downloadFile set earlier. The MIME type comes from the file name, so mMimeTypes
     * must already be loaded by getMimeTypes.
     */
    private void openWithOtherAPP() {
        if (downloadFile == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(QCL_Uri.fromFile(downloadFile,getContext(),intent),mMimeTypes.getMimeType(downloadFile.getName()));

        FileDetail.setFileItem(currentFile);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private Runnable  update_progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Copies the controller's progress into the bar and reschedules itself every 300 ms until
     * downloadFlag is cleared.
     */
    private void updateProgress(){
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if(downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }
    private Handler progressHandler = new Handler();

    private void gotoPhotoPlayer() {
        if (currentFile == null)
            return;

        // The player gets only the photo items of the current list, with currentFile as the
        // starting item.
        ArrayList<FileItem> photoList = ListController.getPhotoList(mFileList);

        PhotoPlayer.setPhotoList(photoList, currentFile);

        Intent intent = new Intent();
        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        String tempUniqueId = "";
        // The unique id falls back to the session's server, and stays "" when neither server is
        // set.
        if (server != null) {
            tempUniqueId = server.getUniqueID();
        } else if (session != null && session.getServer() != null) {
            tempUniqueId = session.getServer().getUniqueID();
        }

        if(mPhotoPlayerManager != null)
            mPhotoPlayerManager.playbackSongList(photoList, currentFile, mCastManager.isApplicationConnected(), tempUniqueId, 1);

        intent.putExtra("server", server);
        intent.putExtra("session", session);

        intent.setClass(mActivity, PhotoPlayer.class);
        mActivity.startActivityForResult(intent, 113);
    }

    private void gotoAudioPlayer() {
        if (currentFile == null)
            return;

        // If the same audio is already loaded in the player, the player is only brought to the
        // front, so playback is not restarted.
        if(mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)) {
            Intent intent = new Intent(mActivity, AudioPlayer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            return;
        }

        ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);

        AudioPlayer.setAudioList(audioList, currentFile);

        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        String tempUniqueId = "";
        if (server != null) {
            tempUniqueId = server.getUniqueID();
        } else if (session != null && session.getServer() != null) {
            tempUniqueId = session.getServer().getUniqueID();
        }

        if(mAudioPlayerManager != null)
            mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), tempUniqueId, 3);

        Intent intent = new Intent();
        intent.setClass(mActivity, AudioPlayer.class);
        intent.putExtra("server", server);
        intent.putExtra("session", session);

        startActivity(intent);
    }

    private void gotoVideoPlayer() {
        boolean resume = false;
        VideoInfo videoInfo = new VideoInfo(0,resume);
        videoInfo.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
        currentFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(currentFile.getPath() + "/" + currentFile.getName())));
        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, videoInfo);
    }

    /**
     * Resets the cancel flag before showing the dialog, so a cancel from an earlier item does not
     * carry over.
     */
    private void showWaitCastProcessDlg(String itemType){
        mSelectItemType = itemType;
        mCancelClickItemCastProcess = false;
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(),"",false,new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }

    /**
     * Loads the MIME table from the bundled XML resource. A parse or read failure is rethrown as a
     * RuntimeException rather than leaving mMimeTypes null.
     */
    private void getMimeTypes()
    {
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

    public void setTotal(int aTotal) {
        totalItem = aTotal;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public int getCacheCount() {
        return this.cacheCount;
    }

    // Shows the current path, relative to the search folder, in the path bar (at most the last four segments)
    private void setPath() {
        int[] pathViews = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2,
                com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};
        try {
            String displayPath = new String(currentPath);
            if (mParentPath != null) {
                String parentPath = mParentPath.startsWith("qtf://")
                        ? "/home/.Qsync/.qtf_TeamFolder" + File.separator + mParentPath : mParentPath;
                displayPath = displayPath.replace(parentPath, "");
            } else {
                displayPath = displayPath.replace(mSearchFolderPath, "");
            }
            // Stripping the whole prefix leaves "", which is shown as the root.
            if (displayPath.isEmpty()) {
                displayPath = "/";
            }
            // The /home/.Qsync prefix is shown as /Qsync, and its team-folder directory uses the
            // localized name.
            if (displayPath.startsWith("/home/.Qsync")) {
                displayPath = displayPath.replace("/home/.Qsync", "/Qsync");
            }
            if (displayPath.startsWith("/Qsync")) {
                displayPath = displayPath.replace("/.qtf_TeamFolder", File.separator + getString(R.string.accepted_team_folder));
            }
            // the team folder prefix is masked so that splitting on "/" keeps it in one segment
            String[] segments = displayPath.replace("qtf://", "@qtf+temp_").split("/");
            for (int i = 0; i < pathViews.length; i++) {
                TextView pathView = (TextView) mRootView.findViewById(pathViews[i]);
                // Views after the first are hidden when there is no segment for them. For "/" the
                // split yields an empty array, so only view 0, the root button, is shown.
                if (i != 0 && (segments.length <= 0 || i >= segments.length)) {
                    pathView.setVisibility(View.INVISIBLE);
                    pathView.setFocusable(false);
                } else {
                    pathView.setVisibility(View.VISIBLE);
                    // Every segment but the last is clickable for navigation; the current folder
                    // is not.
                    if (i < segments.length - 1) {
                        pathView.setFocusable(true);
                    } else {
                        pathView.setFocusable(false);
                    }
                    // With more segments than views, the last four are shown. For "/a/b/c/d/e" the
                    // split gives ["", "a", "b", "c", "d", "e"] (length 6), so views 0–3 show
                    // segments 2–5: b, c, d, e. The root button is then hidden.
                    if (pathViews.length < segments.length) {
                        String displayName = CommonResource.getRemoteFolderDisplayName(segments[segments.length - pathViews.length + i])
                                .replace("@qtf+temp_", "qtf://");
                        if (displayName.startsWith("qtf://")) {
                            displayName = CommonResource.getTeamFolderDisplayName(displayName);
                        }
                        pathView.setText(displayName);
                        if (i == 0) {
                            pathView.setVisibility(View.VISIBLE);
                            mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.GONE);
                            mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(false);
                        }
                        if (i < pathViews.length - 1) {
                            pathView.setFocusable(true);
                        } else {
                            pathView.setFocusable(false);
                        }
                    } else if (i == 0) {
                        // Otherwise segment 0 is the empty string before the leading "/". View 0
                        // gives way to the separate RootPath button, and view i shows segments[i].
                        // For example, "/a/b" shows root, a, b, with view 3 hidden.
                        pathView.setText("/");
                        pathView.setVisibility(View.GONE);
                        pathView.setFocusable(false);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        String displayName = CommonResource.getRemoteFolderDisplayName(segments[i]).replace("@qtf+temp_", "qtf://");
                        if (displayName.startsWith("qtf://")) {
                            displayName = CommonResource.getTeamFolderDisplayName(displayName);
                        }
                        pathView.setText(displayName);
                    }
                    pathView.setOnClickListener(pathEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the item in an external app as a stream, not as a downloaded copy.
     */
    private void streamingAudioWithOtherApps() {
        if (currentFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);


            // The item's path serves as the HTTP URL. func=download is swapped for
            // func=get_viewer, and the result is stored on the item as its HTTP path.
            String urlString = currentFile.getPath().replace("func=download", "func=get_viewer");
            currentFile.setHttpPath(urlString);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);

            String streamingUrl="http Link: " + currentFile.getHttpPath();
            ConfigDebugToast.show(mActivity, streamingUrl, Toast.LENGTH_LONG);

            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());
            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

}
