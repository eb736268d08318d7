package com.lanmetro.common.library.datastruct;

/**
 * Where a server sent an HTTP request instead (the HTTPS address it asks for).
 */
public class QCL_RedirectInfo {
    private String mRedirectIp = "";
    private String mRedirectPort = "";

    public QCL_RedirectInfo(String redirectIp, String redirectPort) {
        mRedirectIp = redirectIp == null ? "" : redirectIp;
        mRedirectPort = redirectPort == null ? "" : redirectPort;
    }

    public String getRedirectIp() { return mRedirectIp; }

    public String getRedirectPort() { return mRedirectPort; }
}
