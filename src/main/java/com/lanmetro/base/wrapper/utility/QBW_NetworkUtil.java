package com.lanmetro.base.wrapper.utility;

import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Network rules of the login wrapper.
 */
public class QBW_NetworkUtil {

    /**
     * Whether reaching the server needs the device's network, so a missing network should stop
     * the attempt early: not for a server on this device itself (a loopback host), otherwise yes
     * (also when no server is given).
     */
    public static boolean needCheckNetwork(QCL_Server server) {
        if (server == null) {
            return true;
        }
        String host = server.getHost().trim().toLowerCase();
        boolean isLoopback = host.equals("localhost") || host.startsWith("127.") || host.equals("::1") || host.equals("[::1]");
        return !isLoopback;
    }
}
