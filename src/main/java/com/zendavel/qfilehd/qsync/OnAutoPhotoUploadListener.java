package com.zendavel.qfilehd.qsync;

/**
 * Told by CommonResource when the automatic photo upload counts change.
 */
public interface OnAutoPhotoUploadListener {
    void onAutoPhotoUpload(int totalCount, int completedCount, int incompleteCount);
}
