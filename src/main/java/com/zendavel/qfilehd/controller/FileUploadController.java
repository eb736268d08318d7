package com.zendavel.qfilehd.controller;

import android.app.Activity;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local files that are made to be uploaded: the file that the camera writes a new photo or video
 * into, in the download folder under the server's name, and the file item of a gallery file.
 */
public class FileUploadController {

    /**
     * A new file "IMG_yyyyMMdd_HHmmss.jpg" for the camera to write a photo into.
     */
    public static File getCameraUploadFile(QCL_Session session, Activity activity) {
        return getNewCaptureFile(session, activity, "IMG_", ".jpg");
    }

    /**
     * A new file "VID_yyyyMMdd_HHmmss.mp4" for the camera to write a video into.
     */
    public static File getVideoCameraUploadFile(QCL_Session session, Activity activity) {
        return getNewCaptureFile(session, activity, "VID_", ".mp4");
    }

    /**
     * The file item of a photo or video of the device's gallery; null for other files.
     */
    public static FileItem getGalleryMediaFileItem(String path) {
        return FileItem.convertToMediaFileItem(path);
    }

    private static File getNewCaptureFile(QCL_Session session, Activity activity, String prefix, String suffix) {
        String serverName = session != null ? session.getServerName() : "";
        File folder = new File(SystemConfig.getDownloadPath(activity) + serverName);
        if (!folder.exists() && !folder.mkdirs()) {
            DebugLog.log("cannot make " + folder.getAbsolutePath());
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(folder, prefix + stamp + suffix);
    }
}
