package com.lanmetro.common.library.database;

/**
 * How a file is kept on the device for offline use. The ordinal is what the tables store.
 */
public class QCL_OfflineFileInfoDatabaseManager {
    public enum SyncType {
        NOT_SYNC,
        FOLDER_SYNC,
        OFFLINE_BROWSE
    }
}
