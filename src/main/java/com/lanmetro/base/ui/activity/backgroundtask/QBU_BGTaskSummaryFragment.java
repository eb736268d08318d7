/*
 * Manages summary cards that can be registered before or after the view exists.
 * addTaskSummaryItem() appends an entry and builds its card at once if the list layout is present,
 * while init() builds cards for every entry added earlier. Each card inflates the subclass layout
 * into a shared card frame and creates its holder through reflection. deinit() drops the layout
 * and the holders, so refreshSummary() does nothing until the view is rebuilt. refreshSummary()
 * moves to the main thread and passes the card's holder to its listener, and a tap on a card calls
 * OnSummaryItemClicked() with the card's index.
 */
package com.lanmetro.base.ui.activity.backgroundtask;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Summary page of the background tasks: one titled card per task kind. The subclass adds the
 * cards with addTaskSummaryItem() (its layout and holder class) and fills a card in its
 * OnCustomLayoutRefreshListener whenever refreshSummary() is called; a tap on a card goes to
 * OnSummaryItemClicked().
 */
public class QBU_BGTaskSummaryFragment extends QBU_BaseFragment {

    /**
     * Receives the holder built from the card's holder class, which the listener casts to fill its
     * views; position is the card id.
     */
    public interface OnCustomLayoutRefreshListener {
        void OnCustomLayoutRefresh(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Holder for a summary card with two title/content pairs.
     */
    public static class DefaultChildViewHolder extends RecyclerView.ViewHolder {
        public TextView summaryTittle1 = null;
        public TextView summaryTittle2 = null;
        public TextView summaryContent1 = null;
        public TextView summaryContent2 = null;

        public DefaultChildViewHolder(View itemView) {
            super(itemView);
            summaryTittle1 = (TextView) itemView.findViewById(R.id.qbu_ui_summary_title1);
            summaryTittle2 = (TextView) itemView.findViewById(R.id.qbu_ui_summary_title2);
            summaryContent1 = (TextView) itemView.findViewById(R.id.qbu_ui_summary_content1);
            summaryContent2 = (TextView) itemView.findViewById(R.id.qbu_ui_summary_content2);
        }
    }

    /**
     * One registered card; holder is null until the card view is built and again after deinit().
     */
    private static class SummaryItem {
        String title;
        int layoutId;
        Class<? extends RecyclerView.ViewHolder> holderClass;
        OnCustomLayoutRefreshListener listener;
        RecyclerView.ViewHolder holder;
    }

    /**
     * The index in this list is the card id. Entries are only ever appended, so an id returned by
     * addTaskSummaryItem() keeps pointing at the same card.
     */
    private final ArrayList<SummaryItem> mItems = new ArrayList<SummaryItem>();
    private LinearLayout mListLayout = null;
    /**
     * Used to re-post refreshSummary() calls from other threads onto the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_bg_task_summary;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mListLayout = (LinearLayout) rootView.findViewById(R.id.qbu_ui_summary_list);
        // Builds cards for the entries added before the view existed, in id order.
        for (int i = 0; i < mItems.size(); i++) {
            addCardView(i);
        }
        return true;
    }

    @Override
    protected void deinit() {
        // With a null layout, addTaskSummaryItem() only records entries; cleared holders keep
        // refreshSummary() from touching views that are gone.
        mListLayout = null;
        for (SummaryItem item : mItems) {
            item.holder = null;
        }
    }

    /**
     * Returns the id of the new card, used by refreshSummary() and OnSummaryItemClicked().
     */
    public int addTaskSummaryItem(String title, int layoutId, Class<? extends RecyclerView.ViewHolder> holderClass, OnCustomLayoutRefreshListener listener) {
        SummaryItem item = new SummaryItem();
        item.title = title;
        item.layoutId = layoutId;
        item.holderClass = holderClass;
        item.listener = listener;
        mItems.add(item);
        // The id is the new entry's index; for example, the third card added gets 2.
        int id = mItems.size() - 1;
        if (mListLayout != null) {
            addCardView(id);
        }
        return id;
    }

    /**
     * Asks the card's listener to fill it again. May be called from any thread; the listener runs
     * on the main thread.
     */
    public void refreshSummary(final int summaryId) {
        // Off the main thread the call is re-posted with the same id, so the bounds check and the
        // listener call happen only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshSummary(summaryId);
                }
            });
            return;
        }
        // Unknown ids are ignored instead of throwing.
        if (summaryId < 0 || summaryId >= mItems.size()) {
            return;
        }
        SummaryItem item = mItems.get(summaryId);
        // Skipped before init(), after deinit(), or when the holder could not be constructed.
        if (item.holder != null && item.listener != null) {
            item.listener.OnCustomLayoutRefresh(item.holder, summaryId);
        }
    }

    /**
     * Empty by default; override it to react to a tap, given the id returned by
     * addTaskSummaryItem().
     */
    public void OnSummaryItemClicked(int summaryId) {
    }

    private void addCardView(final int summaryId) {
        SummaryItem item = mItems.get(summaryId);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with the list as parent so it gets the right layout params, but not attached;
        // it is added at the end of this method.
        View card = inflater.inflate(R.layout.qbu_ui_bg_task_summary_card, mListLayout, false);
        ((TextView) card.findViewById(R.id.qbu_ui_summary_card_title)).setText(item.title);
        ViewGroup content = (ViewGroup) card.findViewById(R.id.qbu_ui_summary_card_content);
        View itemView = inflater.inflate(item.layoutId, content, false);
        content.addView(itemView);
        try {
            // The holder class needs a public constructor taking a View. If reflection fails, the
            // error is logged and the card has no holder, so refreshes skip it.
            item.holder = item.holderClass.getConstructor(View.class).newInstance(itemView);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // summaryId is captured for each card separately, so every card reports its own
                // id.
                OnSummaryItemClicked(summaryId);
            }
        });
        mListLayout.addView(card);
    }
}
