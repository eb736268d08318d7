package com.zendavel.qfilehd.activity.serverlogin;

public class QFileLogin {
}
