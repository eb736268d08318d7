package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data;

import java.util.ArrayList;

/**
 * A share link list as the NAS answers it: the links of this page and the total count. A new one
 * holds no links.
 */
public class ShareLinkListAllData {
    private int total = 0;
    private ArrayList<ShareLinkListData> linkList = new ArrayList<ShareLinkListData>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<ShareLinkListData> getLinkList() {
        return linkList;
    }

    public void setLinkList(ArrayList<ShareLinkListData> linkList) {
        this.linkList = linkList;
    }
}
