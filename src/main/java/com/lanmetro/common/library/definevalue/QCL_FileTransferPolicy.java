package com.lanmetro.common.library.definevalue; public class QCL_FileTransferPolicy { public QCL_FileTransferPolicy() {} } // QCL_TMP_EMPTY
