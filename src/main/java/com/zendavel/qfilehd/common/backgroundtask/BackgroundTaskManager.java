package com.zendavel.qfilehd.common.backgroundtask;

public class BackgroundTaskManager {
}
