package com.lanmetro.common.library.util; public class QCL_EncodeStringHelper { public QCL_EncodeStringHelper() {} } // QCL_TMP_EMPTY
