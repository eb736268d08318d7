package com.lanmetro.common.library.util; public class QCL_AndroidVersion { public QCL_AndroidVersion() {} } // QCL_TMP_EMPTY
