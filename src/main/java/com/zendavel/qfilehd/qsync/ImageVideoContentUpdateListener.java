package com.zendavel.qfilehd.qsync;

/**
 * Told by a QsyncMediaTableObserver when a photo or video was added to the device's media store.
 */
public interface ImageVideoContentUpdateListener {
    void notifyImageVideoContentChanged(QsyncMediaTableObserver observer, int id, String mediaPath);
}
