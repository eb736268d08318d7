package com.lanmetro.common.library.util; public class QCL_XMLParsingUtil { public QCL_XMLParsingUtil() {} } // QCL_TMP_EMPTY
