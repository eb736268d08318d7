package com.zendavel.qfilehd.common;

public class DynamicPermissionManager {
}
