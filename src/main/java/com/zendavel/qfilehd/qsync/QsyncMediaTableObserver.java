/*
 * Watches a media content URI and turns each change into notifications for newly added row ids.
 * The constructor records the highest _ID in the table as a baseline, so rows already present are
 * not reported. Each onChange queries the highest _ID again. If it rose, the listener is called
 * once for every id number above the old baseline, and the baseline moves up. Otherwise the
 * baseline simply follows the new maximum.
 */
package com.zendavel.qfilehd.qsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.lanmetro.debugtools.DebugLog;

public class QsyncMediaTableObserver extends ContentObserver {
    private Context mContext = null;
    private Uri mUri = null;
    /**
     * Highest _ID already reported; -1 means no baseline, because the table was empty, the query
     * returned nothing or the query threw.
     */
    private int mMaxId = -1;
    private ImageVideoContentUpdateListener mImageVideoContentUpdateListener = null;

    public QsyncMediaTableObserver(Handler handler) {
        super(handler);
    }

    public QsyncMediaTableObserver(Handler handler, Context context, Uri uri, ImageVideoContentUpdateListener imageVideoContentUpdateListener) {

        this(handler);
        mContext = context;
        mUri = uri;
        mImageVideoContentUpdateListener = imageVideoContentUpdateListener;
        // The field starts at -1, so this always runs at construction; it stays -1 if the table
        // has no rows or the query fails.
        if(mMaxId < 0) {
            mMaxId = getLatestMediaRecordId();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int latestMediaId = getLatestMediaRecordId();
        DebugLog.log("0504 1 latestMediaId: "+ latestMediaId+", mMaxId: "+mMaxId);
        // A result of -1 together with missing storage permission means the table could not be
        // read, so the change is dropped and the baseline is left as it was.
        if(latestMediaId == -1 && !DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
            //do not notify about newly added photo/video if storage permission is missing
            return;
        }
        // Without a baseline, it is set one below the latest id so that only the newest row is
        // reported: latest 40 gives baseline 39 and one call for id 40. A latest of 1 or -1 gives
        // baseline equal to latest, and no call is made.
        if(mMaxId == -1){
            mMaxId = (latestMediaId>1)?(latestMediaId-1):latestMediaId;
        }
        DebugLog.log("0504 2 latestMediaId: "+ latestMediaId+", mMaxId: "+mMaxId);
        // Example: baseline 100 and latest 103 give count 3, calls for ids 101, 102 and 103, and a
        // new baseline of 103. Every number in the range is notified whether or not a row with
        // that id still exists.
        if(latestMediaId > mMaxId) {
            int count = latestMediaId-mMaxId;
            // The old baseline is kept here because mMaxId is overwritten before the loop needs
            // it.
            int shift_mMaxId = mMaxId;
            mMaxId = latestMediaId;
            for(int i = 1; i <= count; i++) {
                if(mImageVideoContentUpdateListener != null) {
                    mImageVideoContentUpdateListener.notifyImageVideoContentChanged(this,shift_mMaxId + i,"");
                }
            }
        } else {
            // When the maximum did not rise, for example after deletions, the baseline drops to it
            // so that later inserts are counted from the current top.
            mMaxId = latestMediaId;
        }
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Reads only the _ID column, sorted descending, and takes the first row. Returns -1 on an
     * empty result, a null cursor or any exception; the cursor is closed in finally on every path.
     */
    private int getLatestMediaRecordId() {
        Cursor cursor = null;
        int maxId = -1;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            String[] projection_col01 = {MediaStore.Files.FileColumns._ID};
            cursor = contentResolver.query(mUri,projection_col01,null,null, MediaStore.Files.FileColumns._ID + " DESC");
            if(cursor != null && cursor.moveToFirst()) {
                maxId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                return maxId;
            }
            return maxId;
        } catch(Exception ex) {
            ex.printStackTrace();
            return maxId;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the row whose id equals the current baseline and returns its DATA path, or "" when
     * no such row is found.
     */
    private String getLatestCapturedRecordFilePath() {
        ContentResolver contentResolver = mContext.getContentResolver();
        String[] projection_col01 = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(mUri, mMaxId),projection_col01,null,null,null);
        if(cursor != null && cursor.moveToFirst()) {
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            cursor.close();
            return filePath;
        }
        if(cursor != null){
            cursor.close();
        }
        return "";
    }

}
