package com.lanmetro.common.library.login;

import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * What the device keeps of the cloud accounts (QID) signed in on it: nickname, email and avatar
 * address from QCL_QidInfoDatabaseManager, the avatar picture in the app's files folder.
 */
public class QCL_CloudUtil {
    public static final String QID_ICON_FOLDER = "qid_icon";

    private static String getColumn(Context context, String qid, String column) {
        if (context == null || qid == null) {
            return "";
        }
        QCL_QidInfoDatabaseManager db = new QCL_QidInfoDatabaseManager(context);
        Cursor cursor = null;
        try {
            cursor = db.query(qid);
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return "";
    }

    public static String getNickInfo(Context context, String qid) {
        return getColumn(context, qid, QCL_QidInfoDatabaseManager.COLUMNNAME_NICKNAME);
    }

    public static String getEmailInfo(Context context, String qid) {
        return getColumn(context, qid, QCL_QidInfoDatabaseManager.COLUMNNAME_EMAIL);
    }

    /** The address of the account's avatar picture, "" when none is known. */
    public static String getQIDAvatarLink(Context context, String qid) {
        return getColumn(context, qid, QCL_QidInfoDatabaseManager.COLUMNNAME_AVATAR_URL);
    }

    /** Where the account's avatar picture is kept on the device. */
    public static File getQIDIconPath(Context context, String qid) {
        if (context == null || qid == null || qid.isEmpty()) {
            return null;
        }
        File dir = new File(context.getFilesDir(), QID_ICON_FOLDER);
        dir.mkdirs();
        return new File(dir, qid.replaceAll("[^A-Za-z0-9._@-]", "_") + ".png");
    }

    /** Forgets a signed-out account: its stored info and avatar picture. */
    public static void deleteCloudDeviceListFromDB(Context context, String qid) {
        if (context == null || qid == null) {
            return;
        }
        QCL_QidInfoDatabaseManager db = new QCL_QidInfoDatabaseManager(context);
        try {
            db.delete(qid);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            db.close();
        }
        File icon = getQIDIconPath(context, qid);
        if (icon != null) {
            icon.delete();
        }
    }
}
