/*
 * Keeps per-album-type selections of device albums for auto upload in memory and mirrors them to a
 * database through QCL_AutoUploadAlbumSelectController. Each album type owns a map from bucket id
 * to album item for lookups and a list that keeps insertion order. getSelectMapList and
 * getSelectAlbumList route a type to its pair. Add and remove methods update the pair and the
 * database together, and loadAlbumListFromDB rebuilds a pair from the database. Any method given a
 * null Context falls back to the static mContext, so setContext must run before such calls.
 */
package com.zendavel.qfilehd.common.util;

import android.content.Context;

import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.dbcontroller.QCL_AutoUploadAlbumSelectController;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAutoUploadAlbumSelectHelper {

    /**
     * Default pair, used for type 11 and any other type not listed in the switches. Each map must
     * hold the same items as the list beside it; methods here change both together.
     */
    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mAlbumItemList = new ArrayList<>();

    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMapResume = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mAlbumItemListResume = new ArrayList<>();

    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMapQgenie = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mAlbumItemListQgenie = new ArrayList<>();

    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMapQgenieResume = new ConcurrentHashMap<>();
    private static ArrayList<QCL_DeviceAlbumItem> mAlbumItemListQgenieResume = new ArrayList<>();

    // album types: 12 = Qgenie, 13 = resume, 14 = Qgenie resume, anything else = normal
    private static ConcurrentHashMap<String, QCL_DeviceAlbumItem> getSelectMapList(int album_type) {
        switch (album_type) {
            case 12:
                return mBucketIdToAlbumListMapQgenie;
            case 13:
                return mBucketIdToAlbumListMapResume;
            case 14:
                return mBucketIdToAlbumListMapQgenieResume;
            default:
                return mBucketIdToAlbumListMap;
        }
    }

    /**
     * Must route each type exactly as getSelectMapList does; otherwise a type's map and list would
     * no longer describe the same albums.
     */
    private static ArrayList<QCL_DeviceAlbumItem> getSelectAlbumList(int album_type) {
        switch (album_type) {
            case 12:
                return mAlbumItemListQgenie;
            case 13:
                return mAlbumItemListResume;
            case 14:
                return mAlbumItemListQgenieResume;
            default:
                return mAlbumItemList;
        }
    }

    /**
     * Fallback Context used by every method whose Context argument is null. It is only set through
     * setContext and stays null until then.
     */
    private static Context mContext = null;

    /**
     * Reloads all four pairs from the database. Type 11 lands in the default branch of the routing
     * switches.
     */
    public static void loadAllAlbumListFromDB(Context context) {
        if (context == null) {
            loadAlbumListFromDB(mContext, 11);
            loadAlbumListFromDB(mContext, 12);
            loadAlbumListFromDB(mContext, 13);
            loadAlbumListFromDB(mContext, 14);
        } else {
            loadAlbumListFromDB(context, 11);
            loadAlbumListFromDB(context, 12);
            loadAlbumListFromDB(context, 13);
            loadAlbumListFromDB(context, 14);
        }
    }

    /**
     * Clears the type's map and list, then refills both from the database rows. Each row is copied
     * into a new item carrying only the album id, name and bucket id. If two rows share a bucket
     * id, the map keeps the later row but the list holds both. Returns true only when the database
     * returned at least one row.
     */
    public static boolean loadAlbumListFromDB(Context context, int album_type) {
        ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = getSelectMapList(album_type);
        ArrayList<QCL_DeviceAlbumItem> mAlbumItemList = getSelectAlbumList(album_type);
        if (mBucketIdToAlbumListMap == null) {
            mBucketIdToAlbumListMap = new ConcurrentHashMap<>();
        }
        // Clearing first means albums deleted from the database since the last load also disappear
        // from memory, and an empty result leaves both structures empty.
        mBucketIdToAlbumListMap.clear();
        mAlbumItemList.clear();
        QCL_AutoUploadAlbumSelectController mAutoUploadAlbumSelectController = null;
        if (context == null) {
            mAutoUploadAlbumSelectController = new QCL_AutoUploadAlbumSelectController(mContext, album_type);
        } else {
            mAutoUploadAlbumSelectController = new QCL_AutoUploadAlbumSelectController(context, album_type);
        }
        ArrayList<QCL_DeviceAlbumItem> dbALbumItemList = mAutoUploadAlbumSelectController.getAlbumItemListFromDB();
        //if size > 0 , re-new item to mBucketIdToAlbumListMap
        boolean hasData = false;
        if (dbALbumItemList != null && dbALbumItemList.size() > 0) {
            hasData = true;
            for (int i = 0; i < dbALbumItemList.size(); i++) {
                // Fresh copies are cached rather than the database objects themselves, so only the
                // three copied fields reach the cache.
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                item.setAlbumId(dbALbumItemList.get(i).getAlbumId());
                item.setAlbumName(dbALbumItemList.get(i).getAlbumName());
                item.setBucketId(dbALbumItemList.get(i).getBucketId());
                mBucketIdToAlbumListMap.put(dbALbumItemList.get(i).getBucketId(), item);
                mAlbumItemList.add(item);
            }
            DebugLog.log(" loadAlbumListFromDB: db size:" + mBucketIdToAlbumListMap.size());
        } else {
            DebugLog.log(" loadAlbumListFromDB: db size: 0 ");
        }
        return hasData;
    }

    /**
     * Reads only the in-memory map and never touches the database. Returns null for a null or
     * empty bucketId, for an unknown id, and when the lookup throws.
     */
    public static QCL_DeviceAlbumItem getAlbum(String bucketId, int album_type) {
        QCL_DeviceAlbumItem mAlbum = null;
        try {
            ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = getSelectMapList(album_type);
            if (bucketId != null && !bucketId.isEmpty()) {
                if (mBucketIdToAlbumListMap != null) {
                    mAlbum = mBucketIdToAlbumListMap.get(bucketId);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return mAlbum;
    }

    /**
     * Adds each item through addAlbum under its own bucket id. Returns true even when some items
     * were skipped as already present. A null element throws inside the loop, the exception is
     * caught and false is returned, but items added before it stay in memory and in the database.
     */
    public static Boolean addAlbumList(ArrayList<QCL_DeviceAlbumItem> albumList, Context context, int album_type) {
        Boolean bRet = false;
        if (albumList == null) {
            return bRet;
        }
        try {
            for (QCL_DeviceAlbumItem item : albumList) {
                addAlbum(item.getBucketId(), item, context, album_type);
            }
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Adds only when bucketId is not cached yet. The item goes into the map and list first and is
     * then written to the database, and true is returned. An id that is already present leaves
     * everything unchanged and returns false. The key is the bucketId argument, not read from the
     * item.
     */
    public static Boolean addAlbum(String bucketId, QCL_DeviceAlbumItem item, Context context, int album_type) {
        Boolean bRet = false;
        try {
            ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = getSelectMapList(album_type);
            ArrayList<QCL_DeviceAlbumItem> mAlbumItemList = getSelectAlbumList(album_type);
            if (bucketId != null && !bucketId.isEmpty() && mBucketIdToAlbumListMap != null && item != null) {
                if (mBucketIdToAlbumListMap.get(bucketId) == null) {
                    DebugLog.log(" addAlbum: ADD new bucketId:" + bucketId);
                    mBucketIdToAlbumListMap.put(bucketId, item);
                    mAlbumItemList.add(item);
                    DebugLog.log(" addAlbum: db size:" + mBucketIdToAlbumListMap.size());

                    if (context == null) {
                        new QCL_AutoUploadAlbumSelectController(mContext, album_type).newAlbumItemToDB(item);
                    } else {
                        new QCL_AutoUploadAlbumSelectController(context, album_type).newAlbumItemToDB(item);
                    }
                    bRet = true;
                } else {
                    DebugLog.log(" addCertification: update>should not happen !! bucketId:" + bucketId);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return bRet;
    }

    /**
     * Removes the id from the map, removes the mapped item from the list, and deletes it from the
     * database. The database delete and the true result happen even when the id was not cached;
     * only a null or empty id returns false.
     */
    public static Boolean removeAlbum(String bucketId, Context context, int album_type) {
        Boolean bRet = false;
        try {
            ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = getSelectMapList(album_type);
            if (bucketId != null && !bucketId.isEmpty() && mBucketIdToAlbumListMap != null) {
                QCL_DeviceAlbumItem item = mBucketIdToAlbumListMap.get(bucketId);
                DebugLog.log("  removeAlbum() bucketId::" + bucketId);
                mBucketIdToAlbumListMap.remove(bucketId);
                if (item != null) {
                    getSelectAlbumList(album_type).remove(item);
                }
                if (context == null) {
                    new QCL_AutoUploadAlbumSelectController(mContext, album_type).deleteAlbumItemFromDB(bucketId);
                } else {
                    new QCL_AutoUploadAlbumSelectController(context, album_type).deleteAlbumItemFromDB(bucketId);
                }
                bRet = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return bRet;
    }

    /**
     * Deletes from the database first, then clears the memory pair. If the database call throws,
     * the cached albums are left as they were and false is returned.
     */
    public static Boolean removeAllAlbum(Context context, int album_type) {
        Boolean bRet = false;
        try {
            ConcurrentHashMap<String, QCL_DeviceAlbumItem> mBucketIdToAlbumListMap = getSelectMapList(album_type);
            ArrayList<QCL_DeviceAlbumItem> mAlbumItemList = getSelectAlbumList(album_type);
            if (mBucketIdToAlbumListMap != null) {
                if (context == null) {
                    new QCL_AutoUploadAlbumSelectController(mContext, album_type).deleteAllAlbumItemFromDB();
                } else {
                    new QCL_AutoUploadAlbumSelectController(context, album_type).deleteAllAlbumItemFromDB();
                }
                mBucketIdToAlbumListMap.clear();
                mAlbumItemList.clear();
                bRet = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return bRet;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns a new list holding the same item objects as the cache, after setting each one's
     * select flag to true. Changes callers make to these items are therefore visible through the
     * cache.
     */
    public static ArrayList<QCL_DeviceAlbumItem> getAlbumList(int album_type) {
        ArrayList<QCL_DeviceAlbumItem> retAlbumList = new ArrayList<>();
        ArrayList<QCL_DeviceAlbumItem> mAlbumItemList = getSelectAlbumList(album_type);
        for (int i = 0; i < mAlbumItemList.size(); i++) {
            QCL_DeviceAlbumItem item = mAlbumItemList.get(i);
            item.setSelect(true);
            retAlbumList.add(item);
        }
        return retAlbumList;
    }
}
