/*
 * Shows a live summary of four kinds of work: uploads, downloads, auto photo uploads and
 * background tasks. Tapping any row opens that kind's detail screen. onResume fetches or starts
 * the upload and download services and posts a delayed MSG_REFRESH_ALL to summaryInfoHandler.
 * Handling that message registers the progress listeners and fills every row. Each later listener
 * callback posts its own per-row refresh message, and onPause unregisters the listeners and drops
 * every pending message. The service fields, the manager and the TextViews found in init are
 * shared by the handler, the listeners and the refresh methods, all of which run through the
 * main-thread handler.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qfilehd.common.component.SummaryInfo;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.debugtools.DebugLog;

public class TransferStatusSummary extends CommonActionBarActivity {
	/**
	 * Each code names the row to redraw; MSG_REFRESH_ALL also registers the listeners before
	 * redrawing all four rows.
	 */
	private static final int MSG_REFRESH_ALL = 0;
	private static final int MSG_REFRESH_DOWNLOAD = 1;
	private static final int MSG_REFRESH_UPLOAD = 2;
	private static final int MSG_REFRESH_AUTO_PHOTO_UPLOAD = 3;
	private static final int MSG_REFRESH_BACKGROUND_TASK = 4;

	private DownloadService mDownloadService = null;
	private UploadService mUploadService = null;
	private Thread mProcessSummaryInfoThread = null;
	/**
	 * True from onResume until onPause.
	 */
	private boolean mTransferStatusSummaryPageOn = false;
	private BackgroundTaskManager mBackgroundTaskManager;
	
	/**
	 * Every included row layout reuses the ids textView_IncompleteCount and textView_TransferRate,
	 * so init looks these up inside each row's own view rather than the activity.
	 */
	private TextView mTextViewIncompleteCount_Upload;
	private TextView mTextViewIncompleteCount_Download;
	private TextView mTextViewTransferRate_Upload;
	private TextView mTextViewTransferRate_Download;
	private TextView mTextViewIncompleteCount_AutoPhotoUpload;
	private TextView mTextViewTransferRate_AutoPhotoUpload;
	private TextView mTextViewIncompleteCount_BackgroundTask;
	private TextView mTextViewRunningCount_BackgroundTask;
	
	private View mRelativeLayoutSummaryInfo_Upload;
	private View mRelativeLayoutSummaryInfo_Download;
	private View mRelativeLayoutSummaryInfo_AutoPhotoUpload;
	private View mRelativeLayoutSummaryInfo_BackgroundTask;

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }
    
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
		// Views are bound before the action bar is set up; the action bar may be null, in which
		// case only the view setup happens.
		init();
		if(mActionBar != null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.str_background_task);
		}
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_layout_summary_info;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTransferStatusSummaryPageOn = false;
		DebugLog.log("Pause");
		// Stopping here unregisters listeners and clears queued refreshes so nothing redraws while
		// the page is hidden.
		startProcessSummaryInfo(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTransferStatusSummaryPageOn = true;
		DebugLog.log("onResume");
		startProcessSummaryInfo(true);
	}
	
	private void init() {
		// All lookups share one try block, so an exception partway through is logged and the rows
		// after that point stay unbound.
		try {
			mBackgroundTaskManager = BackgroundTaskManager.getInstance();

			//Upload.
			mRelativeLayoutSummaryInfo_Upload = findViewById(R.id.include_summary_info_upload);
			if (mRelativeLayoutSummaryInfo_Upload != null) {
				mTextViewIncompleteCount_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_IncompleteCount);
				mTextViewTransferRate_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_TransferRate);
				// Placeholder rate shown until the first refresh replaces it.
				if (mTextViewTransferRate_Upload != null)
					mTextViewTransferRate_Upload.setText("0KB/s");

				mRelativeLayoutSummaryInfo_Upload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TransferStatusSummary.this, UploadCenter.class);
						// The inherited SelServer is handed to the detail screen;
						// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance in the task and
						// closes the activities above it instead of stacking a copy.
						intent.putExtra("server", SelServer);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}

			//Download.
			mRelativeLayoutSummaryInfo_Download = findViewById(R.id.include_summary_info_download);
			if (mRelativeLayoutSummaryInfo_Download != null) {
				mTextViewIncompleteCount_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_IncompleteCount);
				mTextViewTransferRate_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_TransferRate);
				if (mTextViewTransferRate_Download != null)
					mTextViewTransferRate_Download.setText("0KB/s");

				mRelativeLayoutSummaryInfo_Download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TransferStatusSummary.this, DownloadCenter.class);
						intent.putExtra("server", SelServer);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}

			//Auto photo upload.
			mRelativeLayoutSummaryInfo_AutoPhotoUpload = findViewById(R.id.include_summary_info_auto_photo_upload);
			if (mRelativeLayoutSummaryInfo_AutoPhotoUpload != null) {
				mTextViewIncompleteCount_AutoPhotoUpload = (TextView) mRelativeLayoutSummaryInfo_AutoPhotoUpload.findViewById(R.id.textView_IncompleteCount);
				mTextViewTransferRate_AutoPhotoUpload = (TextView) mRelativeLayoutSummaryInfo_AutoPhotoUpload.findViewById(R.id.textView_TransferRate);
				if (mTextViewTransferRate_AutoPhotoUpload != null)
					mTextViewTransferRate_AutoPhotoUpload.setText("0KB/s");

				mRelativeLayoutSummaryInfo_AutoPhotoUpload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TransferStatusSummary.this, QsyncStatusActivity.class);
						intent.putExtra("server", SelServer);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				
				// On TAS devices the auto photo upload row and its title are hidden, but its
				// TextViews stay bound, so refreshAutoPhotoUploadStatus still writes to them.
				if(QCL_BoxServerUtil.isTASDevice()){
					View auto_photo_upload_title = findViewById(R.id.textView_Auto_Photo_Upload);
					auto_photo_upload_title.setVisibility(View.GONE);
					mRelativeLayoutSummaryInfo_AutoPhotoUpload.setVisibility(View.GONE);
				}
			}

			//Background task
			mRelativeLayoutSummaryInfo_BackgroundTask = findViewById(R.id.include_summary_info_background_task);
			if (mRelativeLayoutSummaryInfo_BackgroundTask != null) {
				mTextViewIncompleteCount_BackgroundTask = (TextView) mRelativeLayoutSummaryInfo_BackgroundTask.findViewById(R.id.textView_IncompleteCount);
				// Background task counts are filled right away, unlike the other rows, which wait
				// for the first MSG_REFRESH_ALL.
				if (mTextViewIncompleteCount_BackgroundTask != null)
					mTextViewIncompleteCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getIncompleteTaskCount()));

				mTextViewRunningCount_BackgroundTask = (TextView) mRelativeLayoutSummaryInfo_BackgroundTask.findViewById(R.id.textView_RunningCount);
				if (mTextViewRunningCount_BackgroundTask != null)
					mTextViewRunningCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getRunningTaskCount()));

				mRelativeLayoutSummaryInfo_BackgroundTask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TransferStatusSummary.this, BackgroundTaskListActivity.class);
						intent.putExtra("server", SelServer);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}

			findViewById(R.id.backButton).setOnClickListener(backEvent);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	private void startProcessSummaryInfo(boolean start) {
		if (start) {
			// The services are read once per resume; if one was not running it is started, but its
			// field stays null, so its refresh and registration are skipped until the next
			// onResume.
			mDownloadService = CommonResource.getDownloadService();
			if (mDownloadService == null) {
				CommonResource.startDownloadService(this);
			}

			mUploadService = CommonResource.getUploadService();
			if (mUploadService == null) {
				CommonResource.startUploadService(this);
			}

			// The listeners are registered by the handler when this message runs 500 ms later, not
			// here.
			summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALL, 500);
		} else {
			registerProcessListener(false);

			// Every code is removed, including MSG_REFRESH_ALL, so a refresh posted by onResume
			// but not yet run cannot register the listeners again after pause.
			int MSG_REFRESH[] = { MSG_REFRESH_ALL, MSG_REFRESH_DOWNLOAD, MSG_REFRESH_UPLOAD, MSG_REFRESH_AUTO_PHOTO_UPLOAD, MSG_REFRESH_BACKGROUND_TASK };
			for (int i = 0; i < MSG_REFRESH.length; i++) {
				summaryInfoHandler.removeMessages(MSG_REFRESH[i]);
			}
		}
	}
	
	/**
	 * Adds (true) or removes (false) the same listener objects on each source, skipping null
	 * services; the background manager's status updates are started and stopped together with its
	 * listener.
	 */
	private void registerProcessListener(boolean register) {
		if (register) {
			if (mDownloadService != null) {
				mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener, true);
			}

			if (mUploadService != null) {				
				mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, true);
			}

			CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, true);
			
			if (mBackgroundTaskManager != null) {
				mBackgroundTaskManager.setStatusUpdateListener(mStatusUpdateListener, true);
				mBackgroundTaskManager.startUpdateStatus();
			}
			
		} else {
			if (mDownloadService != null) {
				mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener, false);
			}

			if (mUploadService != null) {
				mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, false);
			}

			CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, false);

			if (mBackgroundTaskManager != null) {
				mBackgroundTaskManager.setStatusUpdateListener(mStatusUpdateListener, false);
				mBackgroundTaskManager.stopUpdateStatus();
			}
		}
	}
	
	/**
	 * The callback arguments are ignored; the refresh reads fresh values from
	 * getDownloadStatusInfo. If a download refresh is already queued the call is dropped,
	 * otherwise one is posted 250 ms out, so ten callbacks within 100 ms produce a single redraw.
	 */
	private DownloadService.OnDownloadTransferListener mOnDownloadTransferListener = new DownloadService.OnDownloadTransferListener() {

		@Override
		public void onDownloadTransfer(int transferRate, float percentage, long lastDownloadTime) {

			DebugLog.log("TransferStatusSummary: OnDownloadTransferListener");

			if (summaryInfoHandler.hasMessages(MSG_REFRESH_DOWNLOAD)) {
				return;
			}

			summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_DOWNLOAD, 250);
		}
	};

	/**
	 * Same coalescing as the download listener: at most one queued upload refresh, posted 250 ms
	 * after the first callback.
	 */
	private UploadService.OnUploadTransferListener mOnUploadTransferListener = new UploadService.OnUploadTransferListener() {

		@Override
		public void onUploadTransfer(int transferRate, float percentage, long lastUploadTime) {

			DebugLog.log("TransferStatusSummary: onUploadTransfer");

			if (summaryInfoHandler.hasMessages(MSG_REFRESH_UPLOAD)) {
				return;
			}

			summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_UPLOAD, 250);

		}
	};

	/**
	 * Same 250 ms coalescing for auto photo upload callbacks.
	 */
	private OnAutoPhotoUploadTransferListener mOnAutoPhotoUploadTransferListener = new OnAutoPhotoUploadTransferListener() {

		@Override
		public void onAutoPhotoUploadTransfer(int transferRate, float percentage, long lastAutoPhotoUploadTime) {

			if (summaryInfoHandler.hasMessages(MSG_REFRESH_AUTO_PHOTO_UPLOAD)) {
				return;
			}

			summaryInfoHandler.sendEmptyMessageDelayed(MSG_REFRESH_AUTO_PHOTO_UPLOAD, 250);
		}
	};
	
	/**
	 * Posts immediately with no hasMessages check; duplicates queued meanwhile are removed after
	 * handling.
	 */
	private StatusUpdateListener mStatusUpdateListener = new StatusUpdateListener() {
		@Override
		public void onUpdate(BackgroundTask task) {
			summaryInfoHandler.sendEmptyMessage(MSG_REFRESH_BACKGROUND_TASK);
		}
	};
	
	private View.OnTouchListener layoutTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DebugLog.log("v: " + v);
			DebugLog.log("event: " + event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.rgb(12, 127, 171));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				v.setBackgroundColor(Color.rgb(255, 255, 255));
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Created without a Looper while the activity is constructed, so it runs on the main thread,
	 * which lets the refresh methods touch views directly.
	 */
	private Handler summaryInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_REFRESH_ALL:
				registerProcessListener(true);
				refreshDownloadStatus();
				refreshUploadStatus();
				refreshAutoPhotoUploadStatus();
				refreshBackgroundTaskStatus();
				break;
			case MSG_REFRESH_DOWNLOAD:
				refreshDownloadStatus();
				break;
			case MSG_REFRESH_UPLOAD:
				refreshUploadStatus();
				break;
			case MSG_REFRESH_AUTO_PHOTO_UPLOAD:
				refreshAutoPhotoUploadStatus();
				break;
			case MSG_REFRESH_BACKGROUND_TASK:
				refreshBackgroundTaskStatus();
				break;
			}
			// Drops any further queued copies of the code just handled. For example, three
			// background updates queued close together cause one redraw, since each refresh reads
			// the current counts anyway.
			this.removeMessages(msg.what);
		}

	};

	private void refreshDownloadStatus() {
		// Null until a resume finds the service running; the row keeps its previous text
		// meanwhile.
		if (mDownloadService == null)
			return;

		SummaryInfo info = mDownloadService.getDownloadStatusInfo();

		// A null summary leaves the row's last values on screen.
		if (info == null)
			return;

		mTextViewIncompleteCount_Download.setText(info.getIncompleteCount());
		mTextViewTransferRate_Download.setText(info.getTransferRate());
	}

	private void refreshUploadStatus() {
		if (mUploadService == null)
			return;

		SummaryInfo info = mUploadService.getUploadStatusInfo();

		if (info == null)
			return;

		mTextViewIncompleteCount_Upload.setText(info.getIncompleteCount());
		mTextViewTransferRate_Upload.setText(info.getTransferRate());
	}

	/**
	 * Unlike the other rows, this one has no service field; it reads counts and speed through
	 * CommonResource and QsyncService.
	 */
	private void refreshAutoPhotoUploadStatus() {

		String count = CommonResource.getAutoPhotoUploadIncompleteCount();
		String display_count = count;
		// While QsyncService is not ready, the displayed count is replaced by
		// getFakedMediaTotalCount followed by the loading label in parentheses. The real count is
		// still used below to choose the rate text.
		if (!QsyncService.isReady()) {
			display_count = Integer.valueOf(QsyncService.getFakedMediaTotalCount()) + " (" + getString(com.zendavel.media.R.string.loading) + ")";
		}
		int int_count = Integer.valueOf(count);
		// A count of 0 shows 0KB/s instead of the average speed, and a positive count such as 3
		// shows the average speed. A negative count shows the loading label and 0KB/s.
		if (int_count >= 0) {
			mTextViewIncompleteCount_AutoPhotoUpload.setText(display_count);

			if (int_count == 0)
				mTextViewTransferRate_AutoPhotoUpload.setText("0KB/s");
			else
				mTextViewTransferRate_AutoPhotoUpload.setText(CommonResource.getAutoPhotoUploadAverageSpeed(this));

		} else {
			// The int overload of setText resolves the string resource rather than printing the
			// number.
			mTextViewIncompleteCount_AutoPhotoUpload.setText(com.zendavel.media.R.string.loading);
			mTextViewTransferRate_AutoPhotoUpload.setText("0KB/s");
		}
	}
	
	private void refreshBackgroundTaskStatus() {
		// Each view is checked separately because init may have left either unbound.
		if (mBackgroundTaskManager == null)
			return;

		if (mTextViewIncompleteCount_BackgroundTask != null) {
			mTextViewIncompleteCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getIncompleteTaskCount()));
		}
		
		if (mTextViewRunningCount_BackgroundTask != null) {
			mTextViewRunningCount_BackgroundTask.setText(String.valueOf(mBackgroundTaskManager.getRunningTaskCount()));
		}
	}
	
	private View.OnClickListener backEvent = new View.OnClickListener (){
		  
		@Override
		public void onClick(View v) {
			try{//onKeyDown may throw NullPointerException with a null event.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}catch(NullPointerException e){
			TransferStatusSummary.this.finish();
		}
		}}; 
		
}
