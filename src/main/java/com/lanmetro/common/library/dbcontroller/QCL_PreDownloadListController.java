package com.lanmetro.common.library.dbcontroller; public class QCL_PreDownloadListController { public QCL_PreDownloadListController() {} } // QCL_TMP_EMPTY
