package com.lanmetro.common.library.datastruct.multizone;

/**
 * An entry of the audio output list: its id, shown name and output type (e.g. "Nas dlna device").
 */
public class QCL_BaseMultizoneInfo {
    private String mBaseDeviceID = "";
    private String mBaseDeviceName = "";
    private String mBaseDeviceType = "";

    public String getBaseDeviceID() { return mBaseDeviceID; }
    public void setBaseDeviceID(String id) { mBaseDeviceID = id == null ? "" : id; }

    public String getBaseDeviceName() { return mBaseDeviceName; }
    public void setBaseDeviceName(String name) { mBaseDeviceName = name == null ? "" : name; }

    public String getBaseDeviceType() { return mBaseDeviceType; }
    public void setBaseDeviceType(String type) { mBaseDeviceType = type == null ? "" : type; }
}
