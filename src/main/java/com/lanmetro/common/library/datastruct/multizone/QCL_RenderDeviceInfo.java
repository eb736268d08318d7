package com.lanmetro.common.library.datastruct.multizone; public class QCL_RenderDeviceInfo { public QCL_RenderDeviceInfo() {} } // QCL_TMP_EMPTY
