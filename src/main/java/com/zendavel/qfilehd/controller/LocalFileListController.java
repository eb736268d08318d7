package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists a folder of the device as file items, in the form the server listings have: the folder
 * as path, the full path as original path, the modified time as "yyyy/MM/dd HH:mm:ss" and the
 * size in bytes. Names that start with a dot are left out unless hidden files are shown (the
 * "show_hidden_files" setting).
 */
public class LocalFileListController {

    /**
     * The entries of the folder, unsorted; null when it cannot be read, and then the handler (if
     * any) gets a message whose obj is the exception.
     */
    public static ArrayList<FileItem> getFileListInFolder(String folderPath, Context context, Handler handler) {
        try {
            File folder = new File(folderPath);
            File[] files = folder.listFiles();
            if (files == null) {
                throw new Exception("cannot list " + folderPath);
            }
            boolean showHidden = context != null
                    && context.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("show_hidden_files", 0) == 1;
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            ArrayList<FileItem> list = new ArrayList<FileItem>();
            for (File file : files) {
                String name = file.getName();
                if (!showHidden && name.startsWith(".")) {
                    continue;
                }
                String time = format.format(new Date(file.lastModified()));
                FileItem item;
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    item = new FileItem(name, "", "", folderPath, file.getAbsolutePath(), time,
                            children != null && children.length > 0, CommonResource.FOLDER_TYPE,
                            "", "", "", "", "0", null);
                } else {
                    int dot = name.lastIndexOf('.');
                    String extension = dot >= 0 ? name.substring(dot + 1) : "";
                    item = new FileItem(name, extension, extension, folderPath, file.getAbsolutePath(), time,
                            false, ListController.filterType(extension), "", "", "", "", String.valueOf(file.length()), null);
                }
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            DebugLog.log(e);
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = e;
                handler.sendMessage(msg);
            }
            return null;
        }
    }
}
