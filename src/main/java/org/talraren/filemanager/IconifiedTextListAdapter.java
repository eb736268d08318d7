/*
 * Keeps two lists: mAllItems, the full set passed to setListItems, and mItems, the rows that pass
 * the name filter. getCount, getItem and getView read only mItems. The Filter from getFilter
 * rebuilds mItems from mAllItems and also stores its text in mFilterText, so a later
 * setListItems(items, true) applies the same text to the new entries. The three check box flags
 * change only how getView draws a row, so each setter calls notifyDataSetChanged to redraw.
 * Selection is held by each IconifiedText; the adapter only reads it.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows IconifiedText entries as IconifiedTextView rows. In pick mode (enableCheckBox) each row
 * shows a check box with the entry's selection; folders get one only when folder selection is on,
 * and, while checkFolderName is on, never when their name starts with a dot. The list's text
 * filter keeps the entries whose name holds the typed text.
 */
public class IconifiedTextListAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * The full, unfiltered entries. setListItems replaces this with a new list each time, so later
     * changes to the caller's list do not reach it.
     */
    private List<IconifiedText> mAllItems = new ArrayList<IconifiedText>();
    /**
     * The rows on screen, built by applyFilter or by the filter's results. It is never the same
     * list object as mAllItems.
     */
    private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
    /**
     * The last text the filter published; null or empty means every entry is shown.
     */
    private CharSequence mFilterText = null;
    private boolean mCheckBoxEnabled = false;
    private boolean mFolderSelectEnabled = true;
    private boolean mCheckFolderName = true;
    /**
     * Built on the first getFilter call and reused after that.
     */
    private Filter mFilter = null;

    public IconifiedTextListAdapter(Context context) {
        mContext = context;
    }

    /**
     * filtered tells that the list view has a text filter: the last filter text is then applied to
     * the new items as well.
     */
    public void setListItems(List<IconifiedText> items, boolean filtered) {
        mAllItems = new ArrayList<IconifiedText>(items);
        // Without a list filter the old text is dropped, so all new entries show. With filtered
        // true and text "doc" still stored, only new entries whose names hold "doc" show.
        if (!filtered) {
            mFilterText = null;
        }
        mItems = applyFilter(mAllItems, mFilterText);
        notifyDataSetChanged();
    }

    public void enableCheckBox(boolean enable) {
        mCheckBoxEnabled = enable;
        notifyDataSetChanged();
    }

    public void enableFolderSelect(boolean enable) {
        mFolderSelectEnabled = enable;
        notifyDataSetChanged();
    }

    public void checkFolderName(boolean check) {
        mCheckFolderName = check;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an entry's id changes when the filter removes rows above
        // it.
        return position;
    }

    /**
     * Whether the row of this entry shows a check box.
     */
    boolean isCheckable(IconifiedText item) {
        // Trace with check boxes on, folder selection on and name check on: a file ".nomedia"
        // gives true, a folder "Music" gives true, a folder ".cache" gives false.
        if (!mCheckBoxEnabled) {
            return false;
        }
        if (!item.isDirectory()) {
            return true;
        }
        if (!mFolderSelectEnabled) {
            return false;
        }
        return !(mCheckFolderName && item.getText().startsWith("."));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconifiedText item = mItems.get(position);
        IconifiedTextView view;
        if (convertView instanceof IconifiedTextView) {
            view = (IconifiedTextView) convertView;
            // A recycled row still shows its previous entry, which is why every field below is set
            // again for each position.
            view.setPosition(position);
        } else {
            view = new IconifiedTextView(mContext, item, position);
        }
        view.setText(item.getText());
        view.setInfo(item.getInfo());
        view.setTime(item.getTime());
        view.setIcon(item.getIcon());
        boolean checkable = isCheckable(item);
        view.showCheckBox(checkable ? View.VISIBLE : View.GONE);
        view.setCheckBoxClickable(false);
        // An entry that cannot be checked is drawn unchecked even if it is selected, so a reused
        // row never keeps a check from another entry.
        view.setChecked(checkable && item.isSelected());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Android's Filter runs this on a worker thread and reads mAllItems as it is
                    // at that moment.
                    List<IconifiedText> result = applyFilter(mAllItems, constraint);
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the main thread. Storing the text here is what lets
                    // setListItems(items, true) reapply it.
                    mFilterText = constraint;
                    mItems = (List<IconifiedText>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    private static List<IconifiedText> applyFilter(List<IconifiedText> items, CharSequence constraint) {
        if (constraint == null || constraint.length() == 0) {
            // An empty filter still returns a new list, so mItems never shares an object with
            // mAllItems.
            return new ArrayList<IconifiedText>(items);
        }
        // Both sides are lower-cased, so "doc" matches "MyDoc.txt".
        String text = constraint.toString().toLowerCase();
        List<IconifiedText> result = new ArrayList<IconifiedText>();
        for (IconifiedText item : items) {
            if (item.getText().toLowerCase().contains(text)) {
                result.add(item);
            }
        }
        return result;
    }
}
