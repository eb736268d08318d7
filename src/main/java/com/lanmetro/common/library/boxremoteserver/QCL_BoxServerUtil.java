package com.lanmetro.common.library.boxremoteserver;

import android.os.Build;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.Locale;

/**
 * Paths for the case where the app runs on the storage box itself (a TAS device: an Android
 * system beside the server system). There the server's shares are mounted locally under
 * TAS_SHARE_PATH, so files can be opened in place instead of being downloaded.
 */
public class QCL_BoxServerUtil {
    /** Local mount point of the server's shares on a TAS device. */
    public static final String TAS_SHARE_PATH = "/share/";
    /** Address of the server system as seen from the Android side of a TAS device (QCL_Server.QTS_HOST). */
    public static final String QTS_HOSTIP = "127.0.0.1";
    /** Thumbnail sizes kept beside the photos in THUMBNAIL_FOLDER. */
    public static final int TAS_THUMBNAIL_SIZE_100 = 100;
    public static final int TAS_THUMBNAIL_SIZE_400 = 400;
    public static final int TAS_THUMBNAIL_SIZE_800 = 800;
    public static final String THUMBNAIL_FOLDER = ".@__thumb";
    /** Local folder of the Qsync folder (/home/.Qsync on the server). */
    public static final String QSYNC_LOCAL_PATH = TAS_SHARE_PATH + "homes/.Qsync";

    /** Real local path prefix (e.g. "/share/VOLUME") learned from a search result. */
    private static String mTASpreLocalPath = "";

    public static boolean isTASDevice() {
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
        return model.startsWith("TAS-") || model.startsWith("TAS ");
    }

    public static void setTASpreLocalPath(String path) {
        mTASpreLocalPath = path == null ? "" : path;
    }

    public static String getTASpreLocalPath() {
        return mTASpreLocalPath;
    }

    public static String getQsyncLocalPath() {
        return QSYNC_LOCAL_PATH;
    }

    private static String join(String prefix, String path) {
        if (path == null) {
            path = "";
        }
        if (prefix.endsWith("/") && path.startsWith("/")) {
            return prefix + path.substring(1);
        }
        if (!prefix.endsWith("/") && !path.startsWith("/") && !path.isEmpty()) {
            return prefix + "/" + path;
        }
        return prefix + path;
    }

    /** The local path of a server path ("/Public/a.jpg" to "/share/Public/a.jpg"). */
    public static String getTasLocalTransferPath(QCL_Server server, String serverPath) {
        if (serverPath != null && serverPath.startsWith(TAS_SHARE_PATH)) {
            return serverPath;
        }
        if (serverPath != null && serverPath.startsWith("/home/.Qsync")) {
            return QSYNC_LOCAL_PATH + serverPath.substring("/home/.Qsync".length());
        }
        return join(TAS_SHARE_PATH, serverPath);
    }

    /** As above; a folder path keeps a trailing '/'. */
    public static String getTasLocalTransferPath(QCL_Server server, String serverPath, boolean isFolder) {
        String path = getTasLocalTransferPath(server, serverPath);
        if (isFolder && !path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * The local path under the real prefix set by setTASpreLocalPath (search results give real
     * paths); without one, the same as getTasLocalTransferPath.
     */
    public static String getTasLocalRealTransferPath(QCL_Server server, String serverPath, boolean isFolder) {
        if (mTASpreLocalPath.isEmpty()) {
            return getTasLocalTransferPath(server, serverPath, isFolder);
        }
        String path = (serverPath != null && serverPath.startsWith(mTASpreLocalPath)) ? serverPath : join(mTASpreLocalPath, serverPath);
        if (isFolder && !path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * The local thumbnail of a photo: THUMBNAIL_FOLDER inside the photo's folder holds "s" + size
     * + the photo's name. The folder is taken under the real prefix (realRootPath) or as a server
     * path (rootPath), whichever is given.
     */
    public static String getTasThumbnailLocalTransferPath(QCL_Server server, String rootPath, String realRootPath,
                                                         String photoName, int size) {
        String folder = (realRootPath != null && !realRootPath.isEmpty())
                ? getTasLocalRealTransferPath(server, realRootPath, true)
                : getTasLocalTransferPath(server, rootPath, true);
        return folder + THUMBNAIL_FOLDER + "/s" + size + photoName;
    }
}
