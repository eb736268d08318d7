package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.VideoTranscodeController;
import com.zendavel.qfilehd.mediaplayer.NativeVideoPlayerActivity;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that pick a player for a video, hand media to other apps, share one image loader
 * and check the download folder's size. Fields are static, so every caller and dialog shares their
 * state.
 */
public class CommonResource {
    public static String VIDEO_TYPE = "video";
    private static LinkedList<String> currentFolderPath;
    private static boolean isRememberVideoSelect;
    /**
     * Maps a lower-case file extension to VIDEO_TYPE; only whether a key is present is ever
     * checked.
     */
    public static HashMap<String,String>  SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String,String> ();
    public static HashMap<String,String>  CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String,String> ();

    /**
     * Picks the player from the "video_playback_player" preference: 0 and 2 play directly, 1 plays
     * directly only when the native player can take the file, and 3 always shows the choice
     * dialog. A connected Chromecast takes priority over all of these.
     */
    public static void showVideoPlayerSelectDlg(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
        try {
            final String isAdmin;

            final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
            final int playerPreference = preferences.getInt("video_playback_player", getVideoPlayerDefaultValue());

            /* start - chromecast */
            ChromeCastManager castManager = QfileApplication.getCastManager(activity);
            // A missing session counts as admin, both for the "1"/"0" string handed to the native
            // player and for the dialog path.
            boolean isSystemAdmin = true;
            if(session!=null) {
                isSystemAdmin = session.isAdmin();
            }
            else    {
                isSystemAdmin = true;
            }
            isAdmin = isSystemAdmin?"1":"0";
            if (canEnableChromecastFunction(session) && castManager != null && castManager.isApplicationConnected()) {
                // Resolution 0 is checked against the Chromecast extension list; any other
                // resolution needs the format check only for real-time transcoding. Everything
                // else is cast through playwithVLC.
                if(videoInfo.getResolution() == 0) {
                    if (CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention().toLowerCase()) == null) {
                        checkChromecastVideoFormat(activity, session, fileItem, videoInfo);
                return;
            }
                }
                else {
                    if(videoInfo.isRealTimeTranscode())    {
                        checkChromecastVideoFormat(activity, session, fileItem, videoInfo);
                        return;
            }
                }
                playwithVLC(activity, session, fileItem, videoInfo, false);
                return;
            }
            /* end - chromecast */

            if (Build.VERSION.SDK_INT >= 14) {
                // The put is repeated on every call, which is harmless because the key and value
                // never change.
                CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("webm", CommonResource.VIDEO_TYPE);
            }

            final boolean nativePlayerReturnOp;

            if (playerPreference == 3) {
                nativePlayerReturnOp = false;
            } else if (playerPreference == 1) {
                // A null fileItem or videoInfo makes this true, so preference 1 then opens the
                // native player directly instead of asking.
                nativePlayerReturnOp = fileItem == null || videoInfo == null || (CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention()) != null && !videoInfo.isRealTimeTranscode());
            } else {
                nativePlayerReturnOp = true;
            }

