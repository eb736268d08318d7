/*
 * Models one move job on the NAS as a background task, built the same way as BackgroundCopyTask. A
 * Builder collects the session, pid, start time, source and destination, optional display labels
 * and the file list, and the constructor also creates the paired BackgroundMoveTaskItemDrawer.
 * queryStatus replaces the inherited state with ListController.getMoveStatus, and cancel calls
 * ListController.cancelMoveTask with the same pid, source and destination.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class BackgroundMoveTask extends BackgroundTaskBase {
    private String from = "";
    private String to = "";
    private String fromDisplay = "";
    private String toDisplay = "";
    private ArrayList<String> files;

    private BackgroundMoveTaskItemDrawer mDrawer;

    public BackgroundMoveTask(Builder builder) {
        super(builder.session, builder.pid, builder.startTime);
        from = builder.from;
        to = builder.to;
        fromDisplay = builder.fromDisplay;
        toDisplay = builder.toDisplay;
        // Shares the list object held by the Builder.
        files = builder.files;
        mDrawer = new BackgroundMoveTaskItemDrawer(this);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getFromDisplay() {
        // An empty display label falls back to the raw path, e.g. fromDisplay "" with from
        // "/Public/b" returns "/Public/b".
        return fromDisplay.isEmpty()?from:fromDisplay;
    }

    public String getToDisplay() {
        return toDisplay.isEmpty()?to:toDisplay;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    @Override
    public void queryStatus() {
        // When any precondition fails no request is sent and state keeps its last value.
        if(!checkPrecondition())
            return;

        state = ListController.getMoveStatus(session, String.valueOf(pid), from, to);
    }

    @Override
    public void cancel() {
        // Runs without checkPrecondition, so it sends whatever pid and paths the task holds,
        // including the default -1 pid.
        ListController.cancelMoveTask(session, String.valueOf(pid), from, to);
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }

    /**
     * All must hold: a session, a pid of 0 or more, a non-empty source and destination, at least
     * one file and a start time.
     */
    private boolean checkPrecondition() {
        if(session == null) {
            return false;
        }
        if(pid < 0) {
            return false;
        }
        if(from.isEmpty()) {
            return false;
        }
        if(to.isEmpty()) {
            return false;
        }
        if(files == null || files.size() == 0) {
            return false;
        }
        if(startTime.isEmpty()) {
            return false;
        }
        return true;
    }

    public static class Builder {
        private QCL_Session session = null;
        private int pid = -1;
        private String startTime = "";
        private String from = "";
        private String to = "";
        private String fromDisplay = "";
        private String toDisplay = "";
        private ArrayList<String> files;

        public Builder setSession(QCL_Session session) {
            // Stores a new QCL_Session built from the argument, not the caller's instance.
            this.session = new QCL_Session(session);
            return this;
        }

        public Builder setPid(int pid) {
            this.pid = pid;
            return this;
        }

        public Builder setSource(String from) {
            this.from = from;
            return this;
        }

        public Builder setDestination(String to) {
            this.to = to;
            return this;
        }

        public Builder setSourceDisplay(String fromDisplay) {
            this.fromDisplay = fromDisplay;
            return this;
        }

        public Builder setDestinationDisplay(String toDisplay) {
            this.toDisplay = toDisplay;
            return this;
        }

        public Builder setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * A null argument makes addAll throw NullPointerException. The built task holds this same
         * list, so refilling it after build changes that task's files.
         */
        public Builder setFileList(ArrayList<String> files) {
            if(this.files == null) {
                this.files = new ArrayList<String>();
            }else{
                this.files.clear();
            }
            this.files.addAll(files);
            return this;
        }

        public BackgroundMoveTask build() {
            return new BackgroundMoveTask(this);
        }
    }
}
