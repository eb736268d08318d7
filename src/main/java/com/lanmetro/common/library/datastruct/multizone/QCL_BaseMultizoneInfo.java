package com.lanmetro.common.library.datastruct.multizone; public class QCL_BaseMultizoneInfo { public QCL_BaseMultizoneInfo() {} } // QCL_TMP_EMPTY
