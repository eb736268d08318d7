/*
 * Plays playlist items on a Cast receiver through a shared cast manager, behind the app's
 * media-player interface. Callers fill the playlist and set the session, player fragment, handler
 * and file type, then call play or startPlayContent. refreshCastMediaItem builds a CastMediaItem
 * with URL, title and MIME type, and the manager then loads it. Receiver events return through the
 * inner listener, which updates the position, end-of-media and status fields and passes changes on
 * to the status listener, the player fragment or the handler. Next and previous pick items by loop
 * and shuffle mode, and a quality change is checked on a worker thread before it reloads on the
 * main thread.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Several fields are static (file type, video info, folder path, admin flag, cached MIME type), so
 * every instance shares them; a setter called through one controller changes what the others read.
 */
public class ChromecastController implements MediaPlayerInterface
{
    private static final String TAG = "ChromecastController - ";
    
    private Context mContext;
    /**
     * Registered with the cast manager in init and again at the end of each refreshCastMediaItem,
     * and removed in release; all receiver callbacks arrive through this one object.
     */
    private MediaCastListenerImpl mMediaCastListenerImpl = new MediaChromecastListener();
    private ChromeCastManager mCastManager = null;
    private MimeTypes mMimeTypes;
    // 1: image, 2: video, 3: audio
    private static int currentPlaybackFileType;
    
    /**
     * Chosen in refreshCastMediaItem for non-video types: 0 when the file path is not local, 1
     * when it is; getVideoDuration and the URL building branch on it.
     */
    private int mContentType = 0;
    /**
     * Takes one of the MultiZone constants below; play sets Play, pause sets Pause,
     * stopMediaPlayer sets Stop, and a Stop value keeps the metadata callback from restarting the
     * refresh timer for video.
     */
    private int multiZoneStatus = MultiZoneIdle;
    public static final int MultiZoneIdle = 0;
    public static final int MultiZonePlay = 1;
    public static final int MultiZonePause = 2;
    public static final int MultiZonePlayEnd = 3;
    public static final int MultiZoneStop = 4;
    
    /**
     * The item being cast; list lookups compare it by identity (indexOf with FileItem equality, or
     * ==), so it must be the same object that sits in mAudioList for next and previous to find its
     * index.
     */
    private FileItem mCurrentPlaybackFile = null;
    /**
     * The playlist that next, previous, shuffle and deletePlaylistItems work over; it is handed
     * out directly by getPlaylist, so outside edits change this list too.
     */
    private ArrayList<FileItem> mAudioList = new ArrayList<FileItem>();

    /**
     * Receives what codes from the listener: 1 on remote invoke, 2 on connect, 3 on disconnect, 4
     * on a volume change outside video, and 5 when a non-video item goes back to state 1 or 3;
     * each send is skipped when no handler is set.
     */
    private Handler mHandlerCallback = null;

    private QnapPlayListPlayerFragment mPlayerFragment = null;

    private AudioErrorListener mAudioPlayerErrorListener = null;
    private MediaPlayerStatusListener mAudioPlayerStatusListener = null;

    /**
     * Holds the last value passed to updatePlayerStatus and the last state mapped in
     * updateMediaStatus, and is returned by getPlayerStatus; getCurrentPlaybackFile reads 0 or 3
     * here as the state in which it may pick the first item.
     */
    private int mAudioPlayerStatus = 0;

    /**
     * In next and previous, 3 replays the current item and 2 wraps around at either end of the
     * list; any other value stops at the ends with status 3.
     */
    private int mCurrentLoopStatus = 2;
    /**
     * A value of 1 makes next and previous pick a random index unless the loop mode is 3, which is
     * checked first.
     */
    private int mCurrentShuffleStatus = 0;
    
    /**
     * Starts at 50 but init overwrites it straight away with the device volume; after that
     * onVolumeChanged and switchMultiZone keep it in step.
     */
    private int mVolume = 50;
    /**
     * Last position reported by updateSeekbar, reset to 0 on stop and on resetPlayerStatus; used
     * by getCurrentPosition for non-video items.
     */
    private int mLastPlayedTime = 0;
    /**
     * Position requested by play(item, seekPos) and reported by getCurrentPosition until the first
     * seekbar update clears it to -1, so the UI shows the target and not a stale time while the
     * load is pending.
     */
    private int mPlayThenSeekPos = -1;
    /**
     * True when the current item should start at zero; play sets it from seekPos <= 0, next and
     * previous set it, and startPlayContent passes it to sendMediaToChromecast.
     */
    private boolean mIsFromStart = false;
    
    /**
     * Set when playback ends, stops or fails; play() then reloads the current file from 0 rather
     * than resuming, and video position reads step back one second.
     */
    private boolean mEndReached = false;
    private boolean mDisconnectToResetCastManager = false;
    
    private String mServerId = "";
    private QCL_Session mSession = null;
    
    private Activity mActivity = null;
    
    /**
     * Labels from the resolution table for the current video, or null when the table is empty;
     * mQualityListIndex is the selected entry in it.
     */
    protected  String[] mQualityList  = null;
    protected int mQualityListIndex = 0;
    /**
     * URL of the last quality reload; procesQualityChange compares the new location with it and
     * does nothing when they match.
     */
    private String mMediaPreviousUrl = "";
    private String mMediaUrl = "";
    protected String mMediaTitle = "";
    /**
     * Duration in milliseconds of a local video, worked out in refreshCastMediaItem from the
     * item's seconds string; getVideoDuration returns it when mContentType is 1.
     */
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    
    /**
     * Set by addToPlayList; the next generateVideoQuality clears it and skips the
     * changeVideoSource call, so the first video after a playlist change keeps its current
     * VideoInfo.
     */
    private boolean mFirstItem = false;
    
    /**
     * Set by next and previous for non-audio items: 1 after moving forward, 2 after moving back, 0
     * when no neighbour exists; read through getSlideDirection.
     */
    private int slideDirection = 0;
    
    /**
     * indexTemp and playtimeTemp carry the selected quality index and play time from
     * onSelectQualityItem to procesQualityChange, which runs later on the main thread through
     * qualityChangeHandler.
     */
    private int indexTemp = 0;
    private long playtimeTemp = 0;
    private boolean resetTemp = false;
    
    /**
     * Folder path and admin flag are passed to the resolution table lookup in
     * generateVideoQuality; both are static and set from outside through the static setters.
     */
    private static String mCurrentFolderPath = "";
    private static String mIsAdmin = "";
    /**
     * Video details for the current video, static and shared; changeVideoSource replaces it, and
     * refreshCastMediaItem reads its URL and MIME type for video items.
     */
    private static VideoInfo mVideoInfo = null;
    private static String mMediaMime = "";
    
    /**
     * Order matters: mContext must be set before getMimeTypes reads the XML resource, and the cast
     * manager must be fetched before init reads its volume and registers the listener.
     */
    public ChromecastController(Context context)
    {
        mContext = context;
        mCastManager = QfileApplication.getCastManager(mContext);
        getMimeTypes();
        init();
    }

    public void setPlayerFragment(QnapPlayListPlayerFragment playerFragment)
    {
        mPlayerFragment = playerFragment;
    }
    
    public void setActivity(Activity ac)
    {
        mActivity = ac;
    }
    
