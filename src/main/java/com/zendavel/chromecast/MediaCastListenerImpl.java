package com.zendavel.chromecast;

import com.google.android.gms.cast.CastDevice;

/**
 * What ChromeCastManager reports, on the main thread. Each method does nothing here: listeners
 * override those they need. Player states are the receiver's: 1 idle, 2 playing, 3 paused,
 * 4 buffering.
 */
public class MediaCastListenerImpl {

    /** Position and length of the media on the receiver, in milliseconds, while the refresh timer runs. */
    public void updateSeekbar(int position, int duration) {
    }

    /** The receiver's player state, while the refresh timer runs. */
    public void updateMediaStatus(int mediaStatus) {
    }

    /** The receiver played the media to its end. */
    public void onMediaPlayEnd() {
    }

    /** The receiver's volume, 0 to 100. */
    public void onVolumeChanged(double value) {
    }

    public void onDeviceConnected(CastDevice device) {
    }

    public void onDeviceDisconnected() {
    }

    /** The receiver reported a new status for its media. */
    public void onRemoteMediaPlayerMetadataUpdated(int playerState) {
    }

    /** The receiver application is running and can take media. */
    public void onRemoteMediaInvoke() {
    }

    public void onFailed(String resId, int statusCode, int reasonCode) {
    }

    /** The receiver's player state changed. */
    public void onRemoteMediaPlayerStatusUpdated(int playerStatus) {
    }
}
