package com.lanmetro.common.library.database.data;

/**
 * A file downloaded ahead into the temp folder: the server it came from, its local path, the
 * server's time of the file and the local file's last-modified time when it was stored.
 */
public class QCL_PreDownloadInfo {
    private String mServeruniqueId = "";
    private String mFileName = "";
    private String mLastNASFileTime = "";
    private String mLastCacheFileTime = "";

    public String getmServeruniqueId() { return mServeruniqueId; }
    public void setmServeruniqueId(String id) { mServeruniqueId = id == null ? "" : id; }

    public String getFileName() { return mFileName; }
    public void setFileName(String fileName) { mFileName = fileName == null ? "" : fileName; }

    public String getmLastNASFileTime() { return mLastNASFileTime; }
    public void setmLastNASFileTime(String time) { mLastNASFileTime = time == null ? "" : time; }

    public String getmLastCacheFileTime() { return mLastCacheFileTime; }
    public void setmLastCacheFileTime(String time) { mLastCacheFileTime = time == null ? "" : time; }
}
