package com.zendavel.qfilehd.mediaplayer.component;

public class PhotoService {
}
