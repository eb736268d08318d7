/*
 * Stand-in for the Google Cast SDK's MediaInfo: the media a receiver is asked to load.
 */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private String mContentType = null;
    private int mStreamType = STREAM_TYPE_BUFFERED;
    private long mStreamDuration = 0;
    private MediaMetadata mMetadata = null;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        /**
         * A null or empty content ID is accepted in this stub, unlike the Cast SDK's Builder,
         * which throws IllegalArgumentException.
         */
        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mInfo.mStreamDuration = duration;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