    /**
     * Turns receiver callbacks into field updates and UI notifications; most branches depend on
     * the static file type, so video (type 2) drives the player fragment while other types go
     * through the handler or the status listener.
     */
    protected class MediaChromecastListener extends MediaCastListenerImpl
    {
        /**
         * Every update clears the pending seek target, so getCurrentPosition moves from the
         * requested position to the reported one once the receiver reports back.
         */
        @Override
        public void updateSeekbar(int position, int duration)
        {
            mLastPlayedTime = position;
            mPlayThenSeekPos = -1;
            
            if ( currentPlaybackFileType == 2 ) {
                updatePlayerStatus(41);
                // For video, a position of 0 while the manager is in neither state 4 nor state 1
                // counts as the end; the fragment then gets state 1 and then state 3 in that
                // order.
                if ( position == 0 ) {
                    if ( mCastManager.getPlayerState() != 4 &&
                         mCastManager.getPlayerState() != 1 ) {
                        
                        mEndReached = true;
                        if ( mPlayerFragment != null ) {
                            mPlayerFragment.setPlayerState(1);
                            mPlayerFragment.setPlayerState(3);    
                        }
                    }
                } else {
                    // Any non-zero position means playback is running again, so a later play()
                    // resumes and does not reload from the start.
                    mEndReached = false;
                }
                
                if ( mPlayerFragment != null ) {
                    mPlayerFragment.updateMultiZonePlayTime(position);
                }    
            }
        }

        @Override
        public void updateMediaStatus(int mediaStatus)
        {
            // Each branch notifies the listener only when the stored status changes, so repeated
            // callbacks with the same media status do not fire duplicate notifications.
            if ( mediaStatus == 2 ) {
                updatePlayerStatus(41);
                if ( mAudioPlayerStatus != 1 ) {
                    updatePlayerStatus(1);    
                }
                mAudioPlayerStatus = 1;
                
            } else if ( mediaStatus == 3 ) {
                if ( mAudioPlayerStatus != 2 ) {
                    updatePlayerStatus(2);    
                }
                mAudioPlayerStatus = 2;
                
            } else if ( mediaStatus == 4 ) {
                // nothing to update while buffering
            } else if ( mediaStatus == 1 ) {
                if ( mAudioPlayerStatus != 3 ) {
                    updatePlayerStatus(3);    
                }
                mAudioPlayerStatus = 3;
            }
        }

        /**
         * Marks the end before next(), so if next() finds no item (an empty list, or the last item
         * with loop mode other than 2 or 3) a later play() reloads the current file from 0.
         */
        @Override
        public void onMediaPlayEnd()
        {
            mEndReached = true;
            updatePlayerStatus(41);
            next();
        }

        @Override
        public void onVolumeChanged(double value)
        {
            // The double volume is cut to an int, so 37.9 becomes 37; video pushes it to the
            // fragment's seek bar, other types only tell the handler with code 4.
            mVolume = (int) value;
            
            if ( currentPlaybackFileType == 2 ) {
                if ( mPlayerFragment != null ) {
                    mPlayerFragment.setVolumeSeekBarValue(mVolume);
                }
            } else {
                if (mHandlerCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    mHandlerCallback.sendMessage(msg);
                }
            }
        }

        /**
         * Clears the disconnect flag and, when a handler is set, sets status 4 before sending code
         * 2; with no handler neither the status nor the message changes.
         */
        @Override
        public void onDeviceConnected(CastDevice device)
        {
            DebugLog.log(TAG + "onDeviceConnected: ");
            mDisconnectToResetCastManager = false;
            if (mHandlerCallback != null) {
                updatePlayerStatus(4);
                Message msg = Message.obtain();
                msg.what = 2;
                mHandlerCallback.sendMessage(msg);
            }
        }
        
        @Override
        public void onDeviceDisconnected()
        {
            DebugLog.log(TAG + "onDeviceDisconnected: ");
            mDisconnectToResetCastManager = true;
            if (mHandlerCallback != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                mHandlerCallback.sendMessage(msg);
            }
            
        }

        /**
         * Reacts to a player state change; for video, states 1 and 3 reset only while the manager
         * is not in state 1, state 2 restarts the refresh timer unless stopped, and other states
         * check the idle reason before syncing the buttons.
         */
        @Override
        public void onRemoteMediaPlayerMetadataUpdated(int playerState)
        {
            if ( currentPlaybackFileType == 2 ) {
                
                if ( playerState == 1 || playerState == 3 )
                {
                    if ( mCastManager.getPlayerState() != 1 ) {
                            resetPlayerStatus();
                            // mPlayerFragment is dereferenced here without a null check, so this
                            // video path expects setPlayerFragment to have been called.
                            mPlayerFragment.updateChromecastUIStatus(true);
                            updatePlayerStatus(41);
                            return;
                    }
                } else if ( playerState == 2 ) {
                    if ( multiZoneStatus != MultiZoneStop ) {
                        if ( mCastManager.getPlayerState() == 2 ) {
                            setPlaybackStatus(1);
                            mCastManager.startRefreshTimer();
                            
                            updatePlayerStatus(41);
                        }
                    }
                } else {

                    // An idle reason of 3 is handled like the end of media: timers stop, the
                    // fragment UI is reset and the method returns before the button sync below.
                    if ( (mCastManager.getRemoteMediaPlayer().getMediaStatus().getIdleReason() == 3) ) {
                        resetPlayerStatus();
                        mPlayerFragment.updateChromecastUIStatus(true);
                        updatePlayerStatus(41);
                        return;
                    }
                            
                    if ( mCastManager.getPlayerState() == 2 ) {
                        mCastManager.startRefreshTimer();
                        setPlaybackStatus(1);
                        updatePlayerStatus(41);
                    }

                    if ( multiZoneStatus == MultiZoneStop ) {
                        updatePlayerStatus(41);
                    }

                    updatePlayerButtonStatus(mCastManager.getPlayerState());
                }
            } else {
                // Non-video items reset on states 1 and 3 and tell the handler with code 5; every
                // other state only restarts the refresh timer.
                if ( playerState == 1 || playerState == 3 ) {
                    resetPlayerStatus();    
                    if (mHandlerCallback != null) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        mHandlerCallback.sendMessage(msg);
                    }
                } else {
                    mCastManager.startRefreshTimer();
                }
            }
            
            DebugLog.log(TAG + "onRemoteMediaPlayerMetadataUpdated: " + playerState);
        }
        
        /**
         * Clears the from-start flag so the next sendMediaToChromecast resumes from the fragment's
         * play time; the status and the code 1 message are sent only when a handler is set.
         */
        @Override
        public void onRemoteMediaInvoke()
        {
            DebugLog.log(TAG + "onRemoteMediaInvoke: ");
            mIsFromStart = false;
            if ( mHandlerCallback != null ) {
                updatePlayerStatus(4);
                Message msg = Message.obtain();
                msg.what = 1;
                mHandlerCallback.sendMessage(msg);
            }
        }

