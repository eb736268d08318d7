/*
 * Two helpers that query the Android media content provider: one finds the highest record ID under
 * a URI, and the other reads the stored file path for one ID. Both close their cursor in finally
 * and log errors instead of throwing.
 */
package com.zendavel.qfilehd.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanmetro.debugtools.DebugLog;

public class MediaStoreUtil {

    public static int getLatestMediaRecordId(Context context, Uri uri)
    {
        Cursor cursor = null;
        try
        {
	    // Sorting IDs in descending order makes the first row the largest ID. -1 is returned when
	    // there is no row or the query fails.
	    cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, MediaStore.MediaColumns._ID + " DESC");
	    if(cursor != null && cursor.moveToFirst())
	    {
	        return cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	    }
        }
        catch (Exception e)
        {
	    DebugLog.log(e);
        }
        finally
        {
	    if(cursor != null)
	    {
	        cursor.close();
	    }
        }
        return -1;
    }
    
    public static String getFilePathById(Context context, Uri uri, int id, String selection, String[] selectionArgs)
    {
        Cursor cursor = null;
        String filePath = "";
        try
        {
	    // The ID is appended to the URI, and the optional selection narrows the match further. An
	    // empty string comes back when no row matches or the query fails.
	    cursor = context.getContentResolver().query(ContentUris.withAppendedId(uri, id), new String[]{MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.DATA}, selection, selectionArgs, null);
	    if(cursor != null && cursor.moveToFirst())
	    {
	        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
	    }
        }
        catch (Exception e)
        {
	    DebugLog.log(e);
        }
        finally
        {
	    if(cursor != null)
	    {
	        cursor.close();
	    }
        }
        return filePath;
    }
}
