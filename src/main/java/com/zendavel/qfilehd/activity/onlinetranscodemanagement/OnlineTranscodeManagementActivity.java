/*
 * Shows and manages the on-the-fly transcode jobs running for one video file. The launching intent
 * built by createIntent supplies the session, the file and its video info, and the file's folder
 * path and name select which jobs are fetched. While the screen is resumed it polls: the first
 * fetch shows a progress dialog, later fetches run silently, and each completed fetch schedules
 * the next one 3 seconds later through the main-thread handler. Removing a job stops polling,
 * cancels the job on a worker thread and restarts polling afterwards if the screen is still
 * resumed.
 */
package com.zendavel.qfilehd.activity.onlinetranscodemanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundOnlineTranscodeTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.TranscodeTaskListItemAdapter;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.VideoTranscodeController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class OnlineTranscodeManagementActivity extends CommonActivity {
    private ListView mListView = null;
    private TranscodeTaskListItemAdapter mTranscodeTaskListItemAdapter = null;
    private QCL_Session mSession = null;
    private String mFolderPath = "";
    private String mFilename = "";
    private int mResolution = 0;
    /**
     * Gate for the polling chain: startUpdate sets it, stopUpdate clears it, and both the runnable
     * and each task's onPostExecute check it before scheduling another fetch.
     */
    private boolean mDoUpdate = false;
    /**
     * True between onResume and onPause, so a finished removal restarts polling only while the
     * screen is visible.
     */
    private boolean mIsResumed = false;
    /**
     * Only silent tasks are kept here so they can be cancelled; the first, dialog-backed fetch is
     * not stored.
     */
    private AsyncSilentUpdateTask mAsyncSilentUpdateTask = null;
    /**
     * Created along with the activity on the main thread, so the posted runnable runs there and
     * can start AsyncTasks.
     */
    private Handler mMainThreadHandler = new Handler();
    private FileItem mFileItem = null;
    private VideoInfo mVideoInfo = null;

    /**
     * Returns null, without building an intent, if any argument is null, so callers must check the
     * result before starting the activity.
     */
    public static Intent createIntent(Context context, QCL_Session session, FileItem fileItem, VideoInfo videoInfo){
        if(context == null)
            return null;
        if(session == null)
            return null;
        if(fileItem == null)
            return null;
        if(videoInfo == null)
            return null;

        Intent intent = new Intent();
        intent.setClass(context, OnlineTranscodeManagementActivity.class);
        intent.putExtra("session", session);
        intent.putExtra("fileItem", fileItem);
        intent.putExtra("videoInfo", videoInfo);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_transcode_management);

        findViewById(R.id.backButton).setOnClickListener(backEvent);
        findViewById(R.id.PlayButton).setOnClickListener(playEvent);
        mListView = (ListView) findViewById(R.id.listView_commonlist);
        Intent intent = getIntent();
        mSession = intent.getParcelableExtra("session");
        mFileItem = intent.getParcelableExtra("fileItem");
        mVideoInfo = intent.getParcelableExtra("videoInfo");
        // Folder path and file name are cached because every status fetch passes them; the
        // resolution is only logged.
        mFolderPath = mFileItem.getFolderPath();
        mFilename = mFileItem.getName();
        mResolution = mVideoInfo.getResolution();
        DebugLog.log("Resolution: " + mResolution);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        startUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground and starts again from onResume.
        mIsResumed = false;
        stopUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopUpdate();
    }

    /**
     * Any result from a launched activity, whatever its request or result code, closes this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    /**
     * Clears any pending runnable and cancels a running silent task first, so only one polling
     * chain is scheduled. The adapter doubles as a first-load marker: until a fetch has succeeded
     * (mEst >= 0), the dialog-backed task is used; after that, the silent one is used.
     */
    private void startUpdate(){
        mDoUpdate = true;
        mMainThreadHandler.removeCallbacks(mSilentUpdateRunnable);
        if(mAsyncSilentUpdateTask != null){
            mAsyncSilentUpdateTask.cancel(true);
            mAsyncSilentUpdateTask = null;
        }

        if(mTranscodeTaskListItemAdapter == null) {
            new AsyncUpdateTask().execute();
        }
        else{
            mAsyncSilentUpdateTask = new AsyncSilentUpdateTask();
            mAsyncSilentUpdateTask.execute();
        }
    }

    /**
     * The silent task is cancelled outright, so its onPostExecute never runs. A first fetch
     * already in flight still updates the list, but it sees the cleared flag and schedules
     * nothing.
     */
    private void stopUpdate(){
        mDoUpdate = false;
        mMainThreadHandler.removeCallbacks(mSilentUpdateRunnable);
        if(mAsyncSilentUpdateTask != null){
            mAsyncSilentUpdateTask.cancel(true);
            mAsyncSilentUpdateTask = null;
        }
    }

    /**
     * Runs 3 seconds after a fetch completes. If polling was stopped in the meantime it does
     * nothing, which ends the chain.
     */
    private Runnable mSilentUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if(mDoUpdate){
                if(mAsyncSilentUpdateTask != null){
                    mAsyncSilentUpdateTask.cancel(true);
                }
                mAsyncSilentUpdateTask = new AsyncSilentUpdateTask();
                mAsyncSilentUpdateTask.execute();
            }
        }
    };

    /**
     * First, visible fetch. Dismissing its dialog cancels the task, so onCancelled runs instead of
     * onPostExecute: the list is not filled and no further fetch is scheduled until startUpdate
     * runs again.
     */
    private class AsyncUpdateTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<BackgroundOnlineTranscodeTask> mTasks = new ArrayList<>();
        private Dialog mProgressDialog;
        private int mEst = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(OnlineTranscodeManagementActivity.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AsyncUpdateTask.this.cancel(true);
                    }
                });
            }
            catch(Exception ex)
            {
                DebugLog.log(ex);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> taskdata = new ArrayList<>();

            // mEst receives the status call's return value, while taskdata is filled as an
            // out-parameter. A negative value leaves the list untouched in onPostExecute.
            mEst = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(mSession, mFolderPath, mFilename, taskdata);
            if (taskdata.size() > 0){
                for (VideoTranscodeController.OnTheFlyTranscodeTaskData otd : taskdata) {
                    // Each returned job becomes a list entry carrying the session, pid, user name,
                    // host, folder and the job's own resolution, which is all the entry needs to
                    // cancel itself later.
                    BackgroundOnlineTranscodeTask bott = new BackgroundOnlineTranscodeTask.Builder()
                            .setSession(mSession)
                            .setPid(otd.getPid())
                            .setUsername(otd.getUsername())
                            .setHost(otd.getIp())
                            .setPath(mFolderPath)
                            .setResolution(otd.getResolution()).build();

                    mTasks.add(bott);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Reached when the dialog is dismissed or the task is cancelled; only the dialog is
            // cleaned up, and no next fetch is posted.
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A negative result keeps the previous list but does not stop polling.
            // setRemoveItemHandler is applied again after each update so that remove requests from
            // the adapter reach mRemoveItemHandler.
            if(mEst >= 0){
                if(mTranscodeTaskListItemAdapter == null) {
                    mTranscodeTaskListItemAdapter = new TranscodeTaskListItemAdapter(OnlineTranscodeManagementActivity.this, mTasks);
                    mListView.setAdapter(mTranscodeTaskListItemAdapter);
                }
                else {
                    mTranscodeTaskListItemAdapter.setData(mTasks);
                    mTranscodeTaskListItemAdapter.notifyDataSetChanged();
                }
                mTranscodeTaskListItemAdapter.setRemoveItemHandler(mRemoveItemHandler);
            }

            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;

            if(mDoUpdate){
                // 3000L is the polling interval in milliseconds.
                mMainThreadHandler.postDelayed(mSilentUpdateRunnable, 3000L);
            }
        }
    }

    /**
     * Same fetch and list update as AsyncUpdateTask, but with no dialog. Cancellation by
     * startUpdate, stopUpdate or the runnable skips onPostExecute, so a cancelled silent task
     * never reschedules.
     */
    private class AsyncSilentUpdateTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<BackgroundOnlineTranscodeTask> mTasks = new ArrayList<>();
        private int mEst = -1;
        public AsyncSilentUpdateTask(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> taskdata = new ArrayList<>();

            mEst = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(mSession, mFolderPath, mFilename, taskdata);
            if (taskdata.size() > 0){
                for (VideoTranscodeController.OnTheFlyTranscodeTaskData otd : taskdata) {
                    BackgroundOnlineTranscodeTask bott = new BackgroundOnlineTranscodeTask.Builder()
                            .setSession(mSession)
                            .setPid(otd.getPid())
                            .setUsername(otd.getUsername())
                            .setHost(otd.getIp())
                            .setPath(mFolderPath)
                            .setResolution(otd.getResolution()).build();

                    mTasks.add(bott);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(mEst >= 0){
                if(mTranscodeTaskListItemAdapter == null) {
                    mTranscodeTaskListItemAdapter = new TranscodeTaskListItemAdapter(OnlineTranscodeManagementActivity.this, mTasks);
                    mListView.setAdapter(mTranscodeTaskListItemAdapter);
                }
                else {
                    mTranscodeTaskListItemAdapter.setData(mTasks);
                    mTranscodeTaskListItemAdapter.notifyDataSetChanged();
                }
                mTranscodeTaskListItemAdapter.setRemoveItemHandler(mRemoveItemHandler);
            }

            if(mDoUpdate){
                mMainThreadHandler.postDelayed(mSilentUpdateRunnable, 3000L);
            }
        }
    }

    /**
     * Routes the on-screen back button through onKeyDown with a null event; if that throws
     * NullPointerException, the activity simply finishes.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                OnlineTranscodeManagementActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }catch(NullPointerException e){
                OnlineTranscodeManagementActivity.this.finish();
            }
        }
    };

    /**
     * Opens the video player chooser for the same session, file and video info; a
     * NullPointerException from it closes the screen.
     */
    private View.OnClickListener playEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                CommonResource.showVideoPlayerSelectDlg(OnlineTranscodeManagementActivity.this, mSession, mFileItem, mVideoInfo);
            }catch(NullPointerException e){
                OnlineTranscodeManagementActivity.this.finish();
            }
        }
    };

    /**
     * Receives remove requests from the adapter with the job in msg.obj, and ignores a null obj.
     * Polling is stopped first, so no scheduled refresh runs while the job is being cancelled.
     */
    Handler mRemoveItemHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackgroundOnlineTranscodeTask bott = (BackgroundOnlineTranscodeTask)msg.obj;
            if(bott != null) {
                stopUpdate();
                AsyncRemoveItemTask task = new AsyncRemoveItemTask(bott);
                task.execute();
            }
        }
    };

    /**
     * Cancels one job off the main thread behind a dismissable progress dialog; finishing normally
     * and being dismissed both end in the same dialog cleanup and polling restart.
     */
    private class AsyncRemoveItemTask extends AsyncTask<Void, Void, Void> {
        private BackgroundOnlineTranscodeTask mRemoveTask = null;
        private Dialog mProgressDialog;

        public AsyncRemoveItemTask(BackgroundOnlineTranscodeTask task){
            mRemoveTask = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(OnlineTranscodeManagementActivity.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AsyncRemoveItemTask.this.cancel(true);
                    }
                });
            }
            catch(Exception ex)
            {
                DebugLog.log(ex);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The job's cancel call runs here on a worker thread; a null job makes this a no-op.
            if(mRemoveTask != null)
                mRemoveTask.cancel();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
            // While the screen is resumed, polling resumes even when the user dismisses the
            // dialog, so the list is refreshed after every removal attempt.
            if(mIsResumed)
                startUpdate();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
            // Polling restarts through startUpdate. Because the adapter already exists, a silent
            // fetch then refreshes the list, dropping the job once the server no longer reports
            // it.
            if(mIsResumed)
                startUpdate();
        }
    }
}
