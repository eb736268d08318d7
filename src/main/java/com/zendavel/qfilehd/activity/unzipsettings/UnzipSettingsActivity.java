package com.zendavel.qfilehd.activity.unzipsettings;

public class UnzipSettingsActivity {
}
