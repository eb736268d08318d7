package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * What a quick probe of a server address found out (QBW_LoginHelper.checkUrlIsExist): the
 * firmware version, the server's cuid and how it compared with the saved one, and the target of
 * an HTTP to HTTPS redirect.
 */
public class QBW_QuickLoginInfo {
    /** The cuid was not compared (the answer or the saved server has none). */
    public static final int CHECK_CUID_IS_BYPASS = 0;
    /** The answered cuid is the saved server's. */
    public static final int CHECK_CUID_IS_SUCCESS = 1;

    private String mNasFirmware = "";
    private String mCuid = "";
    private int mCheckCuidStatus = CHECK_CUID_IS_BYPASS;
    private String mRedirectIpAddress = "";
    private String mRedirectPort = "";

    public String getNasFirmware() {
        return mNasFirmware;
    }

    public void setNasFirmware(String nasFirmware) {
        mNasFirmware = nasFirmware;
    }

    public String getCuid() {
        return mCuid;
    }

    public void setCuid(String cuid) {
        mCuid = cuid;
    }

    public int getCheckCuidStatus() {
        return mCheckCuidStatus;
    }

    public void setCheckCuidStatus(int checkCuidStatus) {
        mCheckCuidStatus = checkCuidStatus;
    }

    public String getRedirectIpAddress() {
        return mRedirectIpAddress;
    }

    public void setRedirectIpAddress(String redirectIpAddress) {
        mRedirectIpAddress = redirectIpAddress;
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        mRedirectPort = redirectPort;
    }
}
