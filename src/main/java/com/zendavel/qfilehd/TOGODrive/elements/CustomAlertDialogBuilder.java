package com.zendavel.qfilehd.TOGODrive.elements;

public class CustomAlertDialogBuilder {
}
