package com.zendavel.qfilehd.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.multizone.OutputDeviceInfo;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonResource {

    public static String AUDIO_TYPE = "audio";
    public static String MUSIC_TYPE = "music";

    private static QCL_Server mActiveServer = null;
    private static int mOutputMode;

    private static List<OnDownloadListener> mOnDownloadListenerList;
    private static List<OnUploadListener> mOnUploadListenerList;
    private static List<OnAutoPhotoUploadListener> mOnAutoPhotoUploadListenerList;
    private static List<OnAutoPhotoUploadTransferListener> mOnAutoPhotoUploadTransferListenerList;

    /**
     * Set by the dialog's checkbox and read on confirm. It is static so both listeners share it.
     */
    private static boolean isRememberVideoSelect = false;
    private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap= null;


    /**
     * Entry point before playing a video. With the preference set to 1 it replays the remembered
     * resolution, and with 0 (or isSelectManually) it asks the user. Any other stored value
     * returns after only fetching the file stat.
     */
    public static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, boolean isSelectManually) {
        ListController.getMediaFileStat(session, CommonResource.getCurrentFolderPath(), activity, null, currentFile);
        // The short edge is compared with the P numbers, so portrait and landscape match alike.
        // For example, 1920x1080 and 1080x1920 both give 1080.
        int fileResolutionShortEdge = Math.min(currentFile.getWidth(), currentFile.getHeight());

        SharedPreferences settings = activity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        int videoResolution = settings.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue());
        boolean isAdmin = session.isAdmin();
        boolean isSupportForceTranscode = currentFile.getSupportRealTimeTranscoding().equals("1");
        // The size check and the list below test this for 0, which excludes real-time transcoding
        // inside the transcode folder.
        int mIsVideoStationTranscodingFolder = getCurrentFolderPath().contains("@Transcode") ? 0 : 1; // 0 is the Video Station transcode folder; 1 is any other folder
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Keys 0 to 5 stand for original, 240P, 360P, 480P, 720P and 1080P. Only the presence of a
        // key matters, and each key maps to itself. Original (0) is always present.
        HashMap<Integer, Integer> mTranscodedResolutionMap = new HashMap<Integer, Integer>();
        mTranscodedResolutionMap.put(0, 0);// original
        boolean isTranscoded240 = false;
        boolean isTranscoded360 = false;
        boolean isTranscoded480 = false;
        boolean isTranscoded720 = false;
        boolean isTranscoded1080 = false;
        // Only the exact value "1" marks a transcoded copy.
        if (currentFile.getVideoTranscoded240P() != null && !currentFile.getVideoTranscoded240P().equals("") && currentFile.getVideoTranscoded240P().equals("1")) {
            isTranscoded240 = true;
            mTranscodedResolutionMap.put(1, 1);
        }
        if (currentFile.getVideoTranscoded360P() != null && !currentFile.getVideoTranscoded360P().equals("") && currentFile.getVideoTranscoded360P().equals("1")) {
            isTranscoded360 = true;
            mTranscodedResolutionMap.put(2, 2);
        }
        if (currentFile.getVideoTranscoded480P() != null && !currentFile.getVideoTranscoded480P().equals("") && currentFile.getVideoTranscoded480P().equals("1")) {
            isTranscoded480 = true;
            mTranscodedResolutionMap.put(3, 3);
        }
        if (currentFile.getVideoTranscoded720P() != null && !currentFile.getVideoTranscoded720P().equals("") && currentFile.getVideoTranscoded720P().equals("1")) {
            isTranscoded720 = true;
            mTranscodedResolutionMap.put(4, 4);
        }
        if (currentFile.getVideoTranscoded1080P() != null && !currentFile.getVideoTranscoded1080P().equals("") && currentFile.getVideoTranscoded1080P().equals("1")) {
            isTranscoded1080 = true;
            mTranscodedResolutionMap.put(5, 5);
        }

        VideoInfo videoInfo = null;

        if (isSelectManually == true) {
            videoResolution = 0;
        }

        if (videoResolution == 1) { // use saved resolution
            int savedResolution = settings.getInt("video_playback_resolution", 0);
            boolean isForceTranscode = (savedResolution & 0x1000) > 0; // 0x1000 marks real-time transcoding
            boolean isFirmwareSupportSizeCheck = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0;
            // Clearing the flag bit leaves the bare resolution code, for example 0x1004 gives 4
            // and a plain 4 also gives 4. Subtracting without the OR first would break on values
            // that lack the flag.
            int resolution = (savedResolution | 0x1000) - 0x1000;
            // Non-admins never get real-time transcoding, even if the saved value carries the
            // flag.
            if (!isAdmin) {
                isForceTranscode = false;
            }
            int selectedResolution;
            if (isForceTranscode) {
                if (isAdmin && isSupportForceTranscode) {
                    if (mIsVideoStationTranscodingFolder == 0) {
                        selectedResolution = 0;
                    } else if (!isFirmwareSupportSizeCheck || fileResolutionShortEdge >= transferVideoResolutionDefineToReal(resolution)) {
                        selectedResolution = resolution;
                    } else {
                        selectedResolution = getVideoResolutionRTTCaseCheck1(session, mTranscodedResolutionMap, currentFile);
                    }
                } else {
                    selectedResolution = getVideoResolutionRTTCaseCheck1(session, mTranscodedResolutionMap, currentFile);
                }
            } else if (mTranscodedResolutionMap.get(savedResolution) == null) {
                // saved resolution is not transcoded, fall back to the smallest transcoded one
                if (mTranscodedResolutionMap.get(1) == null) {
                    // Falls back to the smallest transcoded copy. If there is none, it uses
                    // real-time transcoding at the saved resolution when allowed, or 240P
                    // real-time when the file is too small for it. Otherwise it plays the
                    // original.
                    if (mTranscodedResolutionMap.get(2) != null) {
                        selectedResolution = 2;
                    } else if (mTranscodedResolutionMap.get(3) != null) {
                        selectedResolution = 3;
                    } else if (mTranscodedResolutionMap.get(4) != null) {
                        selectedResolution = 4;
                    } else if (mTranscodedResolutionMap.get(5) != null) {
                        selectedResolution = 5;
                    } else if (!isAdmin || !isSupportForceTranscode || mIsVideoStationTranscodingFolder == 0) {
                        selectedResolution = 0;
                    } else if (!isFirmwareSupportSizeCheck || fileResolutionShortEdge >= transferVideoResolutionDefineToReal(resolution)) {
                        selectedResolution = resolution;
                        isForceTranscode = true;
                    } else {
                        isForceTranscode = true;
                        // The file is smaller than the saved resolution, so it drops to 240P with
                        // real-time transcoding.
                        selectedResolution = 1;
                    }
                } else {
                    selectedResolution = 1;
                }
            } else {
                selectedResolution = resolution;
            }
            if (selectedResolution == -1) {
                if (isAdmin && isSupportForceTranscode) {
                    isForceTranscode = true;
                } else {
                    resolution = 0;
                }
            } else {
                resolution = selectedResolution;
            }
            // Resolution 0 is the original file, which is never transcoded.
            if (resolution == 0) {
                isForceTranscode = false;
            }
            if (resolution == 0) {
                new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isForceTranscode)).process(false, true);
            } else if (isForceTranscode && !CommonResource.checkVideoStationStatus(session)) {
                // Real-time transcoding needs Video Station. On OK, the whole method reruns with
                // isSelectManually set, so the user gets the resolution list instead. The rerun
                // fetches the file stat again.
                QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(com.zendavel.media.R.string.str_to_transcode_and_play_video_on_the_fly), R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // let the user pick a resolution instead
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                CommonResource.videoPlaybackPreProcess(activity, session, currentFile, true);
                                            } catch (Exception e1) {
                                                DebugLog.log(e1);
                                            }
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                        });
            } else {
                new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isForceTranscode)).process(false, true);
            }
            return;
        }

        if (videoResolution == 0) { // let the user select a resolution
            // This is rebuilt on every call and read later by the confirm listener, so a second
            // call before confirm replaces the entries the open dialog indexes. Each key is the
            // row's position in list, and every list.add below is paired with a put at the same
            // count.
            mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
            int count = 0;
            if (isTranscoded240 == true) {
                // A transcoded copy is listed only if the source is at least this size. Because
                // the real-time row sits in the else branch, a resolution that has a transcoded
                // copy is never offered as real-time as well.
                if (fileResolutionShortEdge >= 240) { // skip if file resolution shortedge < transcoded resolution shortedge
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "240P");
                    list.add(map);
                    videoInfo = new VideoInfo(1, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 240 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "240P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(1, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded360 == true) {
                if (fileResolutionShortEdge >= 360) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "360P");
                    list.add(map);
                    videoInfo = new VideoInfo(2, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 360 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "360P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(2, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded480 == true) {
                if (fileResolutionShortEdge >= 480) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "480P");
                    list.add(map);
                    videoInfo = new VideoInfo(3, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 480 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "480P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(3, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded720 == true) {
                if (fileResolutionShortEdge >= 720) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "720P");
                    list.add(map);
                    videoInfo = new VideoInfo(4, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 720 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "720P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(4, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded1080 == true) {
                if (fileResolutionShortEdge >= 1080) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "1080P");
                    list.add(map);
                    videoInfo = new VideoInfo(5, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 1080 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "1080P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(5, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            // This extra real-time row reuses resolution code 5 but has its own label. It is added
            // only when the firmware comparison is exactly 0.
            if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && isAdmin &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0) {// only NAS firmware is 4.1.0 will show this resolution
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding));
                list.add(map);
                videoInfo = new VideoInfo(5, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            // Original is always added last, so the map is never empty. A size of 1 means original
            // is the only choice, and it plays without a dialog.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_master_info", activity.getString(com.zendavel.media.R.string.str_rule_video_quality_original));
            list.add(map);
            videoInfo = new VideoInfo(0, false);
            mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));

            // The loading dialog is closed before either the selection dialog or direct playback.
            CommonResource.dismissLoadingProgressDialog();

            // Reset for each new dialog so the checkbox state of an earlier dialog does not carry
            // over.
            isRememberVideoSelect = false;

            if (mVideoPlaybackResolutionMap.size() > 1) {
                final SharedPreferences settings_final = settings;
                QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getString(com.zendavel.media.R.string.please_select_the_video_quality), list, true, false,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    isRememberVideoSelect = true;
                                } else {
                                    isRememberVideoSelect = false;
                                }
                            }
                        }
                        , new View.OnClickListener() {
                            // Cancel button click listener
                            @Override
                            public void onClick(View v) {
                                QBU_DialogMgr mgr = QBU_DialogMgr.getInstance();
                                if(mgr != null) {
                                    mgr.closeDialog();
                                }
                            }
                        }
                        , new View.OnClickListener() {
                            // Confirm btn click listener
                            @Override
                            public void onClick(View v) {
                                // Without a tag the first row (position 0) is used.
                                int profileId = 0;

                                if ( v.getTag() != null ){
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    profileId = holder.position;
                                }

                                SharedPreferences.Editor editor = settings_final.edit();
                                int resolution = mVideoPlaybackResolutionMap.get(profileId).getVideoInfo().getResolution();
                                final boolean isRealTimeTranscode = mVideoPlaybackResolutionMap.get(profileId).getVideoInfo().isRealTimeTranscode();
                                {
                                    if (isRememberVideoSelect == true) {
                                        int savedResolution;
                                        // This packs the choice into one int so the "use saved
                                        // resolution" branch can unpack it. For example, 720P with
                                        // real-time transcoding is stored as 4 | 0x1000 = 0x1004.
                                        if (isRealTimeTranscode == true)
                                            savedResolution = resolution | 0x1000; // 0x1000 marks real-time transcoding
                                        else
                                            savedResolution = resolution;
                                        editor.putInt("video_playback_resolution", savedResolution).commit();
                                        // From now on, calls take the "use saved resolution"
                                        // branch and skip this dialog.
                                        editor.putInt("remember_video_playback_resolution", 1).commit();
                                    }
                                    QBU_DialogMgr mgr = QBU_DialogMgr.getInstance();
                                    if(mgr != null) {
                                        mgr.closeDialog();
                                    }
                                    // This guards the get below, since the map keys run from 0 to
                                    // its size minus one.
                                    if (profileId < mVideoPlaybackResolutionMap.size()) {
                                        // Original plays right here. Transcoded choices run on a
                                        // worker thread, which also carries the Video Station
                                        // check.
                                        if (resolution == 0) {// original resolution
                                            mVideoPlaybackResolutionMap.get(profileId).process(true, false);
                                        } else {
                                            final int selectPosition = profileId;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Unlike the saved-resolution path, this message
                                                    // offers no retry.
                                                    if (isRealTimeTranscode == true && !CommonResource.checkVideoStationStatus(session)) {
                                                        QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(com.zendavel.media.R.string.str_to_transcode_and_play_video_on_the_fly));
                                                    } else {
                                                        mVideoPlaybackResolutionMap.get(selectPosition).process(true, false);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }
                );
            } else if (mVideoPlaybackResolutionMap.size() == 1) {
                // Only the original entry exists, so it plays without asking.
                mVideoPlaybackResolutionMap.get(0).process(true,false);
            }
        }
    }

    private static void addPaddingForTitleTextView(Context context, TextView textView) {
        Resources res = context.getResources();
        int dimen = res.getDimensionPixelOffset(com.zendavel.media.R.dimen.preference_child_padding_side);
        int dimen2 = res.getDimensionPixelOffset(com.zendavel.media.R.dimen.preference_item_padding_inner);
        textView.setPadding(dimen, dimen2, dimen, dimen2);
    }

    /**
     * Returns the smallest transcoded resolution code, or 0 (original) when the file has none.
     */
    private static int getVideoResolutionRTTCaseCheck1(QCL_Session session,
                                                       HashMap<Integer, Integer> fileSupportedTranscodingMap, FileItem currentFile) {
        if (fileSupportedTranscodingMap.get(1) != null) {
            return 1;
        } else if (fileSupportedTranscodingMap.get(2) != null) {
            return 2;
        } else if (fileSupportedTranscodingMap.get(3) != null) {
            return 3;
        } else if (fileSupportedTranscodingMap.get(4) != null) {
            return 4;
        } else if (fileSupportedTranscodingMap.get(5) != null) {
            return 5;
        } else {
            if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0) {
                getVideoResolutionRTTCaseCheck2(session, currentFile);
            }
            return 0;
        }
    }

    private static int getVideoResolutionRTTCaseCheck2(QCL_Session session, FileItem currentFile) {
        if (currentFile.getSupportRealTimeTranscoding().equals("1") && session.isAdmin()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void setActiveServer(QCL_Server server) {
        mActiveServer = server;
    }

    public static QCL_Server getActiveServer() {
        return mActiveServer;
    }

    /**
     * Passing false removes the listener. Passing true adds it only if absent, so a listener is
     * never registered twice.
     */
    public static void setOnDownloadListener(OnDownloadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnDownloadListenerList.remove(listener);
        }else{
            if(!mOnDownloadListenerList.contains(listener))
                mOnDownloadListenerList.add(listener);
        }
    }
    public static void setOnUploadListener(OnUploadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnUploadListenerList.remove(listener);
        }else{
            if(!mOnUploadListenerList.contains(listener))
                mOnUploadListenerList.add(listener);
        }
    }

    public static void setOnAutoPhotoUploadListener(OnAutoPhotoUploadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnAutoPhotoUploadListenerList.remove(listener);
        }else{
            if(!mOnAutoPhotoUploadListenerList.contains(listener))
                mOnAutoPhotoUploadListenerList.add(listener);
        }
    }

    public static void setOnAutoPhotoUploadTransferListener(OnAutoPhotoUploadTransferListener listener, boolean isAttach) {
        if(!isAttach){
            mOnAutoPhotoUploadTransferListenerList.remove(listener);
        }else{
            if(!mOnAutoPhotoUploadTransferListenerList.contains(listener))
                mOnAutoPhotoUploadTransferListenerList.add(listener);
        }
    }

    /**
     * The match is exact and case-sensitive against "audio" or "music". A null iconType throws
     * NullPointerException.
     */
    public static boolean isAudioType(String iconType) {
        if (iconType.equals(AUDIO_TYPE) || iconType.equals(MUSIC_TYPE)) {
            return true;
        }
        return false;
    }

    public static void setRenderDeviceOutputMode(int outputMode) {
        mOutputMode = outputMode;
    }

    public static int getRenderDeviceOutputMode() {
        return mOutputMode;
    }


    /********************
     * Multizone module
     ********************************************************/
    protected static OutputDeviceInfo mOutputDeviceInfo = null;

    public static void setOutputDeviceInfo(OutputDeviceInfo outputDeviceInfo) {
        mOutputDeviceInfo = outputDeviceInfo;
    }

    public static OutputDeviceInfo getOutputDeviceInfo() {
        return mOutputDeviceInfo;
    }

    public static boolean isCloudlinkConnection(QCL_Session session) {
        if (session == null)
            return false;
        String host = session.getServerHost();
        if (host.equalsIgnoreCase("127.0.0.1"))
            return true;
        return false;
    }

    public static String getLocalFileUrl(FileItem file, boolean needFileName) {
        String path = "";
        if (file != null) {
            String pathStr = file.getPath();
            if (pathStr.startsWith("file:/")) {
                path = pathStr;
            } else {
                if (needFileName == true) {
                    path = "file:/" + pathStr + "/" + file.getName();
                } else {
                    path = pathStr + "/" + file.getName();
                }
            }
        }
        return path;
    }

    public static String removeFileUrl(String path) {
        if (path != null && !path.isEmpty() && path.startsWith("file:/")) {// for local file
            // This cuts everything up to and including the first slash. For example,
            // "file:/sdcard/a.mp4" gives "sdcard/a.mp4".
            path = path.substring(path.indexOf("/") + 1, path.length());
        }
        return path;
    }

    /**
     * Any non-null string without "http:" or "https:" anywhere counts as local, including "file:/"
     * URLs. Null gives false.
     */
    public static boolean isLocalFile(String path) {
        if (path != null && !path.contains("http:") && !path.contains("https:"))
            return true;
        else
            return false;
    }

    /**
     * A null session gives true. Only a ToGoBox whose firmware string sorts before "3.1.1-A11"
     * gives false. The comparison is lexicographic and case-insensitive on the strings, not
     * numeric on the versions.
     */
    public static boolean isSupportQgenieThumbnail(QCL_Session session) {
        if (session == null)
            return true;
        if (session.isToGoBox() && session.getFirmwareVersion() != null && session.getFirmwareVersion().compareToIgnoreCase("3.1.1-A11") < 0) {
            return false;
        }
        return true;
    }

}
