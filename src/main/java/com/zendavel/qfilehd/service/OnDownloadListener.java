package com.zendavel.qfilehd.service;

public interface OnDownloadListener {
}
