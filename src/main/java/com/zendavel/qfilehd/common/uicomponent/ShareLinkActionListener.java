package com.zendavel.qfilehd.common.uicomponent;

public interface ShareLinkActionListener {
}
