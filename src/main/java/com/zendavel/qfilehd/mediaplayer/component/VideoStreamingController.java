/*
 * Drives video playback in a player fragment over a playlist of FileItems. Content type 0 streams
 * from a NAS with quality choices and server-side subtitles; content type 1 resolves a local,
 * content-URI or shared-link source. initStreamingContent or the playlist methods set the list and
 * index. startPlayContent then builds quality choices, resolves URL and title in refreshVideoInfo,
 * and runs DownloadSubTitleAsyncTask, whose onPostExecute hands everything to the fragment. For
 * real-time transcoded streams that need seek callbacks, play, seek, quality changes and
 * multi-zone switches each stop the previous ProcessSeekStep, clear its handlers and start a
 * worker that fetches subtitles and posts the new URL to the main thread. The VideoInfo, session,
 * current file, subtitle file, admin flag and folder path are static, so every instance shares
 * them.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.R;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoStreamingController implements MediaPlayerInterface {
    public static final String TAG = "[VideoStreamingController]---";
    private Activity mActivity;
    private ArrayList<FileItem> mVideoList = new ArrayList<FileItem>();
    protected int mContentType = 0;
    private boolean mActionViewFromQfile = false;
    private boolean mFirstItem = false;
    private boolean mPlayListEndReached = false;
    protected int mSelectIndex = 0;
    private boolean mOpenFullPlayerMode = false;
    /**
     * Starts at 24, and clearPlaylist restores 24; onPlayerPlay sets 1, onPlayerPause sets 2,
     * getCurrentPlaybackFile tests for 0 or 3, and getPlayBackStatus returns the value as is.
     */
    private int mPlaybackState = 24;

    /**
     * Static, so shared by all controllers. changeVideoSource replaces it on a quality change,
     * reset clears it, and play, seek and switchMultiZone read its media URL to build seek URLs.
     */
    private static VideoInfo mVideoInfo;
    protected static QCL_Session mSession; // use for get different cgi
    protected QCL_Server mServer; // use for get different cgi
    /**
     * Static entry currently shown. It is taken from mVideoList at mSelectIndex whenever the index
     * moves, and it drives title, quality table and subtitle lookups.
     */
    private static FileItem mCurrentVideoFile;

    private static File downloadSubtitleFile;
    //Add for NAS UI layout
    private static String mIsAdmin = "";
    /**
     * Static, written only through setCurrentFolderPath; used as the folder for the quality table,
     * the NAS subtitle list request and each subtitle download.
     */
    private static String mCurrentFolderPath = "";

    protected String mServerId = "";
    /**
     * Subtitles handed to the player by setSubtitleToVLC. It is filled either by the local .srt
     * folder scan or by NAS downloads, and it is emptied by resetSubtitle before each rebuild.
     */
    protected ArrayList<SubtitleInfoItem> mSubtitleInfoList = new ArrayList<SubtitleInfoItem>();
    public static boolean isFileExisted;
    protected AsyncTask<Long, Void, Boolean> mDownloadSubTitleAsyncTask = null;
    /**
     * Written by a ProcessSeekStep worker just before it posts to playLocationHandler, then read
     * by the thread that playLocationHandler starts to ask the NAS for the real start second; the
     * offset is the fallback when that request fails.
     */
    protected long mSeekOffsetGetPos = 0;
    protected String mSeekUrlGetPos = "";

    /**
     * Worker that runs mProcessSeekRunnable. Every replacement interrupts the old thread and drops
     * the reference before a new one starts.
     */
    protected Thread mGetSeekSecondThread = null;
    /**
     * True while the current source is real-time transcoded with seek callbacks;
     * procesQualityChange uses it so a switch back to a non-transcoded source still goes through
     * ProcessSeekStep and changeLocationHandler.
     */
    protected boolean mLastTimeIsRTT = false;
    /**
     * Seek target in whole seconds, as computed in seek.
     */
    protected long mOrgSeekPos = 0;

    /**
     * Position in milliseconds, set by play(FileItem, int); switchMultiZone divides it by 1000 for
     * the ss parameter.
     */
    protected int mChromecastSeekBarPos = 0;

    protected boolean mUseNowPlayingList = false;

    /**
     * At most one seek step is meant to be live; each caller calls stopThread on the old one and
     * clears the three handlers before creating the next.
     */
    protected ProcessSeekStep mProcessSeekRunnable = null;
    protected QnapPlayListPlayerFragment mPlayerFragment = null;
    public void setPlayerFragment(QnapPlayListPlayerFragment fragment){
        mPlayerFragment = fragment;
    }
    public QnapPlayListPlayerFragment getPlayerFragment(){
        return mPlayerFragment;
    }
    /**
     * Only stores the context; the activity, fragment and status listener come from their setters
     * and must be set before playback methods dereference them.
     */
    public VideoStreamingController(Context context){
        this.mContext = context;
    }

    /**
     * Copies the caller's items into the controller's list, so later changes to the argument list
     * do not affect playback. index must be a valid position when the list is not empty, or the
     * get below throws.
     */
    public void initStreamingContent(ArrayList<FileItem> list, int index, VideoInfo info, QCL_Session session, QCL_Server server,
                                     Bundle extras, int contentType) {
        mVideoList.clear();
        mVideoList.addAll(list);
        // Hands the controller's own list object to CommonResource, so later playlist edits here
        // act on that same object.
        CommonResource.setVideoList(mVideoList);
        mSelectIndex = index;
        mVideoInfo = info;
        mSession = session;
        mServer = server;
        mContentType = contentType;
        mFirstItem = true;

        // The session's server wins over the server argument; a session without a server gives an
        // empty id, and with neither session nor server the id is left as it was.
        if (mSession != null) {
            QCL_Server tempServer = mSession.getServer();
            mServerId = (tempServer != null) ? tempServer.getUniqueID() : "";
        } else if (mServer != null) {
            mServerId = mServer.getUniqueID();
        }

        if (extras != null) {
            mActionViewFromQfile = extras.getBoolean("actionViewfromQfile", false);
        }

        if (mVideoList.size() > 0) {
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    /**
     * The mode argument is used directly as the selected index. Session, server and the
     * CommonResource list are left untouched.
     */
    public void addPlayListItems(ArrayList<FileItem> list, int mode) {
        mVideoList.clear();
        mVideoList.addAll(list);
        mSelectIndex = mode;
        if (mVideoList.size() > 0) {
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    /*
     * Public methods
     */
    @Override
    public void switchMultiZone() {
        // Restarts the stream for multi-zone output. Only content type 0 with real-time
        // transcoding and seek callbacks reprocesses the stream; every other case turns multi-zone
        // mode off in the fragment.
        DebugLog.log(TAG + "switchMultiZone");

        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }

        if (mPlayerFragment!=null){
            mPlayerFragment.showControlBarLayout(false);
        }

        if (mContentType == 0) {
            // Returns with the progress bar still shown, since no stream info exists to rebuild a
            // URL from.
            if (mVideoInfo == null) {
                return;
            }
            boolean isRealTimeMode = mVideoInfo.isRealTimeTranscode();
            String url = mVideoInfo.getMediaURL();

            if (isRealTimeMode) {
                if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    // Example: mChromecastSeekBarPos 65000 ms gives the URL suffix "&ss=65", which
                    // restarts transcoding at 65 seconds.
                    String seekUrl = url + "&ss=" + mChromecastSeekBarPos / 1000;

                    // If this exact URL is already playing there is nothing to restart, so only
                    // the progress bar is hidden.
                    if (mMediaPreviousUrl.equals(seekUrl)) {
                        if (mVideoPlayerStatusListener != null) {
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                        return;
                    }

                    if (mGetSeekSecondThread != null && mGetSeekSecondThread.isAlive()) {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }
                    mLastTimeIsRTT = true;
                    // The old step is stopped before its handlers are cleared; stopThread is
                    // synchronized with the step's send blocks, so once it returns no new message
                    // can arrive, and removeCallbacksAndMessages drops any message it already
                    // posted.
                    if (mProcessSeekRunnable != null) {
                        mProcessSeekRunnable.stopThread();
                        if (playLocationHandler != null) {
                            playLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if (changeLocationHandler != null) {
                            changeLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if (updateSeekOffsetHandler != null) {
                            updateSeekOffsetHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    mProcessSeekRunnable = new ProcessSeekStep(mChromecastSeekBarPos, seekUrl,
                            seekUrl, true);
                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();
                } else {
                    DebugLog.log(TAG + "switchMultiZone() isRTT true");
                    // Real-time stream without seek callbacks: the URL is recorded and multi-zone
                    // is switched off instead of restarting.
                    mMediaUrl = url;

                    if(mPlayerFragment!=null){
                        mPlayerFragment.disableMultiZoneMode();
                    }
                }
            } else {
                DebugLog.log(TAG + "switchMultiZone not rtt");
                if(mPlayerFragment!=null){
                    mPlayerFragment.disableMultiZoneMode();
                }
            }
        } else {
            if(mPlayerFragment!=null){
                mPlayerFragment.disableMultiZoneMode();
            }
        }
    }

    /**
     * Fills mQualityList and mQualityListIndex for the quality dialog from the resolution table
     * for this file. No choices clears the list and resets the index to 0.
     */
    private void generateVideoQuality(FileItem videoItem) {
        if (videoItem == null) {
            return;
        }
        DebugLog.log(TAG + "generateVideoQuality");
        // build the quality choices for dialog selection
        ArrayList<HashMap<String, String>> arrayChoiceList = VideoPlayBackUtil.getVideoResolutionTable((Activity) mActivity, mSession, mIsAdmin,
                mCurrentFolderPath, videoItem);

        if (arrayChoiceList != null) {
            DebugLog.log(TAG + "generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());
        }
        if (arrayChoiceList != null && arrayChoiceList.size() > 0) {
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        } else {
            mQualityList = null;
            mQualityListIndex = 0;
        }

        if (mQualityList != null) {
            // With one choice the index is forced to 0; otherwise it is matched against the
            // resolution in the current mVideoInfo.
            if (mQualityList.length == 1) {
                mQualityListIndex = 0;
            } else {
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mVideoInfo, mQualityList);
            }
        }
        DebugLog.log(TAG + "generateVideoQuality mQualityListIndex:" + mQualityListIndex);
    }

    /**
     * Runs on the worker thread started by onSelectQualityItem. It returns false only for a
     * registered process with a non-zero resolution that needs real-time transcoding while the
     * video station check fails, after showing a message dialog. A missing process counts as
     * enabled.
     */
    private boolean checkVideoStationEnable(int index) {
        VideoPlaybackProcess videoProcess = (VideoPlaybackProcess) VideoPlayBackUtil
                .getVideoPlaybackProcessMap().get(index);
        if (videoProcess != null) {
            int resolution = videoProcess.getVideoInfo().getResolution();
            boolean isRTT = videoProcess.getVideoInfo().isRealTimeTranscode();
            if (resolution != 0) {
                if (isRTT && !CommonResource.checkVideoStationStatus(mSession)) {
                    // RTT needs VS service
                    QBU_DialogManagerV2.showMessageDialog((Activity) mActivity, "", mActivity.getResources()
                            .getString(R.string.str_to_transcode_and_play_video_on_the_fly));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Makes the playback process registered for the quality index current. Stream processing is
     * disabled before process(), and the resulting VideoInfo replaces mVideoInfo; with no process
     * at that index mVideoInfo stays unchanged.
     */
    private void changeVideoSource(int index) {
        DebugLog.log(TAG + "changeVideoSource index:" + index);


        VideoPlaybackProcess videoProcess = (VideoPlaybackProcess) VideoPlayBackUtil.getVideoPlaybackProcessMap().get(index);

        if (videoProcess != null) {
            DebugLog.log(TAG + "videoProcess is not null");

            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        } else {
            DebugLog.log(TAG + "videoProcess is null");
        }

    }

    /**
     * Entry point for showing mCurrentVideoFile. Playback itself starts in
     * DownloadSubTitleAsyncTask.onPostExecute, which calls playLocation once subtitles are ready.
     */
    public void startPlayContent(long startPos, boolean isPlaylist) {
        DebugLog.log(TAG + "startPlayContent title:" + mMediaTitle);
        DebugLog.log(TAG + "startPlayContent mMediaUrl:" + mMediaUrl);

        // Nothing to play: the fragment is stopped, multi-zone is disabled and both the fragment
        // and the listener show "N/A".
        if (mVideoList.size() == 0 && mCurrentVideoFile == null) {
            if (mPlayerFragment != null) {
                mPlayerFragment.showControlBarLayout(false);
                mPlayerFragment.disableMultiZoneMode();
                mPlayerFragment.stop();
                mPlayerFragment.updatePlayerTitle("N/A");
            }
            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateMediaTitle("N/A");
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }
        } else {
            // Only NAS streams offer quality choices; other content types clear them so the player
            // shows none.
            if (mContentType == 0) {

                if (isPlaylist) {
                    mFirstItem = true;
                }

                generateVideoQuality(mCurrentVideoFile);

            } else {
                mQualityList = null;
                mQualityListIndex = 0;
            }

            // Must run before the listener update below, because it sets mMediaTitle and
            // mMediaUrl.
            refreshVideoInfo();

            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateMediaTitle(mMediaTitle);
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }


            // For a 360 file in playlist mode the subtitle task is not run, so this method does
            // not reach playLocation in that case.
            if (isPlaylist && mCurrentVideoFile != null && mCurrentVideoFile.is360File()){
                // skip the subtitle lookup for 360 files
            }else{
                checkVideoSubtitleExist(startPos);
            }
        }
    }

    /**
     * Receives progress, title, button and status updates; each use is null-checked, so the
     * controller can run without one.
     */
    private MediaPlayerStatusListener mVideoPlayerStatusListener = null;
    /////////////////////////////////////////////////////////////////////////// playback callback interface
    @Override
    public void setHandlerCallback(Handler handlerCallback) {
        mHandlerCallback = handlerCallback;
    }

    @Override
    public void setPlayerStatusListener(
            MediaPlayerStatusListener videoPlayerStatusListener) {
        this.mVideoPlayerStatusListener = videoPlayerStatusListener;
    }

    @Override
    public boolean canSeek() {
        // Reports no seeking to callers; seeking for transcoded streams goes through seek(long)
        // and ProcessSeekStep instead.
        return false;
    }

    /////////////////////////////////////////////////////////////////////////// playback player control
    /**
     * Restarts a real-time transcoded stream from the beginning.
     */
    @Override
    public void play() {
        DebugLog.log("  VideoStreamingController play ");

        // Only real-time streams with seek callbacks are restarted here; in every other case play
        // does nothing.
        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            DebugLog.log(TAG + "VLCPlayerActivity play() real-time");

            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.onProgressBarShow(true);
            }

            String url = mVideoInfo.getMediaURL();
            // Recorded as the playing URL before the worker runs, so a later duplicate check
            // compares against the restarted stream.
            mMediaPreviousUrl = url;
            if (mProcessSeekRunnable != null) {
                mProcessSeekRunnable.stopThread();
                if (playLocationHandler != null) {
                    playLocationHandler.removeCallbacksAndMessages(null);
                }
                if (changeLocationHandler != null) {
                    changeLocationHandler.removeCallbacksAndMessages(null);
                }
                if(updateSeekOffsetHandler != null){
                    updateSeekOffsetHandler.removeCallbacksAndMessages(null);
                }
            }
            if (mGetSeekSecondThread != null) {
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }

            // Offset 0 makes the step post arg1 -1 instead of 0 to the player.
            mProcessSeekRunnable = new ProcessSeekStep(0, url, url, true);
            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();
        }
    }

    @Override
    public void pause() {
        if(mPlayerFragment!=null){
            mPlayerFragment.pause();
        }
    }

    @Override
    public void next() {
        showNextVideo();
    }

    @Override
    public void previous() {
        showPreviousVideo();
    }

    @Override
    public long seek(long pos) {
        // Only streams that need a seek callback are reloaded with a new start offset; in any
        // other case this call does nothing and still returns 0.
        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            if (mVideoInfo == null) {
                return 0;
            }

            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.onProgressBarShow(true);
            }

            long time = pos;
            // pos is in milliseconds; example: pos 95500 gives seekTarget 95 and URL suffix
            // "&ss=95", while the step keeps 95500 as its position.
            int seekTarget = (int) (time / 1000);
            DebugLog.log("[VideoStreamingController]---0. playUrl time: " + time);
            mOrgSeekPos = seekTarget;
            String url = mVideoInfo.getMediaURL();
            String seekUrl = url + "&ss=" + seekTarget;
            if (mProcessSeekRunnable != null) {
                mProcessSeekRunnable.stopThread();
                if (playLocationHandler != null) {
                    playLocationHandler.removeCallbacksAndMessages(null);
                }
                if (changeLocationHandler != null) {
                    changeLocationHandler.removeCallbacksAndMessages(null);
                }
                if(updateSeekOffsetHandler != null){
                    updateSeekOffsetHandler.removeCallbacksAndMessages(null);
                }
            }
            if (mGetSeekSecondThread != null) {
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }
            mProcessSeekRunnable = new ProcessSeekStep(time, seekUrl, seekUrl, true);
            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();
        }
        // Returns 0 in both cases; the reached position arrives later through
        // updateSeekOffsetHandler.
        return 0;
    }

    @Override
    public void stop() {
        // Requires setPlayerFragment to have been called; there is no null check here.
        mPlayerFragment.stop();
    }


    @Override
    public boolean isNowPlayinglistReady() {
        return false;
    }

    @Override
    public void initStatus() {

    }

    @Override
    public void deinitStatus() {

    }

    @Override
    public boolean isPlayerStatusReady() {
        return false;
    }

    @Override
    public int getUrlCurrentOffset(){
        // Returns the player position with its append offset, but only for a NAS stream that is
        // real-time transcoded and needs seek callbacks, where a -1 from the player becomes 0.
        // Every other case returns -1.
        int playTime = (int) getPositionWithAppendOffset();
        if (mContentType == 0
                && mVideoInfo != null && mVideoInfo.isRealTimeTranscode()
                && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            if (playTime == -1) {
                playTime = 0;
            }
        } else {
            // if not supported RTT or RTT and no-need-seek -> reset to 0
            // by set the time to -1
            playTime = -1;
        }

        return playTime;
    }

    @Override
    public void initController() {

    }

    private Handler mHandlerCallback = null;
    @Override
    public int getSlideDirection() {
        return 0;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the controller; the looper check means the change only runs when that is the
     * main looper.
     */
    private Handler qualityChangeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                procesQualityChange();
            }
        }
    };

    /**
     * Applies the quality chosen in onSelectQualityItem, reading indexTemp, playtimeTemp and
     * resetTemp. It switches the source, then either restarts transcoding at the current time,
     * reloads the new URL, or does nothing if the URL is unchanged and no reset was asked for. Any
     * exception is printed and dropped.
     */
    private void procesQualityChange() {
        try {
            changeVideoSource(indexTemp);

            // changeVideoSource leaves mVideoInfo null when no info existed; there is no URL to
            // switch to, so the spinner is hidden and nothing changes.
            if (mVideoInfo == null) {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
                return;
            }

            String url = mVideoInfo.getMediaURL();

            DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" + mMediaPreviousUrl);
            DebugLog.log(TAG + "onSelectQualityItem() url:" + url);
            if (mVideoInfo.isRealTimeTranscode()) {
                DebugLog.log(TAG + "onSelectQualityItem() isRTT true");

                mLastTimeIsRTT = true;
                if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    DebugLog.log(TAG + "onSelectQualityItem() isRTT true can seek");
                    String seekUrl = null;
                    String seekUrl1 = null;

                    // playtimeTemp is in milliseconds; example: 42750 gives seekTarget 42, so
                    // seekUrl ends with "&ss=42".
                    int seekTarget = (int) (playtimeTemp / 1000);
                    try {
                        if (true) {
                            seekUrl = url + "&ss=" + seekTarget;
                        } else {
                            seekUrl = URLEncoder.encode(url + "&ss=" + seekTarget, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        seekUrl = url;
                    }
                    seekUrl1 = url + "&ss=" + seekTarget;
                    DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" + mMediaPreviousUrl);
                    DebugLog.log(TAG + "onSelectQualityItem() seekUrl:" + seekUrl);
                    // Same URL and no reset means the requested quality and position are already
                    // playing.
                    if (mMediaPreviousUrl.equals(seekUrl) && !resetTemp) {
                        if (mVideoPlayerStatusListener != null) {
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                        return;
                    }

                    mLastTimeIsRTT = true;
                    if (mProcessSeekRunnable != null) {
                        mProcessSeekRunnable.stopThread();
                        if (playLocationHandler != null) {
                            playLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if (changeLocationHandler != null) {
                            changeLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if(updateSeekOffsetHandler != null){
                            updateSeekOffsetHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    if (mGetSeekSecondThread != null) {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }
                    // Both URL arguments carry the same string here; the step posts the second to
                    // playLocationHandler and stores the first for the start-second query.
                    mProcessSeekRunnable = new ProcessSeekStep(playtimeTemp, seekUrl1, seekUrl, true);
                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();
                } else {
                    DebugLog.log(TAG + "onSelectQualityItem() isRTT true can't seek");

                    // Real-time stream that cannot seek: subtitles are pushed first, then the new
                    // URL plays from 0 with the third argument false.
                    setSubtitleToVLC();
                    mMediaUrl = url;
                    mPlayerFragment.changeLocation(url,0,false);
                    mMediaPreviousUrl = mMediaUrl;
                }
            } else {
                DebugLog.log(TAG + "onSelectQualityItem() isRTT false");

                // For a direct stream the plain URL is the dedupe key, since no ss offset is
                // appended.
                if (mMediaPreviousUrl.equals(url) && !resetTemp) {
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.onProgressBarShow(false);
                    }
                    return;
                }

                // Coming from a transcoded source, the switch goes through a non-real-time
                // ProcessSeekStep, which downloads subtitles with offset "0" and posts to
                // changeLocationHandler at playtimeTemp.
                if (mLastTimeIsRTT) {
                    if (mProcessSeekRunnable != null) {
                        mProcessSeekRunnable.stopThread();
                        if (playLocationHandler != null) {
                            playLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if (changeLocationHandler != null) {
                            changeLocationHandler.removeCallbacksAndMessages(null);
                        }
                        if(updateSeekOffsetHandler != null){
                            updateSeekOffsetHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    if (mGetSeekSecondThread != null) {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }

                    mProcessSeekRunnable = new ProcessSeekStep(playtimeTemp, url, url, false);
                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();

                    // Cleared only after the worker has started, so later direct-stream changes
                    // take the simple path below.
                    mLastTimeIsRTT = false;
                } else {
                    DebugLog.log(TAG + "onSelectQualityItem() isRTT false");

                    mMediaUrl = url;

                    setSubtitleToVLC();
                    // Direct stream already playing directly: the new URL is loaded at the current
                    // time without a seek step.
                    mPlayerFragment.changeLocation(mMediaUrl,playtimeTemp,true);
                    mMediaPreviousUrl = mMediaUrl;
                }
            }

            // refresh the seek control for the new source
            if (mPlayerFragment!=null) {
                // Runs for every path that did not return early, so the fragment's seek lock and
                // callback mode match the newly chosen source.
                mPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession),
                        VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Carry onSelectQualityItem's arguments to qualityChangeHandler, whose message has no payload.
     * Each call overwrites them, so a message handled after a second selection sees the later
     * values.
     */
    private int indexTemp = 0;
    private long playtimeTemp = 0;
    private boolean resetTemp = false;
    /**
     * Called when the user picks a quality. For NAS streams the video station check runs on a new
     * thread because it may query the server, and the actual switch is posted back to the main
     * looper. Local content just reloads mMediaUrl.
     */
    @Override
    public void onSelectQualityItem(final int index, long playTime, boolean reset) {
        // Stored before any check, so if the check fails the fragment is asked to restore its
        // previous selection itself.
        mQualityListIndex = index;

        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }

        if (mContentType == 0) {
            indexTemp = index;
            playtimeTemp = playTime;
            resetTemp = reset;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (checkVideoStationEnable(index)) {
                        qualityChangeHandler.sendEmptyMessage(0);
                    } else {
                        mPlayerFragment.resetQualityToLastSelectValue();

                        if (mVideoPlayerStatusListener != null) {
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                    }
                }
            }).start();
        } else {
            DebugLog.log(TAG + "onSelectQualityItem() CONTENT_TYPE_LOCAL_FILE");
            // Local content has a single URL, so unless reset is set a quality pick that keeps the
            // same URL only hides the spinner.
            if (mMediaPreviousUrl.equals(mMediaUrl) && !reset) {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
                return;
            }

            setSubtitleToVLC();
            long position = playTime;
            // The play time is kept only when reset is true; otherwise playback restarts from
            // position 0.
            if (!reset) {
                position = 0;
            }

            mPlayerFragment.changeLocation(mMediaUrl,position,false);

            mMediaPreviousUrl = mMediaUrl;

            // refresh the seek control for the new source
            if (mPlayerFragment!=null) {
                mPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession),
                        VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
            }
        }
    }

    @Override
    public void reset() {
        // Also clears the static session, VideoInfo and current file, which affects every
        // controller sharing them; the status listener and fragment stay attached.
        if (mVideoList != null) {
            mVideoList.clear();
        }
        mSelectIndex = 0;
        mMediaUrl = "";
        mVideoInfo = null;
        mSession = null;
        mCurrentVideoFile = null;
        resetSubtitle();
    }


    ////////////////////////////////////////////////////////////// playerStatus
    public void onPlayerPlay() {
        // Fragment callback when playback starts: clears the end-of-list flag, reports status 5 to
        // the listener and hides the spinner.
        DebugLog.log(TAG + "onPlayerPlay");

        mPlaybackState = 1;
        mPlayListEndReached = false;

        DebugLog.log(" onPlayerPlay PLAYER_STATUS_PREPARED !!!");
        updatePlayerStatus(5);
        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    public void onPlayerPause() {
        DebugLog.log(TAG + "onPlayerPause");

        mPlaybackState = 2;
        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
        }
    }

    public void onPlayerStop() {
        DebugLog.log(TAG + "onPlayerStop");
    }

    public void onPlayerEnd() {
        DebugLog.log(TAG + "onPlayerEnd");

        // At the last index only the end flag is set. showNextVideo calls back here only at that
        // index, so the two methods never loop.
        if (mSelectIndex == mVideoList.size() - 1) {
            mPlayListEndReached = true;
        } else {
            mOpenFullPlayerMode = false;
            showNextVideo();
        }
    }

    public void encounterError() {
        if (mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    public void handlePlayError() {

        // Message.obtain takes a recycled instance from the pool; what 20 is delivered to
        // mStreamingHandlerCallback two seconds later.
        Message msg = Message.obtain();
        msg.what = 20;
        mStreamingHandlerCallback.sendMessageDelayed(msg, 2000);
    }

    public void onVideoOut() {
        DebugLog.log(TAG + "onVideoOut()");
    }

    private void showPreviousVideo() {
        DebugLog.log(TAG + "showPreviousVideo");

        // Cleared on every track change so the subtitle task treats the next item as a normal
        // switch.
        mOpenFullPlayerMode = false;

        if (mVideoList.size() == 0) {
            DebugLog.log(TAG + "no playlist item");
            return;
        }

        // Already at the first item: the request is ignored and the current video keeps playing.
        if (mSelectIndex <= 0) {
            DebugLog.log(TAG + "playlist start");
            return;
        }

        mSelectIndex--;
        DebugLog.log(TAG + "showPreviousVideo mSelectedIndex:" + mSelectIndex);
        mCurrentVideoFile = mVideoList.get(mSelectIndex);
        startPlayContent(0, false);
    }

    private void showNextVideo() {
        DebugLog.log(TAG + "showNextVideo");
        mOpenFullPlayerMode = false;

        // check playlist item
        if (mVideoList.size() == 0) {
            DebugLog.log(TAG + "no playlist item");
            return;
        }

        // At the last index the end handling runs and the index is not advanced, so mVideoList.get
        // below never goes past the end.
        if (mVideoList.size() > 0) {
            // check playlist end
            if (mSelectIndex == mVideoList.size() - 1) {
                DebugLog.log(TAG + "playlist end");
                onPlayerEnd();
                return;
            }

        }

        // Moves to the next item and starts it from position 0 with isPlaylist false.
        mSelectIndex++;
        DebugLog.log(TAG + "showNextVideo mSelectIndex:" + mSelectIndex);
        mCurrentVideoFile = mVideoList.get(mSelectIndex);
        startPlayContent(0, false);
    }

    /**
     * Sets mMediaUrl and mMediaTitle for the current item. For content type 1 it also derives the
     * folder used for the .srt scan and the duration; for other types it refreshes from mVideoInfo
     * and sets mLastTimeIsRTT. Exceptions are logged, leaving whatever fields were set before the
     * failure.
     */
    private void refreshVideoInfo() {
        DebugLog.log(TAG + "refreshVideoInfo");
        try {

            if (mContentType == 1) {
                String folderPath = "";
                if (mVideoInfo != null) {
                    mMediaUrl = mVideoInfo.getMediaURL();
                } else {
                    mMediaUrl = CommonResource.getLocalFileUrl(mCurrentVideoFile, false);
                }

                // A content URI cannot be used as a file URL, so the item's path becomes the URL
                // and the title comes from the content resolver.
                if (mMediaUrl.contains("content:")) {
                    mMediaUrl = mCurrentVideoFile.getPath();

                    Uri uri = Uri.parse(mMediaUrl);
                    mMediaTitle = CommonResource.getFileNameByUri(uri, mActivity.getContentResolver());
                    folderPath = CommonResource.getFolderPath(mMediaUrl);
                } else if (mMediaUrl.contains("file:/")) {
                    if (mCurrentVideoFile != null) {
                        mMediaTitle = mCurrentVideoFile.getName();
                        folderPath = mCurrentVideoFile.getOriginalPath();
                    } else {
                        mMediaTitle = CommonResource.getFileName(mMediaUrl);
                        folderPath = CommonResource.getFolderPathByFileStting(mMediaUrl);
                    }

                    if (mMediaUrl.startsWith("file://")) {
                        mMediaUrl = mMediaUrl.substring(7);
                    }
                } else if (mMediaUrl.contains("share.cgi?")) {
                    if (mCurrentVideoFile != null) {
                        mMediaTitle = mCurrentVideoFile.getName();
                    }
                    folderPath = CommonResource.getFolderPath(mMediaUrl);
                } else {
                    // Example: ".../movies/a.mkv" gives the title "a.mkv"; a URL whose only slash
                    // is at index 0, or with none, keeps the previous title.
                    int index = mMediaUrl.lastIndexOf("/");
                    if (index > 0) {
                        mMediaTitle = mMediaUrl.substring(index + 1, mMediaUrl.length());
                    }

                    folderPath = CommonResource.getFolderPath(mMediaUrl);
                }

                if (mCurrentVideoFile != null) {
                    if (!mCurrentVideoFile.getDuration().isEmpty()) {
                        // The duration string holds seconds; "125" gives 125000 ms. A non-numeric
                        // value throws and is caught by the outer handler.
                        mLocalMediaDuration = Integer.valueOf(mCurrentVideoFile.getDuration()) * 1000;
                    }
                }

                checkDownloadFolderSubTitleFile(folderPath);

            } else {
                // For NAS content nothing is refreshed until mVideoInfo exists; the title requires
                // mCurrentVideoFile to be non-null.
                if (mVideoInfo != null) {
                    mMediaTitle = mCurrentVideoFile.getName();

                    if (mVideoInfo != null) {
                        mMediaUrl = mVideoInfo.getMediaURL();
                    } else {
                        if (mCurrentVideoFile != null) {
                            mMediaUrl = mCurrentVideoFile.getHttpPath();
                        }
                    }


                    // Only transcoded streams that need seek callbacks count as real-time for
                    // later quality switches.
                    if (mVideoInfo.isRealTimeTranscode() && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                        mLastTimeIsRTT = true;
                    } else {
                        mLastTimeIsRTT = false;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);

        }
        DebugLog.log(TAG + "refreshVideoInfo mMediaUrl:" + mMediaUrl);
    }

    /**
     * Looks for local subtitles beside a video: every .srt in folderPath whose base name equals
     * the title without its extension. It always clears previous subtitles first, even when it
     * returns early.
     */
    private void checkDownloadFolderSubTitleFile(String folderPath) {
        try {
            resetSubtitle();
            if (folderPath.isEmpty() || mMediaTitle.isEmpty()) {
                return;
            }

            String videoFileName = mMediaTitle;
            // Example: "movie.mp4" gives "movie"; a title whose only dot is its first character,
            // such as ".mp4", is kept whole.
            if (mMediaTitle.lastIndexOf(".") > 0) {
                videoFileName = mMediaTitle.substring(0, mMediaTitle.lastIndexOf("."));
            }

            File file = new File(folderPath);
            if (!file.exists()) {
                return;
            }

            // Accepts names with a dot after the first character whose final extension is exactly
            // ".srt"; the comparison is case-sensitive.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    if (name.lastIndexOf('.') > 0) {
                        // get last index for '.' char
                        int lastIndex = name.lastIndexOf('.');

                        // get extension
                        String str = name.substring(lastIndex);

                        // match path name extension
                        if (str.equals(".srt")) {
                            return true;
                        }

                    }
                    return false;
                }
            });


            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File subtitleFile = files[i];
                    int index = subtitleFile.getName().lastIndexOf('.');
                    // Example: "movie.srt" gives "movie" and matches "movie.mp4"; "movie.en.srt"
                    // gives "movie.en" and does not.
                    String filterName = subtitleFile.getName().substring(0, index);
                    DebugLog.log(TAG +"SubTitle filterName: " + filterName);
                    if(filterName.equals(videoFileName)){
                        SubtitleInfoItem subtitleItem = new SubtitleInfoItem();
                        subtitleItem.setSubtitleFilePath(subtitleFile.getPath());
                        if(mSubtitleInfoList!=null){
                            mSubtitleInfoList.add(subtitleItem);
                        }
                    }


                }

                // Pushed whenever the folder could be listed, so the player gets an empty subtitle
                // entry when nothing matched.
                setSubtitleToVLC();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes mSubtitleInfoList to the fragment, which must be non-null here. Only the first entry
     * gets the true flag; an empty list sends empty path and name with true.
     */
    private void setSubtitleToVLC() {
        DebugLog.log(TAG + "setSubtitleToVLC mSubtitleInfoList size:" + mSubtitleInfoList.size());

        if (mSubtitleInfoList.size() > 0) {
            for (int i = 0; i < mSubtitleInfoList.size(); i++) {
                mPlayerFragment.setImportSubtitle(mSubtitleInfoList.get(i).getSubtitleFilePath(),mSubtitleInfoList.get(i).getSubtitleDisplayName(),i==0);
            }
        } else {
            mPlayerFragment.setImportSubtitle("","",true);
        }
    }

    private void checkVideoSubtitleExist(long startPos) {
        DebugLog.log(TAG + "checkVideoSubtitleExist");

        // A new task per call; an AsyncTask instance can only be executed once.
        mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask(startPos);
        if (mDownloadSubTitleAsyncTask != null) {
            mDownloadSubTitleAsyncTask.execute();
        }
    }

    /**
     * Prepares subtitles off the main thread and then starts playback in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private class DownloadSubTitleAsyncTask extends AsyncTask<Long, Void, Boolean> {
        private long offset = 0;

        public DownloadSubTitleAsyncTask(long offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mOpenFullPlayerMode) {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(true);
                }
            } else {
                if (mVideoPlayerStatusListener != null) {
                    mVideoPlayerStatusListener.onProgressBarShow(true);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Long... params) {

            // Content type 1 gets its subtitles from the folder scan in refreshVideoInfo, so only
            // other types download from the NAS here. The result is always false and onPostExecute
            // does not use it.
            if (mContentType == 1) {

            } else {
                downloadRealtimeSubtitle("0");
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            DebugLog.log(TAG + "onPostExecute");
            if (mPlayerFragment!=null) {
                // Local subtitles were already pushed during refreshVideoInfo; NAS subtitles just
                // downloaded are pushed here.
                if (mContentType != 1) {
                    setSubtitleToVLC();
                }
                mPlayerFragment.updateSeekControl(VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession),
                        VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession));
                mPlayerFragment.showControlBarLayout(false);
                // Starts playback of the resolved URL with the quality choices and position 0;
                // subtitles travel separately through setImportSubtitle.
                mPlayerFragment.playLocation(mMediaUrl,mMediaTitle,mQualityList, mQualityListIndex, (ArrayList<SubtitleInfoItem>) null, 0);
            }
        }
    }

    /**
     * Rebuilds mSubtitleInfoList from the NAS: lists the video's subtitles, downloads each for the
     * given offset, and keeps those that arrived non-empty. It holds mSubtitleLock so the subtitle
     * task and a seek worker cannot rebuild the lists at the same time. Returns whether any
     * subtitle can be shown.
     */
    private boolean downloadRealtimeSubtitle(String offset) {
        synchronized (mSubtitleLock) {
        DebugLog.log(TAG + "0401 downloadRealtimeSubtitle offset:" + offset);
        boolean canBeShown = false;
        resetSubtitle();

        // resetSubtitle has just cleared this list, so the check always passes and the list is
        // fetched again on every call.
        if (mSubtitleFromNasList.size() == 0) {
            getSubtitleNameFromNAS();
        }

        for (int i = 0; i < mSubtitleFromNasList.size(); i++) {
            SubtitleInfoItem subtitleItem = new SubtitleInfoItem();
            subtitleItem.setSubtitleDisplayName(mSubtitleFromNasList.get(i).getSubtitleDisplayName());
            subtitleItem.setSubtitlePathName(mSubtitleFromNasList.get(i).getSubtitlePathName());
            subtitleItem.setModifyTime(mSubtitleFromNasList.get(i).getModifyTime());
            // The loading flag is set only around the blocking download call and cleared right
            // after it.
            ListController.isloading = true;
            downloadSubtitleFile = ListController.downloadRealtimeSubtitlefromServer(mSession, mCurrentFolderPath,
                    subtitleItem.getSubtitleDisplayName(), subtitleItem.getSubtitleDisplayName(), offset, subtitleItem.getModifyTime());
            ListController.isloading = false;

            // A null or zero-length file means that subtitle was not available for this offset; it
            // is skipped and the loop continues.
            if (downloadSubtitleFile != null && downloadSubtitleFile.length() > 0) {
                subtitleItem.setSubtitleFilePath(downloadSubtitleFile.getPath());
                canBeShown = true;
            }
            if (mSubtitleInfoList != null && downloadSubtitleFile != null && downloadSubtitleFile.length() > 0) {
                mSubtitleInfoList.add(subtitleItem);
            }

        }

        return canBeShown;
        }
    }

    /**
     * Asks the NAS for the subtitle names of the current video and fills mSubtitleFromNasList. It
     * needs mSession and mCurrentVideoFile; any failure, including a missing "datas" key, is
     * logged and leaves the list unchanged.
     */
    public void getSubtitleNameFromNAS() {
        try {
            // URLEncoder turns spaces into '+'; replaceBlank rewrites them so "My Movie.mp4" is
            // sent as "My%20Movie.mp4".
            String tempPath = replaceBlank(URLEncoder.encode(mCurrentFolderPath, "UTF-8"));
            String tempFileName = replaceBlank(URLEncoder.encode(mCurrentVideoFile.getName(), "UTF-8"));
            String mySID = CommonResource.getCgiConnectSid(mSession, mCurrentFolderPath);
            String urlPath = CommonResource.getCgiType(mSession.getServer(), mCurrentFolderPath);

            // The CGI type returned for the folder is placed right before "func=", so the request
            // becomes the host's cgi-bin script with the subtitle list query.
            String urlFull = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/cgi-bin/" + urlPath
                    + "func=subtitle" + "&sid=" + mySID + "&subfunc=" + "list&index=0" + "&path=" + tempPath + "&file_name=" + tempFileName;

            String response = HttpRequestHelper.get(urlFull, mSession);
            JSONObject jsonObject = new JSONObject(response);

            // "datas" is read as a string and parsed again as a JSON array of entries with
            // optional "name" and "m_time" keys.
            String datas = jsonObject.getString("datas");
            JSONArray array = new JSONArray(datas.toString());
            // Cleared only after the response parsed, so a failed request leaves the previous
            // entries.
            mSubtitleFromNasList.clear();

            for (int i = 0; i < array.length(); i++) {
                // An entry without "name" is still added, with its name fields left unset.
                SubtitleInfoItem subtitleItem = new SubtitleInfoItem();
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("name")) {
                    subtitleItem.setSubtitleDisplayName(obj.getString("name"));
                    subtitleItem.setSubtitlePathName(obj.getString("name"));
                }
                if (obj.has("m_time")) {
                    subtitleItem.setModifyTime(obj.getString("m_time"));
                }
                mSubtitleFromNasList.add(subtitleItem);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Clears all subtitle state: the downloaded-file reference and both lists.
     */
    private void resetSubtitle() {
        downloadSubtitleFile = null;
        mSubtitleInfoList.clear();
        mSubtitleFromNasList.clear();
    }

    /**
     * Turns each '+' into "%20". A literal plus was already encoded as "%2B", so only encoded
     * spaces change. str must not be null.
     */
    public static String replaceBlank(String str) {
        if (str.contains("+")) {
            str = str.replace("+", "%20");
        }
        return str;
    }

    // Downloads the subtitles for the target position, then hands the new url to the player
    private class ProcessSeekStep implements Runnable {
        /**
         * seekTime is in milliseconds. seekUrl is stored for the start-second query;
         * seekTransferUrl is the URL sent to the player.
         */
        private long seekTime = 0;
        private String seekUrl = "";
        private String seekTransferUrl = "";
        /**
         * Volatile so a stopThread call from the main thread is seen by the worker between steps.
         */
        private volatile boolean isRunning = true;
        private boolean isRealTimeCase = true;

        public ProcessSeekStep(long time, String url, String transferUrl, boolean rtt_case) {
            seekTime = time;
            seekUrl = url;
            seekTransferUrl = transferUrl;

            isRealTimeCase = rtt_case;
        }

        /**
         * Runs on its own thread: downloads subtitles for the target, then posts the URL to
         * playLocationHandler for real-time streams or to changeLocationHandler otherwise.
         * isRunning is checked before and after the slow download so a superseded step posts
         * nothing.
         */
        public void run() {
            if (isRunning) {

                DebugLog.log(TAG + "ProcessSeekStep() seekTime:" + seekTime);
                DebugLog.log(TAG + "ProcessSeekStep() seekUrl:" + seekUrl);
                DebugLog.log(TAG + "ProcessSeekStep() seekTransferUrl:" + seekTransferUrl);

                long newPos = seekTime;

                if (!isRunning) {
                    return;
                }

                DebugLog.log("[VideoStreamingController]---4. playUrl download subtitle, newPos = " + newPos);
                if (isRealTimeCase) {
                    // Real-time streams get subtitles for the target position, passed as the
                    // millisecond value in text; other streams use offset "0".
                    downloadRealtimeSubtitle(String.valueOf(newPos));
                } else {
                    downloadRealtimeSubtitle("0");
                }

                if (!isRunning) {
                    return;
                }

                DebugLog.log("[VideoStreamingController]---5. playUrl +++++");
                Message msg = Message.obtain();
                if (isRealTimeCase) {
                    if (msg != null) {
                        msg.obj = seekTransferUrl;
                        DebugLog.log("[VideoStreamingController]---6. playUrl transferLoaction: " + seekTransferUrl);

                        // A zero position is sent as -1; example: seekTime 0 gives arg1 -1, while
                        // seekTime 95500 gives arg1 95500.
                        if (newPos == 0) {
                            msg.arg1 = -1;
                        } else {
                            msg.arg1 = (int) newPos;
                        }
                            // Stored before posting because the thread started by
                            // playLocationHandler reads these fields.
                            mSeekUrlGetPos = seekUrl;
                            mSeekOffsetGetPos = seekTime;
                    }
                    // Synchronized with stopThread, so once stopThread has returned this block
                    // either already posted or will not post; callers then clear the handler
                    // queue.
                    synchronized (this) {
                        if (!isRunning) {
                            return;
                        }
                        playLocationHandler.sendMessage(msg);
                    }
                } else {
                    // not real-time: switch to the new source at the given position
                    if (msg != null) {
                        // Non-real-time switch: the position goes as is, including 0, and
                        // changeLocationHandler resumes the new URL there.
                        msg.obj = seekTransferUrl;
                        msg.arg1 = (int) seekTime;
                    }
                    synchronized (this) {
                        if (!isRunning) {
                            return;
                        }
                        changeLocationHandler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * Only sets the flag; a download already in progress finishes, and the checks in run stop
         * the step afterwards.
         */
        public synchronized void stopThread() {
            isRunning = false;
        }
    }

    /**
     * Asks the NAS where transcoding actually started by switching the URL's function to
     * get_start_second, and returns that time in milliseconds. Returns -1 when the URL has no such
     * function, the response is empty, or anything fails.
     */
    public static long getSeekPosFromNAS(String url) {
        long newPos = -1;
        try {
            String tempUrlFull = url.replace("func=get_viewer", "func=get_start_second");

            DebugLog.log("[VideoStreamingController]--- 12345 destUrl: " + tempUrlFull);
            String xmlString = HttpRequestHelper.get(tempUrlFull, mSession);

            DebugLog.log("[VideoStreamingController]--- 12345 xmlString: " + xmlString);
            String seek_value = "0";

            // An empty response keeps -1. A JSON reply without "start_second" throws and is
            // caught, also giving -1.
            if (!xmlString.equals("")) {
                JSONObject jsonObject = new JSONObject(xmlString);
                String sec = jsonObject.getString("start_second");
                if (sec != null && !sec.isEmpty()) {
                    int pos = sec.indexOf(".");
                    if (pos > 0) {
                        String value01 = sec.substring(0, pos);
                        String value02 = sec.substring(pos + 1);
                        // The fraction is cut or padded to three digits and appended; example:
                        // "12.34567" gives 12345, and "12.5" gives "12"+"500", 12500.
                        if (value02.length() > 3) {
                            seek_value = value01 + value02.substring(0, 3);
                        } else {
                            seek_value = value01 + (value02 + "000").substring(0, 3);
                        }
                    } else if (pos < 0) {
                        seek_value = sec + "000";
                    }
                    // A whole-second value such as "7" becomes 7000. A value starting with the
                    // dot, such as ".5", keeps "0" and returns 0.
                    newPos = Integer.parseInt(seek_value);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return newPos;
    }

    /**
     * Main-thread side of a real-time seek. It pushes subtitles, plays the transcoded URL with the
     * requested offset, records it as the playing URL, and then corrects the offset from the NAS
     * on a background thread.
     */
    private Handler playLocationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                setSubtitleToVLC();
                mMediaUrl = msg.obj.toString();
                DebugLog.log(TAG + "seek seekOffset msg.arg1:" + msg.arg1);
                mPlayerFragment.playLocation(msg.obj.toString(),mMediaTitle,mQualityList, mQualityListIndex, (ArrayList<SubtitleInfoItem>) null, msg.arg1);
                mMediaPreviousUrl = mMediaUrl;


                // The start-second request blocks on the network, so it runs on a new thread and
                // posts its result to updateSeekOffsetHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("[VideoStreamingController]---7. playUrl seekUrl: " + mSeekUrlGetPos);
                        DebugLog.log("[VideoStreamingController]---8. playUrl mSeekOffsetGetPos: " + mSeekOffsetGetPos);
                        long newPos = getSeekPosFromNAS(mSeekUrlGetPos);

                        // If the NAS gives no position above 0, the requested offset is used
                        // instead.
                        if (newPos <= 0) {
                            newPos = mSeekOffsetGetPos;
                        }
                        DebugLog.log("[VideoStreamingController]---8. playUrl newPos: " + newPos);

                        Message offsetMessage = Message.obtain();
                        if (offsetMessage != null) {
                            // As in ProcessSeekStep, 0 is sent as -1; example: a NAS reply of
                            // "30.25" gives arg1 30250.
                            if (newPos == 0) {
                                offsetMessage.arg1 = -1;
                            } else {
                                offsetMessage.arg1 = (int) newPos;
                            }
                        }
                        DebugLog.log("0320 playLocationHandler offsetMessage.arg1: "+ offsetMessage.arg1);
                        updateSeekOffsetHandler.sendMessage(offsetMessage);
                    }
                }).start();
            }
        }

    };

    /**
     * Main-thread side of a non-real-time switch: pushes subtitles and resumes the new URL at arg1
     * milliseconds, with the third argument true.
     */
    private Handler changeLocationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setSubtitleToVLC();
                mMediaUrl = msg.obj.toString();
                mPlayerFragment.changeLocation(msg.obj.toString(),msg.arg1,true);
            }
        }
    };

    /**
     * Hands the offset measured by the NAS to the fragment; -1 stands for a zero position.
     */
    private Handler updateSeekOffsetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log(TAG + "updateSeekOffsetHandler() time:" + msg.arg1);
                mPlayerFragment.updateSeekOffset(msg.arg1);
            }
        }
    };

    /**
     * Target of handlePlayError's delayed message; its switch has no cases, so received messages
     * have no further effect.
     */
    private Handler mStreamingHandlerCallback = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                switch (msg.what) {
                }

            }
        }
    };

    private Context mContext = null;
    private int mVideoPlayerStatus = 0;

    /**
     * Returns the raw state set by onPlayerPlay, onPlayerPause and clearPlaylist;
     * mVideoPlayerStatus, set by updatePlayerStatus, is separate.
     */
    @Override
    public int getPlayBackStatus() {
        return mPlaybackState;
    }

    /**
     * Only moves the index; updateCurrentVideoEntry must follow for mCurrentVideoFile to match.
     */
    public void updatePlayIndex(int mode) {
        mSelectIndex = mode;
    }

    /**
     * The index must be within the list when it is not empty, or get throws.
     */
    public void updateCurrentVideoEntry() {
        if (mVideoList.size() > 0) {
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    @Override
    public int getDuration() {
        if (mPlayerFragment != null) {
            return (int) mPlayerFragment.getDuration();
        }
        return 0;
    }

    @Override
    public int getRepeatMode() {
        return 0;
    }

    @Override
    public void setRepeatMode(int repmode) {

    }

    @Override
    public int getShuffleMode() {
        return 0;
    }

    @Override
    public void setShuffleMode(int shufmode) {

    }

    /**
     * Leaves mSelectIndex and mMediaUrl as they are; the title becomes "N/A" and the state returns
     * to its initial value.
     */
    @Override
    public void clearPlaylist() {
        DebugLog.log(TAG + "==============clearPlaylist=================");
        mVideoList.clear();
        mPlaybackState = 24;
        mCurrentVideoFile = null;

        mMediaTitle = "N/A";
    }

    /**
     * indexOf compares with equals; an item not in the list sets mSelectIndex to -1. Status 4 is
     * reported to the listener.
     */
    private void playback(FileItem fileItem) {
        DebugLog.log("0828 VideoStreaming playback(FileItem fileItem)");

        mCurrentVideoFile = fileItem;
        if (mVideoList != null) {
            mSelectIndex = mVideoList.indexOf(mCurrentVideoFile);
        }
        updatePlayerStatus(4);
    }

    @Override
    public void play(FileItem fileItem) {
        DebugLog.log("0828 VideoStreaming play(FileItem fileItem) ");
        playback(fileItem);
    }

    private void playback(FileItem fileItem, int seekPos) {
        DebugLog.log("0828 VideoStreaming playback(FileItem fileItem, int seekPos)");

        mCurrentVideoFile = fileItem;
        // Kept for switchMultiZone, which rebuilds the seek URL from this position. mSelectIndex
        // is not updated on this path.
        mChromecastSeekBarPos = seekPos;

        mCurrentVideoFile.getExtention();
        updatePlayerStatus(4);
    }

    @Override
    public void play(FileItem fileItem, int seekPos) {
        DebugLog.log("0828 VideoStreaming play(FileItem fileItem, int seekPos) ");
        playback(fileItem, seekPos);
    }

    /**
     * Stores the status and forwards it to the listener if one is set.
     */
    private void updatePlayerStatus(int status) {
        mVideoPlayerStatus = status;
        if(mVideoPlayerStatusListener !=null){
            mVideoPlayerStatusListener.onPlayerStatusChanged(mVideoPlayerStatus);
        }
    }

    @Override
    public void release() {

    }

    /**
     * Falls back to the first list item only when no file is current and the state is 0 or 3; the
     * fallback is kept as the current file.
     */
    @Override
    public FileItem getCurrentPlaybackFile() {
        if (mCurrentVideoFile == null) {
            if (mVideoList.size() > 0) {
                if (mPlaybackState == 0 || mPlaybackState == 3) {
                    mCurrentVideoFile = mVideoList.get(0);
                }
            }
        }
        return mCurrentVideoFile;
    }

    public QCL_Session getSession() {
        return mSession;
    }

    /**
     * Static, so the new session is seen by every controller; mServer follows it only when the
     * session has a server.
     */
    public void setSession(QCL_Session session) {
        mSession = session;
        if (mSession != null && mSession.getServer() != null) {
            mServer = mSession.getServer();
        }
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public static VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public static void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public static String getIsAdmin() {
        return mIsAdmin;
    }

    public static void setIsAdmin(String isAdmin) {
        mIsAdmin = isAdmin;
    }

    public static String getCurrentFolderPath() {
        return mCurrentFolderPath;
    }

    /**
     * Static; the path is first passed through CommonResource.getTeamFolderPath before it is
     * stored.
     */
    public static void setCurrentFolderPath(String folderPath) {
        mCurrentFolderPath = CommonResource.getTeamFolderPath(folderPath);
    }

    /**
     * Null or empty ids are ignored, keeping the id derived in initStreamingContent.
     */
    public void setServerId(String serverId) {
        if (serverId != null && !serverId.isEmpty()) {
            mServerId = serverId;
        }
    }

    /**
     * Replaces the entry in place; an index outside the list makes ArrayList.set throw.
     */
    @Override
    public void changeAudioListData(int playingAudioIndex, FileItem playingAudioFile) {
        if (mVideoList != null) {
            mVideoList.set(playingAudioIndex, playingAudioFile);
        }
    }

    private void notifyChange(int change) {
       if(mVideoPlayerStatusListener !=null){
           mVideoPlayerStatusListener.notifyChange(change);
       }
    }

    /**
     * Inserts items at the front (mode 0), right after the current item (mode 1) or at the end
     * (any other mode), then notifies the listener with 65536. The block holds the controller's
     * monitor, which deletePlaylistItems also takes. mSelectIndex is not shifted.
     */
    @Override
    public void addPlaylistItems(ArrayList<FileItem> list, int mode) {
        synchronized (this) {
            // 0: add to front
            // 1: add after the current item
            // other: add to end
            if (mode == 1) {

                int curIndex = -1;

                if (mVideoList != null) {


                    if (mCurrentVideoFile != null) {
                        for (int i = 0; i < mVideoList.size(); i++) {
                            // Identity comparison, so the current entry is found even if another
                            // item compares equal to it.
                            if (mCurrentVideoFile == mVideoList.get(i)) {
                                curIndex = i;
                                break;
                            }
                        }
                    }
                    // If the current item is not in the list, curIndex stays -1 and addIndex 0
                    // inserts at the front of a non-empty list; example: current at 2 in a list of
                    // 5 inserts at 3.
                    int addIndex = curIndex + 1;
                    if (addIndex < mVideoList.size()) {
                        addToPlayList(list, addIndex);

                    } else {
                        if (mVideoList.size() == 0) {
                            addToPlayList(list, 0);
                        } else {
                            // Current item is last: MAX_VALUE is clamped to the list size in
                            // addToPlayList, so the items are appended.
                            addToPlayList(list, Integer.MAX_VALUE);
                        }
                    }
                }

            } else if (mode == 0) {
                addToPlayList(list, 0);
            } else {
                addToPlayList(list, Integer.MAX_VALUE);
            }
            notifyChange(65536);
        }
    }

    /**
     * Inserts the items in order starting at position, clamped to 0 to size; example: position
     * MAX_VALUE with 5 items present becomes 5, an append.
     */
    private void addToPlayList(ArrayList<FileItem> list, int position) {
        final int addLen = list.size();
        int oldSize = 0;
        if (position < 0) {
            position = 0;
        } else {
            if (mVideoList != null) {
                oldSize = mVideoList.size();
            }
        }
        // Grows the backing array once before the loop instead of on each insert.
        ensurePlayListCapacity(oldSize + addLen);

        if (position > oldSize) {
            // The caller wants to tack on to the end of the playlist
            position = oldSize;
        }

        // Each item goes to position + i, so the inserted block keeps the order of the argument
        // list.
        for (int i = 0; i < addLen; i++) {
            mVideoList.add(position + i, list.get(i));
        }

        mFirstItem = true;
    }

    /**
     * Creates the list if it is missing and reserves room for size entries when that exceeds the
     * current count.
     */
    private void ensurePlayListCapacity(int size) {
        if (mVideoList == null) {
            mVideoList = new ArrayList<FileItem>();
        }
        if (size > mVideoList.size()) {
            mVideoList.ensureCapacity(size);
        }
    }

    /**
     * Removes every occurrence of each given object by identity, scanning backwards so removals do
     * not shift entries not yet checked. An emptied playlist also resets title, state and current
     * file.
     */
    @Override
    public void deletePlaylistItems(ArrayList<FileItem> deleteList) {
        synchronized (this) {
            if (deleteList != null && deleteList.size() > 0) {
                for (FileItem fileItem : deleteList) {
                    for (int i = mVideoList.size() - 1; i >= 0; i--) {
                        if (fileItem == mVideoList.get(i)) {
                            mVideoList.remove(i);
                        }
                    }
                }
            }
            if (mVideoList.size() == 0) {
                clearPlaylist();
            }
        }
    }

    @Override
    public void setErrorListener(AudioErrorListener audioErrorListener) {
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public int getCurrentVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    /**
     * Read from the fragment and truncated to int; with no fragment it returns 0.
     */
    @Override
    public long getPositionWithAppendOffset() {
        if (mPlayerFragment != null) {
            return (int) mPlayerFragment.getPlayTimeWithAppendOffset();
        } else {
            return 0;
        }
    }

    @Override
    public long getDurationWithAppendOffset() {
        if (mPlayerFragment != null) {
            return (int) mPlayerFragment.getDurationWithAppendOffset();
        } else {
            return 0;
        }
    }

    /**
     * Any exception from the fragment is printed and reported as position 0.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if (mPlayerFragment != null) {
                return (int) mPlayerFragment.getPlayTime();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void connectDevice(String uniqueId, String address) {

    }

    @Override
    public void disconnectDevice(String uniqueId, String address) {

    }

    /**
     * These download-URL builders return null for video streaming.
     */
    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fileItem, int size) {
        return null;
    }

    /**
     * Returns the live list, so callers that change it change the playlist.
     */
    @Override
    public ArrayList<FileItem> getPlaylist() {
        return mVideoList;
    }

    /**
     * Quality labels for the dialog and the selected index; null means no choices. Filled by
     * generateVideoQuality and cleared for non-NAS content.
     */
    protected String mQualityList[] = null;
    protected int mQualityListIndex = 0;

    @Override
    public String getCurrentPlaybackPath() {
        try {
            DebugLog.log("0512 getCurrentPlaybackPath : " + mMediaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMediaUrl;
    }

    @Override
    public String getCurrentPlaybackTitle() {
        try {
            DebugLog.log("0512 getCurrentPlaybackTitle : " + mMediaTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMediaTitle;
    }

    /**
     * mMediaUrl is the URL last sent to or chosen for the player; mMediaPreviousUrl is the one
     * actually loaded, used to skip reloading the same stream.
     */
    protected String mMediaUrl = "";
    protected String mMediaPreviousUrl = "";
    protected String mMediaTitle = "";
    /**
     * Duration in milliseconds from the FileItem, set only for content type 1.
     */
    private long mLocalMediaDuration = 0;

    @Override
    public FileItem resetToFirstPlaybackFile() {
        return null;
    }

    /**
     * Names and modify times listed by the NAS for the current video; downloadRealtimeSubtitle
     * turns them into downloaded files.
     */
    protected ArrayList<SubtitleInfoItem> mSubtitleFromNasList = new ArrayList<SubtitleInfoItem>();
    /**
     * Guards both subtitle lists during a NAS rebuild; only downloadRealtimeSubtitle takes it.
     */
    private final Object mSubtitleLock = new Object();

    @Override
    public int getPlayerStatus() {
        return 0;
    }

}
