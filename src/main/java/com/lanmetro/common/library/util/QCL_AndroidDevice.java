package com.lanmetro.common.library.util; public class QCL_AndroidDevice { public QCL_AndroidDevice() {} } // QCL_TMP_EMPTY
