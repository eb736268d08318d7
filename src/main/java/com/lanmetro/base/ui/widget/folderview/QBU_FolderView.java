/*
 * Shows a folder's content on a GridLayoutManager whose span count is the column count: in grid
 * mode every entry takes one span, while in list mode each file takes the whole row and folders
 * still take one span each. Each entry's item type and the current display mode combine into one
 * view type, which picks a registered layout and holder or a default one. The addItem overloads
 * append through the base list and then set the item type and pixel padding on the new last entry.
 * The listener setters wrap the folder listeners in base class listeners, which already receive
 * entry indexes rather than adapter positions.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

/**
 * The list of a folder's content: folders (item type TYPE_FOLDER) as tiles and files
 * (TYPE_FILE) as tiles in grid mode (DISPLAY_MODE_GRID) or as rows in list mode
 * (DISPLAY_MODE_LIST), in the order they were added. The layout and holder of each item type and
 * display mode can be replaced with registerCustomViewType(). Taps, long presses, selections in
 * action mode, info buttons, picture requests and reaching the end are reported through the
 * QBU_FolderViewListener listeners.
 */
public class QBU_FolderView extends QBU_RecycleView {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int DISPLAY_MODE_GRID = 0;
    public static final int DISPLAY_MODE_LIST = 1;

    /**
     * Holder of a folder tile.
     */
    public static class FolderHolder extends QBU_GraphViewHolder {
        public FolderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder of a file tile or row.
     */
    public static class FileHolder extends QBU_GraphViewHolder {
        public FileHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The null initializer runs before prepare() in each constructor, so it does not wipe the
     * manager that createLayoutManager() sets there; setColumnCount() and the span lookup rely on
     * it.
     */
    private GridLayoutManager mGridLayoutManager = null;
    /**
     * Read on every span and view type lookup, so a change only shows after the full rebind in
     * setDisPlayMode().
     */
    private int mDisplayMode = DISPLAY_MODE_LIST;
    /**
     * Applied to each title in onEntryBound(), so a change needs the rebind done in
     * setTitleTextEllipsizeMarqueeEnable().
     */
    private boolean mTitleMarquee = false;

    public QBU_FolderView(Context context) {
        super(context);
        // Each constructor ends with prepare(), so the layout manager and adapter are attached
        // right after inflation.
        prepare();
    }

    public QBU_FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    public QBU_FolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepare();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        // Starts with one column until setColumnCount() raises it.
        mGridLayoutManager = new GridLayoutManager(getContext(), 1);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mItems is indexed by adapter position, the same list the adapter counts; with 3
                // columns in list mode a file fills its own row while three folders share one.
                if (mDisplayMode == DISPLAY_MODE_LIST && mItems.get(position).group == TYPE_FILE) {
                    return mGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        return mGridLayoutManager;
    }

    public void setColumnCount(int columnCount) {
        // Zero or negative counts are ignored and the current span count stays.
        if (columnCount > 0) {
            mGridLayoutManager.setSpanCount(columnCount);
        }
    }

    public void setDisPlayMode(int displayMode) {
        // The full rebind recomputes each row's view type and span.
        mDisplayMode = displayMode;
        mAdapter.notifyDataSetChanged();
    }

    public void registerCustomViewType(int itemType, int displayMode, int layoutId, Class<? extends RecyclerView.ViewHolder> holderClass) {
        // The key is the one getEntryViewType() produces, so this replaces the default for that
        // item type in that mode; holders already created keep their old layout.
        registerViewType(getViewType(itemType, displayMode), new QBU_HolderLayoutPair(holderClass, layoutId));
    }

    private static int getViewType(int itemType, int displayMode) {
        // Folder grid 0, folder list 1, file grid 2, file list 3; e.g. TYPE_FILE with
        // DISPLAY_MODE_LIST gives 1 * 2 + 1 = 3.
        return itemType * 2 + displayMode;
    }

    public void addItem(int itemType, String title, boolean infoEnable, boolean selectEnable, Object data) {
        // Not selected and no image padding.
        addItem(itemType, title, infoEnable, selectEnable, false, 0, data);
    }

    public void addItem(int itemType, String title, boolean infoEnable, boolean selectEnable, boolean selected, Object data) {
        addItem(itemType, title, infoEnable, selectEnable, selected, 0, data);
    }

