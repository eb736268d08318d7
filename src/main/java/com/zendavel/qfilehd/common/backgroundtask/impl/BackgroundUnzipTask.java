/*
 * Tracks a server-side archive extraction identified by pid, source and destination, built with
 * the nested Builder. When all preconditions hold, queryStatus replaces the inherited state with
 * ZipController's extract status, which hasCompleted and the paired BackgroundUnzipTaskItemDrawer
 * then read. cancel asks ZipController to stop the same extraction. Display paths fall back to the
 * raw paths when empty.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.ZipController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundUnzipTask extends BackgroundTaskBase {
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
         * Reuses one list per builder: the first call creates it and later calls clear it before
         * copying, so the last call wins. A null argument throws from addAll.
         */
        public Builder setFileList(ArrayList<String> files) {
            if (this.files == null) {
                this.files = new ArrayList<String>();
            } else {
                this.files.clear();
            }

            this.files.addAll(files);
            return this;
        }

        public BackgroundUnzipTask build() {
            return new BackgroundUnzipTask(this);
        }
    }

    // private ; for Builder
    private String from = "";
    private String to = "";
    private String fromDisplay = "";
    private String toDisplay = "";
    private ArrayList<String> files;

    private BackgroundUnzipTaskItemDrawer mDrawer;

    public BackgroundUnzipTask(Builder builder) {
        super(builder.session, builder.pid, builder.startTime);
        from = builder.from;
        to = builder.to;
        fromDisplay = builder.fromDisplay;
        toDisplay = builder.toDisplay;
        // The task keeps the builder's own list object, so a later setFileList on the same builder
        // changes this task's files too.
        files = builder.files;

        mDrawer = new BackgroundUnzipTaskItemDrawer(this);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getFromDisplay() {
        // An empty display name falls back to the raw path; with fromDisplay "" and from
        // "/share/a.zip", the result is "/share/a.zip".
        return fromDisplay.isEmpty() ? from : fromDisplay;
    }

    public String getToDisplay() {
        return toDisplay.isEmpty() ? to : toDisplay;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    @Override
    public void queryStatus() {
        // If any precondition fails, the state is left as it was and only a log line is written.
        if (!checkPrecondition()) {
            DebugLog.log("~NO!!!");
            return;
        }

        state = ZipController.getExtractStatus(session, String.valueOf(pid), from, to, true);
    }

    @Override
    public void cancel() {
        ZipController.cancelExtractTask(session, String.valueOf(pid), from, to);
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }

    public boolean hasCompleted() {
        // Status 1 is what this task treats as completed.
        return state.getStatus() == 1;
    }

    /**
     * Needs a session, a pid of 0 or more, a non-empty source, destination and start time, and at
     * least one file. A builder that never set the start time or file list fails here.
     */
    private boolean checkPrecondition() {
        if (session == null) {
            return false;
        }
        if (pid < 0) {
            return false;
        }
        if (from.isEmpty()) {
            return false;
        }
        if (to.isEmpty()) {
            return false;
        }
        if (files == null || files.size() == 0) {
            return false;
        }
        if (startTime.isEmpty()) {
            return false;
        }

        return true;
    }
}
