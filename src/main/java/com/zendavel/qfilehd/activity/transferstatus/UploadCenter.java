/*
 * Shows the upload queue kept by the upload service as a list, and offers five bulk actions on it:
 * start incomplete, overwrite skipped, stop all, remove all and remove completed. The actions are
 * reached from the options menu or from a dialog opened by the action-menu button. Each action
 * first shows a confirmation dialog, and its OK button runs the service call on a new background
 * thread. onResume builds a fresh adapter and registers an upload listener, and onPause
 * unregisters it. Each upload callback posts to a handler that rewrites the total-count text and
 * invalidates the options menu, which then shows or hides every item as one group.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.uicomponent.TransferListItemAdapter;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

/**
 * initMainFrameControl fills the views and the service. onResume fills mAdapter again on every
 * resume, so the adapter never outlives one visible period of the screen.
 */
public class UploadCenter extends CommonActionBarActivity 
{

	private ListView  				mListView		= null;
	private TransferListItemAdapter	mAdapter		= null;
	/**
	 * May be null if CommonResource has no service yet. onResume tries the lookup again, and each
	 * worker thread checks it again before calling the service.
	 */
	private UploadService			mUploadService	= null;
	private TextView				mTextViewTotal	= null;
	/**
	 * Sends the back button through onKeyDown with a null event. If that handling throws a
	 * NullPointerException, the activity finishes directly, so the button still leaves the screen.
	 */
	private View.OnClickListener	backEvent			= new View.OnClickListener()
	{
	    public void onClick(View v) 
	    {
	    	try
	    	{
	    		UploadCenter.this.onKeyDown(KeyEvent.KEYCODE_BACK,null);
	    	}
    		catch(NullPointerException Ex)
    		{
    			UploadCenter.this.finish();
    		}	    		
	    }
	};
	/**
	 * Any exception while building or showing the action dialog is logged and closes the activity.
	 */
	private View.OnClickListener	actionMenuEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			try
			{
				showActionMenu();
			}
			catch(Exception ex)
			{
				DebugLog.log(ex);
				UploadCenter.this.finish();
			}
		}
	};
    @Override
    protected boolean initControl() 
    {
    	super.initControl();
    	return true;
    }
    @Override
    protected int getIdMainContentLayout()
    {
    	return com.zendavel.qfile.R.layout.hd_activity_upload_center;
    }
    /**
     * Finds the list and the total label, wires the back and action-menu buttons, and sets the
     * title with home-as-up only when an action bar exists.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) 
    {
		mListView = (ListView)findViewById(com.zendavel.qfile.R.id.listView_commonlist);
		// The result can be null here; onResume repeats the lookup.
		mUploadService = CommonResource.getUploadService();	
		mTextViewTotal = (TextView) findViewById(com.zendavel.qfile.R.id.textView_Total);
		//Back
		findViewById(com.zendavel.qfile.R.id.backButton).setOnClickListener(backEvent);
		//ActionMenu
		findViewById(com.zendavel.qfile.R.id.actionMenuButton).setOnClickListener(actionMenuEvent);
        if(mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
           
            mActionBar.setTitle(R.string.upload_center);
        }
		return true;
    }
	/**
	 * Stops the adapter's progress ticking and unregisters the upload listener before the pause is
	 * passed on, so callbacks stop touching this screen's views while it is hidden.
	 */
	protected void onPause()
	{
		if(mAdapter != null)
			mAdapter.stopUpdateProgress();
		stopUpdateProgress();
		super.onPause();
	}

	/**
	 * Rebuilds the list on each resume, so changes to the service's upload list made while paused
	 * are shown again.
	 */
	protected void onResume()
	{
		if(mUploadService == null) 
		{
			DebugLog.log("mUploadService == null");
			mUploadService = CommonResource.getUploadService();
		}
		
		if(mUploadService != null && mListView != null)
		{
			// A new adapter over the service's current upload list replaces any earlier one.
			mAdapter = new TransferListItemAdapter(this, mUploadService.getUploadList(), 1, SelServer);
			if(mAdapter != null)
			{
				// The adapter's progress updates run only while the service reports that it is
				// working.
				if(mUploadService.isWorking())
					mAdapter.startUpdateProgress();
				else
					mAdapter.stopUpdateProgress();
				mListView.setOnItemSelectedListener(serverListOnItemSelected);
				// Lets rows take focus, which serverListOnItemSelected relies on when it moves
				// focus to the selected row.
				mListView.setItemsCanFocus(true);
				mListView.setAdapter(mAdapter);
				// With at least one upload, the selection moves to position 1.
				if(mUploadService != null && mUploadService.getUploadList().size() > 0)
					mListView.setSelection(1);
			}
		}
		// Registers the listener and sends one message at once, so the total text and the menu are
		// correct right away instead of waiting for the first upload callback.
		startUpdateProgress();
		
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.zendavel.qfile.R.menu.activity_upload_center_actions, menu);
        return super.onCreateOptionsMenu(menu);
	}
	/**
	 * All items are shown or hidden together. A total count of null or "0" hides every item, and
	 * any other string such as "3" shows them all. The method runs again each time the handler
	 * invalidates the menu.
	 */
	@Override
    public boolean onPrepareOptionsMenu (Menu menu){
		String totalCount = CommonResource.getUploadTotalCount();
		boolean visible = true;
		if(totalCount == null || "0".equals(totalCount)){
			visible = false;
		}
		for(int i=0; i< menu.size();i++){
			MenuItem item = menu.getItem(i);
			item.setVisible(visible);
		}
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
  	public boolean onOptionsItemSelected(MenuItem item) 
  	{
  		// Handle item selection
  		switch (item.getItemId()) {
  			case com.zendavel.qfile.R.id.action_start_all_incomplete:
  				// With a network available and connection type 3, the "wifi_only" preference picks
  				// the dialog: a value of 1 shows the force-3G confirmation and any other value
  				// shows the normal one. With no network, or any other type, the normal
  				// confirmation is shown.
  				if(QCL_NetworkCheck.networkIsAvailable(this) && QCL_NetworkCheck.getConnectiveType()== 3 )
  				{
  					SharedPreferences spreference = getSharedPreferences("fujitsunasexplorer_preferences", android.content.Context.MODE_PRIVATE);
  					// A missing key reads as 0, so the normal confirmation is the default.
  					int isTransferViaWifi = spreference.getInt("wifi_only", 0);
  					if(isTransferViaWifi == 1)
  						showStartAllForce3GConfirm();
  					else 
  						showStartAllConfirmDB();
  				}
  				else
  					showStartAllConfirmDB();
  				return true;
	        case com.zendavel.qfile.R.id.action_overwrite_all_skipped:
	        	showOverwriteAllSkippedConfirmDB();
	            return true;
	        case com.zendavel.qfile.R.id.action_stop_all:
	        	showStopAllConfirmDB();
	            return true;
	        case com.zendavel.qfile.R.id.action_remove_all:
	        	showRemoveAllConfirmDB();
	            return true;
	        case com.zendavel.qfile.R.id.action_remove_completed:
	        	showRemoveCompleteConfirmDB();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
    	}
 	}	


	/**
	 * OK starts a new thread that calls startAllIncompletedTasks, keeping the service call off the
	 * UI thread, and Cancel only closes the dialog. An exception while starting the thread is only
	 * logged.
	 */
	protected void showStartAllConfirmDB()
	{
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_start_all_incomplete);
		AlertDB.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										// The field is read when the thread runs, not when the
										// dialog was built, so it is checked again here.
										if(mUploadService != null)
											mUploadService.startAllIncompletedTasks();			
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();		
	}
	
	/**
	 * Follows the same confirm-then-thread pattern, but its message asks about using 3G and OK
	 * calls startAllIncompletedTasksForce3G instead.
	 */
	protected void showStartAllForce3GConfirm(){
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_start_all_incomplete);
		AlertDB.setMessage(R.string.str_dialog_message_use_3G);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								 
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(mUploadService != null)
											mUploadService.startAllIncompletedTasksForce3G();
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();		
		
	}
	
	/**
	 * OK calls startAllOverwriteSkippedTasks on a new background thread; Cancel does nothing.
	 */
	protected void showOverwriteAllSkippedConfirmDB()
	{
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_overwrite_all_skipped);
		AlertDB.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(mUploadService != null)
											mUploadService.startAllOverwriteSkippedTasks();			
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();
	}
	
	/**
	 * OK calls stopAllTasks on a new background thread; Cancel does nothing.
	 */
	protected void showStopAllConfirmDB()
	{
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_stop_all);
		AlertDB.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(mUploadService != null)
											mUploadService.stopAllTasks();			
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();
	}
	
	
	/**
	 * OK calls removeAllTasks on a new background thread; Cancel does nothing.
	 */
	protected void showRemoveAllConfirmDB()
	{
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_remove_all);
		AlertDB.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(mUploadService != null)
											mUploadService.removeAllTasks();			
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();
	}
	
	/**
	 * OK calls removeAllCompletedTasks on a new background thread; Cancel does nothing.
	 */
	protected void showRemoveCompleteConfirmDB()
	{
		AlertDialog.Builder AlertDB = new AlertDialog.Builder(this);
		
		AlertDB.setTitle(R.string.str_remove_completed);
		AlertDB.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
		
		AlertDB.setPositiveButton(R.string.str_ok, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
							try
							{
								Thread worker = new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(mUploadService != null)
											mUploadService.removeAllCompletedTasks();			
									}
								}); 
								worker.start();
							}
							catch(Exception Ex)
							{
								DebugLog.log(Ex);
							}
						}
		});
		AlertDB.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int button) {
						return;
					}
		});
		AlertDB.show();
	}

    /**
     * Does nothing when called off the main looper, since the dialog is only built on the main
     * thread.
     */
    private void showActionMenu()
    {
    	if(Looper.myLooper()==Looper.getMainLooper()) 
        {
    		// The order of these labels must match the switch cases below: index 0 starts
    		// incomplete tasks and index 4 removes completed ones.
    		CharSequence[] items = 
    		{ 
    				getResources().getString(R.string.str_start_all_incomplete), 
    				getResources().getString(R.string.str_overwrite_all_skipped), 
    				getResources().getString(R.string.str_stop_all), 
    				getResources().getString(R.string.str_remove_all), 
    				getResources().getString(R.string.str_remove_completed)
    		};
    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setItems(items, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.dismiss();
    				switch(which)
    				{
    					// Repeats the network and "wifi_only" choice made in
    					// onOptionsItemSelected, so both places must be changed together.
    					case 0:
    						if(QCL_NetworkCheck.networkIsAvailable(UploadCenter.this) && QCL_NetworkCheck.getConnectiveType()== 3 )
    		  				{
    		  					SharedPreferences spreference = getSharedPreferences("fujitsunasexplorer_preferences", android.content.Context.MODE_PRIVATE);
    		  					int isTransferViaWifi = spreference.getInt("wifi_only", 0);
    		  					if(isTransferViaWifi == 1)
    		  						showStartAllForce3GConfirm();
    		  					else 
    		  						showStartAllConfirmDB();
    		  				}
    		  				else
    		  					showStartAllConfirmDB();
    						break;
    					case 1:
    						showOverwriteAllSkippedConfirmDB();
    						break;
						case 2:
							showStopAllConfirmDB();
							break;
    					case 3:
    						showRemoveAllConfirmDB();
    						break;
    					case 4:
    						showRemoveCompleteConfirmDB();
    						break;
    				}
    			}
    		});
    		dialog.create().show();
        }
    }
    
    
	/**
	 * Registers the listener with a true flag and posts one message, so the total refreshes at
	 * once.
	 */
	public void startUpdateProgress()
	{
		CommonResource.setOnUploadListener(mOnUploadListener,true);
		mUpdateTotalHandler.sendEmptyMessage(0);
    }
    /**
     * Only unregisters the listener. The adapter's own progress updates are stopped separately in
     * onPause.
     */
    public void stopUpdateProgress()
	{
		CommonResource.setOnUploadListener(mOnUploadListener,false);
    }
    /**
     * Ignores every argument of the callback and only posts an empty message, so the view work
     * runs on the handler's thread rather than the caller's thread.
     */
    private OnUploadListener	mOnUploadListener = new OnUploadListener()
    {
		@Override
		public void onUpload(int progress, int position, int totalSize, int uploadStatus) 
		{
			mUpdateTotalHandler.sendEmptyMessage(0);
		}    	
    };
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. Each message, whatever its content, redraws the total and the menu.
	 */
	private Handler				mUpdateTotalHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(mTextViewTotal != null)
			{
				// The text is the total-task label, then the comma string, then the count, so a
				// count of "5" ends the line with "5".
				String strTotal = getString(R.string.str_total_task)+
								getString(R.string.comma)+
								CommonResource.getUploadTotalCount();
				mTextViewTotal.setText(strTotal);
			}
			// Makes onPrepareOptionsMenu run again, so the menu hides or shows as the count
			// changes.
			ActivityCompat.invalidateOptionsMenu(UploadCenter.this);
		}
	};
	private boolean				mStopUpdateProgress	= false;
	/**
	 * Moves real focus with the selection. The row that held focus loses focusability, and the
	 * newly selected row becomes focusable and requests focus.
	 */
	AdapterView.OnItemSelectedListener serverListOnItemSelected =  new AdapterView.OnItemSelectedListener() 
    {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
        {
			DebugLog.log("serverListOnItemSelected - view tag: "+(v != null ? v.getTag() : null)+" position: "+position);
			// getFocusedChild can be null when no row holds focus yet, so it is checked before
			// use.
			if(parent.getFocusedChild() != null)
				parent.getFocusedChild().setFocusable(false);
			if(v != null)
			{
				v.setFocusable(true);
				v.requestFocus();
			}
        }
        public void onNothingSelected(AdapterView<?> parent) 
        {
        }
    };
}
