package com.lanmetro.common.library.datastruct.multizone;

/**
 * A media renderer the server can play to (DLNA, AirPlay, ...): its id, name and type (its id and
 * name are also its output-list id and name; its output-list type is made from its type and subtype),
 * address, volume range, whether it is active, and its player status.
 */
public class QCL_RenderDeviceInfo extends QCL_BaseMultizoneInfo {
    private String mDeviceID = "";
    private String mDeviceName = "";
    private String mDeviceType = "";
    private String mDeviceSubtype = "";
    private String mType = "";
    private String mIp = "";
    private String mMac = "";
    private String mMaxVolume = "";
    private String mActive = "";
    private QCL_DmcPlayerStatus mDmcPlayerStatus = null;

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public String getDeviceID() { return mDeviceID; }
    public void setDeviceID(String id) { mDeviceID = emptyIfNull(id); setBaseDeviceID(id); }

    public String getDeviceName() { return mDeviceName; }
    public void setDeviceName(String name) { mDeviceName = emptyIfNull(name); setBaseDeviceName(name); }

    public String getDeviceType() { return mDeviceType; }
    public void setDeviceType(String type) { mDeviceType = emptyIfNull(type); setBaseDeviceType(outputType()); }

    public String getDeviceSubtype() { return mDeviceSubtype; }
    public void setDeviceSubtype(String subtype) { mDeviceSubtype = emptyIfNull(subtype); setBaseDeviceType(outputType()); }

    /**
     * The output-list type that the players switch on (CommonResource.getMultizoneOutputMode): type "DLNA" gives
     * "Nas dlna device", type "ALSA" with subtype "HDMI" gives "Nas alsa hdmi device".
     */
    private String outputType() {
        return "Nas " + (mDeviceType + (mDeviceSubtype.isEmpty() ? "" : " " + mDeviceSubtype)).toLowerCase() + " device";
    }

    public String getType() { return mType; }
    public void setType(String type) { mType = emptyIfNull(type); }

    public String getIp() { return mIp; }
    public void setIp(String ip) { mIp = emptyIfNull(ip); }

    public String getMac() { return mMac; }
    public void setMac(String mac) { mMac = emptyIfNull(mac); }

    public String getMaxVolume() { return mMaxVolume; }
    public void setMaxVolume(String maxVolume) { mMaxVolume = emptyIfNull(maxVolume); }

    /** "true" while the renderer is in use. */
    public String getActive() { return mActive; }
    public void setActive(String active) { mActive = emptyIfNull(active); }

    public QCL_DmcPlayerStatus getDmcPlayerStatus() { return mDmcPlayerStatus; }
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus status) { mDmcPlayerStatus = status; }
}
