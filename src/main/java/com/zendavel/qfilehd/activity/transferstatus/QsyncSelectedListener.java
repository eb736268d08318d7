package com.zendavel.qfilehd.activity.transferstatus;

public interface QsyncSelectedListener {
}
