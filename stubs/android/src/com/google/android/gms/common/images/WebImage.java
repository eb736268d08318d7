/*
 * Stand-in for the Google Play services WebImage: an image by its URL.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
