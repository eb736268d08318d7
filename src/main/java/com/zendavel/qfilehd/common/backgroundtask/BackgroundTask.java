package com.zendavel.qfilehd.common.backgroundtask;

/**
 * A job that runs on the NAS (copy, move, delete, compress, extract, transcode) and that
 * BackgroundTaskManager lists and follows.
 */
public interface BackgroundTask {
    /**
     * Asks the NAS for the job's current state. Runs network requests: call it off the main thread.
     */
    void queryStatus();

    /**
     * Asks the NAS to stop the job. Runs network requests: call it off the main thread.
     */
    void cancel();

    BackgroundTaskItemDrawer getItemDrawer();
}
