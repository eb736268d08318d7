package com.lanmetro.common.library.util;

import android.os.Build;

/**
 * Which CPU instruction sets (ABIs) the device runs.
 */
public class QCL_ABI_Helper {
    public static boolean isSupported(String abi) {
        if (abi == null) {
            return false;
        }
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String a : abis) {
                if (abi.equalsIgnoreCase(a)) {
                    return true;
                }
            }
        }
        return abi.equalsIgnoreCase(Build.CPU_ABI) || abi.equalsIgnoreCase(Build.CPU_ABI2);
    }
}
