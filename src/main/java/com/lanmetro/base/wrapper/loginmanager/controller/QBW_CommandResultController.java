package com.lanmetro.base.wrapper.loginmanager.controller;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.net.HttpURLConnection;

/**
 * Carries the outcome of one command or login: its error code, its cancel state, the connection
 * that is running (so cancel can close it), and the redirect target a server answered with.
 */
public class QBW_CommandResultController {
    /** Error codes of a login or command (0 is success). */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_CONNECT_FAILED = 2;
    public static final int ERROR_AUTH_FAILED = 3;
    public static final int ERROR_FIRMWARE_NOT_SUPPORTED = 11;
    public static final int ERROR_SSL_CERTIFICATE = 41;
    public static final int ERROR_TWO_STEP_VERIFY = 49;

    /** Outcome of one HTTP request, left here by the code that sent it. */
    public static final int URL_STATUS_SUCCESS = 0;
    public static final int URL_STATUS_FAIL_UNKNOW_HOST = 2;
    public static final int URL_STATUS_FAIL_SOCKET_TIMEOUT = 21;
    public static final int URL_STATUS_FAIL_SOCKET_EXCEPTION = 22;
    public static final int URL_STATUS_FAIL_SSL_REDIRECT_ERROR = 23;
    public static final int URL_STATUS_FAIL_INVALID_CERTIFICATE = ERROR_SSL_CERTIFICATE;

    private int mErrorCode = ERROR_NONE;
    private boolean mCancelled = false;
    private HttpURLConnection mHttpUrlConnection = null;
    private String mRedirectIpAddress = "";
    private String mRedirectPort = "";
    private VlinkController1_1 mVlinkController = null;

    public QBW_CommandResultController() {
    }

    public synchronized int getErrorCode() {
        return mErrorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Marks the command cancelled and closes the connection that is running, so a blocked read
     * ends at once.
     */
    public void cancel() {
        HttpURLConnection connection;
        synchronized (this) {
            mCancelled = true;
            connection = mHttpUrlConnection;
            mHttpUrlConnection = null;
        }
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /** Makes the controller ready for the next command: no error, not cancelled. */
    public synchronized void reset() {
        mErrorCode = ERROR_NONE;
        mCancelled = false;
        mHttpUrlConnection = null;
        mRedirectIpAddress = "";
        mRedirectPort = "";
    }

    public synchronized void setHttpUrlConnection(HttpURLConnection connection) {
        mHttpUrlConnection = connection;
    }

    public synchronized String getRedirectIpAddress() {
        return mRedirectIpAddress;
    }

    public synchronized void setRedirectIpAddress(String redirectIpAddress) {
        mRedirectIpAddress = (redirectIpAddress != null) ? redirectIpAddress : "";
    }

    public synchronized String getRedirectPort() {
        return mRedirectPort;
    }

    public synchronized void setRedirectPort(String redirectPort) {
        mRedirectPort = (redirectPort != null) ? redirectPort : "";
    }

    /** The cloud ID controller used by the login that filled this result, or null. */
    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    public void setVlinkController(VlinkController1_1 vlinkController) {
        mVlinkController = vlinkController;
    }
}
