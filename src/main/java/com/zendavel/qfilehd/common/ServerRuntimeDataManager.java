package com.zendavel.qfilehd.common;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

/**
 * Holds, for the whole app, the controller of the saved server list. The start screens set it;
 * the others read it.
 */
public class ServerRuntimeDataManager {
    private static QBW_ServerController sServerController = null;

    public static synchronized QBW_ServerController getServerController() {
        return sServerController;
    }

    public static synchronized void setServerController(QBW_ServerController serverController) {
        sServerController = serverController;
    }
}