        /**
         * Any failure resets the status to 3, reports error -2 to the error listener and, for
         * video, restores the fragment UI; reason codes 6 and 7 also disconnect the cast session
         * first.
         */
        @Override
        public void onFailed(String resId, int statusCode, int reasonCode)
        {
            DebugLog.log(TAG + "onFailed: ");
            
            resetPlayerStatus();
            
            if ( reasonCode == 7 || reasonCode == 6 ) {
                mCastManager.disconnect();
            }
            
            updatePlayerStatus(41);
            
            if ( mAudioPlayerErrorListener != null ) {
                mAudioPlayerErrorListener.onAudioError(-2,0);
            }
            
            if ( currentPlaybackFileType == 2 ) {
                resetPlayerStatus(); 
                if ( mPlayerFragment != null ) {
                    mPlayerFragment.updateChromecastUIStatus(true);
                }
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated(int playerStatus)
        {
            // Only status 5 resets the player; every status is logged.
            if ( playerStatus == 5 ) {
                resetPlayerStatus();
            }
            DebugLog.log(TAG + "onRemoteMediaPlayerStatusUpdated: " + playerStatus);
        }
    }
    
    @Override
    public void connectDevice(String deviceName, String deviceId)
    {

    }

    @Override
    public void disconnectDevice(String deviceName, String deviceId)
    {

    }

    /**
     * Two paths: after the end (or a stop or failure) the current file is loaded again from 0 on a
     * worker thread; otherwise the manager is told to play unless it is already in state 2.
     */
    @Override
    public void play()
    {
        DebugLog.log(TAG + "play()");
        
        if ( mEndReached ) {
            updatePlayerStatus(4);
            mLastPlayedTime = 0;
            mPlayThenSeekPos = -1;
            multiZoneStatus = MultiZonePlay;
            getMediaInfo(mCurrentPlaybackFile, 0);
        }
        else {

            if (mCastManager.getPlayerState() != 2) {
                mCastManager.play();
                mCastManager.startRefreshTimer();
            }
        }
    }

    @Override
    public void play(FileItem fileItem)
    {
        play(fileItem, 0);
    }

    /**
     * A null item is ignored except for the from-start flag, which is why next and previous do
     * nothing when they find no item. For video the item is only recorded; loading happens through
     * startPlayContent.
     */
    @Override
    public void play(final FileItem fileItem, int seekPos)
    {

        if(seekPos <= 0){
            mIsFromStart = true;
        } else {
            mIsFromStart = false;
        }

        if (fileItem != null) {
            DebugLog.log(TAG + "play() fileItem: " + fileItem.getName() + "seekPos: "+seekPos);
            mPlayThenSeekPos = seekPos;
            mCurrentPlaybackFile = fileItem;
            multiZoneStatus = MultiZonePlay;
            if ( currentPlaybackFileType != 2 ) {
                getMediaInfo(fileItem, seekPos);
            }
        }
    }

    /**
     * Runs on a new thread so callers return at once; for remote files it refreshes the item's
     * stats first, then builds the cast item and loads it. Photos (type 1) always load at 0
     * whatever seekPos is; exceptions are logged and dropped.
     */
    private void getMediaInfo(final FileItem fileItem, final int seekPos)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {

                    mCurrentPlaybackFile = fileItem;
                    
                    if ( !CommonResource.isLocalFile(fileItem.getPath())) {
                        ListController.getMediaFileStat(mSession, CommonResource.getCurrentFolderPath() ,mContext, null, fileItem);    
                    }
                    
                    refreshCastMediaItem(fileItem);
                    
                    // Cleared before loading so that updateSeekbar and play() treat the new item
                    // as running.
                    mEndReached = false;

                    if ( currentPlaybackFileType == 1 ) {
                        mCastManager.loadMedia(true, 0);
                    } else {
                        mCastManager.loadMedia(true, seekPos);
                    }
                    mCastManager.startRefreshTimer();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    /**
     * Status 2 is sent right away, without waiting for the receiver to confirm the pause.
     */
    @Override
    public void pause()
    {
        mCastManager.pause();
        multiZoneStatus = MultiZonePause;
        updatePlayerStatus(2);
    }

    @Override
    public void stop()
    {
        DebugLog.log(TAG + "stop()");
        stopMediaPlayer();
    }

    /**
     * Example for audio with 3 items, the current one at index 0 and loop mode 2: index - 1 is -1,
     * so the last item (index 2) plays. With loop mode 0 the status becomes 3 and nothing plays.
     */
    @Override
    public void previous()
    {
        mIsFromStart = true;
        
        // Returns -1 when the current file is not in the list; indexOf never returns the list
        // size, so the check below does not fire.
        int mPlayIndex = mAudioList.indexOf(mCurrentPlaybackFile);
        if (mAudioList.size() > 0 && mPlayIndex == mAudioList.size()) {
            DebugLog.log(TAG + "cannot find correct index");
            
        }
        
        DebugLog.log(TAG + "Current Audio Index: " + mPlayIndex);
        
        if ( mCurrentPlaybackFile != null && mCurrentPlaybackFile.getName() != null ) {
            DebugLog.log(TAG + "Current Audio File: " + mCurrentPlaybackFile.getName());
            DebugLog.log(TAG + "Audio List Size: " + mAudioList.size());
        }
        
        FileItem audioItem = null;
        
        if ( currentPlaybackFileType == 3 ) {
            
            if (mAudioList.size() == 0) {
                return;
            }
            if (mCurrentLoopStatus == 3) {
                audioItem = mAudioList.get(mPlayIndex);
            } else if (mCurrentShuffleStatus == 1) {
                audioItem = mAudioList.get(getRandomIndex());
            } else {
                if ((mPlayIndex - 1) >= 0) {
                    audioItem = mAudioList.get(mPlayIndex - 1);
                } else {
                    if ( mCurrentLoopStatus == 2 ) {
                        audioItem = mAudioList.get(mAudioList.size() - 1);
                    } else {    
                        updatePlayerStatus(3);
                        return;
                    }
                }
            } 
        } else {
            
            // For non-audio items the current file moves to the neighbour and the slide direction
            // is recorded; the play call below then only records the item for video.
            if ((mPlayIndex - 1) >= 0) {
                audioItem = mAudioList.get(mPlayIndex - 1);
                mCurrentPlaybackFile = audioItem;
                slideDirection = 2;
            } else {
                slideDirection = 0;
            } 
        }
        
        if ( audioItem != null ) 
            DebugLog.log(TAG + "Previous Audio File: " + audioItem.getName());

        play(audioItem);
    }

    /**
     * Example for audio with 3 items, the current one at index 2 and loop mode 2: 2 is not below 3
     * - 1, so the item at index 0 plays; with loop mode 0 the status becomes 3 and playback stops
     * there.
     */
    @Override
    public void next()
    {
        mIsFromStart = true;
        
        int mPlayIndex = mAudioList.indexOf(mCurrentPlaybackFile);

        if (mAudioList.size() > 0 && mPlayIndex == mAudioList.size()) {
            DebugLog.log(TAG + "cannot find correct index");
            
        }
        
        DebugLog.log(TAG + "Current Audio Index: " + mPlayIndex);
        
        if ( mCurrentPlaybackFile != null && mCurrentPlaybackFile.getName() != null ) {
            DebugLog.log(TAG + "Current Audio File: " + mCurrentPlaybackFile.getName());
            DebugLog.log(TAG + "Audio List Size: " + mAudioList.size());
        }
        
        FileItem audioItem = null;
        
        if ( currentPlaybackFileType == 3 ) {
            
            if (mAudioList.size() == 0) {
                return;
            }
            if (mCurrentLoopStatus == 3) {
                // Loop mode 3 replays the item at the current index; this is checked before
                // shuffle, so shuffle has no effect while it is set.
                audioItem = mAudioList.get(mPlayIndex);
            } else if (mCurrentShuffleStatus == 1) {
                audioItem = mAudioList.get(getRandomIndex());
            } else {
                if (mPlayIndex < mAudioList.size() - 1) {
                    audioItem = mAudioList.get(mPlayIndex + 1);
                } else {
                    if ( mCurrentLoopStatus == 2 ) {
                        audioItem = mAudioList.get(0);
                    } else {
                        updatePlayerStatus(3);
                        return;
                    }
                }
            } 
        } else {
            
            // When the current file is not in the list, mPlayIndex is -1 and the first item is
            // chosen.
            if ((mPlayIndex + 1) < mAudioList.size()) {
                audioItem = mAudioList.get(mPlayIndex + 1);
                mCurrentPlaybackFile = audioItem;
                slideDirection = 1;
            } else {
                slideDirection = 0;
            }
        }
        
        if ( audioItem != null ) 
            DebugLog.log(TAG + "Next Audio File: " + audioItem.getName());

        play(audioItem);
        
    }

    /**
     * Clears the playlist, the current file, the manager's media state and its refresh timer, then
     * reports status 0.
     */
    @Override
    public void reset()
    {
        mCurrentPlaybackFile = null;
        clearPlaylist();
        mCastManager.clearMediaState();
        mCastManager.cancelRefreshTimer();
        updatePlayerStatus(0);
    }

    /**
     * Resets first, then unregisters the listener so the manager stops calling back into this
     * controller.
     */
    @Override
    public void release()
    {
        reset();
        if ( mCastManager != null ) 
            mCastManager.removeCastListener(mMediaCastListenerImpl);
    }

    @Override
    public void setRepeatMode(int mode)
    {
        mCurrentLoopStatus = mode;
    }

    @Override
    public void setShuffleMode(int mode)
    {
        mCurrentShuffleStatus = mode;
    }

    /**
     * A null or empty id is ignored and the previous id kept; the id goes into transfer-server
     * URLs in refreshCastMediaItem.
     */
    public void setServerId(String serverId)
    {
        if ( serverId != null && !serverId.isEmpty() )
            mServerId = serverId;
    }
    
    public void updateVideoFragment() {
        if ( currentPlaybackFileType == 2 ) {
        DebugLog.log("0331 updateVideoFragment XDDDDD  ");
        }
    }

    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener listener)
    {
        mAudioPlayerStatusListener = listener;
    }

    @Override
    public void setErrorListener(AudioErrorListener listener)
    {
        mAudioPlayerErrorListener = listener;
    }

    private void refreshVideoInfo() {
        DebugLog.log(TAG + "refreshVideoInfo");
        
        try {
            if ( mContentType == 1 ) {
                if ( mVideoInfo != null ) {
                    mMediaUrl = mVideoInfo.getMediaURL();
                }
                
                if ( mMediaUrl.contains("content:") ) {
                    String name = CommonResource.getFileNameByUri(Uri.parse(mMediaUrl), mActivity.getContentResolver());
                    CommonResource.getFolderPath(mMediaUrl);
                    mMediaTitle = name;
                } else if ( mMediaUrl.contains("file:/") ) {
                    if ( mCurrentPlaybackFile != null ) {
                        String name = mCurrentPlaybackFile.getName();
                        mCurrentPlaybackFile.getOriginalPath();
                        mMediaTitle = name;
                    }
                } else {
                    int posLastDevide = mMediaUrl.lastIndexOf("/");
                    // A slash at index 0 or no slash at all leaves the title unchanged.
                    if ( posLastDevide > 0 ) {
                        String name = mMediaUrl.substring(posLastDevide + 1, mMediaUrl.length());
                        mMediaTitle = name;
                    }
                    CommonResource.getFolderPath(mMediaUrl);
                }
            } else {
                if (mVideoInfo != null)
                {
                    mMediaTitle = mCurrentPlaybackFile.getName();
                }
            }
        } catch ( Exception e) {
            DebugLog.log(e);
        }

        DebugLog.log(TAG + "refreshVideoInfo mMediaUrl:" + mMediaUrl);
    }
    
    /**
     * Called once from the constructor; refreshCastMediaItem registers the same listener again
     * before each load.
     */
    private void init()
    {
        mVolume = (int) mCastManager.getDeviceVolume();
        mCastManager.setCastListener(mMediaCastListenerImpl);
    }

    @Override
    public FileItem resetToFirstPlaybackFile()
    {
        return null;
    }

    @Override
    public int getPlayBackStatus()
    {
        return 0;
    }

    @Override
    public boolean isPlayerStatusReady()
    {
        return true;
    }

    /**
     * Re-reads the device volume so the controller matches the receiver after a zone switch, then
     * shows the fragment's control bar.
     */
    @Override
    public void switchMultiZone()
    {   
        mVolume = (int) mCastManager.getDeviceVolume();
        if ( mPlayerFragment != null ) {
            mPlayerFragment.showControlBarLayout(true);
        }
    }

    /**
     * Order matters: generateVideoQuality may replace the static video info, refreshVideoInfo then
     * reads it for URL and title, and refreshCastMediaItem builds the cast item from both. The
     * fragment gets the URL, quality list and a param with duration, play time and volume; the
     * load is sent only when the cast application is connected.
     */
    public void startPlayContent(long videoPlayTime, boolean isFullScreenMode) {
        
        updatePlayerStatus(4);
        
        generateVideoQuality(mCurrentPlaybackFile);
        
        refreshVideoInfo();
        refreshCastMediaItem(mCurrentPlaybackFile);
        
        DebugLog.log("0408 startPlayContent title:" + mMediaTitle );
        DebugLog.log("0408 startPlayContent mMediaUrl:" + mMediaUrl );
        
        if ( mAudioPlayerStatusListener != null ) {
            mAudioPlayerStatusListener.updateMediaTitle(mMediaTitle);
            mAudioPlayerStatusListener.updateButtonStatus();
            mAudioPlayerStatusListener.updatePlayListStatus();
        }
        
        if ( mPlayerFragment != null )
        {   
            
            long length = 0;
            length = getVideoDuration(mCurrentPlaybackFile);
            long playTime = mPlayerFragment.getPlayTime();
            
            MultiZoneParam param = new MultiZoneParam(length, playTime, mVolume);
            
            mPlayerFragment.showControlBarLayout(true);
            String url = mMediaUrl;
            mPlayerFragment.playLocation(url, mMediaTitle, mQualityList ,mQualityListIndex, param);
        }
        
        if ( mCastManager.isApplicationConnected() )
            sendMediaToChromecast(mIsFromStart);
        
    }

    /**
     * The load position in ms comes from the fragment. Example: from the start it is 0; resuming
     * after the end with a fragment time of 61000 gives 60000, and 500 gives -500, which is
     * clamped to 0. mPlayerFragment must be set, since it is used without a null check.
     */
    public void sendMediaToChromecast(boolean fromStart)
    {
        DebugLog.log("0408 sendMediaToChromecast() fromStart:" + fromStart);
        long videoPlayTime = 0;
        if ( fromStart == false ) {
            videoPlayTime =  mPlayerFragment.getPlayTime();
        } else {
            mPlayerFragment.updateMultiZonePlayTime(0);
        }
        
        if ( mEndReached ) {
            videoPlayTime = mPlayerFragment.getPlayTime() - 1000;
            
            if ( videoPlayTime < 0 ) {
                videoPlayTime = 0;
            }
        }
        
        DebugLog.log("408 sendMediaToChromecast() videoPlayTime:" + videoPlayTime);
        mCastManager.loadMedia(true, videoPlayTime);
    }

    @Override
    public int getMaxVolume()
    {
        return 100;
    }

    /**
     * Clamps into 0..100 first, so 150 is sent as 100 and -5 as 0; mVolume is not changed here and
     * waits for onVolumeChanged.
     */
    @Override
    public void setVolume(int targetVolume)
    {
        if ( targetVolume > getMaxVolume() ) {
            targetVolume = getMaxVolume();
        } else if (targetVolume < 0) {
            targetVolume = 0;
        }

        mCastManager.setVolume(targetVolume);
    }
    
    @Override
    public void deinitStatus()
    {
    
    }

    @Override
    public void initStatus()
    {

    }
    
    /**
     * The null check is kept although the list is created at field initialisation; the current
     * file is cleared too, so getCurrentPlaybackFile may pick the first item of a later list.
     */
    @Override
    public void clearPlaylist()
    {

        if (mAudioList != null) {
            mAudioList.clear();
        }

        mCurrentPlaybackFile = null;
    }
    /**
     * The refresh timer is cancelled before seeking so stale positions are not reported during the
     * jump; the return value is always 0.
     */
    @Override
    public long seek(long pos)
    {

        mCastManager.cancelRefreshTimer();
        mCastManager.seek(pos);

        return 0;
    }
    

    @Override
    public void initController()
    {
        
    }
    
    @Override
    public boolean canSeek()
    {
        return true;
    }
    
    @Override
    public int getPlayerStatus()
    {
        return mAudioPlayerStatus;
    }

    @Override
    public int getRepeatMode()
    {
        return mCurrentLoopStatus;
    }

    @Override
    public int getShuffleMode()
    {
        return mCurrentShuffleStatus;
    }

    /**
     * The item's duration string is taken as seconds, so "95" gives 95000 ms; an empty string
     * falls back to the manager's media duration. A string that is not a number throws
     * NumberFormatException.
     */
    @Override
    public int getDuration()
    {
        if (mCurrentPlaybackFile != null && !mCurrentPlaybackFile.getDuration().equals("")) { 
                return Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000;
    
        } else {
              return (int) mCastManager.getMediaDuration();
        }
    }

    /**
     * Video reads the fragment's play time, stepped back one second and clamped at 0 once the end
     * is reached (e.g. 300 becomes 0). Other types return the pending seek target while it is
     * positive, otherwise the last reported position.
     */
    @Override
    public int getCurrentPosition()
    {
        int position = 0;
        
        if ( currentPlaybackFileType == 2 ) {
        
            if ( mPlayerFragment != null ) {
                position = (int)mPlayerFragment.getPlayTime();
            }

            if ( mEndReached ) {
                
                if ( mPlayerFragment != null ) {
                    position = (int)(mPlayerFragment.getPlayTime() - 1000);
                }
                
                if ( position < 0 ) {
                    position = 0;
                }
            }
        } else {
            if ( mPlayThenSeekPos > 0 ) {
                position = mPlayThenSeekPos;
            } else {
                position = mLastPlayedTime;    
            }
        }

        return position;
    }

    @Override
    public int getUrlCurrentOffset()
    {
        return -1;
    }
    
    @Override
    public int getCurrentVolume()
    {
        return (int) mCastManager.getDeviceVolume();
    }

    @Override
    public long getPositionWithAppendOffset()
    {
        return (long) 0;
    }

    @Override
    public long getDurationWithAppendOffset()
    {
        return (long) 0;
    }

    /**
     * When nothing is current and the status is 0 or 3, the first playlist item is chosen and
     * stored, so this getter can change state.
     */
    @Override
    public FileItem getCurrentPlaybackFile()
    {
        if (mCurrentPlaybackFile == null) {
            if (mAudioList.size() > 0 &&
                    (mAudioPlayerStatus == 0 || mAudioPlayerStatus == 3)) {
                mCurrentPlaybackFile = mAudioList.get(0);
            }
        }

        return mCurrentPlaybackFile;
    }

    @Override
    public String getCurrentPlaybackTitle()
    {             
        return null;
    }

    @Override
    public String getCurrentPlaybackPath()
    {
        return null;
    }

    @Override
    public ArrayList<FileItem> getPlaylist()
    {
        return mAudioList;
    }

    /**
     * ArrayList.set throws IndexOutOfBoundsException when pos is outside 0..size-1.
     */
    @Override
    public void changeAudioListData(int pos, FileItem updateItem)
    {
        if (mAudioList != null) {
            mAudioList.set(pos, updateItem);
        }
    }

    /**
     * Mode 1 inserts after the current item (found by identity), mode 0 inserts at the front, and
     * any other value replaces the whole list. Example with mode 1, list [A,B,C] and B current:
     * index 1, so the items go in at 2, before C. When the current item is last or absent from a
     * non-empty list, they are appended.
     */
    @Override
    public void addPlaylistItems(ArrayList<FileItem> items, int pos)
    {
        synchronized (this) {
            if (pos == 1) {
                int mPlayIndex = -1;
                
                if (mAudioList != null) {
                    if (mCurrentPlaybackFile != null) {
                        for (int i = 0; i < mAudioList.size(); i++) {
                            if (mCurrentPlaybackFile == mAudioList.get(i)) {
                                mPlayIndex = i;
                                
                                break;
                            }
                        }
                    }
                    
                    if ((mPlayIndex + 1) < mAudioList.size()) {
                        addToPlayList(items, mPlayIndex + 1);
                    } else if (mAudioList.size() == 0) {
                        addToPlayList(items, 0);
                    } else {
                        addToPlayList(items, Integer.MAX_VALUE);
                    }
                }
            } else if (pos == 0) {
                addToPlayList(items, 0);
            } else {
                if (mAudioList != null) {
                    mAudioList.clear();
                } else {
                    mAudioList = new ArrayList<FileItem>();
                }
                
                addToPlayList(items, Integer.MAX_VALUE);
            }

            // The listener is notified with 65536 after every kind of change.
            notifyChange(65536);
        }
    }

    /**
     * Scans from the end so that a removal does not shift indices still to be visited. When the
     * current item goes, playItem(i) plays whatever moved into slot i, or item 0 if i is now past
     * the end, or stops if the list is empty.
     */
    @Override
    public void deletePlaylistItems(ArrayList<FileItem> items)
    {
        synchronized (this) {
            if (items != null && items.size() > 0) {
                for (FileItem item : items) {
                    for (int i = mAudioList.size() - 1; i >= 0; i--) {
                        if (item == mAudioList.get(i)) {
                            mAudioList.remove(i);
                            if (item == mCurrentPlaybackFile) {
                                playItem(i);
                            }
                        }
                    }
                }
            }
            
            // An empty list after deletion also clears the current file.
            if (mAudioList.size() == 0) {
                clearPlaylist();
            }
        }
    }

    /**
     * True only in manager state 2; paused, buffering or idle all count as not playing.
     */
    @Override
    public boolean isPlaying()
    {
        return mCastManager.getPlayerState() == 2;
    }

    @Override
    public boolean isNowPlayinglistReady()
    {
        return true;
    }
    
    @Override
    public void setHandlerCallback(Handler handle)
    {
        mHandlerCallback = handle;
    }
    
    public void setContext(Context context) {
        mContext = context; 
    }

    /**
     * Passes only states 2 and 3 on to the fragment and ignores others; mPlayerFragment is used
     * without a null check.
     */
    private void updatePlayerButtonStatus(int playerStatus) 
    {
        if ( playerStatus == 3 ) {
            mPlayerFragment.setPlayerState(3);
        } else if ( playerStatus == 2 ) {
            mPlayerFragment.setPlayerState(2);
        }
    }
    
    /**
     * Maps a generic state to the fragment's codes, which differ for video: 1 gives 2 for video
     * and 1 otherwise, 2 gives 3 or 2, 24 gives 1 or 24, and 0 always gives 24. Other values are
     * ignored.
     */
    protected void setPlaybackStatus(int state) {
        
        if (mPlayerFragment == null)
            return;
        
        switch (state) {
            case 0:
                mPlayerFragment.setPlayerState(24);
                break;
            case 1:
                 if ( currentPlaybackFileType == 2 ) {
                     mPlayerFragment.setPlayerState(2);
                 } else {
                     mPlayerFragment.setPlayerState(1);
                 }
                 break;
            case 2:
                 if ( currentPlaybackFileType == 2 ) {
                     mPlayerFragment.setPlayerState(3);
                 } else {
                     mPlayerFragment.setPlayerState(2);
                 }
                 break;
            case 24:
                 if ( currentPlaybackFileType == 2 ) {
                     mPlayerFragment.setPlayerState(1);
                 } else {
                     mPlayerFragment.setPlayerState(24);
                 }
                 break;
        }
    }
    
    /**
     * Builds the quality list from the resolution table. Unless mFirstItem was set, it switches
     * the source to the last entry first; the selected index is then 0 for a single entry,
     * otherwise whatever getSelectResolutionIndex finds for the resulting video info.
     */
    private void generateVideoQuality(FileItem mItem) {
        
        DebugLog.log(TAG + "generateVideoQuality");

        ArrayList<HashMap<String,String>> map = VideoPlayBackUtil.getVideoResolutionTable(
            mActivity,
            mSession, 
            mIsAdmin, 
            mCurrentFolderPath, 
            mItem);
        
        if (map != null && map.size() > 0) {
            mQualityList = VideoPlayBackUtil.convertToQualityList(map);
        } else {
            mQualityList = null;
            mQualityListIndex = 0;
        }
        
        if (mQualityList != null)
        {
            if (mFirstItem) {
                mFirstItem = false;
            } else {
                changeVideoSource(mQualityList.length - 1);    
            }

            if ((mQualityList.length == 1)) {
                mQualityListIndex = 0;
                
            } else {
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mVideoInfo, mQualityList);
            }
        }

        DebugLog.log(TAG + "generateVideoQuality mQualityListIndex:" +mQualityListIndex  );
    }
    
