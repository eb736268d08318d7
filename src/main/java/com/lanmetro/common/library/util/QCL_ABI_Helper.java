package com.lanmetro.common.library.util; public class QCL_ABI_Helper { public QCL_ABI_Helper() {} } // QCL_TMP_EMPTY
