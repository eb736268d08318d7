package com.lanmetro.base.ui.widget.dialog;

/**
 * Tag of a dialog list row: the row's position, read by the click listeners the caller passed.
 */
public class QBU_UtilViewHolder {
    public int position = 0;
}
