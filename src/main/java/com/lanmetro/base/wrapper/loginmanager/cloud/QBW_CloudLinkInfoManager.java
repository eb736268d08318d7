package com.lanmetro.base.wrapper.loginmanager.cloud;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * Keeps the cloud link (P2P tunnel) info of the saved servers: the tunnel's device id and the
 * local port it maps. Signing a cloud ID out clears it from that ID's servers.
 */
public class QBW_CloudLinkInfoManager {
    private static QBW_CloudLinkInfoManager sInstance = null;

    private Context mContext = null;

    private QBW_CloudLinkInfoManager() {
    }

    public static synchronized QBW_CloudLinkInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new QBW_CloudLinkInfoManager();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Clears the cloud link info of the servers, in the given objects and in the saved entries
     * that still exist.
     */
    public void clearServerCloudLinkInfoByQid(ArrayList<QCL_Server> servers) {
        if (servers == null) {
            return;
        }
        Context context;
        synchronized (this) {
            context = mContext;
        }
        QBW_ServerController serverController = (context != null) ? new QBW_ServerController(context) : null;
        for (QCL_Server server : servers) {
            server.setVlinkId("");
            server.setMappedLocalPort(-1);
            if (serverController != null) {
                QCL_Server saved = serverController.getServer(server.getUniqueID());
                if (saved != null) {
                    saved.setVlinkId("");
                    saved.setMappedLocalPort(-1);
                    serverController.updateServerNoChangeOrderToDB(saved.getUniqueID(), saved);
                }
            }
        }
    }
}
