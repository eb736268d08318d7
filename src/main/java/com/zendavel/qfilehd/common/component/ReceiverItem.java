package com.zendavel.qfilehd.common.component;

public class ReceiverItem {
}
