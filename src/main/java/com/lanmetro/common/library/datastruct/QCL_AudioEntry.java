package com.lanmetro.common.library.datastruct; public class QCL_AudioEntry { public QCL_AudioEntry() {} } // QCL_TMP_EMPTY
