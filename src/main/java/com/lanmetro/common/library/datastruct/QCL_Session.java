/*
 * Holds per-login state in mutable fields whose String setters turn null into "", so getters can
 * call isEmpty without null checks. Several getters derive their result rather than returning the
 * field as stored: getPort adds the colon, and getServerName and getWfmPort fall back to other
 * values when their own field is empty. A session can be duplicated through the copy constructor
 * or sent between Android components as a Parcelable, where the order in which fields are written
 * must match the order in which they are read.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A logged-in session on a server: the session id (sid), the address it was reached at (scheme
 * prefix, host, port), the account and what the login told about the server (firmware version,
 * admin rights, Qsync sid, ...). URLs are built as getSSL() + getServerHost() + getPort() + path,
 * so getSSL() gives "http://" or "https://" and getPort() gives ":port" (or "" with no port).
 */
public class QCL_Session implements Parcelable {

    /**
     * isSSL compares with equals, so setSSL must be given exactly this string, trailing slashes
     * included, for the session to count as secure.
     */
    public static final String SSL_ON = "https://";
    public static final String SSL_OFF = "http://";

    private QCL_Server mServer = null;
    private String mSid = "";
    private String mQsyncSid = "";
    private String mServerHost = "";
    /**
     * Stored without the leading colon: setPort strips one and getPort adds it back, so ":8080"
     * and "8080" both give getPort() ":8080".
     */
    private String mPort = "";
    private String mSSL = SSL_OFF;
    private String mUsername = "";
    private String mPassword = "";
    private String mServerName = "";
    private String mFirmwareVersion = "";
    private String mQWebPort = "";
    private String mWfmPort = "";
    private int mLoginMethod = 0;
    private int mTranscodeServerStatus = 0;
    private boolean mAdmin = false;
    private boolean mToGoBox = false;

    public QCL_Session() {
    }

    /**
     * A null src leaves every field at its default. The server is handed to QCL_Server's copy
     * constructor instead of being shared by reference, while the immutable Strings are simply
     * shared.
     */
    public QCL_Session(QCL_Session src) {
        if (src == null) {
            return;
        }
        mServer = src.mServer != null ? new QCL_Server(src.mServer) : null;
        mSid = src.mSid;
        mQsyncSid = src.mQsyncSid;
        mServerHost = src.mServerHost;
        mPort = src.mPort;
        mSSL = src.mSSL;
        mUsername = src.mUsername;
        mPassword = src.mPassword;
        mServerName = src.mServerName;
        mFirmwareVersion = src.mFirmwareVersion;
        mQWebPort = src.mQWebPort;
        mWfmPort = src.mWfmPort;
        mLoginMethod = src.mLoginMethod;
        mTranscodeServerStatus = src.mTranscodeServerStatus;
        mAdmin = src.mAdmin;
        mToGoBox = src.mToGoBox;
    }

    /**
     * Every String setter uses this, so the String fields keep their non-null "" default.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public QCL_Server getServer() { return mServer; }
    public void setServer(QCL_Server server) { mServer = server; }

    public String getSid() { return mSid; }
    public void setSid(String sid) { mSid = emptyIfNull(sid); }

    public String getQsyncSid() { return mQsyncSid; }
    public void setQsyncSid(String qsyncSid) { mQsyncSid = emptyIfNull(qsyncSid); }

    public String getServerHost() { return mServerHost; }
    public void setServerHost(String host) { mServerHost = emptyIfNull(host); }

    /** ":port" for URL building, or "" when no port is set. */
    public String getPort() {
        return mPort.isEmpty() ? "" : ":" + mPort;
    }

    /** Takes the port number; a leading ':' is dropped. */
    public void setPort(String port) {
        // Trimming comes before the colon check, so " :443 " becomes ":443" and then "443". Only
        // one leading colon is removed.
        port = emptyIfNull(port).trim();
        mPort = port.startsWith(":") ? port.substring(1) : port;
    }

    /** The port as a number, or -1 when none is set. */
    public int getPortInt() {
        try {
            // An empty port or any non-numeric text makes parseInt throw, and the catch turns that
            // into -1.
            return Integer.parseInt(mPort);
        } catch (Exception e) {
            return -1;
        }
    }

    /** "https://" or "http://". */
    public String getSSL() { return mSSL; }
    public void setSSL(String ssl) { mSSL = emptyIfNull(ssl); }

    public boolean isSSL() { return SSL_ON.equals(mSSL); }

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = emptyIfNull(username); }

    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = emptyIfNull(password); }

    /** The name set for this session, else the server's name. */
    public String getServerName() {
        // An empty name set here defers to the server's name. With no server, the empty string is
        // returned.
        if (mServerName.isEmpty() && mServer != null) {
            return mServer.getName();
        }
        return mServerName;
    }
    public void setServerName(String name) { mServerName = emptyIfNull(name); }

    public String getFirmwareVersion() { return mFirmwareVersion; }
    public void setFirmwareVersion(String version) { mFirmwareVersion = emptyIfNull(version); }

    public String getQWebPort() { return mQWebPort; }
    public void setQWebPort(String port) { mQWebPort = emptyIfNull(port); }

    /** Port of the web file manager, without ':'; the session port when none was set. */
    public String getWfmPort() { return mWfmPort.isEmpty() ? mPort : mWfmPort; }
    /**
     * Setting "" makes getWfmPort fall back to the session port again.
     */
    public void setWfmPort(String port) { mWfmPort = emptyIfNull(port); }

    public int getLoginMethod() { return mLoginMethod; }
    public void setLoginMethod(int method) { mLoginMethod = method; }

    public int getTranscodeServerStatus() { return mTranscodeServerStatus; }
    public void setTranscodeServerStatus(int status) { mTranscodeServerStatus = status; }

    public boolean isAdmin() { return mAdmin; }
    public void setAdmin(boolean admin) { mAdmin = admin; }

    public boolean isToGoBox() { return mToGoBox; }
    public void setToGoBox(boolean toGoBox) { mToGoBox = toGoBox; }

    // ---- Parcelable ----

    protected QCL_Session(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding or reordering a
        // field in one method without the other shifts every later value.
        mServer = in.readParcelable(QCL_Server.class.getClassLoader());
        mSid = in.readString();
        mQsyncSid = in.readString();
        mServerHost = in.readString();
        mPort = in.readString();
        mSSL = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mServerName = in.readString();
        mFirmwareVersion = in.readString();
        mQWebPort = in.readString();
        mWfmPort = in.readString();
        mLoginMethod = in.readInt();
        mTranscodeServerStatus = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, matching writeToParcel.
        mAdmin = in.readInt() != 0;
        mToGoBox = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mServer may be null, and writeParcelable and readParcelable carry that through as null.
        dest.writeParcelable(mServer, flags);
        dest.writeString(mSid);
        dest.writeString(mQsyncSid);
        dest.writeString(mServerHost);
        dest.writeString(mPort);
        dest.writeString(mSSL);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mServerName);
        dest.writeString(mFirmwareVersion);
        dest.writeString(mQWebPort);
        dest.writeString(mWfmPort);
        dest.writeInt(mLoginMethod);
        dest.writeInt(mTranscodeServerStatus);
        dest.writeInt(mAdmin ? 1 : 0);
        dest.writeInt(mToGoBox ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild sessions from a Parcel through the protected constructor.
     */
    public static final Creator<QCL_Session> CREATOR = new Creator<QCL_Session>() {
        @Override
        public QCL_Session createFromParcel(Parcel in) {
            return new QCL_Session(in);
        }

        @Override
        public QCL_Session[] newArray(int size) {
            return new QCL_Session[size];
        }
    };
}
