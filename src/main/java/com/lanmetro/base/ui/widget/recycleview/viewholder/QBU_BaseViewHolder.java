package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmetro.debugtools.DebugLog;

/**
 * RecyclerView holder with the QBU bind hook. createNewHolder() builds another holder of the same
 * class through its (View) constructor.
 */
public class QBU_BaseViewHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface {

    public QBU_BaseViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void extraDataBind(Object data) {
    }

    @Override
    public QBU_BaseViewHolder createNewHolder(View itemView) {
        try {
            return getClass().getConstructor(View.class).newInstance(itemView);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }
}
