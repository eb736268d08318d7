/*
 * Stand-in for the Google Cast SDK's RemoteMediaPlayer, the media channel of a CastSession.
 * Requests are recorded in the session, not sent; the status follows each request as a receiver
 * would report it (no media plays, so the position moves only by load and seek).
 */
package com.google.android.gms.cast;

public class RemoteMediaPlayer {
    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    private final CastSession mSession;
    private final MediaStatus mStatus = new MediaStatus();
    private MediaInfo mMediaInfo = null;
    private OnStatusUpdatedListener mListener = null;

    RemoteMediaPlayer(CastSession session) {
        mSession = session;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * This stub takes no GoogleApiClient and returns nothing, unlike the Cast SDK's load, which
     * takes the client first and returns a PendingResult; here the listener is also called before
     * load returns.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long position) {
        synchronized (this) {
            mSession.record("load " + mediaInfo.getContentId() + " " + mediaInfo.getContentType()
                    + " autoplay=" + autoplay + " position=" + position);
            mMediaInfo = mediaInfo;
            mStatus.set(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                    MediaStatus.IDLE_REASON_NONE, position);
        }
        statusUpdated();
    }

    public void play() {
        synchronized (this) {
            mSession.record("play");
            if (mMediaInfo != null) {
                mStatus.set(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, mStatus.getStreamPosition());
            }
        }
        statusUpdated();
    }

    public void pause() {
        synchronized (this) {
            mSession.record("pause");
            if (mMediaInfo != null) {
                mStatus.set(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, mStatus.getStreamPosition());
            }
        }
        statusUpdated();
    }

    public void stop() {
        synchronized (this) {
            mSession.record("stop media");
            mMediaInfo = null;
            mStatus.set(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, 0);
        }
        statusUpdated();
    }

    public void seek(long position) {
        synchronized (this) {
            mSession.record("seek " + position);
            if (mMediaInfo != null) {
                mStatus.set(mStatus.getPlayerState(), mStatus.getIdleReason(), position);
            }
        }
        statusUpdated();
    }

    public synchronized MediaStatus getMediaStatus() {
        return mStatus;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public synchronized long getApproximateStreamPosition() {
        return mStatus.getStreamPosition();
    }

    public synchronized long getStreamDuration() {
        return (mMediaInfo == null) ? 0 : mMediaInfo.getStreamDuration();
    }

    private void statusUpdated() {
        OnStatusUpdatedListener listener = mListener;
        if (listener != null) {
            listener.onStatusUpdated();
        }
    }
}
