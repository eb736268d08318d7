package com.lanmetro.common.library.util; public class QCL_EasySSLSocketFactory { public QCL_EasySSLSocketFactory() {} } // QCL_TMP_EMPTY
