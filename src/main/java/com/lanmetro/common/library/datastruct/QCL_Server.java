/*
 * Keeps everything the app knows about one saved server in a mutable object: connection details,
 * account, the addresses tried and found during the last login, upload-path options, port choices
 * and capability flags. Every String setter routes through emptyIfNull, and every collection
 * setter stores a fresh copy. Derived queries such as isSSL, getPortInt, isSupport and the
 * display-path getters compute their answers from these fields. The copy constructor must list
 * every field. The Parcel constructor and writeToParcel must also list every field, in exactly the
 * same order.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A saved server entry: how to reach the server (host, port, SSL, the addresses learned at login),
 * the account (user, password, remember flag), its unique id and the per-server options
 * (auto upload, open-in upload, monitor folder, port choices). Passed between activities as a
 * Parcelable.
 */
public class QCL_Server implements Parcelable {

    /**
     * Host name of the server system on the box the app itself runs on (a TAS device); shown as
     * QCL_BoxServerUtil.QTS_HOSTIP.
     */
    public static final String QTS_HOST = "localhost";

    /**
     * Fixed server paths that the three default-path getters below return as they are; nothing in
     * this class compares stored paths against them.
     */
    public static final String DEFAULT_QSYNC_CAMERA_UPLOAD_PATH = "/home/.Qsync/Camera Uploads";
    public static final String DEFAULT_QGENIE_QSYNC_CAMERA_UPLOAD_PATH = "/Qsync/Camera Uploads";
    public static final String DEFAULT_MONITOR_CAMERA_UPLOAD_PATH = "/home/.Qsync/Auto Upload";

    /**
     * Separator for the comma-joined string forms: converStringToStringList splits on it and join
     * writes it. An item that itself contains a comma comes back as two items after a round trip.
     */
    private static final String LIST_SEPARATOR = ",";

    private String mID = "";
    private String mUniqueID = "";
    private String mName = "";
    private String mHost = "";
    private String mPort = "";
    private String mUsername = "";
    private String mPassword = "";
    /**
     * The remember and SSL flags are kept as the strings "1"/"0" rather than booleans; only isSSL
     * interprets mSSL.
     */
    private String mRememberPassword = "0";
    private String mSSL = "0";
    /**
     * converStringToIPList builds maps of this shape, with each address as both key and value.
     * getLocalIPstring joins only the values.
     */
    private HashMap<String, String> mLocalIP = new HashMap<String, String>();
    private String mMycloudnas = "";
    private ArrayList<String> mDdnsList = new ArrayList<String>();
    private String mExternalIP = "";
    private String mLoginRefresh = "";
    private boolean mEnableAutoUpload = false;
    private String mPhotoAutoUploadPath = "";
    private String mPhotoAutoUploadDisplayPath = "";
    private boolean mMonitorFolderServer = false;
    private String mMonitorFolderUploadPath = "";
    private String mMonitorFolderUploadDisplayPath = "";
    private String mOpeninUploadPath = "";
    private String mOpeninUploadDisplayPath = "";
    private boolean mOpeninServer = false;
    private String mNASUid = "";
    private String mFWversion = "";
    private String mQsyncVersion = "";
    private String mFileStationAppVersion = "";
    private String mMAC0 = "";
    private String mModelName = "";
    private String mInternalModelName = "";
    private String mDisplayModelName = "";
    /**
     * The int port fields use -1 as their unset value. The system and web String ports below start
     * as "-1", while mWebDavPort starts empty.
     */
    private int mInternalHttpPort = -1;
    private int mInternalHttpsPort = -1;
    private int mExternalHttpPort = -1;
    private int mExternalHttpsPort = -1;
    private String mSystemPort = "-1";
    private String mSystemSSLPort = "-1";
    private String mWebPort = "-1";
    private String mWebSSLPort = "-1";
    private String mWebDavPort = "";
    private String mLastConnectAddr = "";
    private String mLastConnectPort = "";
    /**
     * -1 is both the starting value and what resetLastConnectionInfo restores.
     */
    private int mLastConnectType = -1;
    /**
     * Per-login state: the addresses already tried and the ones collected. cleanLoginRelatedList
     * replaces both together.
     */
    private HashMap<String, String> mAlreadytryList = new HashMap<String, String>();
    private ArrayList<String> mConnectList = new ArrayList<String>();
    private boolean mUseAutoPort = true;
    private String mUserInputInternalPort = "";
    private String mUserInputExternalPort = "";
    private int mHostUseInputPortMode = 0;
    private boolean mTryDefaultPort = false;
    private boolean mIsGuestLogin = false;
    private boolean mTVRemoteServer = false;
    private boolean mSslCertificatePass = false;
    private boolean mHasSSLLoginPass = false;
    private String mCuid = "";
    private String mQid = "";
    private String mQtoken = "";
    private String mVlinkId = "";
    private String mDeviceId = "";
    private int mMappedLocalPort = -1;
    private boolean mUnknownDomainIP = true;
    private boolean mSameNasConfirmSuccess = false;
    /**
     * Bit set tested by isSupport; the default 0 has no feature bits set.
     */
    private long mSupportFlags = 0L;
    private String mModifiedTime = "";
    private int mBattery = 100;
    private boolean mCharging = true;

