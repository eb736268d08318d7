package com.zendavel.qfilehd.common.videoplaybackprocess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which version of a video is played: the resolution code (0 the original file, 1 240P, 2 360P,
 * 3 480P, 4 720P, 5 1080P), whether the NAS transcodes it in real time, and the URL and MIME type
 * it is played from. It travels in intents as a Parcelable.
 */
public class VideoInfo implements Parcelable {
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

    private VideoInfo(Parcel in) {
        mResolution = in.readInt();
        mRealTimeTranscode = in.readInt() == 1;
        mMediaURL = in.readString();
        mMimeType = in.readString();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResolution);
        dest.writeInt(mRealTimeTranscode ? 1 : 0);
        dest.writeString(mMediaURL);
        dest.writeString(mMimeType);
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
