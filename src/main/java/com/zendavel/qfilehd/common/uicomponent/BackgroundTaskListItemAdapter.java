/*
 * Lists background tasks by handing each row to the task's own item drawer, which receives the
 * context and the row view and returns the view to show. The adapter keeps a private copy of the
 * task list, so changes to the caller's list appear only after setData.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundTaskListItemAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater mInflater;
    ArrayList<BackgroundTask> mTasks = new ArrayList<BackgroundTask>();

    public BackgroundTaskListItemAdapter(final Context context, final ArrayList<BackgroundTask> tasks) {
        this.mContext = context;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTasks.addAll(tasks);
        DebugLog.log("this.mTasks.size(): " + this.mTasks.size());
    }

    /**
     * Replaces the copy without notifying observers, so callers must call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    public void setData(ArrayList<BackgroundTask> tasks) {
        this.mTasks.clear();
        this.mTasks.addAll(tasks);
    }

    public int getCount() {
        return mTasks.size();
    }

    public Object getItem(int position) {
        return mTasks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View resultView = convertView;
        if (resultView == null) {
            resultView = mInflater.inflate(R.layout.hd_widget_listitem_background_task, null, false);
        }

        // For a position past the copy, the blank or recycled view is returned unchanged.
        if (position < mTasks.size()) {
            BackgroundTask task = mTasks.get(position);
            BackgroundTaskItemDrawer drawer = task.getItemDrawer();
            drawer.setContext(mContext);
            drawer.setView(resultView);

            // The drawer may return a different view from the one it was given, and the list shows
            // the returned one.
            resultView = drawer.draw();
        }

        return resultView;
    }
}
