package com.lanmetro.base.wrapper.loginmanager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Logs in to servers and keeps one session per server, so every screen and task of the app
 * shares it.
 *
 * A login is GET {http|https}://host:port/cgi-bin/authLogin.cgi?user=U&pwd=P with the server's
 * saved user and password (P is QCL_PasswordEncode.ezEncode of the password, both URL-encoded).
 * The XML answer is accepted when authPassed is 1 and authSid is not empty; the firmware version
 * is read from firmware/version. A QGenie server's session is a TOGO drive's, whose settings are
 * at the server's web port. A kept session is handed out again only while the server still
 * accepts its sid (authLogin.cgi?sid=S answering authPassed 1).
 *
 * A failed login gives a session with an empty sid, and the error code on the command result
 * controller: ERROR_NO_NETWORK, ERROR_CONNECT_FAILED (no answer), ERROR_AUTH_FAILED (user or
 * password refused), ERROR_FIRMWARE_NOT_SUPPORTED (below MIN_FIRMWARE_VERSION) or
 * ERROR_SSL_CERTIFICATE.
 */
public class QBW_SessionManager {
    public static final String MIN_FIRMWARE_VERSION = "3.8.0";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static QBW_SessionManager sInstance = null;
    private static boolean sSupportQuickChangeIp = false;

    private QBW_SessionManagerConfiguration mConfiguration = null;
    private final HashMap<String, QCL_Session> mSessions = new HashMap<String, QCL_Session>();

    private QBW_SessionManager() {
    }

    public static synchronized QBW_SessionManager getSingletonObject() {
        if (sInstance == null) {
            sInstance = new QBW_SessionManager();
        }
        return sInstance;
    }

    public static QBW_SessionManager acquireSingletonObject() {
        return getSingletonObject();
    }

    /**
     * With quick change IP on, a login whose saved host gives no answer goes on to the other
     * addresses the server is known by (its LAN IPs, external IP and DDNS names), same port.
     */
    public static synchronized void setSupportQuickChangeIp(boolean support) {
        sSupportQuickChangeIp = support;
    }

    public static synchronized boolean isSupportQuickChangeIp() {
        return sSupportQuickChangeIp;
    }

    public synchronized void init(QBW_SessionManagerConfiguration configuration) {
        mConfiguration = configuration;
    }

