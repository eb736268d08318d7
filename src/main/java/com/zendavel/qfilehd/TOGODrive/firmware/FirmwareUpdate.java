package com.zendavel.qfilehd.TOGODrive.firmware;

public class FirmwareUpdate {
}
