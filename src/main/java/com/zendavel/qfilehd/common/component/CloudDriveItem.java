package com.zendavel.qfilehd.common.component;

/**
 * A cloud drive service that the NAS can mount (its protocol, name and icons), as the remote
 * volume list gives it.
 */
public class CloudDriveItem {
    private String protocol = "";
    private String name = "";
    private String icon = "";
    private String icon_16 = "";
    private String icon_50 = "";
    private String auth_url = "";

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getIcon_50() {
        return icon_50;
    }

    public void setIcon_50(String icon_50) {
        this.icon_50 = icon_50;
    }

    public void setAuth_url(String auth_url) {
        this.auth_url = auth_url;
    }
}
