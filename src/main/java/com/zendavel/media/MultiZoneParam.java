package com.zendavel.media;

/**
 * What the player shows while another device plays (a renderer or a Cast receiver): the length
 * and position of the media in milliseconds and the device's volume (0 to 100).
 */
public class MultiZoneParam {
    private final long mDuration;
    private final long mPlayTime;
    private final int mVolume;

    public MultiZoneParam(long duration, long playTime, int volume) {
        mDuration = duration;
        mPlayTime = playTime;
        mVolume = volume;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getPlayTime() {
        return mPlayTime;
    }

    public int getVolume() {
        return mVolume;
    }
}
