package com.zendavel.qfilehd.common.util;

/**
 * Follows a processing step that the user started (for example moving the incomplete downloads to
 * a new folder). The calls may come from a worker thread.
 */
public interface ItemProcessListenerInterface {
    void onProcessingStarted();

    void onProcessingComplete();

    void onProcessingFailed(FailedReason failedReason);

    void onProcessingCancelled();
}
