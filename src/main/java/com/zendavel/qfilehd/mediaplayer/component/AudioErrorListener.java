package com.zendavel.qfilehd.mediaplayer.component;

/**
 * Told when the audio player fails, with the player's error codes. Returns true when handled.
 */
public interface AudioErrorListener {
    boolean onAudioError(int what, int extra);
}
