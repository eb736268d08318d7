package com.zendavel.qfilehd.TOGODrive.utils;

public class Utilities {
}
