/*
 * Runs one video-transcode queue change for a single file off the UI thread and reports the
 * outcome on the calling Activity. doInBackground either adds the file to the transcode queue at a
 * given resolution, or removes it from the queue and then deletes its transcode, recording success
 * in mSuccess. onPostExecute runs on the UI thread and shows a succeeded or failed toast. It then
 * sets the activity result to match and finishes the activity unless it is a NasFileListActivity.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.controller.VideoTranscodeController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundVideoTranscodeTask extends AsyncTask<Void, Void, Void> {
    private Activity mActivity = null;
    private QCL_Session mSession = null;
    private int mOperation = 0;
    private String mPath = "";
    private String mFilename = "";
    private boolean mSuccess = false;
    private int mResolution = 0;

    private ProgressDialog mProgressDialog = null;

    /**
     * Result codes passed to Activity.setResult in onPostExecute.
     */
    public static final int RESULT_SUCCESS = 2;
    public static final int RESULT_FAILED = 3;
    public static final int ADD_TO_QUEUE = 3;
    public static final int REMOVE_FROM_QUEUE = 5;

    public BackgroundVideoTranscodeTask(Activity activity, QCL_Session session, int operation, String path, String filename) {
        mActivity = activity;
        mSession = session;
        mOperation = operation;
        mPath = path;
        mFilename = filename;
    }

    /**
     * Same as the five-argument constructor plus a resolution for queueing; without it,
     * mResolution stays 0.
     */
    public BackgroundVideoTranscodeTask(Activity activity, QCL_Session session, int operation, String path, String filename, int resolution) {
        this(activity, session, operation, path, filename);
        mResolution = resolution;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mActivity == null) {
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        DebugLog.log("doInBackground called");
        ArrayList<String> files = new ArrayList<>();
        NasDaemonTaskState daemonTaskState = new NasDaemonTaskState();
        switch (mOperation) {
            // The transcode is deleted only if removal from the queue succeeded, and mSuccess
            // reflects whichever call ran last.
            case REMOVE_FROM_QUEUE:
                files.add(mFilename);
                daemonTaskState = VideoTranscodeController.deleteFromQueue(mSession, mPath, files);
                if (daemonTaskState.isSuccess()) {
                    daemonTaskState = VideoTranscodeController.deleteTranscode(mSession, mPath, files);
                }
                mSuccess = daemonTaskState.isSuccess();
                break;
            case ADD_TO_QUEUE:

                files.add(mFilename);
                daemonTaskState = VideoTranscodeController.addToQueue(mSession, mPath, files, mResolution);
                mSuccess = daemonTaskState.isSuccess();
                break;
            // Any other operation makes no request, so mSuccess stays false and a failure is
            // reported.
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Nothing is shown or set when there is no activity or it is already finishing.
        if (mActivity == null) {
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        if (mSuccess) {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_message_succeeded), Toast.LENGTH_SHORT).show();
            mActivity.setResult(RESULT_SUCCESS);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_message_failed), Toast.LENGTH_SHORT).show();
            mActivity.setResult(RESULT_FAILED);
        }
        // A NasFileListActivity stays open; any other activity closes after the result is set.
        if (mActivity instanceof NasFileListActivity) {
            return;
        }
        mActivity.finish();
    }
}
