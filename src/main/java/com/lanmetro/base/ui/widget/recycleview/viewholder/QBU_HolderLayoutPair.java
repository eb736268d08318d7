package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.debugtools.DebugLog;

/**
 * A row layout and the holder class built for it through the holder's (View) constructor.
 */
public class QBU_HolderLayoutPair {
    public final Class<?> holderClass;
    public final int layoutId;

    public QBU_HolderLayoutPair(Class<?> holderClass, int layoutId) {
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    /**
     * Inflates the layout into parent (attached when attachToParent) and builds the holder;
     * null when the class has no public (View) constructor.
     */
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, boolean attachToParent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(itemView);
        }
        try {
            return (RecyclerView.ViewHolder) holderClass.getConstructor(View.class).newInstance(itemView);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }
}
