package com.zendavel.qfilehd.mediaplayer;

public class VRFragment {
}
