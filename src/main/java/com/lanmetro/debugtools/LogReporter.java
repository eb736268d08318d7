package com.lanmetro.debugtools; public class LogReporter { public LogReporter() {} } // QCL_TMP_EMPTY
