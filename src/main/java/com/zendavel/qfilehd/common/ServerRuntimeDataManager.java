package com.zendavel.qfilehd.common;

public class ServerRuntimeDataManager {
}
