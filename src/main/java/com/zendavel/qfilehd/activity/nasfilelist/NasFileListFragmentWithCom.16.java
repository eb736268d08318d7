package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.SystemController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import java.util.ArrayList;
import java.util.LinkedList;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private boolean FilterList;
    private QCL_Session session = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private boolean refreshFlag = false;
    private String filter_key = "";
    public int totalItem = 0;
    private int mDoFilterList = 0;
    private String mTempCurrentRealLocalPath;
    public Handler noNetworkHandler;
    public Handler serverRequestFailedHandler;

    public interface doBackgroundOperation {
        public void invoke();
    }

    /**
     * This task builds the file list off the UI thread. mErrorCode stays 0 unless the listing or
     * root cache status reports a problem.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";
        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = 0;
        private boolean mIsSearchCase = false;

        // Builds the file list for mCurrentPath: search results, cached listing or a fresh listing from the server
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                // Servers that need no network check skip this. When offline, the list is left
                // null, message 0 goes to noNetworkHandler, and nothing else runs.
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(NasFileListFragmentWithCom.this.getActivity())) {
                        mTaskFileList = null;
                        noNetworkHandler.sendEmptyMessage(0);
                        return;
                    }
                }
                String currentFileRecord = null;
                // Favorites use a fixed cache key. Both "/" and "" count as root and share the
                // "root" key. Every other path is its own key.
                if (mDoFilterList == 1) {
                    currentFileRecord = FileController.read(server, "myfavorite", mActivity);
                } else {
                    if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) // if not at root of ShareFolder
                        currentFileRecord = FileController.read(server, mCurrentPath, mActivity);
                    else
                        currentFileRecord = FileController.read(server, "root", mActivity);
                }
                SystemInfo systemInfo = null;
                // Search takes precedence over both cache and listing. The total and the shown
                // count are both set from the search total.
                if (FilterList) {
                    mIsSearchCase = true;
                    int iSortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                    int iSortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);

                    mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), filter_key, iSortingType, iSortingDirection);
                    setTotal(CommonResource.getTempFileTotalSize());
                    setShowCount(CommonResource.getTempFileTotalSize());

                    mDoListInBackground = false;
                } else {
                    int mode = 0; //0:load from server, 1:use cache
                    // Cache is used only when no refresh was requested and a cached record for
                    // this key is non-empty.
                    if (!refreshFlag && !currentFileRecord.toString().equals("")) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                    if (mode != 0) { // if a cached record can be used
                        if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) { // if not at root of ShareFolder
                            SharedPreferences setting = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                            int showHiddenFile = 0;
                            if (setting != null) {
                                showHiddenFile = setting.getInt("show_hidden_files", 0);
                            }
                            // The hidden-file setting applies only to non-root cached listings. It
                            // defaults to 0 when preferences are unavailable.
                            mTaskFileList = CacheParse.parse(currentFileRecord, session, mCurrentPath, showHiddenFile);
                        } else {
                            mTaskFileList = CacheParse.parseRoot(currentFileRecord, session);
                            // A cached root listing still re-verifies the sync session id. This
                            // happens only for box sessions that hold a non-empty id.
                            if (session.isToGoBox() && session.getQsyncSid() != null && session.getQsyncSid().length() > 0) {
                                AuthController.verifyQsyncSid(session, new QBW_CommandResultController());
                            }
                        }
                    }

                    // The server is queried when a refresh is forced, when no cached record
                    // exists, or when a cached record parses to an empty list. A non-empty cached
                    // list skips this block and is shown as is, with a flag set for a later
                    // background reload. A null parse result follows the same path as a non-empty
                    // one.
                    if ((mode == 0 || (mode == 1 && mTaskFileList != null && mTaskFileList.size() == 0))) {
                        if (mDoFilterList == 1) {
                            if (CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0) {
                                ArrayList<FileItem> tmpMyFavoriteFilelItem;
                                tmpMyFavoriteFilelItem = ListController.getMyFavoriteList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                CommonResource.setMyFavoriteFolderList(tmpMyFavoriteFilelItem);
                                // A null favorites result is still stored in the shared cache, but
                                // it does not replace the task list.
                                if (tmpMyFavoriteFilelItem != null) {
                                    mTaskFileList = tmpMyFavoriteFilelItem;
                                }
                            } else {
                                ArrayList<FileItem> cacheMyFavoriteFilelItem = new ArrayList<FileItem>();
                                cacheMyFavoriteFilelItem.addAll(CommonResource.getMyFavoriteFolderList());
                                mTaskFileList = cacheMyFavoriteFilelItem;
                            }
                        } else {
                            if (mLinkedCurrentFolderPath.size() > 0) {//share list
                                // The real local path is recorded only at share level, or at the
                                // two-level path /home then /.Qsync. That path maps to the local
                                // path from QCL_BoxServerUtil, and every other path maps to
                                // itself.
                                if (mLinkedCurrentFolderPath.size() == 1 || (mLinkedCurrentFolderPath.size() == 2 && mLinkedCurrentFolderPath.get(0).equals("/home") &&
                                        mLinkedCurrentFolderPath.get(1).equals("/.Qsync"))) {
                                    if ("/home/.Qsync".equals(mCurrentPath)) {
                                        CommonResource.setCurrentRealLoaclPath(QCL_BoxServerUtil.getQsyncLocalPath());
                                    } else {
                                        CommonResource.setCurrentRealLoaclPath(mCurrentPath);
                                    }
                                    mTempCurrentRealLocalPath = CommonResource.getCurrentRealLoaclPath();
                                }
                                // A third level named /.qtf_TeamFolder lists team folders instead
                                // of files. A non-empty shared team folder list is reused. The
                                // total is the list size, or 0 for a null or empty list.
                                if (mLinkedCurrentFolderPath.size() == 3 && mLinkedCurrentFolderPath.get(2).equals("/.qtf_TeamFolder")) {
                                    if (CommonResource.getTeamFolderList() != null && CommonResource.getTeamFolderList().size() > 0) {
                                        ArrayList<FileItem> cacheTeamFolderList = new ArrayList<FileItem>();
                                        cacheTeamFolderList.addAll(CommonResource.getTeamFolderList());
                                        mTaskFileList = cacheTeamFolderList;
                                    } else {
                                        mTaskFileList = ListController.getTeamFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), mActivity, 1, serverRequestFailedHandler);
                                        CommonResource.setTeamFolderList(mTaskFileList);
                                    }
                                    setTotal((mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0);
                                } else {
                                    int iSortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                                    int iSortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                                    boolean doNeedCache = !CommonResource.isInRemoteNotCacheMount();

                                    // This fetches the first page only: offset 0, with
                                    // getCurrentFileDisplayCount() items. Caching is turned off
                                    // while inside a remote mount that is not cached.
                                    mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, 0, getCurrentFileDisplayCount(), serverRequestFailedHandler, doNeedCache, iSortingType, iSortingDirection);
                                    setTotal(CommonResource.getTempFileTotalSize());

                                    // Only these listing statuses are copied into mErrorCode. Any
                                    // other status leaves it at 0.
                                    if (CommonResource.getTempFileListStatus() == 4) {
                                        mErrorCode = 4;
                                    } else if (CommonResource.getTempFileListStatus() == 5) {
                                        mErrorCode = 5;
                                    } else if (CommonResource.getTempFileListStatus() == 46) {
                                        mErrorCode = 46;
                                    } else if (CommonResource.getTempFileListStatus() == 39) {
                                        mErrorCode = 39;
                                    } else if (CommonResource.getTempFileListStatus() == 99999) {
                                        mErrorCode = 99999;
                                    }

                                    // This runs only at share level and only when the listing
                                    // reported no error. A root cache status of 0 or 2000 becomes
                                    // 92000, but only if uploads have failed. The listed codes are
                                    // passed through unchanged. Any other status becomes 92001.
                                    if (mLinkedCurrentFolderPath.size() == 1 && mErrorCode == 0) {
                                        int cacheCode = CommonResource.getFileListInfo().getCache_root_status();
                                        if (cacheCode == 0 || cacheCode == 2000) {
                                            if (CommonResource.getFileListInfo().getUpload_failed_count() > 0)
                                                mErrorCode = 92000;
                                        } else if (cacheCode == 6000 ||
                                                cacheCode == 4031 ||
                                                cacheCode == 5000 ||
                                                cacheCode == 4290 ||
                                                cacheCode == 4950 ||
                                                cacheCode == 9003 ||
                                                cacheCode == 5070 ||
                                                cacheCode == 4080 ||
                                                cacheCode == 5071) {
                                            mErrorCode = cacheCode;
                                        } else {
                                            mErrorCode = 92001;
                                        }
                                    }
                                }
                            } else { //share root list
                                // External disks are fetched only for non-box sessions, and only
                                // while the shared list is empty. If the first query returns null,
                                // the SMB query is tried next. Its result is stored even when it
                                // is null.
                                if (session != null && !session.isToGoBox() && (CommonResource.getExternalDiskList() == null || CommonResource.getExternalDiskList().size() == 0)) {
                                    ArrayList<DiskInfo> mExternalList = new ArrayList<DiskInfo>();
                                    mExternalList = ListController.getExternalStorageDeviceList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                    if (mExternalList == null) {
                                        mExternalList = ListController.getExternalStorageDeviceListSMB(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                    }
                                    CommonResource.setExternalDiskList(mExternalList);
                                }
                                if (CommonResource.getShareFolderList() != null && CommonResource.getShareFolderList().size() != 0) {
                                    // The cached share list is copied, so the additions below go
                                    // into the task's own list.
                                    ArrayList<FileItem> cacheShareFilelItem = new ArrayList<FileItem>();
                                    cacheShareFilelItem.addAll(CommonResource.getShareFolderList());
                                    mTaskFileList = cacheShareFilelItem;
                                } else {
                                    mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), mActivity, serverRequestFailedHandler, true);
                                }
                                setTotal(CommonResource.getTempFileTotalSize());
                                CommonResource.setSearchPathList(mTaskFileList);
                                // Whether it came from cache or from the server, the share list is
                                // stored both as the search path list and as the share folder
                                // list.
                                CommonResource.setShareFolderList(mTaskFileList);

                                if (session != null) {
                                    // Volumes, cloud device icons, favorites and team folders are
                                    // loaded only when the session firmware passes the 4.2.0
                                    // check. Each shared list is fetched only while it is empty.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
                                        ArrayList<FileItem> mRemoteFolderFileItem = new ArrayList<FileItem>();
                                        systemInfo = SystemController.getSystemStatus(session);
                                        if (CommonResource.getRemoteFolderList() != null && CommonResource.getRemoteFolderList().size() != 0) {
                                            mRemoteFolderFileItem.addAll(CommonResource.getRemoteFolderList());
                                        } else {
                                            mRemoteFolderFileItem = ListController.getVolumeList(session, ((IDrawerSetInfo)
                                                    NasFileListFragmentWithCom.this.getActivity()).getServer(),
                                                    NasFileListFragmentWithCom.this.mActivity, systemInfo);
                                            CommonResource.setRemoteFolderList(mRemoteFolderFileItem);
                                        }

                                        // With cache-mount support, a remote entry marked as
                                        // cache-mount is not listed on its own. Instead, its data
                                        // is merged into the share with the same name. Only the
                                        // remaining remote entries are appended. Without support,
                                        // every remote entry is appended. A failed name match is
                                        // logged, and the loops go on.
                                        if (systemInfo != null && systemInfo.supportCacheMount()) {
                                            for (FileItem it : mTaskFileList) {//local
                                                for (FileItem fi : mRemoteFolderFileItem) {//remote
                                                    if (fi.getRemoteIsCacheMount() == 0)
                                                        continue;

                                                    try {
                                                        if (it.getName().equals(fi.getRemoteDisplay())) {
                                                            CommonResource.updateCacheMountData(it, fi);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            if (mRemoteFolderFileItem != null && mRemoteFolderFileItem.size() > 0) {
                                                for (FileItem fi : mRemoteFolderFileItem) {//remote
                                                    if (fi.getRemoteIsCacheMount() != 0)
                                                        continue;
                                                    mTaskFileList.add(fi);
                                                }
                                            }
                                        } else {
                                            mTaskFileList.addAll(mRemoteFolderFileItem);
                                        }

                                        // This counts the shares plus any appended remote entries.
                                        // It can differ from the server total passed to setTotal
                                        // above.
                                        totalItem = mTaskFileList.size();

                                        if (CommonResource.getCloudDeviceList() == null || CommonResource.getCloudDeviceList().size() == 0) {
                                            CommonResource.setCloudDeviceList(ListController.getRemoteVolumeIconList(session, ((IDrawerSetInfo)
                                                    NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.mActivity, systemInfo));
                                        }

                                        if (CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0) {
                                            CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity()));
                                        }
                                        //Team Folder
                                        if (CommonResource.getTeamFolderList() == null || CommonResource.getTeamFolderList().size() == 0) {
                                            CommonResource.setTeamFolderList(ListController.getTeamFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.mActivity, 1, serverRequestFailedHandler));
                                        }
                                    }

                                    // systemInfo is only filled inside the 4.2.0 branch, so the
                                    // transcode status is updated only when both firmware checks
                                    // pass.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.1", session.getFirmwareVersion()) && systemInfo != null) {
                                        session.setTranscodeServerStatus(systemInfo.getTranscode_server_status());
                                    }
                                }
                            }
                        }

                        // Reaching here in mode 1 means the cached list was empty, so the fresh
                        // server result needs no further background reload.
                        if (mode == 1) {
                            mDoListInBackground = false;
                        }
                        // Clearing the flag lets the next listing of a path with a cached record
                        // use that cache again.
                        refreshFlag = false;
                    } else if (mode == 1) {
                        mDoListInBackground = true;
                    }
                }
            }
        }
    }

}
