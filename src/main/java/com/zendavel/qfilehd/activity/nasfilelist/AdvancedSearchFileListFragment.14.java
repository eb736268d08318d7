package com.zendavel.qfilehd.activity.nasfilelist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * File list fragment showing advanced search results. Holds the background
 * operations that delete a path and reload the items of the current folder.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    private boolean FilterList;
    private boolean refreshFlag = true;
    private boolean mKeepCurrnetPos = false;
    public int totalItem = 0;
    /**
     * Page size for folder listings, where 500 items are requested per call.
     */
    public int showCount = 500;

    private enum PickMode {
        MODE_SINGLE_PICK,//0
        MODE_MULTI_PICK//1
    }

    /**
     * A single background step, looked up by name in mOperationMap.
     */
    public interface doBackgroundOperation {
        void invoke();
    }

    /**
     * Runs named operations off the UI thread. Each operation reads its input from mBundle and
     * writes its result into mTaskFileList.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private Bundle mBundle = null;
        private ArrayList<FileItem> mTaskFileList = null;
        private String mCurrentPath = "";
        boolean continueGetStatus = true;

        private class doDeletePath implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        // Both the path and the file name must be present. If either is missing,
                        // nothing is deleted and no task is registered.
                        String sSourcePath = mBundle.getString("deletePath");
                        String sFileName = mBundle.getString("deleteFile");
                        DebugLog.log("0129 doDeletePath ");
                        if (sSourcePath != null && sFileName != null) {

                            // This is set before deleting, so the reload that follows keeps the
                            // current scroll position.
                            mKeepCurrnetPos = true;
                            NasDaemonTaskState result = ListController.deletePath(session, sSourcePath, sFileName, serverRequestFailedHandler);
                            // On firmware 4.3.0 or later the delete status is read once and the
                            // task is always registered with the background task manager. Older
                            // firmware polls below, and only some outcomes reload the list.
                            if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                new NasDaemonTaskState();
                                if (result.getPid() != -1) {
                                    result.setStatus(ListController.getDeleteStatus(session, String.valueOf(result.getPid()),sSourcePath).getStatus());
                                    DebugLog.log("0626 after result.getStatus : "+result.getStatus());
                                }

                                ArrayList<String> sFileNameList;
                                sFileNameList = new ArrayList<>();
                                sFileNameList.add(sFileName);
                                String sSourcePathDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), sSourcePath);
                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(result.getPid())
                                        .setSource(sSourcePath)
                                        .setSourceDisplay(sSourcePathDisplay)
                                        .setFileList(sFileNameList)
                                        .setState(result)
                                        .build();
                                BackgroundTaskManager.getInstance().add(task);
                                if(result.getStatus() ==1||result.getStatus()==6) {
                                    // The cache entry is named after the URL-encoded source path,
                                    // so "/Public/a" maps to "<cacheDir>/%2FPublic%2Fa".
                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(sSourcePath, "UTF-8"));
                                }
                                // The reload is looked up by key, so the map must hold
                                // "doListItemsInCurrentPath". If it does not, get returns null and
                                // invoke throws, and the catch below swallows the error.
                                doBackgroundOperation reloadInterface = mOperationMap.get("doListItemsInCurrentPath");
                                reloadInterface.invoke();

                            } else {

                                mKeepCurrnetPos = true;
                                NasDaemonTaskState onGetStatus = new NasDaemonTaskState();

                                if (result.getPid() != -1) {
                                    // Reset before polling so a stop flag left over from an
                                    // earlier run does not skip it.
                                    continueGetStatus = true;
                                    // Poll until the delete finishes (2), fails (4) or hits state 46
                                    while (continueGetStatus) {
                                        onGetStatus = ListController.getDeleteStatus(session, String.valueOf(result.getPid()),sSourcePath);
                                        if (onGetStatus.getCopying() == 2 || onGetStatus.getCopying() == 4||onGetStatus.getCopying() == 46) {
                                            continueGetStatus = false;
                                        }
                                    }
                                }
                                if (result.getPid() == -1 || onGetStatus.getCopying() == -1) {
                                } else {
                                    // This turns the daemon's progress code into a result status.
                                    // Code 2 becomes 1, which is what the success check below
                                    // looks for.
                                    if (onGetStatus.getCopying() == 2) {
                                        result.setStatus(1);
                                    } else if (onGetStatus.getCopying() == 4) {
                                        result.setStatus(4);
                                    } else if (onGetStatus.getCopying() == 46) {
                                        result.setStatus(46);
                                    } else {
                                        result.setStatus(-3);
                                    }
                                }
                                ArrayList<String> sFileNameList = new ArrayList<>();
                                sFileNameList.add(sFileName);
                                String sSourcePathDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), sSourcePath);
                                // Statuses 1 and 6 count as done. Only these clear the cached
                                // listing and reload the folder. Any other status registers a task
                                // without a display path and leaves the list unchanged.
                                if(result.getStatus() ==1 ||result.getStatus() ==6) {
                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(result.getPid())
                                            .setSource(sSourcePath)
                                            .setSourceDisplay(sSourcePathDisplay)
                                            .setFileList(sFileNameList)
                                            .setState(result)
                                            .build();
                                    BackgroundTaskManager.getInstance().add(task);
                                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(sSourcePath, "UTF-8"));
                                    doBackgroundOperation reloadInterface = mOperationMap.get("doListItemsInCurrentPath");
                                    reloadInterface.invoke();
                                }
                                else {
                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(result.getPid())
                                            .setSource(sSourcePath)
                                            .setFileList(sFileNameList)
                                            .setState(result)
                                            .build();
                                    BackgroundTaskManager.getInstance().add(task);

                                }

                            }

                        }
                    }

                } catch (Exception e) {
                    // Any failure, including an unsupported encoding or a network error, is only
                    // logged. No task is registered after that point and the list is not reloaded.
                    DebugLog.log(e);
                }
            }
        }

        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                // Sort type and direction both default to 0 when no preference is stored.
                int sortType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                int sortDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                // In filter mode the list is the advanced search result built from the stored
                // criteria. totalItem is its size, or 0 when the search returns null.
                if (FilterList) {
                    mTaskFileList = ListController.advancedSearch(
                            session, mActivity,
                            CommonResource.isQsirchAdvancedSearch(),
                            CommonResource.getAdvancedSearchKeyword(),
                            CommonResource.getAdvancedSearchLocation(),
                            CommonResource.getAdvancedSearchFileType(),
                            CommonResource.getAdvancedSearchFileTypeInput(),
                            CommonResource.getAdvancedSearchFileSizeType(),
                            CommonResource.getAdvancedSearchFileSize(),
                            CommonResource.getAdvancedSearchModifydatetype(),
                            CommonResource.getAdvancedSearchModifydate1(),
                            CommonResource.getAdvancedSearchModifydate2(),
                            CommonResource.getAdvancedSearchQwnerType(),
                            CommonResource.getAdvancedSearchOwner(),
                            sortType,
                            sortDirection);

                    totalItem = mTaskFileList != null ? mTaskFileList.size() : 0;
                } else {
                    // An empty path stack means the user is at the top level, so the share root
                    // folders are listed instead.
                    if (mLinkedCurrentFolderPath.size() > 0) {
                        // Only the first showCount items are fetched, starting from offset 0.
                        mTaskFileList = ListController.getFileListInAdancedSearchFolder(session, mCurrentPath, mActivity, 0, showCount, serverRequestFailedHandler, true, sortType, sortDirection);
                        // The total comes from the count stored by the list call just before it,
                        // so this must run after that call.
                        setTotal(CommonResource.getTempFileTotalSize());
                        DebugLog.log("0106 invoke() mCurrentPath:" + mCurrentPath);
                    } else {
                        mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, serverRequestFailedHandler, true);
                        setTotal(CommonResource.getTempFileTotalSize());


                    }
                    // The refresh flag is cleared only for folder listings, never for search
                    // results.
                    refreshFlag = false;

                }

            }
        }
    }
}
