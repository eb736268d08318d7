/*
 * Single-method callback receiving an int index, float percentage and long time.
 */
package com.zendavel.qfilehd.qsync;

public interface OnAutoPhotoUploadTransferListener {
    void onAutoPhotoUploadTransfer(int total_index, float percentage, long process_time);
}
