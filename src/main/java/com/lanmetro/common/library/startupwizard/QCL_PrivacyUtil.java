package com.lanmetro.common.library.startupwizard; public class QCL_PrivacyUtil { public QCL_PrivacyUtil() {} } // QCL_TMP_EMPTY
