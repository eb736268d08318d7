/*
 * Plays one video full screen, whether it was opened from the app's file list, from another app
 * through a VIEW intent, or from a share link; the actual playback is handed to a shared
 * MediaPlayerManager. Static setters such as setVideoInfo fill class-wide fields before the
 * activity starts. initMainFrameControl then resolves the source URL, rejects unsupported
 * extensions, and either calls initVLC or waits for the player service. initVLC installs a fresh
 * player fragment, queues a one-item play list and probes the 360 projection on a worker thread,
 * whose finally step posts to mPlayerInitialHandler so playback starts on the main thread. Status,
 * cast and multi-zone events arrive through handlers that toggle the loading dialog, the
 * device-name banner and the options menu, and mPlaybackMode records where output currently goes.
 */
package com.zendavel.qfilehd.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.DefaultPlayListPlayerPanel;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.component.IVideoFunction;
import com.zendavel.qfilehd.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.projectiontypechecker.mp4Xmp.mp4XmpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talraren.filemanager.util.FileUtils;

public class VideoPlayer extends CommonActionBarActivity implements IPlayerCallback, IVideoFunction {
    public final static String TAG = "VideoPlayer - ";
    /**
     * Set to the running activity in initMainFrameControl; getInstance and closePlayer reach the
     * player through it from static code.
     */
    private static VideoPlayer activityVideo = null;
    private static String shareLink = null;
    /**
     * Raw file reference filled by setVideoFile, or built by setUpUrlContent for external intents.
     * Its WebDAV and HTTP paths supply the URL when no VideoInfo is given, while mCurrentVideoFile
     * is the copy the player actually uses.
     */
    private static FileItem currentVideoFile = null;
    /**
     * When true, pause() does not forward the pause to the manager; most status codes handled by
     * playbackStatusHandler clear it again.
     */
    private static boolean skipPause = false;
    private static QCL_Session mSession = null;
    /**
     * File the player treats as current. updateData overwrites it with the manager's current
     * playback file, and onDestroy nulls it, so every reader checks for null first.
     */
    private static FileItem mCurrentVideoFile = null;
    /**
     * Play list handed to the manager. initVLC rebuilds it with the current file as its only
     * entry, updateData swaps in the manager's now-playing list, and onDestroy sets it to null.
     */
    private static ArrayList<FileItem> videoList = new ArrayList<>();
    private static VideoInfo mVideoInfo = null;
    /**
     * Admin flag kept as a string and passed through unchanged to the manager calls.
     */
    private static String mIsAdmin = "1";
    /**
     * Raised from outside through setResetMediaFragment; the next onResume consumes it by building
     * a new empty player fragment and handing it to the manager.
     */
    private static boolean resetMediaFragment = false;
    private static File downloadSubtitleFile = null;

