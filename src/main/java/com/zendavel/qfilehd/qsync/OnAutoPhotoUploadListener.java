package com.zendavel.qfilehd.qsync;

public interface OnAutoPhotoUploadListener {
}
