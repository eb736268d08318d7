/*
 * Holds the shared data of a background task: session, server process id, start time, latest
 * NasDaemonTaskState and a list id. Here queryStatus and cancel do nothing and getItemDrawer
 * returns null. Subclasses replace them to refresh state, stop the job and supply a drawer.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class BackgroundTaskBase implements BackgroundTask {
    protected QCL_Session session = new QCL_Session();
    protected int pid = -1;
    protected String startTime = "";
    protected NasDaemonTaskState state = new NasDaemonTaskState();
    protected int itemId = -1; // for identification in the list;
    /**
     * Static counter shared by all subclasses. Each constructor call takes its current value as
     * itemId and then increments it, so the first task gets 0, the second 1, and so on.
     */
    protected static int itemReferenceCount = 0; // for each task

    public BackgroundTaskBase(QCL_Session session, int pid, String startTime) {
        this.session = session;
        this.pid = pid;
        this.startTime = startTime;
        itemId = itemReferenceCount++;
    }

    public QCL_Session getSession() {
        // Hands back a new QCL_Session built from the stored one instead of the stored reference.
        return new QCL_Session(session);
    }

    public int getPid() {
        return pid;
    }

    public String getStartTime() {
        return startTime;
    }

    public NasDaemonTaskState getState() {
        return state;
    }

    public void setState(NasDaemonTaskState state) {
        this.state = state;
    }

    public boolean isProcessing() {
        return state.isProcessing();
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int id) {
        itemId = id;
    }

    // these will be override in sub-classes; therefore, they need an empty
    // implementation
    @Override
    public void queryStatus() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return null;
    }
}
