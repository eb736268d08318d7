/*
 * Static helpers for choosing a video playback resolution. getVideoResolutionTable builds the
 * labelled choices for one file. It also stores, in the shared static map, a VideoPlaybackProcess
 * for each choice, keyed by its list position. convertToQualityList turns those rows into a label
 * array, and getSelectResolutionIndex maps the current VideoInfo back to a position in that array,
 * so the same position selects the process from getVideoPlaybackProcessMap. needSeekCallback and
 * isLockSeekMode derive complementary seek flags from the real-time transcode flag and a firmware
 * comparison.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayBackUtil {

    /**
     * Prefix for the seek-mode log messages.
     */
    public static final String TAG = "VideoPlayBackUtil - ";

    /**
     * Shared by all calls: the key is a row position in the list last built by
     * getVideoResolutionTable, and the value is the process that plays that choice. This class
     * only puts entries, so each build overwrites positions from zero upward.
     */
    private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<>();

    /**
     * True only when the video is real-time transcoded and compareNASFWversion of "4.1.2" against
     * the session firmware is zero or more. For a real-time transcoded video this is the opposite
     * of isLockSeekMode, and for other videos both are false. Null arguments give false.
     */
    public static boolean needSeekCallback(VideoInfo currentVideoInfo, QCL_Session session) {
        boolean needSeekCallback = false;
        if (currentVideoInfo == null || session == null) {
            return false;
        }
        boolean isMpvPlayerMode = currentVideoInfo.isRealTimeTranscode();
        boolean isNasVersionSupport = QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0;
        if (isMpvPlayerMode && isNasVersionSupport) {
            needSeekCallback = true;
        }
        DebugLog.log(TAG + "needSeekCallback() seekCallback:" + needSeekCallback);
        return needSeekCallback;
    }

    /**
     * Returns one row per playable quality, ordered 240P to 1080P with Original last. Each row is
     * a map with the single key item_master_info holding the label, and the matching
     * VideoPlaybackProcess is stored at the same index in the static map. Returns null when
     * folderPath is null or empty or item is null. Any exception is logged and the rows built so
     * far are returned.
     */
    public static ArrayList<HashMap<String, String>> getVideoResolutionTable(Activity context, QCL_Session session, String streamMode, String folderPath, FileItem item) {
        if (folderPath == null || folderPath.equals("") || item == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> imListItems = new ArrayList<>();
        try {
            boolean mpvMode = false;
            // Only stream mode "1" allows on-the-fly entries.
            if (streamMode != null && "1".equals(streamMode)) {
                mpvMode = true;
            }
            // The shorter side decides which tiers fit, so 1920x1080 and 1080x1920 both give 1080
            // and allow every tier up to 1080P.
            int sourceVideoQuality = Math.min(item.getWidth(), item.getHeight());
            // A null value here throws before any row is added, so the catch below leaves the
            // returned list empty.
            boolean isSvrSupport = item.getSupportRealTimeTranscoding().equals("1");
            // Inside a path containing @Transcode, on-the-fly entries are withheld, but
            // pre-transcoded tiers are still listed.
            boolean isRootFolder = CommonResource.getCurrentFolderPath().contains("@Transcode");
            HashMap<Integer, Integer> mQualityMaptable = new HashMap<>();
            // A tier counts as pre-transcoded only when the item reports exactly "1" for it; null,
            // empty or any other value means not.
            boolean trasnQ240P = item.getVideoTranscoded240P() != null && !item.getVideoTranscoded240P().equals("") && item.getVideoTranscoded240P().equals("1");
            if (trasnQ240P) {
                mQualityMaptable.put(1, 1);
            }
            boolean trasnQ360P = item.getVideoTranscoded360P() != null && !item.getVideoTranscoded360P().equals("") && item.getVideoTranscoded360P().equals("1");
            if (trasnQ360P) {
                mQualityMaptable.put(2, 2);
            }
            boolean trasnQ480P = item.getVideoTranscoded480P() != null && !item.getVideoTranscoded480P().equals("") && item.getVideoTranscoded480P().equals("1");
            if (trasnQ480P) {
                mQualityMaptable.put(3, 3);
            }
            boolean trasnQ720P = item.getVideoTranscoded720P() != null && !item.getVideoTranscoded720P().equals("") && item.getVideoTranscoded720P().equals("1");
            if (trasnQ720P) {
                mQualityMaptable.put(4, 4);
            }
            boolean trasnQ1080P = item.getVideoTranscoded1080P() != null && !item.getVideoTranscoded1080P().equals("") && item.getVideoTranscoded1080P().equals("1");
            if (trasnQ1080P) {
                mQualityMaptable.put(5, 5);
            }
            // Next free position; each branch adds one row and puts its process at this key before
            // incrementing, which keeps rows and map keys aligned.
            int videoItemCounter = 0;
            // Each tier follows one rule: a pre-transcoded tier is listed plainly if the source is
            // large enough and otherwise skipped. Only a tier that is not pre-transcoded may get
            // an on-the-fly row, which carries the suffix in parentheses and passes true as the
            // second VideoInfo argument. Example: a 1280x720 source with 1080P pre-transcoded gets
            // no 1080P row of either kind.
            if (trasnQ240P) {
                if (sourceVideoQuality >= 240) {
                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("item_master_info", "240P");
                    imListItems.add(item2);
                    // The first VideoInfo argument is the tier code: 1 for 240P up to 5 for 1080P,
                    // and 0 for Original. getSelectResolutionIndex turns the same codes back into
                    // labels.
                    mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(1, false)));
                    videoItemCounter++;
                }
            } else if (isSvrSupport && !isRootFolder && sourceVideoQuality >= 240
                && QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && mpvMode) {
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "240P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(1, true)));
                videoItemCounter++;
            }

            if (trasnQ360P) {
                if (sourceVideoQuality >= 360) {
                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("item_master_info", "360P");
                    imListItems.add(item2);
                    mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(2, false)));
                    videoItemCounter++;
                }
            } else if (isSvrSupport && !isRootFolder && sourceVideoQuality >= 360
                && QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && mpvMode) {
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "360P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(2, true)));
                videoItemCounter++;
            }

            if (trasnQ480P) {
                if (sourceVideoQuality >= 480) {
                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("item_master_info", "480P");
                    imListItems.add(item2);
                    mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(3, false)));
                    videoItemCounter++;
                }
            } else if (isSvrSupport && !isRootFolder && sourceVideoQuality >= 480
                && QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && mpvMode) {
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "480P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(3, true)));
                videoItemCounter++;
            }

            if (trasnQ720P) {
                if (sourceVideoQuality >= 720) {
                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("item_master_info", "720P");
                    imListItems.add(item2);
                    mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(4, false)));
                    videoItemCounter++;
                }
            } else if (isSvrSupport && !isRootFolder && sourceVideoQuality >= 720
                && QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && mpvMode) {
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "720P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(4, true)));
                videoItemCounter++;
            }

            if (trasnQ1080P) {
                if (sourceVideoQuality >= 1080) {
                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("item_master_info", "1080P");
                    imListItems.add(item2);
                    mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(5, false)));
                    videoItemCounter++;
                }
            } else if (isSvrSupport && !isRootFolder && sourceVideoQuality >= 1080
                && QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && mpvMode) {
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "1080P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(5, true)));
                videoItemCounter++;
            }

            // Firmware 4.1.0 offers a single on-the-fly transcoding entry
            if (isSvrSupport && !isRootFolder && mpvMode &&
                QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0) {
                // This check is independent of trasnQ1080P, so a plain 1080P row may already
                // precede this one.
                HashMap<String, String> item2 = new HashMap<>();
                item2.put("item_master_info", "1080P" + " (" + context.getString(R.string.on_the_fly_transcoding) + ")");
                imListItems.add(item2);
                mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(5, true)));
                videoItemCounter++;
            }

            // Original is the final row whenever no exception occurs, so the fallback position in
            // getSelectResolutionIndex points to it. It uses code 0 and false, and needs no
            // counter increment.
            HashMap<String, String> item2 = new HashMap<>();
            item2.put("item_master_info", context.getString(R.string.str_rule_video_quality_original));
            imListItems.add(item2);
            mVideoPlaybackResolutionMap.put(videoItemCounter, new VideoPlaybackProcess(context, session, item, new VideoInfo(0, false)));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return imListItems;
    }

    /**
     * Flattens the rows into labels in the same order; each row holds one entry, so positions stay
     * aligned with the map. A null list throws.
     */
    public static String[] convertToQualityList(ArrayList<HashMap<String, String>> imListItems) {
        ArrayList<String> qualitiesList = new ArrayList<>();
        for (int i = 0; i < imListItems.size(); i++) {
            for (Map.Entry<String, String> entry : imListItems.get(i).entrySet()) {
                String value = entry.getValue();
                qualitiesList.add(value);
                DebugLog.log("URL value:" + value);
            }
        }
        return qualitiesList.toArray(new String[qualitiesList.size()]);
    }

    /**
     * A label matches when it contains the tier name and contains " (" exactly when the video is
     * real-time transcoded. The last match wins; with no match the last position is returned. A
     * null array gives 0 and an empty one gives -1. Example: for non-transcoded 720P and the
     * labels 240P (..), 720P, Original, the result is 1; transcoded 720P finds no match and gives
     * 2.
     */
    public static int getSelectResolutionIndex(VideoInfo currentVideoInfo, String[] listArray) {
        // OR followed by subtraction clears bit 0x1000 whether or not it was set, so 3 and 0x1003
        // both become 3, which is 480P.
        int resolution = currentVideoInfo.getResolution() | 0x1000;
        // Code 0 and unknown codes keep this text; unless a label contains it, they fall to the
        // last position.
        String res = "default";
        switch (resolution - 0x1000) {
            case 0:
                break;
            case 1:
                res = "240P";
                break;
            case 2:
                res = "360P";
                break;
            case 3:
                res = "480P";
                break;
            case 4:
                res = "720P";
                break;
            case 5:
                res = "1080P";
                break;
            default:
                break;
        }
        int checkIndex = 0;
        if (listArray != null) {
            int defindex = 0;
            boolean bIsFoundResolution = false;
            for (int i = 0; i < listArray.length; i++) {
                if (listArray[i].contains(res) && listArray[i].contains(" (") == currentVideoInfo.isRealTimeTranscode()) {
                    defindex = i;
                    bIsFoundResolution = true;
                }
            }

            if (!bIsFoundResolution) {
                checkIndex = listArray.length - 1;
            } else {
                checkIndex = defindex;
            }
        }
        return checkIndex;
    }

    /**
     * Returns the live static map itself, so callers read and change the same entries that
     * getVideoResolutionTable writes.
     */
    public static HashMap<Integer, VideoPlaybackProcess> getVideoPlaybackProcessMap() {
        return mVideoPlaybackResolutionMap;
    }

    /**
     * True only for a real-time transcoded video when compareNASFWversion of "4.1.2" against the
     * session firmware is negative, which is the complement of needSeekCallback. Null arguments
     * give false.
     */
    public static boolean isLockSeekMode(VideoInfo currentVideoInfo, QCL_Session session) {
        boolean lockSeekMode = false;
        if (currentVideoInfo == null || session == null) {
            return false;
        }
        boolean isMpvPlayerMode = currentVideoInfo.isRealTimeTranscode();
        boolean isNasVersionSupport = QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0;
        if (isMpvPlayerMode && !isNasVersionSupport) {
            lockSeekMode = true;
        }
        DebugLog.log(TAG + "isLockSeekMode() lockSeek:" + lockSeekMode);
        return lockSeekMode;
    }
}
