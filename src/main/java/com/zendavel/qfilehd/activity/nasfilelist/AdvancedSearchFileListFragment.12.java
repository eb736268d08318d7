package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Fragment that shows the contents of an advanced-search folder. Files load in pages behind a
 * "more" label, and selected media can be cast.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private FileItem currentFile;

    private QBW_CommandResultController mCommandResultController = null;

    private Handler mCastProgressHandler;

    private TextView numberofFiles = null;

    /**
     * Paging state: showCount is the page size, and the "more" label text is built from showStart,
     * showCount and totalItem.
     */
    public int totalItem = 0;
    public int showStart = 0;
    public int showCount = 500;

    protected boolean mConnectCastManually = false;
    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";

    public interface doBackgroundOperation {
        void invoke();
    }

    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // Goes on only after a manual cast connect, with no cancelled click and a selected
            // file. Otherwise the cancel flag is cleared so the next remote invoke is not skipped
            // as well.
            if (!(mConnectCastManually && !mCancelClickItemCastProcess && currentFile != null)) {
                mCancelClickItemCastProcess = false;
                return;
            }
            if (mCastProgressHandler != null) {
                mCastProgressHandler.sendEmptyMessage(2);
            }
            // open the player that fits the selected item type
            if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                gotoPhotoPlayer();
            } else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                gotoVideoPlayer();
            } else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                gotoAudioPlayer();
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            // Marks the connection as manual so a later remote media invoke opens a player. The
            // multi-zone output menu is hidden while casting and shown again on disconnect.
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }

            CommonResource.setChromecastConnect(true);

            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }

            CommonResource.setChromecastConnect(false);

            updateActionbarIcon();
        }
    }




    private QCL_Session session = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    private boolean refreshFlag = true;
    private boolean mKeepCurrnetPos = false;


    /**
     * Loads one page of the current search folder starting at the given offset and appends it to
     * the list, the adapters and the grid view.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private ArrayList<FileItem> mTaskFileList = null;
        private String mCurrentPath = "";
        private int mStart = 0;
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String currentPath, int start) {
            mCurrentPath = currentPath;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the label is not clickable, so a second page load cannot be started
            // from it.
            numberofFiles.setText(getString(R.string.loading));
            numberofFiles.setOnClickListener(null);
            numberofFiles.setFocusable(false);

        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // With an empty path stack nothing is requested and the task returns null, which
            // onPostExecute handles like a failed load.
            if (mLinkedCurrentFolderPath.size() > 0) {
                // The stored sort type and direction are passed with every page request.
                int fileListSortedType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                int fileListSortedDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                mTaskFileList = ListController.getFileListInAdancedSearchFolder(session, mCurrentPath, mActivity, mStart, mCount, serverRequestFailedHandler, true, fileListSortedType, fileListSortedDirection);
                // The total is read after the page call, so it reflects the size that call stored
                // in CommonResource.
                setTotal(CommonResource.getTempFileTotalSize());
            }
            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // The user may have moved to another search folder while this page loaded. A stale
            // page is dropped so it is not appended to the wrong list.
            if (!mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                return;
            }
            // A null result means no page came back, for example when the path stack was empty.
            // The "more" label is restored so the user can try again.
            if (result == null) {
                numberofFiles.setText(((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more)));
                numberofFiles.setOnClickListener(moreEvent);
                numberofFiles.setFocusable(true);

            } else if (result.size() > 0) {
                // The page is appended to the local list, and the whole list is stored again in
                // CommonResource.
                if (mFileList != null) {
                    mFileList.addAll(result);
                    CommonResource.setFileList(mFileList);
                    // The counts cover the whole accumulated list, not just this page.
                    int folderCount = 0;
                    int fileCount = 0;
                    for (FileItem lsItem : mFileList) {
                        if (lsItem.getType().equals(CommonResource.FOLDER_TYPE)) {
                            folderCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    String folderNumberTotalString = "";
                    if (folderCount > 0) {
                        // A count of 1 takes the singular word and more than 1 the plural. If both
                        // counts are 0 the label stays empty.
                        folderNumberTotalString = folderCount + ((folderCount > 1) ? (" " + getResources().getString(R.string.folders)) : (" " + getResources().getString(R.string.folder)));
                        if (fileCount > 0) {
                            folderNumberTotalString += ", ";
                            folderNumberTotalString += fileCount + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
                        }
                    } else {
                        if (fileCount > 0) {
                            folderNumberTotalString = fileCount + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
                        }
                    }

                    // Example with mStart 500, mCount 500: if totalItem is 1200 the label reads
                    // "1000/1200, more"; if totalItem is 900 it shows the folder and file counts.
                    if (totalItem <= mStart + mCount) {
                        numberofFiles.setText(folderNumberTotalString);
                        numberofFiles.setOnClickListener(null);
                        numberofFiles.setFocusable(false);
                    } else {
                        numberofFiles.setText(((mStart + mCount) + "/" + totalItem + ", " + getResources().getString(R.string.menu_more)));
                        numberofFiles.setOnClickListener(moreEvent);
                        numberofFiles.setFocusable(true);
                    }

                    numberofFiles.setPadding(0, 10, 0, 0);
                }

                // List and grid adapters receive the same page so both views stay in step with
                // mFileList.
                if (mFileListAdapter != null) {
                    mFileListAdapter.addData(result);
                    mFileListAdapter.notifyDataSetChanged();
                }
                if (mFileGridAdapter != null) {
                    mFileGridAdapter.addData(result);
                    mFileGridAdapter.notifyDataSetChanged();
                }

                if (mFileListGridView != null) {
                    QCL_Server qclServer = ((AdvancedSearchActivity) mActivity).getServer();
                    for (int i = 0; i < result.size(); i++) {
                        FileItem item = result.get(i);
                        String strName = item.getName();
                        if (CommonResource.isFolderType(item.getType())) {
                            String currentPath = CommonResource.getCurrentSearchFolderPath();
                            // Inside a non-root search folder every folder takes the plain form.
                            // The special folder kinds below are only told apart at the root.
                            if (currentPath != null && !currentPath.equals("/") && !currentPath.equals("")) {
                                mFileListGridView.addItem(0, strName, true, true, item);
                                continue;
                            }
                            if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                    // A null or empty name is shown as "Qsync". The same fallback
                                    // applies to every root folder branch below.
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                } else {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, 20, item);
                                }
                                continue;
                            }
                            if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (qclServer != null && qclServer.isQGenie()) {
                                // On QGenie, folders named qsync, sd or usb (any case) get the
                                // same special form as the other special folders. All others get
                                // the plain form.
                                if (item.getName().equalsIgnoreCase("qsync") || item.getName().equalsIgnoreCase("sd") || item.getName().equalsIgnoreCase("usb")) {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                    continue;
                                } else {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, item);
                                    continue;
                                }
                            }
                            mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, item);
                        } else {
                            mFileListGridView.addItem(1, strName, true, true, item);
                        }
                    }
                    updateMarqueeDisplay();
                    // The scroll position is kept for this one refresh only when requested. The
                    // flag is then cleared so later pages use the default.
                    mFileListGridView.notifyDataSetChanged(!mKeepCurrnetPos);
                    mKeepCurrnetPos = false;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled page load gives the "more" label back, using the fragment's showStart
            // and showCount.
            numberofFiles.setText((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more));
            numberofFiles.setOnClickListener(moreEvent);
            numberofFiles.setFocusable(true);
        }
    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        /**
         * Keys for values carried in the task's bundle.
         */
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final int SUCCESS = 0;
        public static final int PERMISSION_DENIED = 1;
        /**
         * The plain codes (SUCCESS, PERMISSION_DENIED, ...) and the STATUS_ codes are separate
         * sets whose values overlap: SUCCESS and STATUS_RENAME_FAIL are both 0, and two constants
         * are 46. Compare a value only against its own set.
         */
        public static final int REMOTEFOLDER_PERMISSION_DENIED = 46;
        private static final int STATUS_CACHEMOUNT_RENAME_FAIL = 80;
        private static final int STATUS_RENAME_FAIL = 0;
        private static final int STATUS_SUCCESS = 1;
        private static final int STATUS_FAIL = -1;
        private static final int STATUS_FAIL_NO_PERMISSION = 4;
        private static final int STATUS_DELETE_FAIL_NO_PERMISSION = 14;

        private static final int STATUS_DELETE_FAIL = 15;
        private static final int STATUS_DELETE_SUCCESS = 16;
        private static final int STATUS_FILE_EXIST = 20;
        private static final int STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Dialog mProgressDialog;
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = 0;
        private boolean failPermissionDenied = false;
        private boolean failFileExists = false;
        private boolean failRemoteFolderPermission = false;
        boolean continueGetStatus = true;
        private int processStatus = STATUS_SUCCESS;

        public BackgroundOperationTask(String currentPath, Bundle anyBundle) {
            mCurrentPath = currentPath;
            DebugLog.log("0106 BackgroundOperationTask() mCurrentPath:" + mCurrentPath);
            mBundle = anyBundle;
            // Operations are dispatched by name from doInBackground's first argument. A name
            // missing from this map makes get return null; the resulting exception is caught and
            // logged, and the task returns whatever list it holds.
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
            mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
        }

        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                if (!mSilentMode) {
                    initViewComponents();
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    // The dialog can be closed with back but not by touching outside. Closing it
                    // cancels the task and stops status polling through continueGetStatus.
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BackgroundOperationTask.this.cancel(true);
                            continueGetStatus = false;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // If the progress dialog cannot be set up, the task cancels itself rather than run
                // without it.
                cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if (currentOperation[0] != null) {
                    // One controller is reused across tasks and reset before each session is
                    // acquired, so results from an earlier command do not carry over.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(((IDrawerSetInfo) mActivity).getServer(), mCommandResultController);
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();

                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }
            return mTaskFileList;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (!mSilentMode) {
                // Lists are cleared and the cancel notice shown only when the user is still in the
                // folder this task was started for. The dialog is dismissed in either case.
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    if (mTaskFileList != null && mTaskFileList.size() > 0) {
                        mTaskFileList.clear();
                    }
                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();

                    }
                    initCancelledNoticeView();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            // Cleared on every cancel, silent or not.
            refreshFlag = false;
            super.onCancelled();
        }
    }
}
