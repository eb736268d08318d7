package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Environment;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Local files of the app: its folders on the external storage, and the cache of the server's
 * folder listings. A listing is kept as the server's raw answer in the app's cache folder, in a
 * file named by the URL-encoded key (the folder path, "root" or "myfavorite"), which is what
 * CacheParse.deleteCache names. The first line of the file is the unique id of the server that
 * gave it, so a record of another server is never read back.
 */
public class FileController {

    /**
     * The cache file of a key: the app's cache folder, "/", the URL-encoded key.
     */
    private static File getCacheFile(Context context, String key) throws IOException {
        return new File(context.getCacheDir() + "/" + URLEncoder.encode(key, "UTF-8"));
    }

    public static void write(QCL_Server server, String key, String content, Context context) {
        if (context == null || key == null || content == null) {
            return;
        }
        OutputStream out = null;
        try {
            String serverId = server != null ? server.getUniqueID() : "";
            out = new FileOutputStream(getCacheFile(context, key));
            out.write((serverId + "\n" + content).getBytes("UTF-8"));
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            close(out);
        }
    }

    /**
     * The cached record of this server and key, or "" when there is none.
     */
    public static String read(QCL_Server server, String key, Context context) {
        if (context == null || key == null) {
            return "";
        }
        InputStream in = null;
        try {
            File file = getCacheFile(context, key);
            if (!file.isFile()) {
                return "";
            }
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String record = new String(data, 0, read, "UTF-8");
            int newline = record.indexOf('\n');
            if (newline < 0) {
                return "";
            }
            String serverId = server != null ? server.getUniqueID() : "";
            if (!record.substring(0, newline).equals(serverId)) {
                return "";
            }
            return record.substring(newline + 1);
        } catch (IOException e) {
            DebugLog.log(e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Whether dirName is a folder inside parent.
     */
    public static boolean checkDirectory(File parent, String dirName) {
        if (parent == null || dirName == null) {
            return false;
        }
        return new File(parent, dirName).isDirectory();
    }

    /**
     * Makes the folder (and its parents) under the external storage root; returns whether it
     * stands afterwards.
     */
    public static boolean mkdir(String path) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            if (!dir.exists() && !dir.mkdirs()) {
                DebugLog.log("mkdir failed: " + dir.getAbsolutePath());
            }
            return dir.isDirectory();
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Whether the external storage is mounted for reading and writing.
     */
    public static boolean checkExternalStorageMount() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DebugLog.log(e);
            }
        }
    }
}
