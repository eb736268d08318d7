/*
 * Adapts a list of discovered servers into AutoScanListItem rows that show name, host and a model
 * icon. Each row also gets its position and the shared click handler. A handler set through
 * setClickItemNotifyHandler reaches a row only when that row is next bound.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qfile.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class AutoScanAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
	private Context context;
	private ArrayList<QCL_Server> serverlist;
	private Handler mClickItemNotifyHandler;
	
	public AutoScanAdapter(Context context, ArrayList<QCL_Server> list) {
	    this.context = context;
	    this.serverlist = list;
	    mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
	    AutoScanListItem listItem = null;
	    // When the list is missing or shorter than the position, nothing is bound and null is
	    // returned.
	    if(serverlist != null && serverlist.size() > position){
	    	if (convertView == null){
	    		listItem = (AutoScanListItem)mInflater.inflate(R.layout.hd_listview_item_autoscan, null);
	        }else{
	            // Recycled views are cast directly, so the root of hd_listview_item_autoscan must
	            // be an AutoScanListItem.
	            listItem = (AutoScanListItem)convertView;
	        }
	    	if(listItem != null){
	    		listItem.setPosition(position);
	    		// setServerName runs first and triggers the row's lazy child lookup, which
	    		// setImageResource later relies on.
	    		listItem.setServerName(serverlist.get(position).getName());
	    		listItem.setServerHost(serverlist.get(position).getHost());
	    		listItem.setClickItemNotifyHandler(mClickItemNotifyHandler);

    			// Fall back to the display and internal model names when the icon is unknown
    			int model_icon = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getModelName());
    			// Each lookup yields the unknown-NAS drawable when a name matches no model. For
    			// example, if getModelName gives no match but getDisplayModelName does, the
    			// display-name icon is used and the internal name is never checked.
    			if(model_icon == com.zendavel.media.R.drawable.qbu_ic_nas_unknown){
    				model_icon = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getDisplayModelName());
    			}
    			if(model_icon == com.zendavel.media.R.drawable.qbu_ic_nas_unknown){
    				model_icon = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getInternalModelName());
    			}
				listItem.setImageResource(model_icon);
	    	}
	    }
		return listItem;
	}

    public int getCount() {
        return serverlist.size();
    }

    public Object getItem(int position) {
        return serverlist.get(position);
    }

    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow a server when the list changes.
        return position;
    }
    
    public void setClickItemNotifyHandler(Handler handler) {
    	mClickItemNotifyHandler = handler;
    }
}
