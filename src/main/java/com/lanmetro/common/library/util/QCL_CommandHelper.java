package com.lanmetro.common.library.util;

import android.content.Context;

/**
 * Values sent with requests to the server.
 */
public class QCL_CommandHelper {
    /** The app's name for the User-Agent header: its label without spaces, else its package name. */
    public static String getAPPUserAgentName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            if (label != null && label.length() > 0) {
                return label.toString().replace(" ", "");
            }
        } catch (Exception e) {
            // the package name below
        }
        return context.getPackageName();
    }
}
