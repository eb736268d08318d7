package com.lanmetro.base.ui.widget.folderview;

import android.view.View;
import android.widget.ImageView;

/**
 * Listeners of QBU_FolderView. Positions are the entries' indexes in the order they were added.
 */
public class QBU_FolderViewListener {

    public interface OnItemClickListener {
        int onItemClick(int position, Object data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Object data);
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position, boolean selected, Object data);
    }

    public interface OnItemInfoClickListener {
        void OnItemInfoClick(int position, View view, Object data);
    }

    public interface OnImageLoadingListener {
        void onImageLoadingRequest(int position, ImageView imageView, Object data);
    }

    /**
     * index is the number of entries shown when the last one came into view.
     */
    public interface OnDataEndReachedListener {
        void OnDataEndReached(int index);
    }
}
