/*
 * Shows the auto photo upload task list kept by QsyncService and lets the user run bulk actions on
 * it. Each resume builds a list adapter over QsyncService.getUploadList() and registers an upload
 * listener with CommonResource. Each upload callback posts to a handler that rewrites the
 * total-count label and re-prepares the options menu, which hides every item while the total is
 * null or "0". Bulk actions come either from the action bar menu or from a button that opens an
 * item dialog. Both paths open a confirmation dialog whose OK button runs the matching
 * QsyncService call on a new thread.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import com.zendavel.qfilehd.common.uicomponent.QsyncTransferListItemAdapter;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

public class QsyncStatusActivity extends CommonActionBarActivity {
	private ListView mListView = null;
	private QsyncTransferListItemAdapter mAdapter = null;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. Binding is asynchronous,
	 * so onResume must null-check this before using it.
	 */
	private QsyncService mQsyncService = null;
	private TextView mTextViewTotal = null;

	private ServiceConnection mQsyncServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to QsyncService.MyBinder to reach the service instance directly,
			// so the same showNotification(false) call onResume makes is also made here on
			// connect.
			mQsyncService = ((QsyncService.MyBinder) service).getService();
			if (mQsyncService != null) {
				mQsyncService.showNotification(false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mQsyncService = null;
		}
	};

	/**
	 * Binds through the application context, so the binding must be released through that same
	 * context, as doUnbindService does. The boolean result from bindService is only logged by the
	 * caller.
	 */
	private boolean doBindService() {
		Intent intent = new Intent(this, QsyncService.class);
		return this.getApplicationContext().bindService(intent, mQsyncServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		if (mQsyncServiceConnection != null) {
			this.getApplicationContext().unbindService(mQsyncServiceConnection);
			// Clearing the field turns a second call into a no-op, because unbinding a connection
			// that is no longer bound throws IllegalArgumentException.
			mQsyncServiceConnection = null;
		}
	}

	/**
	 * The no-argument Handler attaches to the looper of the thread that builds the activity, which
	 * is the main thread. That lets upload callbacks from any thread reach the views safely.
	 */
	private Handler mUpdateTotalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mTextViewTotal != null) {
				// With a total count of "12", the label reads the str_total_task text, then the
				// comma text, then "12".
				String text = getString(R.string.str_total_task) + getString(R.string.comma) + CommonResource.getAutoPhotoUploadTotalCount();
				mTextViewTotal.setText(text);
			}
			// Invalidating makes onPrepareOptionsMenu run again, so menu visibility follows the
			// count just shown.
			ActivityCompat.invalidateOptionsMenu(QsyncStatusActivity.this);
		}
	};

	private boolean mStopUpdateProgress = false;

	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		mListView = (ListView)findViewById(com.zendavel.qfile.R.id.listView_commonlist);
		mTextViewTotal = (TextView)findViewById(com.zendavel.qfile.R.id.textView_Total);

		findViewById(com.zendavel.qfile.R.id.backButton).setOnClickListener(backEvent);
		findViewById(com.zendavel.qfile.R.id.actionMenuButton).setOnClickListener(actionMenuEvent);
		// The bind starts once when the frame is built and is paired with the unbind in onDestroy.
		DebugLog.log("bindSuccess: " + doBindService());

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.str_auto_upload_status);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the binding before the base class tears the activity down.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unregistering the listener first stops new handler messages for the paused screen, and
		// then the adapter's own progress updates are stopped.
		stopUpdateProgress();
		if(mAdapter != null){
			mAdapter.stopUpdateProgress();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListView != null) {
			// A fresh adapter is created on every resume over the current upload list, so tasks
			// changed while the screen was hidden show up. The third argument is passed through as
			// given.
			mAdapter = new QsyncTransferListItemAdapter(this, QsyncService.getUploadList(), 1);
			if (mAdapter != null) {
				mAdapter.startUpdateProgress();
				mListView.setAdapter(mAdapter);
				mListView.setOnItemSelectedListener(this.serverListOnItemSelected);
				mListView.setItemsCanFocus(true);
			}
		}
		// Registers the listener and sends one immediate message, so the label and menu refresh
		// now rather than waiting for the next upload callback.
		startUpdateProgress();
		// On the first resume the service may not be connected yet, in which case
		// onServiceConnected makes this call instead.
		if (mQsyncService != null) {
			mQsyncService.showNotification(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.zendavel.qfile.R.menu.activity_qsync_status_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String totalCount = CommonResource.getAutoPhotoUploadTotalCount();
		// A total of null or "0" hides every item, while "5" shows them all.
		boolean isVisible = (totalCount != null && !"0".equals(totalCount));

		// The same visibility is applied to every item in the menu, without checking which action
		// it is.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setVisible(isVisible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case com.zendavel.qfile.R.id.action_start_all_incomplete:
				// The force dialog is shown only when the network is available, the connective
				// type equals 3, and the wifi_only preference equals 1; the preference defaults to
				// 0 when missing. Every other case gets the normal dialog. Case 0 in
				// showActionMenu repeats this logic, so both places must change together.
				if (QCL_NetworkCheck.networkIsAvailable(this) && QCL_NetworkCheck.getConnectiveType() == 3) {
					SharedPreferences preference = this.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
					int isWiFiOnly = preference.getInt("wifi_only", 0);
					if(isWiFiOnly == 1){
						showStartAllForce3GConfirm();
					}else{
						showStartAllConfirmDB();
					}
				} else {
					showStartAllConfirmDB();
				}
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
			case com.zendavel.qfile.R.id.action_scan_and_upload_new_photo_now:
				showRescanConfirmDB();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Public pair with stopUpdateProgress. The listener is registered with true and removed with
	 * false.
	 */
	public void startUpdateProgress() {
		CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, true);
		mUpdateTotalHandler.sendEmptyMessage(0);
	}

	public void stopUpdateProgress() {
		CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, false);
	}

	private OnAutoPhotoUploadListener mOnAutoPhotoUploadListener = new OnAutoPhotoUploadListener() {
		@Override
		public void onAutoPhotoUpload(int uploadedCount, int totalCount, int jobId) {
			mUpdateTotalHandler.sendEmptyMessage(0);
		}
	};

	private View.OnClickListener backEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try{
				// Sends a back key with a null KeyEvent. If that handling throws
				// NullPointerException, the activity is finished directly.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}catch(NullPointerException e){
				QsyncStatusActivity.this.finish();
			}
		}
	};

	private View.OnClickListener actionMenuEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try{
				// Any failure while building the menu is logged, and the screen is closed.
				showActionMenu();
			}catch(Exception e){
				DebugLog.log(e);
				QsyncStatusActivity.this.finish();
			}
		}
	};

	/**
	 * Moves focusability to the newly selected row. Together with setItemsCanFocus, this lets the
	 * selected row take focus while the previous row gives it up.
	 */
	AdapterView.OnItemSelectedListener serverListOnItemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getFocusedChild()!=null)
				parent.getFocusedChild().setFocusable(false);
			if(view!=null) {
				view.setFocusable(true);
				view.requestFocus();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * The OK button runs the service call on a new thread so the UI thread is not blocked. Cancel
	 * only closes the dialog. The other confirmation dialogs below follow this same pattern.
	 */
	protected void showStartAllConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_start_all_incomplete);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.startAllIncompleteTasks();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * The same flow as showStartAllConfirmDB, but with the mobile-data message and the
	 * startAllIncompleteTasksForce3G call.
	 */
	protected void showStartAllForce3GConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_start_all_incomplete);
		builder.setMessage(R.string.str_dialog_message_use_3G);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.startAllIncompleteTasksForce3G();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Confirms and then restarts the skipped tasks in overwrite mode on a worker thread.
	 */
	protected void showOverwriteAllSkippedConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_overwrite_all_skipped);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.startAllOverwriteSkippedTasks();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Confirms and then stops all tasks through QsyncService on a worker thread.
	 */
	protected void showStopAllConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_stop_all);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.stopAllTasks();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Confirms and then removes every task from the service's list on a worker thread.
	 */
	protected void showRemoveAllConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_remove_all);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.removeAllTasks();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Confirms and then removes only the completed tasks on a worker thread.
	 */
	protected void showRemoveCompleteConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_remove_completed);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							QsyncService.removeAllCompletedTasks();
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Asks for a rescan by starting the service with the boolean extra "rescan" set to true,
	 * instead of calling a static method.
	 */
	protected void showRescanConfirmDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_scan_and_upload_new_photo_now);
		builder.setMessage(R.string.str_are_you_sure_you_want_to_scan_and_upload_new_photo_now);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Thread workerThread = new Thread(new Runnable() {
						public void run() {
							Intent intent = new Intent(QsyncStatusActivity.this, QsyncService.class);
							intent.putExtra("rescan", true);
							QsyncStatusActivity.this.startService(intent);
						}
					});
					workerThread.start();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// cancelled
			}
		});
		builder.show();
	}

	private void showActionMenu() {
		// The dialog is built only when this runs on the main thread. From any other thread the
		// call does nothing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { getResources().getString(R.string.str_start_all_incomplete), getResources().getString(R.string.str_overwrite_all_skipped), getResources().getString(R.string.str_stop_all), getResources().getString(R.string.str_remove_all), getResources().getString(R.string.str_remove_completed), getResources().getString(R.string.str_scan_and_upload_new_photo_now) };
			AlertDialog.Builder builder = new AlertDialog.Builder(QsyncStatusActivity.this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The item dialog is dismissed before the confirmation dialog for the chosen
					// action opens.
					dialog.dismiss();
					// Each case index matches a position in the items array, so reordering one
					// requires reordering the other.
					switch (which) {
						case 0:
							if (QCL_NetworkCheck.networkIsAvailable(QsyncStatusActivity.this) && QCL_NetworkCheck.getConnectiveType() == 3) {
								SharedPreferences preference = QsyncStatusActivity.this.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
								int isWiFiOnly = preference.getInt("wifi_only", 0);
								if (isWiFiOnly == 1) {
									showStartAllForce3GConfirm();
								} else {
									showStartAllConfirmDB();
								}
							} else {
								showStartAllConfirmDB();
							}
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
						case 5:
							showRescanConfirmDB();
							break;
						default:
							break;
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	protected int getIdMainContentLayout(){
		// Supplies the content layout id that the base class inflates for this screen.
		return com.zendavel.qfile.R.layout.hd_layout_qsync_status;
	}
}
