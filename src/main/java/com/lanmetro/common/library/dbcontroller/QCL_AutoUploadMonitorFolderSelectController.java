package com.lanmetro.common.library.dbcontroller; public class QCL_AutoUploadMonitorFolderSelectController { public QCL_AutoUploadMonitorFolderSelectController() {} } // QCL_TMP_EMPTY
