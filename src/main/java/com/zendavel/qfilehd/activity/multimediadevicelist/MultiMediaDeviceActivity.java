package com.zendavel.qfilehd.activity.multimediadevicelist;

public class MultiMediaDeviceActivity {
}
