package com.zendavel.qfilehd.activity.videotranscodesettings;

public class VideoTranscodeSettingsActivity {
}
