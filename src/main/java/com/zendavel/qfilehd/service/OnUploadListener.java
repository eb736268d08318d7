package com.zendavel.qfilehd.service;

/**
 * Told by CommonResource when the upload counts change.
 */
public interface OnUploadListener {
    void onUpload(int totalCount, int completedCount, int failedCount, int incompleteCount);
}
