/*
 * Drives playback on a remote renderer chosen by a render ID. Play, pause, seek, skip, volume and
 * playlist commands go through ListController on short-lived worker threads, and the renderer's
 * state is mirrored back to a status listener and an optional player fragment. A polling thread
 * fetches the renderer status about once a second, turns it into integer player-status codes,
 * detects track and playlist changes, and posts UI work to main-thread handlers. Most commands
 * post message 7 to updatePlaybackStatusHandler so polling runs, report code 9 or 4, make the
 * remote call, then report 5 followed by 1 or 3. The playlist, current file and select index are
 * shared by the polling thread, the command threads and the main thread, with locks on the list or
 * the controller in places. When currentPlaybackFileType is 2, it also resolves a stream URL and
 * quality list and asks the fragment to play that URL itself.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class DmcController implements MediaPlayerInterface {
    private static final String TAG = "ChromecastController - 0409 ";
    /**
     * Compared case-insensitively with the status field of a fetched QCL_DmcPlayerStatus, and only
     * after getDmcPlaybackStatus has returned 0.
     */
    private static final String STATUS_SUCCESS = "0";
    /**
     * When the fetched status equals this value, the poll adopts the result and reports codes 22
     * and then 0 instead of reading play state from it.
     */
    private static final String STATUS_RENDER_NOT_FOUND = "-4";
    private FileItem mCurrentPlaybackFile = null;
    private MediaPlayerStatusListener mPlayerStatusListener = null;
    private AudioErrorListener mPlayerErrorListener = null;
    /**
     * The field is never reassigned, so it also serves as a lock object. Its contents are always
     * replaced through clear and addAll, and getPlaylist returns this same object, so callers see
     * later changes.
     */
    private ArrayList<FileItem> mDmcPlayList = new ArrayList<>();
    private Context mContext = null;
    /**
     * Latest status fetched from the renderer. The poll replaces it only while
     * mPauseUpdatePlaybackStatus is false, and its current time is also advanced locally by one
     * second per tick while the state is PLAY and no fresh status arrives.
     */
    private QCL_DmcPlayerStatus mPlaybackStatus = null;
    /**
     * Last code handed to updatePlayerStatus or set by videoPlayerStatusChangeHandler.
     * updatePlayerStatus uses it to suppress repeats of a non-zero code.
     */
    private int mPlayerStatus = 0;
    /**
     * Loop mode as used by next and previous: 3 replays the same item, 2 wraps around at the ends
     * of the list, and any other value stops at the ends. reset restores it to 1.
     */
    private int mCurrentLoopStatus = 1;
    private int mCurrentShuffleStatus = 0;
    /**
     * Position of the current item in mDmcPlayList, with -1 meaning none chosen. updatePlayerInfo
     * turns -1 into 0 and clamps values past the end of the list.
     */
    private int mSelectIndex = -1;
    /**
     * Volume cache on a 0 to 100 scale. getCurrentVolume rescales the device value into it, and it
     * is returned while a volume or seek worker is still running.
     */
    private int mVolume = 50;
    /**
     * Position in seconds that getCurrentPosition falls back to when the renderer is neither
     * playing nor paused.
     */
    private int mLastPlayedTime = 0;
    /**
     * Consumed and reset to -1 only by operation code 7.
     */
    private int mPlayThenSeekPos = -1;
    private Thread mOperationThread = null;
    private Thread mOperationRepeatThread = null;
    private Thread mOperationSeekThread = null;
    private Thread mOperationPlaylistChangeThread = null;
    private Thread mUpdatePlayListThread = null;
    private Thread mUpdatePlaybackStatusThread = null;
    private Thread mUpdatePlaylistThread = null;
    /**
     * Starts true, so playlist requests posted with code 2 are ignored until a first fetch by
     * execution_getPlaylist clears it.
     */
    private boolean mGettingDmcCurrentPlayListFromServer = true;
    /**
     * Device volume scale. setDeviceInfo sets it to -1 when the given text is not an integer, and
     * -1 or 0 makes status message 31 disable the volume control.
     */
    private int MAX_VOLUME = 100;
    private boolean shouldDisableMultizoneDialogOnce = false;
    /**
     * True when no status fetch is in flight. The poll loop starts a new fetch only while it is
     * true and simulates progress otherwise.
     */
    private boolean mGetPlaybackStatusFinish = true;
    /**
     * Ends the poll loop at its next check. It is also set when the sleep between polls is
     * interrupted.
     */
    private boolean mStopUpdatePlaybackStatus = false;
    /**
     * While true, the poll loop skips fetching, marks the cached status as STOP and interrupts any
     * fetch in flight. Fetched results are also not stored into mPlaybackStatus while it is set.
     */
    private boolean mPauseUpdatePlaybackStatus = false;
    /**
     * While true, getRepeatMode returns the locally set mode instead of the device's repeat mode.
     */
    private boolean mSetRepeatModeProcessing = false;
    private boolean mNowPlayingListReady = false;
    private boolean mPlayerStatusReady = false;
    private String mRenderID = "";
    private String mDeviceType = "";
    private String mPlayListTitle = "";
    private String mServerId = "";
    private QCL_Session mSession = null;
    /**
     * The static fields below are shared by every DmcController instance, so setting them through
     * one instance affects all the others.
     */
    private static VideoInfo mVideoInfo;
    private static String mMediaMime = "";
    private Activity mActivity = null;
    private QnapPlayListPlayerFragment mPlayerFragment = null;
    private static String mIsAdmin = "1";
    private static String mCurrentFolderPath = "";
    private int mContentType = 0;
    private String mMediaPreviousUrl = "";
    private String mMediaUrl = "";
    protected String mMediaTitle = "";
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    protected String[] mQualityList = null;
    protected int mQualityListIndex = 0;
    /**
     * Static and shared by all instances. Value 2 enables the video paths (time updates, volume
     * messages, player refresh), and value 2 or 3 enables volume sync from the poll.
     */
    private static int currentPlaybackFileType;

    private Handler mHandlerCallback = null;

    /**
     * The fragment starts unset, so fragment updates are skipped until setPlayerFragment is
     * called.
     */
    public DmcController(Context context, String renderID, String deviceType) {
        mContext = context;
        mRenderID = renderID;
        mDeviceType = deviceType;
        mPlayerFragment = null;
        DebugLog.log("[DmcController] construct DmcController");
    }

    public void setPlayerFragment(QnapPlayListPlayerFragment playerFragment) {
        DebugLog.log("0828 setPlayerFragment mPlayerFragment !!!!!");
        mPlayerFragment = playerFragment;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Setting a new render target also raises shouldDisableMultizoneDialogOnce. A maxVolume of
     * "80" sets the scale to 80, while "" or any non-numeric text makes parseInt throw and leaves
     * -1.
     */
    public void setDeviceInfo(String renderID, String deviceType, String maxVolume){
        mRenderID = renderID;
        mDeviceType = deviceType;
        shouldDisableMultizoneDialogOnce = true;
        try {
            MAX_VOLUME = Integer.parseInt(maxVolume);
        }catch (Exception e){
            MAX_VOLUME = -1;
        }
    }

    public String getRenderID() {
        return mRenderID;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Either resets the fragment to an empty state or prepares the current item and starts local
     * playback through playLocationHandler. Every exception in this path is caught and logged.
     */
    public void updatePlayerInfo() {
        DebugLog.log("0828 updatePlayerInfo");
        try {
            if (mPlayerFragment == null) {
                DebugLog.log("0406 updatePlayerInfo (mPlayerFragment == null");
                return;
            }

            // With nothing queued and no current file, the fragment is stopped, switched to a
            // zero-valued multizone mode and titled N/A.
            if (mDmcPlayList.size() == 0 && mCurrentPlaybackFile == null) {
                if (mPlayerFragment != null) {
                    mPlayerFragment.showControlBarLayout(true);
                    mPlayerFragment.stop();
                    MultiZoneParam param = new MultiZoneParam(0, 0, 0);
                    mPlayerFragment.enableMultiZoneMode(param);
                    mPlayerFragment.updatePlayerTitle("N/A");
                }
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.updateMediaTitle("N/A");
                    mPlayerStatusListener.updateButtonStatus();
                    mPlayerStatusListener.updatePlayListStatus();
                }
            } else {

                // Clamps the select index, for example a list of 3 with index 5 becomes 2, and -1
                // becomes 0, so get() below stays in range.
                if (mDmcPlayList != null && mDmcPlayList.size() > 0 &&
                        mSelectIndex >= mDmcPlayList.size()) {
                    mSelectIndex = mDmcPlayList.size() - 1;
                }
                if (mSelectIndex == -1) {
                    mSelectIndex = 0;
                }

                if (mDmcPlayList.size() > 0 && mSelectIndex >= 0 && mSelectIndex < mDmcPlayList.size()) {
                    mCurrentPlaybackFile = mDmcPlayList.get(mSelectIndex);
                    // generateVideoQuality runs before refreshVideoInfo, and refreshVideoInfo then
                    // reads mVideoInfo to fill mMediaUrl and mMediaTitle.
                    generateVideoQuality(mCurrentPlaybackFile);
                    refreshVideoInfo();
                } else {
                    if (mDmcPlayList != null) {
                        DebugLog.log("mSelectIndex: " + mSelectIndex + ",mDmcPlayList = null");

                    } else {
                        DebugLog.log("mSelectIndex: " + mSelectIndex + ",mDmcPlayList.size() : " + mDmcPlayList.size());
                    }
                }

                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.updateMediaTitle(mMediaTitle);
                    mPlayerStatusListener.updateButtonStatus();
                    mPlayerStatusListener.updatePlayListStatus();
                }
                // mCurrentPlaybackFile can still be null here only when the list is non-empty but
                // the index check failed. An exception from this line is caught by the outer
                // handler.
                if (mCurrentPlaybackFile.getDuration().equals("") || mCurrentPlaybackFile.getDuration().equals("0")) {
                    // Duration unknown: fetch the file stat first, then start playback
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String folderPath;
                                if (mCurrentPlaybackFile.getOriginalPath() != null && !mCurrentPlaybackFile.getOriginalPath().isEmpty()) {
                                    folderPath = mCurrentPlaybackFile.getOriginalPath();
                                } else {
                                    folderPath = mCurrentFolderPath;
                                }
                                DebugLog.log(" video get duration folderPath:" + folderPath);
                                // Runs before the play message is posted, so playLocationHandler
                                // sees whatever this call leaves on the file. If it throws, no
                                // play message is sent.
                                ListController.getMediaFileStat(mSession, folderPath, mContext, null, mCurrentPlaybackFile);
                                playLocationHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }).start();
                } else {
                    playLocationHandler.sendEmptyMessage(0);
                }
            }

        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * Converts seconds to milliseconds for the fragment, for example 75 becomes 75000.
     */
    private void updateSeekTime(int currentSecond){
        if(mPlayerFragment != null) {
            mPlayerFragment.updateMultiZonePlayTime(currentSecond * 1000);
        }
    }

    /**
     * Bound to the looper of the thread that creates the controller, and it acts only when that
     * looper is the main one. It starts local playback of mMediaUrl at offset 0, with the duration
     * from getVideoDuration.
     */
    private Handler playLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mPlayerFragment != null) {
                    long duration = getVideoDuration(mCurrentPlaybackFile);
                    DebugLog.log("playLocationHandler !!! getVideoDuration:" + duration);
                    MultiZoneParam param = new MultiZoneParam(duration,
                            0, 0);
                    mPlayerFragment.showControlBarLayout(true);
                    DebugLog.log("0406 playLocationHandler !!! mMediaTitle:" + mMediaTitle);
                    DebugLog.log("0406 playLocationHandler !!! mMediaUrl:" + mMediaUrl);
                    mPlayerFragment.playLocation(mMediaUrl, mMediaTitle, null, 0, param);
                }
            }
        }
    };

    // Maps controller playback states to the player fragment's states
    protected void setPlaybackStatus(int status) {
        if (mPlayerFragment == null) {
            return;
        }
        // Any status other than 0, 1, 2 or 24 leaves the fragment state unchanged.
        switch (status) {
            case 0:
            case 24:
                mPlayerFragment.setPlayerState(1);
                break;
            case 1:
                mPlayerFragment.setPlayerState(2);
                break;
            case 2:
                mPlayerFragment.setPlayerState(3);
                break;
        }
    }

    /**
     * Bound to the main looper, so messages posted from the polling and command threads are
     * applied on the UI thread. Message 4 updates the fragment like 24 but leaves mPlayerStatus
     * unchanged.
     */
    private Handler videoPlayerStatusChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    setPlaybackStatus(24);
                    break;
                case 0:
                case 1:
                case 2:
                case 24:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(msg.what);
                    break;
                // Both codes rebuild the fragment's player state through updatePlayerInfo.
                // checkPlaylist posts code 29 after it replaces the playlist.
                case 8:
                case 29:
                    DebugLog.log("0828 updatePlayerInfo case MediaPlayerDefineValue.PLAYER_PLAYLIST_UPDATE");
                    updatePlayerInfo();
                    break;
                case 30:
                    DebugLog.log("0828 resetPlayListInfo MediaPlayerDefineValue.PLAYER_PLAYLIST_RESET 2");
                    resetPlayListInfo();
                    break;
                // Device volume is rescaled to a percentage. For example arg1 30 with MAX_VOLUME
                // 60 gives 50. An arg1 of -1, a MAX_VOLUME of -1, or a MAX_VOLUME of 0 disables
                // the control instead.
                case 31:
                    if(mPlayerFragment != null && currentPlaybackFileType == 2) {
                        if (msg.arg1 == -1 || MAX_VOLUME == -1) {
                            mPlayerFragment.enableVolumeControl(false);
                        } else {
                            if (MAX_VOLUME > 0) {
                                mPlayerFragment.enableVolumeControl(true);
                                mPlayerFragment.setVolumeSeekBarValue(msg.arg1 * 100 / MAX_VOLUME);
                            } else {
                                mPlayerFragment.enableVolumeControl(false);
                            }
                        }
                    }
                    break;
                // arg1 is the current position in seconds and arg2 the duration. Only the position
                // is forwarded, as milliseconds.
                case 28:
                    int currentSecond = msg.arg1 ;
                    int durationSecond = msg.arg2 ;
                    updateSeekTime(currentSecond);
                    break;
            }
        }
    };
    /**
     * Poll loop run by mUpdatePlaybackStatusThread. Each iteration starts at most one fetch
     * thread, or advances the cached time by one second if a fetch is still pending, and then
     * sleeps for one second.
     */
    private Runnable updatePlaybackStatusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread getDmcPlaybackStatusThread = null;
                mGetPlaybackStatusFinish = true;
                // The loop does nothing but sleep while mSession is null.
                while (!mStopUpdatePlaybackStatus) {
                    if (mSession != null) {
                        if (mPauseUpdatePlaybackStatus == false) {
                            // Nothing is polled while mNowPlayingListReady is true.
                            if (!mNowPlayingListReady) {
                                if (mGetPlaybackStatusFinish) {
                                    mGetPlaybackStatusFinish = false;
                                    // The fetch runs on its own thread so a slow request does not
                                    // stop the one-second tick. The loop keeps simulating progress
                                    // until mGetPlaybackStatusFinish is set again.
                                    getDmcPlaybackStatusThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                QCL_DmcPlayerStatus result = new QCL_DmcPlayerStatus();
                                                // A return of 0 means the request completed and
                                                // result was filled. Any other return falls through
                                                // to the offline branch, which reuses the previous
                                                // status.
                                                int playbackState = ListController.getDmcPlaybackStatus(mSession, mRenderID, result);
                                                if (playbackState == 0) {
                                                    if (result.getStatus().equalsIgnoreCase(STATUS_SUCCESS)) {
                                                        // When paused, the fresh result is dropped, and the
                                                        // checks below work on the previous mPlaybackStatus.
                                                        if (!mPauseUpdatePlaybackStatus) {
                                                            mPlaybackStatus = result;
                                                        }

                                                        checkCurrentPlayingFile(mPlaybackStatus);

                                                        // Runs once per reset, on the first successful
                                                        // status, and reports codes 12 and 22 in that order.
                                                        if (!mPlayerStatusReady) {
                                                            mPlayerStatusReady = true;
                                                            updatePlayerStatus(12);
                                                            updatePlayerStatus(22);
                                                            if (currentPlaybackFileType == 2) {
                                                                int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                                                int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
                                                                Message msg = Message.obtain();
                                                                msg.what = 28;
                                                                msg.arg1 = currentPosition;
                                                                msg.arg2 = duration;
                                                                videoPlayerStatusChangeHandler.sendMessage(msg);
                                                            }
                                                        }

                                                        if (mPlaybackStatus != null &&
                                                                (mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY") ||
                                                                        mPlaybackStatus.getPlayerState().equalsIgnoreCase("PAUSE") ||
                                                                        mPlaybackStatus.getPlayerState().equalsIgnoreCase("STOP"))) {

                                                            Message msg = Message.obtain();

                                                            // A playlist fetch is requested with code 1 when no
                                                            // local title is known yet or the remote title
                                                            // changed. Code 2 is used when the titles match but
                                                            // the local list is empty, and code 2 is ignored
                                                            // while a fetch is already running.
                                                            if (mPlayListTitle.isEmpty() && !mPlaybackStatus.getPlaylistTitle().isEmpty()) {
                                                                msg.obj = mPlaybackStatus.getPlaylistTitle();
                                                                msg.what = 1;
                                                                updateCurrentPlayingDmcPlayListHandelr.sendMessage(msg);
                                                            } else if (!mPlayListTitle.isEmpty() && !mPlaybackStatus.getPlaylistTitle().isEmpty() && !mPlayListTitle.equals(mPlaybackStatus.getPlaylistTitle())) {
                                                                msg.obj = mPlaybackStatus.getPlaylistTitle();
                                                                msg.what = 1;
                                                                updateCurrentPlayingDmcPlayListHandelr.sendMessage(msg);
                                                            } else if (!mPlaybackStatus.getPlaylistTitle().isEmpty() && mDmcPlayList.size() == 0) {
                                                                msg.obj = mPlaybackStatus.getPlaylistTitle();
                                                                msg.what = 2;
                                                                updateCurrentPlayingDmcPlayListHandelr.sendMessage(msg);
                                                            }

                                                        }
                                                        // Stored after every successful status, so the next
                                                        // poll compares against the latest remote title.
                                                        mPlayListTitle = mPlaybackStatus.getPlaylistTitle();
                                                        DebugLog.log("  0405 updatePlaybackStatusRunnable mPlayListTitle:" + mPlayListTitle);
                                                        // The renderer playing content of the app type
                                                        // checked here reports code 1. Otherwise a non-empty
                                                        // local list reports code 2, and an empty one
                                                        // reports code 0.
                                                        if (mPlaybackStatus != null &&
                                                                mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY") &&
                                                                mPlaybackStatus.getAppType().equalsIgnoreCase("FileStation")) {
                                                            if (currentPlaybackFileType == 2) {
                                                                int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                                                int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());

                                                                Message msg = Message.obtain();
                                                                msg.what = 28;
                                                                msg.arg1 = currentPosition;
                                                                msg.arg2 = duration;
                                                                videoPlayerStatusChangeHandler.sendMessage(msg);
                                                            }
                                                            updatePlayerStatus(1);
                                                        } else if (mDmcPlayList != null && mDmcPlayList.size() > 0) {
                                                            int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());

                                                            // A STOP state at "00:00:00", or with an empty time,
                                                            // resets the fallback position to 0.
                                                            if (mPlaybackStatus.getPlayerState().equalsIgnoreCase("STOP") && (mPlaybackStatus.getCurrTime().equals("00:00:00") || mPlaybackStatus.getCurrTime().equals(""))) {
                                                                mLastPlayedTime = 0;
                                                            }

                                                            if (currentPlaybackFileType == 2) {
                                                                int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());

                                                                Message msg = Message.obtain();
                                                                msg.what = 28;
                                                                msg.arg1 = currentPosition;
                                                                msg.arg2 = duration;
                                                                videoPlayerStatusChangeHandler.sendMessage(msg);
                                                            }
                                                            updatePlayerStatus(2);
                                                        } else {
                                                            updatePlayerStatus(0);
                                                        }

                                                        // The volume text must be numeric. If parseInt
                                                        // throws, the outer catch logs it and the rest of
                                                        // this status is skipped for this tick.
                                                        if (mPlaybackStatus != null && (currentPlaybackFileType == 2 || currentPlaybackFileType == 3)) {
                                                            Message msg = Message.obtain();
                                                            msg.what = 31;
                                                            msg.arg1 = Integer.parseInt(mPlaybackStatus.getVolume());
                                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                                        }

                                                    } else if (result.getStatus().equalsIgnoreCase(STATUS_RENDER_NOT_FOUND)) {
                                                        // An unknown renderer still replaces the cached
                                                        // status, and the poll reports code 22 and then 0.
                                                        if (!mPauseUpdatePlaybackStatus) {
                                                            mPlaybackStatus = result;
                                                        }

                                                        updatePlayerStatus(22);

                                                        updatePlayerStatus(0);

                                                    }
                                                } else {
                                                    // A failed request reuses the previous status. It
                                                    // reports code 0 if that status was stopped with the
                                                    // app type checked here, or advances the time if it
                                                    // was playing.
                                                    if (mPlaybackStatus != null &&
                                                            mPlaybackStatus.getPlayerState().equalsIgnoreCase("STOP") &&
                                                            mPlaybackStatus.getAppType().equalsIgnoreCase("FileStation")) {

                                                        updatePlayerStatus(0);
                                                    } else if (mPlaybackStatus != null &&
                                                            mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY")) {
                                                        // For example, "00:01:09" of "00:01:10" becomes 70
                                                        // seconds, and later ticks stay clamped at 70.
                                                        int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                                        int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());

                                                        currentPosition += 1; //simulated playback status
                                                        if (currentPosition > duration) {
                                                            currentPosition = duration;
                                                        }

                                                        if (currentPlaybackFileType == 2) {
                                                            Message msg = Message.obtain();
                                                            msg.what = 28;
                                                            msg.arg1 = currentPosition;
                                                            msg.arg2 = duration;
                                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                                        }

                                                        mPlaybackStatus.setCurrTime(parseSecToTime(currentPosition));
                                                    }
                                                }
                                            } catch (Exception e) {

                                                DebugLog.log(e);
                                            }
                                            // Set after the try and catch, so a fetch that throws
                                            // does not block later polls.
                                            mGetPlaybackStatusFinish = true;
                                        }
                                    });

                                    // The thread is not started if a stop was requested while it
                                    // was being built.
                                    if (!mStopUpdatePlaybackStatus) {
                                        getDmcPlaybackStatusThread.start();
                                    }
                                } else {
                                    // A fetch is still pending, so the cached time is advanced by
                                    // one second locally. The result is stored in the same
                                    // unpadded h:m:s form that parseSecToTime produces.
                                    if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY")) {

                                        int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                        int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());

                                        currentPosition += 1; //simulated playback status

                                        if (currentPosition > duration) {
                                            currentPosition = duration;
                                        }

                                        if (currentPlaybackFileType == 2) {
                                            Message msg = Message.obtain();
                                            msg.what = 28;
                                            msg.arg1 = currentPosition;
                                            msg.arg2 = duration;
                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                        }

                                        mPlaybackStatus.setCurrTime(parseSecToTime(currentPosition));

                                    }
                                }
                            }
                        } else {
                            // While paused, the cached state is forced to STOP, so isPlaying and
                            // getCurrentPosition stop using it as a live position.
                            if (mPlaybackStatus != null) {
                                mPlaybackStatus.setPlayerState("STOP");
                            }
                            if (getDmcPlaybackStatusThread != null) {
                                getDmcPlaybackStatusThread.interrupt();
                            }
                            mGetPlaybackStatusFinish = true;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.log(e);
                        mStopUpdatePlaybackStatus = true;
                    }
                }
                // After the loop ends, any outstanding fetch thread is interrupted.
                if (getDmcPlaybackStatusThread != null) {
                    getDmcPlaybackStatusThread.interrupt();
                }

                if (mPauseUpdatePlaybackStatus == true && mPlaybackStatus != null) {
                    mPlaybackStatus.setPlayerState("STOP");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Bound to the creating thread's looper, and it acts only on the main thread. Code 1 always
     * starts a playlist fetch, while code 2 starts one only when no fetch is running.
     */
    Handler updateCurrentPlayingDmcPlayListHandelr = new Handler() {
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                String playListTitle = "";
                switch (msg.what) {
                    case 1:
                        playListTitle = msg.obj.toString();
                        execution_getPlaylist(playListTitle);
                        break;
                    case 2:
                        playListTitle = msg.obj.toString();
                        if (!mGettingDmcCurrentPlayListFromServer) {
                            execution_getPlaylist(playListTitle);
                        } else {
                            DebugLog.log(" updateCurrentPlayingDmcPlayListHandelr previous request not finished, playListTitle :" + playListTitle);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Clears the local list, the current file and the remote title, then redraws the fragment in
     * its empty state.
     */
    private void resetPlayListInfo() {
        DebugLog.log("0828 resetPlayListInfo");
        mDmcPlayList.clear();
        mCurrentPlaybackFile = null;
        mPlayListTitle = "";
        updatePlayerInfo();
    }

    /**
     * Accepts only exactly three colon-separated integer parts. For example "01:02:05" gives 3725,
     * while "12:34", non-numeric parts or null give 0.
     */
    private int parseTimeToSec(String time) {
        int currentSecond = 0;
        try {
            if (time.contains(":")) {
                String[] hms = time.split(":");
                if (hms.length == 3) {
                    int hour = Integer.parseInt(hms[0]);
                    int min = Integer.parseInt(hms[1]);
                    int sec = Integer.parseInt(hms[2]);
                    DebugLog.log("[DmcController] parseTimeToSec time = " + time + " hour = " + hour + " min = " + min + " sec = " + sec);
                    currentSecond = hour * 60 * 60 + min * 60 + sec;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return currentSecond;
    }

    /**
     * Builds an unpadded hours:minutes:seconds string, for example 3725 gives h 62, m 1, s 5 and
     * "1:2:5". parseTimeToSec reads it back as 3725.
     */
    private String parseSecToTime(int time) {
        String hms = "";
        int h = time / 60;
        int m = h / 60;
        int s = time % 60;

        hms = m + ":" + (h % 60) + ":" + s;
        DebugLog.log("[DmcController] parseSecToTime time = " + time + " hms = " + hms);
        return hms;
    }

    /**
     * Moves mCurrentPlaybackFile and mSelectIndex to the renderer's track under the list lock. A
     * track change reports code 8 and, for file type 2, the current time.
     */
    private void checkCurrentPlayingFile(QCL_DmcPlayerStatus playbackStatus) {
        synchronized (mDmcPlayList) {
            if (mDmcPlayList != null && mDmcPlayList.size() > 0) {
                if (mPauseUpdatePlaybackStatus == false && playbackStatus != null) {
                    if (playbackStatus.getAppType().equalsIgnoreCase("FileStation")) {
                        int index = 0;
                        boolean isDifferentTitle = false;

                        // The track number is 1-based. "3" selects index 2, and "0" or "1" both
                        // select index 0.
                        if (playbackStatus.getCurrTrack() != null && !playbackStatus.getCurrTrack().equals("")) {
                            index = Integer.parseInt(playbackStatus.getCurrTrack());
                            index = index - 1;
                            if (index <= 0) {
                                index = 0;
                            }
                        } else {
                            // An empty or missing track number selects index 1.
                            index = 1;
                        }

                        if (index == mSelectIndex) {
                            isDifferentTitle = false;
                        } else {
                            isDifferentTitle = true;
                        }

                        // An index past the end shows the first item, but mSelectIndex still takes
                        // the out-of-range index.
                        if (index >= mDmcPlayList.size()) {
                            mCurrentPlaybackFile = mDmcPlayList.get(0);
                        } else if (index > 0) {
                            mCurrentPlaybackFile = mDmcPlayList.get(index);
                        } else {
                            mCurrentPlaybackFile = mDmcPlayList.get(0);
                        }

                        String title = mCurrentPlaybackFile.getName();
                        mSelectIndex = index;
                        if (isDifferentTitle) {
                            updatePlayerStatus(8);
                            if (currentPlaybackFileType == 2) {
                                int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
                                Message msg = Message.obtain();
                                msg.what = 28;
                                msg.arg1 = currentPosition;
                                msg.arg2 = duration;
                                videoPlayerStatusChangeHandler.sendMessage(msg);
                            }
                        }
                    } else {
                        // For any other app type the first item is shown and code 8 is reported on
                        // every call.
                        mCurrentPlaybackFile = mDmcPlayList.get(0);
                        updatePlayerStatus(8);
                        if (currentPlaybackFileType == 2) {
                            int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                            int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
                            Message msg = Message.obtain();
                            msg.what = 28;
                            msg.arg1 = currentPosition;
                            msg.arg2 = duration;
                            videoPlayerStatusChangeHandler.sendMessage(msg);
                        }
                    }
                }
            } else {
                // An empty list clears the current file.
                mCurrentPlaybackFile = null;
            }
        }
    }

    /**
     * Replaces the local list with the server list only when the size differs or a name differs at
     * the same position. Null names compare as equal, and a null item counts as a difference.
     */
    private void checkPlaylist(ArrayList<FileItem> list) {
        synchronized (this) {
            boolean shouldUpdatePlaylist = false;
            ArrayList<FileItem> localPlaylist = mDmcPlayList;
            int playlistSize = list.size();
            int localPlaylistSize = localPlaylist.size();

            if (playlistSize != localPlaylistSize) {
                shouldUpdatePlaylist = true;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    FileItem newItem = list.get(i);
                    FileItem localItem = null;
                    if (i < localPlaylist.size()) {
                        localItem = localPlaylist.get(i);
                    }

                    if (newItem != null && localItem != null) {
                        String newTitle = newItem.getName();
                        String localTitle = localItem.getName();
                        if (newTitle != null && localTitle != null) {
                            if (newTitle.compareTo(localTitle) != 0) {
                                shouldUpdatePlaylist = true;
                                break;
                            }
                        }
                    } else {
                        shouldUpdatePlaylist = true;
                        break;
                    }
                }
            }
            // The list lock is taken inside the controller lock. clearPlaylist and the add and
            // delete methods lock only the controller, while execution_changePlaylist locks only
            // the list.
            synchronized (mDmcPlayList) {
                if (shouldUpdatePlaylist) {
                    // The list is refilled in place so that references handed out by getPlaylist
                    // stay current.
                    mDmcPlayList.clear();
                    mDmcPlayList.addAll(list);

                    notifyChange(65536);
                    if (currentPlaybackFileType == 2) {
                        updatePlayerStatus(8);
                        videoPlayerStatusChangeHandler.sendEmptyMessage(29);
                    }
                    checkCurrentPlayingFile(mPlaybackStatus);
                }
                // Code 11 is reported on every call while mNowPlayingListReady is false, because
                // nothing in this method sets it.
                if (!mNowPlayingListReady) {
                    updatePlayerStatus(11);
                    if (currentPlaybackFileType == 2) {
                        int currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                        int duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
                        Message msg = Message.obtain();
                        msg.what = 28;
                        msg.arg1 = currentPosition;
                        msg.arg2 = duration;
                        videoPlayerStatusChangeHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Forwards a change code to the listener, if one is set. checkPlaylist uses 65536 for a
     * replaced playlist.
     */
    private void notifyChange(int playerStatus) {
        if (mPlayerStatusListener != null) {
            mPlayerStatusListener.notifyChange(playerStatus);
        }
    }

    /**
     * Repeats are suppressed only for non-zero codes. Reporting 1 twice reaches the listener once,
     * while reporting 0 twice reaches it twice. For file type 2 every code is also posted to
     * videoPlayerStatusChangeHandler.
     */
    private void updatePlayerStatus(int playerStatus) {
        boolean changed;
        if (mPlayerStatus == playerStatus && playerStatus != 0) {
            changed = false;
        } else {
            changed = true;
        }

        mPlayerStatus = playerStatus;

        if (mPlayerStatusListener != null && changed) {
            mPlayerStatusListener.onPlayerStatusChanged(mPlayerStatus);
        }
        if (currentPlaybackFileType == 2) {
            videoPlayerStatusChangeHandler.sendEmptyMessage(mPlayerStatus);
        }
    }

    private void startUpdateStatus() {
        // The settings button stays disabled while status updates run, and reset enables it again.
        if (mPlayerFragment != null) {
            mPlayerFragment.setSettingBtnStatus(false);
        }
        startUpdatePlaybackStatus();
        startUpdatePlaylistStatus();
    }

    private void stopUpdateStatus() {
        stopUpdatePlaybackStatus();
        stopUpdatePlaylistStatus();
    }

    private void startUpdatePlaylistStatus() {
    }

    private void stopUpdatePlaylistStatus() {
    }

    /**
     * The stop flag is cleared first, so a loop that is still alive keeps running instead of being
     * replaced by a second one.
     */
    private void startUpdatePlaybackStatus() {
        mStopUpdatePlaybackStatus = false;
        if (mUpdatePlaybackStatusThread == null || !mUpdatePlaybackStatusThread.isAlive()) {
            mUpdatePlaybackStatusThread = new Thread(updatePlaybackStatusRunnable);
            mUpdatePlaybackStatusThread.start();
        }
    }

    /**
     * An interrupt that arrives during the loop's sleep also sets the stop flag, so either path
     * ends the loop.
     */
    private void stopUpdatePlaybackStatus() {

        mStopUpdatePlaybackStatus = true;
        if (mUpdatePlaybackStatusThread != null) {
            mUpdatePlaybackStatusThread.interrupt();
            mUpdatePlaybackStatusThread = null;
        }
    }

    /**
     * Returns a uniform index in [0, size), which may equal the current one. Random.nextInt throws
     * for an empty list, so callers check the size first.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        int index = rand.nextInt(mDmcPlayList.size());
        for (int i = 0; i < mDmcPlayList.size(); i++) {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i)) {
                break;
            }
        }
        DebugLog.log("Random index: " + index);
        return index;
    }

    /**
     * Returns a new list with the items inserted at index. The live list is not modified. For
     * example, with 3 local items, index Integer.MAX_VALUE appends at position 3, index 0 inserts
     * at the front, and a negative index also inserts at the front.
     */
    private ArrayList<FileItem> addToPlayList(ArrayList<FileItem> list, int index) {
        ArrayList<FileItem> playList = new ArrayList<>();
        playList.addAll(mDmcPlayList);
        int addLength = list.size();
        int localItemCount = 0;
        int startIndex = 0;
        int resultTotalCount = 0;

        if (index < 0) {
            startIndex = 0;
            localItemCount = 0;
        } else {
            if (playList != null) {
                localItemCount = playList.size();
            } else {
                localItemCount = 0;
            }

            startIndex = index;
        }
        resultTotalCount = localItemCount + addLength;

        if (resultTotalCount > playList.size()) {
            playList.ensureCapacity(resultTotalCount);
        }
        if (index > localItemCount) {
            startIndex = localItemCount;
        }

        for (int i = 0; i < addLength; i++) {
            playList.add(startIndex + i, list.get(i));
        }

        return playList;
    }

    /**
     * Dispatches command codes to the execution methods and always returns 0. Codes 3 and 4 parse
     * their argument with Integer.valueOf, so non-numeric text throws to the caller.
     */
    private int operationCommand(int event, Object object) {
        switch (event) {
            case 0:
                // The pause flag is set before execution_play posts message 7. Until that message
                // is handled, the poll treats updates as paused.
                mPauseUpdatePlaybackStatus = true;
                DebugLog.log("0828 MediaPlayerDefineValue.OPERATION_PLAY");
                execution_play((FileItem) object);
                break;
            case 1:
                DebugLog.log("0828 MediaPlayerDefineValue.OPERATION_PAUSE");
                execution_pause();
                break;
            case 2:
                execution_stop();
                break;
            case 3:
                if (object == null) {
                    break;
                }
                String mode = object.toString();
                if (mode == null || mode.equals("")) {
                    mode = "0";
                }
                execution_repeat(Integer.valueOf(mode));
                break;
            case 4:
                if (object == null) {
                    break;
                }
                String time = object.toString();
                if (time == null || time.equals("")) {
                    time = "0";
                }
                execution_seek(Integer.valueOf(time));
                break;
            case 5:
                if (object == null) {
                    break;
                }
                execution_changePlaylist((ArrayList<FileItem>) object);
                break;
            case 6:
                if (object == null) {
                    break;
                }
                execution_setVolume((Integer) object);
                break;
            case 7:
                execution_play_seek((FileItem) object, mPlayThenSeekPos);
                mPlayThenSeekPos = -1;
                break;
            case 8:
                execution_pause_play((FileItem) object);
                break;
            case 9:
                execution_next((FileItem) object);
                break;
            case 10:
                execution_previous((FileItem) object);
                break;
        }
        return 0;
    }

    /**
     * Replaces any previous command thread. The current file is set on the calling thread so
     * indexOf below can find it, and the remote play call runs on the worker thread.
     */
    private int execution_play(FileItem playFile) {

        DebugLog.log("0828 execution_play()");

        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        updatePlaybackStatusHandler.sendEmptyMessage(7);
        if (playFile == null) {
            updatePlayerStatus(9);
        } else {
            mCurrentPlaybackFile = playFile;
            updatePlayerStatus(4);
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackStatus != null) {
                    DebugLog.log("0703 execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                if (playFile != null) {
                    // A newly chosen file restarts the fallback position at 0.
                    mLastPlayedTime = 0;
                }
                int playbackState = -1;
                DebugLog.log("0805 execution_play: volume: " + mVolume);
                if (mSession != null) {
                    if (mDmcPlayList != null && mDmcPlayList.size() > 0) {
                        int index = 0;
                        String selectionPath = CommonResource.getCurrentRealFolderPath(playFile);
                        boolean searchAllFolder = false;
                        // Only the first item is checked. If it carries a search path, every name
                        // is sent relative to the current search folder.
                        if (mDmcPlayList.get(0).getSearchPath() != null && !mDmcPlayList.get(0).getSearchPath().isEmpty()) {
                            searchAllFolder = true;
                            selectionPath = CommonResource.getCurrentSearchFolderPath();
                        }

                        // Search results are sent as paths relative to the search folder
                        String[] fileNames = new String[mDmcPlayList.size()];
                        for (int i = 0; i < mDmcPlayList.size(); i++) {
                            if (searchAllFolder == false) {
                                fileNames[i] = mDmcPlayList.get(i).getName();
                            } else {
                                fileNames[i] = mDmcPlayList.get(i).getSearchPath() + File.separator + mDmcPlayList.get(i).getName();
                                // For example, search path "/Public/Music", name "a.mp3" and
                                // selection path "/Public" give "./Music/a.mp3".
                                fileNames[i] = fileNames[i].replace(selectionPath, ".");
                            }
                        }
                        mSelectIndex = index;
                        if (mCurrentPlaybackFile != null) {
                            // indexOf matches with equals. A result of -1 skips the remote call,
                            // leaves playbackState at -1 and ends in code 3.
                            mSelectIndex = mDmcPlayList.indexOf(mCurrentPlaybackFile);
                        }
                        if (mSelectIndex >= 0 && mSelectIndex < mDmcPlayList.size()) {
                            playbackState = ListController.dmcPlay(mSession, mRenderID, fileNames, selectionPath, mSelectIndex, mPlaybackStatus);
                        } else {
                            DebugLog.log("ChromecastController - 0409 0805 error!!! mSelectIndex: " + mSelectIndex + ", mDmcPlayList.size():" + mDmcPlayList.size());
                        }
                    } else {
                        DebugLog.log("0805 execution_play: mDmcPlayList = null");
                    }
                } else {
                    DebugLog.log("0805 execution_play: mSession = null");
                }

                // Code 5 is reported first, then 1 on success or 3 on failure. Polling is resumed
                // one second later through message 3.
                updatePlayerStatus(5);
                if (playbackState == 0) {
                    updatePlayerStatus(1);
                } else {
                    updatePlayerStatus(3);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(3, 1000);
                DebugLog.log("0805 execution_play: UPDATE_PLAYBACKSTATUS_PAUSE_OFF  2");
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Reports progress like execution_play but sends a pause-or-play toggle and no seek request.
     * pos is in milliseconds, so 90000 sets the fallback position to 90 seconds.
     */
    private int execution_play_seek(FileItem playFile, int pos) {

        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(7);

        if (playFile == null) {
            updatePlayerStatus(9);
        } else {
            updatePlayerStatus(4);
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackStatus != null) {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                if (playFile != null) {
                    mLastPlayedTime = pos / 1000;
                }
                int playbackState = -1;
                DebugLog.log("execution_play: volume: " + mVolume);
                if (mSession != null) {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null) {
                        if (playFile != null) {
                            mCurrentPlaybackFile = playFile;
                        }

                        playbackState = ListController.dmcPausePlay(mSession, mRenderID);
                    }
                }

                updatePlayerStatus(5);
                if (playbackState == 0) {
                    updatePlayerStatus(1);
                } else {
                    updatePlayerStatus(3);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Toggles the renderer between paused and playing. A null file keeps the current one and
     * reports code 9 instead of 4 at the start.
     */
    private int execution_pause_play(FileItem playFile) {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(7);
        if (playFile == null) {
            updatePlayerStatus(9);
        } else {
            updatePlayerStatus(4);
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackStatus != null) {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                int playbackState = -1;
                DebugLog.log("execution_play: volume: " + mVolume);
                if (mSession != null) {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null) {
                        if (playFile != null) {
                            mCurrentPlaybackFile = playFile;
                        }

                        playbackState = ListController.dmcPausePlay(mSession, mRenderID);
                    }
                }

                updatePlayerStatus(5);
                if (playbackState == 0) {
                    updatePlayerStatus(1);
                } else {
                    updatePlayerStatus(3);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * dmcPrevious returns a boolean, so true maps to code 1 and false to code 3. The renderer
     * chooses the track; Previous only updates the local current file.
     */
    private int execution_previous(FileItem Previous) {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        updatePlaybackStatusHandler.sendEmptyMessage(7);

        if (Previous == null) {
            updatePlayerStatus(9);
        } else {
            updatePlayerStatus(4);
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackStatus != null) {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                boolean playbackState = false;
                DebugLog.log("execution_play: volume: " + mVolume);
                if (mSession != null) {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (Previous != null || mCurrentPlaybackFile != null) {
                        if (Previous != null) {
                            mCurrentPlaybackFile = Previous;
                        }

                        playbackState = ListController.dmcPrevious(mSession, mRenderID);
                    }
                }

                updatePlayerStatus(5);
                if (playbackState) {
                    updatePlayerStatus(1);
                } else {
                    updatePlayerStatus(3);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Mirrors execution_previous through dmcNext. The renderer chooses the track, and Next only
     * updates the local current file.
     */
    private int execution_next(FileItem Next) {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(7);

        if (Next == null) {
            updatePlayerStatus(9);
        } else {
            updatePlayerStatus(4);
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackStatus != null) {
                    DebugLog.log("execution_next: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                boolean playbackState = false;
                DebugLog.log("execution_next: volume: " + mVolume);
                if (mSession != null) {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (Next != null || mCurrentPlaybackFile != null) {
                        if (Next != null) {
                            mCurrentPlaybackFile = Next;
                        }

                        playbackState = ListController.dmcNext(mSession, mRenderID);
                    }
                }

                updatePlayerStatus(5);
                if (playbackState) {
                    updatePlayerStatus(1);
                } else {
                    updatePlayerStatus(3);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(3, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Always starts with code 9 and, after the pause call, resumes polling at once through message
     * 3 with no delay.
     */
    private int execution_pause() {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(7);
        updatePlayerStatus(9);
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    ListController.dmcPause(mSession, mRenderID);
                }
                updatePlayerStatus(5);
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });

        mOperationThread.start();
        return 0;
    }

    /**
     * Unlike the other commands, stop does not post any polling message, so the poll keeps its
     * current paused or running state.
     */
    private int execution_stop() {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        updatePlayerStatus(9);
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    ListController.dmcStop(mSession, mRenderID);
                }
                updatePlayerStatus(5);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Uses its own thread slot. The worker only clears mSetRepeatModeProcessing, which lets
     * getRepeatMode read the device mode again.
     */
    private int execution_repeat(int looMode) {
        if (mOperationRepeatThread != null) {
            mOperationRepeatThread.interrupt();
            mOperationRepeatThread = null;
        }
        mOperationRepeatThread = new Thread(new Runnable() {

            @Override
            public void run() {
                mSetRepeatModeProcessing = true;
                mSetRepeatModeProcessing = false;
            }

        });
        mOperationRepeatThread.start();
        return 0;
    }

    /**
     * Uses the same thread slot as execution_setVolume, so a seek and a volume change interrupt
     * each other's worker. The time is passed to dmcSeek unchanged.
     */
    private int execution_seek(int time) {
        if (mOperationSeekThread != null) {
            mOperationSeekThread.interrupt();
            mOperationSeekThread = null;
        }

        updatePlaybackStatusHandler.sendEmptyMessage(7);
        updatePlayerStatus(9);
        mOperationSeekThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    ListController.dmcSeek(mSession, mRenderID, time);
                }
                updatePlayerStatus(5);
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });
        mOperationSeekThread.start();
        return 0;
    }

    /**
     * Fetches the remote playlist by title and merges it through checkPlaylist. The call is given
     * 0 and 50 along with the title.
     */
    private int execution_getPlaylist(String playListTitle) {
        if (mOperationPlaylistChangeThread != null) {
            mOperationPlaylistChangeThread.interrupt();
            mOperationPlaylistChangeThread = null;
        }
        mOperationPlaylistChangeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.log(TAG + "executionGetPlaylist run");
                boolean finishCommand = false;

                if (mSession != null) {
                    // The render ID is captured before the request, so a result that arrives after
                    // switching to another renderer is dropped.
                    String currentRenderID = mRenderID;
                    DebugLog.log(TAG + "executionGetPlaylist currentRenderID :" + currentRenderID);
                    mGettingDmcCurrentPlayListFromServer = true;
                    ArrayList<FileItem> list = new ArrayList<>();

                    // An empty title skips the request and leaves an empty list, which makes
                    // checkPlaylist clear a non-empty local list.
                    if (playListTitle.length() != 0) {
                        list = ListController.getDmcPlayList(mSession, playListTitle, 0, 50);
                    }
                    // A null list ends the fetch at once but still clears the in-progress flag, so
                    // the next code 2 request can run.
                    if (list == null) {
                        finishCommand = false;
                        mGettingDmcCurrentPlayListFromServer = false;
                        return;
                    }

                    if (list != null && currentRenderID.equals(mRenderID)) {
                        checkPlaylist(list);
                    }

                    finishCommand = true;
                }

                if (finishCommand) {
                    DebugLog.log(" [DmcController] executionClearPlaylist finish");
                }

                mGettingDmcCurrentPlayListFromServer = false;
            }
        });
        mOperationPlaylistChangeThread.start();
        return 0;
    }

    /**
     * The local list is replaced immediately under the list lock, so getPlaylist reflects the
     * change before the worker thread runs.
     */
    private int execution_changePlaylist(ArrayList<FileItem> list) {
        if (mOperationPlaylistChangeThread != null) {
            mOperationPlaylistChangeThread.interrupt();
            mOperationPlaylistChangeThread = null;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(4);
        synchronized (mDmcPlayList) {
            mDmcPlayList.clear();
            mDmcPlayList.addAll(list);
        }
        mOperationPlaylistChangeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession != null && mDmcPlayList != null && mDmcPlayList.size() > 0) {
                    String[] fileNames = new String[mDmcPlayList.size()];
                    for (int i = 0; i < mDmcPlayList.size(); i++) {
                        fileNames[i] = mDmcPlayList.get(i).getName();
                    }
                }
                updatePlaybackStatusHandler.sendEmptyMessage(5);
            }
        });
        mOperationPlaylistChangeThread.start();
        return 0;
    }

    /**
     * Shares mOperationSeekThread with seeks. getCurrentVolume returns the cached mVolume while
     * this worker is alive.
     */
    private int execution_setVolume(final int value) {
        if (mOperationSeekThread != null) {
            mOperationSeekThread.interrupt();
            mOperationSeekThread = null;
        }

        updatePlaybackStatusHandler.sendEmptyMessage(7);
        updatePlayerStatus(9);
        mOperationSeekThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSession != null) {
                    ListController.dmcSetVolume(mSession, mRenderID, value);
                }
                updatePlaybackStatusHandler.sendEmptyMessage(5);
            }
        });
        mOperationSeekThread.start();
        return 0;
    }

    /**
     * Bound to the creating thread's looper, and it acts only on the main thread. Code 0 starts
     * all updates, 1 stops them, 2 pauses and stops polling, and 3 and 7 clear the pause and make
     * sure polling runs.
     */
    private Handler updatePlaybackStatusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 0:
                        startUpdateStatus();
                        break;

                    case 1:
                        stopUpdateStatus();
                        break;

                    case 2:
                        mPauseUpdatePlaybackStatus = true;
                        stopUpdatePlaybackStatus();
                        break;

                    case 3:
                        mPauseUpdatePlaybackStatus = false;
                        startUpdatePlaybackStatus();
                        break;

                    case 6:
                        DebugLog.log("0828 resetPlayListInfo MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_RESET 1");
                        resetPlayListInfo();
                        break;

                    case 7:
                        mPauseUpdatePlaybackStatus = false;
                        startUpdatePlaybackStatus();
                        break;
                }
            }
        }
    };

    @Override
    public void initController() {

    }

    @Override
    public void initStatus() {
        // Polling starts only when message 0 is handled on the main thread. Code 21 is reported
        // immediately, and the callback receives what 8.
        updatePlaybackStatusHandler.sendEmptyMessage(0);
        updatePlayerStatus(21);
        if (mHandlerCallback != null) {
            Message msg = Message.obtain();
            msg.what = 8;
            mHandlerCallback.sendMessage(msg);
        }
    }

    @Override
    public void deinitStatus() {
        // reset stops polling synchronously before message 1 is handled. The callback then
        // receives what 9.
        updatePlaybackStatusHandler.sendEmptyMessage(1);
        reset();
        if (mHandlerCallback != null) {
            Message msg = Message.obtain();
            msg.what = 9;
            mHandlerCallback.sendMessage(msg);
        }
    }

    @Override
    public void play() {
        operationCommand(8, null);
    }

    @Override
    public void play(FileItem playFile) {
        operationCommand(0, playFile);
    }

    @Override
    public void play(FileItem playFile, int pos) {
        // The position is stored for operation code 7, but this call goes through code 0, which is
        // a plain play.
        mPlayThenSeekPos = pos;
        operationCommand(0, playFile);
    }

    @Override
    public void pause() {
        operationCommand(1, null);
    }

    @Override
    public void stop() {
        operationCommand(2, null);
    }

    /**
     * Picks the item to report as previous and sends it through code 10. Items are matched by
     * reference, and a current file missing from the list counts as index 0.
     */
    @Override
    public void previous() {
        FileItem Previous = null;
        int CurrentAudioIndex = 0;
        for (int i = 0; i < mDmcPlayList.size(); i++) {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i)) {
                CurrentAudioIndex = i;
            }
        }
        if (mDmcPlayList.size() > 0 && CurrentAudioIndex == mDmcPlayList.size()) {
            DebugLog.log("cannot find correct index");
        }
        DebugLog.log("Current Audio Index: " + CurrentAudioIndex);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getTitle() != null) {
            DebugLog.log("Current Audio File: " + mCurrentPlaybackFile.getTitle());
            DebugLog.log("Audio List Size: " + mDmcPlayList.size());
        }
        if (mDmcPlayList.size() == 0) {
            return;
        }
        // Loop status 3 repeats the track, 2 loops the playlist
        if (mCurrentLoopStatus == 3) {
            Previous = mDmcPlayList.get(CurrentAudioIndex);
        } else if (mCurrentShuffleStatus == 1) {
            Previous = mDmcPlayList.get(getRandomIndex());
        } else if (CurrentAudioIndex - 1 >= 0) {
            Previous = mDmcPlayList.get(CurrentAudioIndex - 1);
        } else {
            if (mCurrentLoopStatus == 2) {
                Previous = mDmcPlayList.get(mDmcPlayList.size() - 1);
            } else {
                return;
            }
        }

        if (Previous != null) {
            DebugLog.log("0401 Previous Audio File: " + Previous.getName());
        }
        operationCommand(10, Previous);
        // For file type 2 the fragment is refreshed immediately, before the worker's remote call
        // finishes.
        if (currentPlaybackFileType == 2) {
            updatePlayerInfo();
        }
    }

    /**
     * Same selection as previous but forward. For example, with 4 items at index 3, loop mode 2
     * wraps to index 0 and any other mode returns without a command.
     */
    @Override
    public void next() {
        FileItem Next = null;
        int CurrentAudioIndex = 0;
        for (int i = 0; i < mDmcPlayList.size(); i++) {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i)) {
                CurrentAudioIndex = i;
                break;
            }
        }
        if (mDmcPlayList.size() > 0 && CurrentAudioIndex == mDmcPlayList.size()) {
            DebugLog.log("cannot find correct index");
        }
        DebugLog.log("Current Audio Index: " + CurrentAudioIndex);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getTitle() != null) {
            DebugLog.log("Current Audio File: " + mCurrentPlaybackFile.getTitle());
            DebugLog.log("Audio List Size: " + mDmcPlayList.size());
        }
        if (mDmcPlayList.size() == 0) {
            return;
        }
        if (mCurrentLoopStatus == 3) {
            Next = mDmcPlayList.get(CurrentAudioIndex);
        } else if (mCurrentShuffleStatus == 1) {
            Next = mDmcPlayList.get(getRandomIndex());
        } else if (CurrentAudioIndex < mDmcPlayList.size() - 1) {
            Next = mDmcPlayList.get(CurrentAudioIndex + 1);
        } else {
            if (mCurrentLoopStatus == 2) {
                Next = mDmcPlayList.get(0);
            } else {
                return;
            }
        }
        if (Next != null) {
            DebugLog.log("0401 Next Audio File: " + Next.getName());
        }
        operationCommand(9, Next);
        if (currentPlaybackFileType == 2) {
            updatePlayerInfo();
        }
    }

    /**
     * Returns the controller to its constructed defaults. Listeners receive code 0 even if it was
     * already current, and both update loops are stopped.
     */
    @Override
    public void reset() {
        DebugLog.log("[DmcController] reset()");
        mPlayerStatus = 0;
        mCurrentLoopStatus = 1;
        mSelectIndex = -1;
        mVolume = 50;
        mNowPlayingListReady = false;
        mPlayerStatusReady = false;
        mCurrentPlaybackFile = null;
        mPlayListTitle = "";
        mDmcPlayList.clear();
        if(mPlayerFragment != null) {
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.enableVolumeControl(true);
        }
        updatePlayerStatus(0);
        stopUpdateStatus();
    }

    @Override
    public void release() {
        // Only stops the update loops. It leaves the playlist and the cached state in place.
        stopUpdateStatus();
    }

    @Override
    public void connectDevice(String ipAddress, String accessKey) {

    }

    @Override
    public void disconnectDevice(String ipAddress, String accessKey) {

    }

    /**
     * Maps 2 and 3 to themselves and any other mode to 1.
     */
    private int switchToDmcRepeatMode(int looMode) {
        int repeatMode = 1;
        switch (looMode) {
            case 2:
                repeatMode = 2;
                break;
            case 3:
                repeatMode = 3;
                break;

        }
        return repeatMode;
    }

    /**
     * Same mapping in the other direction. getRepeatMode uses it, so a device mode of "5" reads
     * back as 1.
     */
    private int switchToPlayerRepeatMode(int repeatMode) {
        int playerMode = 1;
        switch (repeatMode) {
            case 2:
                playerMode = 2;
                break;
            case 3:
                playerMode = 3;
                break;
        }
        return playerMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // The flag keeps getRepeatMode returning this mode until the repeat worker clears it.
        mSetRepeatModeProcessing = true;
        mCurrentLoopStatus = repeatMode;
        operationCommand(3, mCurrentLoopStatus);
    }

    @Override
    public void setShuffleMode(int shuffleMode) {
        mCurrentShuffleStatus = shuffleMode;
    }

    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener statusListener) {
        mPlayerStatusListener = statusListener;
    }

    @Override
    public void setErrorListener(AudioErrorListener errorListener) {
        mPlayerErrorListener = errorListener;
    }

    @Override
    public void setVolume(int value) {
        // Values outside 0 to 100 become 0, for example 150 is sent as 0 and not clamped to 100.
        if (value > 100 || value < 0) {
            value = 0;
        }
        DebugLog.log("setVolume: " + value);
        mVolume = value;
        operationCommand(6, value);
    }

    @Override
    public void clearPlaylist() {
        // Locks the controller, not the list, so a poll holding only the list lock can run at the
        // same time.
        synchronized (this) {
            DebugLog.log("[DmcController] clearPlaylist() mCurrentPlaybackFile = null");
            mDmcPlayList.clear();
            mCurrentPlaybackFile = null;
            mLastPlayedTime = 0;
            mPlayListTitle = "";
        }
    }

    @Override
    public long seek(long whereto) {
        // The long is narrowed to int, and negative values become 0. The value is also stored
        // directly as the fallback position.
        int time = (int) whereto;
        if (time <= 0) {
            time = 0;
        }
        mLastPlayedTime = time;
        operationCommand(4, time);
        return 0;
    }

    @Override
    public int getPlayerStatus() {
        return mPlayerStatus;
    }

    @Override
    public int getRepeatMode() {
        // The device mode is read only when no local change is pending and the device supplied a
        // value. Non-numeric text makes parseInt throw to the caller.
        if (!mSetRepeatModeProcessing && mPlaybackStatus != null && mPlaybackStatus.getRepeatMode() != null && !mPlaybackStatus.getRepeatMode().equals("")) {
            mCurrentLoopStatus = switchToPlayerRepeatMode(Integer.parseInt(mPlaybackStatus.getRepeatMode()));
        }
        return mCurrentLoopStatus;
    }

    @Override
    public int getShuffleMode() {
        return mCurrentShuffleStatus;
    }

    /**
     * Reports milliseconds from the renderer's total time, for example "00:03:20" gives 200000. It
     * is 0 when no status is cached or the local list is empty.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        if (mPlaybackStatus != null && mDmcPlayList.size() > 0) {
            duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
        }
        return duration * 1000;
    }

    /**
     * Uses the renderer time while it is playing or paused and remembers it. In any other state it
     * returns the last remembered value. Both are converted from seconds to milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (mPlaybackStatus != null && (mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY") || mPlaybackStatus.getPlayerState().equalsIgnoreCase("PAUSE"))) {

            DebugLog.log("[DmcController] getCurrentPosition() mPlaybackStatus.getCurrTime() = " + mPlaybackStatus.getCurrTime());
            currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
            mLastPlayedTime = currentPosition;
        } else {
            currentPosition = mLastPlayedTime;
        }
        DebugLog.log("[DmcController] getCurrentPosition() currentPosition = " + currentPosition);
        return currentPosition * 1000;
    }

    @Override
    public int getCurrentVolume() {
        int volume = 0;
        // Reads the device only when no volume or seek worker exists or the last one has finished.
        // The raw device value is returned, while mVolume receives its percentage, for example 30
        // of 60 stores 50.
        if (mOperationSeekThread != null && !mOperationSeekThread.isAlive() || mOperationSeekThread == null) {
            if (mPlaybackStatus != null) {
                if (mPlaybackStatus.getVolume() != null && !mPlaybackStatus.getVolume().equals("")) {
                    volume = Integer.parseInt(mPlaybackStatus.getVolume());
                    if (MAX_VOLUME > 0) {
                        mVolume = (volume * 100) / MAX_VOLUME;
                    }
                }
            } else {
                volume = mVolume;
            }

        } else {
            volume = mVolume;
        }
        DebugLog.log("getCurrentVolume: " + volume + " mVolume: " + mVolume);
        return volume;
    }

    @Override
    public FileItem getCurrentPlaybackFile() {
        return mCurrentPlaybackFile;
    }

    @Override
    public String getCurrentPlaybackPath() {
        return null;
    }

    @Override
    public void onSelectQualityItem(int selectIndex, long currentPosition, boolean start) {
    }

    @Override
    public int getUrlCurrentOffset() {
        return -1;
    }

    @Override
    public String getCurrentPlaybackTitle() {
        return null;
    }

    @Override
    public ArrayList<FileItem> getPlaylist() {
        // Returns the live list, not a copy.
        return mDmcPlayList;
    }

    @Override
    public void changeAudioListData(int location, FileItem audioData) {
        // Replaces the item in place without notifying anyone. A location outside the list throws
        // IndexOutOfBoundsException.
        if (mDmcPlayList != null)
            mDmcPlayList.set(location, audioData);
    }

    @Override
    public void addPlaylistItems(ArrayList<FileItem> list, int event) {
        synchronized (this) {
            ArrayList<FileItem> playList = null;
            // 1: insert after the current item, 0: top of list, otherwise append
            if (event == 1) {
                int CurrentAudioIndex = -1;
                if (mDmcPlayList != null) {
                    if (mCurrentPlaybackFile != null) {
                        for (int i = 0; i < mDmcPlayList.size(); i++) {
                            if (mCurrentPlaybackFile == mDmcPlayList.get(i)) {
                                CurrentAudioIndex = i;
                                break;
                            }
                        }
                    }
                    int index = CurrentAudioIndex + 1;
                    if (index < mDmcPlayList.size()) {
                        playList = addToPlayList(list, index);
                    } else if (mDmcPlayList.size() == 0) {
                        playList = addToPlayList(list, 0);
                    } else {
                        playList = addToPlayList(list, Integer.MAX_VALUE);
                    }
                }
            } else {

                if (event == 0) {
                    playList = addToPlayList(list, 0);
                } else {
                    playList = addToPlayList(list, Integer.MAX_VALUE);
                }
            }
            // The combined list is applied through operation code 5. For file type 2 the fragment
            // is refreshed immediately afterwards.
            operationCommand(5, playList);
            if (currentPlaybackFileType == 2) {
                updatePlayerInfo();
            }
        }
    }

    @Override
    public void deletePlaylistItems(ArrayList<FileItem> list) {
        synchronized (this) {
            ArrayList<FileItem> localDmcPlaylist = new ArrayList<>();
            localDmcPlaylist.addAll(mDmcPlayList);

            if (list != null && list.size() > 0) {
                int playlistIndex = -1;
                // Tracks where the current item sat as items are removed by reference. For
                // example, in [A,B,C,D] with C current, deleting C then A gives index 2, then 1
                // after A is removed. The resulting list [B,D] then plays D.
                for (FileItem item : list) {
                    for (int i = localDmcPlaylist.size() - 1; i >= 0; i--) {
                        if (item == localDmcPlaylist.get(i)) {
                            localDmcPlaylist.remove(i);
                            if (item == mCurrentPlaybackFile) {
                                playlistIndex = i;
                            } else if (i < playlistIndex) {
                                playlistIndex--;
                            }
                        }
                    }
                }
                operationCommand(5, localDmcPlaylist);
                // When the current item was deleted, playback moves to the item now at its
                // position, or to the first item if it was last. An empty result stops playback.
                // These calls bypass operationCommand.
                if (playlistIndex >= 0) {
                    FileItem playFile = null;
                    if (playlistIndex < localDmcPlaylist.size()) {
                        playFile = localDmcPlaylist.get(playlistIndex);
                    } else if (playlistIndex >= localDmcPlaylist.size() && localDmcPlaylist.size() > 0) {
                        playFile = localDmcPlaylist.get(0);
                    }

                    if (playFile != null) {
                        execution_play(playFile);
                    } else {
                        execution_stop();
                    }
                }
            }
        }
    }

    @Override
    public long getDurationWithAppendOffset() {
        return 0;
    }

    @Override
    public long getPositionWithAppendOffset() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // True only when the cached renderer state is PLAY, compared case-insensitively. While
        // polling is paused the cached state is forced to STOP.
        if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY")) {
            return true;
        }
        return false;
    }

    @Override
    public int getPlayBackStatus() {
        return 0;
    }

    @Override
    public boolean isNowPlayinglistReady() {
        return mNowPlayingListReady;
    }

    @Override
    public boolean isPlayerStatusReady() {
        return mPlayerStatusReady;
    }

    @Override
    public void setHandlerCallback(Handler handlerCallback) {
        mHandlerCallback = handlerCallback;
    }

    @Override
    public FileItem resetToFirstPlaybackFile() {
        return null;
    }

    public QCL_Session getSession() {
        return mSession;
    }

    public void setSession(QCL_Session mSession) {
        this.mSession = mSession;
    }

    @Override
    public int getSlideDirection() {
        return 0;
    }

    public int getCurrentPlaybackFileType() {
        return currentPlaybackFileType;
    }

    public void setCurrentPlaybackFileType(int currentPlaybackFileType) {
        // Writes the static field, so the change applies to every instance.
        DmcController.currentPlaybackFileType = currentPlaybackFileType;
    }

    /**
     * A known duration is converted from seconds, for example "95" gives 95000 milliseconds. An
     * empty or "0" duration uses mVideoDuration if positive and getDuration otherwise, and
     * non-numeric text throws.
     */
    private long getVideoDuration(FileItem fileItem) {
        long duration = 0;
        if (fileItem != null) {
            if (fileItem.getDuration().equals("") || fileItem.getDuration().equals("0")) {
                if (mVideoDuration > 0) {
                    duration = mVideoDuration;
                    DebugLog.log("0828 getVideoDuration() mVideoDuration>0...." + ">" + mVideoDuration);
                } else {
                    duration = getDuration();
                    DebugLog.log("0828 getVideoDuration() getDuration >" + duration);
                }
            } else {
                duration = (Integer.valueOf(fileItem.getDuration())) * 1000;
                DebugLog.log("0828 getVideoDuration() : fileItem.getDuration()>" + fileItem.getDuration());
            }
        }
        return duration;
    }

    /**
     * Source entry 0 is processed last, so the URL and title come from it whenever the map has
     * that entry.
     */
    private void refreshVideoInfo() {
        changeVideoSource(0);
        if (mCurrentPlaybackFile != null) {
            mMediaTitle = mCurrentPlaybackFile.getName();
        }
        if (mVideoInfo != null) {
            mMediaUrl = mVideoInfo.getMediaURL();
        }
    }

    /**
     * Looks up the playback process for a quality index, runs it with streaming disabled, and
     * stores its VideoInfo in the shared static field. A missing entry leaves mVideoInfo
     * unchanged.
     */
    private void changeVideoSource(int qualityIndex) {
        DebugLog.log("ChromecastController - 0409 changeVideoSource index:" + qualityIndex);
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(qualityIndex);
        if (videoProcess != null) {
            DebugLog.log("ChromecastController - 0409 videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        } else {
            DebugLog.log("ChromecastController - 0409 videoProcess is null");
        }
    }

    /**
     * The folder comes from the item's original path, then the shared current folder, then the
     * item's search path. The first non-empty one is written back into the shared static field.
     */
    private void generateVideoQuality(FileItem mCurrentPlaybackFile) {
        try {
            DebugLog.log("ChromecastController - 0409 generateVideoQuality");
            String folderPath;
            if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getOriginalPath() != null && !mCurrentPlaybackFile.getOriginalPath().isEmpty()) {
                folderPath = mCurrentPlaybackFile.getOriginalPath();
            } else {
                folderPath = mCurrentFolderPath;
            }
            if (folderPath != null && !folderPath.isEmpty()) {
                mCurrentFolderPath = folderPath;
            }
            if ((mCurrentFolderPath == null || mCurrentFolderPath.isEmpty()) && (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getSearchPath() != null && !mCurrentPlaybackFile.getSearchPath().isEmpty())) {
                mCurrentFolderPath = mCurrentPlaybackFile.getSearchPath();
            }
            DebugLog.log("0828 getVideoResolutionTable folderPath:" + mCurrentFolderPath);
            DebugLog.log("0828 getVideoResolutionTable mIsAdmin:" + mIsAdmin);
            if (mSession != null) {
                DebugLog.log("0828 getVideoResolutionTable mSession:" + mSession);
            }
            ArrayList arrayChoiceList = VideoPlayBackUtil.getVideoResolutionTable(mActivity, mSession, mIsAdmin, mCurrentFolderPath, mCurrentPlaybackFile);
            DebugLog.log("ChromecastController - 0409 generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());
            if (arrayChoiceList.size() > 0) {
                mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
            } else {
                mQualityList = null;
                mQualityListIndex = 0;
            }
            if (mQualityList != null) {
                // The last quality entry is processed first to obtain a VideoInfo for
                // getSelectResolutionIndex. With a single entry the index is simply 0.
                changeVideoSource(mQualityList.length - 1);
                if (mQualityList.length == 1) {
                    mQualityListIndex = 0;
                } else {
                    mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mVideoInfo, mQualityList);
                }
            }
            DebugLog.log("ChromecastController - 0409 generateVideoQuality mQualityListIndex:" + mQualityListIndex);
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    public static VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * The MIME type is updated only for a non-null VideoInfo. Passing null clears the info but
     * keeps the previous MIME type.
     */
    public static void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        if (mVideoInfo != null) {
            mMediaMime = videoInfo.getMimeType();
        }
    }

    public static String getIsAdmin() {
        return mIsAdmin;
    }

    /**
     * Static, so the value passed here is what generateVideoQuality sends for every instance.
     */
    public static void setIsAdmin(String isAdmin) {
        DmcController.mIsAdmin = isAdmin;
    }

    public static String getCurrentFolderPath() {
        return mCurrentFolderPath;
    }

    public static void setCurrentFolderPath(String currentFolderPath) {
        DmcController.mCurrentFolderPath = currentFolderPath;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    @Override
    public boolean canSeek() {
        // Always reports that seeking is unsupported, although seek still sends its request.
        return false;
    }

    @Override
    public int getMaxVolume() {
        // Always reports 100, whatever device scale MAX_VOLUME holds.
        return 100;
    }

    /**
     * Without a session it returns a local file URL. Otherwise it builds a download request for
     * the item's folder and name. Any encoding or session failure is logged, and the partial
     * result, usually empty, is returned.
     */
    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
        String originalSizeDownloadUrl = "";

        if (mSession == null) {
            originalSizeDownloadUrl = CommonResource.getLocalFileUrl(item, true);
            return originalSizeDownloadUrl;
        }
        try {
            String file = URLEncoder.encode(item.getName(), "UTF-8");
            file = QCL_EncodeStringHelper.replaceBlank(file);

            String searchPath = item.getSearchPath();
            // Items without a search path use the app's current folder before the team-folder
            // mapping is applied.
            if (searchPath == null)
                searchPath = CommonResource.getCurrentFolderPath();

            String currentFolderPath = CommonResource.getTeamFolderPath(searchPath);
            String currentFolderPathstr = URLEncoder.encode(currentFolderPath, "UTF-8");
            currentFolderPathstr = QCL_EncodeStringHelper.replaceBlank(currentFolderPathstr);
            session = mSession;
            String connectSid = CommonResource.getCgiConnectSid(session, currentFolderPath);
            String cgi_Type = CommonResource.getCgiType(session.getServer(), currentFolderPath);
            String ip;
            // The prefix is concatenated from the session's SSL, host and port strings with
            // nothing added between them.
            ip = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/";
            ip = ip + cgi_Type;
            originalSizeDownloadUrl = ip + "func=download&sid=" + connectSid + "&isfolder=0&source_path=" + currentFolderPathstr + "&source_file=" + file + "&source_total=1";
            if (mSession != null && mSession.getServer() != null) {
                // When isESNAS accepts the model name, the URL built above is replaced entirely by
                // a request that carries only the username.
                if (QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName())) {
                    String esDownloadPath = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                    originalSizeDownloadUrl = esDownloadPath + "&username=" + mSession.getServer().getUsername();
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return originalSizeDownloadUrl;
    }

    /**
     * Same fallback and folder handling as the original-size URL, but the request names a
     * thumbnail of the given size. Failures are logged and leave an empty or partial string.
     */
    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem item, int size) {
        String thumbnailDownloadUrl = "";
        if (mSession == null) {
            thumbnailDownloadUrl = CommonResource.getLocalFileUrl(item, true);
            return thumbnailDownloadUrl;
        }
        try {
            String file = URLEncoder.encode(item.getName(), "UTF-8");
            file = QCL_EncodeStringHelper.replaceBlank(file);

            String searchPath = item.getSearchPath();
            if (searchPath == null)
                searchPath = CommonResource.getCurrentFolderPath();

            String currentFolderPath = CommonResource.getTeamFolderPath(searchPath);
            String currentFolderPathstr = URLEncoder.encode(currentFolderPath, "UTF-8");
            currentFolderPathstr = QCL_EncodeStringHelper.replaceBlank(currentFolderPathstr);

            String cgi_Type = CommonResource.getCgiType(mSession.getServer(), currentFolderPath);
            session = mSession;
            String connectSid = CommonResource.getCgiConnectSid(session, currentFolderPath);
            String ip;
            ip = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/";
            ip = ip + cgi_Type;

            thumbnailDownloadUrl = ip + "func=get_thumb&sid=" + connectSid + "&path=" + currentFolderPathstr + "&name=" + file + "&size=" + size + "&option=3";

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return thumbnailDownloadUrl;
    }

    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem item) {
        String downloadUrl = "";
        try {
            // 1: original size, 0: thumbnail
            if (SystemConfig.VIEW_PHOTO_RULE == 1) {
                downloadUrl = generatePhotoOriginalSizeDownloadUrl(mSession, item);
            } else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
                downloadUrl = generatePhotoThumbnailDownloadUrl(mSession, item, 640);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downloadUrl;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
        String downloadUrl = "";
        try {
            downloadUrl = generatePhotoOriginalSizeDownloadUrl(mSession, item);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downloadUrl;
    }

    @Override
    public void switchMultiZone() {

    }
}
