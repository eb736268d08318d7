package com.zendavel.qfilehd.common.util;

public class CacheParse {
}
