package com.zendavel.qfilehd.TOGODrive.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.StrictMode;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The travel drive's settings, read and written over HTTP at Utilities.BaseURI (built from the
 * fields below). Every call answers JSON: a read gives an object whose fields become the map
 * (whole numbers as Long), a write gives {"status":1} when the drive took it. A read that gets no
 * answer gives null.
 *
 * Reads: GET /togo/status (model "TOGO", mac, firmware, battery, charging), /togo/wan,
 * /togo/lan, /togo/wlan, /togo/internet, /togo/storage, /togo/wisp (field "list"),
 * /togo/firmware (the newest firmware: version, url).
 * Writes: POST /togo/wan (mode dhcp, static, pppoe, 3g, smartphone and their values),
 * /togo/wisp/connect, /togo/wisp/forget, /togo/firmware (url: install it), /togo/wlan (ssid, or key), /togo/admin (password),
 * /togo/date (time, in seconds, and mac), /togo/reboot, /togo/reset, /togo/eject (disk), and
 * /togo/thumbnail?path= (a JPEG body; ThumbnailUploader).
 */
public class Device {
    public static String DriveIP = "";
    public static String DriveWebPort = "";
    public static String DriveWebURL = "";
    public static String DriveMacAddr = "";

    /**
     * What getBaterryStatus gives when the drive does not answer.
     */
    public static final int BATTERY_UNKNOWN = 1234567890;