            // Preference 3 always asks; otherwise play directly unless the native player can't handle this video
            if (playerPreference != 3 && (playerPreference >= 3 || nativePlayerReturnOp)) {
                // Preference values above 3 also reach this branch and fall through to the final
                // else, which streams to other apps.
                if (playerPreference == 0) {
                    playwithVLC(activity, session, fileItem, videoInfo, false);
                } else if (playerPreference == 1) {
                    NativeVideoPlayerActivity.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isSystemAdmin?"1":"0");
                    Intent intent = new Intent();
                    intent.setClass(activity, NativeVideoPlayerActivity.class);
                    activity.startActivity(intent);
                } else {
                    streamingVideoWithOtherApps(activity, session, fileItem, videoInfo);
                }
            } else {
                boolean localOp;
                // Unlike the direct path, a null fileItem or videoInfo here hides the native
                // option.
                if (fileItem == null || videoInfo == null || CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention().toLowerCase()) == null || videoInfo.isRealTimeTranscode()) {
                    localOp = false;
                } else {
                    localOp = true;
                }

                // The two lists run in parallel: a dialog position indexes both the label and the
                // preference value to save. Because the native entry is optional, "other player"
                // sits at position 1 or 2.
                final ArrayList<Integer> playerChoiseList = new ArrayList<>();
                final ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();

                final String strVLCPlayer = activity.getResources().getString(R.string.appName);
                HashMap<String, String> item = new HashMap<>();
                item.put("item_master_info", strVLCPlayer);
                arrayChoiceList.add(item);
                playerChoiseList.add(0);

                final String strNativePlayer = activity.getResources().getString(com.zendavel.media.R.string.android_system_native_player);
                if (localOp) {
                    item = new HashMap<>();
                    item.put("item_master_info", strNativePlayer);
                    arrayChoiceList.add(item);
                    playerChoiseList.add(1);
                }

                // Reset on every dialog because the flag is static and would otherwise carry over
                // a tick from an earlier dialog.
                isRememberVideoSelect = false;

                String strPlayer = activity.getResources().getString(com.zendavel.media.R.string.other_video_player);
                item = new HashMap<>();
                item.put("item_master_info", strPlayer);
                arrayChoiceList.add(item);
                playerChoiseList.add(2);

                String msg = activity.getResources().getString(com.zendavel.media.R.string.please_select_the_video_player);

                QBU_DialogManagerV2.showMultiItemDialog(activity, msg, arrayChoiceList, true, false,new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            isRememberVideoSelect = true;
                        } else {
                            isRememberVideoSelect = false;
                        }
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QBU_UtilViewHolder vh = (QBU_UtilViewHolder) v.getTag();
                        // Without a view tag the first entry, the app's own player, is used.
                        int position = 0;
                        if (vh != null) {
                            position = vh.position;
                        }

                        SharedPreferences.Editor editor = preferences.edit();
                        if (isRememberVideoSelect) {
                            // Saved only when the checkbox was ticked, so later calls skip the
                            // dialog for preferences 0 to 2.
                            editor.putInt("video_playback_player", playerChoiseList.get(position)).commit();
                        }

                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }

                        HashMap<String, String> content = arrayChoiceList.get(position);
                        // Dispatches on the label text, not the position. If two labels had the
                        // same text, the earlier branch would win.
                        if (content.containsValue(strVLCPlayer)) {
                            playwithVLC(activity, session, fileItem, videoInfo, false);
        } else if (content.containsValue(strNativePlayer)){
                            NativeVideoPlayerActivity.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isAdmin);
                            Intent intent = new Intent();
                            intent.setClass(activity, NativeVideoPlayerActivity.class);
                            activity.startActivity(intent);
                        } else {
                            streamingVideoWithOtherApps(activity, session, fileItem, videoInfo);
                        }
                    }

                });
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_open_video_suggestion_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static void videoPlaybackStartActivity(final Activity activity, final QCL_Session session, FileItem fileItem, VideoInfo videoInfo) {
        try {
            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimetypes = null;

            try {
                mimetypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            }

            boolean isAdmin = true;
            if(session!=null) {
                isAdmin = session.isAdmin();
            }
            else    {
                isAdmin = true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            String path = videoInfo.getMediaURL();

            if(session == null && !path.startsWith("file:/"))    {
                path = "file://" + path;
            }
            Uri data = QCL_Uri.parse(path, activity, intent);

            ConfigDebugToast.show(activity, "http Link: " + path, Toast.LENGTH_LONG);
            DebugLog.log(" data: " + data);

            String mimetype = null;
            // Resolution 0 takes its type from the file name. Any other resolution is sent as
            // "video/mp4", or as "video/flv" when transcoded in real time.
            if (videoInfo.getResolution() == 0) {
                if (mimetypes != null) {
                    mimetype = mimetypes.getMimeType(fileItem.getName());
                } else {
                    mimetype = "video/*";
                }
            } else {
                if(!videoInfo.isRealTimeTranscode())    {
                    mimetype="video/mp4";
                }
                else {
                    mimetype="video/flv";
                }
}

            if (mimetype == null || mimetype.isEmpty() || mimetype.equals("*/*")) {
                mimetype = "video/*";
            }
            videoInfo.setMimeType(mimetype);
            ArrayList<FileItem> playlist = new ArrayList<>();
            playlist.add(fileItem);
            VideoPlayer.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isAdmin?"1":"0",false);
            QCL_Server server = null;
            if(session!=null)
                server = session.getServer();
            String id = "";
            if(server!=null) {
                id = server.getUniqueID();
            }
            DebugLog.log("Mime type: " + mimetype);
            intent.setDataAndType(data, mimetype);
            intent.putExtra("fromQfile", true);
            VideoPlayer.setIsFromQfile(true);
            // The result comes back to the activity under request code 12345, the same code the
            // audio path uses.
            activity.startActivityForResult(intent, 12345);
        } catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The type is always "audio/mp3", whatever the file's extension.
     */
    public static void audioPlaybackStartActivity(final Activity activity, final QCL_Session session, FileItem fileItem) {
        try {
            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimetypes = null;

            try {
                mimetypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            }

            boolean isAdmin = true;
            if (session != null) {
                isAdmin = session.isAdmin();
            } else {
                isAdmin = true;
            }


            Intent intent = new Intent(Intent.ACTION_VIEW);
            String path = fileItem.getPath();

            Uri data = QCL_Uri.parse(path, activity, intent);

            ConfigDebugToast.show(activity, "http Link: " + path, Toast.LENGTH_LONG);
            DebugLog.log("playAudio http Link: " + path);

            String mimetype = null;

            mimetype = "audio/mp3";

            DebugLog.log("playAudio Mime type: " + mimetype);
            intent.setDataAndType(data, mimetype);
            activity.startActivityForResult(intent, 12345);
        } catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    public static void streamingVideoPlaybackProcess(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
    // Runs on a worker thread so fetchCapability does not block the UI thread. Every dialog step
    // is posted back with runOnUiThread because views may only be touched there.
    new Thread(new Runnable() {
        @Override
        public void run() {
            if(videoInfo.isRealTimeTranscode())    {
                String message = activity.getResources().getString(com.zendavel.media.R.string.on_the_fly_transcoding_will_use_additional_system_resources);

                VideoTranscodeController.VideoTranscodeCapability videoTranscodeCapability = VideoTranscodeController.fetchCapability(session);
                if(videoTranscodeCapability.hasHardwareTranscodeSupport() && !videoTranscodeCapability.isQtranscodeInstalled())    {
                    message += "\n";
                    message += activity.getResources().getString(com.zendavel.media.R.string.you_can_install_a_codexpack_to_improve_transcoding_performance);
                }
                final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                // Defaults to 1, so the warning shows until the user ticks "do not notify me
                // again", which stores 0.
                int warningValue = preferences.getInt("show_realtime_transcode_warning_message", 1);
                final String checkboxDescriptor = activity.getResources().getString(com.zendavel.media.R.string.do_not_notify_me_again);
                if(warningValue == 1)    {
                    final String warningMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QBU_DialogManagerV2.showMessageDialog2(activity, activity.getResources().getString(com.zendavel.media.R.string.on_the_fly_transcoding), warningMessage, true, checkboxDescriptor, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The choice is written as soon as the box toggles, even if
                                    // the user then cancels.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if(isChecked)    {
                                        editor.putInt("show_realtime_transcode_warning_message", 0).commit();
                                    }
                                    else    {
                                        editor.putInt("show_realtime_transcode_warning_message", 1).commit();
                                    }
                                }
                            }, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
        // Only OK goes on to the NAS check. Cancel has no listener, so playback stops there.
        streamingVideoCheckNASResourceState(activity, session, fileItem, videoInfo);
                                }
                            }, activity.getResources().getString(R.string.cancel), null);
                        }
                    });
                }
                else    {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the caller's progress dialog before the next step opens its
                            // own.
                            dismissLoadingProgressDialog();
        streamingVideoCheckNASResourceState(activity, session, fileItem, videoInfo);
                        }
                    });
                }
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showVideoPlayerSelectDlg(activity, session, fileItem, videoInfo);
                    }
                });
            }
        }
    }).start();
}

    public static void streamingVideoCheckNASResourceState(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo)  {
    // Shown on the calling thread before the worker starts; every result branch below dismisses
    // it.
    showLoadingProgressDialog(activity);
    new Thread(new Runnable() {
        @Override
        public void run() {
            ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> onTheFlyTranscodeTaskInfoList = new ArrayList<>();
            String currentFolderPath = CommonResource.getCurrentFolderPath();
            String sharedPath;
            // Search results carry their own folder, so their path takes priority over the current
            // browsing folder.
            if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                sharedPath = fileItem.getSearchPath();
            } else {
                sharedPath = currentFolderPath;
            }
            int errorCode = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(session, sharedPath, fileItem.getName(), onTheFlyTranscodeTaskInfoList);
            // 0 goes on to the player choice, 2 splits by admin rights, and any other code takes
            // the unknown-error dialog.
            if (errorCode == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showVideoPlayerSelectDlg(activity, session, fileItem, videoInfo);
                    }
                });
            } else if (errorCode == 2) {
                // This path needs a non-null session; unlike the other methods, a missing session
                // is not treated as admin here.
                if (session.isAdmin()) {
                    /* Let the administrator choose how to go on with the original video */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingProgressDialog();
        showOnlineVideoStreamingManagementOriginalChoiceDialog(activity, session, fileItem, videoInfo);
                        }
                    });
                } else {
                    /* Let a non-administrator choose how to go on */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingProgressDialog();
        showOnlineVideoTranscodeNonAdminUserChoiceDialog(activity, session, fileItem, videoInfo);
                        }
                    });
                }
            } else {
                /* Unknown transcode error: let the user choose how to go on */
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showOnlineVideoTranscodeUnknownErrorChoiceDialog(activity, session, fileItem, videoInfo);
                    }
                });
            }
        }
    }).start();
}

    /**
     * Returns the process-wide loader and configures it only on the first call; later calls ignore
     * their context's settings.
     */
    public static ImageLoader getImageLoaderInstance(Context context) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!ImageLoader.getInstance().isInited()) {
                // LIFO loads the most recently requested images first, with two worker threads.
                // The decoder gets the application context so the shared loader does not hold the
                // caller's activity.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
                ImageLoader.getInstance().init(config);
            }
            return imageLoader;
        }

    /* If return value is 1, it means the selected file is over limit value.
       If return value is 2, it means the available space is less than a limit value.
       If return value is 3, the available space could not be read or is zero */
    public static int checkDownloadFolderAvailableSize(Context context, long adjustSize) {
            File destination_dir = new File(SystemConfig.getDownloadPath(context));

            if (destination_dir == null || !destination_dir.exists()) {
                return 0;
            }

            long availableSize = 0;
            long pathSize = 0;
            SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", 0);
            int limitPosition = preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
            String[] limit_value = context.getResources().getStringArray(R.array.limit_value);
            // The stored "folder_size" must be a valid index into R.array.limit_value, and that
            // entry must parse as a long. A limit of 0 disables both limit checks below.
            long configAvailableSize = Long.parseLong(limit_value[limitPosition]);

                try {
                StatFs fs = new StatFs(destination_dir.getPath());
                    long blockSize = fs.getBlockSize();
                    // blockSize is a long, so the product is computed in long and cannot overflow
                    // int. For example, 4096 × 1,000,000 blocks gives 4,096,000,000, which is
                    // above Integer.MAX_VALUE.
                    availableSize = blockSize * fs.getAvailableBlocks();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                pathSize = QCL_FileSizeConvert.getFileListSize(destination_dir);
            }  catch (Exception e) {
                DebugLog.log(e);
            }

            // Checked first, so an unreadable or zero free size returns 3 before any limit test.
            if (availableSize == 0) {
                return 3;
            }

            // For example, with a limit of 1000, pathSize 800 and adjustSize 300, the total is
            // 1100, which is more than 1000, so the result is 1.
            if (adjustSize + pathSize > configAvailableSize && configAvailableSize != 0) {
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configAvailableSize);
                return 1;
            }

            // Checked after the folder-size rule, so 2 means free space is below the limit even
            // though the new file fits within it.
            if (availableSize < configAvailableSize && configAvailableSize != 0) {
                return 2;
            }
            return 0;
        }

    public static void videoPlaybackPreProcess(Activity activity, QCL_Session session, FileItem currentFile) {
        // Same as the four-argument overload called with false.
        videoPlaybackPreProcess(activity, session, currentFile, false);
    }
}
