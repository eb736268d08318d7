package com.lanmetro.common.library.datastruct.multizone; public class QCL_DmcPlayerStatus { public QCL_DmcPlayerStatus() {} } // QCL_TMP_EMPTY
