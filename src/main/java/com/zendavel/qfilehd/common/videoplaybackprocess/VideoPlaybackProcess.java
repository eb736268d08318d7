package com.zendavel.qfilehd.common.videoplaybackprocess;

import android.app.Activity;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

/**
 * Plays a video of the NAS in the version that its VideoInfo names. process() puts the URL of
 * that version into the VideoInfo: the file's viewer URL for the original, with
 * "&format=mp4_<height>" for a transcoded copy, and "&rrt=1" added when the NAS transcodes in real
 * time. Unless the stream process was turned off (a player that only switches quality), it then
 * goes on to the playback steps of CommonResource: the real-time transcoding checks and the
 * choice of player.
 */
public class VideoPlaybackProcess {
    private static final String[] RESOLUTION_HEIGHTS = {"", "240", "360", "480", "720", "1080"};

    private final Activity mActivity;
    private final QCL_Session mSession;
    private final FileItem mFileItem;
    private final VideoInfo mVideoInfo;
    private boolean mStreamProcess = true;

    public VideoPlaybackProcess(Activity activity, QCL_Session session, FileItem fileItem, VideoInfo videoInfo) {
        mActivity = activity;
        mSession = session;
        mFileItem = fileItem;
        mVideoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * With false, process() only fills in the URL and starts nothing.
     */
    public void enableStreamProcess(boolean enable) {
        mStreamProcess = enable;
    }

    public void process() {
        process(false, false);
    }

    /**
     * selectedByUser tells that the version was picked in the quality dialog, savedResolution that
     * it is the remembered one; both are logged, playback is the same.
     */
    public void process(boolean selectedByUser, boolean savedResolution) {
        mVideoInfo.setMediaURL(buildMediaURL());
        DebugLog.log("VideoPlaybackProcess resolution: " + mVideoInfo.getResolution()
                + ", real time: " + mVideoInfo.isRealTimeTranscode()
                + ", selected by user: " + selectedByUser + ", saved: " + savedResolution);
        if (!mStreamProcess || mActivity == null) {
            return;
        }
        String folderPath = CommonResource.getCurrentFolderPath();
        if (mFileItem.getSearchPath() != null && mFileItem.getSearchPath().length() > 0) {
            folderPath = mFileItem.getSearchPath();
        }
        mFileItem.setFolderPath(folderPath);
        CommonResource.streamingVideoPlaybackProcess(mActivity, mSession, mFileItem, mVideoInfo);
    }

    private String buildMediaURL() {
        String url = mFileItem.getAirplayPath();
        if (url == null || url.length() == 0) {
            url = mFileItem.getHttpPath();
        }
        if (url == null) {
            url = "";
        }
        int resolution = mVideoInfo.getResolution();
        if (resolution > 0 && resolution < RESOLUTION_HEIGHTS.length) {
            url += "&format=mp4_" + RESOLUTION_HEIGHTS[resolution];
        }
        if (mVideoInfo.isRealTimeTranscode()) {
            url += "&rrt=1";
        }
        return url;
    }
}
