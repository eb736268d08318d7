package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data;

public class ShareLinkListAllData {
}
