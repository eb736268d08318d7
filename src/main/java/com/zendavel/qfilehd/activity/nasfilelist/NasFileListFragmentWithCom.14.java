package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows a NAS folder listing with single and multi pick. Listing runs in BackgroundOperationTask
 * and its result updates the shared CommonResource state.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so one value is shared by every instance. -1 means no position to restore.
     */
    public static int resumePosition = -1;

    private QCL_Session session = null;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList();
    private LinkedList<String> mQgetDownloadFolderPath = new LinkedList();
    private boolean refreshFlag = false;
    private String currentPath = "";
    private volatile boolean mConfirmAddServer = false;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    public BackgroundOperationTask mBackgroundTask = null;
    private boolean mDoRootList = true;
    /**
     * 1 selects filter listing: favourite-type lookup, no Qsync item, and no error dialog on an
     * empty result.
     */
    private int mDoFilterList = 0;
    private String mRootPath = null;
    private View mRootView = null;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;

    /**
     * ****************************************************************************************************************
     * Lists folder contents in a background thread
     * ****************************************************************************************************************
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        /**
         * The folder this task lists. It decides whether results are drawn and where the silent
         * no-cache refresh runs.
         */
        private String mCurrentPath = "";
        private Dialog mProgressDialog;
        private boolean mSilentMode = false;
        private boolean mDoListInBackground = false;
        private int mErrorCode = 0;
        private boolean mFoundNas = false;
        private String mCreateNewFolderNameTemp = "";
        private boolean mIsSearchCase = false;
        private int mOPType = 0;
        /**
         * Starts at 1, which selects no toast in onPostExecute.
         */
        private int processStatus = 1;

        /**
         * Runs on the UI thread once listing ends. The order is: status toast, common error
         * dialog, header buttons, then list display and follow-up listings only if not cancelled,
         * then any pending download-folder jump.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            super.onPostExecute(fileList);

            try {
                if (processStatus == 4) {
                    Toast.makeText(mActivity, R.string.str_permission_denied, Toast.LENGTH_LONG).show();
                } else if (processStatus == 46) {
                    Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                } else if (processStatus == 0) {
                    Toast.makeText(mActivity, R.string.qcl_fail_to_rename, Toast.LENGTH_LONG).show();
                } else if (processStatus == 80) {
                    Toast.makeText(mActivity, R.string.unable_to_rename_the_file_or_folder_not_support, Toast.LENGTH_LONG).show();
                } else if (processStatus == 20) {
                    Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_LONG).show();
                } else if (processStatus == 14) {
                    //The video file can not be deleted
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied),
                            Toast.LENGTH_SHORT).show();
                } else if (processStatus == 15) {
                    //The video file can not be deleted
                    Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_LONG).show();
                } else if (processStatus == 16) {
                    Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_LONG).show();
                }
                // Common error
                int errorMessageId;
                if ((mErrorCode == 6000) || (mErrorCode == 4031) || (mErrorCode == 5000) || (mErrorCode == 4290)
                        || (mErrorCode == 4950) || (mErrorCode == 9003) || (mErrorCode == 92001)) {
                    errorMessageId = R.string.failed_to_connect_to_the_cloud_service_file_may_not_be_synchronized;
                } else if (mErrorCode == 5070) {
                    errorMessageId = R.string.unable_to_write_files;
                } else if (mErrorCode == 4080) {
                    errorMessageId = R.string.failed_to_connect_to_the_cloud_service;
                } else if (mErrorCode == 5071) {
                    errorMessageId = R.string.daily_access_limit_reached_file_may_not_be_synchronized;
                } else if (mErrorCode == 92000) {
                    errorMessageId = R.string.failed_to_upload_files_see_cachemount;
                } else if (mErrorCode == 99999) {
                    errorMessageId = R.string.network_connection_failed;
                } else {
                    errorMessageId = -1;
                }
                // -1 means no common error. The processStatus toast above and this dialog can both
                // appear for one result.
                if (errorMessageId != -1) {
                    // Kept in its own try so a failure to show the dialog does not skip the header
                    // and list update.
                    try {
                        QBU_MessageDialog.show(mActivity, R.string.warning, errorMessageId, com.zendavel.qfile.R.string.ok, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 1 matches no toast branch, so a task that is reused does not repeat the last
                // message.
                this.processStatus = 1;
                if (session != null) {
                    ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setText(session.getServerName());
                }
                // ToGo-box sessions hide share, AirPlay and DLNA, and show the settings button
                // only to admins.
                if ((session != null) && session.isToGoBox()) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.Sharelink_button)).setVisibility(View.GONE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.AirplayButton)).setVisibility(View.GONE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DLNAButton)).setVisibility(View.GONE);
                    if (session.isAdmin()) {
                        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.GONE);
                    }
                } else {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.Sharelink_button)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.AirplayButton)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DLNAButton)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.GONE);
                }
                if (!isCancelled()) {

                    CommonResource.setFileList(fileList);
                    if (fileList != null) {
                        DebugLog.log("fileList.size(): " + fileList.size());
                    }
                    int newFolderPosition = 0;
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        initViewComponents();
                        switch (currentPickMode) {
                            // Multi-pick swaps the footer for the multi-select menu and shows only
                            // select-all and close in the header.
                            case MODE_MULTI_PICK:
                                listViewForMultiParameterSetting();
                                footerMenu.setVisibility(View.GONE);
                                multiMenu.setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);
                                break;
                            case MODE_SINGLE_PICK:
                                listViewForSingleParameterSetting();
                                multiMenu.setVisibility(View.GONE);
                                footerMenu.setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
                                // At the root ("/" or ""), search and multi-select are hidden and
                                // the back button takes the home drawable.
                                if (!currentPath.equals("/") && !currentPath.equals("")) {
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_back_effect);

                                } else {
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_home_effect);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);

                                }
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
                                // ToGo-box sessions never show search, whatever the path.
                                if (session != null && session.isToGoBox()) {
                                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
                                }
                                break;
                            default:
                                break;
                        }

                        // True only for /home/.Qsync outside search on a non-ToGo-box session
                        // whose firmware passes the 4.3.0 check. There, an empty list is not shown
                        // as "no files", because a team-root item is inserted below.
                        boolean isempty = (session != null && !session.isToGoBox() && !mIsSearchCase && mCurrentPath.equals("/home/.Qsync") && session != null
                        && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion()));
                        // A null list means the listing failed, so the network error view is
                        // shown. Code 39 inside a remote folder shows the empty view plus a
                        // connect-failure dialog.
                        if (fileList == null) {
                            initNetworkErrorNoticeView();
                        } else if (CommonResource.isInRemoteFolder() && mErrorCode == 39) {
                            initNoFileNoticeView();
                            QBU_DialogManagerV2.showMessageDialog(getActivity(), "", getResources().getString(R.string.remote_server_connect_failed_msg));
                        } else if (!isempty && fileList.size() == 0) {
                            initNoFileNoticeView();
                        } else {
                            // The Qsync entry goes to index 0 at the root only when the session
                            // has a non-empty Qsync sid. Filter mode and ToGo-box sessions never
                            // get it.
                            if (mDoFilterList != 1 && session != null && !session.isToGoBox()) {// Add QsyncItem
                                if (mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                    if (session.getQsyncSid() != null && session.getQsyncSid().length() > 0) {
                                        FileItem item = new FileItem();
                                        item.setType(CommonResource.QSYNC_FOLDER_TYPE);
                                        fileList.add(0, item);

                                    }
                                } else if (!mIsSearchCase && mCurrentPath.equals("/home/.Qsync") && session != null
                                        && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                    FileItem item = new FileItem();
                                    item.setType(CommonResource.TEAM_ROOT_FOLDER_TYPE);
                                    fileList.add(0, item);
                                }
                            }
                            // Filter mode passes no favourites list with mode 1. The root and op
                            // type 1 get the favourites list with mode 0. Other folders get no
                            // share-folder items.
                            if (mDoFilterList == 1) {
                                ((NasFileListActivity) mActivity).addItemShareFolders(fileList, null, 1);
                            } else if (mOPType == 1 || mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                ((NasFileListActivity) mActivity).addItemShareFolders(fileList, CommonResource.getMyFavoriteFolderList(), 0);
                            }
                            setFileList(fileList, 0);
                            // Filter mode looks the new folder up among favourite-type items, and
                            // every other mode among plain folders.
                            if (mDoFilterList == 1) {
                                newFolderPosition = getItemPositionInFileList(fileList, CommonResource.MY_FAVORITE_FOLDER_TYPE, mCreateNewFolderNameTemp);
                            } else {
                                newFolderPosition = getItemPositionInFileList(fileList, CommonResource.FOLDER_TYPE, mCreateNewFolderNameTemp);
                            }
                        }

                        refreshFlag = false;
                        // While an action mode is open, the file count and toolbar menu are left
                        // unchanged.
                        if (mActionMode == null) {
                            mFileCount = (fileList == null) ? 0 : fileList.size();
                            //Update the ToolbarMenu
                            mActivity.invalidateOptionsMenu();
                        }
                    }
                    if (resumePosition != -1) {
                        int totalSize = mListView.getCount();
                    }
                    // The pending new-folder name is cleared only once that folder is found
                    // (position not -1). Otherwise it stays for the next listing to match.
                    if(!mCreateNewFolderNameTemp.equals("") && newFolderPosition != -1){
                        mCreateNewFolderNameTemp="";
                    }
                    // The no-cache refresh cancels any earlier background task first, so only one
                    // is tracked in mBackgroundTask. Being silent, it leaves the progress dialog
                    // and add-server prompt alone.
                    if (mDoListInBackground) {
                        if (mBackgroundTask != null) {
                            mBackgroundTask.cancel(true);
                            mBackgroundTask = null;
                        }
                        mBackgroundTask = new NasFileListFragmentWithCom.BackgroundOperationTask(mCurrentPath, null);
                        mBackgroundTask.mSilentMode = true;
                        mBackgroundTask.execute("doListItemsInCurrentPathNoCache");
                    }

                    if (!mSilentMode) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (mConfirmAddServer) {
                            // Cleared before mFoundNas is checked, so the add-server prompt is
                            // offered at most once per request.
                            mConfirmAddServer = false;
                            if (!mFoundNas) {
                                showConfirmAddServerDialog();
                            }
                        }

                    }

                    if (mOPType == 1) {
                        // Filter mode never takes this branch. Otherwise code 4, a null list or an
                        // empty list ends the screen, because OK finishes the activity.
                        if (mDoFilterList != 1
                                && (mErrorCode == 4 || fileList == null || fileList.size() <= 0)) {
                            QBU_MessageDialog.show(
                                    mActivity,
                                    R.string.warning,
                                    (mErrorCode == 4 ? R.string.str_permission_denied
                                            : R.string.str_there_was_an_error_loading_the_current_folder),
                                    com.zendavel.qfile.R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.finish();
                                        }
                                    });
                        } else if (mRootPath != null && mRootPath.length() > 1) {
                            // Example: "/Public/photos" splits to ["", "Public", "photos"].
                            // Starting at index 1 gives the segments "/Public" and "/photos". The
                            // length > 1 check above skips a bare "/".
                            String[] strFolerID = mRootPath.split("/");
                            mLinkedCurrentFolderPath.clear();
                            for (int i = 1; i < strFolerID.length; i++) {
                                mLinkedCurrentFolderPath.add("/" + strFolerID[i]);
                            }
                            setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                            // The re-list runs with op type 2, so it does not repeat this op type
                            // 1 branch.
                            new BackgroundOperationTask(
                                    CommonResource.getCurrentFolderPath(), null, 2).execute("doListItemsInCurrentPath");
                        }
                    } else {
                        if (mErrorCode == 4) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                        } else if (mErrorCode == 5) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.error_file_does_not_exists);
                        } else if (mErrorCode == 46) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, CommonResource.getRemoteFolderorPermissionErrorId());
                        }
                    }
                }// not cancelled case
                else {// already cancelled case
                    // A cancelled listing with op type 1 or 2, or in filter mode, closes the
                    // activity instead of keeping the old list.
                    if (mOPType == 1 || mOPType == 2 || mDoFilterList == 1) {
                        mActivity.finish();
                    }
                }
                // A pending download path is used once. It is copied into the current path and
                // then emptied, so the next onPostExecute does not jump again. Root and filter
                // listing are turned off for the new listing.
                if (mQgetDownloadFolderPath != null && mQgetDownloadFolderPath.size() > 0) {
                    mDoRootList = false;
                    mDoFilterList = 0;
                    mLinkedCurrentFolderPath.clear();
                    for (int i = 0; i < mQgetDownloadFolderPath.size(); i++) {
                        mLinkedCurrentFolderPath.add(mQgetDownloadFolderPath.get(i));
                    }
                    mQgetDownloadFolderPath.clear();
                    setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                    new BackgroundOperationTask(
                            CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

}
