package com.lanmetro.common.library.login; public class QCL_CloudUtil { public QCL_CloudUtil() {} } // QCL_TMP_EMPTY
