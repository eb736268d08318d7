/*
 * Keeps accepted X.509 certificates in a concurrent map keyed by server id, and mirrors that map
 * in a table of the shared database as Base64 DER strings. loadCertificateFromDB rebuilds the map
 * from the table. addCertification and removeCertification change the map first and then the
 * table, and they skip the table when no context is available. setContext must run before
 * addCertification for an addition to outlive the process; removeCertification can take its own
 * context. The white list lives only in memory.
 */
package com.lanmetro.cerificate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server certificates the user accepted, one per server unique id: kept in memory and in the
 * table TABLENAME_CERTIFICATE of the shared database. A server whose certificate is stored is
 * trusted with exactly that certificate (HttpRequestSSLUtil checks it). The white list holds
 * server ids trusted for this run only (e.g. a share link played by the standard player).
 */
public class CertificateHelper {
    public static final String TABLENAME_CERTIFICATE = "certificatetable";
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_CERTIFICATE = "certificate";

    private static Context mContext = null;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why the public methods turn away a
     * null id or a null certificate before touching the map.
     */
    private static final ConcurrentHashMap<String, X509Certificate> mCertificates = new ConcurrentHashMap<String, X509Certificate>();
    private static final Set<String> mWhiteList = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Opens the shared default database file at the default version. Because server_id is UNIQUE,
     * the replace-on-conflict insert in addCertification swaps out an older certificate stored for
     * the same server.
     */
    private static class DatabaseManager extends QCL_SQLiteDatabaseManager {
        DatabaseManager(Context context) {
            super(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The lock is the static one in the base class, so table creation here does not
            // interleave with the other managers writing to the same file.
            synchronized (mDatabaseLock) {
                db.execSQL("CREATE TABLE if not exists " + TABLENAME_CERTIFICATE + " ("
                        + "_id INTEGER primary key autoincrement, "
                        + COLUMNNAME_SERVER_ID + " text, "
                        + COLUMNNAME_CERTIFICATE + " text, "
                        + "UNIQUE(" + COLUMNNAME_SERVER_ID + "));");
            }
        }
    }

    public static void setContext(Context context) {
        // Stores the application context when there is one, so the static field does not keep an
        // Activity alive. If getApplicationContext returns null, the given context is kept as it
        // is.
        mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Reads the stored certificates into memory. */
    public static void loadCertificateFromDB(Context context) {
        if (context == null) {
            return;
        }
        // A new helper is opened for each load and closed in the finally block, so no connection
        // stays open between calls.
        DatabaseManager db = new DatabaseManager(context);
        Cursor cursor = null;
        try {
            cursor = db.getReadableDatabase().query(TABLENAME_CERTIFICATE, null, null, null, null, null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // The map is cleared only after the query and the factory have been obtained, so a
            // failure to open the table leaves the previous entries in place. A row that fails to
            // decode ends the loop: rows before it stay loaded and later rows are skipped.
            mCertificates.clear();
            while (cursor != null && cursor.moveToNext()) {
                String serverId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
                // NO_WRAP matches the encoding written by addCertification.
                byte[] der = Base64.decode(cursor.getString(cursor.getColumnIndex(COLUMNNAME_CERTIFICATE)), Base64.NO_WRAP);
                mCertificates.put(serverId, (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    public static X509Certificate getCertification(String serverId) {
        if (serverId == null) {
            return null;
        }
        // Returns null when the server has no stored certificate.
        return mCertificates.get(serverId);
    }

    /** Whether the certificate is one stored for some server. */
    public static boolean isStoredCertification(X509Certificate certificate) {
        // containsValue scans every stored certificate and compares with equals. For certificates,
        // equals compares the encoded bytes, so a certificate matches whichever server id it is
        // stored under.
        return certificate != null && mCertificates.containsValue(certificate);
    }

    /** Stores the certificate the user accepted for a server. */
    public static void addCertification(String serverId, X509Certificate certificate) {
        if (serverId == null || serverId.isEmpty() || certificate == null) {
            return;
        }
        // The map is updated even when no context is set, so the certificate is accepted for the
        // rest of the run but is gone after a restart.
        mCertificates.put(serverId, certificate);
        if (mContext == null) {
            return;
        }
        DatabaseManager db = new DatabaseManager(mContext);
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMNNAME_SERVER_ID, serverId);
            values.put(COLUMNNAME_CERTIFICATE, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
            // With UNIQUE(server_id) and CONFLICT_REPLACE, accepting a new certificate for a
            // server that already has one replaces its row rather than adding a second.
            db.getWritableDatabase().insertWithOnConflict(TABLENAME_CERTIFICATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            db.close();
        }
    }

    /** Forgets the certificate of a server (it was deleted, or its address changed). */
    public static void removeCertification(String serverId, Context context) {
        // Only null is ignored. An empty id still reaches the map and runs the delete against rows
        // whose server_id is "".
        if (serverId == null) {
            return;
        }
        mCertificates.remove(serverId);
        // A server that is forgotten also loses its white-list entry.
        mWhiteList.remove(serverId);
        // The context passed in is preferred; otherwise the one saved by setContext is used. With
        // neither, only memory is cleared.
        Context ctx = context != null ? context : mContext;
        if (ctx == null) {
            return;
        }
        DatabaseManager db = new DatabaseManager(ctx);
        try {
            db.getWritableDatabase().delete(TABLENAME_CERTIFICATE, COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            db.close();
        }
    }

    /**
     * Null and empty ids are ignored. An entry lasts until removeCertification drops it or the
     * process ends.
     */
    public static void addWhiteList(String serverId) {
        if (serverId != null && !serverId.isEmpty()) {
            mWhiteList.add(serverId);
        }
    }

    public static boolean isInWhiteList(String serverId) {
        return serverId != null && mWhiteList.contains(serverId);
    }
}
