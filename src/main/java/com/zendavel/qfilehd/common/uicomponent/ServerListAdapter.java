/*
 * Shows a list of QCL_Server as rows and reports taps through a Handler instead of a listener
 * interface. The adapter keeps the list it is given, not a copy, so changes to that list show
 * after notifyDataSetChanged. setMode switches between plain and edit rows and refreshes every
 * row. The mode sent with a row tap is read when the tap happens, not when the row was bound.
 * Model icons fall back through three model names until one is recognised.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;

import java.util.ArrayList;

/**
 * The saved servers as rows: model icon, name, user and host. A tap on a row sends the click
 * handler a message with what = the mode and arg1 = the row's position. In MODE_EDIT each row also
 * shows an edit button, whose tap sends what = MODE_EDIT as well.
 */
public class ServerListAdapter extends BaseAdapter {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    private final LayoutInflater mInflater;
    private final ArrayList<QCL_Server> mServerList;
    private Handler mClickItemNotifyHandler = null;
    private int mMode = MODE_NORMAL;

    public ServerListAdapter(Context context, ArrayList<QCL_Server> serverList) {
        mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one so getCount and getView never meet null.
        mServerList = serverList != null ? serverList : new ArrayList<QCL_Server>();
    }

    public void setClickItemNotifyHandler(Handler handler) {
        mClickItemNotifyHandler = handler;
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public int getCount() {
        return mServerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay with a server when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused as they are; every field below, both click listeners included,
        // is set again on each bind so no row keeps another server's data or position.
        if (view == null) {
            view = mInflater.inflate(R.layout.qfa_server_list_item, parent, false);
        }
        QCL_Server server = mServerList.get(position);
        ((TextView) view.findViewById(R.id.qfa_server_name)).setText(server.getName());
        String host = server.getHost();
        if (server.getUsername() != null && server.getUsername().length() > 0) {
            host = server.getUsername() + "@" + host;
        }
        ((TextView) view.findViewById(R.id.qfa_server_host)).setText(host);
        ((ImageView) view.findViewById(R.id.qfa_server_icon)).setImageResource(getModelIcon(server));

        View edit = view.findViewById(R.id.qfa_server_edit);
        edit.setVisibility(mMode == MODE_EDIT ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(MODE_EDIT, position);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(mMode, position);
            }
        });
        return view;
    }

    private void notifyClick(int what, int position) {
        if (mClickItemNotifyHandler != null) {
            // With no handler set a tap does nothing; otherwise a pooled message carries the mode
            // or MODE_EDIT in what and the position in arg1.
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = position;
            mClickItemNotifyHandler.sendMessage(msg);
        }
    }

    /**
     * The icon of the model name, else of the display model name, else of the internal one.
     */
    private static int getModelIcon(QCL_Server server) {
        int icon = QBW_ServerDisplayHelper.getImageIdFromModelName(server.getModelName());
        // The unknown-model drawable is the helper's answer for a name it does not recognise, so
        // it moves on to the next name; if all three fail, that drawable is returned.
        if (icon == com.zendavel.media.R.drawable.qbu_ic_nas_unknown) {
            icon = QBW_ServerDisplayHelper.getImageIdFromModelName(server.getDisplayModelName());
        }
        if (icon == com.zendavel.media.R.drawable.qbu_ic_nas_unknown) {
            icon = QBW_ServerDisplayHelper.getImageIdFromModelName(server.getInternalModelName());
        }
        return icon;
    }
}
