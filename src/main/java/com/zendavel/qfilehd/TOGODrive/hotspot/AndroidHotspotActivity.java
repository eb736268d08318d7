package com.zendavel.qfilehd.TOGODrive.hotspot;

public class AndroidHotspotActivity {
}
