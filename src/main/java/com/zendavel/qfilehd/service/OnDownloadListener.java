package com.zendavel.qfilehd.service;

/**
 * Told by CommonResource when the download counts change.
 */
public interface OnDownloadListener {
    void onDoanload(int totalCount, int completedCount, int failedCount, int incompleteCount);
}
