package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmetro.debugtools.DebugLog;

/**
 * Network state of the device. networkIsAvailable(Context) reads the current state and keeps it;
 * isAvailable() and getConnectiveType() give what the last check found.
 */
public class QCL_NetworkCheck {
    public static final int TYPE_NONE = 0;
    /** Wi-Fi, and also Ethernet: both are unmetered local connections. */
    public static final int TYPE_WIFI = 2;
    /** Mobile data and any other connection. */
    public static final int TYPE_MOBILE = 3;

    private static boolean mAvailable = false;
    private static int mConnectiveType = TYPE_NONE;

    public static boolean networkIsAvailable(Context context) {
        boolean available = false;
        int type = TYPE_NONE;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                available = true;
                int t = info.getType();
                type = (t == ConnectivityManager.TYPE_WIFI || t == ConnectivityManager.TYPE_ETHERNET) ? TYPE_WIFI : TYPE_MOBILE;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        mAvailable = available;
        mConnectiveType = type;
        return available;
    }

    public static boolean isAvailable() {
        return mAvailable;
    }

    /** TYPE_NONE, TYPE_WIFI or TYPE_MOBILE as found by the last networkIsAvailable call. */
    public static int getConnectiveType() {
        return mConnectiveType;
    }
}
