/*
 * Adapts a list of online transcode tasks to rows and leaves each row's content to the task's own
 * drawer. The adapter keeps its own copy of the tasks, so changes to the caller's list show only
 * after setData. Each row is a TranscodeTaskListItem inflated from the widget layout. It gets the
 * shared remove handler before its drawer draws it.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundOnlineTranscodeTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundOnlineTranscodeTaskItemDrawer;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class TranscodeTaskListItemAdapter extends BaseAdapter {
    Context         mContext;
    ArrayList<BackgroundOnlineTranscodeTask> mTasks;
    private LayoutInflater  mInflater;
    private Handler         mRemoveItemHandler;
    
    public TranscodeTaskListItemAdapter(Context context, ArrayList<BackgroundOnlineTranscodeTask> tasks){
        mTasks = new ArrayList<BackgroundOnlineTranscodeTask>();
        this.mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the caller's elements into a new list instead of keeping the caller's list.
        mTasks.addAll(tasks);
        DebugLog.log("this.mTasks.size(): "+this.mTasks.size());
    }
    
    /**
     * Replaces the copy in place. Observers are not notified here, so a redraw needs
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<BackgroundOnlineTranscodeTask> tasks){
        mTasks.clear();
        mTasks.addAll(tasks);
    }
    
    public void setRemoveItemHandler(Handler handler){
        mRemoveItemHandler = handler;
    }
    
    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated root is cast to TranscodeTaskListItem below, so the layout's root must be
        // that class.
        if(convertView == null)
            convertView = mInflater.inflate(R.layout.widget_listitem_transcode_task, null , false);
        // A position past the list returns the view undrawn.
        if(position <  mTasks.size()){
            BackgroundOnlineTranscodeTaskItemDrawer itemDrawer = mTasks.get(position).getDrawer();
            itemDrawer.setContext(mContext);
            ((TranscodeTaskListItem)convertView).setRemoveHandler(mRemoveItemHandler);
            itemDrawer.setView(convertView);
            // The list shows whatever view draw() returns, which may differ from the one passed
            // in.
            convertView = itemDrawer.draw();
        }
        return convertView;
    }

}
