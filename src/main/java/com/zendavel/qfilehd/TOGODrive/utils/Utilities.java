package com.zendavel.qfilehd.TOGODrive.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.text.Spanned;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;

import java.nio.charset.Charset;

/**
 * Helpers of the travel drive screens: the drive's address, checks of what the user types
 * (addresses, netmasks, SSID, Wi-Fi keys, admin password), and texts.
 */
public class Utilities {
    /**
     * The name and port of the drive as a NAS.
     */
    public static String HostName = "";
    public static String HostPort = "";

    /**
     * Where the drive's settings are reached, built by setBaseURI from Device.DriveWebURL (or
     * Device.DriveIP) and Device.DriveWebPort, for example "http://10.10.10.254:80".
     */
    public static String BaseURI = "";

    /**
     * Lets through only printable ASCII, the characters a Wi-Fi key may hold.
     */
    public static final InputFilter alphabetFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= 0x20 && c <= 0x7E) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        }
    };

    public static void setBaseURI() {
        String base = Device.DriveWebURL != null && Device.DriveWebURL.length() > 0
                ? Device.DriveWebURL : "http://" + Device.DriveIP;
        if (Device.DriveWebPort != null && Device.DriveWebPort.length() > 0) {
            base += ":" + Device.DriveWebPort;
        }
        BaseURI = base;
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes; "" when none.
     */
    public static String getCurrentSsid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            if (info == null || info.getSSID() == null) {
                return "";
            }
            String ssid = info.getSSID();
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid;
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }

    /**
     * A MAC address as 12 hex digits in six upper-case pairs joined by ':', whatever separators
     * it came with ("00-08-9b-aa-bb-cc" gives "00:08:9B:AA:BB:CC"); "" when it is not one.
     */
    public static String getMacFromBssid(String bssid) {
        if (bssid == null) {
            return "";
        }
        String hex = bssid.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (hex.length() != 12) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                mac.append(':');
            }
            mac.append(hex, i, i + 2);
        }
        return mac.toString();
    }

    /**
     * Compares dotted versions number by number ("1.10.2" is above "1.9"); a missing part counts
     * as 0 and digits are read from the start of each part. Above 0 when a is newer than b.
     */
    public static int compareFirmwareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? leadingNumber(pa[i]) : 0;
            int nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * A size given in KB as text, for example 1536 gives "1.5 MB".
     */
    public static String readableFileSizeFromKB(Context context, long sizeInKB) {
        return QCL_FileSizeConvert.convertToStringRepresentation(context, sizeInKB * 1024);
    }

    /**
     * An IPv4 address written as four numbers from 0 to 255.
     */
    public static boolean checkValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * The prefix length of a netmask ("255.255.255.0" gives 24); -1 when it is no netmask.
     */
    public static int convertNetmaskToCIDR(String netmask) {
        if (!checkValidIp(netmask)) {
            return -1;
        }
        long mask = 0;
        for (String part : netmask.split("\\.")) {
            mask = (mask << 8) | Integer.parseInt(part);
        }
        int cidr = Long.bitCount(mask);
        long expected = cidr == 0 ? 0 : (0xFFFFFFFFL << (32 - cidr)) & 0xFFFFFFFFL;
        return mask == expected ? cidr : -1;
    }

    /**
     * The netmask of a prefix length (24 gives "255.255.255.0").
     */
    public static String convertCIDRToNetmask(int cidr) {
        long mask = cidr <= 0 ? 0 : (0xFFFFFFFFL << (32 - Math.min(cidr, 32))) & 0xFFFFFFFFL;
        return ((mask >> 24) & 0xFF) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
    }

    /**
     * "" when the SSID can be used: 1 to 32 bytes of printable text; otherwise the reason.
     */
    public static String checkSSIDValid(Context context, String ssid) {
        byte[] bytes = ssid == null ? new byte[0] : ssid.getBytes(Charset.forName("UTF-8"));
        if (bytes.length == 0 || bytes.length > 32 || !isPrintableAscii(ssid)) {
            return context.getString(R.string.qfa_ssid_invalid);
        }
        return "";
    }

    /**
     * "" when the key fits WPA-PSK: 8 to 63 printable characters, or 64 hex digits; otherwise
     * the rule.
     */
    public static String valid_wl_sec_wpa_psk_key(String key, Context context) {
        if (key != null && ((key.length() >= 8 && key.length() <= 63 && isPrintableAscii(key))
                || key.matches("[0-9A-Fa-f]{64}"))) {
            return "";
        }
        return context.getString(R.string.wpa_hint);
    }

    /**
     * "" when the key fits WEP: 5 or 13 printable characters, or 10 or 26 hex digits; otherwise
     * the rule.
     */
    public static String valid_wl_sec_wep_key(String key, Context context) {
        if (key != null && (((key.length() == 5 || key.length() == 13) && isPrintableAscii(key))
                || key.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}"))) {
            return "";
        }
        return context.getString(R.string.qfa_wep_key_hint);
    }

    /**
     * "" when the new admin password can be set; otherwise the reason: it is empty, the two
     * entries differ, it is still "admin", or it is longer than 32 characters or holds other than
     * printable characters without spaces.
     */
    public static String isAdminPasswordVaild(String password, String retype, Context context) {
        if (password == null || password.length() == 0) {
            return context.getString(R.string.noPassword);
        }
        if (!password.equals(retype)) {
            return context.getString(R.string.retype_password_not_same);
        }
        if (password.equalsIgnoreCase("admin")) {
            return context.getString(R.string.please_change_admin_pw);
        }
        if (password.length() > 32 || !isPrintableAscii(password) || password.contains(" ")) {
            return context.getString(R.string.password_illegal);
        }
        return "";
    }

    private static boolean isPrintableAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }
}
