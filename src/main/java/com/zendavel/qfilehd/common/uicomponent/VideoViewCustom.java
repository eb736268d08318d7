package com.zendavel.qfilehd.common.uicomponent;

public class VideoViewCustom {
}
