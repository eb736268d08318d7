/*
 * Keeps an in-memory copy of the monitored album folders for auto upload, and mirrors additions
 * and removals into a database through a controller. There are two independent sets, each a
 * name-keyed map plus an ordered list, chosen by the instance number: 52 selects the Resume pair
 * and any other value selects the plain pair. loadAllMonitorFolderListFromDB refills both sets
 * from the database, and later add or remove calls update memory and the database together. All
 * state is static, so every caller in the process shares it.
 */
package com.zendavel.qfilehd.common.util;

import android.content.Context;

import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.dbcontroller.QCL_AutoUploadMonitorFolderSelectController;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AutoUploadMonitorFolderSelectHelper {
    /**
     * Maps album name to item and is used to reject a second folder with the same album name. It
     * is kept in step with mMonitorFolderList, which holds the same items in insertion order.
     */
    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mFolderNameToAlbumListMap = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<QCL_DeviceAlbumItem>();
    /**
     * The same pair of structures as above, used only when the instance number is 52.
     */
    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mFolderNameToAlbumListMapResume = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mMonitorFolderListResume = new ArrayList<QCL_DeviceAlbumItem>();
    // fallback when the caller passes no context
    private static Context mContext;

    /**
     * Any value other than 52, including 51, maps to the default pair.
     */
    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> getMonitorFolderMapList(int albumFragmentInstance) {
        if (albumFragmentInstance == 52) {
            return mFolderNameToAlbumListMapResume;
        } else {
            return mFolderNameToAlbumListMap;
        }
    }

    private static ArrayList<QCL_DeviceAlbumItem> getSelectAlbumList(int albumFragmentInstance) {
        if (albumFragmentInstance == 52) {
            return mMonitorFolderListResume;
        } else {
            return mMonitorFolderList;
        }
    }

    public static void loadAllMonitorFolderListFromDB(Context context) {
        // Loads instance 52 first, then 51. Each call clears only its own pair, so the two loads
        // do not affect each other.
        loadMonitorFolderListFromDB(context, 52);
        loadMonitorFolderListFromDB(context, 51);
    }

    public static boolean loadMonitorFolderListFromDB(Context context, int albumFragmentInstance) {
        boolean isUseDB = false;
        ConcurrentHashMap<String, QCL_DeviceAlbumItem> mFolderNameToAlbumListMap = getMonitorFolderMapList(albumFragmentInstance);
        ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = getSelectAlbumList(albumFragmentInstance);
        if (mFolderNameToAlbumListMap == null) {
            mFolderNameToAlbumListMap = new ConcurrentHashMap<String, QCL_DeviceAlbumItem>();
        }
        // Memory is cleared before reading, so after the call the pair holds exactly the database
        // rows, or nothing when the table is empty.
        mFolderNameToAlbumListMap.clear();
        mMonitorFolderList.clear();

        QCL_AutoUploadMonitorFolderSelectController dbController = new QCL_AutoUploadMonitorFolderSelectController(context == null? mContext: context, albumFragmentInstance);
        ArrayList<QCL_DeviceAlbumItem> albumItemList = dbController.getAlbumItemListFromDB();
        // A null or empty result leaves both structures empty and returns false; true means at
        // least one row was loaded.
        if (albumItemList == null || albumItemList.size() <= 0) {
            DebugLog.log(" Qgenie loadAlbumListFromDB: db size: 0 ");
        } else {
            isUseDB = true;
            for (int index = 0; index < albumItemList.size(); index++) {
                // Each row is copied into a fresh item that holds only the full path and the album
                // name. If two rows share an album name, the map keeps the later one while the
                // list gets both.
                QCL_DeviceAlbumItem task = new QCL_DeviceAlbumItem();
                task.setFullPath(albumItemList.get(index).getFullPath());
                task.setAlbumName(albumItemList.get(index).getAlbumName());
                mFolderNameToAlbumListMap.put(albumItemList.get(index).getAlbumName(), task);
                mMonitorFolderList.add(task);
            }
            DebugLog.log(" Qgenie loadAlbumListFromDB: db size:" + mFolderNameToAlbumListMap.size());
        }
        return isUseDB;
    }

    public static ArrayList<QCL_DeviceAlbumItem> getMonitorFolderList(int albumFragmentInstance) {
        ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = getSelectAlbumList(albumFragmentInstance);
        ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
        for (int index = 0; index < mMonitorFolderList.size(); index++) {// return a copy, not the shared list
            list.add(mMonitorFolderList.get(index));
        }
        return list;
    }
    
    /**
     * The database rows are deleted first and memory is cleared after. If the delete throws,
     * memory is left untouched and false is returned.
     */
    public static Boolean removeAllMonitorFolder(Context context, int albumFragmentInstance) {
        Boolean result = false;
        ConcurrentHashMap<String, QCL_DeviceAlbumItem> mFolderNameToAlbumListMap = getMonitorFolderMapList(albumFragmentInstance);
        ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = getSelectAlbumList(albumFragmentInstance);
        try {
            if (mFolderNameToAlbumListMap != null) {
                QCL_AutoUploadMonitorFolderSelectController dbController = new QCL_AutoUploadMonitorFolderSelectController(context == null? mContext: context, albumFragmentInstance);
                dbController.deleteAllMonitorFolderFromDB();
                mFolderNameToAlbumListMap.clear();
                mMonitorFolderList.clear();
                result = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    public static Boolean addMonitorFolderList(ArrayList<QCL_DeviceAlbumItem> uploadFolderList, Context context, int albumFragmentInstance) {
        Boolean result = false;
        // Returns false without changing anything when the context is null or the list is null or
        // empty.
        if (context == null || (uploadFolderList == null || uploadFolderList.size() == 0)) {
            return result;
        }
        try {
            for (QCL_DeviceAlbumItem item : uploadFolderList) {
                // The result of each add is ignored, so true means the loop finished, even if some
                // items were skipped as duplicates or nulls.
                addMonitorFolder(item, context, albumFragmentInstance);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static Boolean addMonitorFolder(QCL_DeviceAlbumItem item, Context context, int albumFragmentInstance) {
        Boolean isAdded = false;
        ConcurrentHashMap<String, QCL_DeviceAlbumItem> mFolderNameToAlbumListMap = getMonitorFolderMapList(albumFragmentInstance);
        ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = getSelectAlbumList(albumFragmentInstance);
        try {
            if (mFolderNameToAlbumListMap != null && item != null) {
                // An album name already in the map counts as a duplicate: nothing is stored and
                // false is returned. Memory is updated before the database write, so if that write
                // throws, the item stays in memory and false is returned.
                if (mFolderNameToAlbumListMap.get(item.getAlbumName()) == null) {
                    mFolderNameToAlbumListMap.put(item.getAlbumName(), item);
                    mMonitorFolderList.add(item);
                    QCL_AutoUploadMonitorFolderSelectController dbController = new QCL_AutoUploadMonitorFolderSelectController(context == null? mContext: context, albumFragmentInstance);
                    dbController.newMonitorFolderToDB(item);
                    isAdded = true;
                } else {
                    DebugLog.log("ERROR~~~ addMonitorFolder already get in map:" + item.getAlbumName());
                }
            } else {
                if (mFolderNameToAlbumListMap == null)
                    DebugLog.log("ERROR~~~ mFolderNameToAlbumListMap == null");
                if (item == null)
                    DebugLog.log("ERROR~~~ item == null");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return isAdded;
    }
}
