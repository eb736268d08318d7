package com.zendavel.qfilehd.common.backgroundtask;

public interface BackgroundTaskItemDrawer {
}
