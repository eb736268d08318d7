package com.lanmetro.projectiontypechecker.mp4Xmp; public class mp4XmpUtil { public mp4XmpUtil() {} } // QCL_TMP_EMPTY
