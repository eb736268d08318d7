package com.lanmetro.common.library.database; public class QCL_QidInfoDatabaseManager { public QCL_QidInfoDatabaseManager() {} } // QCL_TMP_EMPTY
