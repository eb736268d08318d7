package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cloud devices (storage servers registered to a cloud ID) of the cloud IDs signed in on
 * this device. The lists are fetched at sign-in and at start (QBW_QidHelper) and kept for the
 * whole process; only IDs still signed in (in QCL_QidInfoDatabaseManager) count.
 */
public class QBW_QidController {
    private static final HashMap<String, ArrayList<QCL_Server>> sCloudDevices = new HashMap<String, ArrayList<QCL_Server>>();

    private final Context mContext;

    public QBW_QidController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Keeps the devices fetched for the cloud ID (replacing the earlier list). */
    public static void setCloudDeviceList(String qid, ArrayList<QCL_Server> devices) {
        synchronized (sCloudDevices) {
            sCloudDevices.put(qid.toLowerCase(), new ArrayList<QCL_Server>(devices));
        }
    }

    /** How many cloud devices the signed-in cloud IDs have. */
    public int getCloudDeviceListCount() {
        return getCloudDevices().size();
    }

    /**
     * The server with the cloud ID of the cloud device that is the same server (same MAC
     * address, or same host and port), as a copy; the server itself when none is.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        for (QCL_Server device : getCloudDevices()) {
            if (isSameServer(device, server)) {
                QCL_Server updated = new QCL_Server(server);
                updated.setQid(device.getQid());
                return updated;
            }
        }
        return server;
    }

    public static boolean isSameServer(QCL_Server device, QCL_Server server) {
        if (!device.getMAC0().isEmpty() && device.getMAC0().equalsIgnoreCase(server.getMAC0())) {
            return true;
        }
        return !device.getHost().isEmpty() && device.getHost().equalsIgnoreCase(server.getHost())
                && device.getPort().equals(server.getPort());
    }

    private ArrayList<QCL_Server> getCloudDevices() {
        ArrayList<QCL_Server> devices = new ArrayList<QCL_Server>();
        QCL_QidInfoDatabaseManager qidDb = new QCL_QidInfoDatabaseManager(mContext);
        Cursor cursor = null;
        try {
            cursor = qidDb.query();
            while (cursor != null && cursor.moveToNext()) {
                String qid = cursor.getString(cursor.getColumnIndex(QCL_QidInfoDatabaseManager.COLUMNNAME_QID));
                synchronized (sCloudDevices) {
                    ArrayList<QCL_Server> list = sCloudDevices.get(qid.toLowerCase());
                    if (list != null) {
                        devices.addAll(list);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            qidDb.close();
        }
        return devices;
    }
}
