package com.lanmetro.common.library.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table schema that survives a version change: beforeUpgradeVersion copies the rows out (one
 * map of column name to value per row) and may drop the table, afterUpgradeVersion creates the
 * current table and puts the rows back.
 */
public interface QCL_IDatabaseInterface {
    boolean beforeUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> collection, int itemCount, int version);

    boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> collection, int itemCount, int version);
}
