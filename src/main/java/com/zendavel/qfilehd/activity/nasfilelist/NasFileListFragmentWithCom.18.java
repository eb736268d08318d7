package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class NasFileListFragmentWithCom extends BaseFileListFragment
        implements
        MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{
    private QCL_Session         session            = null;

    private boolean isShowDlg = false;
    private QBW_NASLoginHandler       mNasLoginHandler   = null;
    private TextView numberofFiles = null;
    /**
     * Stack of folder paths; page fetches are skipped while it is empty.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    public int totalItem = 0;
    public int showStart = 0;
    public int showCount = 500;
    private QBW_CommandResultController mCommandResultController = null;
    private int                 mDoFilterList = 0;

    public Handler loginHandler;

    public Handler serverRequestFailedHandler;

    private View.OnClickListener moreEvent;

    /**
     * Fetches one page of the current folder's listing, starting at the given offset, and appends
     * it to the list already on screen rather than replacing it.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private ArrayList<FileItem> mTaskFileList     = null;
        private String              mCurrentPath      = "";
        private int mStart = 0;
        /**
         * The page size is fixed at 500 and the constructor cannot change it; it matches the
         * default of showCount.
         */
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String path, int start) {
            mCurrentPath = path;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The link is disabled while loading so a tap cannot start a second overlapping page
            // request.
            numberofFiles.setText(getString(R.string.loading));
            numberofFiles.setOnClickListener(null);
            numberofFiles.setFocusable(false);
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // With no folder on the path stack nothing is fetched and null is returned, which
            // sends onPostExecute to its retry branch.
            if (mLinkedCurrentFolderPath.size() > 0) {
                // A missing sort preference reads as 0.
                final int UNKNOWN_FLAG       = 0;
                int sortColumn = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", UNKNOWN_FLAG); 
                int sortDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", UNKNOWN_FLAG);
                mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, mStart, mCount, serverRequestFailedHandler, true, sortColumn, sortDirection);
                setTotal(CommonResource.getTempFileTotalSize());
            }
            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);

            // The user may have moved to another folder while this page loaded, so a page for any
            // other path is dropped so it never mixes into the new folder's list.
            if (!mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                return;
            }
            try {
                if (result != null) {
                    if (result.size() > 0) {
                        if (mFileList != null) {
                            mFileList.addAll(result);
                            // The merged list is stored back into CommonResource so it holds the
                            // same list as the fragment.
                            CommonResource.setFileList(mFileList);
                            // Counts run over the whole merged list, not just this page, so the
                            // summary covers everything loaded so far.
                            Iterator<FileItem> it = mFileList.iterator();
                            int foldercount = 0;
                            int filecount = 0;
                            while (it.hasNext()) {
                                FileItem fileItem = it.next();
                                if (fileItem.getType().equals(CommonResource.FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.REMOTE_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.TEAM_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                    foldercount += 1;
                                } else {
                                    filecount += 1;
                                }
                            }
                            String folderinfo = "";
                            if (foldercount > 0) {
                                // Singular or plural label by count. For example, 1 folder and 3
                                // files give "1 folder, 3 files"; with no folders only the file
                                // part is shown, and with neither the text is empty.
                                folderinfo = String.valueOf(foldercount) + ((foldercount > 1) ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));
                                if (filecount > 0) {
                                    folderinfo += ", ";
                                    folderinfo +=  String.valueOf(filecount) + ((filecount > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                                }
                            } else {
                                if (filecount > 0) {
                                    folderinfo =  String.valueOf(filecount) + ((filecount > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                                }
                            }

                            // This was the last page once the loaded range covers the total. For
                            // example, total 1200, start 500 and count 500 give 1000, which is
                            // less than 1200, so the link for more items stays active.
                            if (totalItem <= (mStart + mCount)) {
                                numberofFiles.setText(folderinfo);
                                numberofFiles.setOnClickListener(null);
                                numberofFiles.setFocusable(false);
                            } else {
                                updateFileNum((mStart + mCount), totalItem);
                                numberofFiles.setOnClickListener(moreEvent);
                                numberofFiles.setFocusable(true);
                            }
                            numberofFiles.setPadding(0, 10, 0, 0);
                        }
                        if (mFileListAdapter != null) {
                            mFileListAdapter.addData(result);
                            mFileListAdapter.notifyDataSetChanged();
                        }
                        if (mFileGridAdapter != null) {
                            mFileGridAdapter.addData(result);
                            mFileGridAdapter.notifyDataSetChanged();
                        }
                        if (mFileListGridView != null) {
                            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                            for (int i = 0; i < result.size(); i++) {
                                final FileItem fileItem = result.get(i);
                                if (CommonResource.isFolderType(fileItem.getType())) {
                                    String currentFolderPath = CommonResource.getCurrentFolderPath();
                                    // In filtered mode a folder with a null or empty name is shown
                                    // as "Qsync".
                                    if (mDoFilterList == 1) {
                                        String displayName = "Qsync";
                                        if (fileItem.getName() != null && !fileItem.getName().isEmpty()) {
                                            displayName = fileItem.getName();
                                        }
                                        mFileListGridView.addItem(0, displayName, true, false, fileItem);
                                    } else if (currentFolderPath != null && !currentFolderPath.equals("/") && !currentFolderPath.equals("")) {
                                        mFileListGridView.addItem(0, fileItem.getName(), true, true , fileItem);
                                    } else if (fileItem.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                        if (CommonResource.isRemoteCloudDefaultIcon(fileItem.getRemoteProtocol())) {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                        } else {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, 20, fileItem);
                                        }
                                    } else if (fileItem.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                        mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                    } else if (fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                                            fileItem.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                                            CommonResource.ICON_TYPE_EXTERNAL_USB.equals(fileItem.getIconType()) ||
                                            CommonResource.ICON_TYPE_MTP.equals(fileItem.getIconType()) ||
                                            CommonResource.ICON_TYPE_ODD.equals(fileItem.getIconType()) ) {
                                        mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                    } else {
                                        // On a QGenie server, folders named qsync, sd or usb in
                                        // any letter case use the other addItem form.
                                        if (server != null && server.isQGenie()) {
                                            if (!fileItem.getName().equalsIgnoreCase("qsync") &&
                                                    !fileItem.getName().equalsIgnoreCase("sd") &&
                                                    !fileItem.getName().equalsIgnoreCase("usb")) {
                                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, fileItem);
                                            } else {
                                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                            }
                                        } else {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, fileItem);
                                        }
                                    }
                                } else {
                                    // Files go in with 0 replaced by 1 as the first argument;
                                    // folders always use 0.
                                    mFileListGridView.addItem(1, fileItem.getName(), true, true, fileItem);
                                }
                            }
                            updateMarqueeDisplay();
                            mFileListGridView.notifyDataSetChanged(false);
                        }
                    }
                } else {
                    // A null result means the fetch returned nothing or no folder was open, so the
                    // link is enabled again to allow a retry. The range here comes from showStart
                    // and showCount, not from this task's start.
                    updateFileNum(showStart + showCount, totalItem);
                    numberofFiles.setOnClickListener(moreEvent);
                    numberofFiles.setFocusable(true);
                }
                // Runs for null and empty results as well, but not when the result was dropped as
                // stale above.
                startLoadingThumbnail();
            } catch (Resources.NotFoundException eNotFound) {
                eNotFound.printStackTrace();
            }
        }

        /**
         * Cancelling restores the link for more items so the remaining entries can still be
         * requested.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            updateFileNum(showStart + showCount, totalItem);
            numberofFiles.setOnClickListener(moreEvent);
            numberofFiles.setFocusable(true);
        }
    }

    /**
     * Receives the outcome of the NAS login for this fragment and the related login events.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {

        @Override
        public void loginFinished(int loginFlag, QCL_Session logined_session, QBW_CommandResultController controller) {
            mCommandResultController = controller;
            switch (loginFlag) {
                case 50: // login succeeded
                    if (logined_session != null) {
                        ((NasFileListActivity) mActivity).setServer(logined_session.getServer());
                        CommonResource.checkOverwriteInfoAfterLogin(mActivity, logined_session.getServer());
                    }
                    // Sent on success even when the returned session is null, in which case the
                    // activity's server is left as it was.
                    loginHandler.sendEmptyMessage(0);
                    break;
                default:
                    // On any other flag the pending login is stopped, and the activity closes once
                    // the error dialog is confirmed.
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_there_was_an_error_loading_the_current_folder, com.zendavel.qfile.R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    });
                    break;
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean showDlg) {
            isShowDlg = showDlg;
        }

        @Override
        public void notifyBatteryInfo(String title, String message) {

        }

        @Override
        public void sendInformation(String newPassword) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectType) {

        }

        /**
         * The passed server is ignored; SSL is set on the activity's own server, and any failure,
         * such as a null server, is only printed.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            try {
                ((NasFileListActivity) mActivity).getServer().setSSL("1");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
        }
    }

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    public interface doBackgroundOperation {
        void invoke();
    }

}
