/*
 * A plain data holder for a response parsed by Jackson: status fields and a message, plus a map
 * from a string key to ServiceInfo entries. Each entry describes one service with its name, auth
 * URL, icons and a scheduled-scan flag.
 */
package com.zendavel.qfilehd.common.util;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;

/**
 * Field visibility ANY lets Jackson read and write the private fields directly, so JSON keys must
 * match the field names exactly, such as auth_url and need_scheduled_scan.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CloudService {

    private int status;
    private int rc;
    private String msg;
    private Map<String, ServiceInfo> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, ServiceInfo> getData() {
        return data;
    }

    public void setData(Map<String, ServiceInfo> data) {
        this.data = data;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ServiceInfo {

        private String name;
        private String auth_url;
        private String icon;
        private String icon_16;
        /**
         * A missing key leaves this false.
         */
        private boolean need_scheduled_scan;
        private String icon_50;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuth_url() {
            return auth_url;
        }

        public void setAuth_url(String auth_url) {
            this.auth_url = auth_url;
        }

        /**
         * Falls back to icon_50 when icon is null or empty, so a response that carries only
         * icon_50 still yields an icon. The result can still be null if both are missing.
         */
        public String getIcon() {
            return TextUtils.isEmpty(icon)?icon_50:icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon_16() {
            return icon_16;
        }

        public void setIcon_16(String icon_16) {
            this.icon_16 = icon_16;
        }

        public boolean isNeed_scheduled_scan() {
            return need_scheduled_scan;
        }

        public void setNeed_scheduled_scan(boolean need_scheduled_scan) {
            this.need_scheduled_scan = need_scheduled_scan;
        }

        public String getIcon_50() {
            return icon_50;
        }

        public void setIcon_50(String icon_50) {
            this.icon_50 = icon_50;
        }
    }
}
