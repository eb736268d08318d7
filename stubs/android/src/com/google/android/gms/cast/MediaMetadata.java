/*
 * Stand-in for the Google Cast SDK's MediaMetadata: title and images of the media sent.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mMediaType;
    private final HashMap<String, String> mStrings = new HashMap<String, String>();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * This stub stores any key, unlike the Cast SDK's putString, which throws
     * IllegalArgumentException for a null or empty key.
     */
    public void putString(String key, String value) {
        mStrings.put(key, value);
    }

    public String getString(String key) {
        return mStrings.get(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
