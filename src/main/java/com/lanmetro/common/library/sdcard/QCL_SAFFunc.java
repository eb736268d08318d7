package com.lanmetro.common.library.sdcard; public class QCL_SAFFunc { public QCL_SAFFunc() {} } // QCL_TMP_EMPTY
