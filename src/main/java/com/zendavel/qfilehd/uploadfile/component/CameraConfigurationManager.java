package com.zendavel.qfilehd.uploadfile.component;

public class CameraConfigurationManager {
}
