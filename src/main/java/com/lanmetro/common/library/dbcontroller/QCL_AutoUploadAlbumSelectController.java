package com.lanmetro.common.library.dbcontroller; public class QCL_AutoUploadAlbumSelectController { public QCL_AutoUploadAlbumSelectController() {} } // QCL_TMP_EMPTY
