package com.zendavel.qfilehd.common.component;

/**
 * A share link that the NAS created: its URL and its share id.
 */
public class ShareLinkItem {
    private String linkUrl = "";
    private String ssid = "";

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
