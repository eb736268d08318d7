/*
 * Opens the database that holds the auto upload resume table and offers insert, delete by type and
 * query by type on it. onCreate and onOpen both run the repeatable create statement under the base
 * class's mDatabaseLock, so the table exists whenever the database is opened.
 */
package com.zendavel.qfilehd.qsync.resume;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Database manager for the auto upload resume table
 */
public class AutoUploadResumeDatabaseManager extends QCL_SQLiteDatabaseManager {
    /**
     * Constructor of class
     *
     * @param context application context
     * @param name    database name
     * @param factory cursor factory
     * @param version database version
     */
    public AutoUploadResumeDatabaseManager(Context context, String name,
                                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        synchronized (mDatabaseLock) {
            sqLiteDatabase.execSQL(AutoUploadResumeDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        synchronized (mDatabaseLock) {
            sqLiteDatabase.execSQL(AutoUploadResumeDatabase.CREATE_TABLE_SQL);
        }
    }

    public void deleteByType(int dataType) {
        // Types outside 1 to 3 are ignored silently; for example 0 or 4 returns with nothing
        // deleted.
        if (dataType > 3 || dataType < 1) {
            return;
        }

        try {
            String type = String.valueOf(dataType);
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(AutoUploadResumeDatabase.TABLENAME_AUTOUPLOAD_RESUME, AutoUploadResumeDatabase.COLUMNNAME_DATA_TYPE + "=?", new String[]{type});
            // Closes the database after each delete; an exception skips this and is only printed.
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert(ContentValues contentValues)
    {
        try
        {
            // Overwrites any time_used the caller set and changes the caller's ContentValues
            // object.
            contentValues.put(AutoUploadResumeDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(AutoUploadResumeDatabase.TABLENAME_AUTOUPLOAD_RESUME, null, contentValues);
            db.close();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
            // Closes the helper on failure.
            super.close();
        }
    }

    /**
     * Returns a cursor the caller must close, or null for an out-of-range type or an error. The
     * database is left open because the cursor still reads from it.
     */
    public Cursor query(int dataType){
        if (dataType > 3 || dataType < 1) {
            return null;
        }

        try {
            String type = String.valueOf(dataType);
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            return  sqLiteDatabase.query(AutoUploadResumeDatabase.TABLENAME_AUTOUPLOAD_RESUME, null, AutoUploadResumeDatabase.COLUMNNAME_DATA_TYPE + "=?", new String[]{type }, null, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
            return null;
        }
    }

    private String getDateTimeNow()
    {
        // Uses the default time zone; the fixed-width pattern keeps text order equal to time
        // order.
        SimpleDateFormat dateFormatGmtDatePicker = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date=new Date();
        String datestr = dateFormatGmtDatePicker.format(date);
        return datestr;
    }



}
