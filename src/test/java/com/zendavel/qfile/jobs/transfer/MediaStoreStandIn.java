package com.zendavel.qfile.jobs.transfer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store (Robolectric has none): one table per media uri
 * ("external/images/media" ...), rows with _id, _data, the bucket and the dates; a uri with an id appended selects that row.
 */
public class MediaStoreStandIn extends ContentProvider {
    static final Uri PHOTOS = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        String t = uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, _display_name TEXT, datetaken INTEGER, date_modified INTEGER)");
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // the selection stands in parentheses, as the device's media store puts it
        String where = selection == null ? null : "(" + selection + ")";
        if (uri.getPathSegments().size() > 3) {
            where = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND " + where);
        }
        return mDb.query(table(uri), projection, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
