package com.lanmetro.base.ui.widget.imageprocess;

/**
 * Extra for the image loader's display options (extraForDownloader), read by
 * QBU_ThumbnailDecoderV2: take the media store thumbnail of a local file first, and whether the
 * file is a photo (SOURCE_TYPE_PHOTO) or a video (SOURCE_TYPE_VIDEO).
 */
public class QBU_ImageLoadExtraSetting {
    public static final int SOURCE_TYPE_PHOTO = 0;
    public static final int SOURCE_TYPE_VIDEO = 1;

    private final boolean mUseMediaStoreThumbFirst;
    private final int mSourceType;

    private QBU_ImageLoadExtraSetting(Builder builder) {
        mUseMediaStoreThumbFirst = builder.mUseMediaStoreThumbFirst;
        mSourceType = builder.mSourceType;
    }

    boolean isUseMediaStoreThumbFirst() {
        return mUseMediaStoreThumbFirst;
    }

    int getSourceType() {
        return mSourceType;
    }

    public static class Builder {
        private boolean mUseMediaStoreThumbFirst = false;
        private int mSourceType = SOURCE_TYPE_PHOTO;

        public Builder useMediaStoreThumbFirst(boolean useMediaStoreThumbFirst) {
            mUseMediaStoreThumbFirst = useMediaStoreThumbFirst;
            return this;
        }

        public Builder withSourceType(int sourceType) {
            mSourceType = sourceType;
            return this;
        }

        public QBU_ImageLoadExtraSetting build() {
            return new QBU_ImageLoadExtraSetting(this);
        }
    }
}