    /**
     * Leaves every field at its declared default.
     */
    public QCL_Server() {
    }

    /**
     * Field-by-field copy. Strings and primitives are simply assigned, while the two maps and two
     * lists get new containers. Adding to the copy's connect list therefore leaves the source's
     * list unchanged. A field added to the class must also be added here, or copies keep its
     * default.
     */
    public QCL_Server(QCL_Server src) {
        // A null source yields an instance with all defaults instead of throwing.
        if (src == null) {
            return;
        }
        mID = src.mID;
        mUniqueID = src.mUniqueID;
        mName = src.mName;
        mHost = src.mHost;
        mPort = src.mPort;
        mUsername = src.mUsername;
        mPassword = src.mPassword;
        mRememberPassword = src.mRememberPassword;
        mSSL = src.mSSL;
        mLocalIP = new HashMap<String, String>(src.mLocalIP);
        mMycloudnas = src.mMycloudnas;
        mDdnsList = new ArrayList<String>(src.mDdnsList);
        mExternalIP = src.mExternalIP;
        mLoginRefresh = src.mLoginRefresh;
        mEnableAutoUpload = src.mEnableAutoUpload;
        mPhotoAutoUploadPath = src.mPhotoAutoUploadPath;
        mPhotoAutoUploadDisplayPath = src.mPhotoAutoUploadDisplayPath;
        mMonitorFolderServer = src.mMonitorFolderServer;
        mMonitorFolderUploadPath = src.mMonitorFolderUploadPath;
        mMonitorFolderUploadDisplayPath = src.mMonitorFolderUploadDisplayPath;
        mOpeninUploadPath = src.mOpeninUploadPath;
        mOpeninUploadDisplayPath = src.mOpeninUploadDisplayPath;
        mOpeninServer = src.mOpeninServer;
        mNASUid = src.mNASUid;
        mFWversion = src.mFWversion;
        mQsyncVersion = src.mQsyncVersion;
        mFileStationAppVersion = src.mFileStationAppVersion;
        mMAC0 = src.mMAC0;
        mModelName = src.mModelName;
        mInternalModelName = src.mInternalModelName;
        mDisplayModelName = src.mDisplayModelName;
        mInternalHttpPort = src.mInternalHttpPort;
        mInternalHttpsPort = src.mInternalHttpsPort;
        mExternalHttpPort = src.mExternalHttpPort;
        mExternalHttpsPort = src.mExternalHttpsPort;
        mSystemPort = src.mSystemPort;
        mSystemSSLPort = src.mSystemSSLPort;
        mWebPort = src.mWebPort;
        mWebSSLPort = src.mWebSSLPort;
        mWebDavPort = src.mWebDavPort;
        mLastConnectAddr = src.mLastConnectAddr;
        mLastConnectPort = src.mLastConnectPort;
        mLastConnectType = src.mLastConnectType;
        mAlreadytryList = new HashMap<String, String>(src.mAlreadytryList);
        mConnectList = new ArrayList<String>(src.mConnectList);
        mUseAutoPort = src.mUseAutoPort;
        mUserInputInternalPort = src.mUserInputInternalPort;
        mUserInputExternalPort = src.mUserInputExternalPort;
        mHostUseInputPortMode = src.mHostUseInputPortMode;
        mTryDefaultPort = src.mTryDefaultPort;
        mIsGuestLogin = src.mIsGuestLogin;
        mTVRemoteServer = src.mTVRemoteServer;
        mSslCertificatePass = src.mSslCertificatePass;
        mHasSSLLoginPass = src.mHasSSLLoginPass;
        mCuid = src.mCuid;
        mQid = src.mQid;
        mQtoken = src.mQtoken;
        mVlinkId = src.mVlinkId;
        mDeviceId = src.mDeviceId;
        mMappedLocalPort = src.mMappedLocalPort;
        mUnknownDomainIP = src.mUnknownDomainIP;
        mSameNasConfirmSuccess = src.mSameNasConfirmSuccess;
        mSupportFlags = src.mSupportFlags;
        mModifiedTime = src.mModifiedTime;
        mBattery = src.mBattery;
        mCharging = src.mCharging;
    }

