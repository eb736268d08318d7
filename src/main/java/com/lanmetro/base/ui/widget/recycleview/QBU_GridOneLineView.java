/*
 * Lays the base list's entries out in a single horizontal row, first entry at the start, by
 * overriding only the layout manager hook; unlike QBU_FolderView's, its constructors do not call
 * prepare().
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * QBU_RecycleView showing its entries in one horizontal line.
 */
public class QBU_GridOneLineView extends QBU_RecycleView {

    public QBU_GridOneLineView(Context context) {
        super(context);
    }

    public QBU_GridOneLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_GridOneLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }
}