    /**
     * Looks up the playback process at this index in the shared process map, runs it with stream
     * processing off and takes its video info as the new static mVideoInfo; a missing process
     * leaves mVideoInfo as it was.
     */
    private void changeVideoSource(int index) {
        
        DebugLog.log(TAG + "changeVideoSource index:" +  index );
        
        VideoPlaybackProcess videoProcess = (VideoPlaybackProcess) VideoPlayBackUtil.getVideoPlaybackProcessMap().get(index);

        if ( videoProcess != null ) {
            DebugLog.log(TAG + "videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        }  else {
            DebugLog.log(TAG + "videoProcess is null");
        }
    }
    
    private String getPhotoMimeaType(String name)  {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);

        MimeTypes mts;
        try {
            mts = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            mts = null;
            DebugLog.log(e);
        } catch (IOException e) {
            mts = null;
            DebugLog.log(e);
        } finally {
            in.close();
        }
        return mts != null ? mts.getMimeType(name) : "image/*";
    }

    // Hides the session id in URLs before they are logged
    private static String maskSid(String url) {
        // For example "a=1&sid=abc&b=2" is logged as "a=1&sid=***&b=2"; only the text after "sid="
        // up to the next & is replaced.
        return url == null ? null : url.replaceAll("sid=[^&]*", "sid=***");
    }

