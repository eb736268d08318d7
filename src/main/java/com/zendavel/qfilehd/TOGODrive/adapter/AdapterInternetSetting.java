package com.zendavel.qfilehd.TOGODrive.adapter;

public class AdapterInternetSetting {
}
