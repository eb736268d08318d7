/*
 * Fills a TranscodeTaskListItem row with the data, username, host and resolution of a
 * BackgroundOnlineTranscodeTask. setContext and setView must be called first, because draw returns
 * null until the context, task and view are all set.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import android.content.Context;
import android.view.View;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.common.uicomponent.TranscodeTaskListItem;

public class BackgroundOnlineTranscodeTaskItemDrawer implements BackgroundTaskItemDrawer {
    private Context mContext;
    private TranscodeTaskListItem mView;
    private BackgroundOnlineTranscodeTask mTask;

    public BackgroundOnlineTranscodeTaskItemDrawer(final BackgroundOnlineTranscodeTask task) {
        mTask = task;
    }

    @Override
    public void setContext(final Context context) {
        mContext = context;
    }

    @Override
    public void setView(final View view) {
        // Throws ClassCastException unless the view is a TranscodeTaskListItem.
        mView = (TranscodeTaskListItem) view;
    }

    @Override
    public View draw() {

        if (mContext == null) {
            return null;
        }
        if (mTask == null) {
            return null;
        }
        if (mView == null) {
            return null;
        }
        mView.setData(mTask);
        mView.setUsername(mTask.getUsername());
        mView.setHost(mTask.getHost());
        mView.setResolution(mTask.getResolution());

        return mView;
    }

    @Override
    public View drawDetail() {
        // No detail dialog exists for this task type; callers always get null.
        return null;
    }
}
