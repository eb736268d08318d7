package com.zendavel.qfilehd.activity.nasfilelist;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.SystemController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements  MultiSelectAdapter.OnFileInfoClickListener ,MultiSelectAdapter.OnFileItemClickListener ,SwipeRefreshLayout.OnRefreshListener{
    private boolean FilterList;
    private QCL_Session session = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private String filter_key = "";
    public int totalItem = 0;
    private int mDoFilterList = 0;
    private String mTempCurrentRealLocalPath;
    public Handler noNetworkHandler;
    public Handler serverRequestFailedHandler;

    public interface doBackgroundOperation
    {
        public void invoke();
    }

    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private String mCurrentPath = "";

        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;

        private int mErrorCode = 0;

        private boolean mIsSearchCase = false;

        /**
         * Loads the list for the current view: search results, favorites, team folders, a folder's
         * contents or the share root. The result is left in mTaskFileList, and the status is left
         * in mErrorCode.
         */
        private class doListItemsInCurrentPathNoCache implements doBackgroundOperation
        {
            @Override
            public void invoke() {
                try{

                    // The connectivity check runs only when needCheckNetwork says this server
                    // needs one; if it fails, the handler is notified and the task returns with no
                    // list.
                    if (QBW_NetworkUtil.needCheckNetwork(mActivity != null ? ((NasFileListActivity)mActivity).getServer() : null)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity()))
                        {
                            noNetworkHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Search takes precedence over the favorites view and over normal folder
                    // browsing.
                    if(FilterList == true)
                    {
                        mIsSearchCase = true;
                        // The sort type and direction are read fresh on each run, with 0 as the
                        // default for both.
                        int order_type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                        int order =mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                        mTaskFileList = ListController.search(session,mActivity,CommonResource.getCurrentFolderPath(),filter_key, order_type,order);
                        // For a search, the total and the shown count are both set to the result
                        // size.
                        NasFileListFragmentWithCom.this.setTotal(CommonResource.getTempFileTotalSize());
                        NasFileListFragmentWithCom.this.setShowCount(CommonResource.getTempFileTotalSize());
                        mDoListInBackground = false;
                    }
                    else if(mDoFilterList == 1)
                    {
                        // Copy the cached favorites so that changes to the task's list do not
                        // touch the cache.
                        if(CommonResource.getMyFavoriteFolderList() != null && CommonResource.getMyFavoriteFolderList().size() > 0)
                        {
                            ArrayList<FileItem> flist = new ArrayList<>();
                            flist.addAll(CommonResource.getMyFavoriteFolderList());
                            mTaskFileList = flist;
                        }
                        else {
                            ArrayList<FileItem> _mTempFileList = ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());
                            CommonResource.setMyFavoriteFolderList(_mTempFileList);
                            // A null result from the server leaves mTaskFileList as it was.
                            if (_mTempFileList != null) {
                                mTaskFileList = _mTempFileList;
                            }
                        }
                    }
                    else if(mLinkedCurrentFolderPath.size() > 0) {
                        // The real local path is updated only at the first level, or at the second
                        // level for /home then /.Qsync. Deeper levels keep the value set on the
                        // way down.
                        if(mLinkedCurrentFolderPath.size() == 1 ||(mLinkedCurrentFolderPath.size() == 2 && mLinkedCurrentFolderPath.get(0).equals("/home") && mLinkedCurrentFolderPath.get(1).equals("/.Qsync")))
                        {
                            // /home/.Qsync is mapped to the Qsync local path rather than to the
                            // NAS path.
                            if("/home/.Qsync".equals(mCurrentPath) ) //for .qsync local path
                            {
                                String temp_current_path = QCL_BoxServerUtil.getQsyncLocalPath();
                                CommonResource.setCurrentRealLoaclPath(temp_current_path);
                            }
                            else
                            {
                                CommonResource.setCurrentRealLoaclPath(mCurrentPath);
                            }

                            mTempCurrentRealLocalPath = CommonResource.getCurrentRealLoaclPath();
                        }

                        // The team folder view is three levels deep and uses its own cached list.
                        if(mLinkedCurrentFolderPath.size() == 3&& mLinkedCurrentFolderPath.get(2).equals("/.qtf_TeamFolder"))
                        {

                            if(CommonResource.getTeamFolderList() != null && CommonResource.getTeamFolderList().size() > 0 ) {
                                ArrayList<FileItem> flist = new ArrayList<>();
                                flist.addAll(CommonResource.getTeamFolderList());
                                mTaskFileList = flist;
                            }
                            else {
                                mTaskFileList = ListController.getTeamFolderList(session,((IDrawerSetInfo) getActivity()).getServer(), mActivity,1, serverRequestFailedHandler );
                                CommonResource.setTeamFolderList(mTaskFileList);
                            }
                            // Null or empty list gives a total of 0.
                            setTotal((mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0);
                        }
                        else
                        {
                            int order_type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                            int order =mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);

                            boolean useNasCache = true;

                            // Remote mounts that are not cache mounts are listed with the NAS
                            // cache turned off.
                            if(CommonResource.isInRemoteNotCacheMount())
                            {
                                useNasCache = false;
                            }
                            // Only the first page is requested, from offset 0 up to the current
                            // display count.
                            mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, 0, getCurrentFileDisplayCount(), serverRequestFailedHandler, useNasCache, order_type, order);
                            setTotal(CommonResource.getTempFileTotalSize());


                            // Only these status codes are copied into mErrorCode; any other status
                            // leaves it at 0, so the cache-root check below can still run.
                            if(CommonResource.getTempFileListStatus() == 4)
                            {
                                mErrorCode = 4;
                            }
                            else if(CommonResource.getTempFileListStatus() == 5)
                            {
                                mErrorCode = 5;
                            }
                            else if(CommonResource.getTempFileListStatus() == 46)
                            {
                                mErrorCode = 46;
                            }
                            else if(CommonResource.getTempFileListStatus() == 39)
                            {
                                mErrorCode = 39;
                            }
                            else if(CommonResource.getTempFileListStatus() == 99999)
                            {
                                mErrorCode = 99999;
                            }

                            // The cache-root status is checked only at the first folder level and
                            // only when the listing reported no error. A status of 0 or 2000 sets
                            // 92000 only if some uploads failed, a listed code is passed through
                            // as is, and any other code becomes 92001.
                            if(mLinkedCurrentFolderPath.size() == 1 && mErrorCode ==0)
                            {
                                int cache_status = CommonResource.getFileListInfo().getCache_root_status();
                                if(cache_status == 0 || cache_status == 2000)
                                {
                                    if(CommonResource.getFileListInfo().getUpload_failed_count() > 0)
                                    {
                                        mErrorCode = 92000;
                                    }
                                }
                                else
                                {
                                    if(cache_status == 6000 || cache_status == 4031 || cache_status == 5000 ||
                                            cache_status ==4290 || cache_status ==4950 || cache_status == 9003 ||
                                            cache_status == 5070    || cache_status == 4080 || cache_status ==5071)
                                    {
                                        mErrorCode = cache_status;
                                    }
                                    else
                                    {
                                        mErrorCode = 92001;
                                    }
                                }
                            }
                        }
                    }
                    else {

                        // The external disk list is fetched only when it is empty and the session
                        // is not a ToGo box. It falls back to the SMB query when the first query
                        // returns null.
                        if (session != null && !session.isToGoBox() && ((CommonResource.getExternalDiskList() == null)||(CommonResource.getExternalDiskList().size()== 0)))//need to check external disk list
                        {
                            ArrayList<DiskInfo> _mTempFileList = new ArrayList<>();
                            _mTempFileList = ListController.getExternalStorageDeviceList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());

                            if(_mTempFileList == null)
                            {
                                _mTempFileList = ListController.getExternalStorageDeviceListSMB(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());
                            }

                            CommonResource.setExternalDiskList(_mTempFileList);
                        }

                        if(CommonResource.getShareFolderList() != null && CommonResource.getShareFolderList().size() != 0)
                        {
                            // Work on a copy, so the remote folders appended below go into this
                            // list and not into the cached share list.
                            ArrayList<FileItem> flist = new ArrayList<>();
                            flist.addAll(CommonResource.getShareFolderList());
                            mTaskFileList = flist;
                        }
                        else {
                            mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity,serverRequestFailedHandler,true);
                        }

                        setTotal(CommonResource.getTempFileTotalSize());

                        // Both lists are stored before remote folders are appended, so the search
                        // path list starts as the share folders.
                        CommonResource.setSearchPathList(mTaskFileList);
                        CommonResource.setShareFolderList(mTaskFileList);

                        SystemInfo systemInfoItem = null;
                        if (session != null) {
                            // Remote volumes and the drawer lists are loaded only on firmware that
                            // passes the 4.2.0 check. systemInfoItem is set only in this block, so
                            // it stays null otherwise.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()))
                            {
                                ArrayList<FileItem> mTempListRemoteFolder = new ArrayList<>();
                                systemInfoItem = SystemController.getSystemStatus(session);
                                if(CommonResource.getRemoteFolderList() != null && CommonResource.getRemoteFolderList().size() != 0) {
                                    mTempListRemoteFolder.addAll(CommonResource.getRemoteFolderList());
                                }
                                else {
                                    mTempListRemoteFolder = ListController.getVolumeList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, systemInfoItem);
                                    CommonResource.setRemoteFolderList(mTempListRemoteFolder);
                                }

                                // With cache mount support, each share whose name matches a
                                // cache-mounted remote's display name takes that remote's cache
                                // data, and only the remotes that are not cache mounts are
                                // appended. Without it, every remote folder is appended.
                                if(systemInfoItem != null && systemInfoItem.supportCacheMount()) {
                                    for (FileItem fileItem1 : mTaskFileList) {
                                        for (FileItem fileItem2 : mTempListRemoteFolder) {
                                            if (fileItem2.getRemoteIsCacheMount() == 0)
                                                continue;
                                            // A failure on one pair is caught here, so the rest of
                                            // the merge still runs.
                                            try {
                                                if(fileItem1.getName().equals(fileItem2.getRemoteDisplay())){
                                                    CommonResource.updateCacheMountData(fileItem1, fileItem2);
                                                }
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if(mTempListRemoteFolder != null && mTempListRemoteFolder.size() > 0) {
                                        for (FileItem cloudItem : mTempListRemoteFolder) {
                                            if (cloudItem.getRemoteIsCacheMount() == 0) {
                                                mTaskFileList.add(cloudItem);
                                            }
                                        }
                                    }
                                }
                                else {
                                    mTaskFileList.addAll(mTempListRemoteFolder);
                                }
                                // totalItem counts the merged list, while setTotal above was given
                                // the size reported for the share listing alone.
                                totalItem = (mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0;

                                // Drawer lists are fetched only when empty, so a list cached
                                // earlier is reused.
                                if (CommonResource.getCloudDeviceList() == null || CommonResource.getCloudDeviceList().size() == 0) {
                                    CommonResource.setCloudDeviceList(ListController.getRemoteVolumeIconList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, systemInfoItem));
                                }

                                if(CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0)
                                {
                                    CommonResource.setMyFavoriteFolderList( ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity()));
                                }

                                if(CommonResource.getTeamFolderList() == null || CommonResource.getTeamFolderList().size() == 0){
                                    CommonResource.setTeamFolderList(ListController.getTeamFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity,1, serverRequestFailedHandler));
                                }
                            }
                            // Transcode status is copied only when the 4.2.1 check passes and
                            // system info was fetched above.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.1",session.getFirmwareVersion()))
                            {
                                if(systemInfoItem !=null) {
                                    session.setTranscodeServerStatus(systemInfoItem.getTranscode_server_status());
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
    }
}
