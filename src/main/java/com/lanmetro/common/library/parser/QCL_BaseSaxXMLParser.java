package com.lanmetro.common.library.parser; public class QCL_BaseSaxXMLParser { public QCL_BaseSaxXMLParser() {} } // QCL_TMP_EMPTY
