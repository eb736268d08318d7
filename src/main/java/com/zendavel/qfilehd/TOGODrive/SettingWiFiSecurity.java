package com.zendavel.qfilehd.TOGODrive;

public class SettingWiFiSecurity {
}
