package com.zendavel.chromecast;

/**
 * The media to send to the Cast receiver: its title, the URL the receiver loads, a picture for
 * it and its MIME type.
 */
public class CastMediaItem {
    private String mTitle = "";
    private String mFileUrl = "";
    private String mImageUrl = "";
    private String mMimeaType = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getMimeaType() {
        return mMimeaType;
    }

    public void setMimeaType(String mimeaType) {
        mMimeaType = mimeaType;
    }
}