    /**
     * Builds and installs the cast item for a file: title, URL, image URL, MIME type and duration,
     * then hands it to the manager and re-registers the listener. Null files are ignored and any
     * exception is logged, so a failed build leaves the previous item in the manager.
     */
    private void refreshCastMediaItem(FileItem file)  {
        
        if ( file != null ) {
        
            try {
        
                mCurrentPlaybackFile = file;
                // Video keeps whatever mContentType was set earlier, through setContentType or a
                // previous call; other types recompute it from the path.
                if ( currentPlaybackFileType != 2 ) {
                    if (!CommonResource.isLocalFile(mCurrentPlaybackFile.getPath())) {
                    
                        mContentType = 0;
                    
                    } else {
                        mContentType = 1;
                    }
                }
                String title = "";
                // An empty or null title falls back to the file name, which is also what the MIME
                // lookup below uses.
                if (  mCurrentPlaybackFile.getTitle() == null || 
                        (mCurrentPlaybackFile.getTitle() != null && mCurrentPlaybackFile.getTitle().equals("") ) ) {

                    title = mCurrentPlaybackFile.getName();
                } else {
                    title = mCurrentPlaybackFile.getTitle();
                }
                String playUrl = mCurrentPlaybackFile.getPath();
                String mimeType = mMimeTypes.getMimeType(title);
                String imageUrl = "";
                
                if ( currentPlaybackFileType == 2 ) {
                    mimeType = mVideoInfo.getMimeType();
                    
                    if ( mimeType == null || mimeType.isEmpty() ) 
                        mimeType = mMediaMime;
        
                    if ( mimeType == null ||  mimeType.isEmpty() ) 
                    {
                        mimeType = "video/*";
                    }
                    
                    mMediaUrl = mVideoInfo.getMediaURL();
                    playUrl = mMediaUrl;
                } else if (currentPlaybackFileType == 1) {
                    playUrl= generateDownloadUrlByPreference(mSession, mCurrentPlaybackFile);
                    mimeType = getPhotoMimeaType(mCurrentPlaybackFile.getName());

                    if ( mimeType == null || mimeType.isEmpty() ) {
                        mimeType = "image/*";
                    }
                } else {
                    mimeType = "audio/*";
                }

                CastMediaItem item = new CastMediaItem();
                    
                item.setTitle(title);
                
                if (mContentType == 1) {
                    
                    String shareUri = "";
                    mLocalMediaDuration = 0;
                    
                    // For local video, the duration in seconds becomes ms (e.g. "42" gives 42000)
                    // and the URL is rebuilt as the item's path, a separator and its name.
                    if ( currentPlaybackFileType == 2 ) {
                        
                        if ( mCurrentPlaybackFile != null && !mCurrentPlaybackFile.getDuration().isEmpty() ) {
                            mLocalMediaDuration = Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000;
                        }
    
                        mMediaUrl = mCurrentPlaybackFile.getPath() + File.separatorChar + mCurrentPlaybackFile.getName();
                        shareUri = mMediaUrl;
                    } else {
                        shareUri = currentPlaybackFileType == 1 ? CommonResource.removeFileUrl(playUrl)
                                : CommonResource.getLocalFileUrl(mCurrentPlaybackFile, false);
                    }
                    // Local content is served through the transfer HTTP server under the current
                    // server id, so the receiver gets a URL it can fetch rather than a device
                    // path.
                    playUrl = CommonResource.getUrlFromTransferHttpServer(mContext, shareUri, mServerId);
                    
                    item.setFileUrl(playUrl);
                    
                    // add local file duration
                    if ( mLocalMediaDuration > 0 ) {
                        mCurrentPlaybackFile.setDuration(String.valueOf(mLocalMediaDuration / 1000));
                    } else {
                        mCurrentPlaybackFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(mCurrentPlaybackFile.getPath() + "/" + mCurrentPlaybackFile.getName())));
                    }
                    
                } else {

                    if ( currentPlaybackFileType == 2 ) {
                        if ( mVideoInfo != null ) {
                            mMediaUrl = mVideoInfo.getMediaURL();
                            playUrl = mMediaUrl;
                        }
                    }
                    
                    if ( !playUrl.isEmpty() ) {
                        if ( playUrl.startsWith("https")||
                             playUrl.contains("127.0.0.1")) {
                            
                            DebugLog.log("1. playUrl: " + maskSid(playUrl));
                            
                            playUrl = CommonResource.getUrlFromTransferHttpServer(mContext, playUrl, mServerId);
                            DebugLog.log("2. playUrl: " + maskSid(playUrl));
                        }
                    }
                    
                    imageUrl = MultiSelectAdapter.generateUrl(mSession, mCurrentPlaybackFile);
                    
                    item.setFileUrl(playUrl);
                    item.setImageUrl(imageUrl);
                }
                
                // Non-photo items set the manager's duration from the item's seconds, or from
                // getVideoDuration for video when that string is empty; audio with an empty string
                // gets 0.
                if ( currentPlaybackFileType != 1 ) {
                    long length = 0;
                    if (!mCurrentPlaybackFile.getDuration().equals("")) {
                        length = Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000;
                    } else if (currentPlaybackFileType == 2){
                        length = getVideoDuration(mCurrentPlaybackFile);
                    }
                    mCastManager.setMediaDuration(length);
                } else {
                    
                    if ( currentPlaybackFileType != 2) 
                        updateVideoFragment();
                }
                
                item.setMimeaType(mimeType);
                DebugLog.log(TAG + "title: " + title);
                DebugLog.log(TAG + "url: " + maskSid(playUrl));
                DebugLog.log(TAG + "mimeType: " + mimeType);
                DebugLog.log(TAG + "imageUrl: " + imageUrl);
                DebugLog.log(TAG + "mContentType: " + mContentType);
                
                mCastManager.setPlayMediaContent(item, mContentType);

                // Video is left out here; its status comes from startPlayContent and the listener.
                if ( currentPlaybackFileType != 2 ) {
                    updatePlayerStatus(5);
                }
                
                mCastManager.setCastListener(mMediaCastListenerImpl);
        
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }
    }

    /**
     * Builds a download URL for the remote file. The file name comes from the file parameter but
     * the folder from the current playback file's search path (or the current folder), and the
     * field mSession is used, not the session parameter. Local files get a local file URL.
     */
    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem mCurrentPlaybackFile) {
        String result = "";
        
        if ( mSession != null && !CommonResource.isLocalFile(mCurrentPlaybackFile.getPath()) ) {
            result = "";
            try {

                // The name and path are URL-encoded and then passed through replaceBlank before
                // being put into the query string.
                String name = URLEncoder.encode(mCurrentPlaybackFile.getName(), "UTF-8");
                name = QCL_EncodeStringHelper.replaceBlank(name);
                // the folder is taken from the file currently playing
                String tmpPath = this.mCurrentPlaybackFile.getSearchPath() == null ? CommonResource.getCurrentFolderPath() : this.mCurrentPlaybackFile.getSearchPath();
                String teamFolderPath = CommonResource.getTeamFolderPath(tmpPath);
                String path = URLEncoder.encode(teamFolderPath, "UTF-8");
                path = QCL_EncodeStringHelper.replaceBlank(path);
                String cgiType = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);
                String sid = CommonResource.getCgiConnectSid(mSession, teamFolderPath);

                result = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/cgi-bin/"
                        +cgiType + "func=download"+ "&sid=" + sid + "&isfolder=0&source_path="+path+"&source_file=" + name + "&source_total=1";
                
                //add for ESNAS feature
                if(mSession != null &&  mSession.getServer() != null && QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName())){
                    // On the model that isESNAS detects, the whole URL is replaced by the
                    // utilRequest form carrying only the username.
                    result =  mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
                            "/download/cgi-bin/filemanager/utilRequest.cgi?";
                    result = result + "&username=" + mSession.getServer().getUsername();
                }
            } catch (Exception e1) {
                DebugLog.log(e1);
            }    
        } else {
            result = CommonResource.getLocalFileUrl(mCurrentPlaybackFile, true);
        }
        
        return result;
    }

    /**
     * Same name, folder and session rules as the original-size URL, but it asks get_thumb for the
     * given size; local files get a local file URL.
     */
    @Override
    public  String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem mCurrentPlaybackFile, int imageSize) {
        String result = "";
        
        if ( mSession != null && !CommonResource.isLocalFile(mCurrentPlaybackFile.getPath()) ) {
            result = "";
            try {

                String name = URLEncoder.encode(mCurrentPlaybackFile.getName(), "UTF-8");
                name = QCL_EncodeStringHelper.replaceBlank(name);
                // the folder is taken from the file currently playing
                String tmpPath = this.mCurrentPlaybackFile.getSearchPath() == null ? CommonResource.getCurrentFolderPath() : this.mCurrentPlaybackFile.getSearchPath();
                String teamFolderPath = CommonResource.getTeamFolderPath(tmpPath);
                String path = URLEncoder.encode(teamFolderPath, "UTF-8");
                path = QCL_EncodeStringHelper.replaceBlank(path);
                String cgiType = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);
                String sid = CommonResource.getCgiConnectSid(mSession, teamFolderPath);

                result = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/cgi-bin/"+cgiType
                        + "func=get_thumb"+ "&sid="+sid+"&path=" + path + "&name=" + name + "&size=" + imageSize +"&option=3";

            } catch (Exception e1) {
                DebugLog.log(e1);
            }    
        } else {
            result = CommonResource.getLocalFileUrl(mCurrentPlaybackFile, true);
        }
        
        return result;
    }

    /**
     * VIEW_PHOTO_RULE 1 gives the original-size URL, 0 a 640-size thumbnail; any other value
     * returns an empty string, which then becomes the photo's play URL.
     */
    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem mCurrentPlaybackFile) {
        String result = "";

        try {
            if(SystemConfig.VIEW_PHOTO_RULE == 1){
                result = generatePhotoOriginalSizeDownloadUrl(mSession, mCurrentPlaybackFile);
            } else if(SystemConfig.VIEW_PHOTO_RULE == 0){
                result = generatePhotoThumbnailDownloadUrl(mSession, mCurrentPlaybackFile, 640);
            }    
        } catch (Exception e1) {
            DebugLog.log(e1);
        }
        
        return result;
    }

    /**
     * Uses the current playback file field, not the file parameter.
     */
    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem mCurrentPlaybackFile)
    {
        String result = "";
        
        try {
            result = generatePhotoOriginalSizeDownloadUrl(mSession, this.mCurrentPlaybackFile);
        } catch (Exception e1) {
            DebugLog.log(e1);
        }
        
        return result;
    }

    /**
     * Returns ms. Remote content uses the item's seconds string ("30" gives 30000), then
     * mVideoDuration when positive, otherwise 0; local content returns mLocalMediaDuration as
     * refreshCastMediaItem left it.
     */
    private long getVideoDuration(FileItem mItem) {
        long length = 0;
        
        if ( mContentType == 0 ) {
            if ( mItem != null ) {
                if (!mItem.getDuration().equals("")) {
                length = Integer.valueOf(mItem.getDuration()) * 1000;
                } else if ( mVideoDuration > 0 ) {
                    length = mVideoDuration;    
                }
            }
            
        } else {
            length = mLocalMediaDuration;
        }
        
        return length;
    }
    
    /**
     * If parsing fails, mMimeTypes stays null and the later getMimeType call in
     * refreshCastMediaItem throws; that exception is caught there and the item is not sent.
     */
    private void getMimeTypes() {
        
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch ( Exception e) {
            DebugLog.log(e);
        } finally {
            in.close();
        }
    }

    /**
     * Synchronized with itself only; the playlist methods lock the same monitor. Stop is sent to
     * the manager only in states 2, 3 and 4, but the end flag, stop zone status, reset position
     * and status 3 are set in every case.
     */
    private synchronized void stopMediaPlayer()
    {
        DebugLog.log(TAG + "stopMediaPlayer()");
        mEndReached = true;
        multiZoneStatus = MultiZoneStop;
        mLastPlayedTime = 0;

        if (mCastManager.getPlayerState() == 2 ||
                mCastManager.getPlayerState() == 3 || 
                mCastManager.getPlayerState() == 4) {
            mCastManager.stop();
        }
        
        updatePlayerStatus(3);
    }

    /**
     * The single point that writes the status and notifies the listener, so the stored value and
     * what the UI last heard stay the same.
     */
    private void updatePlayerStatus(int status)
    {
        mAudioPlayerStatus = status;
    
        if (mAudioPlayerStatusListener != null) {
            mAudioPlayerStatusListener.onPlayerStatusChanged(mAudioPlayerStatus);
        }
    }

    /**
     * Returns 0..size-1 and may return the current index again; the list must not be empty, since
     * nextInt(0) throws, which is why both callers return first on an empty list.
     */
    private int getRandomIndex()
    {
        Random mRandom = new Random();
        int randomIndex;
        int size = mAudioList.size();
        randomIndex = mRandom.nextInt(size);
        
        for (int i = 0; i < mAudioList.size(); i++) {
            if (mCurrentPlaybackFile == mAudioList.get(i)) {
                break;
            }
        }
        
        DebugLog.log(TAG + "Random index: " + randomIndex);
        return randomIndex;
    }

    /**
     * A negative action means 0 and a position past the end means append, so Integer.MAX_VALUE
     * with 4 items inserts at 4. Items keep their order: with action 1 and [X,Y], X goes to 1 and
     * Y to 2.
     */
    private void addToPlayList(ArrayList<FileItem> items, int action)
    {
        int addSize = items.size();
        int currentPlaylistSize;
        
        if (action < 0) {
            action = 0;
            currentPlaylistSize = 0;
        } else {
            if (mAudioList != null) {
                currentPlaylistSize = mAudioList.size();
            } else {
                currentPlaylistSize = 0;
            }
        }

        ensurePlayListCapacity(currentPlaylistSize + addSize);

        if (action > currentPlaylistSize) {
            action = currentPlaylistSize;
        }
        
        // add the places the songs in the list.
        for (int i = 0; i < addSize; i++) {
            mAudioList.add(action + i, items.get(i));
        }

        // Makes the next generateVideoQuality keep the current video info and skip the source
        // switch.
        mFirstItem = true;
    }

    /**
     * Creates the list if it is null, then grows its capacity ahead of the inserts.
     */
    private void ensurePlayListCapacity(int size)
    {
        if (mAudioList == null) {
            mAudioList = new ArrayList<FileItem>();
        }
        if (size > mAudioList.size()) {
            mAudioList.ensureCapacity(size);
        }
    }

    private void notifyChange(int what)
    {

        // Update the AudioPlayer UI
        if (mAudioPlayerStatusListener != null) {
            mAudioPlayerStatusListener.notifyChange(what);
        }

    }

    /**
     * Index past the end wraps to item 0; a negative index or an empty list stops playback.
     */
    private void playItem(int index)
    {
        if (mAudioList.size() > 0) {

            if (index >= 0) {
                if (index < mAudioList.size()) {
                    play(mAudioList.get(index));
                } else {
                    play(mAudioList.get(0));
                }
            } else {
                stopMediaPlayer();
            }
        } else {
            stopMediaPlayer();
        }
    }

    /**
     * Used when the receiver reports the end, an idle state or a failure: stops position refresh,
     * marks the end so play() reloads from 0, and reports status 3.
     */
    private void resetPlayerStatus()
    {
        mCastManager.cancelRefreshTimer();
        mEndReached = true;
        mLastPlayedTime = 0;
        updatePlayerStatus(3);
    }
    
    public QCL_Session getSession() {
        return mSession;
    }

    public void setSession(QCL_Session session) {
        this.mSession = session;
    }
    
    /**
     * Runs on the main thread. It switches the source, builds the new location and reloads only
     * when it differs from the last one. Real-time transcoding that needs a seek callback gets the
     * start in whole seconds: 125400 ms adds "&ss=125". A missing video info or an unchanged URL
     * only reports status 41.
     */
    private void procesQualityChange()
    {        
        changeVideoSource(indexTemp);
        
        if (mVideoInfo == null) {
            updatePlayerStatus(41);
            return;
        }

        String location = null;
        
        location = mVideoInfo.getMediaURL();

        DebugLog.log(TAG + "onSelectQualityItem CHROMOCAST location:" +location );            

        if (mVideoInfo.isRealTimeTranscode()) {
            if ( VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession) ) {
                location += "&ss=" + (int)(playtimeTemp / 1000);    
            }
        }

        mMediaUrl = location;

        DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" +mMediaPreviousUrl );    
        DebugLog.log(TAG + "onSelectQualityItem() location:" +location );
        
        if (!mMediaPreviousUrl.equals(location)) {
            
            mMediaPreviousUrl = location;     

            // The manager's media state is cleared before the new item is built, so the following
            // load starts clean; the fragment is then moved to the new location at the saved play
            // time.
            resetTimerAndStatus();
            refreshCastMediaItem(mCurrentPlaybackFile);
            sendMediaToChromecast(false);    
            
            if ( mPlayerFragment != null )
            {   
                DebugLog.log("0408 startPlayContent chromecast length:" + getVideoDuration(mCurrentPlaybackFile));
                DebugLog.log("0408 startPlayContent chromecast playTime:" +  playtimeTemp );
                DebugLog.log("0408 startPlayContent chromecast mMediaTitle:" + mMediaTitle );
                mPlayerFragment.showControlBarLayout(true);

                mPlayerFragment.changeLocation(location, playtimeTemp, true);
            }
        } else {
            updatePlayerStatus(41);
        }    
    }
    
    /**
     * Returns false only when the process at this index exists, has a non-zero resolution, uses
     * real-time transcoding and the station status check fails; in that case a message dialog is
     * shown. Every other case returns true.
     */
    private boolean checkVideoStationEnable(int mode) {
        VideoPlaybackProcess videoProcess = (VideoPlaybackProcess) VideoPlayBackUtil.getVideoPlaybackProcessMap().get(mode);

        if ( videoProcess != null ) {
            
            int resolution = videoProcess.getVideoInfo().getResolution();
            
            boolean isRealTimeTranscode = videoProcess.getVideoInfo().isRealTimeTranscode();
            
            if ( resolution != 0 ) {
        
                if ( isRealTimeTranscode ) {
                    if ( !CommonResource.checkVideoStationStatus(mSession) ) {
                        QBU_DialogManagerV2.showMessageDialog(mActivity, "", mActivity.getResources().getString(com.zendavel.media.R.string.str_to_transcode_and_play_video_on_the_fly));
                        return false;
                    }
                }    
            }
        }
        
        return true;
    }
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the controller; the work runs only if that looper is the main one.
     */
    private Handler qualityChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if (Looper.myLooper() == Looper.getMainLooper()) {
                procesQualityChange();
            }
        }
    };
    
    /**
     * Records the choice, reports status 40, then checks the station on a worker thread; success
     * posts to the main-thread handler, failure restores the fragment's previous quality and
     * reports 41.
     */
    @Override
    public void onSelectQualityItem(final int mode, long playtime,boolean needResetStatus)
    {
        DebugLog.log(TAG + "onSelectQualityItem CHROMOCAST mode:" + mode);
        
        mQualityListIndex = mode;
        
        updatePlayerStatus(40);

        indexTemp = mode;
        playtimeTemp = playtime;
        resetTemp = needResetStatus;
        
        new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                if ( checkVideoStationEnable(mode) ) {
                    qualityChangeHandler.sendEmptyMessage(0);
                } else {
                    mPlayerFragment.resetQualityToLastSelectValue();
                    updatePlayerStatus(41);
                }
            }
        }).start();
    }

    public int getCurrentPlaybackFileType() {
        return currentPlaybackFileType;
    }

    /**
     * Writes the static type, so every controller instance and every listener branch sees the new
     * value at once.
     */
    public void setCurrentPlaybackFileType(int currentPlaybackFileType) {
        ChromecastController.currentPlaybackFileType = currentPlaybackFileType;
    }
    
    /**
     * Also called before each quality reload so the manager drops the old item and stops position
     * refresh.
     */
    public void resetTimerAndStatus() {
        mCastManager.clearMediaState();
        mCastManager.cancelRefreshTimer();
    }

    @Override
    public int getSlideDirection() {
        return slideDirection;
    }
    
    public static VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * The MIME type is cached only when the info is not null; passing null keeps the previous
     * MIME, which refreshCastMediaItem can still use as a fallback.
     */
    public static void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        
        if ( mVideoInfo != null ) {
            mMediaMime = mVideoInfo.getMimeType();
        }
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

    public static void setCurrentFolderPath(String currentFolderPath) {
        mCurrentFolderPath = currentFolderPath;
    }

    public int getContentType() {
        return mContentType;
    }

    /**
     * Mainly matters for video, since refreshCastMediaItem does not recompute the content type for
     * type 2.
     */
    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }
}
