package com.lanmetro.cerificate; public class CertificateHelper { public CertificateHelper() {} } // QCL_TMP_EMPTY
