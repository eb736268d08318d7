/*
 * Builds a foldable two-level list in a RecyclerView. Callers register groups and children with
 * addGroupParent and addGroupChild, then call notifyDataSetChanged, which flattens them into
 * mUIList, the one list the adapter reads positions from. Headers share one holder pair, while
 * each registered BG_Task_SwipeView_Config gets its own view type, so child rows of groups with
 * the same config reuse each other's holders. On each bind, bindHolder hands the page's listeners
 * to whichever interfaces a holder implements before passing it the row data. setUseStableID and
 * enableAnimatior do nothing until init has created the list and adapter.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_BGTaskStatus;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferGroupData;

import java.util.ArrayList;

/**
 * Page with a list of groups: a header row per group (the layout set with setGroupHeaderLayout())
 * and the group's child rows. A child row is a QBU_SwipeView holding the main view and, behind it,
 * the right pane of the group's BG_Task_SwipeView_Config. Each row's holders get the row data in
 * extraDataBind(), after the page's action, image loading and status listeners were handed to the
 * holders that take them. A tap on a header folds or unfolds its group. Below the list is a line
 * of text (setBottomText, setBottomTextStatus).
 */
public class QBU_BaseBGTask_SwipeDetailFragment extends QBU_BaseFragment {
    /**
     * Header rows use view type 0; child rows use 1 plus the index of their group's config in
     * mChildConfigs, so child types start at 1.
     */
    private static final int VIEW_TYPE_HEADER = 0;

    /**
     * Set with setImageLoadingListener and handed on each bind to holders implementing
     * TransferItemImageLoadingInterface.
     */
    public interface OnImageLoadingListener {
        void onImageLoadingRequest(ImageView imageView, Object data);
    }

    /**
     * Set with setTransferStatusResponseInterface and handed on each bind to holders implementing
     * TransferStatusInterface.
     */
    public interface OnTransferStatusChangeCallback {
        /**
         * The status text of a row; title is the default text.
         */
        String OnAcquireStatusString(String title, int statusCode, QBU_BGTaskStatus taskStatus, Object data);

        /**
         * The color resource of the status text; colorResId is the default one.
         */
        int OnAcquireStatusColor(int colorResId, int statusCode, QBU_BGTaskStatus taskStatus);
    }

    /**
     * A holder that shows pictures through the page's OnImageLoadingListener.
     */
    public interface TransferItemImageLoadingInterface {
        void setOnImageLoadingListener(OnImageLoadingListener listener);
    }

    /**
     * A holder that asks the page's OnTransferStatusChangeCallback for its status text and color.
     */
    public interface TransferStatusInterface {
        void setOnTransferStatusInfoCallback(OnTransferStatusChangeCallback callback);
    }

    /**
     * Layouts and holders of the child rows of a group: the main view and the right pane.
     */
    public static class BG_Task_SwipeView_Config {
        /**
         * Configs are found with contains and indexOf, which use equals; this class does not
         * override it, so each instance is its own view type even when two hold the same pairs.
         */
        public final QBU_HolderLayoutPair mainPair;
        public final QBU_HolderLayoutPair rightPair;

        public BG_Task_SwipeView_Config(QBU_HolderLayoutPair mainPair, QBU_HolderLayoutPair rightPair) {
            this.mainPair = mainPair;
            this.rightPair = rightPair;
        }
    }

    /**
     * One group as kept in mGroups: collapsed decides whether notifyDataSetChanged puts its
     * children into mUIList, and childConfig picks the view type of those children.
     */
    public static class BG_GroupParent {
        public long groupId;
        public Object data;
        public boolean collapsed;
        public BG_Task_SwipeView_Config childConfig;
        public final ArrayList<BG_GroupChild> children = new ArrayList<BG_GroupChild>();
    }

    /**
     * groupId links the child back to its group, which getItemViewType looks up with findGroup to
     * get the config.
     */
    public static class BG_GroupChild {
        public long groupId;
        public long childId;
        public Object data;
    }

    /**
     * Default header holder: shows the title of a QBU_TransferGroupData.
     */
    public static class DefaultGroupHeaderHolder extends QBU_BaseViewHolder {
        /**
         * Built by mHeaderPair through createHolder when no other header layout was set.
         */
        public DefaultGroupHeaderHolder(View itemView) {
            super(itemView);
        }

        /**
         * Data of any other type leaves the title as it was inflated.
         */
        @Override
        public void extraDataBind(Object data) {
            if (data instanceof QBU_TransferGroupData) {
                ((TextView) itemView.findViewById(R.id.qbu_ui_header_title)).setText(((QBU_TransferGroupData) data).tittle);
            }
        }
    }

    /**
     * Holder of a child row: its itemView is the QBU_SwipeView, and it keeps both inner holders so
     * onBindViewHolder can bind them with the same child data.
     */
    private static class SwipeRowHolder extends RecyclerView.ViewHolder {
        final RecyclerView.ViewHolder mainHolder;
        final RecyclerView.ViewHolder rightHolder;

