package com.lanmetro.common.library.util; public class QCL_CommandHelper { public QCL_CommandHelper() {} } // QCL_TMP_EMPTY
