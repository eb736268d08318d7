package com.lanmetro.common.library.database; public class QCL_SQLiteDatabaseManager { public QCL_SQLiteDatabaseManager() {} } // QCL_TMP_EMPTY
