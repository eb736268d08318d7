package com.lanmetro.common.library.broadcastreceiver; public class QCL_QsirchBroadcastReceiver { public QCL_QsirchBroadcastReceiver() {} } // QCL_TMP_EMPTY
