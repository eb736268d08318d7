package com.lanmetro.common.library.startupwizard; public class QCL_RegionUtil { public QCL_RegionUtil() {} } // QCL_TMP_EMPTY
