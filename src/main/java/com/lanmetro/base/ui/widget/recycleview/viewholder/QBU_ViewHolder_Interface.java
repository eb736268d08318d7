package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;

/**
 * Holder of the QBU lists: extraDataBind() gets the row's data after the base bind.
 */
public interface QBU_ViewHolder_Interface {
    void extraDataBind(Object data);

    QBU_BaseViewHolder createNewHolder(View itemView);
}