        SwipeRowHolder(QBU_SwipeView itemView, RecyclerView.ViewHolder mainHolder, RecyclerView.ViewHolder rightHolder) {
            super(itemView);
            this.mainHolder = mainHolder;
            this.rightHolder = rightHolder;
        }
    }

    protected RecyclerView mRecycleView = null;
    protected LinearLayoutManager mLayoutManager = null;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = null;

    /**
     * Groups and children in insertion order; changes reach the screen only after
     * notifyDataSetChanged rebuilds mUIList.
     */
    private final ArrayList<BG_GroupParent> mGroups = new ArrayList<BG_GroupParent>();
    /**
     * Flattened rows the adapter indexes into, holding BG_GroupParent and BG_GroupChild objects
     * that getItemId and getItemViewType tell apart with instanceof.
     */
    private final ArrayList<Object> mUIList = new ArrayList<Object>();
    /**
     * Distinct child configs in first-seen order; a config's index plus 1 is its view type.
     * clearAllData leaves this list intact, so types stay the same across reloads.
     */
    private final ArrayList<BG_Task_SwipeView_Config> mChildConfigs = new ArrayList<BG_Task_SwipeView_Config>();
    /**
     * Read in onCreateViewHolder, so after setGroupHeaderLayout, header holders already created
     * keep the layout they were made with.
     */
    private QBU_HolderLayoutPair mHeaderPair = new QBU_HolderLayoutPair(DefaultGroupHeaderHolder.class, R.layout.qbu_ui_header_item);
    private QBU_TransferActionNotifyListenerV2 mTransferActionNotifyListener = null;
    private OnImageLoadingListener mImageLoadingListener = null;
    private OnTransferStatusChangeCallback mTransferStatusCallback = null;
    private TextView mBottomText = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_bg_task_swipe_detail;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRecycleView = (RecyclerView) rootView.findViewById(R.id.qbu_ui_bg_task_recycler);
        mBottomText = (TextView) rootView.findViewById(R.id.qbu_ui_bg_task_bottom_text);
        if (mRecycleView == null) {
            return false;
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(mLayoutManager);
        mAdapter = new SwipeListAdapter();
        mRecycleView.setAdapter(mAdapter);
        return true;
    }

    public void setGroupHeaderLayout(QBU_HolderLayoutPair headerPair) {
        mHeaderPair = headerPair;
    }

    /**
     * Row ids become the group and child ids, which must then be unique over the list.
     */
    public void setUseStableID(boolean useStableId) {
        // Nothing to do before init or when the mode is already the wanted one.
        if (mAdapter == null || mAdapter.hasStableIds() == useStableId) {
            return;
        }
        // RecyclerView throws if setHasStableIds is called while the adapter has observers, so the
        // adapter is detached, switched and attached again.
        mRecycleView.setAdapter(null);
        mAdapter.setHasStableIds(useStableId);
        mRecycleView.setAdapter(mAdapter);
    }

    public void enableAnimatior(boolean enable) {
        if (mRecycleView != null) {
            // A null animator turns item animations off.
            mRecycleView.setItemAnimator(enable ? new DefaultItemAnimator() : null);
        }
    }

    public void setTransferActionNotifyListener(QBU_TransferActionNotifyListenerV2 listener) {
        mTransferActionNotifyListener = listener;
    }

