/*
 * Describes an on-the-fly video transcode running on the server, built through its nested Builder
 * and displayed by a BackgroundOnlineTranscodeTaskItemDrawer created in the constructor. The task
 * only holds the username, host, resolution and path it was built with. queryStatus does nothing,
 * so its state stays the default from BackgroundTaskBase. cancel asks VideoTranscodeController to
 * stop the transcode identified by pid and path.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.VideoTranscodeController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class BackgroundOnlineTranscodeTask extends BackgroundTaskBase {

    /**
     * Every field has a default, so any setter may be skipped; if setSession is never called, the
     * task is built with a null session.
     */
    public static class Builder {
        private QCL_Session session = null;
        private int pid = -1;
        private String username = "";
        private String host = "";
        private String resolution = "";
        private String path = "";

        public Builder setSession(QCL_Session session) {
            // Stores a new QCL_Session built from the argument rather than the caller's object.
            this.session = new QCL_Session(session);
            return this;
        }

        public Builder setPid(int pid) {
            this.pid = pid;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setResolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public BackgroundOnlineTranscodeTask build() {
            return new BackgroundOnlineTranscodeTask(this);
        }
    }

    // private ; for Builder
    private String username = "";
    private String host = "";
    private String resolution = "";
    private String path = "";

    private BackgroundOnlineTranscodeTaskItemDrawer mDrawer;

    public BackgroundOnlineTranscodeTask(Builder builder) {
        // No start time is kept for this task type; the base class gets an empty string.
        super(builder.session, builder.pid, "");
        username = builder.username;
        host = builder.host;
        resolution = builder.resolution;
        path = builder.path;
        mDrawer = new BackgroundOnlineTranscodeTaskItemDrawer(this);
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPath() {
        return path;
    }

    public BackgroundOnlineTranscodeTaskItemDrawer getDrawer() {
        return mDrawer;
    }

    @Override
    public void queryStatus() {

    }

    @Override
    public void cancel() {
        // The pid is sent as its decimal string, so 42 becomes "42".
        VideoTranscodeController.cancelOnTheFlyTranscode(session, String.valueOf(pid), path);
    }

    @Override
    public BackgroundTaskItemDrawer getItemDrawer() {
        return mDrawer;
    }
}
