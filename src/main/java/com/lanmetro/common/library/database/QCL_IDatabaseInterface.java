package com.lanmetro.common.library.database; public class QCL_IDatabaseInterface { public QCL_IDatabaseInterface() {} } // QCL_TMP_EMPTY
