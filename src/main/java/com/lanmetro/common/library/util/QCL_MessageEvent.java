package com.lanmetro.common.library.util; public class QCL_MessageEvent { public QCL_MessageEvent() {} } // QCL_TMP_EMPTY
