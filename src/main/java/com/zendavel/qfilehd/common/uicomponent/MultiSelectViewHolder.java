package com.zendavel.qfilehd.common.uicomponent;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a file list row or grid cell of MultiSelectAdapter. It is a ViewHolder, so the
 * lists that only toggle the check box read the same tag.
 */
public class MultiSelectViewHolder extends ViewHolder {
    public LinearLayout allViewItemLayout;
    public TextView mItemTitle;
    public TextView mItemText;
    public TextView mItemSize;
    public ImageView mItemImage;
    public ImageView mListImage;
    public LinearLayout buttonLayout;
    public LinearLayout linearLayoutMainInfo;
    public LinearLayout linearLayoutSlaveInfo;
}
