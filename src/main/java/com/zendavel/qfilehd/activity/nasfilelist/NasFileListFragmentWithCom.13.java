package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CompoundButton;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session = null;
    private boolean refreshFlag = false;

    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;

    /**
     * Read from the background thread in doInBackground, so writes from other threads must be
     * visible.
     */
    private volatile boolean mConfirmAddServer = false;

    private QBW_CommandResultController mCommandResultController = null;
    private int mDoFilterList = 0;
    private View.OnClickListener enterRefreshEvent;

    /**
     * Static, so the checkbox state is held across observer instances and read by whichever button
     * handler runs next.
     */
    private static boolean mRememberSelect = false;

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        public static final int CACHEMOUNT_AUTHENTICARION_ERROR = 4031;
        public static final int CACHEMOUNT_CERTIFICATE_VERIFY_ERROR = 4950;
        public static final int CACHEMOUNT_TOO_MANY_REQUEST = 4290;
        public static final int CACHEMOUNT_SERVER_ERROR = 5000;
        public static final int CACHEMOUNT_INSUFFICIENT_SPACE = 5070;//Insufficient storage space
        public static final int CACHEMOUNT_UPLOAD_FAIL = 92000;
        public static final int CACHEMOUNT_UNKNOWN_ERROR = 92001;
        public static final int CACHEMOUNT_STATUS_SUCCESS = 2000;
        public static final int CACHEMOUNT_REQUEST_TIME_TOO_SKEWED = 4080; //Request time too skewed
        public static final int CACHEMOUNT_EXCEED_QUOTA = 5071; //The account exceeds quota limitation
        public static final int CACHEMOUNT_NETWORK_ERROR = 6000;
        public static final int CACHEMOUNT_NETWORK_INTERFACE_DOWN = 9003;

        public static final int SUCCESS = 0;
        public static final int REMOTEFOLDER_PERMISSION_DENIED = 46;
        public static final int CONNECT_SERVER_TIMEOUT = 99999;

        public static final int PERMISSION_DENIED = 4;
        public static final int PERMISSION_FILE_NOT_EXIST = 5;

        public static final int REMOTE_SERVER_CONNECT_FAILED = 39;
        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;

        /**
         * Bundle keys the operations read their arguments from.
         */
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";

        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Dialog mProgressDialog;
        private Bundle mBundle = null;
        /**
         * Keys are the operation names passed as the first execute() argument.
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = 0;
        private boolean mFoundNas = false;
        private String mCreateNewFolderNameTemp = "";
        private boolean mIsSearchCase = false;
        private int mOPType = OP_STANDARD;

        private static final int STATUS_FAIL = -1;
        private static final int STATUS_RENAME_FAIL = 0;
        private static final int STATUS_SUCCESS = 1;
        private static final int STATUS_FAIL_NO_PERMISSION = 4;
        private static final int STATUS_DELETE_FAIL_NO_PERMISSION = 14;
        private static final int STATUS_DELETE_FAIL = 15;
        private static final int STATUS_DELETE_SUCCESS = 16;
        private static final int STATUS_FILE_EXIST = 20;
        private static final int STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
        private static final int STATUS_CACHEMOUNT_RENAME_FAIL = 80;
        private int processStatus = STATUS_SUCCESS;
        boolean continueGetStatus = true;

        public BackgroundOperationTask(String currentPath, Bundle bundle) {
            mCurrentPath = currentPath;
            mBundle = bundle;
            mOperationMap.put("doListItemsInCurrentPathNoCache", new doListItemsInCurrentPathNoCache());
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());

            // Thumbnail loading stops when the task is constructed, not when it starts executing.
            stopLoadingThumbnail();
        }

        public BackgroundOperationTask(String currentPath, Bundle bundle, int iType) {
            this(currentPath, bundle);
            // The delegating constructor leaves mOPType as OP_STANDARD; it is overridden only
            // here.
            mOPType = iType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (mSilentMode == false) {
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Dismissing the dialog for any reason, including back press since it
                            // is cancelable, cancels the task and stops any status polling loop
                            // that checks continueGetStatus.
                            cancel(true);
                            continueGetStatus = false;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // If the progress dialog cannot be shown, the task is cancelled before
                // doInBackground does any work.
                this.cancel(true);
            }
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... param) {
            try {
                // A null operation name skips all work and returns whatever mTaskFileList holds,
                // initially null.
                if (param[0] != null) {
                    // The controller is shared across tasks, so it is reset to keep an earlier
                    // command's result from leaking into this session acquisition.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(((NasFileListActivity) mActivity).getServer(), mCommandResultController);

                    mDownloadService = CommonResource.getDownloadService();
                    // Start the service and read it once more; the result is not checked again
                    // here and may still be null.
                    if (mDownloadService == null) {
                        CommonResource.startDownloadService(mActivity);
                        mDownloadService = CommonResource.getDownloadService();
                    }

                    mUploadService = CommonResource.getUploadService();
                    if (mUploadService == null) {
                        CommonResource.startUploadService(mActivity);
                        mUploadService = CommonResource.getUploadService();
                    }

                    // param[0] must be one of the keys registered in the constructor; an unknown
                    // key gives a null lookup, and the resulting exception is only logged.
                    mOperationMap.get(param[0]).invoke();

                    if (mConfirmAddServer) {
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        ArrayList<QCL_Server> serverList = serverController.getServerList();
                        QCL_Server curServer = ((NasFileListActivity) mActivity).getServer();
                        for (QCL_Server server : serverList) {
                            // Host is matched case-insensitively, while username, port and SSL
                            // must match exactly; all four must agree for the server to count as
                            // already saved.
                            if (server.getHost().compareToIgnoreCase(curServer.getHost()) == 0 && server.getUsername().compareTo(curServer.getUsername()) == 0 && server.getPort().compareTo(curServer.getPort()) == 0 && server.getSSL().compareTo(curServer.getSSL()) == 0) {
                                mFoundNas = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // The invoked operation is expected to fill mTaskFileList; it stays null if it does
            // not or if it threw.
            return mTaskFileList;
        }

        @Override
        protected void onCancelled() {
            try {
                if (mSilentMode == false) {
                    // Only clear the visible list if the user is still in the folder this task was
                    // started for, so a stale cancelled task never wipes another folder's listing.
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        if (mTaskFileList != null && mTaskFileList.size() > 0) {
                            mTaskFileList.clear();
                        }

                        if (mFileList != null) {
                            mFileList.clear();
                        }
                        initCancelledNoticeView();
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }

            // Reset even in silent mode so that a later refresh is not blocked by this cancelled
            // one.
            refreshFlag = false;

            super.onCancelled();
        }


    }

    /**
     * Watches one local copy of a remote file and, once it changes, offers to upload it back to
     * the remote path.
     */
    public static class FileObserverListener extends FileObserver {
        /**
         * MOVED_TO also catches editors that save by writing a temporary file and renaming it over
         * the original.
         */
        private static final int MONITOR_MASK = FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_TO;
        private String mNasPath = null;
        private String mLocalFile = null;
        private boolean mFileChanged = false;

        public FileObserverListener(String NasPath, String LocalPath, String fileName) {
            // The observer watches the directory, so events report names relative to it rather
            // than full paths.
            super(LocalPath, MONITOR_MASK);
            mNasPath = NasPath;
            mLocalFile = fileName;
        }

        @Override
        public void onEvent(int event, String file) {
            // Only events for the watched file's own name mark it as changed; other files in the
            // same directory are ignored.
            if (file != null && CommonResource.getFileName(mLocalFile).equals(file)) {
                mFileChanged = true;
            }
        }

        /**
         * Does nothing unless a change was observed. The context must be an Activity when the user
         * is asked, because it is cast to run the dialog on the UI thread.
         */
        public void backToSave(final Context context, final QCL_Server server) {
            if (!mFileChanged) {
                return;
            }
            // upload_after_edit: 0 = upload, 1 = don't upload, 2 = ask
            final SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // An unset preference defaults to asking the user.
            int selection = preferences.getInt("upload_after_edit", 2);
            if (selection == 2) {
                final String message = context.getResources().getString(R.string.the_file_have_been_modified_do_you_want_to_upload);
                final String remember = context.getResources().getString(R.string.remember_this_setting);

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        QBU_DialogManagerV2.showMessageDialog2(context, context.getResources().getString(com.zendavel.qfile.R.string.appName), message, true, remember,
                                new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                        // is remember checked
                                        if (checked) {
                                            mRememberSelect = true;
                                        } else {
                                            mRememberSelect = false;
                                        }
                                    }
                                }, context.getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                                        // The choice is persisted only when the remember box is
                                        // checked; otherwise the user is asked again next time.
                                        if (mRememberSelect) {
                                            sharedPreferenceEditor.putInt("upload_after_edit", 0).commit();
                                        }
                                        uploadFile(context, server);
                                    }
                                }, context.getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                                        if (mRememberSelect) {
                                            sharedPreferenceEditor.putInt("upload_after_edit", 1).commit();
                                        }
                                        unmonitorFile();
                                    }
                                });
                    }
                });
            } else if (selection == 0) {
                uploadFile(context, server);
            }
        }

        private void uploadFile(Context context, QCL_Server server) {
            FileItem fi = FileItem.valueOf(new File(mLocalFile));
            UploadService service = CommonResource.getUploadService();
            if (service != null) {
                // An empty queue means any saved upload list is left over, so it is cleared before
                // the new item is queued.
                if (service.getUploadList().size() == 0) {
                    context.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE).edit().clear().commit();
                }
                service.addUploadItem(server, fi, mNasPath, CommonResource.transferRealtoDispalyPath(context, mNasPath), true);
            }
            // The service is started whether or not the item could be queued above.
            Intent si = new Intent();
            si.setClass(context, UploadService.class);
            si.putExtra("server", server);
            context.startService(si);
            Intent bgTaskIntent = new Intent();
            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP brings an existing
            // instance forward instead of stacking a new one.
            bgTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bgTaskIntent.putExtra("bg_task_page_type", 2);
            bgTaskIntent.setClass(context, QfileBackgroundTaskActivity.class);
            context.startActivity(bgTaskIntent);
            // Monitoring ends after one upload, so later edits to the same file are not tracked.
            unmonitorFile();
        }
    }

    public interface doBackgroundOperation {
        void invoke();
    }

    public static interface FinishFirmwareCheckListener {
        void didFinishFirmwareCheck(HashMap<String, String> firmwareInfo);
    }


    /**
     * Replaces the favorites with the given folders and refreshes the cached list and the drawer;
     * the progress dialog can cancel it.
     */
    public class AsyncMultiResetFavoriteTask extends AsyncTask<Void, Void, Integer> {
        private Dialog mProgressDialog;
        private Integer mResult = 0;
        private boolean mIsAddAction = false;
        private ArrayList<FileItem> mFavoriteFolder;

        public AsyncMultiResetFavoriteTask(ArrayList<FileItem> arrFolder, boolean isAdd) {
            super();
            mFavoriteFolder = arrFolder;
            mIsAddAction = isAdd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                this.cancel(true);
            }
        }

        @Override
        protected Integer doInBackground(Void... param) {
            try {
                // Write the favorite list, then reload it from the server so the cached copy
                // matches what was stored.
                mResult = ListController.setMyFavoriteList(getActivity(), session, mFavoriteFolder);
                CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity()));
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // Stays 0 if the write threw before returning.
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null) {
                // Dismissing while the activity is finishing is skipped to avoid touching a window
                // that is being torn down.
                if (mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                }
                ((NasFileListActivity) mActivity).addItemShareFolders(CommonResource.getMyFavoriteFolderList(), null, 2);
                if(mDoFilterList == 1)
                {
                    // Replays the refresh handler with a null view, so the handler must not depend
                    // on its argument.
                    enterRefreshEvent.onClick(null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
