package com.lanmetro.common.library.util; public class QCL_PhotoUtil { public QCL_PhotoUtil() {} } // QCL_TMP_EMPTY
