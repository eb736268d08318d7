package com.lanmetro.util; public class HttpRequestSSLUtil { public HttpRequestSSLUtil() {} } // QCL_TMP_EMPTY
