package com.zendavel.qfilehd.common.component;

/**
 * A receiver of a shared team folder: the shown name and the share status.
 */
public class ReceiverItem {
    private String display_name = "";
    private int status = 0;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
