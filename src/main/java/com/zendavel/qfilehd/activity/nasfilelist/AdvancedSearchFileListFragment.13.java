package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This file list shows advanced search results. It handles taps and swipe-to-refresh, and runs
 * add, delete and rename through a background task.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private QCL_Session session = null;


    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;


    private boolean refreshFlag = true;
    public int resumePosition = -1;
    private String currentPath = "";

    private boolean mKeepCurrnetPos = false;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private View mRootView = null;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    /**
     * A Handler made with no Looper uses the thread that builds the fragment. This lets background
     * operations post a toast through it.
     */
    public Handler mQuotaLimitExceededHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded), Toast.LENGTH_LONG).show();
        };
    };

    /**
     * Used by the add-folder operation for results 2 and 33.
     */
    public Handler pathExistsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        };
    };


    /**
     * This is one named step run by the background task, looked up by string key in its operation
     * map.
     */
    public interface doBackgroundOperation {
        void invoke();
    }


    /**
     * The operations set result flags, error codes and status on a worker thread. onPostExecute
     * reads them on the UI thread to choose toasts and dialogs.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        private Dialog mProgressDialog;
        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        /**
         * 1 shows the permission dialog and 46 shows the remote folder dialog. Other values show
         * nothing.
         */
        private int mErrorCode = 0;
        private boolean failPermissionDenied = false;
        private boolean failFileExists = false;
        private boolean failRemoteFolderPermission = false;
        boolean continueGetStatus = true;
        /**
         * 1 is the neutral value. 0 and 80 trigger rename toasts in onPostExecute.
         */
        private int processStatus = 1;


        /**
         * Does nothing without a bundle or with a null or empty "addFolder" name.
         */
        private class doAddFolderInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                if (mBundle != null) {
                    String addFolderName = mBundle.getString("addFolder");
                    if (addFolderName != null && !addFolderName.equals("")) {
                        mKeepCurrnetPos = true;
                        int result = ListController.addFolder(session, currentPath, addFolderName, serverRequestFailedHandler);
                        // Add-folder result mapping: 2 or 33 gives a file-exists toast, 4 and 46
                        // are saved for the dialog in onPostExecute, and 9 gives a quota toast.
                        // The list is reloaded whatever the result.
                        if (result == 2 ||
                                result == 33) {
                            pathExistsHandler.sendEmptyMessage(0);
                        }else if(result == 4){
                            // Server code 4 is stored as 1, which onPostExecute shows as the
                            // permission-denied dialog.
                            mErrorCode = 1;
                        }else if(result == 46){
                            mErrorCode = 46;
                        }else if(result == 9){
                            mQuotaLimitExceededHandler.sendEmptyMessage(0);
                        }

                        mKeepCurrnetPos = true;
                        // The operation map must already hold "doListItemsInCurrentPath", or this
                        // call throws.
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }
            }
        }



        /**
         * The bundle keys "multiDeletePaths" and "multiDeleteNames" must both be present. The name
         * list's size is passed as the item count.
         */
        private class doMultipleDeletion implements doBackgroundOperation{

            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        ArrayList<String> deletePaths = mBundle.getStringArrayList("multiDeletePaths");
                        ArrayList<String> deleteNames = mBundle.getStringArrayList("multiDeleteNames");
                        // The first delete path is both the cache key and the folder handed to the
                        // daemon. A missing or empty list throws, and the catch below only logs
                        // it.
                        String source = deletePaths.get(0);
                        DebugLog.log("0129 doMultipleDeletion "  );
                        mKeepCurrnetPos = true;
                        NasDaemonTaskState state = ListController.multiDelete(session, deletePaths.get(0), deleteNames, deleteNames.size(), serverRequestFailedHandler);
                        // Firmware 4.3.0 or newer queries the delete status once, then always
                        // registers the background task and reloads the list. Older firmware polls
                        // first and reloads only when the status is 1 or 6.
                        if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                            //delete cache
                            if (state.getPid() != -1) {
                                state.setStatus(ListController.getDeleteStatus(session, String.valueOf(state.getPid()), deletePaths.get(0)).getStatus());
                                DebugLog.log("0626 after result.getStatus : " + state.getStatus());
                            }
                            if(state.getStatus() == 1 || state.getStatus() == 6){
                                // The cache entry is named by the URL-encoded source path under
                                // the cache dir. For example, "/Public/a b" becomes
                                // "%2FPublic%2Fa+b".
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                            }
                            BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                    .setSession(session)
                                    .setStartTime(TimeHelper.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(source)
                                    .setFileList(deleteNames)
                                    .setState(state)
                                    .build();
                            BackgroundTaskManager.getInstance().add(backgroundDeleteTask);

                            mKeepCurrnetPos = true;
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                        else{
                            // A pid of -1 skips status polling entirely.
                            if (state.getPid() != -1) {
                                continueGetStatus = true;
                                // poll the daemon until it reports a final state
                                while (continueGetStatus) {
                                    NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(state.getPid()), deletePaths.get(0));
                                    if (deleteStatus.getCopying() == 2 || deleteStatus.getCopying() == 4 || deleteStatus.getCopying() == 46) {
                                        continueGetStatus = false;
                                    }
                                }
                            }
                            if(state.getStatus() == 1 || state.getStatus() == 6){
                                //delete cache
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                                BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(source)
                                        .setFileList(deleteNames)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(backgroundDeleteTask);

                                mKeepCurrnetPos = true;
                                mOperationMap.get("doListItemsInCurrentPath").invoke();
                            }else{
                                // When the status is not 1 or 6, the task is still registered, but
                                // the cache and the list stay as they are.
                                BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(source)
                                        .setFileList(deleteNames)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(backgroundDeleteTask);
                            }
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        }

        private class doRenamePath implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        String sourceRenamePath = mBundle.getString("renamePath");
                        String sourceRenameOldFile = mBundle.getString("renameOldFile");
                        String sourceRenameNewFile = mBundle.getString("renameNewFile");
                        // Only the permission flag and status are reset per rename. Status 1 means
                        // success and shows no rename toast.
                        failPermissionDenied = false;
                        processStatus = 1;

                        // All three rename values must be present, or nothing runs and no reload
                        // happens.
                        if (sourceRenamePath != null &&
                                sourceRenameOldFile != null &&
                                sourceRenameNewFile != null) {
                            int result = ListController.rename(
                                    session,
                                    sourceRenamePath,
                                    sourceRenameOldFile,
                                    sourceRenameNewFile,
                                    serverRequestFailedHandler);

                            // The list reload below runs only after this three-second pause.
                            Thread.sleep(3000);


                            // Rename result mapping: 4 gives permission denied, 46 gives the
                            // remote folder error, and 2 or 33 gives file exists plus status 80. A
                            // plain 80 gives the not-supported notice. Any other value except 1
                            // gives the generic rename failure, so 2 or 33 shows two toasts in
                            // onPostExecute.
                            if (result == 4) {
                                failPermissionDenied = true;
                                processStatus = 4;
                            } else if (result == 46) {
                                failRemoteFolderPermission = true;
                                processStatus = 46;
                            } else if (result == 2 || result == 33) {
                                failFileExists = true;
                                processStatus = 80;
                            } else if (result == 80) {
                                processStatus = 80;
                            } else if (result != 1){
                                processStatus = 0;
                            }

                            mKeepCurrnetPos = true;
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(result);
            // A cancelled task returns before any toast, list update, error dialog or progress
            // dialog dismissal.
            if (isCancelled())
                return;
            if (failPermissionDenied) {
                failPermissionDenied = false;
                Toast.makeText(mActivity, R.string.str_permission_denied, Toast.LENGTH_LONG).show();
            } else if (failFileExists) {
                failFileExists = false;
                Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_LONG).show();
            } else if (failRemoteFolderPermission) {
                failRemoteFolderPermission = false;
                Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionErrorId(), Toast.LENGTH_LONG).show();
            }

            if (processStatus == 0) {
                Toast.makeText(mActivity, R.string.qcl_fail_to_rename, Toast.LENGTH_LONG).show();
            } else if (processStatus == 80) {
                Toast.makeText(mActivity, R.string.unable_to_rename_the_file_or_folder_not_support, Toast.LENGTH_LONG).show();
            }

            // This stores the result before the path check, so a stale task still replaces the
            // shared list.
            CommonResource.setFileList(result);
            if (result != null) {
                DebugLog.log("fileList.size(): " + result.size());
            }
            // Views are touched only if this task's path is still the current search folder. The
            // result list is stored either way, even when null.
            if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                if (mSilentMode) {
                    initViewComponents();
                }

                // Multi-pick hides navigation and shows select-all and close. Single-pick restores
                // navigation and hides them.
                switch (currentPickMode) {
                    case MODE_MULTI_PICK:
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        footerMenu.setVisibility(View.GONE);
                        multiMenu.setVisibility(View.VISIBLE);
                        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);


                        break;
                    case MODE_SINGLE_PICK:
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

                        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                        multiMenu.setVisibility(View.GONE);
                        footerMenu.setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
                        // At the root ("/" or empty) search and multi-select are hidden, and the
                        // back button takes the home drawable.
                        if (currentPath.equals("/") || currentPath.equals("")) {
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_home_effect);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                        } else {
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_back_effect);
                        }
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }


                // A null or empty result shows the no-file notice instead of the list.
                if (result != null && result.size() > 0) {
                    setFileList(result, 0);
                } else {
                    initNoFileNoticeView();
                }

                refreshFlag = false;

                // While an action mode is open, the file count and options menu are left
                // unchanged.
                if (mActionMode == null) {
                    // A null result counts as zero files.
                    mFileCount = result != null ? result.size() : 0;
                    mActivity.invalidateOptionsMenu();
                }
            }
            DebugLog.log("resumePosition: " + resumePosition);
            // In silent mode the progress dialog is left as it is.
            if (!mSilentMode && mProgressDialog != null && mProgressDialog.isShowing()) {
                DebugLog.log("mProgressDialog.dismiss()");
                mProgressDialog.dismiss();
            }
            if (mErrorCode == 1) {
                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
            }else if (mErrorCode == 46) {
                QBU_MessageDialog.show(mActivity, R.string.warning, CommonResource.getRemoteFolderorPermissionErrorId());
            }
        }

    }
}
