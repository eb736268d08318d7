package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The saved server list of the device: add, update, delete and find servers, kept in the
 * server table of the library's database (QCL_ServerListDatabaseManager), most recently used
 * first. It also keeps which server has which auto-upload role (Qsync photo upload, QGenie
 * photo upload, folder monitor upload, "open in" upload). Every controller object reads the same
 * stored data.
 */
public class QBW_ServerController {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INITING = 1;
    /** The server list could not be read. */
    public static final int STATUS_INIT_FAILED = 2;
    public static final int STATUS_READY = 3;

    private static final String ROLE_PREFERENCE_NAME = "QBW_SERVER_ROLES";
    private static final String ROLE_QSYNC = "qsync_server_id";
    private static final String ROLE_QGENIE_AUTO_UPLOAD = "qgenie_auto_upload_server_id";
    private static final String ROLE_MONITOR_FOLDER = "monitor_folder_server_id";
    private static final String ROLE_OPEN_IN = "openin_upload_server_id";

    private final Context mContext;
    private final QCL_ServerListDatabaseManager mDatabase;
    private int mStatus = STATUS_NONE;

    public QBW_ServerController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDatabase = new QCL_ServerListDatabaseManager(mContext);
    }

    /** Opens the server table (creating it on first use). */
    public void init() {
        synchronized (this) {
            mStatus = STATUS_INITING;
        }
        int status;
        try {
            mDatabase.getReadableDatabase();
            status = STATUS_READY;
        } catch (Exception e) {
            DebugLog.log(e);
            status = STATUS_INIT_FAILED;
        }
        synchronized (this) {
            mStatus = status;
        }
    }

    public synchronized boolean isIniting() {
        return mStatus == STATUS_INITING;
    }

    public synchronized int getStatus() {
        return mStatus;
    }

    /** All saved servers, most recently used first. */
    public ArrayList<QCL_Server> getServerList() {
        return mDatabase.queryAll();
    }

    /** The saved servers that belong to the cloud ID qid. */
    public ArrayList<QCL_Server> getServerList(String qid) {
        ArrayList<QCL_Server> servers = new ArrayList<QCL_Server>();
        for (QCL_Server server : mDatabase.queryAll()) {
            if (qid != null && !qid.isEmpty() && qid.equalsIgnoreCase(server.getQid())) {
                servers.add(server);
            }
        }
        return servers;
    }

    /** The saved server with this unique id, or null. */
    public QCL_Server getServer(String uniqueID) {
        if (uniqueID == null || uniqueID.isEmpty()) {
            return null;
        }
        return mDatabase.query(uniqueID);
    }

    /**
     * Saves the server as a new entry under a new unique id (the given object is not changed;
     * getLatestServerUniqueID gives the id). Returns the id, "" when saving failed.
     */
    public String newServer(QCL_Server server) {
        QCL_Server added = new QCL_Server(server);
        added.setUniqueID(UUID.randomUUID().toString());
        if (mDatabase.insert(added) < 0) {
            return "";
        }
        return added.getUniqueID();
    }

    /**
     * Saves the server's fields into the entry with this unique id, which becomes the most
     * recently used. False when there is no such entry.
     */
    public boolean updateServer(String uniqueID, QCL_Server server) {
        return update(uniqueID, server, true);
    }

    /** As updateServer, but the entry keeps its place in the list. */
    public boolean updateServerNoChangeOrderToDB(String uniqueID, QCL_Server server) {
        return update(uniqueID, server, false);
    }

    private boolean update(String uniqueID, QCL_Server server, boolean changeOrder) {
        if (uniqueID == null || uniqueID.isEmpty() || server == null) {
            return false;
        }
        QCL_Server saved = new QCL_Server(server);
        saved.setUniqueID(uniqueID);
        return mDatabase.update(saved, changeOrder) > 0;
    }

    public boolean deleteServer(String uniqueID) {
        if (uniqueID == null || uniqueID.isEmpty()) {
            return false;
        }
        return mDatabase.delete(uniqueID) > 0;
    }

    /** The unique id of the most recently added (or used) server, "" with no servers. */
    public String getLatestServerUniqueID() {
        ArrayList<QCL_Server> servers = mDatabase.queryAll();
        return servers.isEmpty() ? "" : servers.get(0).getUniqueID();
    }

    public String getQsyncServerId() {
        return getRole(ROLE_QSYNC);
    }

    public QCL_Server getQsyncServer() {
        return getServer(getQsyncServerId());
    }

    /** Makes the server the Qsync photo upload server ("" for none). */
    public void setQsyncServerByServerID(String uniqueID) {
        setRole(ROLE_QSYNC, uniqueID);
    }

    public String getQGenieAutoUploadServerId() {
        return getRole(ROLE_QGENIE_AUTO_UPLOAD);
    }

    public QCL_Server getQGenieAutoUploadServer() {
        return getServer(getQGenieAutoUploadServerId());
    }

    public void setQGenieAutoUploadServerByServerID(String uniqueID) {
        setRole(ROLE_QGENIE_AUTO_UPLOAD, uniqueID);
    }

    public String getMonitorFolderAutoUploadServerId() {
        return getRole(ROLE_MONITOR_FOLDER);
    }

    public QCL_Server getMonitorFolderAutoUploadServer() {
        return getServer(getMonitorFolderAutoUploadServerId());
    }

    public void setMonitorFolderUploadServerByServerID(String uniqueID) {
        setRole(ROLE_MONITOR_FOLDER, uniqueID);
    }

    public QCL_Server getOpenInUploadServer() {
        return getServer(getRole(ROLE_OPEN_IN));
    }

    public void setOpenInUploadServerByServerID(String uniqueID) {
        setRole(ROLE_OPEN_IN, uniqueID);
    }

    /**
     * The app gives a server an auto-upload role by saving it with the role's flag (EnableAutoUpload on a NAS or
     * a QGenie, MonitorFolderServer), so those roles are read from the saved servers; only "open in" is kept here.
     */
    private String getRole(String role) {
        if (role.equals(ROLE_OPEN_IN)) {
            return getRolePreferences().getString(role, "");
        }
        for (QCL_Server server : mDatabase.queryAll()) {
            if (hasRole(server, role)) {
                return server.getUniqueID();
            }
        }
        return "";
    }

    private static boolean hasRole(QCL_Server server, String role) {
        if (role.equals(ROLE_MONITOR_FOLDER)) {
            return server.isMonitorFolderServer();
        }
        return server.isEnableAutoUpload() && server.isQGenie() == role.equals(ROLE_QGENIE_AUTO_UPLOAD);
    }

    /** Flags the server with this unique id for the role and clears the flag on the others ("" clears all). */
    private void setRole(String role, String uniqueID) {
        if (role.equals(ROLE_OPEN_IN)) {
            getRolePreferences().edit().putString(role, uniqueID != null ? uniqueID : "").commit();
            return;
        }
        for (QCL_Server server : mDatabase.queryAll()) {
            boolean chosen = server.getUniqueID().equals(uniqueID);
            if (hasRole(server, role) || chosen) {
                if (role.equals(ROLE_MONITOR_FOLDER)) {
                    server.setMonitorFolderServer(chosen);
                } else {
                    server.setEnableAutoUpload(chosen);
                }
                mDatabase.update(server, false);
            }
        }
    }

    private SharedPreferences getRolePreferences() {
        return mContext.getSharedPreferences(ROLE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