    /**
     * setVideoInfo picks 0 when a session is given and 1 otherwise; setUpUrlContent can switch it
     * to 1 for content: and local URLs.
     */
    private static int mContentType = 0; // 0:network, 1:sdcard
    /**
     * True when the app itself launched the player. It gates cast setup, the media-route and
     * multi-zone menu items, and URL handling in setUpUrlContent; onDestroy resets it.
     */
    private static boolean mIsFromQfile;
    private static String mServerId = "";
    private static String mCurrentFolderPath = "";
    private static boolean mDisconnectChromecast = false;
    private static String subtitleName = "";
    private static boolean isVideoPlayerOpen = false;
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;
    public static final int MultiZoneIdle = 0;
    public static final int MultiZonePlay = 1;
    public static final int MultiZonePause = 2;
    public static final int MultiZonePlayEnd = 3;
    public static final int MultiZoneStop = 4;
    public Dialog loadingProgressDialog;
    private boolean webDavTurnOn = false;
    /**
     * Maps a rotation value to a playback process; changeVideoSource looks an entry up by rotation
     * and takes its VideoInfo.
     */
    private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<>();
    private boolean mChromecastConnected = false;
    private String mMediaUrl = "";
    private String mMediaPreviousUrl = "";
    private String mMediaMime = "";
    private String mMediaImageUrl = "";
    private int mQualityIndex = 0;
    private QnapPlayListPlayerFragment mPlayerFragment = null;
    private VRFragment mVRFragment = null;
    private String mMediaTitle = "";
    private TextView mDeviceNameTextView = null;
    private Context mContext = null;
    private boolean mEndReached = false;
    private boolean mLastTimeIsRTT = false;
    private RelativeLayout mNoticeTextViewLayout = null;
    private MediaPlayerManager mPlayerManager = null;
    private String[] mQualityList = null;
    private MyPlayerPanel mVLCPlayerPanel = null;
    private Menu mMenu = null;
    private boolean isDmcViewMode = false;
    private boolean fromShareLink = false;
    protected boolean is360Mode = false;
    protected String currentPlayPath = "";
    protected String currentPlayTitle = "";
    /**
     * Position to resume at after switching between the normal and 360 views. onPlayerPlay seeks
     * to it when it is positive and then resets it to 0; updateVR resets it after handing it to
     * the VR fragment.
     */
    protected long currentPlayPos = -1;
    protected int currentPlayUrlOffset = 0;
    protected long currentPlayDuration = 0;
    /**
     * Stays true until the first playback start settles the 360 question. Cast, multi-zone, DMC
     * view and non-360 files clear it; otherwise mPlayer360InitialHandler consumes it exactly
     * once.
     */
    protected boolean is360BeginPlay = true;
    /**
     * Set when initMainFrameControl finds the player service not yet bound; onServiceConnected
     * then runs initVLC and clears it.
     */
    private boolean mFlagDoPlayList = false;
    /**
     * Set when a VIEW intent arrives while the passcode setting is on; onResume then delays
     * initVLC until the second resume.
     */
    private boolean mFlagDoPlayListFromPasscode = false;
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    private Handler handlerUpdateMultizoneUI = new Handler();
    private ProgressDialog mProgressDialog;
    /**
     * Where output currently goes. pause, seek, onPlayerPlay, onPlayerPause and the touch gestures
     * in MyPlayerPanel act differently by mode.
     */
    private PlaybackMode mPlaybackMode = PlaybackMode.STREAMING;
    private String mRemotedeviceName = "";
    private PowerManager mPowerManager;
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    private boolean canPlayVideo = false;
    private int mVolumeValue = 0;
    private boolean mClickBackKey = false;
    private int multiZoneStatus = 0;
    private int mChromecastSeekBarPos = 0;
    private Activity mActivity = VideoPlayer.this;
    private boolean mCloseActivity = false;
    /**
     * Counts resumes only while mFlagDoPlayListFromPasscode is set, so initVLC runs on the second
     * one.
     */
    private int resumeCount = 0;
    /**
     * The loading dialog can be cancelled with back but not by touching outside it, and such a
     * cancel also stops playback through the manager.
     */
    private DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mPlayerManager != null) {
                mPlayerManager.stop();
            }
            DebugLog.log("dialogOnCancelListener");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    private ActionBar mActionBar;
    private DialogInterface.OnClickListener cancelLoadingAudiolistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * onServiceConnected builds the player only when initMainFrameControl deferred it. The flag is
     * cleared afterwards, so a later reconnect does not rebuild the fragment and play list again.
     */
    private ServiceConnection mServiceConnCallback = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.log("VideoPlayer, onServiceConnected, name:" + name);
            if (mFlagDoPlayList) {
                initVLC();
                mFlagDoPlayList = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Any message rebuilds the options menu. The call is guarded so that a failure while the
     * activity is going away is only printed.
     */
    private Handler mUpdateOptionsMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only message 6 is acted on, by refreshing the action bar icons; messages handled off the
     * main looper are ignored.
     */
    private Handler multiZoneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("multiZoneResultHandler() msg.what:" + msg.what);
                switch (msg.what) {
                    case 6:
                        updateActionbarIcon();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Opens the output-device popup below the given anchor view, moved 30 pixels to the left.
     */
    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(v, -30, 0);
        }
    };
    private View.OnClickListener deviceOutputDeviceRedrawListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mMultiZoneManager.redrawMenu(v, -30, 0);
        }
    };
    /**
     * Closes the output-device popup and redraws it against the menu item view, so it lines up
     * again after a rotation. It does nothing once the activity is finishing or when the popup is
     * not showing.
     */
    private Runnable updateMultizoneUIRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing() && mMultiZoneManager != null) {
                if (mMultiZoneManager.isShowing()) {
                    mMultiZoneManager.deviceOutputPopupWindowsDismiss();
                    deviceOutputDeviceRedrawListener.onClick(findViewById(R.id.action_select_output_device));
                }
            }
        }
    };
    /**
     * Posted from the finally step of getProjectionTypeByThread, so it runs after projection
     * detection even when detection throws. It starts playback with the 360 flag and updates the
     * navigation buttons; the finally step queues the 360 switch only when the flag survived, and
     * always refreshes the menu.
     */
    private Handler mPlayerInitialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (mCurrentVideoFile != null && !mCurrentVideoFile.is360File()) {//打開檔案之前 要幫忙判斷是不是360檔
                        is360BeginPlay = false;
                    }
                    startPlayContent(is360BeginPlay);
                    setChangeVideoButtons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (is360BeginPlay) {
                        mPlayer360InitialHandler.sendEmptyMessage(0);
                    }
                    invalidateOptionsMenu();
                }
            }
        }
    };
    /**
     * Runs at most once per start, because it clears is360BeginPlay first. is360Mode is forced to
     * false so that actionMenu360view takes its entering branch, and passing true makes the VR
     * view start from position 0.
     */
    private Handler mPlayer360InitialHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper() && is360BeginPlay) {
                    is360BeginPlay = false;
                    if (mCurrentVideoFile != null && mCurrentVideoFile.is360File()) {
                        is360Mode = false;
                        actionMenu360view(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Last orientation seen by onConfigurationChanged; starting at -1 means the first
     * configuration always counts as a change.
     */
    int mPrevOrientation = -1;
    /**
     * Receives player status codes forwarded by mVideoPlayerCtrlStatusListener and turns them into
     * loading-dialog and no-data-notice changes on the main thread. Codes without a case are
     * ignored.
     */
    private Handler playbackStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 0:
                        progressDialogDismiss();
                        // For local output the case ends here; the device banner and the no-data
                        // notice apply only in DMC view mode or when output goes to a network
                        // media device.
                        if (!isDmcViewMode && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
                            break;
                        }
                        showRemoteDeviceName(true);
                        updateNoDataUI(true);
                        break;
                    case 1:
                        updateNoDataUI(false);
                        skipPause = false;
                        progressDialogDismiss();
                        break;
                    case 2:
                        updateNoDataUI(false);
                        progressDialogDismiss();
                        break;
                    case 3:
                        progressDialogDismiss();
                        break;
                    case 4:
                    case 10:
                        skipPause = false;
                        progressDialogShow();
                        break;
                    case 5:
                        skipPause = false;
                        // Under the same local-output test as case 0, the dialog is closed only
                        // for local playback; remote output keeps it up.
                        if (!isDmcViewMode && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
                            progressDialogDismiss();
                        }
                        break;
                    case 8:
                        invalidateOptionsMenu();
                        setChangeVideoButtons();
                        break;
                    case 9:
                        progressDialogShow();
                        break;
                    case 11:
                        skipPause = false;
                        // With a non-empty now-playing list the notice is hidden, but the dialog
                        // closes only once the player reports ready. A null or empty list just
                        // closes the dialog.
                        if (mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() != 0) {
                            updateNoDataUI(false);
                            if (mPlayerManager.isPlayerStatusReady()) {
                                progressDialogDismiss();
                            }
                            break;
                        }
                        progressDialogDismiss();
                        break;
                    case 12:
                        skipPause = false;
                        if (!isDmcViewMode && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
                            break;
                        }
                        showRemoteDeviceName(true);
                        break;
                    case 13:
                    case 21:
                        break;
                    case 40:
                        progressDialogShow();
                        break;
                    case 41:
                        progressDialogDismiss();
                        break;
                    default:
                        break;
                }
            }
        }

    };
    /**
     * Forwards each status change to playbackStatusHandler as a message code, so the UI updates
     * run on the handler's thread rather than on the caller's.
     */
    private MediaPlayerStatusListener mVideoPlayerCtrlStatusListener = new MediaPlayerStatusListener() {

        @Override
        public void updateButtonStatus() {
            VideoPlayer.this.updateButtonStatus();
        }

        @Override
        public void updateMediaTitle(String title) {
            // actionbar title is video name, it will be changed in setChangeVideoButtons().
            mMediaTitle = title;
        }

        @Override
        public void notifyChange(int type) {

        }

        @Override
        public void onPlayerStatusChanged(int status) {
            playbackStatusHandler.sendEmptyMessage(status);
        }

        @Override
        public void onProgressBarShow(boolean show) {

        }

        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> currentSongList, int index) {

        }

        @Override
        public void updateMiniPlayerStatus(int nextOrPreviousStatus) {

        }

        @Override
        public void updatePlayListStatus() {

        }
    };

    /**
     * Returns the activity stored by initMainFrameControl, or null before the first one has run.
     */
    public static VideoPlayer getInstance() {
        return activityVideo;
    }

    private Runnable updateVR = new Runnable() {
        @Override
        public void run() {
            try {
                mVRFragment = new VRFragment();
                String urlTemp = currentPlayPath;
                if (!urlTemp.startsWith("http") && !urlTemp.startsWith("content:")) {
                    urlTemp = "file://" + urlTemp;
                }

                DebugLog.log("urlTemp  : " + urlTemp);
                DebugLog.log("0817 currentPlayPos : " + currentPlayPos);
                DebugLog.log("0817 currentPlayUrlOffset : " + currentPlayUrlOffset);
                DebugLog.log("currentPlayDuration : " + currentPlayDuration);
                // A positive URL offset replaces the position and is itself passed as 0. For
                // example, offset 120 with position 45 gives position 120 and offset 0; offset 0
                // with position 45 gives position 45 and offset 0.
                long tempPos = currentPlayUrlOffset > 0 ? currentPlayUrlOffset : currentPlayPos;
                int tempOffset = currentPlayUrlOffset > 0 ? 0 : currentPlayUrlOffset;
                mVRFragment.setPlayPath(urlTemp);
                String serverId = "";
                // The server id stays empty unless the session, its server and the server's unique
                // id all exist.
                if (VideoPlayer.mSession != null && VideoPlayer.mSession.getServer() != null && VideoPlayer.mSession.getServer().getUniqueID() != null) {
                    serverId = VideoPlayer.mSession.getServer().getUniqueID();
                }
                mVRFragment.setServerId(serverId);
                mVRFragment.setPlayTitle(currentPlayTitle);
                mVRFragment.setVlcPos(tempPos);
                mVRFragment.setFileData(mCurrentVideoFile);
                mVRFragment.setUrlTimeOffset(tempOffset);
                mVRFragment.setVlcDuration(currentPlayDuration);
                mVRFragment.setSession(VideoPlayer.mSession);
                switchContent(mVRFragment);
                mActionBar.show();

                // Cleared so that onPlayerPlay does not seek a second time once the VR fragment
                // has taken the position.
                currentPlayPos = 0;
                invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler mVRHandler = new Handler();

    /**
     * Events from the manager about cast and DLNA output. Message 2 marks the cast session
     * connected and hides the output-device menu. Message 3 switches the manager back to local
     * streaming, restores that menu, and falls back to STREAMING only when the mode was
     * CHROMOCAST. Message 1 shows the loading dialog and moves playback to the cast device.
     * Messages 8 and 9 show or hide the remote device banner and enter or leave MULTIROOM_DLNA.
     */
    private Handler handlerCallback = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 2: {
                        mChromecastConnected = true;
                        if (mMultiZoneManager != null) {
                            mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                        }
                        CommonResource.setChromecastConnect(true);
                        updateActionbarIcon();
                    }
                    break;
                    case 3: {
                        mChromecastConnected = false;
                        if (mPlayerManager != null) {
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(mChromecastConnected, 2,
                                    mVideoInfo, mContentType, mIsAdmin, mCurrentFolderPath);
                        }
                        if (mMultiZoneManager != null) {
                            mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                        }
                        DebugLog.log("handleMessage () mPlaybackMode = PlaybackMode.STREAMING");
                        if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
                            mPlaybackMode = PlaybackMode.STREAMING;
                        }
                        CommonResource.setChromecastConnect(false);
                        updateActionbarIcon();
                        showChromecastDeviceName(mChromecastConnected);
                    }
                    break;
                    case 1: {
                        progressDialogShow();
                        if (mPlayerManager != null)
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, 2, mVideoInfo, mContentType,
                                    mIsAdmin, mCurrentFolderPath);
                        DebugLog.log("handleMessage () mPlaybackMode = PlaybackMode.CHROMOCAST");
                        mPlaybackMode = PlaybackMode.CHROMOCAST;
                        showChromecastDeviceName(mChromecastConnected);
                    }
                    break;
                    case 8: {
                        showRemoteDeviceName(true);
                        mPlaybackMode = PlaybackMode.MULTIROOM_DLNA;
                        DebugLog.log("handleMessage () mPlaybackMode = PlaybackMode.MULTIROOM_DLNA");
                    }
                    break;
                    case 9: {
                        showRemoteDeviceName(false);
                        if (mPlaybackMode == PlaybackMode.MULTIROOM_DLNA) {
                            mPlaybackMode = PlaybackMode.STREAMING;
                            DebugLog.log("handleMessage () 2 mPlaybackMode = PlaybackMode.STREAMING");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Must run before the activity starts, because initMainFrameControl reads these static fields.
     * Null file, session or info arguments leave the previous values in place, while the folder
     * path, the admin flag and the chromecast-disconnect flag are always overwritten. A session
     * selects network content (type 0) and takes its server's unique id, or an empty id when it
     * has no server; without a session the content type is local (1).
     */
    public static void setVideoInfo(FileItem selectedFile, QCL_Session session, VideoInfo videoInfo, String currentFolderPath, String isAdmin, boolean disconnectChromecast) {
        if (selectedFile != null) {
            mCurrentVideoFile = new FileItem(selectedFile);
        }
        if (session != null) {
            mSession = new QCL_Session(session);
        }
        if (videoInfo != null) {
            mVideoInfo = new VideoInfo(videoInfo);
        }
        mCurrentFolderPath = currentFolderPath;
        mIsAdmin = isAdmin;
        mIsFromQfile = true;
        mDisconnectChromecast = disconnectChromecast;
        if (session != null) {
            mServerId = session.getServer() != null ? session.getServer().getUniqueID() : "";
            mContentType = 0;
        } else {
            mContentType = 1;
        }
    }

    /**
     * Stores the given objects directly in currentVideoFile and mSession. mCurrentVideoFile is
     * left as it is, so the file is used only where setUpUrlContent reads currentVideoFile.
     */
    public static void setVideoFile(FileItem video, QCL_Session session) {
        currentVideoFile = video;
        mSession = session;
    }

    public static void setSession(QCL_Session session) {
        mSession = session;
    }

    public static void setShareLink(String videoShareLink) {
        shareLink = videoShareLink;
    }

    public Dialog getprogressDialog() {
        return loadingProgressDialog;
    }

    /**
     * Returns early when a dialog is already showing. Otherwise it discards any stale dialog and
     * creates a new transparent one that back can cancel, which stops playback through
     * dialogOnCancelListener. The dialog is not shown while the activity is finishing, and
     * exceptions are only logged.
     */
    @Override
    public void progressDialogShow() {
        try {
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                return;
            }
            progressDialogDismiss();
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(this, false, true, "");
            loadingProgressDialog.setCancelable(true);
            loadingProgressDialog.setCanceledOnTouchOutside(false);
            loadingProgressDialog.setOnCancelListener(dialogOnCancelListener);
            if (!isFinishing()) {
                loadingProgressDialog.show();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void progressDialogDismiss() {
        try {
            // The dialog is dismissed and the reference cleared, also while finishing.
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Finishes the stored instance when there is one; a null instance is skipped.
     */
    public static void closePlayer() {
        if (getInstance() != null) {
            getInstance().finish();
        }
    }

    public static void setIsFromQfile(boolean b) {
        mIsFromQfile = b;
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_layout_videoplayer;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Static flags and the instance pointer are set first, because handlers and static callers
        // check them while setup is still running.
        isVideoPlayerOpen = true;
        activityVideo = this;
        resetMediaFragment = false;
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, mSession == null ? null : mSession.getServer(), mSession, "audio");
        // If the audio player is playing on local output (mode 0), it is stopped so that it does
        // not play over the video.
        if (mAudioPlayerManager != null && mAudioPlayerManager.getOutputMode() == 0 && mAudioPlayerManager.isPlaying())
            mAudioPlayerManager.stopMediaPlay();
        is360BeginPlay = true;
        boolean isIntentView = false;
        resumeCount = 0;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // For a VIEW intent the fromQfile extra tells whether the app itself sent it, and it
            // replaces any value set earlier.
            if (action != null && action.equals("android.intent.action.VIEW")) {
                isIntentView = true;
                mIsFromQfile = getIntent().getBooleanExtra("fromQfile", false);
            }
            isDmcViewMode = intent.getBooleanExtra("dmcviewmode", false);
            fromShareLink = intent.getBooleanExtra("from_sharelink", false);
        }
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }
        mContext = VideoPlayer.this;

        mNoticeTextViewLayout = (RelativeLayout) findViewById(R.id.NoSuchTypeFileNoticeLayout);

        loadViews();
        mCastManager = QfileApplication.getCastManager(this);
        // Passing mServiceConnCallback lets the manager report when the player service binds; the
        // code below relies on this when the service is not ready yet.
        mPlayerManager = MediaPlayerManager.initialize(
                mActivity,
                mSession == null ? null : mSession.getServer(),
                mSession,
                "video",
                mServiceConnCallback
        );
        mPlayerManager.setOnPlayerStatusChangeListener(mVideoPlayerCtrlStatusListener);
        // DMC view mode skips URL setup and the file checks below, since it shows a remote
        // renderer rather than a local source.
        if (!isDmcViewMode) {
            setUpUrlContent();
        }
        mCloseActivity = false;
        if (!isDmcViewMode) {
            // Without a file there is nothing to validate or play, so setup ends here and leaves
            // an empty activity.
            if (mCurrentVideoFile == null) {
                return true;
            }
            boolean linkOpenByWebdav = false;
            // Links from other apps that start with http skip the extension check; every other
            // source must have a known video extension.
            if (!mIsFromQfile) {
                if (!mCurrentVideoFile.getPath().isEmpty() && mCurrentVideoFile.getPath().startsWith("http")) {
                    linkOpenByWebdav = true;
                }
            }
            if (!linkOpenByWebdav) {
                String fileExtension = "";
                // The extension is the text after the last dot, lower-cased: "clip.MP4" gives
                // "mp4". A leading dot (".mp4", position 0) or a trailing dot ("video.") gives an
                // empty extension.
                int position = mCurrentVideoFile.getName().lastIndexOf('.');
                if (position > 0 && position < mCurrentVideoFile.getName().length() - 1) {
                    fileExtension = mCurrentVideoFile.getName().substring(position + 1).toLowerCase();
                }
                // An empty or unlisted extension shows a toast and sets mCloseActivity, so the
                // next onResume finishes the activity instead of playing anything.
                if (fileExtension == null || fileExtension.isEmpty() || CommonResource.VIDEO_TYPE_LIST.get(fileExtension) == null) {
                    mCloseActivity = true;
                    Toast.makeText(this, com.zendavel.media.R.string.not_supported, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        } else {
            is360BeginPlay = false;
        }

        //TAS device
        if (QCL_BoxServerUtil.isTASDevice() && (mVideoInfo != null || mCurrentVideoFile != null)) {
            Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
            mediaIntent.setType("*/*");
            PackageManager packageManager = this.getPackageManager();
            final List<ResolveInfo> listCon = packageManager.queryIntentActivities(mediaIntent,
                    0);
            String link = "";
            if ((mSession != null && mSession.getServer() != null && mSession.getServer().isTVRemoteByAuto()) || mSession == null
                    ) {
                link =
                        "file://"
                                + (!CommonResource.getCurrentRealLoaclPath().isEmpty()
                                ? QCL_BoxServerUtil.getTasLocalRealTransferPath(mSession != null ? mSession.getServer() : null, CommonResource.getCurrentFullFolderPath(mCurrentVideoFile), false) : QCL_BoxServerUtil.getTasLocalTransferPath(mSession != null ? mSession.getServer() : null, CommonResource.getCurrentFullFolderPath(mCurrentVideoFile), false));

                if (mSession == null) {
                    if (mVideoInfo != null)
                        link = mVideoInfo.getMediaURL();
                    else if (mCurrentVideoFile != null) {
                        link = mCurrentVideoFile.getPath();
                    }
                    if (!link.startsWith("file:/")) {
                        link = "file://" + link;
                    }
                }
            } else {
                if (mVideoInfo != null) {
                    link = mVideoInfo.getMediaURL();
                } else if (mCurrentVideoFile != null) {
                    link = mCurrentVideoFile.getHttpPath();
                }
            }
            if (!listCon.isEmpty() && link != null && !link.isEmpty()) {
                for (final ResolveInfo res : listCon) {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    if (res.activityInfo.packageName.toLowerCase().contains("com.android.gallery3d")) {
                        i.setDataAndType(QCL_Uri.parse(link, this, i), "video/*");
                        i.setPackage("com.android.gallery3d");
                        i.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                        i.setAction(Intent.ACTION_MAIN);
                        startActivity(i);//play file by gallery
                        break;
                    }
                }
            }
            mCloseActivity = true;
            return true;
        }

        // Type 2 marks the playback as video; the handler set here is set again in each onResume.
        if (mPlayerManager != null) {
            mPlayerManager.setCurrentPlaybackFileType(2);
            mPlayerManager.setContext(VideoPlayer.this);
            mPlayerManager.setSession(mSession);
            mPlayerManager.setActivity(VideoPlayer.this);
            mPlayerManager.setHandlerCallback(handlerCallback);
        }
        mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler, getServer());
        if (mIsFromQfile) {
            setUpChromecastContent();
        } else if (mCastManager != null && mCastManager.isApplicationConnected()) {
            is360BeginPlay = false; //when use chromecast,turn off 360 mode
            if (mVideoInfo == null && mCurrentVideoFile != null) {
                mVideoInfo = new VideoInfo(0, false);
                if (mCurrentVideoFile.getOriginalPath() != null && !mCurrentVideoFile.getOriginalPath().isEmpty() &&
                        !mCurrentVideoFile.getOriginalPath().equals(mCurrentVideoFile.getPath())) {
                    mCurrentVideoFile.setPath(mCurrentVideoFile.getOriginalPath());
                }
                mVideoInfo.setMediaURL(mCurrentVideoFile.getPath() + "/" + mCurrentVideoFile.getName());
                long duration = FileUtils.getLocalFileDuration(mCurrentVideoFile.getPath() + "/" + mCurrentVideoFile.getName());
                mCurrentVideoFile.setDuration(String.valueOf(duration));
            }
        }

        boolean serviceReady = mPlayerManager.isServiceReady();
        // The passcode setting is read from shared preferences, and the value 1 means enabled.
        int passcodeMode = getApplicationContext().getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE).getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
        mFlagDoPlayList = false;
        mFlagDoPlayListFromPasscode = false;
        if (serviceReady) {
            // A VIEW intent with the passcode on delays initVLC to the second onResume; otherwise
            // the player is built now, or after onServiceConnected when the service is not bound
            // yet.
            if (isIntentView && passcodeMode == 1) {
                mFlagDoPlayListFromPasscode = true;
            } else {
                initVLC();
            }
        } else {
            //waiting for service connect
            mFlagDoPlayList = true;
        }
        return true;
    }


    /**
     * Runs on a new thread. Local content is checked for spherical XMP metadata, where any
     * non-zero type sets projection type 1; network content asks ListController, using the file's
     * original path or else the current folder as cache path. The finally step always posts the
     * start message, so playback starts even when detection fails.
     */
    private void getProjectionTypeByThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCurrentVideoFile != null) {
                        if (mContentType == 1) {
                            try {
                                if (mp4XmpUtil.getSphericalType(mCurrentVideoFile.getPath() + File.separator + mCurrentVideoFile.getName()) != 0) {
                                    mCurrentVideoFile.setProjectionType(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mSession != null) {
                            String cachePath = "";
                            if (mCurrentVideoFile.getOriginalPath() != null && !mCurrentVideoFile.getOriginalPath().isEmpty()) {
                                cachePath = mCurrentVideoFile.getOriginalPath();
                            } else {
                                cachePath = mCurrentFolderPath;
                            }
                            ListController.getProjectionType(mSession, cachePath, mContext, null, mCurrentVideoFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mPlayerInitialHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Order matters: a fresh fragment is given to the manager before it is shown, the play list is
     * rebuilt, the manager is told what to play, and only then does the projection probe start
     * playback.
     */
    private boolean initVLC() {
        initEmptyMediaPlayer();
        if (mPlayerManager != null)
            mPlayerManager.setPlayerFragment(mPlayerFragment);
        switchContent(mPlayerFragment);
        if (!isDmcViewMode) {
            // Outside DMC view the play list always holds exactly the current file; with no
            // current file the method returns before any playback is requested.
            if (videoList == null) {
                videoList = new ArrayList<FileItem>();
            } else {
                videoList.clear();
            }
            if (mCurrentVideoFile == null) {
                return true;
            }
            videoList.add(mCurrentVideoFile);
        }
        QCL_Server server = null;
        if (mSession != null) {
            server = mSession.getServer();
        }
        String serverId = "";
        if (server != null) {
            serverId = server.getUniqueID();
        }
        // The file attribute mirrors the content source: 0 with a session (network), 1 without
        // (local).
        int fileAttribute = 0;
        if (mSession != null) {
            fileAttribute = 0;
        } else {
            fileAttribute = 1;
        }
        if (mPlayerManager != null) {
            if (!isDmcViewMode) {
                mPlayerManager.playbackSongList(videoList, mCurrentVideoFile, mVideoInfo, fileAttribute, mIsAdmin, mCurrentFolderPath, mCastManager.isApplicationConnected(), serverId, 2);
            } else {
                mPlayerManager.setVideoPlayerInfo(fileAttribute, mIsAdmin, CommonResource.getCurrentRealFolderPath(mCurrentVideoFile), serverId, 2);
            }
        }
        // Network media output disables seeking and keeps the loading dialog up until a status
        // code closes it; output mode 4 is handled as cast playback. Both turn off 360 start-up.
        if (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
            is360BeginPlay = false; //when use multizone,turn off 360 mode
            mPlaybackMode = PlaybackMode.MULTIROOM_AIRPLAY;
            if (mPlayerFragment != null) {
                mPlayerFragment.updateSeekControl(false, false);
            }
            progressDialogShow();
        } else if (mPlayerManager.getOutputMode() == 4) {
            is360BeginPlay = false; //when use chromecast,turn off 360 mode
            mPlaybackMode = PlaybackMode.CHROMOCAST;
        }

        if (mCastManager.isApplicationConnected() && mIsFromQfile) {
            is360BeginPlay = false;//when use chromecast,turn off 360 mode
            mChromecastConnected = true;
            showChromecastDeviceName(mChromecastConnected);
        }
        // detect the projection type, then start playback
        getProjectionTypeByThread();

        enableSystemBarDimmedMode(true);
        return true;
    }

    /**
     * Syncs the current file and list from the manager first. With two or more files the title
     * reads "position / count": index 1 of 3 shows "2 / 3", with both buttons on; index 0 turns
     * Previous off, and the last index turns Next off. A single file leaves the title empty, and
     * any exception is only logged.
     */
    private void setChangeVideoButtons() {
        try{
            updateData();
            if (mCurrentVideoFile == null) {
                if (mActionBar != null) {
                    mActionBar.setTitle("");
                }
                if (mPlayerFragment != null) {
                    mPlayerFragment.setPreviousBtnStatus(false);
                    mPlayerFragment.setNextBtnStatus(false);
                }
                return;
            }
            // An empty or missing list is seeded with the current file, so the index lookup below
            // finds it at 0.
            if (videoList == null) {
                videoList = new ArrayList<FileItem>();
                videoList.add(mCurrentVideoFile);
            } else if (videoList.size() == 0) {
                videoList.add(mCurrentVideoFile);
            }
            if (videoList == null) {
                if (mActionBar != null) {
                    mActionBar.setTitle("");
                }
                if (mPlayerFragment != null) {
                    mPlayerFragment.setPreviousBtnStatus(false);
                    mPlayerFragment.setNextBtnStatus(false);
                }
                return;
            }
            int index = videoList.indexOf(mCurrentVideoFile);
            if (mActionBar != null) {
                if (videoList != null && videoList.size() > 1 && mCurrentVideoFile != null) {
                    String title = String.valueOf(videoList.indexOf(mCurrentVideoFile) + 1) + " / " + String.valueOf(videoList.size());
                    mActionBar.setTitle(title);
                } else {
                    mActionBar.setTitle("");
                }
            }
            if (mPlayerFragment != null) {
                if ((index - 1) < 0) {
                    mPlayerFragment.setPreviousBtnStatus(false);
                } else {
                    mPlayerFragment.setPreviousBtnStatus(true);
                }
                if ((index + 1) >= videoList.size()) {
                    mPlayerFragment.setNextBtnStatus(false);
                } else {
                    mPlayerFragment.setNextBtnStatus(true);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Overwrites the static current file and list with the manager's state; either may come back
     * null, and callers check for that.
     */
    private void updateData() {
        if (mPlayerManager != null) {
            mCurrentVideoFile = mPlayerManager.getCurrentPlaybackFile();
            videoList = mPlayerManager.getNowPlayingList();
        }
    }

    private void startPlayContent(boolean is360) {
        if (mPlayerManager != null) {
            mPlayerManager.startPlayContent(0L, is360);
        }
    }

    /**
     * Uses "Chromecast" when the cast manager reports no device name, and formats the name into
     * the remote-device string. The banner is placed below the bars before it is shown.
     */
    private void showChromecastDeviceName(boolean visible) {
        String deviceName = "Chromecast";
        if (mCastManager.getConnectDeviceName().length() > 0) {
            deviceName = mCastManager.getConnectDeviceName();
        }
        mRemotedeviceName = getResources().getString(com.zendavel.media.R.string.remote_device_name, deviceName);
        mDeviceNameTextView.setText(mRemotedeviceName);
        if (visible) {
            updateDeviceNameHeight();
            mDeviceNameTextView.setVisibility(View.VISIBLE);
            mDeviceNameTextView.bringToFront();
        } else {
            mDeviceNameTextView.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDeviceNameHeight();

        // Only the last orientation is stored; the popup redraw below does not depend on it.
        if (mPrevOrientation != newConfig.orientation) {
            mPrevOrientation = newConfig.orientation;
        }
        // Any pending redraw is removed first so that quick rotations cause a single redraw, 300
        // ms after the last change.
        handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
        if (mMultiZoneManager != null && mMultiZoneManager.isShowing()) {
            handlerUpdateMultizoneUI.postDelayed(updateMultizoneUIRunnable, 300);
        }
    }

    /**
     * Pushes the device-name banner below the action bar and the status bar: heights of 112 and 48
     * give a top margin of 160.
     */
    public void updateDeviceNameHeight() {
        int actionBarHeight = QCL_ScreenUtil.getActionBarHeight(this);
        int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(this);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) (mDeviceNameTextView.getLayoutParams());
        marginLayoutParams.topMargin = actionBarHeight + statusBarHeight;
        mDeviceNameTextView.setLayoutParams(marginLayoutParams);
        mDeviceNameTextView.requestLayout();
    }

    /**
     * Creates a new panel and a new player fragment with empty title and URL, the current quality
     * list and the last chosen quality index, and shows it. The manager is not updated here, so
     * callers must pass the fragment on, as resetMediaPlayer does.
     */
    public void initEmptyMediaPlayer() {
        mVLCPlayerPanel = new MyPlayerPanel();
        mPlayerFragment = QnapPlayListPlayerFragment.newInstance(
                this,
                mVLCPlayerPanel,
                "",
                "",
                mQualityList,
                mQualityIndex,
                null
        );
        switchContent(mPlayerFragment);
    }

    public void resetMediaPlayer() {
        initEmptyMediaPlayer();
        if (mPlayerManager != null)
            mPlayerManager.setPlayerFragment(mPlayerFragment);
    }

    private void outputModeIconChange(int outputMode) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_select_output_device);
            if (menuItem != null) {
                MultiZoneUtil.menuItemIconChange(menuItem, outputMode, true);
            }
        }
    }

    /**
     * The multi-zone time arrives in seconds and the fragment expects milliseconds, so 12 becomes
     * 12000.
     */
    private void updateSeekTime(int currentTime) {
        mPlayerFragment.updateMultiZonePlayTime(currentTime * 1000);//second to mini second
    }

    private void updateButtonStatus() {
        checkPlayerButtonStatus();
        updateActionBarTitle();
    }

    private void updateActionBarTitle() {
        if (mPlayerManager != null) {
            mPlayerManager.getCurrentAudioIndex();
            mPlayerManager.getNowPlayingList();
        }
    }

    /**
     * The checks run in order: a one-item list first, then the last index, then index 0 of a
     * non-empty list, then an empty list, which disables play, pause and settings and sets player
     * state 24. The index comes from the manager's current index; with no manager the index is 0
     * and the list count is 0, so the empty branch applies.
     */
    private void checkPlayerButtonStatus() {
        int currentIndex = 0;
        ArrayList<FileItem> videoList = null;
        if (mPlayerManager != null) {
            currentIndex = mPlayerManager.getCurrentAudioIndex();
            videoList = mPlayerManager.getNowPlayingList();
        }
        int listCount = 0;
        if (videoList != null) {
            listCount = videoList.size();
        }
        if (listCount == 1) {
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        } else if (currentIndex == listCount - 1) {
            mPlayerFragment.setPreviousBtnStatus(true);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        } else if (currentIndex == 0 && listCount > 0) {
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(true);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        } else if (listCount == 0) {
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(false);
            mPlayerFragment.setSettingBtnStatus(false);
            mPlayerFragment.setPlayerState(24);
        } else {
            mPlayerFragment.setPreviousBtnStatus(true);
            mPlayerFragment.setNextBtnStatus(true);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        }
    }

    /**
     * True only for real-time transcoded video when compareNASFWversion("4.1.2", the session's
     * firmware) returns 0 or more; a null VideoInfo gives false.
     */
    private boolean needSeekCallback(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return false;
        }

        boolean isRTT = videoInfo.isRealTimeTranscode();
        boolean isSupportStartTime = (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", mSession.getFirmwareVersion()) >= 0) ? true : false;

        return (isRTT && isSupportStartTime) ? true : false;
    }

    /**
     * Replaces whatever fragment is in the content frame. commit runs asynchronously, so the new
     * fragment is not attached when this returns.
     */
    public void switchContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).setTransition(4096).commit();
    }

    public void hideContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    private void loadViews() {
        mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void onResume() {
        DebugLog.log("VideoPlayer onResume() ");
        // The resume count grows only while the passcode flag is set; the player is built on
        // exactly the second resume and the flag is then dropped.
        if (mFlagDoPlayListFromPasscode) {
            resumeCount += 1;
            DebugLog.log("1207 VideoPlayer onResume() resumeCount : " + resumeCount);
            if (resumeCount == 2) {//2nd onResume()
                initVLC();
                mFlagDoPlayListFromPasscode = false;
            }
        }

        // Consumes the reset request: a new empty player fragment replaces the old one and is
        // handed to the manager.
        if (resetMediaFragment) {
            DebugLog.log("VideoPlayer onResume()  reset MediaPlayer");
            resetMediaFragment = false;
            initEmptyMediaPlayer();
            if (mPlayerManager != null)
                mPlayerManager.setPlayerFragment(mPlayerFragment);
        }

        // Set by initMainFrameControl for unsupported files and for the TAS hand-off; the activity
        // finishes here, after setup has returned.
        if (mCloseActivity) {
            mCloseActivity = false;
            finish();
        }
        // The callback handler is set again on each resume so that the manager reports cast and
        // DLNA events to this activity.
        if (mPlayerManager != null) {
            mPlayerManager.setHandlerCallback(handlerCallback);
        }

        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tears down the cast state, pending redraws, the dialog and the manager's callbacks, then
        // clears the static fields so the next launch does not start from this file, session or
        // list.
        super.onDestroy();
        if (mCastManager != null) {
            mCastManager.clearMediaState();
            mCastManager.cancelRefreshTimer();
        }
        if (handlerUpdateMultizoneUI != null)
            handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
        progressDialogDismiss();
        if (mPlayerManager != null) {
            mPlayerManager.reset();
            mPlayerManager.setHandlerCallback(null);
            mPlayerManager.setOnPlayerStatusChangeListener(null);
        }
        // When output went to a network media device, output is switched back to mode 0 so that
        // later playback starts on local output.
        if (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
            mPlayerManager.switchOutputMode(0, null, 0);
        }
        mIsFromQfile = false;
        mMediaUrl = "";
        mVideoInfo = null;
        mSession = null;
        mCurrentVideoFile = null;
        subtitleName = "";
        isVideoPlayerOpen = false;
        mVLCPlayerPanel = null;
        videoList = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and records the click, and the key still goes to super; Enter
        // shows the player overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            mClickBackKey = true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mPlayerFragment != null)
                mPlayerFragment.showOverlay();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.video_player_action_menu, menu);
        // The cast route button is added to every menu; onPrepareOptionsMenu decides whether it is
        // visible.
        mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        if (menu.findItem(R.id.action_media_route) != null) {
            // The route button shows only for app launches when chromecast is enabled for the
            // session, outside DMC view, on local output, off TAS devices, outside remote folders
            // and not from a share link.
            if (mIsFromQfile) {
                if (CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()) && !QCL_BoxServerUtil.isTASDevice() && !CommonResource.isInRemoteFolder() && !fromShareLink) {
                    menu.findItem(R.id.action_media_route).setVisible(true);
                } else {
                    menu.findItem(R.id.action_media_route).setVisible(false);
                }
            } else {
                menu.findItem(R.id.action_media_route).setVisible(false);
            }
        }
        // The multi-zone items are hidden unless multi-zone is allowed and switched on, the launch
        // came from the app, a session exists, the folder is not remote and the device is not TAS.
        // When shown, streaming-to appears only on local output (mode 0).
        if (!CommonResource.isCanShowMultizone() || !mIsFromQfile || mSession == null || !CommonResource.showMultizone || CommonResource.isInRemoteFolder() || QCL_BoxServerUtil.isTASDevice()) {
            if (menu.findItem(R.id.action_select_output_device) != null) {
                menu.findItem(R.id.action_select_output_device).setVisible(false);
            }
            if (menu.findItem(R.id.action_streamingto) != null) {
                menu.findItem(R.id.action_streamingto).setVisible(false);
            }
        } else {
            if (mMultiZoneManager != null) {
                outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
            }

            if (menu.findItem(R.id.action_streamingto) != null) {
                if (mPlayerManager.getOutputMode() == 0) {
                    menu.findItem(R.id.action_streamingto).setVisible(true);
                } else {
                    menu.findItem(R.id.action_streamingto).setVisible(false);
                }
            }
        }

        try {
            // && binds tighter than ||, so this reads: cast connected, or DMC view, or network
            // media output, or output mode 4; any of these hides the 360 and cardboard items.
            if (mCastManager != null && mCastManager.isApplicationConnected() || isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()) || mPlayerManager.getOutputMode() == 4) {
                if (menu.findItem(R.id.action_select_360) != null) {
                    menu.findItem(R.id.action_select_360).setVisible(false);
                }
                if (menu.findItem(R.id.action_select_cardboard) != null) {
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
            } else if (is360Mode) {
                int ids[] = {
                        R.id.action_media_route,
                        R.id.action_streamingto,
                        R.id.action_select_output_device
                };
                MenuItem item = null;
                for (int i = 0; i < ids.length; i++) {
                    item = menu.findItem(ids[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                if (menu.findItem(R.id.action_select_360) != null) {
                    menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360_active);
                }
                if (mVRFragment != null) {
                    if (menu.findItem(R.id.action_select_cardboard) != null) {
                        menu.findItem(R.id.action_select_cardboard).setVisible(mVRFragment.isSupportCardBoard());
                    }
                }
            } else {
                if (menu.findItem(R.id.action_select_cardboard) != null) {
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
                if (menu.findItem(R.id.action_select_360) != null) {
                    // With the 360 viewer enabled, the item shows for any file when the server
                    // supports feature 2 or the content is local; otherwise it shows only for
                    // files marked as 360.
                    if (CommonResource.is360ViewerEnable(this)) {
                        if (mCurrentVideoFile != null) {
                            if ((mSession != null && mSession.getServer() != null && mSession.getServer().isSupport(2L)) || mContentType == 1) {
                                menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360);
                                menu.findItem(R.id.action_select_360).setVisible(true);
                            } else {
                                menu.findItem(R.id.action_select_360).setVisible(false);
                            }
                        }
                    } else {
                        if (mCurrentVideoFile != null && mCurrentVideoFile.is360File()) {
                            menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360);
                            menu.findItem(R.id.action_select_360).setVisible(true);
                        } else {
                            menu.findItem(R.id.action_select_360).setVisible(false);
                        }
                    }
                }
            }

            // Share-link playback hides all five items, whatever the branches above decided.
            if (fromShareLink) {
                int ids[] = {
                        R.id.action_media_route,
                        R.id.action_select_output_device,
                        R.id.action_select_cardboard,
                        R.id.action_select_360,
                        R.id.action_streamingto
                };
                MenuItem item = null;
                for (int i = 0; i < ids.length; i++) {
                    item = menu.findItem(ids[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; anything else goes to super.
        switch (item.getItemId()) {
            case R.id.action_select_output_device:
                deviceOutputDeviceOnClickListener.onClick(findViewById(R.id.action_select_output_device));
                return true;
            case R.id.action_select_360:
                actionMenu360view(false);
                return true;
            case R.id.action_select_cardboard:
                actionMenuCardboard();
                return true;
            case R.id.action_streamingto:
                actionMenuStreamingTo();
                return true;
            case android.R.id.home:
                finish();
                mClickBackKey = true;
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entering 360 saves path, title, URL offset and duration, plus the position (0 on replay),
     * stops the normal player and posts updateVR 300 ms later. Leaving reads the VR position and
     * HLS id, rebuilds the normal player through initVLC, which then seeks to the saved position,
     * and stops the HLS session on a worker thread when the id is positive. Any exception is only
     * printed.
     */
    private void actionMenu360view(boolean isReplay) {
        try {
            if (!is360Mode) {
                if (mPlayerManager != null) {
                    currentPlayPath = mPlayerManager.getCurrentPlaybackPath();
                    currentPlayTitle = mPlayerManager.getCurrentPlaybackTitle();
                    currentPlayUrlOffset = mPlayerManager.getUrlCurrentOffset();
                    currentPlayDuration = mPlayerManager.getDurationWithAppendOffset();
                    if (isReplay) {
                        currentPlayPos = 0;
                    } else {
                        currentPlayPos = mPlayerManager.getCurrentPosition();
                    }
                    try {
                        if (mPlayerFragment != null) {
                            mPlayerFragment.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                is360Mode = !is360Mode;
                mVRHandler.postDelayed(updateVR, 300);
            } else {
                long tid = 0;
                if (mVRFragment != null) {
                    currentPlayPos = mVRFragment.getCurrentPos();
                    tid = mVRFragment.getHlsTid();
                }
                initVLC();
                // The mode flips right after initVLC returns, before the worker thread posts the
                // start message, so the menu already shows the normal state when playback begins.
                is360Mode = !is360Mode;
                invalidateOptionsMenu();
                if (tid > 0) {
                    final long finaltid = tid;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ListController.stopHlsAlive(mSession, currentPlayPath, finaltid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionMenuCardboard() {
        if (mVRFragment != null) {
            mVRFragment.enableCardBoard();
        }
    }

    /**
     * Does nothing without a session. The position defaults to 0 when the list is empty or no file
     * is current; indexOf gives -1 for a file missing from the list.
     */
    private void actionMenuStreamingTo() {
        if (mSession == null) {
            return;
        }
        int position = 0;
        if (videoList != null && videoList.size() > 0 && mCurrentVideoFile != null) {
            position = videoList.indexOf(mCurrentVideoFile);
        }
        MultiZoneUtil.showDMCListDlg(VideoPlayer.this, mSession, mSession == null ? null : mSession.getServer(), "video", false, videoList, position, true);
    }

    /**
     * For network content the file's duration string is read as seconds: "95" gives 95000 ms. An
     * empty string falls back to mVideoDuration when that is positive; local content uses
     * mLocalMediaDuration. A non-numeric string throws from Integer.valueOf.
     */
    private long getVideoDuration() {
        long position = 0;
        if (mContentType == 0) {
            if (mCurrentVideoFile != null) {
                if (!mCurrentVideoFile.getDuration().equals("")) {
                    position = Integer.valueOf(mCurrentVideoFile.getDuration()) * 1000;
                } else if (mVideoDuration > 0) {
                    position = mVideoDuration;
                }
            }
        } else {
            position = mLocalMediaDuration;
        }
        return position;
    }

    /**
     * Picks mMediaUrl, title, content type and folder from the launch source. The cast session is
     * dropped first when setVideoInfo asked for it or when another app launched the player.
     */
    private void setUpUrlContent() {
        String folderPath = "";
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (mDisconnectChromecast || !mIsFromQfile) {
                mCastManager.disconnect();
            }
            if (action != null) {
                // External VIEW intents: a content: URL takes its name from the content resolver;
                // a non-http URL gets a "file:/" prefix when missing, so "storage/v.mp4" becomes
                // "file:/storage/v.mp4". When no current file exists, the URL is URL-decoded
                // before its name is taken.
                if (action.equals("android.intent.action.VIEW")) {
                    mMediaUrl = getIntent().getDataString();
                    if (!mIsFromQfile) {
                        if (mMediaUrl.contains("content:")) {
                            mMediaTitle = CommonResource.getFileNameByUri(Uri.parse(mMediaUrl), getContentResolver());
                            mContentType = 1;
                            folderPath = CommonResource.getFolderPathByFileStting(mMediaUrl);
                        } else if (!mMediaUrl.startsWith("http")) { // local video
                            if (!mMediaUrl.startsWith("file:/")) {
                                mMediaUrl = "file:/" + mMediaUrl;
                            }
                            mContentType = 1;
                            if (mCurrentVideoFile != null) {
                                mMediaTitle = mCurrentVideoFile.getName();
                                folderPath = mCurrentVideoFile.getOriginalPath();
                            } else {
                                try {
                                    mMediaUrl = URLDecoder.decode(mMediaUrl, "UTF-8");
                                    mMediaTitle = CommonResource.getFileName(mMediaUrl);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                folderPath = CommonResource.getFolderPathByFileStting(mMediaUrl);
                            }
                        }
                        // Runs for every external intent, http links included, and replaces the
                        // current file with one built from the URL, the title and the folder; an
                        // http link keeps an empty title and folder.
                        if (!mIsFromQfile) {
                            currentVideoFile = new FileItem();
                            currentVideoFile.setPath(mMediaUrl);
                            currentVideoFile.setName(mMediaTitle);
                            currentVideoFile.setOriginalPath(folderPath);
                            mCurrentVideoFile = new FileItem(currentVideoFile);
                            mCurrentFolderPath = folderPath;
                        }
                    }
                }
            } else {
                // Without an intent action a share link wins, then WebDAV, then local or cloud
                // playback chosen by whether a session exists.
                if (shareLink != null && !shareLink.equals("")) {
                    mMediaUrl = shareLink;
                } else if (webDavTurnOn) {
                    if (mSession != null) {
                        // Splits the WebDAV path at "://" and rebuilds it with the URL-encoded
                        // user name and password as user info. The debug toast shows the same URL
                        // with the password replaced by asterisks; if encoding fails the URL stays
                        // empty.
                        String[] splitVidPath = currentVideoFile.getWebDavPath().split("://");
                        String webdavUrl = "";
                        try {
                            webdavUrl = splitVidPath[0] + "://"
                                    + URLEncoder.encode(mSession.getUsername(), "UTF-8")
                                    + ":"
                                    + URLEncoder.encode(mSession.getPassword(), "UTF-8")
                                    + "@"
                                    + splitVidPath[1];
                            String protectedWebdavUrl = splitVidPath[0] + "://" + mSession.getUsername() + ":" + "*****" + "@" + splitVidPath[1];
                            ConfigDebugToast.show(this, "WebDav Link: " + protectedWebdavUrl, Toast.LENGTH_LONG);
                        } catch (UnsupportedEncodingException e) {
                            DebugLog.log(e);
                        }
                        mMediaUrl = webdavUrl;
                    } else {
                        mMediaUrl = currentVideoFile.getWebDavPath();
                        ConfigDebugToast.show(this, "WebDav Link: " + mMediaUrl, Toast.LENGTH_LONG);
                    }
                    // hide the embedded credentials in the log
                    DebugLog.log("WebDav Link: " + (mSession != null ? mMediaUrl.replaceFirst("://[^@/]*@", "://*****@") : mMediaUrl));
                } else {
                    if (mSession == null) { // for local file
                        mContentType = 1;
                        if (mVideoInfo != null)
                            mMediaUrl = mVideoInfo.getMediaURL();
                        else {
                            mMediaUrl = CommonResource.getLocalFileUrl(mCurrentVideoFile, false);
                        }
                        // The stored duration is in seconds and is kept in milliseconds, so "95"
                        // gives 95000. The title is the text after the last "/", so
                        // ".../movies/a.mp4" gives "a.mp4"; a URL whose only "/" is its first
                        // character keeps the previous title.
                        if (mCurrentVideoFile != null && !mCurrentVideoFile.getDuration().isEmpty()) {
                            mLocalMediaDuration = (Integer.valueOf(mCurrentVideoFile.getDuration())) * 1000;
                        }

                        int subStringUrlPosition = mMediaUrl.lastIndexOf("/");
                        if (subStringUrlPosition > 0) {
                            mMediaTitle = mMediaUrl.substring(subStringUrlPosition + 1, mMediaUrl.length());
                        }
                        CommonResource.getFolderPath(mMediaUrl);
                    } else { // for cloud media preview
                        mContentType = 0;

                        // Cloud preview takes the URL from VideoInfo when there is one, and
                        // otherwise from the file's HTTP path; with neither, the previous URL
                        // stays.
                        if (mVideoInfo != null)
                            mMediaUrl = mVideoInfo.getMediaURL();
                        else {
                            if (currentVideoFile != null) {
                                mMediaUrl = currentVideoFile.getHttpPath();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a cast session is connected, since the cast banner owns the label then.
     * Without output device info the name formatted into the string is empty.
     */
    protected void showRemoteDeviceName(boolean visible) {
        if (!mCastManager.isApplicationConnected()){
            String deviceName = getString(com.zendavel.media.R.string.remote_device_name,mMultiZoneManager != null && mMultiZoneManager.getOutputDeviceInfo() != null ? mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName() : "");
            showMultizoneDeviceName(visible,deviceName);
        }
    }
    /**
     * The view is looked up again if it is missing. The text changes only for a non-empty name,
     * and hiding the banner also hides the no-file notice and the bottom menu.
     */
    private void showMultizoneDeviceName(boolean visible,String deviceName){
        if(mDeviceNameTextView == null){
            mDeviceNameTextView =  (TextView) findViewById(R.id.textView_remoteDeviceName);
        }

        if (mDeviceNameTextView != null) {
            if (deviceName != null && !deviceName.equals("")) {
                mDeviceNameTextView.setText(deviceName);
                updateDeviceNameHeight();
            }
            if (visible) {
                mDeviceNameTextView.setVisibility(View.VISIBLE);
            } else {
                mDeviceNameTextView.setVisibility(View.GONE);
                initNoFileNoticeView(false);
            }
            invalidateOptionsMenu();
        }

    }
    private void updateNoDataUI(boolean hasNoData) {
        if (hasNoData) {
            initNoFileNoticeView(true);
        } else {
            initNoFileNoticeView(false);
        }
    }

    /**
     * Showing the notice also clears the title and shows the bottom menu; hiding hides both.
     * Failures, such as a missing view, are only logged.
     */
    private void initNoFileNoticeView(boolean visible) {
        try {
            if (visible) {
                mActionBar.setTitle("");
                mNoticeTextViewLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.BottomMenu).setVisibility(View.VISIBLE);
            } else {
                mNoticeTextViewLayout.setVisibility(View.GONE);
                findViewById(R.id.BottomMenu).setVisibility(View.GONE);
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Honeycomb and later rebuild the menu through the activity; older versions use the support
     * call.
     */
    private void updateActionbarIcon() {
        if (QCL_AndroidVersion.isHoneycombOrLater()) {
            mActivity.invalidateOptionsMenu();
        } else {
            supportInvalidateOptionsMenu();
        }
    }

    private void setUpController() {
        DebugLog.log(TAG + "setUpController()");
    }

    @Override
    public void play() {
        DebugLog.log(TAG + "VideoPlayer play()");
        if (mPlayerManager != null) {
            DebugLog.log("VideoPlayer.play(");
            mPlayerManager.play();
        }
    }

    @Override
    public void pause() {
        DebugLog.log(TAG + "VideoPlayer pause()");
        // In STREAMING mode, or while skipPause is set, the call does nothing here.
        if (mPlaybackMode != PlaybackMode.STREAMING && mPlayerManager != null) {
            if (!skipPause) {
                DebugLog.log("VideoPlayer.pause(");
                mPlayerManager.pause();
            }
        }
    }

    @Override
    public void stop() {
        DebugLog.log(TAG + "VideoPlayer stop()");
        if (mPlayerManager != null) {
            mPlayerManager.stop();
        }
    }

    @Override
    public void forward() {
        DebugLog.log(TAG + "VideoPlayer forward() play time:" + mPlayerFragment.getPlayTime());
    }

    @Override
    public void backward() {
        DebugLog.log(TAG + "VideoPlayer backward()");
    }

    @Override
    public void changeVolumn(int volumn) {
        DebugLog.log(TAG + "VideoPlayer changeVolumn() volumn:" + volumn);
        if (mPlayerManager != null)
            mPlayerManager.setVolume(volumn);
    }

    @Override
    public void encounterError() {
        progressDialogDismiss();
    }

    /**
     * The activity finishes first, and the manager is then told that video output ended.
     */
    @Override
    public void handlePlayError() {
        DebugLog.log(TAG + "VideoPlayer handlePlayError()");
        finish();
        if (mPlayerManager != null)
            mPlayerManager.onVideoOut();
    }

    /**
     * In cast mode the end flag is raised before the manager is told.
     */
    @Override
    public void onVideoOut() {
        DebugLog.log(TAG + "VideoPlayer videoOut()");
        if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
            DebugLog.log(TAG + "videoOut() CHROMOCAST mode");
            mEndReached = true;
        }
        if (mPlayerManager != null)
            mPlayerManager.onVideoOut();
    }

    @Override
    public void onPlayerPlay() {
        if (mPlayerManager != null)
            mPlayerManager.onPlayerPlay();
        // A pending resume position is sought once, with the loading dialog up until the seek
        // settles, and is then cleared. Without one, only STREAMING closes the dialog, since the
        // other modes close it on status codes.
        if (currentPlayPos > 0) {
            progressDialogShow();
            DebugLog.log("onPlayerPlay  currentPlayPos:" + currentPlayPos);
            if (mPlayerFragment != null)
                mPlayerFragment.seekFromOutside(currentPlayPos);
            currentPlayPos = 0;
        } else {
            if (mPlaybackMode == PlaybackMode.STREAMING) {
                progressDialogDismiss();
            }
        }
    }

    @Override
    public void onPlayerPause() {
        if (mPlaybackMode == PlaybackMode.STREAMING) {
            progressDialogDismiss();
        }
        if (mPlayerManager != null)
            mPlayerManager.onPlayerPause();
    }

    @Override
    public void onPlayerStop() {
        if (mPlayerManager != null)
            mPlayerManager.onPlayerStop();
    }

    @Override
    public void onPlayerEnd() {
        mEndReached = true;
        if (mPlayerManager != null)
            mPlayerManager.onPlayerEnd();
    }

    @Override
    public void seek(long time) {
        DebugLog.log(TAG + "VideoPlayer seek() time:" + time);
        // The dialog shows only for the two multi-room modes; local and cast seeks report progress
        // by other means.
        if (mPlaybackMode != PlaybackMode.STREAMING && mPlaybackMode != PlaybackMode.CHROMOCAST) {
            progressDialogShow();
        }
        if (mPlayerManager != null)
            mPlayerManager.seek(time);
    }

    /**
     * Turns form-encoded spaces into percent-encoded ones: "a+b.mp4" becomes "a%20b.mp4". A null
     * string throws.
     */
    public static String replaceBlank(String str) {
        if (str.contains("+")) {
            str = str.replace("+", "%20");
        }
        return str;
    }

    @Override
    public void onSelectQualityItem(int qualityIndex, long duration) {
        // The index is kept so that the next fragment built by initEmptyMediaPlayer starts on the
        // same quality.
        this.mQualityIndex = qualityIndex;
        if (mPlayerManager != null)
            mPlayerManager.onSelectQualityItem(qualityIndex, duration, false);
    }

    /**
     * Looks up the process for the given rotation; when one exists it runs with stream processing
     * turned off and its VideoInfo becomes the current one. An unknown rotation changes nothing.
     */
    private void changeVideoSource(int rotation) {
        VideoPlaybackProcess nowVideoPlaybackProcess = mVideoPlaybackResolutionMap.get(rotation);
        if (nowVideoPlaybackProcess != null) {
            nowVideoPlaybackProcess.enableStreamProcess(false);
            nowVideoPlaybackProcess.process();
            mVideoInfo = nowVideoPlaybackProcess.getVideoInfo();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void hideActionBar(boolean isEnable) {
        // Hiding acts only when the bar is showing, so repeated calls do not toggle the dimmed
        // mode again; showing always runs.
        if (isEnable) {
            if (mActionBar.isShowing()) {
                mActionBar.hide();
                fullscreenOnSystemBarDimmedMode(true);
            }
        } else {
            mActionBar.show();
            fullscreenOnSystemBarDimmedMode(false);
        }

    }

    @Override
    public void next() {
        // The buttons are updated from the state before the move; the manager then changes the
        // current file, and status code 8 updates them again.
        setChangeVideoButtons();
        if (mPlayerManager != null) {
            DebugLog.log("VideoPlayer.next(");
            mPlayerManager.next();
        }
    }

    @Override
    public void previous() {
        setChangeVideoButtons();
        if (mPlayerManager != null) {
            DebugLog.log("VideoPlayer.previous(");
            mPlayerManager.previous();
        }
    }

    public static boolean isSkipPause() {
        return skipPause;
    }

    public static void setSkipPause(boolean skipPause) {
        VideoPlayer.skipPause = skipPause;
    }

    public static void setResetMediaFragment(boolean reset) {
        resetMediaFragment = reset;
    }

    public static boolean isVideoPlayerOpen() {
        return isVideoPlayerOpen;
    }

    private void setUpChromecastContent() {
    }

    /**
     * Player panel that blocks touch seeking and volume gestures while casting and otherwise uses
     * the default panel behaviour.
     */
    public class MyPlayerPanel extends DefaultPlayListPlayerPanel {
        private static final long serialVersionUID = 1L;

        @Override
        public void doSeekTouch(float coef, float gestureSize, boolean seek) {
            // ignore mostly vertical or too small gestures
            if (coef > 0.5 || Math.abs(gestureSize) < 1) {
                return;
            }
            // In cast mode swipe seeking is dropped, even for a gesture large and flat enough to
            // pass the check above.
            if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
                return;
            }
            super.doSeekTouch(coef, gestureSize, seek);
        }

        @Override
        public void doVolumeTouch(float yChanged) {
            // Volume swipes are likewise ignored while casting.
            if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
                return;
            }
            super.doVolumeTouch(yChanged);
        }

        @Override
        public void pause() {
            super.pause();
        }
    }

    /**
     * STREAMING is the default local mode. CHROMOCAST is set by the cast handler or by output mode
     * 4, MULTIROOM_AIRPLAY by initVLC for network media output, and MULTIROOM_DLNA by handler
     * message 8.
     */
    public enum PlaybackMode {
        STREAMING,
        CHROMOCAST,
        MULTIROOM_AIRPLAY,
        MULTIROOM_DLNA
    }
}