    private static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * The settings screens call the drive from the main thread; this lets them.
     */
    public static void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static boolean isTOGOBox() {
        return isTOGOBoxWithTimeout(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Whether a travel drive answers at the drive's address, and, when its MAC address is known,
     * that it is that drive.
     */
    public static boolean isTOGOBoxWithTimeout(int timeoutMs) {
        HashMap<String, Object> status = read("/togo/status", timeoutMs);
        if (status == null || !"TOGO".equals(String.valueOf(status.get("model")))) {
            return false;
        }
        if (DriveMacAddr == null || DriveMacAddr.length() == 0) {
            return true;
        }
        return DriveMacAddr.equalsIgnoreCase(Utilities.getMacFromBssid(String.valueOf(status.get("mac"))));
    }

    public static int getBaterryStatus() {
        return getBaterryStatusWithTimeout(DEFAULT_TIMEOUT_MS);
    }

    /**
     * The battery level in percent, or BATTERY_UNKNOWN.
     */
    public static int getBaterryStatusWithTimeout(int timeoutMs) {
        HashMap<String, Object> status = read("/togo/status", timeoutMs);
        if (status == null || !(status.get("battery") instanceof Long)) {
            return BATTERY_UNKNOWN;
        }
        return ((Long) status.get("battery")).intValue();
    }

    public static boolean isCharging() {
        HashMap<String, Object> status = read("/togo/status", DEFAULT_TIMEOUT_MS);
        return status != null && Long.valueOf(1).equals(status.get("charging"));
    }

    /**
     * The drive's firmware version; "" when it does not answer.
     */
    public static String getFirmwareVersion() {
        HashMap<String, Object> status = read("/togo/status", DEFAULT_TIMEOUT_MS);
        return status != null && status.get("firmware") != null ? status.get("firmware").toString() : "";
    }

    /**
     * "wan_prototype" (dhcp, static, pppoe, wisp, wwan, htc, iphone), "wan_ip", "wan_mask" (prefix
     * length), "wan_gateway", "wan_dns", "wan_wisp_ssid".
     */
    public static HashMap<String, Object> getWANInfo() {
        return getWANInfoWithTimeout(DEFAULT_TIMEOUT_MS);
    }

    public static HashMap<String, Object> getWANInfoWithTimeout(int timeoutMs) {
        return read("/togo/wan", timeoutMs);
    }

    /**
     * "lan_address", "lan_netmask" (prefix length).
     */
    public static HashMap<String, Object> getLANInfoWithTimeout(int timeoutMs) {
        return read("/togo/lan", timeoutMs);
    }

    /**
     * "wl_ssid", "wl_security_mode" (disabled, wep, psk, psk2).
     */
    public static HashMap<String, Object> getWLANInfo() {
        return read("/togo/wlan", DEFAULT_TIMEOUT_MS);
    }

    /**
     * "type" (ethernet, wisp, usb), "address", "status".
     */
    public static HashMap<String, String> getInternetConnectionInfo() {
        return getInternetConnectionInfoWithTimeout(DEFAULT_TIMEOUT_MS);
    }

    public static HashMap<String, String> getInternetConnectionInfoWithTimeout(int timeoutMs) {
        HashMap<String, Object> info = read("/togo/internet", timeoutMs);
        if (info == null) {
            return null;
        }
        HashMap<String, String> texts = new HashMap<String, String>();
        for (String key : info.keySet()) {
            texts.put(key, String.valueOf(info.get(key)));
        }
        return texts;
    }

    /**
     * For "usb", "card" and "inter" (internal): 0 not plugged, -1 not supported, 1 mounted, 2 read
     * only; with "_free" and "_total" their sizes in KB.
     */
    public static HashMap<String, Object> getStorageInfo() {
        return read("/togo/storage", DEFAULT_TIMEOUT_MS);
    }

    /**
     * The wireless networks the drive sees or has saved, each with "wisp_ssid", "wisp_bssid",
     * "wisp_security_mode" (NONE, WEP, WPAPSK/..., WPA2PSK/...) and, for a saved one,
     * "wisp_status" (connected or saved). Empty when the drive does not answer.
     */
    public static ArrayList<HashMap<String, Object>> getAllWISP() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String answer = request("GET", "/togo/wisp", null, DEFAULT_TIMEOUT_MS);
        if (answer == null) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(answer).getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return list;
    }

    /**
     * Joins the network of the list entry; key is Base64 text, as the screen encodes it.
     */
    public static boolean setWISPNew(HashMap<String, Object> item, String securityMode, String key, String cipher) {
        return write("/togo/wisp/connect", "ssid", String.valueOf(item.get("wisp_ssid")),
                "bssid", String.valueOf(item.get("wisp_bssid")), "security", securityMode,
                "key", key, "cipher", cipher);
    }

    public static boolean fogetWISP(String ssid, String bssid) {
        return write("/togo/wisp/forget", "ssid", ssid, "bssid", bssid);
    }

    public static boolean setWAN_DHCP() {
        return write("/togo/wan", "mode", "dhcp");
    }

    public static boolean setWAN_Static(String ip, String cidr, String gateway, String dns1, String dns2) {
        return write("/togo/wan", "mode", "static", "ip", ip, "mask", cidr, "gateway", gateway, "dns1", dns1, "dns2", dns2);
    }

    public static boolean setWAN_PPPoE(String username, String password) {
        return write("/togo/wan", "mode", "pppoe", "username", username, "password", password);
    }

    public static boolean setWAN_3G(String apn, String pin, String dialNumber) {
        return write("/togo/wan", "mode", "3g", "apn", apn, "pin", pin, "dial", dialNumber);
    }

    /**
     * Internet through a phone on USB: an Android phone, or else an iPhone.
     */
    public static boolean setWAN_SmartPhone(boolean android) {
        return write("/togo/wan", "mode", "smartphone", "phone", android ? "android" : "iphone");
    }

    /**
     * The name of the drive's own Wi-Fi network.
     */
    public static boolean setSSID(String ssid) {
        return write("/togo/wlan", "ssid", ssid);
    }

    /**
     * The drive's Wi-Fi key and admin password; an empty one is left as it is.
     */
    public static boolean setWiFiSecAndAdminPw(String wifiKey, String adminPassword) {
        boolean ok = true;
        if (wifiKey != null && wifiKey.length() > 0) {
            ok = write("/togo/wlan", "key", wifiKey);
        }
        if (adminPassword != null && adminPassword.length() > 0) {
            ok = write("/togo/admin", "password", adminPassword) && ok;
        }
        return ok;
    }

    /**
     * The newest firmware that the drive can install: "version" and "url"; null when it does not
     * answer.
     */
    public static HashMap<String, String> getLatestFirmwareInfo() {
        HashMap<String, Object> info = read("/togo/firmware", DEFAULT_TIMEOUT_MS);
        if (info == null) {
            return null;
        }
        HashMap<String, String> texts = new HashMap<String, String>();
        for (String key : info.keySet()) {
            texts.put(key, String.valueOf(info.get(key)));
        }
        return texts;
    }

    /**
     * Has the drive fetch the firmware at url and install it.
     */
    public static boolean upgradeFirmware(String url) {
        return write("/togo/firmware", "url", url);
    }

    public static boolean setAdminPassword(String password) {
        return write("/togo/admin", "password", password);
    }

    public static boolean ejectDisk(String disk) {
        return write("/togo/eject", "disk", disk);
    }

    /**
     * Sets the clock of the drive at host:port to the phone's time; the MAC address tells the
     * drive which one is meant.
     */
    public static boolean setDate(String host, String port, String mac) {
        String body = "time=" + (System.currentTimeMillis() / 1000) + "&mac=" + Utilities.getMacFromBssid(mac);
        return "1".equals(statusOf(request("http://" + host + ":" + port, "POST", "/togo/date", body, DEFAULT_TIMEOUT_MS)));
    }

    public static boolean rebootDeviceWithTimeout(int timeoutMs) {
        return "1".equals(statusOf(request("POST", "/togo/reboot", "", timeoutMs)));
    }

    public static boolean factoryResetDeviceWithTimeout(int timeoutMs) {
        return "1".equals(statusOf(request("POST", "/togo/reset", "", timeoutMs)));
    }

    /**
     * Tells the user, on the screen's thread, that the drive cannot be reached.
     */
    public static void showWarningConnectTOGOBox(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(com.zendavel.media.R.string.cannot_communicate)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    private static HashMap<String, Object> read(String path, int timeoutMs) {
        String answer = request("GET", path, null, timeoutMs);
        if (answer == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(answer));
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    /**
     * Posts the name-value pairs as a form; true when the drive answers status 1.
     */
    private static boolean write(String path, String... pairs) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] != null ? pairs[i + 1] : "", "UTF-8"));
            }
            return "1".equals(statusOf(request("POST", path, body.toString(), DEFAULT_TIMEOUT_MS)));
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    private static String statusOf(String answer) {
        if (answer == null) {
            return null;
        }
        try {
            return new JSONObject(answer).optString("status", "");
        } catch (Exception e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer) {
                value = Long.valueOf((Integer) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The answer's text, or null when the drive does not answer with HTTP 200.
     */
    static String request(String method, String path, String body, int timeoutMs) {
        Utilities.setBaseURI();
        return request(Utilities.BaseURI, method, path, body, timeoutMs);
    }

    private static String request(String baseUri, String method, String path, String body, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUri + path).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.log("TOGO " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
