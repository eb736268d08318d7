package com.zendavel.qfilehd.common.uicomponent;

public class MultiSelectViewHolder {
}
