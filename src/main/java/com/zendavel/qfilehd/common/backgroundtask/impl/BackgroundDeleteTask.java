/*
 * Models one delete job on the NAS as a background task that the list UI polls for progress. A
 * Builder gathers the session, pid, start time, source, optional destination and display labels,
 * the file list and a starting NasDaemonTaskState, and build() passes them to the constructor,
 * which also creates the paired BackgroundDeleteTaskItemDrawer. The copy and move tasks get no
 * starting state from their builders, but this one does. queryStatus replaces that state with
 * ListController.getDeleteStatus only when the firmware check passes and the state's pid is not
 * -1.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundDeleteTask extends BackgroundTaskBase {
    private String from = "";
    private String to = "";
    private String fromDisplay = "";
    private String toDisplay = "";
    private ArrayList<String> files;

    private BackgroundDeleteTaskItemDrawer mDrawer;

    public BackgroundDeleteTask(Builder builder) {
        super(builder.session, builder.pid, builder.startTime);
        from = builder.from;
        to = builder.to;
        fromDisplay = builder.fromDisplay;
        toDisplay = builder.toDisplay;
        files = builder.files;
        // Takes the builder's state, which is a new NasDaemonTaskState unless setState was called,
        // so the drawer has a state to read before the first poll.
        state = builder.state;
        mDrawer = new BackgroundDeleteTaskItemDrawer(this);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getFromDisplay() {
        // An empty display label falls back to the raw path; getToDisplay does the same for the
        // destination.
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
        // A failed precondition leaves state untouched.
        if(!checkPrecondition())
            return;

        // The gate reads the pid stored in state, not the pid field, while the request sends the
        // pid field and only the source path. If validNASFWversion rejects "4.3.0" for the
        // session's firmware, state keeps the value it had at construction.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion()) && state.getPid() != -1) {
            state = ListController.getDeleteStatus(session, String.valueOf(pid), from);
            // Logs the pid, copying flag, status and percent of each polled state.
            DebugLog.log("getPid : "+state.getPid()+", getCopying : "+state.getCopying()+", status : "+state.getStatus()+", Percent : "+state.getPercent());
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }

    /**
     * Needs a session, a source, at least one file and a start time. The pid and destination are
     * not checked here; the pid gate is the state's pid in queryStatus.
     */
    private boolean checkPrecondition() {
        if(session == null) {
            return false;
        }
        if(from.isEmpty()) {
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
        private NasDaemonTaskState state = new NasDaemonTaskState();

        public BackgroundDeleteTask.Builder setSession(QCL_Session session) {
            // Stores a new QCL_Session built from the argument, not the caller's instance.
            this.session = new QCL_Session(session);
            return this;
        }

        public BackgroundDeleteTask.Builder setPid(int pid) {
            this.pid = pid;
            return this;
        }

        public BackgroundDeleteTask.Builder setSource(String from) {
            this.from = from;
            return this;
        }

        public BackgroundDeleteTask.Builder setDestination(String to) {
            this.to = to;
            return this;
        }

        public BackgroundDeleteTask.Builder setSourceDisplay(String fromDisplay) {
            this.fromDisplay = fromDisplay;
            return this;
        }

        public BackgroundDeleteTask.Builder setDestinationDisplay(String toDisplay) {
            this.toDisplay = toDisplay;
            return this;
        }

        public BackgroundDeleteTask.Builder setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * addAll throws NullPointerException on a null argument. The task receives this same list,
         * so refilling it after build changes that task's files.
         */
        public BackgroundDeleteTask.Builder setFileList(ArrayList<String> files) {
            if(this.files == null) {
                this.files = new ArrayList<String>();
            }else{
                this.files.clear();
            }
            this.files.addAll(files);
            return this;
        }

        /**
         * Replaces the default new NasDaemonTaskState that build() would pass on to the task.
         */
        public BackgroundDeleteTask.Builder setState(NasDaemonTaskState state){
            this.state = state;
            return this;
        }

        public BackgroundDeleteTask build() {
            return new BackgroundDeleteTask(this);
        }
    }
}
