package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.lanmetro.debugtools.DebugLog;

/**
 * The video view of the built-in player; setVideoURI also names (in the log) the server, by its
 * unique id, that the stream comes from.
 */
public class VideoViewCustom extends VideoView {
    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoURI(Uri uri, String serverId) {
        DebugLog.log("VideoViewCustom server: " + serverId);
        setVideoURI(uri);
    }
}
