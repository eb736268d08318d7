package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;

/**
 * Holder of a picture row or tile: title (qbu_base_item_tittle), picture (qbu_base_item_graph),
 * check mark (qbu_base_item_check) and info button (qbu_ui_item_info). The list fills these;
 * missing views are skipped.
 */
public class QBU_GraphViewHolder extends QBU_BaseViewHolder {
    public TextView titleView = null;
    public ImageView graphView = null;
    public ImageView checkView = null;
    public View infoView = null;

    public QBU_GraphViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.qbu_base_item_tittle);
        graphView = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
        checkView = (ImageView) itemView.findViewById(R.id.qbu_base_item_check);
        infoView = itemView.findViewById(R.id.qbu_ui_item_info);
    }
}
