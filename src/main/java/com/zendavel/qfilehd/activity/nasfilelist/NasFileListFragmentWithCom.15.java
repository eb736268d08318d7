package com.zendavel.qfilehd.activity.nasfilelist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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

/**
 * File list fragment that runs rename, delete and new-folder requests against the NAS session and
 * refreshes the list afterwards.
 */
public class NasFileListFragmentWithCom  extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener{


    private QCL_Session session = null;
    private boolean mKeepCurrnetPos;

    /**
     * Passed into ListController calls so request failures can be reported back to this fragment.
     */
    public Handler serverRequestFailedHandler;
    /**
     * Sent an empty message when folder creation returns 2 or 33.
     */
    public Handler pathExistsHandler;
    /**
     * Sent an empty message when folder creation returns 9.
     */
    public Handler mQuotaLimitExceededHandler;

    /**
     * One named step that BackgroundOperationTask can run through mOperationMap.
     */
    public interface doBackgroundOperation{
        void invoke();
    }

    /**
     * Runs file operations off the UI thread. Each operation reads its arguments from mBundle and
     * reloads the current listing when it finishes.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        /**
         * Carries the operation's arguments; every operation does nothing when it is null.
         */
        private Bundle mBundle = null;
        /**
         * Operations look each other up by name here; all of them end by invoking
         * "doListItemsInCurrentPath".
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private int mErrorCode = 0;
        private String mCreateNewFolderNameTemp = "";
        /**
         * Result code of the last operation; rename resets it to 1 and the delete paths overwrite
         * it. Folder creation reports through mErrorCode and the handlers instead.
         */
        private int processStatus = 1;
        boolean continueGetStatus = true;

        private class doMultipleDeletion implements doBackgroundOperation{
            @Override
            public void invoke() {
              try{
                  if(mBundle != null){
                      ArrayList<String> allPath   = mBundle.getStringArrayList("multiDeletePaths");
                      ArrayList<String> allFile   = mBundle.getStringArrayList("multiDeleteNames");

                      String currentPath = allPath.get(0);

                      NasDaemonTaskState taskState = new NasDaemonTaskState();

                      // Set before the delete starts, so it is already true when the listing is
                      // reloaded below.
                      mKeepCurrnetPos = true;

                      // Every name is deleted relative to the first path only. An empty path list
                      // throws here, and the catch below only logs it.
                      taskState = ListController.multiDelete(session, allPath.get(0), allFile, allFile.size(), serverRequestFailedHandler);
                      // From firmware 4.3.0 the status is read once and the job is handed to
                      // BackgroundDeleteTask. Older firmware is polled here until the job reports
                      // a final code.
                      if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0",session.getFirmwareVersion())){
                          if(taskState.getPid() != -1){
                              NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), allPath.get(0));
                              taskState.setStatus(deleteStatus.getStatus());
                          }

                          String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                          BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setSession(session)
                                    .setStartTime(TimeHelper.getDateTimeNow())
                                    .setPid(taskState.getPid())
                                    .setSource(currentPath)
                                    .setSourceDisplay(sourceDisplay)
                                    .setFileList(allFile)
                                    .setState(taskState).build();
                          BackgroundTaskManager.getInstance().add(task);

                          resetCountInfo();
                          // Requires the map to hold "doListItemsInCurrentPath". A missing key
                          // throws, and the exception is logged with the remaining steps skipped.
                          mOperationMap.get("doListItemsInCurrentPath").invoke();

                          // In this branch the result is 16 whatever status was read back, and the
                          // cache is left as is.
                          processStatus = 16;
                      }else{
                          NasDaemonTaskState state = new NasDaemonTaskState();
                          // Poll the daemon until the delete job reports a final state
                          if(taskState.getPid() != -1) {
                            // continueGetStatus is a field shared by the operations, so it is
                            // reset before each poll.
                            continueGetStatus = true;
                            // On firmware older than 4.3.0 the delete job is polled with no pause
                            // between requests. The loop ends only when the copying field reads 2,
                            // 4 or 46; any other value keeps it querying.
                            while (continueGetStatus) {
                                state = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), allPath.get(0));
                                if (state.getCopying() == 2 || state.getCopying() == 4 || state.getCopying() == 46) {
                                    continueGetStatus = false;
                                }
                            }
                          }

