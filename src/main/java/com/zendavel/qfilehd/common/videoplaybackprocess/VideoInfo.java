package com.zendavel.qfilehd.common.videoplaybackprocess;

public class VideoInfo {
}
