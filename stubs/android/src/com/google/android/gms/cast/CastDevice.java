/*
 * Stand-in for the Google Cast SDK's CastDevice, which can't be had here. No network is searched:
 * the list of devices found is empty unless a test adds a device.
 */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class CastDevice {
    private static final List<CastDevice> sAvailableDevices = new ArrayList<CastDevice>();

    private final String mDeviceId;
    private final String mFriendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    /** The Cast devices found on the network. */
    public static synchronized List<CastDevice> getAvailableDevices() {
        return new ArrayList<CastDevice>(sAvailableDevices);
    }

    public static synchronized void addAvailableDevice(CastDevice device) {
        sAvailableDevices.add(device);
    }

    public static synchronized void removeAvailableDevice(CastDevice device) {
        sAvailableDevices.remove(device);
    }
}
