package com.zendavel.qfilehd.mediaplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.component.FileItem;

/**
 * The 360° mode of the video player. It plays the video from the position it is given and tells
 * where it is; the panorama is shown flat (as it is stored), and the split cardboard view is not
 * offered. The stream's position counts from the URL's time offset, in milliseconds.
 */
public class VRFragment extends Fragment {
    private String mPlayPath = "";
    private String mPlayTitle = "";
    private String mServerId = "";
    private long mVlcPos = 0;
    private long mVlcDuration = 0;
    private int mUrlTimeOffset = 0;
    private FileItem mFileData = null;
    private QCL_Session mSession = null;
    private VideoView mVideoView = null;

    public void setPlayPath(String playPath) {
        mPlayPath = playPath;
    }

    public void setPlayTitle(String playTitle) {
        mPlayTitle = playTitle;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    /**
     * Where playback starts, in milliseconds of the whole video.
     */
    public void setVlcPos(long pos) {
        mVlcPos = pos;
    }

    public void setVlcDuration(long duration) {
        mVlcDuration = duration;
    }

    /**
     * Where, in milliseconds of the whole video, the stream of the play path starts.
     */
    public void setUrlTimeOffset(int offset) {
        mUrlTimeOffset = offset;
    }

    public void setFileData(FileItem fileData) {
        mFileData = fileData;
    }

    public void setSession(QCL_Session session) {
        mSession = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mVideoView = new VideoView(getActivity());
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView title = new TextView(getActivity());
        title.setText(mPlayTitle);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        DebugLog.log("VRFragment play: " + (mFileData != null ? mFileData.getName() : "") + ", server: " + mServerId
                + ", session: " + (mSession != null) + ", duration: " + mVlcDuration);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                long seek = mVlcPos - mUrlTimeOffset;
                if (seek > 0) {
                    mVideoView.seekTo((int) seek);
                }
                mVideoView.start();
            }
        });
        mVideoView.setVideoURI(Uri.parse(mPlayPath));
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * The position in milliseconds of the whole video.
     */
    public long getCurrentPos() {
        if (mVideoView == null) {
            return mVlcPos;
        }
        return mUrlTimeOffset + mVideoView.getCurrentPosition();
    }

    /**
     * The id of an HLS session this fragment opened on the NAS: it opens none, so 0.
     */
    public long getHlsTid() {
        return 0;
    }

    public boolean isSupportCardBoard() {
        return false;
    }

    /**
     * The cardboard view is not supported, so this changes nothing.
     */
    public void enableCardBoard() {
        DebugLog.log("VRFragment: cardboard view not supported");
    }
}
