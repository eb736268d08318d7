/*
 * Uploads a file's in-memory thumbnail to the drive in the background. startUploadThumb works out
 * the full path on the calling thread and returns early when there is no picture or session. It
 * hands the path and bitmap to a new thread. upload then compresses, posts and logs, and sends
 * every error to the debug log, so the caller never learns the outcome.
 */
package com.zendavel.qfilehd.TOGODrive.thumbnail;

import android.graphics.Bitmap;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gives the travel drive the small picture that the app made of a file, so the drive keeps it as
 * the file's thumbnail: POST http://host:webport/togo/thumbnail?path=<the file's path> with the
 * picture as JPEG. It runs on its own thread.
 */
public class ThumbnailUploader {

    public void startUploadThumb(final FileItem fileItem, final QCL_Session session) {
        final Bitmap thumbnail = fileItem != null ? fileItem.getThumbnail() : null;
        if (thumbnail == null || session == null) {
            return;
        }
        // The folder is the item's search path when that is set, else the folder now shown. For
        // example, name "a.jpg" with an empty search path under "/Photos" gives "/Photos/a.jpg".
        String folder = fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0
                ? fileItem.getSearchPath() : CommonResource.getCurrentFolderPath();
        final String path = folder + "/" + fileItem.getName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(session, path, thumbnail);
            }
        }).start();
    }

    private static void upload(QCL_Session session, String path, Bitmap thumbnail) {
        HttpURLConnection connection = null;
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // JPEG quality 90 of 100; the whole picture is held in memory before sending.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String url = "http://" + session.getServerHost() + ":" + session.getQWebPort()
                    + "/togo/thumbnail?path=" + URLEncoder.encode(path, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream out = connection.getOutputStream();
            out.write(jpeg.toByteArray());
            out.close();
            // Reading the response code completes the request; the code is only logged, and no
            // retry follows.
            DebugLog.log("thumbnail of " + path + ": HTTP " + connection.getResponseCode());
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (connection != null) {
                // Disconnects whether the upload succeeded or threw.
                connection.disconnect();
            }
        }
    }
}
