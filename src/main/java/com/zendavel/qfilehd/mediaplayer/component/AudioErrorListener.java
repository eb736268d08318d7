package com.zendavel.qfilehd.mediaplayer.component;

public interface AudioErrorListener {
}
