/*
 * Shows one two-line row for each map in the list, with "name" on the first line and "value" on
 * the second.
 */
package com.zendavel.qfilehd.TOGODrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ways of the travel drive to the internet: a row a way, its "name" and, for the way in use,
 * its "value" (address or status).
 */
public class AdapterInternetSetting extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<HashMap<String, String>> mItems;

    /**
     * The list is kept by reference, so the owner's changes appear once it calls
     * notifyDataSetChanged.
     */
    public AdapterInternetSetting(Context context, ArrayList<HashMap<String, String>> items) {
        mContext = context;
        mItems = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        HashMap<String, String> item = mItems.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.get("name"));
        // A map without "value", or with a null value, hides the second line, and the row shows
        // only its name.
        String value = item.get("value");
        TextView valueView = (TextView) view.findViewById(android.R.id.text2);
        // Text and visibility are both set on every call because a recycled view may come from a
        // row that had a value.
        valueView.setText(value != null ? value : "");
        valueView.setVisibility(value != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
