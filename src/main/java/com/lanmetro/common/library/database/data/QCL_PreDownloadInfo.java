package com.lanmetro.common.library.database.data; public class QCL_PreDownloadInfo { public QCL_PreDownloadInfo() {} } // QCL_TMP_EMPTY
