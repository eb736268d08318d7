/*
 * Holds one device album or folder offered as an upload source: its ids, display name, full path,
 * thumbnail path, date, item count, an item type number and a selection flag. It is a plain holder
 * with no logic beyond getters and setters. The setters for album id, full path, thumbnail path
 * and date store null as the empty string, so those four getters never return null.
 */
package com.lanmetro.common.library.database.data;

/**
 * An album (media bucket) or folder on the device, as chosen for automatic upload: its ids and
 * name, full path, item count, date, thumbnail and whether it is selected.
 */
public class QCL_DeviceAlbumItem {
    private String mAlbumId = "";
    private String mAlbumName = "";
    private String mBucketId = "";
    private String mFullPath = "";
    private String mThumbnailPath = "";
    private String mDate = "";
    /**
     * Count and type are stored exactly as given, with no range check, and both start at 0.
     */
    private int mCount = 0;
    private int mItemType = 0;
    private boolean mSelect = false;

    public String getAlbumId() { return mAlbumId; }
    /**
     * Null becomes "", so together with the "" default this field is never null.
     */
    public void setAlbumId(String albumId) { mAlbumId = albumId == null ? "" : albumId; }

    public String getAlbumName() { return mAlbumName; }
    public void setAlbumName(String albumName) { mAlbumName = albumName; }

    public String getBucketId() { return mBucketId; }
    public void setBucketId(String bucketId) { mBucketId = bucketId; }

    public String getFullPath() { return mFullPath; }
    public void setFullPath(String fullPath) { mFullPath = fullPath == null ? "" : fullPath; }

    public String getThumbnailPath() { return mThumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { mThumbnailPath = thumbnailPath == null ? "" : thumbnailPath; }

    public String getDate() { return mDate; }
    public void setDate(String date) { mDate = date == null ? "" : date; }

    public int getCount() { return mCount; }
    public void setCount(int count) { mCount = count; }

    public int getItemType() { return mItemType; }
    public void setItemType(int itemType) { mItemType = itemType; }

    public boolean isSelect() { return mSelect; }
    public void setSelect(boolean select) { mSelect = select; }
}
