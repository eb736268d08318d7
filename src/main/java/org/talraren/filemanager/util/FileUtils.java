package org.talraren.filemanager.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Name and path helpers for local files.
 */
public class FileUtils {

    /**
     * The extension with its dot, in its own case: "a.Tar.GZ" gives ".GZ". "" when the name has
     * no dot after its last slash, or is null.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot);
    }

    /**
     * The part of a path after its last slash.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file of this name in this folder; a null or empty folder gives the name alone.
     */
    public static File getFile(String folder, String name) {
        if (folder == null || folder.length() == 0) {
            return new File(name);
        }
        return new File(folder, name);
    }

    public static Uri getUri(File file) {
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * The play length in milliseconds of a local audio or video file; 0 when it cannot be read.
     */
    public static long getLocalFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
