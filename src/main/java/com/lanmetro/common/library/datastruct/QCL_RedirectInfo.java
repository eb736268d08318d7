package com.lanmetro.common.library.datastruct; public class QCL_RedirectInfo { public QCL_RedirectInfo() {} } // QCL_TMP_EMPTY
