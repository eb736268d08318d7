/*
 * Full-screen Android activity that streams one video and lets the user switch quality levels.
 * Callers set static state first through setVideoInfo, setVideoFile or setShareLink, and onDestroy
 * resets most of it. initMainFrameControl takes the URL from a VIEW intent's data, from the share
 * link, or from the VideoInfo or file's HTTP path. For Qfile launches it builds a quality list
 * with getVideoResolutionTable and convertToQualityList and hands it to MediaControllerCustom.
 * Picking a quality runs the VideoPlaybackProcess stored for that position, replaces mVideoInfo,
 * reloads the URL and seeks back once the player is prepared.
 */
package com.zendavel.qfilehd.mediaplayer;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MediaControllerCustom;
import com.zendavel.qfilehd.common.uicomponent.VideoViewCustom;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NativeVideoPlayerActivity extends CommonActionBarActivity {
    private VideoViewCustom currentVideoCustom;
    private boolean isPlaying = false;
    private boolean webDavTurnOn = false;
    Handler handler = new Handler();
    public Dialog dialog;
    public Thread thread;

    /**
     * Static, so the values set before launch reach the new instance; onDestroy nulls these,
     * except currentVideoFile and mServerId.
     */
    private static FileItem mFileItem = null;
    private static QCL_Session session = null;
    private static VideoInfo mVideoInfo = null;
    private static String mCurrentFolderPath = "";
    private static String mIsAdmin = "";
    private static boolean mIsFromQfile = false;
    /**
     * Posted through the main-thread handler, so the dialog is dismissed on the UI thread even
     * when the check runs elsewhere.
     */
    private Runnable mDismissProgressDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    private MediaControllerCustom mMediaCtrlCustom = null;
    /**
     * Keyed by the same position as the quality string array, because getVideoResolutionTable adds
     * each list entry and map entry together in one order.
     */
    private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
    private OnVideoQualitySelectListener mOnVideoQualitySelectListener = new OnVideoQualitySelectListener();

    /**
     * Playback position in milliseconds, captured just before a quality switch and read by
     * changeSeekPosition after the new source is prepared.
     */
    private int mCurrentDuration = 0;
    private CountDownTimer timer;
    private static String shareLink = null;

    /**
     * Must be called before starting the activity; setting mIsFromQfile true is what enables the
     * quality selector. mServerId becomes the server's unique ID, or empty when the session has no
     * server.
     */
    public static void setVideoInfo(FileItem item, QCL_Session s, VideoInfo videoInfo, String currentFolder, String isAdmin) {
        mFileItem = item;
        session = s;
        mVideoInfo = videoInfo;
        mCurrentFolderPath = currentFolder;
        mIsAdmin = isAdmin;
        mIsFromQfile = true;
        if(session != null){
            mServerId = session.getServer() != null ? session.getServer().getUniqueID() : "";
        }
    }

    private static FileItem currentVideoFile = null;

    /**
     * Sets only the file and session; the file's HTTP path is used only when mVideoInfo is null.
     */
    public static void setVideoFile(FileItem item, QCL_Session s) {
        currentVideoFile = item;
        session = s;
    }

    public static void setShareLink(String link) {
        shareLink = link;
    }

    @Override
    protected boolean initControl() {
        // The fullscreen flag is set before super.initControl runs the shared setup.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initControl();
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        String mediaUrl;
        try {
            // Shown until playback is detected, the player is prepared, an error occurs or the
            // activity is destroyed.
            dialog = QBU_DialogManagerV2.showTransparentDialog(NativeVideoPlayerActivity.this, false, true, "");

            int qualityIndex = 0;
            String[] resolutionTable = null;
            currentVideoCustom = (VideoViewCustom) findViewById(R.id.CurrentVideo);

            // Polls every 500 ms until playback starts, then dismisses the progress dialog
            thread = new Thread(new Runnable(){
                public void run(){
                    if(currentVideoCustom != null && currentVideoCustom.isPlaying()){
                        handler.post(mDismissProgressDialogRunnable);
                    } else {
                        // The first check runs on the new thread; later checks run the thread
                        // object as a plain Runnable on the handler's thread, not as a new thread.
                        // onDestroy removes any pending check.
                        handler.postDelayed(thread, 500);
                    }
                }
            });
            thread.start();

            mediaUrl = "";
            webDavTurnOn = false;

            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // For a VIEW intent, the URL is the intent data and the fromQfile extra
                    // overrides the static flag; any other non-null action leaves mediaUrl empty.
                    if (action.equals(Intent.ACTION_VIEW)) {
                        mediaUrl = getIntent().getDataString();
                        mIsFromQfile = getIntent().getBooleanExtra("fromQfile", false);
                    }
                } else {
                    // With no action, a non-empty share link takes precedence over the stored file
                    // or VideoInfo.
                    if (shareLink != null && !shareLink.equals("")) {
                        mediaUrl = shareLink;
                    } else {
                        if (webDavTurnOn) {
                            if (session != null) {
                                String[] currentVideoUrl = currentVideoFile.getWebDavPath().split("://");
                                try {
                                    mediaUrl = currentVideoUrl[0] + "://" + URLEncoder.encode(session.getUsername(), "UTF-8") + ":" +
                                            URLEncoder.encode(session.getPassword(), "UTF-8") + "@" + currentVideoUrl[1];
                                    String saveMediaUrl = currentVideoUrl[0] + "://" + session.getUsername() + ":" + "*****@" + currentVideoUrl[1];

                                    ConfigDebugToast.show((CommonActionBarActivity) this, "WebDav Link: " + saveMediaUrl, Toast.LENGTH_LONG);
                                } catch (UnsupportedEncodingException e) {
                                    DebugLog.log(e);
                                }
                            } else {
                                mediaUrl = currentVideoFile.getWebDavPath();
                                ConfigDebugToast.show((CommonActionBarActivity) this, "WebDav Link: " + mediaUrl, Toast.LENGTH_LONG);
                            }

                            DebugLog.log("WebDav Link: " + mediaUrl);
                        } else {
                            // Prefers the VideoInfo media URL over the file's HTTP path; if both
                            // are null, mediaUrl stays empty.
                            if (mVideoInfo != null) {
                                mediaUrl = mVideoInfo.getMediaURL();
                            } else if (currentVideoFile != null) {
                                mediaUrl = currentVideoFile.getHttpPath();
                            }
                            ConfigDebugToast.show((CommonActionBarActivity) this, "http Link: " + mediaUrl, Toast.LENGTH_LONG);
                            DebugLog.log("http Link: " + mediaUrl);
                        }
                    }
                }
            }

            DebugLog.log("mediaUrl: " + mediaUrl);

            // A quality list is only built for Qfile launches that supplied both a file item and a
            // VideoInfo through setVideoInfo.
            if (mIsFromQfile) {
                if (mFileItem != null && mVideoInfo != null) {
                    ArrayList<HashMap<String, String>> data = getVideoResolutionTable(mIsAdmin, mCurrentFolderPath, mFileItem, mVideoInfo);
                    if (data != null) {
                        resolutionTable = convertToQualityList(data);
                    }

                    // A one-entry table holds only Original, so the index stays 0. Example: 240P
                    // and 720P flags on a 1280x720 file give ["240P","720P",Original], and
                    // VideoInfo level 4 maps to "720P", giving index 1.
                    if (resolutionTable != null && resolutionTable.length != 1) {
                        qualityIndex = getSelectResolutionIndex(resolutionTable);
                    }
                    DebugLog.log("qualityIndex:" + qualityIndex);
                }
            }

            mMediaCtrlCustom = new MediaControllerCustom(this);
            FrameLayout mediaContainer = (FrameLayout) findViewById(R.id.videoViewContainer);
            mMediaCtrlCustom.setAnchorView(mediaContainer);
            // The selector only gets a listener and list when there is an actual choice, that is
            // more than one entry.
            if (resolutionTable != null && resolutionTable.length > 1) {
                mMediaCtrlCustom.setVideoQualitySelectListener(mOnVideoQualitySelectListener, resolutionTable);
                mMediaCtrlCustom.setQualityIndex(qualityIndex);
            } else {
                mMediaCtrlCustom.setVideoQualitySelectListener(null, null);
            }

            // An empty mediaUrl still reaches the view; playback failures are then reported
            // through the error listener.
            currentVideoCustom.setVideoURI(Uri.parse(mediaUrl), mServerId);

            currentVideoCustom.setMediaController(mMediaCtrlCustom);

            // Fires on the first load and again after every changeVideoSource, so the seek here
            // restores the position after a quality switch.
            currentVideoCustom.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    changeSeekPosition();
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; result code 1 tells the caller playback failed.
            currentVideoCustom.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(NativeVideoPlayerActivity.this, com.zendavel.media.R.string.nosupport_MPEG, Toast.LENGTH_LONG).show();
                    DebugLog.logE("what = " + what + ", extra = " + extra);
                    setResult(1);
                    NativeVideoPlayerActivity.this.finish();
                    return true;
                }
            });

            currentVideoCustom.requestFocus();
            currentVideoCustom.start();

            currentVideoCustom.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    NativeVideoPlayerActivity.this.finish();
                }
            });

            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                mActionBar.setTitle("");
                mActionBar.hide();
            }

        } catch (Exception e) {
            DebugLog.log(e);
            if (dialog != null) {
                dialog.dismiss();
            }
            setResult(1);
            NativeVideoPlayerActivity.this.finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static String mServerId = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending polling checks and dismiss posts so none run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if(dialog != null){
            dialog.dismiss();
        }

        mFileItem = null;
        session = null;
        mVideoInfo = null;
        mCurrentFolderPath = null;
        mIsAdmin = null;
        shareLink = null;

        mIsFromQfile = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes at once, and the event still goes on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeVideoPlayerActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_video_player;
    }

    /**
     * Maps the current VideoInfo level to a label and returns the last table index whose entry
     * contains it, because the loop does not stop at the first match. If nothing matches, it falls
     * back to the last index, which getVideoResolutionTable always fills with Original.
     */
    private int getSelectResolutionIndex(String[] resolutionTable) {
        int selectResolutionIndex = 0;
        // OR with 0x1000 and then subtracting 0x1000 returns the level unchanged when bit 12 is
        // clear, e.g. 4 becomes 0x1004 and then 4, which is "720P".
        int selectResoluton = mVideoInfo.getResolution() | 0x1000;

        // Media lib level to resolution
        selectResoluton -= 0x1000;

        // Level to resolution string
        String resolutionStirng = "default";
        switch (selectResoluton) {
            case 1:
                resolutionStirng = "240P";
                break;
            case 2:
                resolutionStirng = "360P";
                break;
            case 3:
                resolutionStirng = "480P";
                break;
            case 4:
                resolutionStirng = "720P";
                break;
            case 5:
                resolutionStirng = "1080P";
                break;
        }

        // Get select resolution index from resolution string
        if (resolutionTable != null) {
            boolean isDefaultValue = true;
            for (int index = 0; index < resolutionTable.length; index++) {
                String resultion = resolutionTable[index];
                if (resultion.contains(resolutionStirng)) {
                    isDefaultValue = false;
                    selectResolutionIndex = index;
                }
            }

            if (isDefaultValue) {
                selectResolutionIndex = resolutionTable.length - 1;
            }
        }
        return selectResolutionIndex;
    }

    public class OnVideoQualitySelectListener implements MediaControllerCustom.VideoQualitySelectListener {

        @Override
        public void onSelectQualityItem(int position) {
            try {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = QBU_DialogManagerV2.showTransparentDialog(NativeVideoPlayerActivity.this, false, true, "");
                }
                VideoPlaybackProcess videoPlaybackProcess = mVideoPlaybackResolutionMap.get(position);
                if(videoPlaybackProcess != null) {
                    // Stream processing is disabled before process runs, and the resulting
                    // VideoInfo replaces mVideoInfo for changeVideoSource.
                    videoPlaybackProcess.enableStreamProcess(false);
                    videoPlaybackProcess.process();
                    mVideoInfo = videoPlaybackProcess.getVideoInfo();
                }

                // Captured before changeVideoSource replaces the URI, since the position is lost
                // once the new source loads.
                mCurrentDuration = currentVideoCustom.getCurrentPosition();
                changeVideoSource();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Needs mVideoInfo to be non-null; it is only called from the quality listener, whose catch
     * logs any exception.
     */
    private void changeVideoSource() {
        DebugLog.log("change mediaUrl: " + mVideoInfo.getMediaURL());
        String mediaUrl = mVideoInfo.getMediaURL();
        currentVideoCustom.setVideoURI(Uri.parse(mediaUrl), mServerId);
        currentVideoCustom.start();
    }

    /**
     * Real-time transcoded streams restart from 0; others resume at the saved position. Example:
     * switching at 65000 ms to a stream that is not real-time transcoded seeks to 65000, and the
     * first load with mCurrentDuration 0 seeks to 0.
     */
    private void changeSeekPosition() {
        boolean isRealTimeTranscode = false;
        if (mVideoInfo != null) {
            isRealTimeTranscode = mVideoInfo.isRealTimeTranscode();
        }

        if (mCurrentDuration > 0) {
            if (isRealTimeTranscode) {
                currentVideoCustom.seekTo(0);
            } else {
                currentVideoCustom.seekTo(mCurrentDuration);
            }
        } else {
            currentVideoCustom.seekTo(0);
        }
    }

    /**
     * Flattens every value of every map into one array in list order; here each map holds one
     * entry, so it yields one label per quality level.
     */
    private String[] convertToQualityList(ArrayList<HashMap<String, String>> resolutionTable){
        ArrayList<String> tempList = new ArrayList<String>();
        Set<?> set = null;
        Iterator<?> iter = null;
        Map.Entry me = null;
        for (int index = 0; index < resolutionTable.size(); index++) {
            set = resolutionTable.get(index).entrySet();
            iter = set.iterator();
            while (iter.hasNext()) {
                me = (Map.Entry) iter.next();
                String accessURL = (String)(me.getValue());
                tempList.add(accessURL);
                DebugLog.log("URL value:"+accessURL);
            }
        }

        String[] urlValues = tempList.toArray(new String[tempList.size()]);
        return urlValues;
    }

    /**
     * Builds one labelled entry and one VideoPlaybackProcess per level that is flagged "1" and
     * fits the video's shorter side. Example: a 1920x1080 file flagged for 480P and 1080P gives
     * 480P, 1080P and Original at positions 0, 1 and 2. It returns null for an empty folder path,
     * which suppresses the selector.
     */
    private ArrayList<HashMap<String, String>> getVideoResolutionTable(String isAdmin, String mCurrentFolderPath, FileItem mFileItem, VideoInfo video_info) {
        if ((mCurrentFolderPath == null) || mCurrentFolderPath.equals("")) {
            return null;
        }

        boolean isAdminMode = false;
        if(isAdmin != null && isAdmin.equals("1")){
            isAdminMode = true;
        }

        HashMap<String, String> map = null;
        ArrayList<HashMap<String, String>> video_transcoder_rule = new ArrayList<HashMap<String, String>>();

        int branch = 0;
        // The shorter side is compared with each threshold, so a 720x1280 portrait video counts as
        // 720 and cannot offer 1080P.
        int min_resolution = Math.min(mFileItem.getWidth(), mFileItem.getHeight());
        boolean path_combine_transcode = (CommonResource.getCurrentFolderPath().contains("@Transcode"))? true:false;


        HashMap<Integer, Integer> resolution_level = new HashMap<Integer, Integer>();

        boolean chk_240p = false;
        // A flag counts only when it equals "1"; null, empty or any other value skips that level.
        if((mFileItem.getVideoTranscoded240P() != null) && (!mFileItem.getVideoTranscoded240P().equals("")) && (mFileItem.getVideoTranscoded240P().equals("1"))){
            chk_240p = true;
            resolution_level.put(1, 1);
        }

        boolean chk_360p = false;
        if((mFileItem.getVideoTranscoded360P() != null) && (!mFileItem.getVideoTranscoded360P().equals("")) && (mFileItem.getVideoTranscoded360P().equals("1"))){
            chk_360p = true;
            resolution_level.put(2, 2);
        }

        boolean chk_480p = false;
        if((mFileItem.getVideoTranscoded480P() != null) && (!mFileItem.getVideoTranscoded480P().equals(""))&& (mFileItem.getVideoTranscoded480P().equals("1"))){
            chk_480p = true;
            resolution_level.put(3, 3);
        }

        boolean chk_720p = false;
        if((mFileItem.getVideoTranscoded720P() != null) && (!mFileItem.getVideoTranscoded720P().equals(""))&& (mFileItem.getVideoTranscoded720P().equals("1"))){
            chk_720p = true;
            resolution_level.put(4, 4);
        }

        boolean chk_1080p = false;
        if((mFileItem.getVideoTranscoded1080P() != null) && (!mFileItem.getVideoTranscoded1080P().equals(""))&& (mFileItem.getVideoTranscoded1080P().equals("1"))){
            chk_1080p = true;
            resolution_level.put(5, 5);
        }

        if((chk_240p) && (min_resolution >= 240)){
            map = new HashMap<String, String>();
            map.put("item_master_info", "240P");
            video_transcoder_rule.add(map);
            // Level 1 here matches case 1 ("240P") in getSelectResolutionIndex; levels 2 to 5
            // below follow the same numbering.
            mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(1, false)));
            branch++;
        }

        if(chk_360p && (min_resolution >= 360)) {
            map = new HashMap<String, String>();
            map.put("item_master_info", "360P");
            video_transcoder_rule.add(map);
            mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(2, false)));
            branch++;
        }

        if(chk_480p && (min_resolution >= 480)) {
            map = new HashMap<String, String>();
            map.put("item_master_info", "480P");
            video_transcoder_rule.add(map);
            mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(3, false)));
            branch++;
        }

        if(chk_720p && (min_resolution >= 720)) {
            map = new HashMap<String, String>();
            map.put("item_master_info", "720P");
            video_transcoder_rule.add(map);
            mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(4, false)));
            branch++;
        }

        if(chk_1080p && min_resolution >= 1080) {
            map = new HashMap<String, String>();
            map.put("item_master_info", "1080P");
            video_transcoder_rule.add(map);
            mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(5, false)));
            branch++;
        }

        // Add Original
        map = new HashMap<String, String>();
        // Original, with level 0, is always appended last, so the list is never empty and the last
        // index is the natural fallback selection.
        map.put("item_master_info", getString(com.zendavel.media.R.string.str_rule_video_quality_original));
        video_transcoder_rule.add(map);
        mVideoPlaybackResolutionMap.put(branch, new VideoPlaybackProcess(NativeVideoPlayerActivity.this , session, mFileItem, new VideoInfo(0, false)));
        branch++;
        return video_transcoder_rule;
    }
}