                        // Maps the daemon's copying code to a task status: 2 becomes 1, 4 and 46
                        // pass through, anything else becomes -3. With pid -1 nothing was polled,
                        // so the status returned by multiDelete stands.
                        if (taskState.getPid() != -1 && state.getCopying() != -1) {
                            if (state.getCopying() == 2) {
                                taskState.setStatus(1);
                            } else {
                                if (state.getCopying() == 4) {
                                    taskState.setStatus(4);
                                } else if (state.getCopying() == 46) {
                                    taskState.setStatus(46);
                                } else {

                                    taskState.setStatus(-3);
                                }
                            }
                        }

                        // Statuses 1 and 6 count as success: the cache is cleared, the listing
                        // reloaded and processStatus set to 16. Otherwise 4 gives 14, 46 gives 46
                        // and anything else gives 15. The task is registered either way.
                        if (taskState.getStatus() == 1 || taskState.getStatus() == 6) {

                            // The cache entry is named by the URL-encoded folder path under the
                            // cache dir, so "/Public/a b" becomes "%2FPublic%2Fa+b". Only the
                            // containing folder's entry is dropped.
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                            String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(allFile)
                                        .setState(taskState).build();
                            BackgroundTaskManager.getInstance().add(task);

                            resetCountInfo();
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                            processStatus = 16;
                        } else {
                            if (taskState.getStatus() == 4) {
                                processStatus = 14;
                            } else if (taskState.getStatus() == 46) {
                                processStatus = 46;
                            } else {
                                processStatus = 15;
                            }

                            String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(allFile)
                                        .setState(taskState).build();
                            BackgroundTaskManager.getInstance().add(task);

                            resetCountInfo();
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                      }
                  }
              }catch (Exception e) {
                  DebugLog.log(e);
              }
            }
        }
        private class doRenamePath implements doBackgroundOperation{
            @Override
            public void invoke() {
               try{
                   if(mBundle != null){
                       String currentPath   = mBundle.getString("renamePath");
                       String fromFile      = mBundle.getString("renameOldFile");
                       String toFile        = mBundle.getString("renameNewFile");

                       processStatus = 1;

                       mKeepCurrnetPos = true;
                       int     listStatus      = 0;
                       // If any bundle key is missing, nothing is sent and the listing is not
                       // reloaded.
                       if(currentPath != null && fromFile != null && toFile != null){
                           listStatus = ListController.rename(session, currentPath, fromFile, toFile, serverRequestFailedHandler);
                           // Waits three seconds after the rename call before the listing is
                           // reloaded. An interrupt is caught below, which skips the reload.
                           Thread.sleep(3000);
                           // 4, 46 and 80 pass through, and 2 or 33 become 20. Any other value
                           // except 1 becomes 0, while 1 leaves processStatus at the 1 set above.
                           if(listStatus == 4){
                               processStatus = 4;
                           }else if(listStatus == 46){
                               processStatus = 46;
                           }else if(listStatus == 2 || listStatus == 33){
                               processStatus = 20;
                           }else if(listStatus == 80){
                               processStatus = 80;
                           }else if(listStatus != 1){
                               processStatus = 0;
                           }
                           resetCountInfo();
                           mOperationMap.get("doListItemsInCurrentPath").invoke();
                       }
                   }
               }catch (Exception e){
                   DebugLog.log(e);
               }
            }
        }
        private class doDeletePath implements doBackgroundOperation{
            @Override
            public void invoke() {
                try{
                    if(mBundle != null){
                        String currentPath      = mBundle.getString("deletePath");
                        String currentFile      = mBundle.getString("deleteFile");
                        // If either bundle key is missing, nothing is sent and the listing is not
                        // reloaded.
                        if(currentPath != null && currentFile != null){
                            NasDaemonTaskState taskState = ListController.deletePath(session, currentPath, currentFile, serverRequestFailedHandler);
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0",session.getFirmwareVersion())){
                                if(taskState.getPid() != -1){
                                    NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), currentPath);
                                    taskState.setStatus(deleteStatus.getStatus());
                                }

                                ArrayList<String> fileList = new ArrayList<>();
                                fileList.add(currentFile);
                                String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(fileList)
                                        .setState(taskState).build();
                                BackgroundTaskManager.getInstance().add(task);

                                // The task is registered before this check, so a failed delete
                                // still appears in the background manager. Only statuses 1 and 6
                                // clear the cache and reload the listing.
                                if(taskState.getStatus() == 1
                                        || taskState.getStatus() == 6) {

                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();
                                }

                                // Set to 16 even when the status read back is a failure.
                                processStatus = 16;
                            }else{
                                // For a single delete, only this older-firmware branch sets
                                // mKeepCurrnetPos.
                                mKeepCurrnetPos     = true;

                                NasDaemonTaskState state = new NasDaemonTaskState();
                                // Poll the daemon until the delete job reports a final state
                                if (taskState.getPid() != -1) {
                                    continueGetStatus = true;
                                    while (continueGetStatus) {
                                        state = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), currentPath);
                                        if (state.getCopying() == 2 || state.getCopying() == 4 || state.getCopying() == 46){
                                            continueGetStatus = false;
                                        }
                                    }
                                }
                                if (taskState.getPid() != -1 && state.getCopying() != -1) {
                                    if (state.getCopying() == 2) {
                                        taskState.setStatus(1);
                                    } else {
                                        if (state.getCopying() == 4) {
                                            taskState.setStatus(4);
                                        } else if (state.getCopying() == 46) {
                                            taskState.setStatus(46);
                                        } else {

                                            taskState.setStatus(-3);
                                        }
                                    }
                                }

                                // Same outcome rules as the multi-delete path, applied to a
                                // one-item file list.
                                if (taskState.getStatus() == 1 || taskState.getStatus() == 6) {
                                    ArrayList<String> fileList = new ArrayList<>();
                                    fileList.add(currentFile);
                                    String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(taskState.getPid())
                                            .setSource(currentPath)
                                            .setSourceDisplay(sourceDisplay)
                                            .setFileList(fileList)
                                            .setState(taskState).build();
                                    BackgroundTaskManager.getInstance().add(task);

                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();

                                    processStatus = 16;
                                }else{
                                    if(taskState.getStatus() == 4) {
                                        processStatus = 14;
                                    }else if(taskState.getStatus() == 46) {
                                        processStatus = 46;
                                    }else {
                                        processStatus = 15;
                                    }

                                    ArrayList<String> fileList = new ArrayList<>();
                                    fileList.add(currentFile);
                                    String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(taskState.getPid())
                                            .setSource(currentPath)
                                            .setSourceDisplay(sourceDisplay)
                                            .setFileList(fileList)
                                            .setState(taskState).build();
                                    BackgroundTaskManager.getInstance().add(task);

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        }
        private class doAddFolderInCurrentPath implements doBackgroundOperation{

            @Override
            public void invoke() {
                if(mBundle != null) {
                    String createNewFolderName = mBundle.getString("addFolder");
                    // Stored before the name is checked, so it can hold null or an empty string.
                    mCreateNewFolderNameTemp    = createNewFolderName;

                    // A null or empty name sends nothing and skips the reload.
                    if(createNewFolderName != null && !createNewFolderName.equals("") ){
                        mKeepCurrnetPos = true;
                        // The folder is created in CommonResource's current folder path, not a
                        // path from the bundle. This method has no try/catch, so any exception
                        // escapes invoke.
                        int listStatus = ListController.addFolder(session, CommonResource.getCurrentFolderPath(), createNewFolderName, serverRequestFailedHandler);

                        // 2 or 33 go to pathExistsHandler, and 9 goes to the quota handler. 4 and
                        // 46 are kept in mErrorCode; other codes only reload the listing.
                        if (listStatus == 2 || listStatus == 33) {
                            pathExistsHandler.sendEmptyMessage(0);
                        }else if(listStatus == 4){
                            mErrorCode = 4;
                        }else if(listStatus == 46){
                            mErrorCode = 46;
                        }else if(listStatus == 9){
                            mQuotaLimitExceededHandler.sendEmptyMessage(0);
                        }
                        resetCountInfo();
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }
            }

        }
    }
}
