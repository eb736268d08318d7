package com.zendavel.qfilehd.common.videoplaybackprocess;

/**
 * Which version of a video is played: the resolution code (0 the original file, 1 240P, 2 360P,
 * 3 480P, 4 720P, 5 1080P), whether the NAS transcodes it in real time, and the URL and MIME type
 * it is played from.
 */
public class VideoInfo {
    private final int mResolution;
    private final boolean mRealTimeTranscode;
    private String mMediaURL = "";
    private String mMimeType = null;

    public VideoInfo(int resolution, boolean realTimeTranscode) {
        mResolution = resolution;
        mRealTimeTranscode = realTimeTranscode;
    }

    public VideoInfo(VideoInfo other) {
        mResolution = other.mResolution;
        mRealTimeTranscode = other.mRealTimeTranscode;
        mMediaURL = other.mMediaURL;
        mMimeType = other.mMimeType;
    }

    public int getResolution() {
        return mResolution;
    }

    public boolean isRealTimeTranscode() {
        return mRealTimeTranscode;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setMediaURL(String mediaURL) {
        mMediaURL = mediaURL;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
