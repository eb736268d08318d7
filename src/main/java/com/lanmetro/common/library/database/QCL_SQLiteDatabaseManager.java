package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the library's database managers. Several managers share one database file (the default
 * name) and each keeps its own table in it, so every manager's onCreate must use
 * "CREATE TABLE if not exists": it runs when the file is made, on every open (a file made by another
 * manager lacks the table) and on an upgrade, which keeps the rows.
 */
public abstract class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper {
    public static final String DEFAULT_DATABASE_NAME = "qfile_universal_db";
    public static final int DEFAULT_DATABASE_VERSION = 4;

    /** One lock for all managers, as they may share a file. */
    protected static final Object mDatabaseLock = new Object();

    protected Context mContext;

    public QCL_SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public static String getDefaultDatabaseName(Context context) {
        return DEFAULT_DATABASE_NAME;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
