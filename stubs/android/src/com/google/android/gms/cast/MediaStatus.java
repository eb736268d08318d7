/*
 * Stand-in for the Google Cast SDK's MediaStatus: the state a receiver reports for its media.
 */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private int mPlayerState = PLAYER_STATE_IDLE;
    private int mIdleReason = IDLE_REASON_NONE;
    private long mStreamPosition = 0;

    public synchronized int getPlayerState() {
        return mPlayerState;
    }

    public synchronized int getIdleReason() {
        return mIdleReason;
    }

    public synchronized long getStreamPosition() {
        return mStreamPosition;
    }

    /**
     * Tests set the reported state directly here; the Cast SDK's MediaStatus instead takes its
     * state from the receiver's status messages.
     */
    synchronized void set(int playerState, int idleReason, long streamPosition) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mStreamPosition = streamPosition;
    }
}
