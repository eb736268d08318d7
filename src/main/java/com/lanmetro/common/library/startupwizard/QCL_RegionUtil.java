package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The region the device is used in.
 */
public class QCL_RegionUtil {
    /**
     * The region chosen in the startup wizard (QBU_STARTUP_WIZARD / region_in_china); before a
     * choice, true when the mobile network's, else the SIM's, else the locale's country is China.
     */
    public static boolean isInChina(Context context) {
        SharedPreferences chosen = context.getSharedPreferences("QBU_STARTUP_WIZARD", Context.MODE_PRIVATE);
        if (chosen.contains("region_in_china")) {
            return chosen.getBoolean("region_in_china", false);
        }
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
                if (country == null || country.isEmpty()) {
                    country = tm.getSimCountryIso();
                }
            }
        } catch (Exception e) {
            country = "";
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