    /**
     * imagePadding (dp) keeps the picture off the tile's edges, for small icons.
     */
    public void addItem(int itemType, String title, boolean infoEnable, boolean selectEnable, boolean selected, int imagePadding, Object data) {
        // The base addItem() appends, so the new entry is the last one in mItems, where the item
        // type and padding are set next.
        addItem(title, selected, data, new QBU_DisplayConfig(infoEnable, selectEnable));
        ItemEntry entry = mItems.get(mItems.size() - 1);
        entry.group = itemType;
        // dp to px, truncated by the cast: 5 dp at density 1.5 gives 7.5, stored as 7.
        entry.imagePadding = (int) (imagePadding * getResources().getDisplayMetrics().density);
    }

    public void dropItemList() {
        // Like clearList(), this does not redraw; call notifyDataSetChanged() afterwards.
        clearList();
    }

    public void notifyDataSetChanged() {
        // Keeps the current scroll position.
        notifyDataSetChanged(false);
    }

    public void setTitleTextEllipsizeMarqueeEnable(boolean enable) {
        mTitleMarquee = enable;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getEntryViewType(ItemEntry entry) {
        return getViewType(entry.group, mDisplayMode);
    }

    @Override
    protected QBU_HolderLayoutPair getDefaultLayoutPair(int viewType) {
        // Unregistered types fall back here: files get the list row or grid tile layout by mode,
        // while folders in either mode, and any other view type, get the grid tile with
        // FolderHolder.
        if (viewType == getViewType(TYPE_FILE, DISPLAY_MODE_LIST)) {
            return new QBU_HolderLayoutPair(FileHolder.class, R.layout.qbu_ui_folder_list_item);
        } else if (viewType == getViewType(TYPE_FILE, DISPLAY_MODE_GRID)) {
            return new QBU_HolderLayoutPair(FileHolder.class, R.layout.qbu_ui_folder_grid_item);
        }
        return new QBU_HolderLayoutPair(FolderHolder.class, R.layout.qbu_ui_folder_grid_item);
    }

    @Override
    protected void onEntryBound(ViewHolder holder, ItemEntry entry) {
        // Runs on each bind because holders are reused; setSelected(true) is what lets a
        // TextView's marquee scroll, and false stops it.
        if (holder instanceof QBU_GraphViewHolder && ((QBU_GraphViewHolder) holder).titleView != null) {
            ((QBU_GraphViewHolder) holder).titleView.setEllipsize(mTitleMarquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
            ((QBU_GraphViewHolder) holder).titleView.setSelected(mTitleMarquee);
        }
    }

    public void setOnItemClickListener(final QBU_FolderViewListener.OnItemClickListener listener) {
        setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The int the wrapped listener returns is dropped.
                listener.onItemClick(position, data);
            }
        });
    }

    public void setOnItemLongClickListener(final QBU_FolderViewListener.OnItemLongClickListener listener) {
        setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, Object data) {
                listener.onItemLongClick(position, data);
            }
        });
    }

    public void setOnItemSelectListener(final QBU_FolderViewListener.OnItemSelectListener listener) {
        setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, boolean selected, Object data) {
                listener.onItemSelect(position, selected, data);
            }
        });
    }

    public void setOnItemInfoClickListener(final QBU_FolderViewListener.OnItemInfoClickListener listener) {
        setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
            @Override
            public void OnItemInfoClick(int position, View view, Object data) {
                // The view passed on is the whole row, as the base list reports it.
                listener.OnItemInfoClick(position, view, data);
            }
        });
    }

    public void setOnImageLoadingListener(final QBU_FolderViewListener.OnImageLoadingListener listener) {
        setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
            @Override
            public void onImageLoadingRequest(int position, ImageView imageView, Object data) {
                listener.onImageLoadingRequest(position, imageView, data);
            }
        });
    }

    public void setOnDataEndReachedListener(final QBU_FolderViewListener.OnDataEndReachedListener listener) {
        setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
            @Override
            public void OnDataEndReached(int index) {
                // index is the entry count, reported once for each new count.
                listener.OnDataEndReached(index);
            }
        });
    }
}
