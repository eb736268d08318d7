/*
 * Shows the task list held by the shared BackgroundTaskManager in a ListView, with a total-count
 * label, and keeps both current while the screen is in the foreground. onResume registers the
 * activity as the manager's status listener and starts updates, and onPause undoes both. Each
 * onUpdate callback posts one runnable to a handler, which re-reads the list and the count and
 * then redraws the adapter and the label. The back button routes through onKeyDown with the back
 * key code.
 */
package com.zendavel.qfilehd.activity.backgroundtask;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qfilehd.common.uicomponent.BackgroundTaskListItemAdapter;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

import java.util.ArrayList;

public class BackgroundTaskListActivity extends QBU_Toolbar implements StatusUpdateListener
{
    private ListView mListView = null;
    private BackgroundTaskListItemAdapter mAdapter = null;
    private BackgroundTaskManager mBackgroundTaskManager;
    private ArrayList<BackgroundTask> mTaskList = null;
    private TextView mTextViewTotal = null;
    /**
     * Built with the no-argument Handler constructor while the activity is being instantiated, so
     * it is bound to that thread's looper. Runnables posted from onUpdate therefore run there
     * instead of on the caller's thread.
     */
    private Handler mMainThreadHandler = new Handler();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        mListView = (ListView) findViewById(com.zendavel.qfile.R.id.listView_commonlist);
        mTextViewTotal = (TextView) findViewById(com.zendavel.qfile.R.id.textView_Total);
        View backButton = findViewById(com.zendavel.qfile.R.id.backButton);
        backButton.setOnClickListener(backEvent);
        mBackgroundTaskManager = BackgroundTaskManager.getInstance();
        mTaskList = mBackgroundTaskManager.getTaskList();
        mAdapter = new BackgroundTaskListItemAdapter(this, mTaskList);
        mListView.setAdapter(mAdapter);
        // The label is the total-task string, then the comma string, then the manager's count,
        // with no space added. The update runnable builds it the same way.
        String strTotal = getString(R.string.str_total_task) + getString(R.string.comma) + String.valueOf(mBackgroundTaskManager.getTotalTaskCount());
        mTextViewTotal.setText(strTotal);
        if (null != mActionBar) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_operation_task);
        }
        return true;
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return com.zendavel.qfile.R.layout.hd_activity_background_task_list;
    }

    @Override
    protected boolean processBackPressed()
    {

        return false;
    }

    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Passes a null KeyEvent; if handling it throws NullPointerException, the activity
                // is finished directly instead.
                BackgroundTaskListActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                finish();
            }
        }
    };

    protected void onResume(){
        super.onResume();
        // Paired with the removal in onPause, so the listener and the status updates are active
        // only between these two callbacks.
        mBackgroundTaskManager.setStatusUpdateListener(this, true);
        mBackgroundTaskManager.startUpdateStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBackgroundTaskManager.setStatusUpdateListener(this, false);
        mBackgroundTaskManager.stopUpdateStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpdate(BackgroundTask task)
    {
        // The task argument is ignored; every update triggers a full reload of the list on the
        // handler's thread.
        mMainThreadHandler.post(updateUiTaskListRunnable);
    }

    private Runnable updateUiTaskListRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Replaces the list reference taken in initMainFrameControl before handing it to the
            // adapter and calling notifyDataSetChanged.
            mTaskList = mBackgroundTaskManager.getTaskList();
            mAdapter.setData(mTaskList);
            mAdapter.notifyDataSetChanged();
            String strTotal = getString(R.string.str_total_task) + getString(R.string.comma) + String.valueOf(mBackgroundTaskManager.getTotalTaskCount());
            mTextViewTotal.setText(strTotal);
        }
    };

    @Override
    protected boolean initControl()
    {
        super.initControl();
        return true;
    }
}
