package com.lanmetro.common.library.util;

/**
 * Compares server firmware versions such as "4.3.6" or "4.2.0.20160111": the dot-separated
 * numbers are compared in order, a missing number counts as 0, and anything after the digits of a
 * part (e.g. "6beta") is ignored.
 */
public class QCL_FirmwareParserUtil {

    /**
     * Returns 1 when firmware is newer than base, 0 when equal, -1 when older. An empty or null
     * firmware is older than any base.
     */
    public static int compareNASFWversion(String base, String firmware) {
        if (firmware == null || firmware.trim().isEmpty()) {
            return -1;
        }
        int[] b = parse(base);
        int[] f = parse(firmware);
        int n = Math.max(b.length, f.length);
        for (int i = 0; i < n; i++) {
            int bv = i < b.length ? b[i] : 0;
            int fv = i < f.length ? f[i] : 0;
            if (fv != bv) {
                return fv > bv ? 1 : -1;
            }
        }
        return 0;
    }

    /** True when firmware is base or newer. */
    public static boolean validNASFWversion(String base, String firmware) {
        return compareNASFWversion(base, firmware) >= 0;
    }

    private static int[] parse(String version) {
        if (version == null) {
            return new int[0];
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            int end = 0;
            while (end < p.length() && Character.isDigit(p.charAt(end))) {
                end++;
            }
            try {
                numbers[i] = end == 0 ? 0 : Integer.parseInt(p.substring(0, end));
            } catch (NumberFormatException e) {
                numbers[i] = Integer.MAX_VALUE;
            }
        }
        return numbers;
    }
}