    public synchronized boolean isInited() {
        return mConfiguration != null;
    }

    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController commandResultController) {
        return acquireSession(server, false, commandResultController);
    }

    /**
     * The server's session: the kept one while the server still accepts it, otherwise a new
     * login. getCloudLinkInfo asks for the server's cloud link (P2P tunnel) address too, which
     * only counts for servers reached through the tunnel; none of the saved addresses is one.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean getCloudLinkInfo, QBW_CommandResultController commandResultController) {
        if (commandResultController == null) {
            commandResultController = new QBW_CommandResultController();
        }
        QBW_SessionManagerConfiguration configuration;
        QCL_Session kept;
        synchronized (this) {
            configuration = mConfiguration;
            kept = mSessions.get(getSessionKey(server));
        }
        Context context = (configuration != null) ? configuration.getContext() : null;
        if (kept != null && isSameLogin(kept, server) && isSessionAlive(context, kept)) {
            commandResultController.setErrorCode(QBW_CommandResultController.ERROR_NONE);
            return kept;
        }
        QCL_Session session = login(context, server,
                configuration != null ? configuration.getAuthenticationAPI() : null,
                configuration != null && configuration.isSupportRedirect(), "",
                configuration != null ? configuration.getLoginStatusListener() : null, commandResultController);
        if (!session.getSid().isEmpty()) {
            putSession(session);
        }
        return session;
    }

    public synchronized void putSession(QCL_Session session) {
        mSessions.put(getSessionKey(session.getServer()), session);
    }

    public synchronized void removeSession(QCL_Session session) {
        if (session == null || session.getServer() == null) {
            return;
        }
        String key = getSessionKey(session.getServer());
        QCL_Session kept = mSessions.get(key);
        if (kept != null && kept.getSid().equals(session.getSid())) {
            mSessions.remove(key);
        }
    }

    /** Drops the server's session whatever its sid. */
    public synchronized void removeAllSession(QCL_Server server) {
        if (server != null) {
            mSessions.remove(getSessionKey(server));
        }
    }

    private static String getSessionKey(QCL_Server server) {
        if (server == null) {
            return "";
        }
        if (!server.getUniqueID().isEmpty()) {
            return server.getUniqueID();
        }
        return server.getHost() + ":" + server.getPort() + ":" + server.getUsername();
    }

    /** The kept session was made with the server's current user, password, SSL and port. */
    private static boolean isSameLogin(QCL_Session session, QCL_Server server) {
        QCL_Server logged = session.getServer();
        return logged != null
                && logged.getUsername().equals(server.getUsername())
                && logged.getPassword().equals(server.getPassword())
                && logged.getSSL().equals(server.getSSL())
                && logged.getPort().equals(server.getPort())
                && logged.getHost().equals(server.getHost());
    }

    private static boolean isSessionAlive(Context context, QCL_Session session) {
        String url = session.getSSL() + session.getServerHost() + session.getPort()
                + "/cgi-bin/authLogin.cgi?sid=" + encode(session.getSid());
        String answer = sendRequest(context, url, session.getServer(), new QBW_CommandResultController());
        if (answer == null || answer.isEmpty()) {
            return false;
        }
        return "1".equals(getTagValue(answer, "authPassed"));
    }

    /**
     * Logs in to the server (see the class comment) and gives the new session, or one with an
     * empty sid and the error code set on commandResultController. A cancelled
     * commandResultController stops the login. The listener, when given, hears each address
     * tried and an SSL switch; the app's authenticationAPI, when given, fills the Qsync sid.
     */
    public static QCL_Session login(Context context, QCL_Server server, QBW_AuthenticationAPI authenticationAPI,
                                    boolean supportRedirect, String securityCode, QBW_LoginStatusListener listener,
                                    QBW_CommandResultController commandResultController) {
        QCL_Server loginServer = new QCL_Server(server);
        QCL_Session session = new QCL_Session();
        session.setServer(loginServer);
        session.setServerName(loginServer.getName());
        session.setUsername(loginServer.getUsername());
        session.setPassword(loginServer.getPassword());

        if (context != null && QBW_NetworkUtil.needCheckNetwork(loginServer) && !QCL_NetworkCheck.networkIsAvailable(context)) {
            commandResultController.setErrorCode(QBW_CommandResultController.ERROR_NO_NETWORK);
            return session;
        }

        String query = "/cgi-bin/authLogin.cgi?user=" + encode(loginServer.getUsername())
                + "&pwd=" + encode(QCL_PasswordEncode.ezEncode(loginServer.getPassword()));
        if (securityCode != null && !securityCode.isEmpty()) {
            query += "&security_code=" + encode(securityCode);
        }

        String answer = null;
        String address = "";
        for (String candidate : getAddresses(loginServer)) {
            if (commandResultController.isCancelled()) {
                break;
            }
            address = candidate;
            QCL_IPInfoItem ipItem = new QCL_IPInfoItem();
            ipItem.setAddress(address);
            ipItem.setPort(String.valueOf(getPort(loginServer)));
            if (listener != null) {
                listener.notifyOnNasLoginStart(loginServer, ipItem);
            }
            answer = sendRequest(context, getUrlPrefix(loginServer, address) + query, loginServer, commandResultController);
            if (answer == null && supportRedirect && !loginServer.isSSL() && !commandResultController.isCancelled()
                    && commandResultController.getErrorCode() == QBW_CommandResultController.URL_STATUS_FAIL_SSL_REDIRECT_ERROR) {
                // The server answers only over HTTPS: go on with SSL on the port it named.
                loginServer.setSSL("1");
                loginServer.setPort(commandResultController.getRedirectPort());
                if (listener != null) {
                    listener.updateServerAsForceSSL(loginServer);
                }
                answer = sendRequest(context, getUrlPrefix(loginServer, address) + query, loginServer, commandResultController);
            }
            if (listener != null) {
                listener.notifyOnNasLoginEnd(loginServer, ipItem);
            }
            if (answer != null) {
                break;
            }
        }

        if (answer == null) {
            if (commandResultController.getErrorCode() != QBW_CommandResultController.URL_STATUS_FAIL_INVALID_CERTIFICATE) {
                commandResultController.setErrorCode(QBW_CommandResultController.ERROR_CONNECT_FAILED);
            }
            return session;
        }

        String firmwareVersion = "";
        try {
            firmwareVersion = QBW_LoginHelper.parseFirmwareVersion(new QCL_CommonFunctions(answer).getDoc());
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String authPassed = getTagValue(answer, "authPassed");
        if (authPassed.isEmpty()) {
            // Not the server's login answer (no XML, or another service on the port).
            commandResultController.setErrorCode(QBW_CommandResultController.ERROR_CONNECT_FAILED);
            return session;
        }
        String sid = getTagValue(answer, "authSid");
        if (!"1".equals(authPassed) || sid.isEmpty()) {
            DebugLog.log("login refused: " + loginServer.getName());
            commandResultController.setErrorCode(QBW_CommandResultController.ERROR_AUTH_FAILED);
            return session;
        }
        if (!firmwareVersion.isEmpty() && !QCL_FirmwareParserUtil.validNASFWversion(MIN_FIRMWARE_VERSION, firmwareVersion)) {
            commandResultController.setErrorCode(QBW_CommandResultController.ERROR_FIRMWARE_NOT_SUPPORTED);
            return session;
        }

        loginServer.setLastConnectAddr(address);
        loginServer.setLastConnectPort(String.valueOf(getPort(loginServer)));
        if (!firmwareVersion.isEmpty()) {
            loginServer.setFWversion(firmwareVersion);
        }
        session.setSid(sid);
        session.setServerHost(QCL_QNAPCommonResource.getFullHostName(address));
        session.setPort(String.valueOf(getPort(loginServer)));
        session.setSSL(loginServer.isSSL() ? QCL_Session.SSL_ON : QCL_Session.SSL_OFF);
        session.setFirmwareVersion(firmwareVersion);
        session.setAdmin("1".equals(getTagValue(answer, "isAdmin")));
        session.setToGoBox(loginServer.isQGenie());
        session.setQWebPort(loginServer.getWebPort());
        commandResultController.setErrorCode(QBW_CommandResultController.ERROR_NONE);

        if (authenticationAPI != null) {
            try {
                authenticationAPI.getQsyncSid(session, new QBW_CommandResultController());
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return session;
    }

    /** The saved host first; with quick change IP, then the other known addresses. */
    private static ArrayList<String> getAddresses(QCL_Server server) {
        ArrayList<String> addresses = new ArrayList<String>();
        addresses.add(server.getHost());
        if (isSupportQuickChangeIp()) {
            ArrayList<String> others = new ArrayList<String>(server.getLocalIP().values());
            others.add(server.getExternalIP());
            others.addAll(server.getDdnsList());
            for (String address : others) {
                if (address != null && !address.trim().isEmpty() && !addresses.contains(address.trim())) {
                    addresses.add(address.trim());
                }
            }
        }
        return addresses;
    }

    private static int getPort(QCL_Server server) {
        int port = server.getPortInt();
        if (port > 0) {
            return port;
        }
        return server.isSSL() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
    }

    private static String getUrlPrefix(QCL_Server server, String address) {
        return (server.isSSL() ? QCL_Session.SSL_ON : QCL_Session.SSL_OFF)
                + QCL_QNAPCommonResource.getFullHostName(address) + ":" + getPort(server);
    }

    /**
     * GETs the URL and gives the body, or null with the outcome left on the controller (one of
     * its URL_STATUS_FAIL_* codes; for a redirect to HTTPS also the redirect address and port).
     */
    private static String sendRequest(Context context, String url, QCL_Server server, QBW_CommandResultController ctrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                new HttpRequestSSLUtil(context, server.getUniqueID(), server.isSslCertificatePass())
                        .setConnectionInfo((HttpsURLConnection) connection);
            }
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", getUserAgent(context));
            ctrl.setHttpUrlConnection(connection);
            if (ctrl.isCancelled()) {
                return null;
            }
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                if (location != null && location.toLowerCase().startsWith("https://")) {
                    URL target = new URL(location);
                    ctrl.setRedirectIpAddress(target.getHost());
                    ctrl.setRedirectPort(String.valueOf(target.getPort() > 0 ? target.getPort() : target.getDefaultPort()));
                    ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SSL_REDIRECT_ERROR);
                } else {
                    ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
                }
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
                return null;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_SUCCESS);
            return body.toString();
        } catch (java.net.SocketTimeoutException e) {
            ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_TIMEOUT);
            DebugLog.log(e);
        } catch (SSLException e) {
            ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_INVALID_CERTIFICATE);
            DebugLog.log(e);
        } catch (java.net.ConnectException e) {
            ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_UNKNOW_HOST);
            DebugLog.log(e);
        } catch (Exception e) {
            ctrl.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
            DebugLog.log(e);
        } finally {
            ctrl.setHttpUrlConnection(null);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static String getUserAgent(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return QCL_CommandHelper.getAPPUserAgentName(context) + " " + versionName;
    }

    /** The tag's text in the XML answer, "" when it is missing or the answer is no XML. */
    private static String getTagValue(String answer, String tag) {
        try {
            String value = new QCL_CommonFunctions(answer).getTagValue(tag);
            return (value != null) ? value.trim() : "";
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
