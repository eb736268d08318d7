package com.lanmetro.common.library.util; public class QCL_PasswordEncode { public QCL_PasswordEncode() {} } // QCL_TMP_EMPTY
