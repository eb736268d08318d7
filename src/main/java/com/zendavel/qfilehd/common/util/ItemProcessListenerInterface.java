package com.zendavel.qfilehd.common.util;

public interface ItemProcessListenerInterface {
}
