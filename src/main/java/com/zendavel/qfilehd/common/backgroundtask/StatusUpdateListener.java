package com.zendavel.qfilehd.common.backgroundtask;

/**
 * Told by BackgroundTaskManager when a task is added, removed or its state was queried. It may be
 * called from a worker thread.
 */
public interface StatusUpdateListener {
    void onUpdate(BackgroundTask task);
}
