/*
 * Records one detected content change: the observer, URI, media id and media path passed to the
 * constructor, plus a creation time that has no setter. The constructor overwrites every default,
 * so -1, "" and null show only after later setter calls.
 */
package com.zendavel.qfilehd.qsync;

import android.net.Uri;
import android.os.SystemClock;

public class ContentChangedData {

    private QsyncMediaTableObserver obj = null;
    private int mediaId = -1;
    private String mediaPath = "";
    private long addTime = 0;
    private Uri uri = null;

    public ContentChangedData(QsyncMediaTableObserver obj, Uri uri, int mediaId, String mediaPath){
        setObj(obj);
        setMediaId(mediaId);
        setMediaPath(mediaPath);
        setUri(uri);
        // uptimeMillis counts milliseconds since boot without deep sleep, so addTime can only be
        // compared with other uptime readings from the same boot.
        addTime = SystemClock.uptimeMillis();
    }

    public QsyncMediaTableObserver getObj() {
        return obj;
    }

    public void setObj(QsyncMediaTableObserver obj) {
        this.obj = obj;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getAddTime() {
        return addTime;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
