package com.zendavel.qfilehd.common.uicomponent;

import android.view.View;
import android.widget.CheckBox;

/**
 * The views of a list row kept in the row's tag: its check box and position, and the buttons of a
 * share link row.
 */
public class ViewHolder {
    public CheckBox cBox;
    public int position;
    public View mbuttonEmail;
    public View mbuttonDelete;
    public View mbuttonCopy;
}
