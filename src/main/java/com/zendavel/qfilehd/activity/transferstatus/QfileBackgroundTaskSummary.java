/*
 * Shows a background-task screen with four summary rows: upload, download, auto photo upload and
 * operation tasks. `init` calls `prepareSummary` once, which adds each row with a refresh callback
 * and starts a worker thread. Each callback reads its current counts from the transfer services,
 * `CommonResource` or the task manager. The worker thread waits until both transfer services
 * exist, registers this fragment as their listener if it is resumed, and refreshes every row.
 * Transfer and task-status callbacks post a refresh of their own row onto the UI thread.
 * `onResume` and `onPause` register and unregister the listeners through one synchronized method
 * whose monitor the worker thread also takes. Clicking a row asks the hosting activity for a
 * detail fragment and shows it.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qfilehd.common.component.SummaryInfo;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.backgroundtask.QBU_BGTaskSummaryFragment;
import com.lanmetro.debugtools.DebugLog;

public class QfileBackgroundTaskSummary extends QBU_BGTaskSummaryFragment implements DownloadService.OnDownloadTransferListener, UploadService.OnUploadTransferListener, OnAutoPhotoUploadTransferListener ,
        StatusUpdateListener {

    /**
     * Task-manager singleton, set in `prepareSummary`; it stays null before that, which is why
     * each use of it is null-checked.
     */
    private BackgroundTaskManager mBackgroundTaskManager;

    /**
     * The two service references can stay null until the services have started. The worker thread
     * fills them, and the refresh callbacks also fetch them lazily.
     */
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    /**
     * Makes a second `init` call skip `prepareSummary`, so rows are not added twice and a second
     * worker thread is not started.
     */
    private Boolean isInited = false;
    /**
     * Row ids come from `addTaskSummaryItem`; -1 means the row has not been added yet, and the
     * transfer callbacks then skip the refresh.
     */
    private int UploadSummayID = -1;
    private int DownloadSUmmaryID = -1;
    private int AutoUploadSummayID = -1;
    private int BackgroundSummayID = -1;
    /**
     * Worker thread started by `prepareSummary`; `onDestroy` interrupts it and clears this field.
     */
    private Thread mInitServiceThread = null;

    public QfileBackgroundTaskSummary() {

    }

    @Override
    protected boolean init(ViewGroup container) {
        // If base initialisation fails, false is returned before any row is prepared, and the
        // `isInited` flag stays false.
        if (!super.init(container)) {
            return false;
        }
        if (!isInited) {
            isInited = true;
            prepareSummary();
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getActivity().getString(R.string.qbu_background_task);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    public void prepareSummary() {
        try {
            // Checks for existing services and starts any that are missing. The services may not
            // exist yet right after the start call, so the worker thread below does the waiting.
            mBackgroundTaskManager = BackgroundTaskManager.getInstance();
            mDownloadService = CommonResource.getDownloadService();
            if (mDownloadService == null) {
                // Start DownloadService
                CommonResource.startDownloadService(getActivity());
            }

            mUploadService = CommonResource.getUploadService();
            if (mUploadService == null) {
                // Start UploadService
                CommonResource.startUploadService(getActivity());
            }


            // Upload row: the callback shows the service's incomplete count and transfer rate. If
            // the service or its `SummaryInfo` is still null, the holder's content is left
            // unchanged.
            UploadSummayID = addTaskSummaryItem(getActivity().getString(R.string.upload),
                    R.layout.qbu_base_backgroundtask_summary_item,
                    QfileSummaryHolder.class,
                    new OnCustomLayoutRefreshListener() {
                        @Override
                        public void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int position) {
                            // The callback receives a generic view holder, so holders of another
                            // type are ignored rather than cast.
                            if (!(holder instanceof QfileSummaryHolder)) {
                                return;
                            }
                            QfileSummaryHolder summaryHolder = (QfileSummaryHolder) holder;
                            // The service may have started after `prepareSummary` ran, so it is
                            // looked up again on each refresh until one is found.
                            if (mUploadService == null) {
                                mUploadService = CommonResource.getUploadService();
                            }
                            if (mUploadService != null) {
                                SummaryInfo info = mUploadService.getUploadStatusInfo();
                                if (info != null) {
                                    summaryHolder.summaryContent1.setText(info.getIncompleteCount());
                                    summaryHolder.summaryContent2.setText(info.getTransferRate());
                                }
                            }
                        }
                    });

            // Download row, built the same way as the upload row but reading
            // `getDownloadStatusInfo` from the download service.
            DownloadSUmmaryID = addTaskSummaryItem(getActivity().getString(R.string.download),
                    R.layout.qbu_base_backgroundtask_summary_item,
                    QfileSummaryHolder.class,
                    new OnCustomLayoutRefreshListener() {
                @Override
                public void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int position) {

                    if (!(holder instanceof QfileSummaryHolder)) {
                        return;
                    }

                    QfileSummaryHolder summaryHolder = (QfileSummaryHolder) holder;

                    if (mDownloadService == null) {
                        mDownloadService = CommonResource.getDownloadService();
                    }
                    if (mDownloadService != null) {
                        SummaryInfo info = mDownloadService.getDownloadStatusInfo();
                        if (info != null) {
                            summaryHolder.summaryContent1.setText(info.getIncompleteCount());
                            summaryHolder.summaryContent2.setText(info.getTransferRate());
                        }
                    }
                }
            });

            AutoUploadSummayID = addTaskSummaryItem(getActivity().getString(R.string.auto_upload),
                    R.layout.qbu_base_backgroundtask_summary_item,
                    QfileSummaryHolder.class,
                    new OnCustomLayoutRefreshListener() {
                @Override
                public void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int position) {
                    if (!(holder instanceof QfileSummaryHolder)) {
                        return;
                    }
                    QfileSummaryHolder summaryHolder = (QfileSummaryHolder) holder;
                    // The incomplete count arrives as a string; it is shown as it is and is also
                    // parsed below to choose the text.
                    String autoUploadProgressSummary = CommonResource.getAutoPhotoUploadIncompleteCount();
                    String displayText;
                    // Before the sync service is ready, the first field shows the faked media
                    // total followed by the loading label in brackets. For example, a total of 12
                    // shows "12 (" + loading text + ")".
                    if(!QsyncService.isReady()){
                        displayText = Integer.valueOf(QsyncService.getFakedMediaTotalCount()).toString() + " (" + getString(R.string.loading) + ")";
                    }
                    else
                        displayText = autoUploadProgressSummary;
                    int incompleteCount = Integer.valueOf(autoUploadProgressSummary);
                    // Zero-rate text is "0" followed by the KB unit string and "/s"; it is used
                    // when nothing is pending or the count is unknown.
                    String rate = "0"+ getResources().getString(R.string.qcl_str_size_kb)+"/s";
                    // Count below 0: loading label and zero rate. Count 0: display text and zero
                    // rate. Count above 0: display text and the average auto-upload speed.
                    if (incompleteCount >= 0) {
                        summaryHolder.summaryContent1.setText(displayText);

                        if(incompleteCount == 0)
                            summaryHolder.summaryContent2.setText(rate);
                        else
                            summaryHolder.summaryContent2.setText(CommonResource.getAutoPhotoUploadAverageSpeed(getActivity()));
                    } else {
                        summaryHolder.summaryContent1.setText(R.string.loading);
                        summaryHolder.summaryContent2.setText(rate);

                    }

                }
            });

            // Operation-task row, using a holder whose second title is the running label. It shows
            // the task manager's incomplete and running task counts.
            BackgroundSummayID = addTaskSummaryItem(getActivity().getString(R.string.str_operation_task),
                    R.layout.qbu_base_backgroundtask_summary_item,
                    QfileBackgroundSummaryHolder.class,
                    new OnCustomLayoutRefreshListener() {
                        @Override
                        public void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int position) {
                            if (!(holder instanceof QfileBackgroundSummaryHolder)) {
                                return;
                            }
                            QfileBackgroundSummaryHolder summaryHolder = (QfileBackgroundSummaryHolder) holder;

                            if (mBackgroundTaskManager != null) {
                                summaryHolder.summaryContent1.setText( String.valueOf(mBackgroundTaskManager.getIncompleteTaskCount()));
                                summaryHolder.summaryContent2.setText( String.valueOf(mBackgroundTaskManager.getRunningTaskCount()));
                            }
                        }
                    });

            // Wait for both services off the main thread, then register listeners and refresh all summaries.
            mInitServiceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Repeats the lookup and start on this thread so the wait below begins with
                    // current references.
                    mDownloadService = CommonResource.getDownloadService();
                    if (mDownloadService == null) {
                        // Start DownloadService
                        CommonResource.startDownloadService(getActivity());
                    }

                    mUploadService = CommonResource.getUploadService();
                    if (mUploadService == null) {
                        // Start UploadService
                        CommonResource.startUploadService(getActivity());
                    }

                    // Poll every 200 ms until both services exist. An interrupt, which onDestroy
                    // sends, ends the wait early; the fragment is then no longer resumed, so
                    // nothing is registered below.
                    while(mDownloadService == null ||mUploadService==null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        mDownloadService = CommonResource.getDownloadService();

                        mUploadService = CommonResource.getUploadService();
                        Log.i("mInitServiceThread","Successfully get Service:");
                    }
                    // Register only after the wait so both transfer listeners attach to real
                    // instances. An onResume that ran before the services existed skipped them.
                    // A paused or destroyed fragment is left alone, as onPause has already
                    // unregistered; the next onResume registers with the services found here.
                    synchronized (QfileBackgroundTaskSummary.this) {
                        if (isResumed())
                            registerProcessListener(true);
                    }

                    // Each of the four rows is refreshed once, so values that became available
                    // during the wait are shown.
                    refreshSummary(DownloadSUmmaryID);
                    refreshSummary(UploadSummayID);
                    refreshSummary(AutoUploadSummayID);
                    refreshSummary(BackgroundSummayID);
                }
            });
            // The worker thread starts after all four rows are added, so the row ids it refreshes
            // are already set.
            mInitServiceThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        DebugLog.log("0414 summary onResume ");
        super.onResume();
        // Registration comes after `super.onResume`, so the worker thread's `isResumed` check sees
        // the new state. Either this call or the worker registers once both services exist.
        registerProcessListener(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering after `super.onPause` means that a worker thread taking the lock
        // afterwards sees the fragment as not resumed and does not register.
        registerProcessListener(false);
    }

    @Override
    public void onDownloadTransfer(int progressId, float percentage, long totalSize) {

        try {
        // A row id of -1 means the row does not exist yet, so no refresh is posted.
        if(DownloadSUmmaryID!=-1) {
            // The service may call this off the UI thread, so the refresh is posted to the
            // activity's UI thread. If the fragment has no activity, the exception from the call
            // is caught below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSummary(DownloadSUmmaryID);
                }
            });
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadTransfer(int progressId, float percentage, long totalSize) {
        try {

            if(UploadSummayID!=-1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummary(UploadSummayID);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onAutoPhotoUploadTransfer(int nTransfer, float fProgress, long currentFileTransferRate) {
        try {
            if (AutoUploadSummayID != -1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummary(AutoUploadSummayID);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSummaryItemClicked(int summaryId) {
        // Each row maps to a numeric condition for the activity's fragment lookup: upload 2,
        // download 1, auto upload 3, operation tasks 4. Nothing happens if the host is not a
        // `QfileBackgroundTaskActivity`.
        if (summaryId == UploadSummayID) {
            if(getActivity() instanceof QfileBackgroundTaskActivity)
            {
                Fragment fragment = ((QfileBackgroundTaskActivity)getActivity()).getFragmentByCondition(2);
                if( fragment != null) {
                    ((QfileBackgroundTaskActivity)getActivity()).replaceFragmentToMainContainer(fragment, true);
                }
            }
        } else if (summaryId ==DownloadSUmmaryID) {
            if(getActivity() instanceof QfileBackgroundTaskActivity)
            {
                Fragment fragment = ((QfileBackgroundTaskActivity)getActivity()).getFragmentByCondition(1);
                if( fragment != null) {
                    ((QfileBackgroundTaskActivity)getActivity()).replaceFragmentToMainContainer(fragment, true);
                }
            }
        }else if (summaryId ==AutoUploadSummayID) {
            if (getActivity() instanceof QfileBackgroundTaskActivity) {
                Fragment fragment = ((QfileBackgroundTaskActivity)getActivity()).getFragmentByCondition(3);
                ((QfileBackgroundTaskActivity)getActivity()).replaceFragmentToMainContainer(fragment, true);
            }
        }else if (summaryId ==BackgroundSummayID) {
            if (getActivity() instanceof QfileBackgroundTaskActivity) {
                Fragment fragment = ((QfileBackgroundTaskActivity)getActivity()).getFragmentByCondition(4);
                ((QfileBackgroundTaskActivity)getActivity()).replaceFragmentToMainContainer(fragment, true);
            }
        }
    }

    /**
     * Synchronized on the fragment instance, the same monitor the worker thread takes. This means
     * registration from `onResume`, `onPause` and the worker does not interleave.
     */
    private synchronized void registerProcessListener(boolean register) {

        // When registering, each service that is still null is skipped and gets its listener later
        // from the worker thread. When unregistering, a null service had nothing registered.
        if (register) {
            if (mDownloadService != null)
                mDownloadService.setOnDownloadTransferListener(this, true);
            if (mUploadService != null)
                mUploadService.setOnUploadTransferListener(this, true);
            // The auto-upload listener goes through `CommonResource`, so it is set whether or not
            // the transfer services exist.
            CommonResource.setOnAutoPhotoUploadTransferListener(this, true);
            if( mBackgroundTaskManager != null) {
                mBackgroundTaskManager.setStatusUpdateListener(this,true);
                // Status updates are started on register and stopped on unregister, so the manager
                // feeds `onUpdate` only while this fragment is resumed.
                mBackgroundTaskManager.startUpdateStatus();
            }
        } else {
            if (mDownloadService != null)
                mDownloadService.setOnDownloadTransferListener(this, false);
            if (mUploadService != null)
                mUploadService.setOnUploadTransferListener(this, false);
            CommonResource.setOnAutoPhotoUploadTransferListener(this, false);
            if( mBackgroundTaskManager != null) {
                mBackgroundTaskManager.setStatusUpdateListener(this,false);
                mBackgroundTaskManager.stopUpdateStatus();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt ends the worker's sleep loop early; the thread then finds the fragment not
        // resumed and does not register listeners.
        mInitServiceThread.interrupt();
        mInitServiceThread = null;
    }

    /**
     * Called when task data update.
     * This function maybe call from non-UI thread.
     */
    @Override
    public void onUpdate(BackgroundTask task) {
        try {
            if (BackgroundSummayID != -1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummary(BackgroundSummayID);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for the upload, download and auto-upload rows; its constructor fixes the two titles
     * as the in-queue label and the current transfer rate label.
     */
    public static class QfileSummaryHolder extends DefaultChildViewHolder {
        public QfileSummaryHolder(View itemView) {
            super(itemView);
            summaryTittle1.setText(itemView.getContext().getString(R.string.str_in_queue));
            summaryTittle2.setText(itemView.getContext().getString(R.string.str_current_transfer_rate));
        }
    }

    /**
     * Holder for the operation-task row; its titles are the in-queue label and the currently
     * running label, matching the manager counts shown.
     */
    public static class QfileBackgroundSummaryHolder extends DefaultChildViewHolder {
        public QfileBackgroundSummaryHolder(View itemView) {
            super(itemView);
            summaryTittle1.setText(itemView.getContext().getString(R.string.str_in_queue));
            summaryTittle2.setText(itemView.getContext().getString(R.string.str_current_running));
        }
    }
}
