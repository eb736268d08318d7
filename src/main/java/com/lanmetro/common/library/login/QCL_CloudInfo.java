package com.lanmetro.common.library.login; public class QCL_CloudInfo { public QCL_CloudInfo() {} } // QCL_TMP_EMPTY
