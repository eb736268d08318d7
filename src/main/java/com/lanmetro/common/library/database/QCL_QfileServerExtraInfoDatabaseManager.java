package com.lanmetro.common.library.database; public class QCL_QfileServerExtraInfoDatabaseManager { public QCL_QfileServerExtraInfoDatabaseManager() {} } // QCL_TMP_EMPTY
