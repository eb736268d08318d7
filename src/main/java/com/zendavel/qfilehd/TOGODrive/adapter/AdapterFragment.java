/*
 * Backs a list of settings rows from two parallel lists, so row i shows names[i] next to the
 * drawable whose resource id is imageIds[i].
 */
package com.zendavel.qfilehd.TOGODrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;

import java.util.ArrayList;

/**
 * The menu of the travel drive settings: a name and an icon a row.
 */
public class AdapterFragment extends BaseAdapter {
    private final ArrayList<String> mNames;
    private final ArrayList<Integer> mImageIds;
    private final Context mContext;

    /**
     * The lists are kept by reference, not copied, and must be the same length. getCount uses
     * names only, so a shorter image list throws IndexOutOfBoundsException in getView.
     */
    public AdapterFragment(ArrayList<String> names, ArrayList<Integer> imageIds, Context context) {
        mNames = names;
        mImageIds = imageIds;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the text and the icon are both set on every call so
        // nothing from its earlier row remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.adapter_file_exploser, parent, false);
        ((TextView) view.findViewById(R.id.tvFileName)).setText(mNames.get(position));
        ((ImageView) view.findViewById(R.id.imvIcon)).setBackgroundResource(mImageIds.get(position));
        return view;
    }
}
