/*
 * Keeps a flat list of entries in mItems, with each group's header entry followed by that group's
 * entries, and lays them out with a GridLayoutManager whose span lookup gives headers, and every
 * entry in list mode, the full row. Each group stores one item view type from
 * registerViewModeLayoutMapping(). getEntryViewType() turns that type into the grid or list pair
 * id for the current display mode, so switching modes only needs a full rebind. Pairs must be
 * registered and mapped before the groups that use them are bound; otherwise their entries get
 * view type 0. Drag selection starts in onEntryLongClick, which sets mDragSelecting, and the touch
 * handlers then take over the gesture until the finger lifts.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

/**
 * QBU_RecycleView of entries in groups, each under a header row, shown as a grid of
 * setColumnCount() columns (display mode 0) or as a list (1). The caller registers layout/holder
 * pairs, maps a grid pair and a list pair to an item view type, and gives each group one of these.
 * With enableTouchDrag(true), a long press in action mode starts selecting every entry the finger
 * then moves over.
 */
public class QBU_HeaderGridListViewV2 extends QBU_RecycleView {
    public static final int DISPLAY_MODE_GRID = 0;
    public static final int DISPLAY_MODE_LIST = 1;
    /**
     * View type of header rows; getDefaultLayoutPair() supplies the header layout for it. Being
     * negative, it cannot clash with pair ids, which start at 1000.
     */
    private static final int HEADER_VIEW_TYPE = -1;
    /**
     * Pair ids count up from 1000 and mapping ids from 2000, so the two stay apart while fewer
     * than 1000 pairs are registered.
     */
    private static final int FIRST_PAIR_ID = 1000;
    private static final int FIRST_MAPPING_ID = 2000;

    /**
     * Mapping id to {gridPairId, listPairId}.
     */
    private final SparseArray<int[]> mViewModeMappings = new SparseArray<int[]>();
    /**
     * Group id to the mapping id given to addHeaderGroup(); emptied by clearList().
     */
    private final SparseArray<Integer> mGroupItemViewTypes = new SparseArray<Integer>();
    private int mNextPairId = FIRST_PAIR_ID;
    private int mNextGroupId = 1;
    /**
     * Read only when createLayoutManager() builds the manager; later changes go through
     * setColumnCount().
     */
    private int mColumnCount = 3;
    private int mDisplayMode = DISPLAY_MODE_GRID;
    private boolean mTouchDragEnabled = false;
    /**
     * Set by a long press that starts drag selection, cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mDragSelecting = false;
    /**
     * Null until createLayoutManager() runs, which is why setColumnCount() checks it.
     */
    private GridLayoutManager mGridLayoutManager = null;

