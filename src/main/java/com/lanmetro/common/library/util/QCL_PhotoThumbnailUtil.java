package com.lanmetro.common.library.util; public class QCL_PhotoThumbnailUtil { public QCL_PhotoThumbnailUtil() {} } // QCL_TMP_EMPTY
