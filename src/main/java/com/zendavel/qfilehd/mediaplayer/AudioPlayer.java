/*
 * Runs a full-screen audio player on top of a MediaPlayerManager. It reads the session and mode
 * flags from the launching intent, initializes the manager, binds the seek bar, transport buttons
 * and volume controls, and then mirrors the status codes the manager reports onto the UI. Status
 * changes arrive through mAudioPlayerStatusListener and are re-posted to playbackStatusHandler and
 * uiInfoUpdataHandler, which act only on the main thread. The play queue and current file live in
 * static fields: callers seed them with setAudioList before launching, and the screen later
 * refreshes them from the manager. Cast and multi-zone output changes come in through
 * handlerCallback and multiZoneResultHandler and show up in the options menu and in the
 * remote-device name banner.
 */
package com.zendavel.qfilehd.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.media.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.AudioSimpleAdapter;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.mediaplayer.component.AudioErrorListener;
import com.zendavel.qfilehd.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AudioPlayer extends CommonActionBarActivity {
	public static final String TAG = "AudioPlayer - ";	
	
	/**
	 * Prefix used only by the multiZoneResultHandler log line, separate from the public TAG.
	 */
	private static String Tag = "[AudioPlayerService] --->";
	private NotificationManager notificationManager = null;
	
	private Notification notification = null;
	/**
	 * Static so a caller can set the queue and current file through setAudioList before this
	 * activity starts. updateListItem, regetAudioPlayerService and setHeader later overwrite both
	 * from the player manager, so every instance shares one queue.
	 */
	private static ArrayList<FileItem> audioList = null;	
	private static FileItem currentAudioFile = null;
	/**
	 * Count of files in audioList as last read by doGetOperationTask; it is 0 when the manager
	 * returns no list.
	 */
	private int mFileCount=0;
	
	private int currentMode = 0;
	private boolean bindFlag;
	public Dialog loadingProgressDialog = null;
	private ImageLoader mImageLoader;
	private ProgressDialog mLoadingProgressDialog;
	private LinearLayout progressLayout=null;
	private AudioManager audioManager = null;
	private AudioSimpleAdapter audioSimpleAdapter=null;
	/**
	 * Last instance that ran initMainFrameControl; getInstance and closePlayer reach the screen
	 * through it.
	 */
	static AudioPlayer activityAudio;
	private MediaPlayerManager mPlayerManager=null;
	private final Handler handler = new Handler();
	/**
	 * Set in initMainFrameControl and onResume, cleared in onPause and onDestroy.
	 * progressDialogShow only shows its dialog while it is true, and seekTimeProgressUpdate only
	 * posts updates while it is true.
	 */
	private boolean audioPlayerPageOn = false;
	private boolean mVolumeCtrlTurnOn = false;
	// Volume control
	private ImageButton imageButtonVolume = null;
	private SeekBar mVolumnSeekbar;
	private AlertDialog mVolumeDialog;
	private View mVolumeCtrl;
	private ImageView mVolumeImg;
		
	private QCL_Session mSession = null;
	private TextView mDeviceNameTextView = null;
	/**
	 * Read from the cast manager at start and flipped by handlerCallback messages 2 and 3; it
	 * decides whether the cast device banner is shown.
	 */
	private boolean mChromecastConnected = false;
	private String mRemotedeviceName="";
	
	private ImageButton playButton = null;
	private ImageButton stopButton = null;
	private ImageButton previousButton=null;
	private ImageButton nextButton=null;
	private TextView audioDurationTextView=null;
	private TextView currentPosttionTextView = null;
	private SeekBar mSeekTimeBar = null;
	private ImageView albumImageView = null;		
	private TextView titleTextView = null;
	private TextView noSuchTypeofFileTextView = null;	
	private RelativeLayout mNoticeTextViewLayout = null;
	private LinearLayout mAudioContentLayout = null;
	private LinearLayout	mPlayerControllLayout = null;
	
	private Drawable pauseBackground = null;
	private Drawable playBackground = null;	
	/**
	 * Makes the first initPlayerCtrl call of this instance show the pause icon whatever
	 * currentPlayerStatus holds; it is cleared right after that call.
	 */
	private boolean firstFlag=true;
	private Activity mActivity = this;
	private AudioManager mAudioManager = null;
	private Menu mMenu = null;
	/**
	 * Read from the dmcviewmode extra. When true, the status handlers also refresh the remote
	 * device banner, and the cast route menu item is hidden.
	 */
	private boolean isDmcViewMode = false;
	private int mCurrentVolume = -1;	
	
	/**
	 * Shared across instances and changed only through setCurrentPlayerStatus; initPlayerCtrl
	 * reads it to pick the play button icon.
	 */
	private static SystemConfig.PlayerStatus currentPlayerStatus = SystemConfig.PlayerStatus.STOP;
	
	private Bitmap mBitmap = null;
	/**
	 * Used only to delay the output-device popup redraw after a configuration change, so pending
	 * redraws can be cancelled on their own.
	 */
	private Handler handlerUpdateMultizoneUI = new Handler();
	/**
	 * Read from the from_sharelink extra; when true, onPrepareOptionsMenu hides all three
	 * output-related menu items.
	 */
	private boolean fromShareLink = false;		
	private Thread mUpdateRemoteAudioCoverThread = null;
	/**
	 * Cover options: the generic audio icon stands in while loading, for an empty URI and on
	 * failure. Images are cached in memory and on disk and decoded as RGB_565, which takes two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()		
			.showStubImage(R.drawable.qbu_ic_filetype_audio)
			.showImageForEmptyUri(R.drawable.qbu_ic_filetype_audio)
			.showImageOnFail(R.drawable.qbu_ic_filetype_audio)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private Handler handlerCallback = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages are acted on only when dispatched on the main thread, because each branch
			// touches views or the menu. The handler is created during field initialisation, so it
			// is bound to the thread that built the activity.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				try {
					switch(msg.what){
						case 2:					
							// Case 2 marks the cast session connected: the device-output menu is
							// disabled and the shared connection flag is set before the menu is
							// rebuilt.
							mChromecastConnected = true;					
							if(mMultiZoneManager != null){
								mMultiZoneManager.setCanShowDeviceOutputMenu(false);
							}
							CommonResource.setChromecastConnect(true);
							updateActionbarIcon();					
							break;
						case 3:
							// Case 3 reverses case 2. Playback is switched back from the cast
							// device with file type 3, the same value passed to
							// setCurrentPlaybackFileType, and the device-output menu is allowed
							// again.
							mChromecastConnected = false;
							if(mPlayerManager != null){
								mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, 3);
							}
							if(mMultiZoneManager != null){
								mMultiZoneManager.setCanShowDeviceOutputMenu(true);
							}
							CommonResource.setChromecastConnect(false);
							updateActionbarIcon();
							showChromecastDeviceName(mChromecastConnected);
							break;
						case 1:
							// Case 1 shows the loading dialog while playback is handed to the cast
							// device. The banner uses the flag's current value, which a later
							// message 2 sets to true.
							progressDialogShow();
							if(mPlayerManager != null){
								mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, 3);
							}
							showChromecastDeviceName(mChromecastConnected);
							break;
						case 8:
							// Cases 8 and 9 show or hide the remote device banner;
							// showRemoteDeviceName does nothing while a cast application is
							// connected.
							showRemoteDeviceName(true);
							break;
						case 9:
							showRemoteDeviceName(false);
							break;
						default:
							break;
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}		
	};
	/**
	 * Returns true for every error code, so each error counts as handled; only code -1 gives the
	 * user feedback.
	 */
	private AudioErrorListener mAudioErrorListener = new AudioErrorListener() {
		@Override
		public boolean onAudioError(int whatError, int extra) {
			switch(whatError){				
				case -1: // network disconnected
					Toast.makeText(AudioPlayer.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
					break;
			}
			return true;
		}		
	};
	/**
	 * Only message 6 from the multi-zone manager is handled: the options menu is rebuilt so the
	 * output icon matches the new state.
	 */
	private Handler multiZoneResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				DebugLog.log(Tag + "multiZoneResultHandler() msg.what:"+ msg.what);
				switch(msg.what){
					case 6:
						updateActionbarIcon();
						break;
					default:
						break;
				}
			}
		}
	};
	
	
	/**
	 * Call this before launching the screen to give it a queue. Both arguments are stored as
	 * given, so setHeader's position lookup only finds the current file if it is the same object
	 * held in the list.
	 */
	public static void setAudioList(ArrayList<FileItem> audioList, FileItem currentAudioFile){
		AudioPlayer.audioList = audioList;
		AudioPlayer.currentAudioFile = currentAudioFile;
	}
	
	private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mMultiZoneManager != null){
				// Offsets the popup 30 to the left of its anchor with no vertical shift; the
				// redraw listener uses the same offsets so the popup comes back in the same place.
				int xOffset = -30;
				int yOffset = 0;	
				mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(v, xOffset, yOffset);
			}
		}
	};
	
	private View.OnClickListener deviceOutputDeviceRedrawListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			int xOffset = -30;
			int yOffset = 0;
			// Used only by updateMultizoneUIRunnable, which checks mMultiZoneManager for null
			// before calling this, and only after the popup has been dismissed.
			mMultiZoneManager.redrawMenu(v, xOffset, yOffset);	
		}
	};
	
	private View.OnClickListener albumClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DebugLog.log("album visiblity: " + progressLayout.getVisibility());
			if(progressLayout.getVisibility() == View.VISIBLE){
				progressLayout.setVisibility(View.GONE);
			}else{
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private View.OnClickListener backEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Goes through the same back handling as the hardware key. The back branch of
				// onKeyDown never reads the event, so passing null is tolerated; finish is the
				// fallback if a null pointer surfaces.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (NullPointerException e) {
				finish();
			}
		}
	};
	
	protected void showRemoteDeviceName(boolean isShow){
		try {
			// The multi-zone name is shown only while no cast application is connected, so the
			// cast banner is not overwritten. Without output device info the name is empty, and
			// showMultizoneDeviceName then keeps the old text and only toggles visibility.
			if(!mCastManager.isApplicationConnected()){
				showMultizoneDeviceName(isShow, getString(R.string.remote_device_name, 
						(mMultiZoneManager!=null && mMultiZoneManager.getOutputDeviceInfo()!=null) ? mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName() : ""));
			}
	
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}
	
	public void updateDeviceNameHeight(){
		try {
			int actionbarHeight = QCL_ScreenUtil.getActionBarHeight(this);
			int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(this);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mDeviceNameTextView.getLayoutParams();
			// Moves the banner below the status and action bars; for example, an action bar of 112
			// and a status bar of 48 give a top margin of 160. onConfigurationChanged calls this
			// again because both heights can change with orientation.
			mlp.topMargin = actionbarHeight + statusBarHeight;
			mDeviceNameTextView.setLayoutParams(mlp);
			mDeviceNameTextView.requestLayout();
		} catch (Exception e) {
			DebugLog.log(e);
		}			
	}
	
	private void showMultizoneDeviceName(boolean isShow, String deviceName){
		try {
			// The view is looked up lazily because this can run from a handler before
			// initMainFrameControl has assigned the field.
			if(mDeviceNameTextView == null){			
				mDeviceNameTextView = (TextView)findViewById(com.zendavel.qfile.R.id.textView_remoteDeviceName);
				
			}			
			if(mDeviceNameTextView != null){
				// A null or empty name leaves the previous text in place, but the visibility below
				// is still applied.
				if(deviceName != null && !deviceName.equals("")){
					mDeviceNameTextView.setText(deviceName);
					updateDeviceNameHeight();
				}	
				if(isShow){
					mDeviceNameTextView.setVisibility(View.VISIBLE);
				}else{
					mDeviceNameTextView.setVisibility(View.GONE);
				}
			}		
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void outputModeIconChange(int animationType){
		if(mMenu != null){
			MenuItem item = mMenu.findItem(com.zendavel.qfile.R.id.action_select_output_device);			
			if(item != null){
				// animationType is the multi-zone manager's render output mode, passed through
				// unchanged to pick the icon state.
				MultiZoneUtil.menuItemIconChange(item, animationType, true);
			}
		}
	}
		
	private void updateActionbarIcon(){
		if (QCL_AndroidVersion.isHoneycombOrLater()) { /* Only Honeycomb or later version, can call Activity.invalidateOptionsMenu() */
			// Either call makes the framework run onPrepareOptionsMenu again, which recomputes
			// every item's visibility.
			mActivity.invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}		
	}
	
	public static AudioPlayer getInstance(){
		return activityAudio;
	}
	
	@Override
	protected boolean initControl() {		
		super.initControl();
		return true;
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		try {
			boolean isSameAudio=false;
			// Pairs with the unregister in onDestroy; EventBus delivers QCL_MessageEvent to
			// onEvent.
			EventBus.getDefault().register(this);		
			enableSystemBarDimmedMode(true);
			// Set early so getInstance and closePlayer can reach this screen even if a later setup
			// step throws.
			activityAudio = this;
			firstFlag = true;			
			audioPlayerPageOn = true;
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	

            // On Android O and later a notification needs a channel, so the music player channel
            // is created first and its id is handed to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CommonResource.initMusicPlayerChannel(notificationManager, this);
                notification = (new Notification.Builder(this, "NASFileExplorer_MusicPlayer_ID")).build();
            } else {
                notification = new Notification();
            }
			
			// Removes any audio notification left from earlier playback, using the id built from
			// the package name plus the audio type suffix.
			notificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE));
			
			mCastManager = QfileApplication.getCastManager(this);
			// Reads the session, issameaudio (restart progress updates for the track already
			// loaded), dmcviewmode and from_sharelink extras; each boolean defaults to false.
			if(getIntent()!=null){
				mSession = getIntent().getParcelableExtra("session");	
				isSameAudio = getIntent().getBooleanExtra("issameaudio", false);
				isDmcViewMode = getIntent().getBooleanExtra("dmcviewmode", false);	
				fromShareLink = getIntent().getBooleanExtra("from_sharelink", false);
			}
			if(mActionBar!=null){
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setTitle("");
			}
																								
			// The manager gets the session's server, or null when no session was passed. It takes
			// this screen's status listener right away, so status changes from here on reach this
			// screen.
			mPlayerManager = MediaPlayerManager.initialize(mActivity, (mSession==null ? null : mSession.getServer()), mSession, "audio");
			mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
			
			// Set player controller layout.
			int orientation = PhotoPlayer.getScreenOrientation(this);
			PhotoPlayer.resizePlayerControllerContainer(this, orientation);
						
			mDeviceNameTextView = (TextView)findViewById(com.zendavel.qfile.R.id.textView_remoteDeviceName);
			if(mPlayerManager != null){
				//set current Playback FileType
				mPlayerManager.setCurrentPlaybackFileType(3);
				mPlayerManager.setContext(this);
				mPlayerManager.setSession(mSession);
			} 
			
			mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler, getServer());
			// Cast counts as connected only when the session allows the cast feature and the cast
			// application is connected. In that case the loading dialog covers the wait unless
			// playback is already running.
			mChromecastConnected = CommonResource.canEnableChromecastFunction(mSession) && mCastManager.isApplicationConnected();
			if(mChromecastConnected){
				if(mPlayerManager==null || (mPlayerManager!=null && !mPlayerManager.isPlaying())){
					progressDialogShow();
				}
			}
			showChromecastDeviceName(mChromecastConnected);
			
			mImageLoader = CommonResource.getImageLoaderInstance(this);
			
			// View setup runs after the manager exists because initVolumeBar reads its output mode
			// and the controls' listeners call it.
			initPlayerCtrl();	
			initVolumeBar();
			initChromecastVolumeCtrl();
			setHeader();			
			if(isSameAudio){
				mPlayerManager.startUpdatePlayProgress(true);
			}
			// For a network media output device the loading dialog stays up until a later status
			// message dismisses it.
			if(CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){
				progressDialogShow();
			}
			if(mPlayerControllLayout != null){
				QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(this, mPlayerControllLayout);
				mPlayerControllLayout.requestLayout();
			}
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int itemId = item.getItemId();
		if(itemId == com.zendavel.qfile.R.id.action_select_output_device){
			// A menu click reuses the toolbar click handler, with the menu item's view as the
			// popup anchor.
			deviceOutputDeviceOnClickListener.onClick(findViewById(com.zendavel.qfile.R.id.action_select_output_device));
			return true;
		}else if(itemId == com.zendavel.qfile.R.id.action_streamingto){
			actionMenuStreamingTo();				
			return true;
		}		
		return super.onOptionsItemSelected(item);
	}
	
	private void actionMenuStreamingTo(){
		// Without a session there is no server to stream from, so the menu action does nothing.
		if(mSession == null){
			return;
		}		
		int currentAudioIndex = 0;			
		if(audioList!=null && audioList.size()>0 && currentAudioFile!=null){
			// indexOf matches by equals and returns -1 when the file is not in the queue; that
			// value is passed on unchanged. A missing or empty queue, or no current file, leaves
			// the index at 0.
			currentAudioIndex = audioList.indexOf(currentAudioFile);
		}
		MultiZoneUtil.showDMCListDlg(this, mSession, (mSession == null ? null : mSession.getServer()), "audio", false, audioList, currentAudioIndex, true);
	}
	
	private void showChromecastDeviceName(boolean isShowChromecast){
		try {			
			// Uses the connected device name, or a fixed label when the cast manager reports an
			// empty one. The text is set in both cases, but the top margin is only recomputed when
			// the banner is shown.
			String deviceName = mCastManager.getConnectDeviceName().length() > 0 ? mCastManager.getConnectDeviceName() : "Chromecast";			
			mRemotedeviceName = this.getResources().getString(R.string.remote_device_name, deviceName);
			mDeviceNameTextView.setText(mRemotedeviceName);
			if(isShowChromecast){			
				updateDeviceNameHeight();
				mDeviceNameTextView.setVisibility(View.VISIBLE);
				mDeviceNameTextView.bringToFront();
			}else{
				mDeviceNameTextView.setVisibility(View.GONE);
			}			
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void setAudioCover(){
		// Local files and a missing current file both get the generic audio icon; only remote
		// files have a cover to download.
		if (currentAudioFile!=null && !currentAudioFile.isLocalFile()) {
			setRemoteAudioCover();
		}else{
			setLocalAudioCover();
		}
	}
	
	private void setRemoteAudioCover(){
		//1. get remote album cover
		//2. set album cover to imagview		
		try {
			// Falls back to the manager's session when the intent carried none. With no session at
			// all no URL can be built, and the current image stays.
			if(mSession==null){
				if(mPlayerManager != null){
					mSession = mPlayerManager.getSession();
				}
				if(mSession==null){
					return;
				}
			}
			String encodeUrl = MultiSelectAdapter.generateUrl(mSession, currentAudioFile);
			DebugLog.log("0927 audio cover image: " + encodeUrl);
			String saveImagePath = CommonResource.getImageLoaderCacheName(mSession!=null ? mSession.getServer() : null, currentAudioFile, 0);
			// Loaded through the shared image loader with mImageOptions, so the audio icon shows
			// while loading and whenever the download fails.
			mImageLoader.displayImage(encodeUrl, saveImagePath, albumImageView, mImageOptions, null);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}
	private void setLocalAudioCover(){
		Drawable drawable;
		try {
			drawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
			albumImageView.setImageDrawable(drawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();
        audioPlayerPageOn = true;
        
        String intentFrom = "";
        try{
        	// Extras may be absent; intentFrom then stays empty and the exception is ignored.
        	intentFrom = getIntent().getExtras().getString("CLASS");
        }catch (Exception e){
        }
       
        DebugLog.log("intentFrom: "+intentFrom);
        
        // && binds tighter than ||, so the dialog shows when the intent named a source class, or
        // when the current file or the queue is missing.
        if(intentFrom != null && !intentFrom.equals("") || currentAudioFile == null || audioList == null)
        	progressDialogShow();
        
		// The thread only posts UIINFOUPDATE_UPDATEHANDLER, so the listener hookup runs on the
		// main thread after onResume returns rather than inside it.
		new Thread(){
			public void run(){
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_UPDATEHANDLER);
			}
		}.start();
			

        
        try{        	
        	// Restores the button state from the manager's current status before the views are
        	// checked again.
        	if(mPlayerManager!= null)
        		setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());         
        	
            // Views are bound again if an earlier setup step did not assign them.
            if(mSeekTimeBar==null){
            	initPlayerCtrl();
            }
            if(imageButtonVolume==null){
            	initVolumeBar();
            }	        
            seekTimeProgressUpdate();
           
        }catch (Exception e) {
			// If restoring the screen throws, a fresh instance of this activity is started in a
			// new task and this one finishes.
			Intent intent=new Intent();
        	intent.setClass(this, AudioPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
            finish();
            
            
		}
        // Makes onPrepareOptionsMenu run again with the current output mode and cast state.
        invalidateOptionsMenu();
    }	
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();		
		inflater.inflate(com.zendavel.qfile.R.menu.multi_room_menu, menu);		
		// Adds the cast route button to the inflated menu; onPrepareOptionsMenu may hide it again.
		mCastManager.addMediaRouterButton(menu, com.zendavel.qfile.R.id.action_media_route);			
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Kept so outputModeIconChange can update the output item without waiting for the next
		// menu pass.
		mMenu = menu;
		// The cast route item is hidden when the session does not allow casting, in isDmcViewMode,
		// for a network media output device, when QCL_BoxServerUtil.isTASDevice is true, inside a
		// remote folder, or for share-link playback.
		if(!CommonResource.canEnableChromecastFunction(mSession) || isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()) || QCL_BoxServerUtil.isTASDevice() || CommonResource.isInRemoteFolder() || fromShareLink){
			if(menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null){
				menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
			}
		}
		// Multi-zone items appear only when multi-zone is allowed and enabled, a session exists,
		// and the remote-folder and device checks pass. The streaming item is offered only while
		// the player output mode is 0.
		if (CommonResource.isCanShowMultizone() && mSession!=null && CommonResource.showMultizone && !CommonResource.isInRemoteFolder() && !QCL_BoxServerUtil.isTASDevice()) {
			int renderDeviceOutputMode = mMultiZoneManager.getRenderDeviceOutputMode();	
			outputModeIconChange(renderDeviceOutputMode);	
			if(menu.findItem(com.zendavel.qfile.R.id.action_streamingto) != null){
				if(mPlayerManager.getOutputMode() == 0){
					menu.findItem(com.zendavel.qfile.R.id.action_streamingto).setVisible(true);
				}else{
					menu.findItem(com.zendavel.qfile.R.id.action_streamingto).setVisible(false);
				}
			}	
		} else {			
			if(menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null){
				menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
			}		
			if(menu.findItem(com.zendavel.qfile.R.id.action_streamingto) != null){
				menu.findItem(com.zendavel.qfile.R.id.action_streamingto).setVisible(false);
			}
		}
		
		// Share-link playback hides all three output items whatever the checks above decided.
		if(fromShareLink){
			int[] hiddenMenuItem = new int[]{com.zendavel.qfile.R.id.action_media_route, com.zendavel.qfile.R.id.action_select_output_device, com.zendavel.qfile.R.id.action_streamingto};
			MenuItem menuItem;
			for(int i=0; i<hiddenMenuItem.length; i++){
				menuItem = menu.findItem(hiddenMenuItem[i]);
				if(menuItem != null){
					menuItem.setVisible(false);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			
		updateDeviceNameHeight();
		if(mPlayerControllLayout != null){
			QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(this, mPlayerControllLayout);
		}
		PhotoPlayer.resizePlayerControllerContainer(this, newConfig.orientation);
		
		// Pending redraws are dropped first, so rapid rotations lead to one redraw, run 300 ms
		// after the last change.
		handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
		if(mMultiZoneManager!=null && mMultiZoneManager.isShowing()){
			handlerUpdateMultizoneUI.postDelayed(updateMultizoneUIRunnable, 300L);					
		}		
	}
	
	private Runnable updateMultizoneUIRunnable = new Runnable(){
		@Override
		public void run() {
			// Skipped when the activity is finishing. The popup is dismissed before the redraw
			// listener shows it again at the anchor's new position.
			if(!isFinishing()){
				if(mMultiZoneManager != null && mMultiZoneManager.isShowing()){
					mMultiZoneManager.deviceOutputPopupWindowsDismiss();
					deviceOutputDeviceRedrawListener.onClick(findViewById(com.zendavel.qfile.R.id.action_select_output_device));
				}
			}			
		}		
	};

	
	public Dialog getprogressDialog() {
		return loadingProgressDialog;
	}
	
	public void progressDialogShow(){
		try {			
			// A dialog that is already showing is reused, so repeated calls from status messages
			// do not stack dialogs.
			if(loadingProgressDialog != null && loadingProgressDialog.isShowing()){
				return;
			}			
			progressDialogDismiss();
			// Cancelling with back stops playback through dialogOnCancelListener; touches outside
			// the dialog do not cancel it.
			loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(this, false, true, "");
			loadingProgressDialog.setCancelable(true);
			loadingProgressDialog.setCanceledOnTouchOutside(false);
			loadingProgressDialog.setOnCancelListener(dialogOnCancelListener);
			// The dialog is created and stored even when the page is off or finishing, but it is
			// only shown otherwise; progressDialogDismiss can still clear it later.
			if(audioPlayerPageOn && !isFinishing()){
				loadingProgressDialog.show();
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}		
	}
	
	public void progressDialogDismiss(){
		// Does nothing once the activity is finishing, which is why onDestroy dismisses the dialog
		// directly.
		if(loadingProgressDialog != null && !isFinishing()){
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}
	
	private DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener(){

		@Override
		public void onCancel(DialogInterface arg0) {
			// Cancelling the loading dialog gives up the pending load by stopping the player.
			if(mPlayerManager != null)
				mPlayerManager.stop();			
			DebugLog.log("dialogOnCancelListener");
			if(arg0 != null)
				arg0.dismiss();			
		}
		
	};
	
	private DialogInterface.OnClickListener cancelLoadingAudiolistener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mPlayerManager != null)
				mPlayerManager.stop();
			if(dialog != null)
				dialog.dismiss();
		}
		
	};
    
	private void regetAudioPlayerService(){		
		if(mPlayerManager != null){
			// Takes the manager's current file and queue, replacing the static values set by
			// setAudioList.
			currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
			audioList = mPlayerManager.getNowPlayingList();
		}
	}
	
	private void initVolumeBar(){
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		imageButtonVolume = (ImageButton) this.findViewById(com.zendavel.qfile.R.id.imageButton_Volume);
		if(imageButtonVolume!=null){
			// For output devices that isNetworkMediaCanNotSeekDevice reports, the volume button is
			// disabled, dimmed to alpha 100 of 255, and its listener removed so clicks do nothing.
			if(!CommonResource.isNetworkMediaCanNotSeekDevice(mPlayerManager.getOutputMode())){
				imageButtonVolume.setEnabled(true);
				imageButtonVolume.getBackground().setAlpha(255);
				imageButtonVolume.setOnClickListener(new VolumeBtnOnClickListener());
			}else{
				imageButtonVolume.setEnabled(false);
				imageButtonVolume.getBackground().setAlpha(100);
				imageButtonVolume.setOnClickListener(null);
			}
		}		
	}
	
	public int getCurrentMode(){
		return this.currentMode;
	}
	
	public AudioSimpleAdapter getAudioSimpleAdapter(){
		return audioSimpleAdapter;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so a loading dialog requested while the screen is hidden is not shown; the
		// manager's notification carries on showing playback.
		audioPlayerPageOn = false;
		
		if(mPlayerManager != null)
			mPlayerManager.showNotification();
	}
	
	public boolean isAudioPlayerPageOn(){
		return audioPlayerPageOn;
	}
	
	public void setAudioPlayerPageOn(boolean isOn){
		audioPlayerPageOn = isOn;
	}


	@Override
	protected void onDestroy() {
		try {		
			audioPlayerPageOn = false;
			if(loadingProgressDialog != null){
				loadingProgressDialog.dismiss();
				loadingProgressDialog = null;
			}
			if(mPlayerManager != null){
				// Listeners, callback and context are detached so the manager stops calling into
				// this screen after it is gone.
				mPlayerManager.removePlayerStatusChangeListener(mAudioPlayerStatusListener);
				mPlayerManager.removeAudioErrorListener(mAudioErrorListener);
				mPlayerManager.setContext(null);
				// While playback is still running, the queue and notification are kept so it
				// continues after the screen closes.
				if(!mPlayerManager.isPlaying()){
					mPlayerManager.clearNowPlayingList();
					mPlayerManager.hideNotificationBar();
				}	
				mPlayerManager.setHandlerCallback(null);
				mPlayerManager.setOnPlayerStatusChangeListener(null);
			}
			handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
			// Pending messages on every handler are dropped so none runs against the destroyed
			// activity.
			handler.removeCallbacksAndMessages(null);
			uiInfoUpdataHandler.removeCallbacksAndMessages(null);
			playbackStatusHandler.removeCallbacksAndMessages(null);
			// Network media output is reset and switched back to output mode 0; output mode 4
			// instead clears the cast manager's media state and timer. Both paths clear the queue
			// and hide the notification even while playing.
			if(CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){
				mPlayerManager.clearNowPlayingList();
				mPlayerManager.hideNotificationBar();	
				mPlayerManager.reset();
		        mPlayerManager.switchOutputMode(0, null, 0);
			}else if(mPlayerManager.getOutputMode() == 4){
				if(mCastManager != null){
					mCastManager.clearMediaState();
					mCastManager.cancelRefreshTimer();					
				}
				mPlayerManager.clearNowPlayingList();
				mPlayerManager.hideNotificationBar();								
			}				
			mBitmap = null;
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			DebugLog.log(e);
		}			
		// Called outside the try, so the base teardown runs even if cleanup throws.
		super.onDestroy();
	}
	
	/*************************************************************************************************************/
	/*audio playback control start*/
	/*************************************************************************************************************/
	
	private static final int UIINFOUPDATE_EDITMODE = 1;
	/**
	 * uiInfoUpdataHandler handles only codes 2, 4, 5 and 6.
	 */
	private static final int UIINFOUPDATE_SEEKTIMEPROGRESS = 2;
	private static final int UIINFOUPDATE_SLIDE_THUMB_GALLERY = 3;
	private static final int UIINFOUPDATE_LIST_ITEM = 4;
	private static final int UIINFOUPDATE_PLAYSTATUS_BUTTON = 5;
	private static final int UIINFOUPDATE_UPDATEHANDLER = 6;
	private Handler uiInfoUpdataHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {		
			if (Looper.myLooper() == Looper.getMainLooper()) {
				try {					
					switch(msg.what){							
						case UIINFOUPDATE_SEEKTIMEPROGRESS:
							if(mPlayerManager!=null){
								int maxDuration = mPlayerManager.getDuration();
								int currentPosition = mPlayerManager.getCurrentPosition();
								// A zero duration with a position of 0 or more means no length is
								// known: both labels read 00:00 and seeking is disabled.
								if(maxDuration == 0 && currentPosition >= 0){
									setAudioDuration(-1);
									setCurrentPosition(-1);
									mSeekTimeBar.setEnabled(false);
								}else{
									// The position is clamped to the duration; for example, a
									// duration of 180000 and a position of 181000 both show as
									// 03:00 with the bar full.
									if(currentPosition > maxDuration){
										currentPosition = maxDuration;
									}
									setAudioDuration(maxDuration);
									setCurrentPosition(currentPosition);
									mSeekTimeBar.setEnabled(true);
								}
							}

							break;
						case UIINFOUPDATE_LIST_ITEM:							
							updateListItem();
							break;
						case UIINFOUPDATE_PLAYSTATUS_BUTTON:
							// Re-applies whatever status the manager reports now.
							setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
							break;							
						case UIINFOUPDATE_UPDATEHANDLER:
							// Listeners and the callback handler are attached here, on each
							// resume, so a screen coming back to the foreground takes over the
							// manager's callbacks again.
							if(mPlayerManager!=null){
								mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
								mPlayerManager.setOnAudioErrorListener(mAudioErrorListener);
								mPlayerManager.setHandlerCallback(handlerCallback);
														
								DebugLog.log("audio player status: "  + mPlayerManager.getPlayerStatus());

								// Status 10 gets the loading dialog here too, as in
								// playbackStatusHandler.
								if(mPlayerManager.getPlayerStatus() == 10){
									progressDialogShow();
								}
								// A running player supplies the queue and the header; otherwise
								// setAudioPlayerService is called.
								if(mPlayerManager!=null && mPlayerManager.isPlaying()){
									regetAudioPlayerService();
									setHeader();
								}else{
									setAudioPlayerService();
								}
								// Session and context are set last so the manager refers to this
								// instance.
								mPlayerManager.setSession(mSession);		
								mPlayerManager.setContext(AudioPlayer.this);
							}
							break;
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}		
	};
	
	private final SeekBar.OnSeekBarChangeListener mVolumnSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
			// Applies only to output modes other than 0. The level goes to the manager and to the
			// system music stream, and the icon switches to the mute image at 0.
			if (mPlayerManager.getOutputMode() != 0) {
				if(mPlayerManager != null){
					mPlayerManager.setVolume(progress);
				}				
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				mVolumeImg.setImageResource(progress > 0 ? com.zendavel.qfile.R.drawable.ic_audio_vol_am : com.zendavel.qfile.R.drawable.ic_audio_vol_mute_am);
			}	

		}
	};
	
	private MediaPlayerStatusListener mAudioPlayerStatusListener = new MediaPlayerStatusListener() {

		@Override
		public void onProgressBarShow(boolean isShow) {
		}

		@Override
		public void onPlayerStatusChanged(int status) {
			// Status codes are forwarded as message codes, so the switch in playbackStatusHandler
			// runs on the main thread whichever thread reported them.
			playbackStatusHandler.sendEmptyMessage(status);
		}

		@Override
		public void notifyChange(int conditionIndex) {
			// play list updated
			if (conditionIndex == 65536) {
				// All three messages go through the same main looper and run in the order sent:
				// the queue is refreshed before code 11 and before the play button is redrawn.
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_LIST_ITEM);
				if(mPlayerManager.isNowPlayinglistReady()){
					playbackStatusHandler.sendEmptyMessage(11);
				}
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_PLAYSTATUS_BUTTON);
			}
		}

		@Override
		public void updateMiniPlayerStatus(int statusKey) {
		}

		@Override
		public void updateMediaTitle(String title) {

		}

		@Override
		public void updateButtonStatus() {
		}

		@Override
		public void updatePlayListStatus() {
		}

		@Override
		public void updatePlayListAndIndex(ArrayList<FileItem> fileList,
				int currentIndex) {
		}
	};
	
	
	// Handles the player status codes reported through mAudioPlayerStatusListener.
	private Handler playbackStatusHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			// Each case mirrors one reported status onto the dialog, buttons and header; with
			// isDmcViewMode or network media output the remote banner is refreshed as well.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				try {
					switch(msg.what){									
						// Code 0 dismisses the dialog and rewinds the display; with isDmcViewMode
						// or network media output the no-file notice replaces the content.
						case 0:
							DebugLog.log("PLAYER_STATUS_NONE");
							progressDialogDismiss();
							setPlayerCtrlBtnStatus(0);
							if(isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){								
								showRemoteDeviceName(true);
								initNoFileNoticeView(true);
							}
							resetProgress();
							break;
						case 1:
							// Code 1 shows the pause icon; in the remote modes the queue, header
							// and content view are refreshed. The notification is updated in both
							// cases.
							progressDialogDismiss();
							setPlayerCtrlBtnStatus(1);
							if(isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){								
								showRemoteDeviceName(true);
								updateListItem();
								initNoFileNoticeView(false);
								setHeader();
							}
							mPlayerManager.showNotification();
							break;
						case 2:
							setPlayerCtrlBtnStatus(2);
							mPlayerManager.showNotification();
							break;
						case 3:
							progressDialogDismiss();
							setPlayerCtrlBtnStatus(3);
							resetProgress();
							mPlayerManager.showNotification();
							break;
						case 4:
						// Codes 4 and 10 share one treatment: the loading dialog plus the button
						// state of status 4, which also refreshes the header.
						case 10:
							progressDialogShow();
							setPlayerCtrlBtnStatus(4);
							break;							
						case 5:
							DebugLog.log(" PLAYER_STATUS_PREPARED!!!!  progressDialogDismiss");
							progressDialogDismiss();
							// Code 5 reads the current file again before setHeader so the title
							// and cover follow the new track, then a seek refresh reads its
							// duration.
							currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
							setHeader();	
							setPlayerCtrlBtnStatus(5);						
							uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
							break;
						case 8:
							invalidateOptionsMenu();
							setHeader();
							uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
							break;
						case 9:
							setPlayerCtrlBtnStatus(9);								
							break;
						case 11:
							// Code 11 with a missing or empty queue dismisses the dialog and shows
							// the no-file notice through updateListItem; otherwise the dialog is
							// dismissed only once the player reports ready.
							if(mPlayerManager.getNowPlayingList() == null || (mPlayerManager.getNowPlayingList() != null  &&  mPlayerManager.getNowPlayingList().size() == 0)){
								progressDialogDismiss();
								updateListItem();
							}else if (mPlayerManager.isPlayerStatusReady()) {
								progressDialogDismiss();
								DebugLog.log(" PLAYER_STATUS_NOW_PLAYING_LIST_READY!!!!  mPlayerManager.isPlayerStatusReady() progressDialogDismiss");
							}
							uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
							setHeader();
							if(isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){								
								showRemoteDeviceName(true);								
							}						
							break;
						case 12:
							setHeader();
							setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
							if(isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){	
								showRemoteDeviceName(true);
							}
							uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
							break;			
						case 13:
							uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
							break;
						case 21:
							setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
							break;
						// Codes 40 and 41 show and dismiss the loading dialog directly; 42 shows
						// the no-network message.
						case 40:
							progressDialogShow();
							break;
						case 41:
							progressDialogDismiss();
							break;
						case 42:						
							Toast.makeText(AudioPlayer.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
							break;
						default:
							// Any other code resets the buttons as for code 0 and rewinds the
							// progress display.
							setPlayerCtrlBtnStatus(0);
							resetProgress();
							break;						
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}
	};
	
	/**
	 * Subscriber method for the EventBus registration; the event is received and ignored.
	 */
	public void onEvent(QCL_MessageEvent event) {
	}		
	
	class PlayCtrlOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				if(mPlayerManager != null){
					// A click while the status is 1 pauses. Otherwise it plays when the queue
					// holds files and pauses when the queue is empty. The icon is switched before
					// the call so the button responds at once.
					if(mPlayerManager.getPlayerStatus() == 1){						
						((ImageButton)v).setImageDrawable(playBackground);
						mPlayerManager.pause();
					}else{
						if(mPlayerManager.getNowPlayingList().size() > 0){
							((ImageButton)v).setImageDrawable(pauseBackground);
							mPlayerManager.play();											
						}else{
							((ImageButton)v).setImageDrawable(playBackground);
							mPlayerManager.pause();
						}					
					}
				}						
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}		
	}
	
	class PreviousOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			if(mPlayerManager != null){
				// The dialog covers the track change and the progress display is rewound; a later
				// status message dismisses it and fills in the new duration.
				progressDialogShow();
				mPlayerManager.previous();
				resetProgress();
			}
		}
	}
	
	class NextOnClickListner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(mPlayerManager != null){
				progressDialogShow();
				mPlayerManager.next();
				resetProgress();
			}			
		}
	}
	
	/**
	 * From now on is the controller click event.
	*/
	
	class SeekTimeBarChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {					
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			// Seeks only when the finger lifts, not while dragging; the bar value uses the same
			// units as the maximum set by setAudioDuration. Output modes other than 0 show the
			// loading dialog while the seek completes.
			if(mPlayerManager.getOutputMode() != 0){
				progressDialogShow();
			}
			mPlayerManager.seek(seekBar.getProgress());
		}			
	}
	
	class VolumeBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {			
			try {
				// For any output mode but 0, a fresh volume layout and dialog are built on each
				// click, replacing those from initChromecastVolumeCtrl.
				if (mPlayerManager.getOutputMode() != 0) {
					mVolumeDialog = null;					
					mVolumeCtrl = getLayoutInflater().inflate(com.zendavel.qfile.R.layout.hd_volume_ctrl, null);
					mVolumeImg = (ImageView) mVolumeCtrl.findViewById(com.zendavel.qfile.R.id.volume_img);
					mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(com.zendavel.qfile.R.id.volumeSeekBar);						
					AlertDialog.Builder builder = new AlertDialog.Builder(AudioPlayer.this);						
					builder.setView(mVolumeCtrl);					
					mCurrentVolume = mPlayerManager.getCurrentVolume();
					mVolumeDialog = builder.create();// creating AlertDialog
					mVolumeDialog.setCanceledOnTouchOutside(true);
					mVolumeDialog.setOwnerActivity(AudioPlayer.this);
					
					mVolumeDialog.show();
					// The manager's volume is used when it is 0 or more, otherwise the system
					// music stream volume. The listener is attached after setProgress so this
					// starting value is not pushed back to the device.
					mVolumnSeekbar.setProgress(mCurrentVolume > -1 ? mCurrentVolume : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
					mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
				} else {						
					// With output mode 0, the system volume panel is shown without changing the
					// level.
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				}				
			} catch (Exception e) {
				DebugLog.log(e);
			}			
		}
	}	
	
	private void setAudioPlayerService(){
	}
	
	private void initPlayerCtrl(){
		// Binds the seek bar and the controls; this must run before setPlayerCtrlBtnStatus,
		// setHeader and the progress setters, which use these fields.
		try {
			//Audio SeekTime Bar.
			updateDeekTimeBar();			
		  	currentPosttionTextView = (TextView) findViewById(com.zendavel.qfile.R.id.textView_CurrentPosition);
		  	albumImageView = (ImageView) findViewById(com.zendavel.qfile.R.id.imageView_AudioCover);
		  	audioDurationTextView = (TextView) findViewById(com.zendavel.qfile.R.id.textView_Duration);
		  	
		  	mNoticeTextViewLayout = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
		  	mAudioContentLayout = (LinearLayout) findViewById(com.zendavel.qfile.R.id.AudioContentLayout);
		  	mPlayerControllLayout = (LinearLayout) findViewById(com.zendavel.qfile.R.id.PlayerControllLayout);
		  	
		  	titleTextView = (TextView) findViewById(com.zendavel.qfile.R.id.textView_TitleName);
		  	
		    playButton = (ImageButton) findViewById(com.zendavel.qfile.R.id.imageButton_Play);
		    stopButton = (ImageButton) findViewById(com.zendavel.qfile.R.id.imageButton_Stop);
		    noSuchTypeofFileTextView = (TextView) findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView);
			// The stop button is kept but hidden.
			stopButton.setVisibility(View.GONE);
			
			pauseBackground = getResources().getDrawable(com.zendavel.qfile.R.drawable.hd_btn_player_pause);
			playBackground = getResources().getDrawable(com.zendavel.qfile.R.drawable.hd_btn_player_play);
			
			previousButton = (ImageButton) findViewById(com.zendavel.qfile.R.id.imageButton_Previous);
			previousButton.setOnClickListener(new PreviousOnClickListener());
			
			nextButton = (ImageButton) findViewById(com.zendavel.qfile.R.id.imageButton_Next);
			nextButton.setOnClickListener(new NextOnClickListner());
			
			
			// Shows the pause icon while the shared status is PLAYING, or on this instance's first
			// call.
			if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING) || firstFlag){
				playButton.setImageDrawable(pauseBackground);
				firstFlag = false;
			}else{
				playButton.setImageDrawable(playBackground);
			}
			
			playButton.setOnClickListener(new PlayCtrlOnClickListener());
			
			// The hidden stop button shares the play/pause toggle.
			stopButton.setOnClickListener(new PlayCtrlOnClickListener());
		} catch (Exception e) {
			DebugLog.log(e);
		}				
	}
	
	private void setPlayerCtrlBtnStatus(int btnStatus){
		try {
			// Codes 1 and 5 enable play and seeking with the pause icon. Code 2 only switches to
			// the play icon. Codes 3 and 0 disable seeking. Code 4 disables play and seeking. Code
			// 9 does the same and shows the loading dialog. Other codes change nothing here.
			if((btnStatus == 1 || btnStatus == 5)){
				playButton.setEnabled(true);
				mSeekTimeBar.setEnabled(true);			
				playButton.setImageDrawable(pauseBackground);
			}else if(btnStatus == 2){
				playButton.setImageDrawable(playBackground);
			}else if(btnStatus == 3 || btnStatus == 0){
				playButton.setEnabled(true);
				previousButton.setEnabled(false);
				nextButton.setEnabled(false);
				mSeekTimeBar.setEnabled(false);			
				playButton.setImageDrawable(playBackground);
			}else if(btnStatus == 4){
				playButton.setEnabled(false);
				mSeekTimeBar.setEnabled(false);			
				playButton.setImageDrawable(playBackground);
			}else if(btnStatus == 9){
				playButton.setEnabled(false);
				mSeekTimeBar.setEnabled(false);
				progressDialogShow();
			}
			// Runs after every branch and enables previous and next whenever a manager exists, so
			// those buttons end up enabled even after codes 0 and 3.
			checkPlayerButtonStatus();
			// Status 4 also refreshes the header so the title and cover match the track being
			// loaded.
			if(btnStatus == 4){
				setHeader();
			}		
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}	
	
	private void setHeader(){	
		int pageIndex = 0;
		try {
			// Rewinds the progress display before the new track's duration arrives.
			if (mSeekTimeBar != null) {
				mSeekTimeBar.setProgress(0);
			}
			if (currentPosttionTextView != null) {
				currentPosttionTextView.setText("00:00");
			}

			if (mPlayerManager != null) {
				currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
			}

			if (currentAudioFile != null) {
				// A null or empty title falls back to the file name.
				titleTextView.setText((currentAudioFile.getTitle() == null || (currentAudioFile.getTitle() != null && currentAudioFile.getTitle().equals(""))) ? currentAudioFile.getName() : currentAudioFile.getTitle());
				DebugLog.log(" setHeader currentAudioFile.getName() :"+currentAudioFile.getName());
			}
					
			setAudioCover();
			
			if(mActionBar!=null){
				// Returns early with an empty title when there is no queue or no current file; the
				// cover has already been set above.
				if(audioList==null || audioList.size()==0 || currentAudioFile==null){
					mActionBar.setTitle("");
					return;
				}
				int size = audioList.size();
				for(int i=0; i<size; i++){
					// Matches by object identity, so the current file must be the same instance
					// held in the queue. For example, the third of five files gives the title 3 /
					// 5; no match leaves the previous title.
					if(audioList.get(i) == currentAudioFile){
						pageIndex = (i+1);
						mActionBar.setTitle(String.valueOf(pageIndex) + " / " + String.valueOf(size));
						break;
					}
				}
			}							
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void resetProgress(){
		try {
			if (currentPosttionTextView != null) {
				currentPosttionTextView.setText("00:00");
			}		
			if (mSeekTimeBar != null) {
				mSeekTimeBar.setProgress(0);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void checkPlayerButtonStatus(){
		try {
			if(mPlayerManager != null){
				// Enables both skip buttons whenever a manager exists, without looking at the
				// player status.
				previousButton.setEnabled(true);
				nextButton.setEnabled(true);			
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	public static void closePlayer() {
		// Finishes the last instance that ran initMainFrameControl, if there is one.
		if (getInstance() != null) {
			getInstance().finish();
		}
	}
		
	/**
	 * this method will be update the playlist.
	 */
	private void updateListItem(){
		// Pulls the latest queue from the manager, then stores it as the shared queue with
		// appedFile false, so it replaces the old queue instead of extending it.
		doGetOperationTask();
		setFileList(audioList, mFileCount, false);
	}
	
	private void doGetOperationTask(){
		if(mPlayerManager != null){
			audioList = mPlayerManager.getNowPlayingList();
			if(audioList == null){
				// A null queue counts as zero files.
				mFileCount = 0;
			}else{
				mFileCount = audioList.size();
			}			
		}
	}
	
	private void setFileList(ArrayList<FileItem> audioList, int fileCount , boolean appedFile){
		// With appedFile true and an existing queue, the entries are appended to it; otherwise the
		// given list becomes the shared queue.
		if( appedFile && AudioPlayer.audioList !=null){
			AudioPlayer.audioList.addAll(audioList);
		}else{
			AudioPlayer.audioList = audioList;
		}
		this.mFileCount = fileCount;
		setHeader();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			int listSize = 0;
			if ( AudioPlayer.audioList != null){				
				listSize = AudioPlayer.audioList.size();
			}				
			// The notice decision uses the list passed in: null or empty shows the no-file notice,
			// anything else shows the player content.
			if(audioList == null || audioList.size() <= 0){
				initNoFileNoticeView(true);
			}else{
				initNoFileNoticeView(false);
			}
		}
	}
	
	private void initNoFileNoticeView(boolean isHide){
		try {
			noSuchTypeofFileTextView.setText(R.string.no_multimedia_file_is_playing_now);
			// true shows the notice, sets the title text to N/A, clears the action bar title and
			// disables all three transport buttons; the control bar stays visible in both cases.
			if(isHide){
				setAudioCover();	
				mActionBar.setTitle("");
				mNoticeTextViewLayout.setVisibility(RelativeLayout.VISIBLE);
				mAudioContentLayout.setVisibility(View.GONE);
				mPlayerControllLayout.setVisibility(View.VISIBLE);
				
				titleTextView.setText("N/A");
				
				previousButton.setEnabled(false);
				nextButton.setEnabled(false);
				playButton.setEnabled(false);
			}else{
				mNoticeTextViewLayout.setVisibility(RelativeLayout.GONE);
				mAudioContentLayout.setVisibility(View.VISIBLE);
				mPlayerControllLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void setAudioDuration(int duration){
		try {			
			int min = 0;
			int sec = 0;
			// Splits the value into whole minutes and seconds: 125000 gives 2 and 5 and shows
			// 02:05, and 725000 shows 12:05. A value of -1 sets the bar maximum to 100 and the
			// text to 00:00.
			min = (duration/1000)/60;
			sec = (duration/1000)%60;
			if(duration > -1){
				mSeekTimeBar.setMax(duration);
			}else{
				mSeekTimeBar.setMax(100);
			}
			if(duration == -1){
				audioDurationTextView.setText("00:00");
			}else {
				audioDurationTextView.setText( (min > 9 ? min : "0"+min) + ":" + (sec > 9 ? sec : "0"+sec));
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	private void setCurrentPosition(int position){		
		try {
			int min = 0;
			int sec = 0;
			min = (position/1000)/60;
			sec = (position/1000)%60;
			// Formats the same way as setAudioDuration. The bar progress takes the raw value, so
			// it must share units with the maximum set there.
			if(position > -1){
				mSeekTimeBar.setProgress(position);
			}else{
				mSeekTimeBar.setProgress(0);
			}
			if(position == -1){
				currentPosttionTextView.setText("00:00");	
			}else {
				currentPosttionTextView.setText((min > 9 ? min : "0"+min) + ":" + (sec > 9 ? sec : "0"+sec));
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}

	// dealing with the back, navigation and media keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		try {
			// Back finishes the screen at once and does not pass the key on.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
		    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) { 
		    	if(mPlayerManager != null){
		    		progressDialogShow();
		    		mPlayerManager.previous();
		    		resetProgress();
		    	}				
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) { 
		    	if(mPlayerManager != null){
		    		progressDialogShow();
		    		mPlayerManager.next();
		    		resetProgress();
		    	}	
		    	return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {						
        		// Play/pause runs the play button's listener, so the toggle logic lives in one
        		// place.
        		playButton.callOnClick();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				// Play resumes only from status 2 or 3, and pause acts only in status 1; the key
				// is consumed either way.
				if (mPlayerManager.getPlayerStatus() == 2 || mPlayerManager.getPlayerStatus() == 3) {
					playButton.setImageDrawable(pauseBackground);
					mPlayerManager.play();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (mPlayerManager.getPlayerStatus() == 1) {
					playButton.setImageDrawable(playBackground);
					mPlayerManager.pause();
				}	
				return true;
			}
		} catch (Exception e) {
			DebugLog.log(e);		   
			// A failure in any branch hands the key to the base class.
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	public static void setCurrentPlayerStatus(SystemConfig.PlayerStatus playerStatus){
		currentPlayerStatus = playerStatus;
	}
	
	public static SystemConfig.PlayerStatus getCurrentPlayerStatus(){
		return currentPlayerStatus;
	}
	
	private void updateDeekTimeBar(){
		mSeekTimeBar = (SeekBar) findViewById(com.zendavel.qfile.R.id.seekBar_SeekTime);
	  	// Attaches a new SeekTimeBarChangeListener on each call.
	  	mSeekTimeBar.setOnSeekBarChangeListener(new SeekTimeBarChangeListener());	
	}	
	
	private void seekTimeProgressUpdate(){		
		try {
			// Only while the page is on: refreshes the seek display for statuses 1 and 2, and
			// replays code 11 when the manager's queue is ready.
			if(audioPlayerPageOn && mPlayerManager!=null){
				if(mPlayerManager.getPlayerStatus() == 1 || mPlayerManager.getPlayerStatus() == 2){
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);	
				}	
				if(mPlayerManager.isNowPlayinglistReady()){
					playbackStatusHandler.sendEmptyMessage(11);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}					
	}
	
	/*************************************************************************************************************/
	/*audio playback control end*/
	/*************************************************************************************************************/
	
	@Override
	protected int getIdMainContentLayout() {
		// Layout the base activity inflates as this screen's content.
		return com.zendavel.qfile.R.layout.hd_layout_audioplayer;
	}
	
	private void initChromecastVolumeCtrl(){
		try {
			// Prebuilds the volume dialog with the shared seek listener; VolumeBtnOnClickListener
			// rebuilds it on each click for output modes other than 0.
			mVolumeCtrl = getLayoutInflater().inflate(com.zendavel.qfile.R.layout.hd_volume_ctrl, null);
			mVolumeImg = (ImageView) mVolumeCtrl.findViewById(com.zendavel.qfile.R.id.volume_img);
			mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(com.zendavel.qfile.R.id.volumeSeekBar);
			mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
			mVolumeDialog = new AlertDialog.Builder(this).setView(mVolumeCtrl).create();			
			mVolumeDialog.setCanceledOnTouchOutside(true);
			mVolumeDialog.setOwnerActivity(this);
		} catch (Exception e) {
			DebugLog.log(e);
		}						
	}
}
