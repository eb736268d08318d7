package com.zendavel.qfilehd.common.component;

/**
 * What the last file list request told besides the files: the total count, the request status,
 * and for a cache mount root its cache status and the count of failed uploads.
 */
public class GetFileListInfo {
    private int fileTotalSize = 0;
    private int status = 0;
    private int cache_root_status = 0;
    private int upload_failed_count = 0;

    public void reset() {
        fileTotalSize = 0;
        status = 0;
        cache_root_status = 0;
        upload_failed_count = 0;
    }

    public int getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(int fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCache_root_status() {
        return cache_root_status;
    }

    public void setCache_root_status(int cache_root_status) {
        this.cache_root_status = cache_root_status;
    }

    public int getUpload_failed_count() {
        return upload_failed_count;
    }

    public void setUpload_failed_count(int upload_failed_count) {
        this.upload_failed_count = upload_failed_count;
    }
}
