/*
 * Keeps every row, entry or header, in one list, mItems, whose index is also the adapter position;
 * the entry index given to listeners is recounted by skipping the headers before a row. Subclasses
 * shape the list through hooks: createLayoutManager() when prepare() attaches the adapter,
 * getEntryViewType() and getDefaultLayoutPair() to pick a holder for types not in mViewTypes, and
 * bindHeader() and onEntryBound() while binding. Of the public methods that change rows, only
 * selectAll() and setActionMode() redraw, so callers follow addItem() and clearList() with
 * notifyDataSetChanged(). Click handlers read the holder's current adapter position when fired,
 * not the one from bind time.
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;

import java.util.ArrayList;

/**
 * List of titled entries, each carrying the caller's data object. Rows are built from the layouts
 * and holders registered per view type; for a QBU_GraphViewHolder the list sets the title, asks
 * the OnImageLoadingListener for the picture and shows the info button and, in action mode, the
 * check mark as the entry's QBU_DisplayConfig allows. A tap reports onItemClick, or in action mode
 * toggles a selectable entry and reports onItemSelect; a long press reports onItemLongClick.
 * Binding the last entry reports OnDataEndReached with the entry count. Positions are entry
 * indexes, counted without header rows. Call prepare() before use.
 */
public class QBU_RecycleView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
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

    public interface OnDataEndReachedListener {
        void OnDataEndReached(int index);
    }

    /**
     * One row: an entry, or a group header (isHeader).
     */
    protected static class ItemEntry {
        public String title;
        public boolean selected;
        public Object data;
        public QBU_DisplayConfig config;
        public int group;
        public int imagePadding;
        public boolean isHeader;

        public ItemEntry() {
        }
    }

    /**
     * Rows in adapter order; addItem() only appends entries, so headers come from subclasses
     * writing this list.
     */
    protected final ArrayList<ItemEntry> mItems = new ArrayList<ItemEntry>();
    /**
     * Read on every bind and tap: it shows check marks, hides info buttons and turns taps into
     * selection toggles.
     */
    protected boolean mActionMode = false;
    /**
     * Created with the view and attached by prepare(); until then the list shows nothing.
     */
    protected final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * Layout and holder registered per view type; onCreateViewHolder() prefers these over
     * getDefaultLayoutPair().
     */
    private final SparseArray<QBU_HolderLayoutPair> mViewTypes = new SparseArray<QBU_HolderLayoutPair>();
    /**
     * Entry count last passed to OnDataEndReached, or -1 for none; it stops repeat reports when
     * the last row is rebound with no new entries, and clearList() resets it.
     */
    private int mDataEndReportedCount = -1;

    /**
     * One listener of each kind; a setter replaces the previous one, and null turns that report
     * off.
     */
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener mOnItemLongClickListener = null;
    private OnItemSelectListener mOnItemSelectListener = null;
    private OnItemInfoClickListener mOnItemInfoClickListener = null;
    private OnImageLoadingListener mOnImageLoadingListener = null;
    private OnDataEndReachedListener mOnDataEndReachedListener = null;

    public QBU_RecycleView(Context context) {
        super(context);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void prepare() {
        // Calls the hook each time, so calling again replaces the layout manager while the same
        // adapter stays.
        setLayoutManager(createLayoutManager());
        setAdapter(mAdapter);
    }

    protected LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public void registerCustomViewType(int viewType, int layoutId, Class<? extends RecyclerView.ViewHolder> holderClass) {
        // A later registration for the same view type replaces the earlier one; holders already
        // created keep their layout.
        mViewTypes.put(viewType, new QBU_HolderLayoutPair(holderClass, layoutId));
    }

    protected void registerViewType(int viewType, QBU_HolderLayoutPair pair) {
        mViewTypes.put(viewType, pair);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    public void setOnItemInfoClickListener(OnItemInfoClickListener listener) {
        mOnItemInfoClickListener = listener;
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener) {
        mOnImageLoadingListener = listener;
    }

    public void setOnDataEndReachedListener(OnDataEndReachedListener listener) {
        mOnDataEndReachedListener = listener;
    }

    public void addItem(String title, boolean selected, Object data, QBU_DisplayConfig config) {
        ItemEntry entry = new ItemEntry();
        entry.title = title;
        entry.selected = selected;
        entry.data = data;
        // A null config shows neither info button nor check mark.
        entry.config = config != null ? config : new QBU_DisplayConfig(false, false);
        // Not drawn until notifyDataSetChanged().
        mItems.add(entry);
    }

    public void clearList() {
        mItems.clear();
        // The reset lets a refilled list report its end again even at the same size; the adapter
        // is not notified here.
        mDataEndReportedCount = -1;
    }

    /**
     * Redraws the rows; true scrolls back to the first one.
     */
    public void notifyDataSetChanged(boolean scrollToTop) {
        mAdapter.notifyDataSetChanged();
        // The count check skips scrolling an empty list.
        if (scrollToTop && mAdapter.getItemCount() > 0) {
            scrollToPosition(0);
        }
    }

    /**
     * Leaving action mode clears the selection.
     */
    public void setActionMode(boolean actionMode) {
        mActionMode = actionMode;
        // Entering keeps earlier selected flags, such as those given to addItem(); leaving clears
        // every row without calling OnItemSelectListener.
        if (!actionMode) {
            for (ItemEntry entry : mItems) {
                entry.selected = false;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every selectable entry; the listeners are not called.
     */
    public void selectAll(boolean select) {
        for (ItemEntry entry : mItems) {
            // Headers and entries without selectEnable are skipped; this also works outside action
            // mode, where the marks stay hidden until it starts.
            if (!entry.isHeader && entry.config.selectEnable) {
                entry.selected = select;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    protected int getEntryViewType(ItemEntry entry) {
        // By default an entry's group is its view type.
        return entry.group;
    }

    /**
     * Holder used for a view type nobody registered.
     */
    protected QBU_HolderLayoutPair getDefaultLayoutPair(int viewType) {
        // Every unregistered type gets the folder grid tile layout with the base holder.
        return new QBU_HolderLayoutPair(QBU_GraphViewHolder.class, R.layout.qbu_ui_folder_grid_item);
    }

    protected int getEntryIndex(int adapterPosition) {
        // Counts the non-header rows before the given row: for rows [header, A, B, header, C],
        // position 4 gives 2, and a header's own position gives the index of the entry after it.
        // Each call walks the list from the start.
        int index = 0;
        for (int i = 0; i < adapterPosition; i++) {
            if (!mItems.get(i).isHeader) {
                index++;
            }
        }
        return index;
    }

    protected int getEntryCount() {
        // Passing the row count counts all entries; for the rows above, 3.
        return getEntryIndex(mItems.size());
    }

    protected void bindHeader(ViewHolder holder, ItemEntry entry) {
    }

    /**
     * Called after the base bind of an entry row, before extraDataBind().
     */
    protected void onEntryBound(ViewHolder holder, ItemEntry entry) {
    }

    protected boolean onEntryLongClick(int adapterPosition) {
        if (mOnItemLongClickListener == null) {
            // Without a listener the long press is left unconsumed.
            return false;
        }
        // Reported in action mode too; a long press never toggles selection.
        mOnItemLongClickListener.onItemLongClick(getEntryIndex(adapterPosition), mItems.get(adapterPosition).data);
        return true;
    }

    /**
     * Marks an entry selected or not, as a tap in action mode does.
     */
    protected void setEntrySelected(int adapterPosition, boolean selected) {
        ItemEntry entry = mItems.get(adapterPosition);
        // Headers, unselectable entries and calls that change nothing return without redraw or
        // report; action mode is not checked here.
        if (entry.isHeader || !entry.config.selectEnable || entry.selected == selected) {
            return;
        }
        entry.selected = selected;
        // Only this row is rebound, to update its check mark.
        mAdapter.notifyItemChanged(adapterPosition);
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelect(getEntryIndex(adapterPosition), selected, entry.data);
        }
    }

    private void onEntryClicked(int adapterPosition) {
        ItemEntry entry = mItems.get(adapterPosition);
        int index = getEntryIndex(adapterPosition);
        // In action mode a tap never reaches OnItemClickListener, and on an unselectable entry it
        // does nothing.
        if (mActionMode) {
            setEntrySelected(adapterPosition, !entry.selected);
        } else if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(index, entry.data);
        }
    }

    protected class ItemAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // Headers count as rows here.
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getEntryViewType(mItems.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            QBU_HolderLayoutPair pair = mViewTypes.get(viewType);
            if (pair == null) {
                // Unregistered types fall back to the subclass default.
                pair = getDefaultLayoutPair(viewType);
            }
            ViewHolder holder = pair.createHolder(parent, false);
            // When the pair gives no holder, its layout is inflated into a plain
            // QBU_GraphViewHolder.
            if (holder == null) {
                holder = new QBU_GraphViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(pair.layoutId, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ItemEntry entry = mItems.get(position);
            // Headers get no title, image, check mark or click handling, and return before the end
            // check, so a header as the last row never triggers OnDataEndReached.
            if (entry.isHeader) {
                bindHeader(holder, entry);
                if (holder instanceof QBU_ViewHolder_Interface) {
                    ((QBU_ViewHolder_Interface) holder).extraDataBind(entry.data);
                }
                return;
            }
            final int index = getEntryIndex(position);
            if (holder instanceof QBU_GraphViewHolder) {
                QBU_GraphViewHolder graphHolder = (QBU_GraphViewHolder) holder;
                if (graphHolder.titleView != null) {
                    graphHolder.titleView.setText(entry.title);
                }
                if (graphHolder.graphView != null) {
                    // Set on every bind so a reused view does not keep another entry's padding.
                    graphHolder.graphView.setPadding(entry.imagePadding, entry.imagePadding, entry.imagePadding, entry.imagePadding);
                    if (mOnImageLoadingListener != null) {
                        // Asked again on each bind, including the notifyItemChanged() after a
                        // selection toggle.
                        mOnImageLoadingListener.onImageLoadingRequest(index, graphHolder.graphView, entry.data);
                    }
                }
                if (graphHolder.checkView != null) {
                    // Visible only in action mode for selectable entries; the on or off image is
                    // set either way.
                    boolean showCheck = mActionMode && entry.config.selectEnable;
                    graphHolder.checkView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
                    graphHolder.checkView.setImageResource(entry.selected ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                }
                if (graphHolder.infoView != null) {
                    // Info buttons are hidden in action mode.
                    graphHolder.infoView.setVisibility(entry.config.infoEnable && !mActionMode ? View.VISIBLE : View.GONE);
                    graphHolder.infoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row moved since binding reports its current entry; NO_POSITION,
                            // for a holder being removed, is ignored.
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition != NO_POSITION && mOnItemInfoClickListener != null) {
                                // The reported view is the whole row, not the info button.
                                mOnItemInfoClickListener.OnItemInfoClick(getEntryIndex(adapterPosition), holder.itemView, mItems.get(adapterPosition).data);
                            }
                        }
                    });
                }
            }
            // Selected rows show as activated only in action mode.
            holder.itemView.setActivated(mActionMode && entry.selected);
            // Set anew on each bind, replacing the listeners left from the entry this holder
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != NO_POSITION) {
                        onEntryClicked(adapterPosition);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    return adapterPosition != NO_POSITION && onEntryLongClick(adapterPosition);
                }
            });
            // The subclass hook runs after the base bind and before the holder's own
            // extraDataBind().
            onEntryBound(holder, entry);
            if (holder instanceof QBU_ViewHolder_Interface) {
                ((QBU_ViewHolder_Interface) holder).extraDataBind(entry.data);
            }
            // Binding the last row at 20 entries reports 20 once; rebinding it at 20 reports
            // nothing, and after 10 more entries binding the new last row reports 30.
            if (position == mItems.size() - 1 && mOnDataEndReachedListener != null) {
                int count = getEntryCount();
                if (count != mDataEndReportedCount) {
                    mDataEndReportedCount = count;
                    mOnDataEndReachedListener.OnDataEndReached(count);
                }
            }
        }
    }
}
