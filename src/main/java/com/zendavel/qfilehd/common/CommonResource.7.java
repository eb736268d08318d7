package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.onlinetranscodemanagement.OnlineTranscodeManagementActivity;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared static helpers for media thumbnails, the online-transcode choice dialogs and video
 * playback launching. Several methods only act on the main thread and return silently elsewhere.
 */
public class CommonResource
{
    private static LinkedList<String> currentFolderPath;

    /**
     * Keyed by lower-case extension without the dot. Lookups only test that get() is non-null, so
     * every key needs a non-null value.
     */
    public static HashMap<String, String> PHOTO_TYPE_LIST=new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST=new HashMap<String, String>();


    /**
     * Edge length in pixels of the square bitmap that bitmapOverlay returns.
     */
    private static int mCalcGridViewColumnWidth = 96;
    private static ChromeCastManager mCastManager;

    /**
     * Returns the MediaStore content URI of the image or video row whose DATA column equals the
     * path. Returns null if the extension is in neither list, no row matches, or the query throws.
     * An extension in both lists is looked up as a photo only.
     */
    public static String getMediaStoreThumbnailContentUriPath(Context context, String path) {
        Cursor cursor = null;
        String ext = "";
        String uri = null;
        final String[] kind = new String[] { MediaStore.MediaColumns._ID };
        try {
            ContentResolver cr = context.getContentResolver();
            // pos > 0 skips a name made only of a leading dot, and pos < length - 1 skips a
            // trailing dot. For example, "/sdcard/DCIM/a.JPG" yields "jpg", and "/sdcard/.mp4"
            // yields "".
            int pos = path.lastIndexOf('.');
            if (pos > 0 && pos < path.length() - 1)
                ext = path.substring(pos + 1).toLowerCase();

            if (PHOTO_TYPE_LIST.get(ext) != null) {
                // Exact path match with a bound argument, so quotes in the path need no escaping.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    uri = mediaUri.toString();
                }
            }
            else if (VIDEO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    uri = mediaUri.toString();
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        DebugLog.log("uri: " +uri);
        return uri;
    }

    /**
     * Like getMediaStoreThumbnailContentUriPath, but returns the MICRO_KIND thumbnail itself.
     * Video thumbnails get the video icon drawn over them and come back scaled to the grid size.
     * Returns null when nothing is found or anything throws.
     */
    public static Bitmap getMediaStoreThumbnail(Context context, String path) {
        Cursor cursor = null;
        Bitmap thumbnail = null;
        String ext = "";
        // -1 means no matching row; a real _ID is never negative.
        long id = -1;
        final String[] kind = new String[] { MediaStore.MediaColumns._ID };
        try {
            ContentResolver cr = context.getContentResolver();
            int pos = path.lastIndexOf('.');
            if (pos > 0 && pos < path.length() - 1)
                ext = path.substring(pos + 1).toLowerCase();

            if (PHOTO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
            } else if (VIDEO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }

            if (id > -1) {
                if (PHOTO_TYPE_LIST.get(ext) != null) {
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, (BitmapFactory.Options) null);
                } else if (VIDEO_TYPE_LIST.get(ext) != null) {
                    // This may be null. bitmapOverlay then throws internally and returns null, so
                    // the method returns null too.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    Bitmap videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_icon);
                    thumbnail = bitmapOverlay(bitmap, videoIcon);
                }

            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbnail;
    }

    /**
     * Draws bmp2 stretched to bmp1's size on top of bmp1, then scales the result to
     * mCalcGridViewColumnWidth square without keeping the aspect ratio. For example, 128x72
     * becomes 96x96. Any exception, such as a null input, yields null.
     */
    public static Bitmap bitmapOverlay(final Bitmap bmp1, final Bitmap bmp2) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bmp1, 0.0f, 0.0f, null);
            canvas.drawBitmap(scaledBitmap2, 0.0f, 0.0f, null);
            // The stretched copy is only needed for the draw above.
            scaledBitmap2.recycle();

            Bitmap mp = Bitmap.createScaledBitmap(bitmap, mCalcGridViewColumnWidth, mCalcGridViewColumnWidth, false);
            return mp;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * The same URI always maps to the same 64-character hex SHA-256 name, so it can serve as a
     * cache file name.
     */
    public static String thumbnailFileNameGenerator(String imageURI){
        String fileName = HashUtil.computeSha256HexString(imageURI);
        return fileName;
    }

    /**
     * Offered when the transcode resource is full. Does nothing off the main thread. The click
     * indices follow the order of items, so reordering the array means updating the switch.
     */
    public static void showOnlineVideoStreamingManagementOriginalChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.str_playback_now),
                    activity.getResources().getString(com.zendavel.media.R.string.str_online_transcode_management),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_online_transcode_resource_full_choose_action_title);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The search path, when non-empty, overrides the browsed folder. It is stored
                    // on the file before any branch runs.
                    String folderPath = getCurrentFolderPath();
                    if(currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0)
                    {
                        folderPath = currentFile.getSearchPath();
                    }
                    currentFile.setFolderPath(folderPath);

                    Intent intent = null;
                    switch (item) {
                        case 0:
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                            break;
                        case 1:
                            intent = OnlineTranscodeManagementActivity.createIntent(activity, session, currentFile, videoInfo);
                            activity.startActivity(intent);
                            break;
                        case 2:
                            // Playing the original uses a fresh VideoInfo that carries the file's
                            // AirPlay path instead of the transcoded URL.
                            VideoInfo videoInfoTmp = new VideoInfo(0, false);
                            videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);
                            break;
                        case 3:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            AlertDialog alert = ab.create();

            alert.show();

        }
    }

    /**
     * Same dialog shape as the resource-full one, but the first item retries the resource check
     * instead of playing. Indices 0..2 follow the order of items.
     */
    public static void showOnlineVideoTranscodeNonAdminUserChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.retry),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_online_transcode_resource_full_choose_action_title);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if(item == 0)
                    {
                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                    }

                    if(item == 1)
                    {
                        VideoInfo videoInfoTmp = new VideoInfo(0, false);
                        videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                        showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);
                    }

                    if(item == 2)
                    {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog alert = ab.create();

            alert.show();

        }
    }

    /**
     * Shown after a transcode failure. Its options and indices match
     * showOnlineVideoTranscodeNonAdminUserChoiceDialog.
     */
    public static void showOnlineVideoTranscodeUnknownErrorChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.retry),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_error_online_transcode_failed);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if(item == 0)
                    {
                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                    }

                    if(item == 1)
                    {
                        VideoInfo videoInfoTmp = new VideoInfo(0, false);
                        videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                        showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);

                    }

                    if(item == 2)
                    {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog alert = null;
            // If the dialog cannot be created or shown, the exception is only printed and no
            // dialog appears.
            try {
                alert = ab.create();
                alert.show();
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only acts on the main thread. It shows the progress dialog there, runs
     * videoPlaybackPreProcess on a worker thread, and dismisses the dialog back on the UI thread.
     */
    public static void startOnlineVideoStreamingProcess(final Activity activity, final QCL_Session session, final FileItem currentFile)
    {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            showLoadingProgressDialog(activity, false, false);

            Thread event = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        videoPlaybackPreProcess(activity, session, currentFile);
                    }catch (Exception e)
                    {
                        DebugLog.log(e);
                    }finally
                    {
                        // Placed in finally so the progress dialog is dismissed even when
                        // preprocessing throws.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                dismissLoadingProgressDialog();
                            }
                        });
                    }
                }
            });
            event.start();
        }
    }

    public static void streamingVideoWithOtherApps(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
        // The notice shows while show_open_video_message is 1, which is also the default when
        // unset.
        final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        int showOpenVideoMessage = preferences.getInt("show_open_video_message", 1);

        if(showOpenVideoMessage==1){
            View layout = View.inflate(activity, R.layout.checkbox_framelayout, null);
            CheckBox checkBox = (CheckBox)layout.findViewById(com.zendavel.media.R.id.checkbox);
            checkBox.setText(com.zendavel.media.R.string.str_do_not_show_this_message_again);
            // The choice is written the moment the box is toggled, not on OK. Cancelling the
            // dialog still keeps it, but no playback starts.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                    DebugLog.log("isChecked: "+ischecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (ischecked) {
                        editor.putInt("show_open_video_message", 0).commit();
                    }else{
                        editor.putInt("show_open_video_message", 1).commit();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(com.zendavel.media.R.string.str_choose_application);
            builder.setMessage(com.zendavel.media.R.string.str_open_video_suggestion_message)
                    .setView(layout)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
                            }
                        }
                    )
                    .show();
        }else {
            videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
        }

    }

    /**
     * Same as the full overload with fromShareLink false.
     */
    public static void playwithVLC(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo, boolean withCast){
        playwithVLC(activity, session, fileItem, videoInfo, withCast, false);
    }

    public static void playwithVLC(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo, boolean withCast, boolean fromShareLink){
        // Without an activity nothing can be launched; only the progress dialog is cleared.
        if(activity == null){
            dismissLoadingProgressDialog();
            return;
        }
        Intent intent = null;
        try {
            CommonResource.showLoadingProgressDialog(activity);
            // without a session the link permission is granted; otherwise only admins get it
            String requestLinkPermission = "0";
            if (session == null) {
                requestLinkPermission = "1";
            }else {
                if (session.isAdmin()) {
                    requestLinkPermission = "1";
                }
            }

            MimeTypeParser mp = new MimeTypeParser();
            XmlResourceParser xrp = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes types = null;
            try {
                types = mp.fromXmlResource(xrp);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            }

            String mediaURL = videoInfo.getMediaURL();

            String mime_type = "video/mp4";
            ConfigDebugToast.show(activity, "http Link: " + mediaURL, Toast.LENGTH_LONG);
            DebugLog.log("http Link: " + mediaURL);
            // Resolution 0 means the original file, so its type comes from the file name.
            // Otherwise the stream is transcoded: mp4 in general, flv for real-time transcoding.
            if (videoInfo.getResolution() == 0) {
                if (types != null)
                    mime_type = types.getMimeType(fileItem.getName());
                else
                    mime_type = "video/" + "*";
            } else {
                if(!videoInfo.isRealTimeTranscode()) {
                    mime_type = "video/mp4";
                }else{
                    mime_type = "video/flv";
                }
            }
            DebugLog.log("Mime type: " + mime_type);
            videoInfo.setMimeType(mime_type);
           if (QCL_BoxServerUtil.isTASDevice()) {
                String currentRealPath = "";
                // All ACTION_VIEW handlers for any type are queried only to find the gallery3d
                // package.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("*/*");
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

                // This branch covers a local or auto TV-remote server, or no session at all.
                if ((session != null && session.getServer() != null && session.getServer().isTVRemoteByAuto()) || (session == null)) {
                    if(!CommonResource.getCurrentRealLoaclPath().isEmpty()){
                        currentRealPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(session != null ? session.getServer() : null, CommonResource.getCurrentFullFolderPath(fileItem), false);
                    }else {
                        currentRealPath = QCL_BoxServerUtil.getTasLocalTransferPath(session != null ? session.getServer() : null, CommonResource.getCurrentFullFolderPath(fileItem), false);
                    }
                    if(session == null) {
                        currentRealPath = videoInfo.getMediaURL();
                        if (!currentRealPath.startsWith("file:/")){
                            currentRealPath = "file://"+videoInfo.getMediaURL();
                        }
                    }
                } else if (videoInfo != null) {
                    currentRealPath = videoInfo.getMediaURL();
                } else if(fileItem != null) {
                    currentRealPath = fileItem.getHttpPath();
                }

                // The progress dialog is dismissed before launching, so it is gone even when no
                // player starts.
                CommonResource.dismissLoadingProgressDialog();

                // Only gallery3d's MovieActivity is launched here. If that package is absent or
                // the path is empty, nothing opens.
                if (!activities.isEmpty() && currentRealPath != null && !currentRealPath.isEmpty()) {

                    for (ResolveInfo info : activities) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        if (info.activityInfo.packageName.toLowerCase().contains("com.android.gallery3d")) {
                            intent.setDataAndType(QCL_Uri.parse(currentRealPath, activity, intent), mime_type);

                            intent.setPackage("com.android.gallery3d");
                            intent.setClassName("com.android.gallery3d",
                                    "com.android.gallery3d.app.MovieActivity");
                            intent.setAction(Intent.ACTION_MAIN);

                            activity.startActivity(intent);
                            break;
                        }
                    }
                }
            } else {
                // Casting first disconnects any current cast session and resets the player
                // manager's output mode.
                if(withCast){
                    mCastManager = QfileApplication.getCastManager(activity);
                    if(mCastManager != null && mCastManager !=null){
                        mCastManager.disconnect();
                    }
                    MediaPlayerManager mpm = MediaPlayerManager.initialize(activity, session==null?null:session.getServer(), session, "video");
                    if(mpm != null){
                        mpm.setOutputMode(0);
                    }
                }
                List<FileItem> fileItemList = new ArrayList<FileItem>();
                fileItemList.add(fileItem);
                // VideoPlayer takes the file, info, folder and permission from these static
                // setters. The intent below carries only flags and the session, so this call must
                // come before startActivity.
                VideoPlayer.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), requestLinkPermission, withCast);
                QCL_Server currentServer = (session!=null)?session.getServer(): null;
                String currentServerUniqueID = null;
                if(currentServer != null){
                    currentServerUniqueID = currentServer.getUniqueID();
                }
                dismissLoadingProgressDialog();

                intent = new Intent();
                VideoPlayer.setIsFromQfile(true);
                intent.putExtra("fromQfile", true);
                intent.putExtra("from_sharelink", fromShareLink);
                intent.putExtra("session", session);
                intent.setClass(activity, VideoPlayer.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure clears the progress dialog so it never stays on screen.
            dismissLoadingProgressDialog();
            DebugLog.log(e);
        }
    }
}
