/*
 * Draws audio playlist rows with a 1-based track number, the track title and a marker icon shown
 * only on the row whose item equals the current track. Row content is read from audioList by
 * position, while the row count comes from the map list given to SimpleAdapter, so both lists must
 * keep the same length and order.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioSimpleAdapter extends SimpleAdapter {
	
	private ArrayList<FileItem> audioList;
	private FileItem currentAudioItem;
	private Context context;
    public AudioSimpleAdapter(Context context,  List<? extends  Map<String, ?>> data,  int resource,
			 String[] from,  int[] to, ArrayList<FileItem> audioList, FileItem fileItem) {
		super(context, data, resource, from, to);
		this.context = context;
		this.audioList = audioList;
		this.currentAudioItem = fileItem;
	}
    
    /**
     * Despite its name it takes the item, not an index. notifyDataSetChanged redraws the visible
     * rows, so the marker moves to the row whose FileItem equals the new item.
     */
    public void setSelectedPosition(FileItem fileItem) {
    	this.currentAudioItem = fileItem;
    	notifyDataSetChanged();
    }
	
	@Override  
	 public View getView(int position, View convertView, ViewGroup parent)  
	 {   
		if(convertView == null){   
		    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.audio_list_items, null); 
		    
		   }
		  TextView txt = (TextView) convertView.findViewById(com.zendavel.media.R.id.ItemTitle);  
		  TextView numtxt = (TextView) convertView.findViewById(R.id.ItemCounter);  
		  ImageView icon = (ImageView) convertView.findViewById(R.id.ItemImage);  
		  
		  // An empty title falls back to the item name.
		  if(audioList.get(position).getTitle().equals(""))
			  txt.setText(audioList.get(position).getName()); 
		  else
			  txt.setText(audioList.get(position).getTitle());
		  // Position 0 shows "1".
		  numtxt.setText(String.valueOf(position+1));
		  icon.setVisibility(audioList.get(position).equals(currentAudioItem) ? View.VISIBLE : View.INVISIBLE);
		  
		  return convertView;
	}

}
