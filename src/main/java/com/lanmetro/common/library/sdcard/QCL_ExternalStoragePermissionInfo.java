package com.lanmetro.common.library.sdcard; public class QCL_ExternalStoragePermissionInfo { public QCL_ExternalStoragePermissionInfo() {} } // QCL_TMP_EMPTY
