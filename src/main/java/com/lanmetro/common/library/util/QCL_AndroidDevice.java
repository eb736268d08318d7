package com.lanmetro.common.library.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identity of this device.
 */
public class QCL_AndroidDevice {
    /** The device's ANDROID_ID, or "" when it can't be read. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