    /**
     * Sets the connection and account fields in one call, as the edit and login pages save them.
     */
    public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
                              String port, String ssl, HashMap<String, String> localIP, String mycloudnas,
                              ArrayList<String> ddnsList, String externalIP, String loginRefresh,
                              boolean enableAutoUpload, String photoAutoUploadPath, String nasUid, String fwVersion,
                              String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort,
                              int externalHttpsPort, String lastConnectAddr, String lastConnectPort,
                              HashMap<String, String> alreadytryList, ArrayList<String> connectList, int lastConnectType) {
        // Each value passes through its own setter, so nulls become empty strings and collections
        // are copied. Fields absent from the parameter list keep their current values, e.g. the
        // unique id, display paths, QID token, support flags and port options.
        setName(name);
        setHost(host);
        setUsername(username);
        setPassword(password);
        setRememberPassword(rememberPassword);
        setPort(port);
        setSSL(ssl);
        setLocalIP(localIP);
        setMycloudnas(mycloudnas);
        setDdnsList(ddnsList);
        setExternalIP(externalIP);
        setLoginRefresh(loginRefresh);
        setEnableAutoUpload(enableAutoUpload);
        setPhotoAutoUploadPath(photoAutoUploadPath);
        setNASUid(nasUid);
        setFWversion(fwVersion);
        setMAC0(mac0);
        setInternalHttpPort(internalHttpPort);
        setInternalHttpsPort(internalHttpsPort);
        setExternalHttpPort(externalHttpPort);
        setExternalHttpsPort(externalHttpsPort);
        setLastConnectAddr(lastConnectAddr);
        setLastConnectPort(lastConnectPort);
        setAlreadytryList(alreadytryList);
        setConnectList(connectList);
        setLastConnectType(lastConnectType);
    }

    /** As above, with the DDNS names given as one comma-separated string. */
    public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
                              String port, String ssl, HashMap<String, String> localIP, String mycloudnas,
                              String ddnsListString, String externalIP, String loginRefresh,
                              boolean enableAutoUpload, String photoAutoUploadPath, String nasUid, String fwVersion,
                              String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort,
                              int externalHttpsPort, String lastConnectAddr, String lastConnectPort,
                              HashMap<String, String> alreadytryList, ArrayList<String> connectList, int lastConnectType) {
        // Only difference from the list overload: the DDNS string is split first, so "a, b"
        // arrives as the two-item list [a, b].
        setServerInfo(name, host, username, password, rememberPassword, port, ssl, localIP, mycloudnas,
                converStringToStringList(ddnsListString), externalIP, loginRefresh, enableAutoUpload,
                photoAutoUploadPath, nasUid, fwVersion, mac0, internalHttpPort, internalHttpsPort, externalHttpPort,
                externalHttpsPort, lastConnectAddr, lastConnectPort, alreadytryList, connectList, lastConnectType);
    }

    // ---- list <-> string forms, as the transfer tables store them ----

    /** "a,b,c" to a list; empty parts are dropped. Null gives an empty list. */
    public ArrayList<String> converStringToStringList(String text) {
        // Always returns a new list, never null; a null input gives an empty one.
        ArrayList<String> list = new ArrayList<String>();
        if (text == null) {
            return list;
        }
        // Example: " a, ,b," splits to " a", " ", "b", because split drops trailing empty parts.
        // Trimming gives "a", "", "b", and the empty item is skipped, so the result is [a, b]. An
        // empty string splits to one empty part and so also gives an empty list.
        for (String part : text.split(LIST_SEPARATOR)) {
            String item = part.trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /** "a,b" to a map holding each address as both key and value. */
    public HashMap<String, String> converStringToIPList(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Duplicates collapse because the address is the key: "x,y,x" gives a map of two entries.
        for (String ip : converStringToStringList(text)) {
            map.put(ip, ip);
        }
        return map;
    }

    /**
     * Skips null and empty items and writes the separator only between kept items. For example,
     * ["a", "", null, "b"] gives "a,b", and an input with no kept items gives "".
     */
    private static String join(Iterable<String> items) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = items.iterator();
        while (it.hasNext()) {
            String item = it.next();
            if (item == null || item.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(LIST_SEPARATOR);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public String getLocalIPstring() {
        // Order follows HashMap iteration over the values, not insertion order. The same addresses
        // can therefore produce a differently ordered string.
        return join(mLocalIP.values());
    }

    public String getDdnsListString() {
        return join(mDdnsList);
    }

    /**
     * Replaces the list wholesale. A null or empty string leaves an empty list.
     */
    public void setDdnsListString(String ddnsList) {
        mDdnsList = converStringToStringList(ddnsList);
    }

    // ---- reset helpers ----

    /** Forgets the addresses tried and found during the last login. */
    public void cleanLoginRelatedList() {
        // Assigns new containers rather than calling clear(). Any map or list a caller got earlier
        // through the getters keeps its old contents and is no longer tied to this server.
        mAlreadytryList = new HashMap<String, String>();
        mConnectList = new ArrayList<String>();
    }

    /**
     * Restores exactly the values these three fields start with.
     */
    public void resetLastConnectionInfo() {
        mLastConnectAddr = "";
        mLastConnectPort = "";
        mLastConnectType = -1;
    }

    /**
     * Only the id and token are cleared; mCuid, mVlinkId and mDeviceId keep their values.
     */
    public void resetQIDInfo() {
        mQid = "";
        mQtoken = "";
    }

    public void updateModifiedTime() {
        // Stamps the current time in the default time zone, always 23 characters wide with
        // Locale.US digits. Two stamps from the same zone therefore sort as strings in time order.
        mModifiedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Sets the stored path and the path shown to the user in one call, so the pair is updated
     * together.
     */
    public void setPhotoAutoUploadAllPath(String path, String displayPath) {
        setPhotoAutoUploadPath(path);
        setPhotoAutoUploadDisplayPath(displayPath);
    }

    public void setMonitorFolderUploadAllPath(String path, String displayPath) {
        setMonitorFolderUploadPath(path);
        setMonitorFolderUploadDisplayPath(displayPath);
    }

    // ---- derived values ----

    public boolean isSSL() {
        // Only the exact string "1" counts; "0", "", " 1" or "true" all give false.
        return "1".equals(mSSL);
    }

    /** The port as a number, or -1 when it is empty or not a number. */
    public int getPortInt() {
        // Surrounding spaces are trimmed first, so " 8080 " gives 8080. "", "abc" or a number
        // beyond int range throw NumberFormatException and give -1. A text such as "-5" parses and
        // is returned as -5.
        try {
            return Integer.parseInt(mPort.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isQGenie() {
        // Case-insensitive search for "qgenie" anywhere in either model name. Locale.US keeps the
        // lowercasing the same whatever the device language.
        return mModelName.toLowerCase(Locale.US).contains("qgenie")
                || mInternalModelName.toLowerCase(Locale.US).contains("qgenie");
    }

    /** A TV remote server: marked so, or at QTS_HOST while the app runs on a TAS device. */
    public boolean isTVRemoteByAuto() {
        // The flag is tested first. QCL_BoxServerUtil.isTASDevice is only called when the flag is
        // false and the host equals QTS_HOST ignoring case.
        return mTVRemoteServer || (QTS_HOST.equalsIgnoreCase(mHost) && QCL_BoxServerUtil.isTASDevice());
    }

    public boolean isSupport(long feature) {
        // True only when every bit of feature is also set in the flags. With flags 6 (binary 110),
        // feature 2 gives true because 6 & 2 = 2. Feature 10 (binary 1010) gives false because 6 &
        // 10 = 2. Feature 0 always gives true.
        return (mSupportFlags & feature) == feature;
    }

    public String getDisplayOpeninUploadPath() {
        // Falls back to the raw upload path when the display path is null or empty.
        return (mOpeninUploadDisplayPath == null || mOpeninUploadDisplayPath.isEmpty()) ? mOpeninUploadPath : mOpeninUploadDisplayPath;
    }

    public String getDisplayMonitorFolderUploadPath() {
        return (mMonitorFolderUploadDisplayPath == null || mMonitorFolderUploadDisplayPath.isEmpty()) ? mMonitorFolderUploadPath : mMonitorFolderUploadDisplayPath;
    }

    /**
     * These three return the fixed constants whatever this server's model or stored paths are; the
     * caller chooses which one applies.
     */
    public String getQsyncDefaultCameraUploadPath() {
        return DEFAULT_QSYNC_CAMERA_UPLOAD_PATH;
    }

    public String getQGenieQsyncDefaultCameraUploadPath() {
        return DEFAULT_QGENIE_QSYNC_CAMERA_UPLOAD_PATH;
    }

    public String getMonitorDefaultCameraUploadPath() {
        return DEFAULT_MONITOR_CAMERA_UPLOAD_PATH;
    }

    // ---- getters and setters ----

    private static String emptyIfNull(String s) {
        // Every String setter calls this.
        return s == null ? "" : s;
    }

    public String getID() { return mID; }
    public void setID(String id) { mID = emptyIfNull(id); }

    public String getUniqueID() { return mUniqueID; }
    public void setUniqueID(String uniqueID) { mUniqueID = emptyIfNull(uniqueID); }

    public String getName() { return mName; }
    public void setName(String name) { mName = emptyIfNull(name); }

    public String getHost() { return mHost; }
    public void setHost(String host) { mHost = emptyIfNull(host); }

    public String getPort() { return mPort; }
    public void setPort(String port) { mPort = emptyIfNull(port); }

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = emptyIfNull(username); }

    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = emptyIfNull(password); }

    /** "1" when the password is remembered, "0" otherwise. */
    public String getDoRememberPassword() { return mRememberPassword; }
    public void setRememberPassword(String rememberPassword) { mRememberPassword = emptyIfNull(rememberPassword); }

    /** "1" for HTTPS, "0" for HTTP. */
    public String getSSL() { return mSSL; }
    public void setSSL(String ssl) { mSSL = emptyIfNull(ssl); }

    /**
     * Returns the stored map itself, not a copy, so changes made through it alter this server. The
     * setter, by contrast, copies its argument.
     */
    public HashMap<String, String> getLocalIP() { return mLocalIP; }
    public void setLocalIP(HashMap<String, String> localIP) {
        mLocalIP = localIP == null ? new HashMap<String, String>() : new HashMap<String, String>(localIP);
    }

    public String getMycloudnas() { return mMycloudnas; }
    public void setMycloudnas(String mycloudnas) { mMycloudnas = emptyIfNull(mycloudnas); }

    public ArrayList<String> getDdnsList() { return mDdnsList; }
    public void setDdnsList(ArrayList<String> ddnsList) {
        // Copies the given list, so later changes by the caller do not reach this server; null
        // becomes an empty list.
        mDdnsList = ddnsList == null ? new ArrayList<String>() : new ArrayList<String>(ddnsList);
    }

    public String getExternalIP() { return mExternalIP; }
    public void setExternalIP(String externalIP) { mExternalIP = emptyIfNull(externalIP); }

    public String getLoginRefresh() { return mLoginRefresh; }
    public void setLoginRefresh(String loginRefresh) { mLoginRefresh = emptyIfNull(loginRefresh); }

    public boolean isEnableAutoUpload() { return mEnableAutoUpload; }
    public void setEnableAutoUpload(boolean enable) { mEnableAutoUpload = enable; }

    public String getPhotoAutoUploadPath() { return mPhotoAutoUploadPath; }
    public void setPhotoAutoUploadPath(String path) { mPhotoAutoUploadPath = emptyIfNull(path); }

    public String getPhotoAutoUploadDisplayPath() { return mPhotoAutoUploadDisplayPath; }
    public void setPhotoAutoUploadDisplayPath(String path) { mPhotoAutoUploadDisplayPath = emptyIfNull(path); }

    public String getDisplayPhotoAutoUploadPath() {
        // Falls back to the raw photo upload path when the display path is empty.
        return mPhotoAutoUploadDisplayPath.isEmpty() ? mPhotoAutoUploadPath : mPhotoAutoUploadDisplayPath;
    }

    public boolean isMonitorFolderServer() { return mMonitorFolderServer; }
    public void setMonitorFolderServer(boolean monitor) { mMonitorFolderServer = monitor; }

    public String getMonitorFolderUploadPath() { return mMonitorFolderUploadPath; }
    public void setMonitorFolderUploadPath(String path) { mMonitorFolderUploadPath = emptyIfNull(path); }

    public String getMonitorFolderUploadDisplayPath() { return mMonitorFolderUploadDisplayPath; }
    public void setMonitorFolderUploadDisplayPath(String path) { mMonitorFolderUploadDisplayPath = emptyIfNull(path); }

    public String getOpeninUploadPath() { return mOpeninUploadPath; }
    public void setOpeninUploadPath(String path) { mOpeninUploadPath = emptyIfNull(path); }

    public String getOpeninUploadDisplayPath() { return mOpeninUploadDisplayPath; }
    public void setOpeninUploadDisplayPath(String path) { mOpeninUploadDisplayPath = emptyIfNull(path); }

    /** True for the server that files opened in from other apps are uploaded to. */
    public boolean isOpeninServer() { return mOpeninServer; }
    public void setOpeninServer(boolean openinServer) { mOpeninServer = openinServer; }

    public String getNASUid() { return mNASUid; }
    public void setNASUid(String nasUid) { mNASUid = emptyIfNull(nasUid); }

    public String getFWversion() { return mFWversion; }
    public void setFWversion(String fwVersion) { mFWversion = emptyIfNull(fwVersion); }

    public String getQsyncVersion() { return mQsyncVersion; }
    public void setQsyncVersion(String version) { mQsyncVersion = emptyIfNull(version); }

    public String getFileStationAppVersion() { return mFileStationAppVersion; }
    public void setFileStationAppVersion(String version) { mFileStationAppVersion = emptyIfNull(version); }

    public String getMAC0() { return mMAC0; }
    public void setMAC0(String mac0) { mMAC0 = emptyIfNull(mac0); }

    public String getModelName() { return mModelName; }
    public void setModelName(String modelName) { mModelName = emptyIfNull(modelName); }

    public String getInternalModelName() { return mInternalModelName; }
    public void setInternalModelName(String modelName) { mInternalModelName = emptyIfNull(modelName); }

    public String getDisplayModelName() { return mDisplayModelName; }
    public void setDisplayModelName(String modelName) { mDisplayModelName = emptyIfNull(modelName); }

    public int getInternalHttpPort() { return mInternalHttpPort; }
    public void setInternalHttpPort(int port) { mInternalHttpPort = port; }

    public int getInternalHttpsPort() { return mInternalHttpsPort; }
    public void setInternalHttpsPort(int port) { mInternalHttpsPort = port; }

    public int getExternalHttpPort() { return mExternalHttpPort; }
    public void setExternalHttpPort(int port) { mExternalHttpPort = port; }

    public int getExternalHttpsPort() { return mExternalHttpsPort; }
    public void setExternalHttpsPort(int port) { mExternalHttpsPort = port; }

    public String getSystemPort() { return mSystemPort; }
    public void setSystemPort(String port) { mSystemPort = emptyIfNull(port); }

    public String getSystemSSLPort() { return mSystemSSLPort; }
    public void setSystemSSLPort(String port) { mSystemSSLPort = emptyIfNull(port); }

    public String getWebPort() { return mWebPort; }
    public void setWebPort(String port) { mWebPort = emptyIfNull(port); }

    public String getWebSSLPort() { return mWebSSLPort; }
    public void setWebSSLPort(String port) { mWebSSLPort = emptyIfNull(port); }

    public String getWebDavPort() { return mWebDavPort; }
    public void setWebDavPort(String port) { mWebDavPort = emptyIfNull(port); }

    public String getLastConnectAddr() { return mLastConnectAddr; }
    public void setLastConnectAddr(String addr) { mLastConnectAddr = emptyIfNull(addr); }

    public String getLastConnectPort() { return mLastConnectPort; }
    public void setLastConnectPort(String port) { mLastConnectPort = emptyIfNull(port); }

    public int getLastConnectType() { return mLastConnectType; }
    public void setLastConnectType(int type) { mLastConnectType = type; }

    /**
     * Like getLocalIP, returns the live map; cleanLoginRelatedList swaps in a new one rather than
     * emptying this one.
     */
    public HashMap<String, String> getAlreadytryList() { return mAlreadytryList; }
    public void setAlreadytryList(HashMap<String, String> list) {
        mAlreadytryList = list == null ? new HashMap<String, String>() : new HashMap<String, String>(list);
    }

    public ArrayList<String> getConnectList() { return mConnectList; }
    public void setConnectList(ArrayList<String> list) {
        // Copies the argument; null becomes an empty list.
        mConnectList = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public boolean isUseAutoPort() { return mUseAutoPort; }
    public void setUseAutoPort(boolean useAutoPort) { mUseAutoPort = useAutoPort; }

    public String getUserInputInternalPort() { return mUserInputInternalPort; }
    public void setUserInputInternalPort(String port) { mUserInputInternalPort = emptyIfNull(port); }

    public String getUserInputExternalPort() { return mUserInputExternalPort; }
    public void setUserInputExternalPort(String port) { mUserInputExternalPort = emptyIfNull(port); }

    public int getHostUseInputPortMode() { return mHostUseInputPortMode; }
    public void setHostUseInputPortMode(int mode) { mHostUseInputPortMode = mode; }

    public boolean isTryDefaultPort() { return mTryDefaultPort; }
    public void setTryDefaultPort(boolean tryDefaultPort) { mTryDefaultPort = tryDefaultPort; }

    public boolean isGuestLogin() { return mIsGuestLogin; }
    public void setIsGuestLogin(boolean guest) { mIsGuestLogin = guest; }

    public boolean isTVRemoteServer() { return mTVRemoteServer; }
    public void setTVRemoteServer(boolean tvRemote) { mTVRemoteServer = tvRemote; }

    public boolean isSslCertificatePass() { return mSslCertificatePass; }
    public void setSslCertificatePass(boolean pass) { mSslCertificatePass = pass; }

    public boolean isHasSSLLoginPass() { return mHasSSLLoginPass; }
    public void setHasSSLLoginPass(boolean pass) { mHasSSLLoginPass = pass; }

    public String getCuid() { return mCuid; }
    public void setCuid(String cuid) { mCuid = emptyIfNull(cuid); }

    public String getQid() { return mQid; }
    public void setQid(String qid) { mQid = emptyIfNull(qid); }

    public String getQtoken() { return mQtoken; }
    public void setQtoken(String qtoken) { mQtoken = emptyIfNull(qtoken); }

    public String getVlinkId() { return mVlinkId; }
    public void setVlinkId(String vlinkId) { mVlinkId = emptyIfNull(vlinkId); }

    public String getDeviceId() { return mDeviceId; }
    public void setDeviceId(String deviceId) { mDeviceId = emptyIfNull(deviceId); }

    public int getMappedLocalPort() { return mMappedLocalPort; }
    public void setMappedLocalPort(int port) { mMappedLocalPort = port; }

    public boolean isUnknownDomainIP() { return mUnknownDomainIP; }
    public void setUnknownDomainIP(boolean unknown) { mUnknownDomainIP = unknown; }

    public boolean isSameNasConfirmSuccess() { return mSameNasConfirmSuccess; }
    public void setSameNasConfirmSuccess(boolean success) { mSameNasConfirmSuccess = success; }

    public long getSupportFlags() { return mSupportFlags; }
    /**
     * Replaces all flags at once. To add one feature bit, combine it with getSupportFlags before
     * calling this.
     */
    public void setSupportFlags(long flags) { mSupportFlags = flags; }

    public String getModifiedTime() { return mModifiedTime; }
    public void setModifiedTime(String time) { mModifiedTime = emptyIfNull(time); }

    /** Battery level of a portable (TOGO) device; 100 for servers without a battery. */
    public int getBattery() { return mBattery; }
    /**
     * Stored without any range check.
     */
    public void setBattery(int battery) { mBattery = battery; }

    /** True while a portable device is charging; always true for servers without a battery. */
    public boolean isCharging() { return mCharging; }
    public void setCharging(boolean charging) { mCharging = charging; }

    // ---- Parcelable ----

    protected QCL_Server(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
        // names, so a reordered or one-sided field shifts every later value.
        mID = in.readString();
        mUniqueID = in.readString();
        mName = in.readString();
        mHost = in.readString();
        mPort = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mRememberPassword = in.readString();
        mSSL = in.readString();
        // The two maps use the count-then-pairs layout shared by readMap and writeMap.
        mLocalIP = readMap(in);
        mMycloudnas = in.readString();
        mDdnsList = in.createStringArrayList();
        mExternalIP = in.readString();
        mLoginRefresh = in.readString();
        // Booleans travel as ints: any nonzero value reads as true, matching the 1/0 written.
        mEnableAutoUpload = in.readInt() != 0;
        mPhotoAutoUploadPath = in.readString();
        mPhotoAutoUploadDisplayPath = in.readString();
        mMonitorFolderServer = in.readInt() != 0;
        mMonitorFolderUploadPath = in.readString();
        mMonitorFolderUploadDisplayPath = in.readString();
        mOpeninUploadPath = in.readString();
        mOpeninUploadDisplayPath = in.readString();
        mOpeninServer = in.readInt() != 0;
        mNASUid = in.readString();
        mFWversion = in.readString();
        mQsyncVersion = in.readString();
        mFileStationAppVersion = in.readString();
        mMAC0 = in.readString();
        mModelName = in.readString();
        mInternalModelName = in.readString();
        mDisplayModelName = in.readString();
        mInternalHttpPort = in.readInt();
        mInternalHttpsPort = in.readInt();
        mExternalHttpPort = in.readInt();
        mExternalHttpsPort = in.readInt();
        mSystemPort = in.readString();
        mSystemSSLPort = in.readString();
        mWebPort = in.readString();
        mWebSSLPort = in.readString();
        mWebDavPort = in.readString();
        mLastConnectAddr = in.readString();
        mLastConnectPort = in.readString();
        mLastConnectType = in.readInt();
        mAlreadytryList = readMap(in);
        mConnectList = in.createStringArrayList();
        mUseAutoPort = in.readInt() != 0;
        mUserInputInternalPort = in.readString();
        mUserInputExternalPort = in.readString();
        mHostUseInputPortMode = in.readInt();
        mTryDefaultPort = in.readInt() != 0;
        mIsGuestLogin = in.readInt() != 0;
        mTVRemoteServer = in.readInt() != 0;
        mSslCertificatePass = in.readInt() != 0;
        mHasSSLLoginPass = in.readInt() != 0;
        mCuid = in.readString();
        mQid = in.readString();
        mQtoken = in.readString();
        mVlinkId = in.readString();
        mDeviceId = in.readString();
        mMappedLocalPort = in.readInt();
        mUnknownDomainIP = in.readInt() != 0;
        mSameNasConfirmSuccess = in.readInt() != 0;
        // mSupportFlags is the only long, so it must be read with readLong to match writeLong.
        mSupportFlags = in.readLong();
        mModifiedTime = in.readString();
        mBattery = in.readInt();
        mCharging = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above, so change both
        // together.
        dest.writeString(mID);
        dest.writeString(mUniqueID);
        dest.writeString(mName);
        dest.writeString(mHost);
        dest.writeString(mPort);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mRememberPassword);
        dest.writeString(mSSL);
        // Maps go through writeMap, lists through writeStringList, each matching its reader on the
        // other side.
        writeMap(dest, mLocalIP);
        dest.writeString(mMycloudnas);
        dest.writeStringList(mDdnsList);
        dest.writeString(mExternalIP);
        dest.writeString(mLoginRefresh);
        dest.writeInt(mEnableAutoUpload ? 1 : 0);
        dest.writeString(mPhotoAutoUploadPath);
        dest.writeString(mPhotoAutoUploadDisplayPath);
        dest.writeInt(mMonitorFolderServer ? 1 : 0);
        dest.writeString(mMonitorFolderUploadPath);
        dest.writeString(mMonitorFolderUploadDisplayPath);
        dest.writeString(mOpeninUploadPath);
        dest.writeString(mOpeninUploadDisplayPath);
        dest.writeInt(mOpeninServer ? 1 : 0);
        dest.writeString(mNASUid);
        dest.writeString(mFWversion);
        dest.writeString(mQsyncVersion);
        dest.writeString(mFileStationAppVersion);
        dest.writeString(mMAC0);
        dest.writeString(mModelName);
        dest.writeString(mInternalModelName);
        dest.writeString(mDisplayModelName);
        dest.writeInt(mInternalHttpPort);
        dest.writeInt(mInternalHttpsPort);
        dest.writeInt(mExternalHttpPort);
        dest.writeInt(mExternalHttpsPort);
        dest.writeString(mSystemPort);
        dest.writeString(mSystemSSLPort);
        dest.writeString(mWebPort);
        dest.writeString(mWebSSLPort);
        dest.writeString(mWebDavPort);
        dest.writeString(mLastConnectAddr);
        dest.writeString(mLastConnectPort);
        dest.writeInt(mLastConnectType);
        writeMap(dest, mAlreadytryList);
        dest.writeStringList(mConnectList);
        dest.writeInt(mUseAutoPort ? 1 : 0);
        dest.writeString(mUserInputInternalPort);
        dest.writeString(mUserInputExternalPort);
        dest.writeInt(mHostUseInputPortMode);
        dest.writeInt(mTryDefaultPort ? 1 : 0);
        dest.writeInt(mIsGuestLogin ? 1 : 0);
        dest.writeInt(mTVRemoteServer ? 1 : 0);
        dest.writeInt(mSslCertificatePass ? 1 : 0);
        dest.writeInt(mHasSSLLoginPass ? 1 : 0);
        dest.writeString(mCuid);
        dest.writeString(mQid);
        dest.writeString(mQtoken);
        dest.writeString(mVlinkId);
        dest.writeString(mDeviceId);
        dest.writeInt(mMappedLocalPort);
        dest.writeInt(mUnknownDomainIP ? 1 : 0);
        dest.writeInt(mSameNasConfirmSuccess ? 1 : 0);
        dest.writeLong(mSupportFlags);
        dest.writeString(mModifiedTime);
        dest.writeInt(mBattery);
        dest.writeInt(mCharging ? 1 : 0);
    }

    /**
     * Layout: the entry count, then each key and value string in the map's iteration order.
     */
    private static void writeMap(Parcel dest, HashMap<String, String> map) {
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    private static HashMap<String, String> readMap(Parcel in) {
        // The count comes first so the loop knows how many pairs to read.
        int size = in.readInt();
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the first readString is the key and the
            // second the value, matching writeMap.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android reads this static CREATOR field to rebuild the object from a Parcel on the receiving
     * side.
     */
    public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
        @Override
        public QCL_Server createFromParcel(Parcel in) {
            return new QCL_Server(in);
        }

        @Override
        public QCL_Server[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new QCL_Server[size];
        }
    };
}
