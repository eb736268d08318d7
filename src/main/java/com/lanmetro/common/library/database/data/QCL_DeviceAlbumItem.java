package com.lanmetro.common.library.database.data; public class QCL_DeviceAlbumItem { public QCL_DeviceAlbumItem() {} } // QCL_TMP_EMPTY
