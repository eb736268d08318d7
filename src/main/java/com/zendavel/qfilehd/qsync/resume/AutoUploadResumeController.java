/*
 * Saves and reads auto-upload resume settings in a local database through
 * AutoUploadResumeDatabaseManager. Each public method opens a new manager, performs one insert,
 * delete or query, and closes it. The methods are synchronized, so calls on one controller
 * instance do not interleave. Rows are keyed by a data type, which delete and get require to be in
 * TYPE_NAS_AUTOUPLOAD..TYPE_NAS_MONITOR (1 to 3). Errors are printed or logged and returned as
 * false or null instead of being thrown.
 */
package com.zendavel.qfilehd.qsync.resume;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanmetro.debugtools.DebugLog;

public class AutoUploadResumeController {
    public static final int DATABASEVERSION_NAS_AUTOUPLOADSETTING_RESUME = 1;
    public static final String DATABASENAME_NAS_AUTOUPLOADSETTING_RESUME = "nasautouploadsettingresume_db";
    public static final int DATABASEVERSION_QGENIE_AUTOUPLOADSETTING_RESUME = 1;
    public static final String DATABASENAME_QGENIE_AUTOUPLOADSETTING_RESUME = "genieautouploadsettingresume_db";
    public static final int DATABASEVERSION_NAS_MONITORSETTING_RESUME = 1;
    public static final String DATABASENAME_NAS_MONITORSETTING_RESUME = "nasmonitorsettingresume_db";

    /**
     * These defaults are replaced in the constructor, which always selects the NAS auto-upload
     * name and version. As a result, every data type is stored in that one database.
     */
    private int databaseVersion = 1;
    private String databaseName = "";
    private Context context = null;

    public AutoUploadResumeController(Context context) {
        this.context = context;

        this.databaseName = DATABASENAME_NAS_AUTOUPLOADSETTING_RESUME;
        this.databaseVersion = DATABASEVERSION_NAS_AUTOUPLOADSETTING_RESUME;
    }

    /**
     * Copies each AutoUploadResumeData field into a column of the same meaning and inserts one
     * row. Returns false for null input or any exception while building, opening or inserting, and
     * true otherwise. The data type is not range-checked here.
     */
    public synchronized boolean addAutoUploadResumeData(AutoUploadResumeData resume_data) {
        if (resume_data == null) {
            return false;
        }

        try {
            AutoUploadResumeDatabaseManager database = null;

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // The column names used here must match those read back in getResumeData, or the
            // stored values come back as defaults.
            values.put("data_type", resume_data.getDataType());
            values.put("server_uuid", resume_data.getServerUUID());
            values.put("server_host", resume_data.getServerHost());
            values.put("server_account", resume_data.getServerAccount());
            values.put("source_select", resume_data.getSourceSelectType());
            values.put("target_path", resume_data.getTargetPath());
            values.put("target_displaypath", resume_data.getTargetDisplayPath());
            values.put("create_subfolder", resume_data.getCreateSubfolder());
            values.put("upload_rule", resume_data.getUploadRule());
            values.put("upload_after_date", resume_data.getSpecificDate());
            values.put("use_original_name", resume_data.getUseOriginalName());
            values.put("conflict_rule", resume_data.getConflictRule());


            database = new AutoUploadResumeDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
            // Insert the new row
            database.insert(values);
            database.close();
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }

        return true;
    }

    /**
     * Types outside 1..3 are rejected before any database is opened. Otherwise every row of that
     * type is removed through deleteByType, and false is returned only if an exception occurs.
     */
    public synchronized boolean deleteAutoUploadResumeData(int data_type) {
        if (data_type < AutoUploadResumeData.TYPE_NAS_AUTOUPLOAD || data_type > AutoUploadResumeData.TYPE_NAS_MONITOR) {
            return false;
        }

        try {
            AutoUploadResumeDatabaseManager database = new AutoUploadResumeDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
            database.deleteByType(data_type);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Queries rows for the type and walks the cursor until a row's data_type text equals the
     * requested number (type 2 matches "2"). Returns the first match, or null for an out-of-range
     * type, no match or an exception. The finally block closes the cursor first and then the
     * database.
     */
    public synchronized AutoUploadResumeData getResumeData(int data_type) {
        if (data_type < AutoUploadResumeData.TYPE_NAS_AUTOUPLOAD || data_type > AutoUploadResumeData.TYPE_NAS_MONITOR) {
            return null;
        }

        AutoUploadResumeDatabaseManager database = null;
        AutoUploadResumeData resumeData = null;
        Cursor cursor = null;
        String autoUploadDataType = String.valueOf(data_type);
        try {
            database = new AutoUploadResumeDatabaseManager(this.context, this.databaseName, null, this.databaseVersion);
            cursor = database.query(data_type);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Defaults to "1", so if the cursor has no data_type column every row counts
                    // as type 1, and only a request for type 1 can match.
                    String tmpDataType = "1";
                    do {
                        if (cursor.getColumnIndex("data_type") != -1) {
                            tmpDataType = cursor.getString(cursor.getColumnIndex("data_type"));
                        }
                        // The column is read as text, so the comparison is against
                        // String.valueOf(data_type) and not against the int.
                        if (tmpDataType.equalsIgnoreCase(autoUploadDataType)) {
                            resumeData = new AutoUploadResumeData();
                            // The type comes from the argument rather than the column; the two are
                            // already known to be equal at this point.
                            resumeData.setDataType(data_type);
                            resumeData.setServerUUID(cursor.getString(cursor.getColumnIndex("server_uuid")));
                            resumeData.setServerHost(cursor.getString(cursor.getColumnIndex("server_host")));
                            resumeData.setServerAccount(cursor.getString(cursor.getColumnIndex("server_account")));
                            // The setters ignore out-of-range ints and null strings, so an invalid
                            // stored value leaves that field at its default.
                            resumeData.setSourceSelectType(cursor.getInt(cursor.getColumnIndex("source_select")));
                            resumeData.setTargetPath(cursor.getString(cursor.getColumnIndex("target_path")));
                            resumeData.setTargetDisplayPath(cursor.getString(cursor.getColumnIndex("target_displaypath")));
                            resumeData.setCreateSubfolder(cursor.getInt(cursor.getColumnIndex("create_subfolder")));
                            resumeData.setUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                            resumeData.setSpecificDate(cursor.getString(cursor.getColumnIndex("upload_after_date")));
                            resumeData.setUseOriginalName(cursor.getInt(cursor.getColumnIndex("use_original_name")));
                            resumeData.setConflictRule(cursor.getInt(cursor.getColumnIndex("conflict_rule")));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            // Returning from inside try still runs the finally block, so the cursor and database
            // are closed before the caller gets the result.
            return resumeData;
        } catch (Exception eee) {
            eee.printStackTrace();
            return resumeData;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }
}
