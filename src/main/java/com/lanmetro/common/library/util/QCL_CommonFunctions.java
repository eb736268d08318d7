package com.lanmetro.common.library.util; public class QCL_CommonFunctions { public QCL_CommonFunctions() {} } // QCL_TMP_EMPTY
