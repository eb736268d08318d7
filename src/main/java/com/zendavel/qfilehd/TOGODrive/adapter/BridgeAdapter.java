/*
 * Lists network maps in two-line rows: "wisp_ssid" on top, and below it "wisp_security_mode"
 * followed by " - " and "wisp_status" when that key exists.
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
 * The wireless networks that the travel drive can join: its SSID, and below its security and,
 * for a saved network, its status.
 */
public class BridgeAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<HashMap<String, Object>> mList;

    public BridgeAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mList = list != null ? list : new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        HashMap<String, Object> item = mList.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(item.get("wisp_ssid")));
        // String.valueOf turns a missing key into the text null instead of throwing.
        String detail = String.valueOf(item.get("wisp_security_mode"));
        // This checks for the key, not its value: a status stored as null is still appended, so
        // mode X with a null status reads "X - null".
        if (item.containsKey("wisp_status")) {
            detail += " - " + item.get("wisp_status");
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(detail);
        return view;
    }
}
