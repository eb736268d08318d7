package com.lanmetro.common.library.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Byte counts as text ("512 B", "1.5 KB", "200 MB", "1 GB": 1024-based, at most two decimals) and
 * the total size of a file or folder tree.
 */
public class QCL_FileSizeConvert {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    public static String convertToStringRepresentation(Context context, long bytes) {
        if (bytes < 0) {
            bytes = 0;
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + UNITS[unit];
    }

    /** Size of a file, or the summed size of all files under a folder; 0 for a missing path. */
    public static long getFileListSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getFileListSize(child);
            }
        }
        return total;
    }
}
