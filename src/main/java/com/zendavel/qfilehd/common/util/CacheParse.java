package com.zendavel.qfilehd.common.util;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ListController;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the server listings that FileController keeps in the cache, and deletes cache entries.
 */
public class CacheParse {

    /**
     * A cached folder listing (the server's JSON answer) as file items. Names that start with a
     * dot are left out unless showHiddenFile is 1.
     */
    public static ArrayList<FileItem> parse(String record, QCL_Session session, String folderPath, int showHiddenFile) {
        return ListController.parseFileListFolder(session, record, folderPath, false, showHiddenFile == 1 ? 1 : 0);
    }

    /**
     * A cached list of the share root folders as file items.
     */
    public static ArrayList<FileItem> parseRoot(String record, QCL_Session session) {
        return ListController.parseShareRootFolder(session, record, CommonResource.getExternalDiskList());
    }

    /**
     * Deletes the cache entry at this path; a folder is deleted with all it holds.
     */
    public static void deleteCache(String path) {
        if (path == null) {
            return;
        }
        deleteRecursive(new File(path));
    }

    /**
     * Deletes everything in the app's cache folder.
     */
    public static void deleteCache(Context context) {
        if (context == null) {
            return;
        }
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            DebugLog.log("deleteCache failed: " + file.getAbsolutePath());
        }
    }
}