    public QBU_HeaderGridListViewV2(Context context) {
        super(context);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutManager createLayoutManager() {
        mGridLayoutManager = new GridLayoutManager(getContext(), mColumnCount);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // position indexes mItems directly, so mItems must match the adapter positions.
                // Example: with 3 spans in grid mode, a header takes 3 spans and each entry 1, so
                // entries fill rows of three under each header.
                if (mItems.get(position).isHeader || mDisplayMode == DISPLAY_MODE_LIST) {
                    return mGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        return mGridLayoutManager;
    }

    public void setColumnCount(int columnCount) {
        // Zero or negative counts are ignored and the current count stays.
        if (columnCount <= 0) {
            return;
        }
        mColumnCount = columnCount;
        // Before the manager exists only mColumnCount is stored, and createLayoutManager() picks
        // it up.
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanCount(columnCount);
        }
    }

    /**
     * Any int is stored; 1 means list and every other value is treated as grid. The full refresh
     * makes the adapter rebind entries with the other pair's view type and run the span lookup
     * again.
     */
    public void setDisPlayMode(int displayMode) {
        mDisplayMode = displayMode;
        mAdapter.notifyDataSetChanged();
    }

    public void enableTouchDrag(boolean enable) {
        mTouchDragEnabled = enable;
    }

    /**
     * Returns the id of the pair, used by registerViewModeLayoutMapping().
     */
    public int registerLayoutPair(Class<? extends RecyclerView.ViewHolder> holderClass, int layoutId) {
        // The id doubles as the view type under which the pair is registered.
        int pairId = mNextPairId++;
        registerViewType(pairId, new QBU_HolderLayoutPair(holderClass, layoutId));
        return pairId;
    }

    /**
     * Returns the item view type showing gridPairId in grid mode and listPairId in list mode.
     */
    public int registerViewModeLayoutMapping(int gridPairId, int listPairId) {
        // Each call adds a new key, so the ids run 2000, 2001, 2002 and so on. The pair ids are
        // not checked here.
        int mappingId = FIRST_MAPPING_ID + mViewModeMappings.size();
        mViewModeMappings.put(mappingId, new int[]{gridPairId, listPairId});
        return mappingId;
    }

    /**
     * Adds a group with its header row at the end; returns the group id for addItem().
     */
    public int addHeaderGroup(String title, int itemViewType, QBU_DisplayConfig config, Object data) {
        // The group's item view type is stored under its id so that getEntryViewType() can find it
        // for every entry later added with this id.
        int groupId = mNextGroupId++;
        mGroupItemViewTypes.put(groupId, itemViewType);
        ItemEntry header = new ItemEntry();
        header.title = title;
        header.data = data;
        // A null config falls back to QBU_DisplayConfig(false, false).
        header.config = config != null ? config : new QBU_DisplayConfig(false, false);
        header.group = groupId;
        header.isHeader = true;
        // The header goes at the end of mItems, after every existing group.
        mItems.add(header);
        return groupId;
    }

    /**
     * Appends an entry to the group's end.
     */
    public void addItem(String title, boolean selected, Object data, QBU_DisplayConfig config, int groupId) {
        // Scans from the end for the group's last entry (its header when the group is empty) and
        // inserts right after it; with no such group, insertAt stays at the end. Example: for
        // items [H1, a, H2], adding to group 1 gives insertAt 2, so the entry lands between a and
        // H2.
        int insertAt = mItems.size();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).group == groupId) {
                insertAt = i + 1;
                break;
            }
        }
        // The inherited addItem builds the entry and appends it; the entry is then taken back off
        // the end and moved. insertAt was computed before the append, and the removal restores the
        // size, so it is still a valid index.
        addItem(title, selected, data, config);
        ItemEntry entry = mItems.remove(mItems.size() - 1);
        entry.group = groupId;
        mItems.add(insertAt, entry);
    }

    @Override
    public void clearList() {
        super.clearList();
        // Entries and group view types go; mNextGroupId and the registered pairs and mappings are
        // kept.
        mGroupItemViewTypes.clear();
    }

    @Override
    protected int getEntryViewType(ItemEntry entry) {
        if (entry.isHeader) {
            return HEADER_VIEW_TYPE;
        }
        // When the group has no stored type, or the type is not a registered mapping id, the entry
        // falls back to view type 0.
        Integer itemViewType = mGroupItemViewTypes.get(entry.group);
        int[] mapping = itemViewType != null ? mViewModeMappings.get(itemViewType) : null;
        if (mapping != null) {
            // Example: if mapping 2000 is {1000, 1001}, the entry gets 1001 in list mode and 1000
            // otherwise.
            return mDisplayMode == DISPLAY_MODE_LIST ? mapping[1] : mapping[0];
        }
        return 0;
    }

    @Override
    protected QBU_HolderLayoutPair getDefaultLayoutPair(int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            return new QBU_HolderLayoutPair(QBU_BaseViewHolder.class, R.layout.qbu_ui_header_item);
        }
        return super.getDefaultLayoutPair(viewType);
    }

    @Override
    protected void bindHeader(ViewHolder holder, ItemEntry entry) {
        // The title is set only when the layout has the title view. A null or empty title hides
        // the whole header row with GONE.
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.qbu_ui_header_title);
        if (titleView != null) {
            titleView.setText(entry.title);
        }
        boolean hasTitle = entry.title != null && !entry.title.isEmpty();
        holder.itemView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onEntryLongClick(int adapterPosition) {
        // The base handling always runs first. In action mode with drag enabled, the pressed entry
        // is selected, dragging starts, and true is returned whatever the base returned.
        boolean handled = super.onEntryLongClick(adapterPosition);
        if (mTouchDragEnabled && mActionMode) {
            setEntrySelected(adapterPosition, true);
            mDragSelecting = true;
            return true;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // During a drag selection every event is intercepted, so the rest of the gesture goes to
        // onTouchEvent instead of the children. Clearing the flag on up or cancel lets the next
        // gesture start normally.
        boolean intercept = mDragSelecting || super.onInterceptTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragSelecting = false;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mDragSelecting) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Each move selects the entry under the finger, and passing over the same entry
                // again only reselects it; nothing is unselected here. Views without a bound
                // adapter position are skipped.
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        setEntrySelected(position, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragSelecting = false;
                break;
            default:
                break;
        }
        // Every event of a drag selection is consumed, so the list does not scroll meanwhile.
        return true;
    }
}