    public void setImageLoadingListener(OnImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    public void setTransferStatusResponseInterface(OnTransferStatusChangeCallback callback) {
        mTransferStatusCallback = callback;
    }

    public void setBottomTextStatus(boolean show) {
        if (mBottomText != null) {
            mBottomText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomText(String text) {
        if (mBottomText != null) {
            mBottomText.setText(text);
        }
    }

    /**
     * Adds a group at the end; its rows appear after notifyDataSetChanged(). Returns groupId.
     */
    public long addGroupParent(Object groupData, long groupId, boolean collapsed, BG_Task_SwipeView_Config childConfig) {
        BG_GroupParent group = new BG_GroupParent();
        group.groupId = groupId;
        group.data = groupData;
        group.collapsed = collapsed;
        group.childConfig = childConfig;
        mGroups.add(group);
        // One config object is registered once; groups passing the same object share a view type
        // and its holders.
        if (childConfig != null && !mChildConfigs.contains(childConfig)) {
            mChildConfigs.add(childConfig);
        }
        return groupId;
    }

    /**
     * Adds a row to the group's end; returns childId, or -1 when there is no such group.
     */
    public long addGroupChild(long groupId, long childId, Object data) {
        BG_GroupParent group = findGroup(groupId);
        if (group == null) {
            return -1;
        }
        BG_GroupChild child = new BG_GroupChild();
        child.groupId = groupId;
        child.childId = childId;
        child.data = data;
        // Not shown until notifyDataSetChanged; a repeated childId is added as a separate row.
        group.children.add(child);
        return childId;
    }

    protected BG_GroupParent findGroup(long groupId) {
        // Linear scan; with repeated group ids the first one added wins.
        for (BG_GroupParent group : mGroups) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Null when the group or the child is missing; with repeated ids the first match is returned.
     */
    protected BG_GroupChild findChild(long groupId, long childId) {
        BG_GroupParent group = findGroup(groupId);
        if (group != null) {
            for (BG_GroupChild child : group.children) {
                if (child.childId == childId) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Redraws one row already shown.
     */
    protected void notifyRowChanged(Object row) {
        // indexOf uses equals, which the row classes do not override, so row must be the very
        // object in mUIList; a row folded away or added since the last rebuild is not found and
        // nothing is redrawn.
        int position = mUIList.indexOf(row);
        if (position >= 0 && mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public void clearAllData() {
        // Empties the rows at once without a call to notifyDataSetChanged; registered configs and
        // listeners are kept.
        mGroups.clear();
        mUIList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The rows shown: each group (BG_GroupParent) followed by its children (BG_GroupChild) unless
     * it is folded.
     */
    public ArrayList<Object> getUIList() {
        return mUIList;
    }

    public void notifyDataSetChanged() {
        // Rebuilt from scratch: group A (open, two children) then group B (folded, three children)
        // gives [A, a1, a2, B], four rows. A folded group still shows its header.
        mUIList.clear();
        for (BG_GroupParent group : mGroups) {
            mUIList.add(group);
            if (!group.collapsed) {
                mUIList.addAll(group.children);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void bindHolder(RecyclerView.ViewHolder holder, Object data) {
        // Listeners go in before extraDataBind so the holder can use them while binding; a
        // listener never set is passed on as null.
        if (holder instanceof QBU_TransferActionResponseInterface) {
            ((QBU_TransferActionResponseInterface) holder).setTransferActionListener(mTransferActionNotifyListener);
        }
        if (holder instanceof TransferItemImageLoadingInterface) {
            ((TransferItemImageLoadingInterface) holder).setOnImageLoadingListener(mImageLoadingListener);
        }
        if (holder instanceof TransferStatusInterface) {
            ((TransferStatusInterface) holder).setOnTransferStatusInfoCallback(mTransferStatusCallback);
        }
        if (holder instanceof QBU_ViewHolder_Interface) {
            ((QBU_ViewHolder_Interface) holder).extraDataBind(data);
        }
    }

    private class SwipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mUIList.size();
        }

        @Override
        public long getItemId(int position) {
            // Headers give groupId and children childId, so with stable ids a group and a child
            // must not share an id.
            Object row = mUIList.get(position);
            return row instanceof BG_GroupParent ? ((BG_GroupParent) row).groupId : ((BG_GroupChild) row).childId;
        }

        @Override
        public int getItemViewType(int position) {
            Object row = mUIList.get(position);
            if (row instanceof BG_GroupParent) {
                return VIEW_TYPE_HEADER;
            }
            // The group is looked up on each call to map the child to the view type of its group's
            // config.
            BG_GroupParent group = findGroup(((BG_GroupChild) row).groupId);
            return 1 + mChildConfigs.indexOf(group.childConfig);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                return mHeaderPair.createHolder(parent, false);
            }
            // viewType - 1 undoes the 1 added in getItemViewType.
            BG_Task_SwipeView_Config config = mChildConfigs.get(viewType - 1);
            QBU_SwipeView swipeView = new QBU_SwipeView(parent.getContext());
            // RecyclerView layout params so the row fills the list's width.
            swipeView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The right pane is created first, so it is child 0 of the swipe view; it is then
            // pinned to the end edge at the full row height.
            RecyclerView.ViewHolder rightHolder = config.rightPair.createHolder(swipeView, true);
            View rightView = swipeView.getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightView.getLayoutParams();
            lp.gravity = Gravity.END;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rightView.setLayoutParams(lp);
            // The main view is created second and so comes after the pane in the swipe view's
            // child order.
            RecyclerView.ViewHolder mainHolder = config.mainPair.createHolder(swipeView, true);
            return new SwipeRowHolder(swipeView, mainHolder, rightHolder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = mUIList.get(position);
            if (row instanceof BG_GroupParent) {
                final BG_GroupParent group = (BG_GroupParent) row;
                bindHolder(holder, group.data);
                // The listener is set again on every bind so it toggles the group now at this
                // position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        group.collapsed = !group.collapsed;
                        // A full rebuild rather than a ranged insert or remove, so every following
                        // row moves to its new position.
                        QBU_BaseBGTask_SwipeDetailFragment.this.notifyDataSetChanged();
                    }
                });
            } else if (holder instanceof SwipeRowHolder) {
                SwipeRowHolder rowHolder = (SwipeRowHolder) holder;
                ((QBU_SwipeView) rowHolder.itemView).smoothCloseSwipeView();
                Object data = ((BG_GroupChild) row).data;
                // Both inner holders get the same child data.
                bindHolder(rowHolder.mainHolder, data);
                bindHolder(rowHolder.rightHolder, data);
            }
        }
    }
}
