/*
 * Full-screen photo viewer that shows the current item of a MediaPlayerManager "photo" playlist
 * and moves through it by swipe, buttons, keys or a timed slideshow, and can also hand playback to
 * a remote output. initMainFrameControl wires the views, takes the playlist and current file from
 * the manager, and calls showPhotoInfo or showOriginalPhotoInfo. Those load the image through
 * ImageLoader, prefetch the neighbours and start a background projection-type check that may
 * switch the view to 360 mode. The static photoList and currentPhotoItem are shared by
 * setPhotoList, the navigation methods and the handlers, and are re-read from the manager after
 * each next or previous call. Manager callbacks pass through mPhotoPlayerCtrlStatusListener into
 * main-thread Handlers that update buttons, the header and the loading dialog, while menu actions
 * start other activities, downloads or a background delete and usually finish this activity.
 */
package com.zendavel.qfilehd.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.SystemConfig.PlayerStatus;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.vrwidget.PhotoVRView;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoPlayer extends CommonActionBarActivity implements View.OnTouchListener, PhotoVRView.OnPhotoVRListener {
	public static final String TAG = "PhotoPlayer - ";
	/**
	 * Delay between slideshow steps while images show on this device: 5 * 1000 = 5000 ms between
	 * runs of waitResultRunnable.
	 */
	private static final int SLIDESHOW_TIMER_STREAMING=5*1000;
	/**
	 * Longer delay of 10 * 1000 = 10000 ms, used while a cast session is connected;
	 * handlerCallback case 1 and initMainFrameControl switch mSlideshowTime to it.
	 */
	private static final int SLIDESHOW_TIMER_REMOTE=10*1000;
	/**
	 * Time after which hideUIRunnable may hide the action bar and bottom panel, 3000 ms after they
	 * were shown.
	 */
	private static final int SLIDESHOW_TIMER_UI_HIDE=3*1000;
	/**
	 * Pause between starting the image load for the VR view and revealing the VR frame through
	 * show360ViewerRunnable.
	 */
	private static final int DELAY_SHOW360_TIMER = 200;
	/**
	 * onFling needs a swipe longer than this many pixels along the active axis and a speed above
	 * FLING_MIN_VELOCITY. For example, 120 px at 80 px/s changes the photo, while 90 px at any
	 * speed does not.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 50;
	private static final int MODE_DELETE_FILE = 0;
	private static final int MODE_COPY_FILE = 1;
	private static final int MODE_MOVE_FILE = 2;
	private static final int MODE_RENAME_FILE = 3;
	/**
	 * Message codes for uiInfoUpdataHandler. Its switch acts only on UIINFOUPDATE_LIST_ITEM and
	 * UIINFOUPDATE_UPDATEHANDLER.
	 */
	private static final int UIINFOUPDATE_EDITMODE = 1;
	private static final int UIINFOUPDATE_SEEKTIMEPROGRESS = 2;
	private static final int UIINFOUPDATE_SLIDE_THUMB_GALLERY = 3;
	private static final int UIINFOUPDATE_LIST_ITEM = 4;
	private static final int UIINFOUPDATE_PLAYSTATUS_BUTTON = 5;
	private static final int UIINFOUPDATE_UPDATEHANDLER = 6;
	/**
	 * Last created instance, set in initMainFrameControl; getInstance and closePlayer reach the
	 * open viewer through this static reference.
	 */
	static PhotoPlayer activityPhoto;
	/**
	 * Static so setPhotoList can set it before the activity starts, and volatile because the
	 * start360Process worker thread reads it. After each next or previous step it is re-read from
	 * the manager's current playback file.
	 */
	private static volatile FileItem currentPhotoItem = null;
	private static volatile Bitmap currentPhotoBitmap = null;
	private int fullPhotoViewMode = 0;
	/**
	 * Static playlist shared with setPhotoList. doGetOperationTask, showNextPhoto,
	 * showPreviousPhoto and initMainFrameControl replace the reference with the manager's
	 * now-playing list, so header positions and button states follow that list.
	 */
	private static ArrayList<FileItem> photoList = new ArrayList<FileItem>();
	private QCL_Session mSession = null;
	private DownloadService mDownloadService = null;
	// Handle gesture
	private GestureDetector gestureDetector = null;
	private Animation slideInRight = null;
	private Animation slideInLeft = null;
	/**
	 * Set from the manager by getSlideDirection before a photo is shown. It is reset to NONE once
	 * showPhotoInfo starts the slide-in animation, so each step animates only once.
	 */
	private SlideDirection slideDirection = SlideDirection.NONE;
	private View bottomLayout = null;
	
	private ImageViewMatrix currentImage = null;
	
	private FrameLayout vrFrameLayout = null;
	private PhotoVRView panoWidgetView = null;
	
	private TextView currentPhotoTitle = null;
	
	private Drawable pauseBackground = null;
	private Drawable playBackground = null;
	private ImageButton playButton = null;
	private ImageButton previousButton = null;
	private ImageButton nextButton = null;
	
	private RelativeLayout mNoticeTextViewLayout = null;
	private View reloadLayout = null;
	private ImageButton reloadButton = null;
	private Dialog loadingProgressDialog = null;
	
	private int mContentType = 0;
	private TextView mDeviceNameTextView = null;
	private String mRemotedeviceName="";
	
	/**
	 * The "photo" MediaPlayerManager created in initMainFrameControl. It owns the playlist and
	 * current position, builds image URLs and reports the output mode that most branches in this
	 * class check.
	 */
	private MediaPlayerManager mPlayerManager=null;
	private Menu mMenu = null;
	/**
	 * Delay used each time waitResultRunnable is posted. It switches between the two slideshow
	 * constants as a cast session connects or disconnects.
	 */
	private int mSlideshowTime=SLIDESHOW_TIMER_STREAMING;
	
	/**
	 * Read from the "dmcviewmode" intent extra. Like a network media output mode, it routes play
	 * and pause to the manager instead of the local slideshow timer, and it hides the cast and 360
	 * menu items.
	 */
	private boolean isDmcViewMode=false;
	/**
	 * Read from the "from_sharelink" intent extra. It reduces the options menu to download, makes
	 * a failed preview load retry at original size, and switches downloads to the share-link
	 * policy path.
	 */
	private boolean fromShareLink = false;
    private int mFileCount=0;
    private boolean isIn360Mode = false;
    
    private Menu optionMenu =null;
    /**
     * Slideshow state kept by this activity, separate from the manager's numeric status.
     * initMainFrameControl starts it as PAUSED, and the local timer, menu enabling and hide logic
     * all test it.
     */
    private PlayerStatus mCurrentPlayerStatus = PlayerStatus.STOP;
    
    /**
     * True while a cast session is connected. handlerCallback sets it on case 2 and clears it on
     * case 3, and it selects output mode 4 instead of 0 when uiInfoUpdataHandler re-binds the
     * manager.
     */
    private boolean mChromecastConnected = false;

	private final Handler handler = new Handler();
	/**
	 * Separate handlers let each delayed job be cancelled on its own: handlerDelay drives the
	 * slideshow, handlerHideUi the panel auto-hide, handlerShow360 the VR frame reveal, and
	 * handlerUpdateMultizoneUI the output popup redraw.
	 */
	private Handler handlerDelay = new Handler();
	private Handler handlerHideUi = new Handler();
	private Handler handlerShow360 = new Handler();
	private Handler handlerUpdateMultizoneUI = new Handler();
    
	private String linkname = "";
    
	protected GestureDetector.OnGestureListener mGestureListener;
	
	/**
	 * Posted 30 ms after a configuration change. If the output-device popup is still open, it is
	 * dismissed and redrawn against the menu item so that it follows the new layout.
	 */
	private Runnable updateMultizoneUIRunnable = new Runnable() {
	    @Override
	    public void run() {
	        if(!PhotoPlayer.this.isFinishing()) {
	            if(null != mMultiZoneManager && mMultiZoneManager.isShowing()) {
	                mMultiZoneManager.deviceOutputPopupWindowsDismiss();
	                deviceOutputDeviceRedrawListener.onClick((View) findViewById(R.id.action_select_output_device));
	            }
	        }
	    }
	}; 
	
	/**
	 * Makes sure panoWidgetView is added to vrFrameLayout only once; processEnable360UI clears it
	 * after the first add.
	 */
	private boolean needAddVRview = true;

	private ImageLoader mImageLoader = null;

	/**
	 * Options for images loaded over the network: a stub image while loading, an error image for
	 * an empty URI or a failure, memory and disk caching, exact scaling, and RGB_565 bitmaps that
	 * use 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.photo_default)
	.showImageForEmptyUri(R.drawable.photo_default_error)
	.showImageOnFail(R.drawable.photo_default_error)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	/**
	 * Same as mImageOptions but without disk caching. Used for the local file paths taken in the
	 * TAS branches of the display and download methods.
	 */
	private DisplayImageOptions mImageLocalFileOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.photo_default)
	.showImageForEmptyUri(R.drawable.photo_default_error)
	.showImageOnFail(R.drawable.photo_default_error)
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * One slideshow step: it moves to the next photo unless the activity is finishing. The next
	 * step is not posted here; restartSlideshowTimerAfterLoad posts it once that photo's load
	 * ends.
	 */
	private Runnable waitResultRunnable = new Runnable() {
		public void run() {
			if(!PhotoPlayer.this.isFinishing()) {
				photoList.indexOf(currentPhotoItem);
				showNextPhoto();
			}
		}
	};
	
	/**
	 * Hides the action bar and bottom panel only while the slideshow plays and the output mode is
	 * 0. When the slideshow is paused, or output goes elsewhere, the controls stay visible.
	 */
	private Runnable hideUIRunnable = new Runnable() {
		public void run() {
			if (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
				if (mPlayerManager.getOutputMode() == 0) {
					updatePanelStatus(false);
				}				
			}					
		}
	};
	
	/**
	 * Receives results from MultiZoneManager. Message 6 refreshes the action bar so that the
	 * output-device icon matches the new selection.
	 */
	private Handler multiZoneResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				DebugLog.log("multiZoneResultHandler() msg.what:"+msg.what);
				switch (msg.what) {
				case 6:
					updateActionbarIcon();
					break;
				}
			}			
		}
	};
	
	/**
	 * Opens the output-device popup below the tapped view, shifted 30 px to the left.
	 */
	private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(v, -30, 0);
		}
	};
	
	/**
	 * Redraws an already open popup at the same offset; updateMultizoneUIRunnable calls it after a
	 * rotation.
	 */
	private View.OnClickListener deviceOutputDeviceRedrawListener = new View.OnClickListener() {
		public void onClick(View v) {
			mMultiZoneManager.redrawMenu(v, -30, 0);
		}
	};
	
	/**
	 * Cast events from the player manager, handled on the main thread. Case 1 switches to the
	 * remote delay and to cast playback; case 2 marks the session connected; case 3 undoes case 2
	 * and returns to the streaming delay; cases 8 and 9 show or hide the remote device name.
	 */
	private Handler handlerCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
					case 1:
						progressDialogHandler.sendEmptyMessage(1);
						mSlideshowTime=SLIDESHOW_TIMER_REMOTE;
						// The timer is removed before it is posted again, so a running slideshow
						// never has two pending steps.
						if (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
							handlerDelay.removeCallbacks(waitResultRunnable);
							handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
						}
						
						if (mPlayerManager != null) {
							mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, 1);
						}
						showChromecastDeviceName(mChromecastConnected);		
									
						break;
					case 2:
						mChromecastConnected = true;
						// A cast connection resets the audio manager, clears its list and hides
						// its notification, but only when that manager's current playback file
						// type is 3.
						mAudioPlayerManager = MediaPlayerManager.getInstance("audio");
						if (mAudioPlayerManager != null){
							if (mAudioPlayerManager.getCurrentPlaybackFileType() == 3) {
							    mAudioPlayerManager.reset();
							    mAudioPlayerManager.clearNowPlayingList();
							    mAudioPlayerManager.hideNotificationBar();
							}
						}
						// Only the local timer is removed here; mCurrentPlayerStatus keeps its
						// value.
						if (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
							handlerDelay.removeCallbacks(waitResultRunnable);
						}
						
						// The multizone output menu is blocked while casting and allowed again in
						// case 3.
						if (mMultiZoneManager != null) {
							mMultiZoneManager.setCanShowDeviceOutputMenu(false);
						}
						
						CommonResource.setChromecastConnect(true);
						updateActionbarIcon();
						break;					
					case 3:
						mChromecastConnected = false;	
						mSlideshowTime=SLIDESHOW_TIMER_STREAMING;
						if (mPlayerManager != null) {
							mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, 1);
						}
						
						if (mMultiZoneManager != null) {
							mMultiZoneManager.setCanShowDeviceOutputMenu(true);
						}
						
						CommonResource.setChromecastConnect(false);
						updateActionbarIcon();
						
						showChromecastDeviceName(mChromecastConnected);
						break;
					case 8:
						showRemoteDeviceName(true);
						break;
					case 9:
						showRemoteDeviceName(false);
						break;
					default:
						break;
				}
			}
		}
	};
	
	/**
	 * Turns manager status codes, sent through onPlayerStatusChanged, into UI updates on the main
	 * thread. The log text in each case names the state, and most cases also drive the loading
	 * dialog through progressDialogHandler (1 shows, 2 hides).
	 */
	private Handler playbackStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch(msg.what) {
				case 21: 
					setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
					break;
				case 4:
				case 10:
					DebugLog.log("0331 PLAYER_STATUS_PREPARING !!!  333  ");
					progressDialogHandler.sendEmptyMessage(1);
					setPlayerCtrlBtnStatus(4);
					break;
				case 1:
					DebugLog.log("0331 PLAYER_STATUS_PLAYING !!!  111  ");
					progressDialogHandler.sendEmptyMessage(2);
					setCurrentPlayerStatus(PlayerStatus.PLAYING);
					setPlayerCtrlBtnStatus(1);
					
					break;
				case 2:
					setPlayerCtrlBtnStatus(2);
					setCurrentPlayerStatus(PlayerStatus.PAUSED);
					break;
				case 3:
					DebugLog.log("0331 PLAYER_STATUS_STOP !!!  444  ");
					progressDialogHandler.sendEmptyMessage(2);
					// A stop during a local slideshow (mode 0), or in mode 4 on the last photo,
					// pauses the slideshow and cancels its timer. For example, with 6 photos and
					// the current one at index 5, 5 + 1 == 6 counts as last.
					if(getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)){
						if (mPlayerManager.getOutputMode() == 0 || 
								(mPlayerManager.getOutputMode() == 4 && 
										photoList.indexOf(currentPhotoItem)+1 == photoList.size())) {
							DebugLog.log("  PlayCtrlOnClickListener play>  pause");
							setCurrentPlayerStatus(PlayerStatus.PAUSED);
							playButton.setImageDrawable(playBackground);
							handlerDelay.removeCallbacks(waitResultRunnable);
						}	
					}
					setPlayerCtrlBtnStatus(3);
					break;
				case 5:
					DebugLog.log("0331 PLAYER_STATUS_PREPARED !!!  222  ");
					progressDialogHandler.sendEmptyMessage(2);
					setPlayerCtrlBtnStatus(5);
					break;
				case 11:
					DebugLog.log("0331 PLAYER_STATUS_NOW_PLAYING_LIST_READY !!!  555  ");
					
					// With an empty or null list the dialog is hidden at once; with entries it
					// waits until isPlayerStatusReady reports true. In either case
					// doGetOperationTask then refreshes photoList and mFileCount.
					if (mPlayerManager.getNowPlayingList() == null || (mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() == 0)) {
						progressDialogHandler.sendEmptyMessage(2);
						updateListItem();
					} else{
						if (mPlayerManager.isPlayerStatusReady()) {
							progressDialogHandler.sendEmptyMessage(2);
							updateListItem();
						}
					}
					
					doGetOperationTask();
					break;
				case 13:
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					break;
					
				case 12:
					setHeader();
					setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
					// After a header refresh, the remote device label is shown again whenever
					// output goes to DMC or a network media device.
					if (isDmcViewMode || (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()))) {
						showRemoteDeviceName(true);
					}
					break;
				case 0:
					DebugLog.log("photoplayer PLAYER_STATUS_NONE");
					setPlayerCtrlBtnStatus(0);
					// Status 0 with remote output clears the loading dialog and redraws the list;
					// with local output only the button state is updated.
					if (isDmcViewMode || (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()))) {
						progressDialogHandler.sendEmptyMessage(2);
						showRemoteDeviceName(true);
						updateListItem();
					}
					break;
				// Case 8 rebuilds the menu, header and displayed photo, for example after the
				// manager changes the current file.
				case 8:
					invalidateOptionsMenu();
					setHeader();
					showPhotoInfo();
					break;
				case 9:
					setPlayerCtrlBtnStatus(9);
					break;
				case 40:
					progressDialogHandler.sendEmptyMessage(1);
					break;
				case 41:
					progressDialogHandler.sendEmptyMessage(2);
					break;
				}
			}
		}
	};

	private Handler uiInfoUpdataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
				case UIINFOUPDATE_LIST_ITEM:
					updateListItem();
					break;
				
				// Re-binds this activity's listener and callback to the manager, then reselects
				// output mode 4 when a cast session is connected and 0 otherwise, together with
				// the session and context.
				case UIINFOUPDATE_UPDATEHANDLER:
					if(mPlayerManager != null){
						mPlayerManager.setOnPlayerStatusChangeListener(mPhotoPlayerCtrlStatusListener);
						mPlayerManager.setHandlerCallback(handlerCallback);
						DebugLog.log("audio player status: " + mPlayerManager.getPlayerStatus());
						int playMode = (mChromecastConnected) ? 4 : 0;
						mPlayerManager.switchOutputMode(playMode, null, 1);
						mPlayerManager.setSession(mSession);
						mPlayerManager.setContext(PhotoPlayer.this);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Bridge from manager callbacks, which may arrive on any thread, to the main-thread handlers.
	 * Only status changes, list-change notifications and progress visibility are acted on; the
	 * other callbacks are empty.
	 */
	private MediaPlayerStatusListener mPhotoPlayerCtrlStatusListener = new MediaPlayerStatusListener() {

		public void onPlayerStatusChanged(int status) {
			playbackStatusHandler.sendEmptyMessage(status);			
		}

		public void updateMediaTitle(String name) {
		}

		public void updatePlayListStatus() {
		}

		public void updateButtonStatus() {
		}

		public void notifyChange(int targetKind) {
			// Only targetKind 65536 is handled. It refreshes the list and, when the manager
			// reports its now-playing list ready, replays status 11 through playbackStatusHandler.
			if (targetKind == 65536) {
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_LIST_ITEM);
				
				if (mPlayerManager.isNowPlayinglistReady()) {
					playbackStatusHandler.sendEmptyMessage(11);
				}
				
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_PLAYSTATUS_BUTTON);
			}
		}

		public void onProgressBarShow(boolean isShow) {
			DebugLog.log("0331 onProgressBarShow isShow:"+isShow);
			if(isShow){
				progressDialogHandler.sendEmptyMessage(1);
			}else{
				progressDialogHandler.sendEmptyMessage(2);
			}
			
		}

		public void updatePlayListAndIndex(ArrayList<FileItem> list, int index) {
		}

		public void updateMiniPlayerStatus(int targetKind) {
		}
	};

	/**
	 * Static entry point for seeding the playlist before the activity starts. The items are added
	 * to the shared list, whose earlier contents are cleared. currentPhotoItem should be one of
	 * the items; otherwise the header shows position 0, because indexOf returns -1.
	 */
	public static void setPhotoList(ArrayList<FileItem> items, FileItem currentPhotoItem) {
		if (photoList == null) {
			photoList = new ArrayList<FileItem>();
		}
		photoList.clear();
		photoList.addAll(items);
		PhotoPlayer.currentPhotoItem = currentPhotoItem;
	}

	private enum SlideDirection {
		NONE, LEFT, RIGHT
	};

	/**
	 * Gestures on currentImage, fed by onTouch. A single tap toggles the controls and a fling at
	 * normal zoom changes the photo; every other callback only defers to the base class.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	    public GestureListener() {
	        super();
	    }
	    
	    @Override
	    public boolean onDoubleTapEvent(MotionEvent e) {
	        return super.onDoubleTapEvent(e);
	    }
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	
	        // Hiding the controls also cancels the pending auto-hide. Showing them schedules it,
	        // and after 3000 ms hideUIRunnable hides them only if its own conditions hold.
	        if (bottomLayout.getVisibility() == View.VISIBLE) {
	        	if(mActionBar != null){
					mActionBar.hide();
				}
	        	
				bottomLayout.setVisibility(View.GONE);
				fullscreenOnSystemBarDimmedMode(true);
				updatePanelStatus(false);
				handlerHideUi.removeCallbacks(hideUIRunnable);
	        } else {
	        	fullscreenOnSystemBarDimmedMode(false);
	        	updatePanelStatus(true);
	        	
	        	if (playButton != null) {
	        		playButton.setFocusable(true);
	        		playButton.requestFocus();
	        	}
	        	
	        	handlerHideUi.postDelayed(hideUIRunnable, SLIDESHOW_TIMER_UI_HIDE);
			}
	    	
	        return super.onSingleTapConfirmed(e);
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        return super.onDoubleTap(e);
	    }

	    @Override
	    public boolean onDown(MotionEvent e) {
	        return super.onDown(e);
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        Log.d("status", "On Fling");
	    	// Flings change the photo only at a scale of exactly 1.0, so at any other zoom a swipe
	    	// does not change photo.
	    	float scale = currentImage.getScale();
	    	if (scale != 1.0f) {
	    		return false;
	    	}
	    	
	    	if (e1 == null || e2 == null) 
	    		return false;
	    	
	    	// mode 2 is the vertical view mode, which flips with vertical swipes
	    	if (fullPhotoViewMode != 2) {
	    		// A swipe to the left, where the start x is greater than the end x, moves forward.
	    		// For example, x going from 400 to 250 is 150 px, more than 100, so the next photo
	    		// shows; the same swipe to the right goes back.
	    		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					showNextPhoto();
	    		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
	    			showPreviousPhoto();
	    		}
	    	} else {	    		
	    		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {	    			
					showNextPhoto();
				} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {	    		
					showPreviousPhoto();
				}
	    	}
	        return super.onFling(e1, e2, velocityX, velocityY);
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	        super.onLongPress(e);
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }

	    @Override
	    public void onShowPress(MotionEvent e) {
	        super.onShowPress(e);
	    }

	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	        return super.onSingleTapUp(e);
	    }

	}
	
	/**
	 * Returns the last created viewer, or null if none has been created; the reference is not
	 * cleared by onDestroy.
	 */
	public static PhotoPlayer getInstance() {
		return activityPhoto;
	}
	
	/**
	 * Lets other code close the viewer from outside. It does nothing when no instance has been
	 * created.
	 */
	public static void closePlayer() {
		if(PhotoPlayer.getInstance() != null) {
			PhotoPlayer.getInstance().finish();
		}
	}
	
	/**
	 * Runs only when no cast session is connected. The label uses the multizone render device name
	 * if the output device info is known, and an empty name otherwise.
	 */
	protected void showRemoteDeviceName(boolean isConnected) {

		if (!mCastManager.isApplicationConnected()) {

			if (mMultiZoneManager != null && mMultiZoneManager.getOutputDeviceInfo() != null) {
				showMultizoneDeviceName(isConnected, this.getString(com.zendavel.media.R.string.remote_device_name, mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName()));
			} else {
				showMultizoneDeviceName(isConnected,this.getString(com.zendavel.media.R.string.remote_device_name, ""));
			}

		}
	}

	/**
	 * Pushes the device-name label below the status bar and action bar by setting its top margin
	 * to the sum of their heights, for example 24 + 56 = 80 px. onConfigurationChanged calls it
	 * again because both heights can change with orientation.
	 */
	public void updateDeviceNameHeight() {

		int actionBarHeight = QCL_ScreenUtil.getActionBarHeight(this);
		int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(this);
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mDeviceNameTextView.getLayoutParams();
		mp.topMargin = actionBarHeight+statusBarHeight;
		mDeviceNameTextView.setLayoutParams(mp);
		mDeviceNameTextView.requestLayout();
	}

	/**
	 * Looks up the label the first time it is needed. A null or empty name keeps the previous
	 * text, but visibility still follows isConnected. invalidateOptionsMenu makes
	 * onPrepareOptionsMenu recompute the items.
	 */
	private void showMultizoneDeviceName(boolean isConnected, String deviceName) {
		if (mDeviceNameTextView == null)
			mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
		
		if (mDeviceNameTextView != null) {

			if (deviceName != null && !deviceName.equals("")) {
				mDeviceNameTextView.setText(deviceName);
				updateDeviceNameHeight();
			}
			
			if (isConnected) {
				mDeviceNameTextView.setVisibility(View.VISIBLE);
			} else {
				mDeviceNameTextView.setVisibility(View.GONE);				
			}
			
			invalidateOptionsMenu();
		}
	}

	/**
	 * mMenu is stored by onPrepareOptionsMenu, so this has no effect until the menu has been
	 * prepared once.
	 */
	private void outputModeIconChange(int outputMode) {
		if (mMenu!=null) {
			MenuItem item=mMenu.findItem(R.id.action_select_output_device);			
			if (item != null)
				MultiZoneUtil.menuItemIconChange(item, outputMode,true);
		}
	}

	/**
	 * Asks the platform to run onPrepareOptionsMenu again, using the support-library call on
	 * versions before Honeycomb.
	 */
	private void updateActionbarIcon() {
		if (QCL_AndroidVersion.isHoneycombOrLater()) {
			invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Falls back to a fixed label when the cast manager reports no device name. It also updates
	 * the label's margin only when it is being shown.
	 */
	private void showChromecastDeviceName(boolean isConnected) {
		
		String castDeviceName = "Chromecast";		
		if(mCastManager.getConnectDeviceName().length() > 0 ){
			castDeviceName = mCastManager.getConnectDeviceName();
		}

		mRemotedeviceName = this.getResources().getString(com.zendavel.media.R.string.remote_device_name, castDeviceName);
		mDeviceNameTextView.setText(mRemotedeviceName);

		if (isConnected) {
			updateDeviceNameHeight();
			mDeviceNameTextView.setVisibility(View.VISIBLE);
			mDeviceNameTextView.bringToFront();
		} else {
			mDeviceNameTextView.setVisibility(View.GONE);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Replaces the shared photoList with the manager's list and caches its size in mFileCount, or
	 * 0 when the list is null. Without a manager nothing changes.
	 */
	private void doGetOperationTask() {
		if (mPlayerManager!=null) {		
			photoList=mPlayerManager.getNowPlayingList();
			if (photoList == null) {
				mFileCount=0;
			} else {
				mFileCount = photoList.size();          
			}
		}
	}
	
	/**
	 * Refreshes the header and the no-file notice from the manager's current list.
	 */
	private void updateListItem() {
        doGetOperationTask();
        setFileList(photoList, mFileCount,false);
    }
	
	/**
	 * With needUpdateView and an existing list, the new entries are appended; otherwise photoList
	 * becomes fList itself. updateListItem passes photoList with false, so it only refreshes the
	 * header and the notice, which is shown when fList is null or empty.
	 */
	private void setFileList(ArrayList<FileItem> fList, int fCount,boolean needUpdateView) {
        
        if(needUpdateView && photoList !=null)
            photoList.addAll(fList); 
        else
            photoList=fList;
        mFileCount =fCount; 
        setHeader();
        if (Looper.myLooper() == Looper.getMainLooper()) {
        	if (photoList != null) {
        		photoList.size();
        	}
        	if (fList != null && fList.size() > 0) {
                initNoFileNoticeView(false);
            } else {
                initNoFileNoticeView(true);
            }
        }
    }
	
	/**
	 * The empty state hides both the flat image and the VR frame, clears the title and shows "N/A"
	 * while keeping the bottom panel. Exceptions are logged so the caller continues.
	 */
	private void initNoFileNoticeView(boolean needShowNoFileNotice) {
		try {
			if (needShowNoFileNotice) {
				mActionBar.setTitle("");
				mNoticeTextViewLayout.setVisibility(View.VISIBLE);
				currentImage.setVisibility(View.GONE);
				if (vrFrameLayout != null) {
					vrFrameLayout.setVisibility(View.GONE);
				}				
				bottomLayout.setVisibility(View.VISIBLE);
				currentPhotoTitle.setText("N/A");
			} else {
				mNoticeTextViewLayout.setVisibility(View.GONE);			
				currentImage.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}			
		} catch(Exception ex) {
			DebugLog.log(ex);
		}
	}

	private void updatePlayButton(boolean enabled) {
		if (playButton == null) {
			return;
		}
		
		playButton.setEnabled(enabled);
		playButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Acts only for network media output, because the local slideshow button is driven by
	 * PlayCtrlOnClickListener instead. Status 1 or 5 shows the pause icon, 4 disables the button
	 * with the play icon, 3 or 0 re-enable it, 2 shows play, and 9 disables it and shows the
	 * loading dialog.
	 */
	private void setPlayerCtrlBtnStatus(int playerStatus) {
		if (mPlayerManager != null && CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {			
			if (playerStatus == 1 || playerStatus == 5) {
				updatePlayButton(true);
				playButton.setImageDrawable(pauseBackground);
			} else if (playerStatus == 4) {
				updatePlayButton(false);
				playButton.setImageDrawable(playBackground);
			} else if (playerStatus == 3 || playerStatus == 0) {
				updatePlayButton(true);
				playButton.setImageDrawable(playBackground);					
			} else if (playerStatus == 2) {
				playButton.setImageDrawable(playBackground);
			} else if (playerStatus == 9) {
				updatePlayButton(false);
				progressDialogHandler.sendEmptyMessage(1);
			}			
			
			if (playerStatus == 4) {
				setHeader();
			}		
		}
	}
	
	/**
	 * Takes the current file from the manager, then writes its name and a "position / count"
	 * title. For example, the third of 12 photos gives "3 / 12", and a file missing from photoList
	 * gives "0 / 12".
	 */
	private void setHeader() {
		
		if(mPlayerManager != null){
			currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
		}
		
		if(currentPhotoItem != null){
			currentPhotoTitle.setText(currentPhotoItem.getName());
		
			if (mActionBar != null) {
				StringBuilder sb=new StringBuilder("");
				sb.append(String.valueOf(photoList.indexOf(currentPhotoItem) + 1));
				sb.append(" / ");
				sb.append(String.valueOf(photoList.size()));
				mActionBar.setTitle(sb.toString());
			}
		}
	}

	private String getPhotoMimeaType(String filename) {	
		XmlResourceParser parser = getResources().getXml(R.xml.mimetypes);
		MimeTypeParser mtp = new MimeTypeParser();
		MimeTypes mimeTypes = null;
		try {
			mimeTypes = mtp.fromXmlResource(parser);
		} catch (XmlPullParserException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} finally {
			parser.close();
		}
		
		if (mimeTypes != null) {
			return mimeTypes.getMimeType(filename);
		} else {
			return "image/*";
		}
	}

	/**
	 * Tear-down order: stop VR rendering and pending runnables, detach this activity from the
	 * manager, return network output to mode 0, clear cast state, close the image loading dialog,
	 * and disconnect cast when the audio manager is playing file type 3. All steps share one try,
	 * so an exception skips the remaining steps but super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.log("onDestroy");
		try {
			
			if (panoWidgetView != null) {
				panoWidgetView.shutdown();
			}
			handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
			handlerDelay.removeCallbacks(waitResultRunnable);
			
			if (mPlayerManager != null) {
				mPlayerManager.reset();
				mPlayerManager.setHandlerCallback(null);
				mPlayerManager.setOnPlayerStatusChangeListener(null);
			}
			
			if (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
				mPlayerManager.switchOutputMode(0, null, 0);
			}
			
			if (mCastManager != null) {
				mCastManager.clearMediaState();
				mCastManager.cancelRefreshTimer();			
			}
					
			if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
				loadingProgressDialog.dismiss();
			}
			
			loadingProgressDialog = null;

			mAudioPlayerManager = MediaPlayerManager.getInstance("audio");
			if (mAudioPlayerManager != null){
				if (mAudioPlayerManager.getCurrentPlaybackFileType() == 3 
						&& mAudioPlayerManager.getPlayerStatus() == 1) {
					if (mCastManager != null) {
						mCastManager.disconnect();
					}
					if (mPlayerManager != null) {
						mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, 1);
					}
				}
			}
			
			// Queued messages are removed so that handlers do not touch views after destruction.
			if (playbackStatusHandler != null) {
				playbackStatusHandler.removeCallbacksAndMessages(null);
			}
			
			if (uiInfoUpdataHandler != null) {
				uiInfoUpdataHandler.removeCallbacksAndMessages(null);
			}
					
			if (shwoNoPermission != null) {
				shwoNoPermission.removeCallbacksAndMessages(null);
			}
			
			if (progressDialogHandler != null) {
				progressDialogHandler.removeCallbacksAndMessages(null);
			}
			
			// Detaching the callbacks leaves the drawables with no reference to this activity's
			// views.
			if(pauseBackground != null){
				pauseBackground.setCallback(null);
			}			
			pauseBackground = null;
			if(playBackground != null){
				playBackground.setCallback(null);
			}			
			playBackground = null;
			// The static item and list outlive this instance, so they are cleared here for the
			// next viewer.
			currentPhotoItem = null;
			
			if (photoList != null) {
				photoList.clear();
			}
			
		} catch(Exception ex) {
			DebugLog.log(ex);	
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Rendering pauses only in 360 mode; onResume restarts it under the same condition.
		if (panoWidgetView != null && isIn360Mode) {
			panoWidgetView.pauseRendering();
		}
		
		super.onPause();
		DebugLog.log("onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		DebugLog.log("onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log("onRestoreInstanceState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Menu visibility depends on cast and output state that may have changed while the
		// activity was in the background.
		invalidateOptionsMenu();
		if (panoWidgetView != null && isIn360Mode) {
			panoWidgetView.resumeRendering();
		}
		
		DebugLog.log("onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.log("onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.log("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log("onStop");
	}

	/**
	 * Every touch on currentImage goes through the gesture detector, and its result decides
	 * whether the event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Recomputes the layout that depends on orientation: the label margin, the navigation-bar
	 * margin of the bottom panel, the controller width and, after 30 ms, any open output popup.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateDeviceNameHeight();
		if (bottomLayout != null) {
			QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(this, (ViewGroup) bottomLayout);
		}
		
		resizePlayerControllerContainer(this, newConfig.orientation);
		handlerUpdateMultizoneUI.removeCallbacks(updateMultizoneUIRunnable);
		if(null != mMultiZoneManager && mMultiZoneManager.isShowing()) {
		    handlerUpdateMultizoneUI.postDelayed(updateMultizoneUIRunnable, 30);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// optionMenu keeps the inflated menu; the cast route button is added to it when a cast
		// manager exists.
		optionMenu = menu;
		inflater.inflate(R.menu.activity_photo_player_actions, optionMenu);
		if(mCastManager != null){
			mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Recomputes visibility and enabled state for every item each time the menu is prepared. Later
	 * blocks override earlier ones, so the order of the blocks below decides the final state of an
	 * item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			mMenu = menu;
			
			// The cast route button appears only when the session allows cast and nothing else is
			// driving playback: no DMC view mode, no network media output, not a TAS device, not a
			// remote folder and not a share link.
			if (CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())
					&& !QCL_BoxServerUtil.isTASDevice()  && !CommonResource.isInRemoteFolder() && !fromShareLink) {
			
				if (menu.findItem(R.id.action_media_route) != null) {
					menu.findItem(R.id.action_media_route).setVisible(true);
				}
			} else {
				if (menu.findItem(R.id.action_media_route) != null) {
					menu.findItem(R.id.action_media_route).setVisible(false);
				}
			}

			boolean needShowActionMenuButton = false;
			boolean needShowQgenieMenuItem = false;
			boolean needShowOldFirmwareMenuItem = false;
			boolean needShowStreamingToMenuItem = false;
			// One item set per session. isToGoBox sessions get the basic file items. Firmware
			// 4.2.0 or later at output mode 0 with multizone allowed gets the full set plus
			// streaming. Firmware below 4.0.0 gets the old set without compress. Anything else
			// gets the full set without streaming.
			if(mSession != null) {
				if(mSession.isToGoBox()) {
					needShowQgenieMenuItem = true;
				}
				else if( (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", mSession.getFirmwareVersion())) && (mPlayerManager.getOutputMode() == 0) && CommonResource.isCanShowMultizone() && CommonResource.showMultizone ) {
					needShowActionMenuButton = true;
					needShowStreamingToMenuItem = true;
				}
				else{
					if( !QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
						needShowOldFirmwareMenuItem = true;
					}
					else{
						needShowActionMenuButton = true;
					}
				}
			}

			// File actions are disabled only while a local slideshow plays (PLAYING and not
			// network output); with network output they stay enabled.
			boolean isEnableMenu = (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING) && !CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) ? false : true;
			for (int i = 0; i < menu.size(); i++) {				
				MenuItem item = menu.getItem(i);

				// With network output, only the output-device selector remains visible.
				if (CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
					item.setVisible(item.getItemId() == R.id.action_select_output_device);
				}
				else{
					switch (item.getItemId()) {
						case R.id.action_compress:
							item.setVisible(needShowActionMenuButton);
							item.setEnabled(isEnableMenu);
							break;
						case R.id.action_copy:
						case R.id.action_delete:
						case R.id.action_download:
						case R.id.action_move:
						case R.id.action_rename:
						case R.id.action_share_now:
							item.setVisible(needShowQgenieMenuItem | needShowActionMenuButton | needShowOldFirmwareMenuItem);
							item.setEnabled(isEnableMenu);
							break;
						// These two items are always hidden in this menu; the same actions are
						// reached through the action dialogs instead.
						case R.id.action_from_nas_to_airplay:
						case R.id.action_from_nas_to_dlna:
							item.setVisible(false);
							item.setEnabled(isEnableMenu);
							break;
						case R.id.action_share_link:
							item.setVisible(needShowActionMenuButton | needShowOldFirmwareMenuItem);
							item.setEnabled(isEnableMenu);
							break;
						case R.id.action_streamingto:
							item.setVisible(needShowStreamingToMenuItem);
							item.setEnabled(isEnableMenu);
							break;
					}
				}
			}
			
			// The output selector appears only when multizone applies to this session and the
			// folder is neither remote nor on a TAS device; otherwise the selector and streaming
			// are hidden.
			if (CommonResource.isCanShowMultizone() && mSession != null && CommonResource.showMultizone && (!CommonResource.isInRemoteFolder() && !QCL_BoxServerUtil.isTASDevice())) {
				outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
				if (menu.findItem(R.id.action_select_output_device) != null) {
					menu.findItem(R.id.action_select_output_device).setEnabled(isEnableMenu);					
				}
			} else {
				if (menu.findItem(R.id.action_select_output_device) != null) {
					menu.findItem(R.id.action_select_output_device).setVisible(false);
				}
				if (menu.findItem(R.id.action_streamingto) != null) {
					menu.findItem(R.id.action_streamingto).setVisible(false);
				}				
			}
			
			// Remote folders lose the sharing, compress and streaming items whatever the earlier
			// blocks decided.
			if(CommonResource.isInRemoteFolder()){
				if(menu.findItem(R.id.action_from_nas_to_airplay)!=null){
					menu.findItem(R.id.action_from_nas_to_airplay).setVisible(false);
				}
				if(menu.findItem(R.id.action_from_nas_to_dlna)!=null){
					menu.findItem(R.id.action_from_nas_to_dlna).setVisible(false);
				}
				if(menu.findItem(R.id.action_share_link)!=null){
					menu.findItem(R.id.action_share_link).setVisible(false);
				}
				if(menu.findItem(R.id.action_compress)!=null){
					menu.findItem(R.id.action_compress).setVisible(false);
				}
				if (menu.findItem(R.id.action_streamingto) != null) {
					menu.findItem(R.id.action_streamingto).setVisible(false);
				}
			}
			
			// Non-admin users of isToGoBox sessions cannot rename, move or delete.
			if (mSession != null && mSession.isToGoBox() && !mSession.isAdmin()) {
				if (menu.findItem(R.id.action_rename)!=null) {
					menu.findItem(R.id.action_rename).setVisible(false);
				}
				if (menu.findItem(R.id.action_move)!=null) {
					menu.findItem(R.id.action_move).setVisible(false);
				}
				if (menu.findItem(R.id.action_delete)!=null) {
					menu.findItem(R.id.action_delete).setVisible(false);
				}
			}
			
			// Files in the recycle folder lose copy, move, rename, compress, the share items and
			// download, while delete stays available.
			if(CommonResource.isInRecycle(CommonResource.getCurrentRealFolderPath(currentPhotoItem))){
				int mMatchesRes[]={
						R.id.action_move,
		    			R.id.action_copy,
		    			R.id.action_rename,
		    			R.id.action_compress,
		    			R.id.action_share_link,
		    			R.id.action_download,
		    			R.id.action_share_now,
		    			R.id.action_copy,
					};
				MenuItem item = null;
				for(int x = 0; x < mMatchesRes.length; x++) {
					item = menu.findItem(mMatchesRes[x]);
					if(item != null) {
						item.setVisible(false);
					}
				}
			}
			// In these folders the modifying and casting items are hidden, while copy, download
			// and the share items stay.
			if(CommonResource.isInMPTorODDFolder(CommonResource.getCurrentRealFolderPath(currentPhotoItem)))
	    	{
	    		int mMatchesRes[]={
	    			R.id.action_move,
	    			R.id.action_rename,
	    			R.id.action_compress,
	    			R.id.action_delete,
	    			R.id.action_select_output_device,
	    			R.id.action_streamingto,
	    			R.id.action_from_nas_to_airplay,
	    			R.id.action_from_nas_to_dlna,
	    			R.id.action_streamingto,
	    			R.id.action_media_route,
	    		};
	    		MenuItem item = null;
				for(int x = 0; x < mMatchesRes.length; x++) {
					item = menu.findItem(mMatchesRes[x]);
					if(item != null) {
						item.setVisible(false);
					}
				}
	    	}
			//Handle Action bar menu item visible for 360
			if(!fromShareLink)
			{
			 // 360 and cardboard are hidden whenever output goes elsewhere: cast, DMC, network
			 // media or mode 4.
			 if ((mCastManager != null && mCastManager.isApplicationConnected()) || isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()) || mPlayerManager.getOutputMode() == 4) 
			   {
				   if (menu.findItem(R.id.action_select_360) != null) 
				   {
					   menu.findItem(R.id.action_select_360).setVisible(false);
				   }
				   if (menu.findItem(R.id.action_select_cardboard) != null) 
				   {
					   menu.findItem(R.id.action_select_cardboard).setVisible(false);
				   }
			   } 
			   else
			   {
				   // During a local slideshow the 360 item is shown disabled when the viewer
				   // setting or the file calls for it, and is otherwise hidden; cardboard is
				   // hidden.
				   if(!isEnableMenu){
						if (menu.findItem(R.id.action_select_360) != null) {
							if (CommonResource.is360ViewerEnable(this)
									|| (currentPhotoItem != null && currentPhotoItem.is360File())){
								menu.findItem(R.id.action_select_360).setEnabled(false);
							}
							else
							{
								menu.findItem(R.id.action_select_360).setVisible(false);
							}
						}
						if (menu.findItem(R.id.action_select_cardboard) != null) 
						{
							menu.findItem(R.id.action_select_cardboard).setVisible(false);
						}
					}
				   else{
					   // In 360 mode the casting items hide, the active 360 icon shows, and
					   // cardboard is shown when the VR view supports it.
					   if(isIn360Mode())
					   {
						   int mMatchesRes[]={
					    			R.id.action_media_route,
					    			R.id.action_select_output_device,
					    			R.id.action_streamingto,
					    		};
						   MenuItem item = null;
							for(int x = 0; x < mMatchesRes.length; x++) {
								item = menu.findItem(mMatchesRes[x]);
								if(item != null) {
									item.setVisible(false);
								}
							}
						
						   if (menu.findItem(R.id.action_select_360) != null) {
							   menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360_active); 
							   menu.findItem(R.id.action_select_360).setEnabled(true);							   	
						   }
						   			   
						   if(panoWidgetView != null)
						   {
							   if (menu.findItem(R.id.action_select_cardboard) != null) 
							   {								   
								   menu.findItem(R.id.action_select_cardboard).setVisible(panoWidgetView.isCardboardSupported());
							   }
						   }
					   }
					   else
					   {
						   if (menu.findItem(R.id.action_select_cardboard) != null) {							   
							   menu.findItem(R.id.action_select_cardboard).setVisible(false);			
						   }
						   // Outside 360 mode the item appears when the viewer setting is on and
						   // the server reports isSupport(2L), or when the file itself is a 360
						   // file.
						   if (menu.findItem(R.id.action_select_360) != null) {
							   if (CommonResource.is360ViewerEnable(this)) {
								   if (mSession != null && mSession.getServer() != null && mSession.getServer().isSupport(2L)) {
									   menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360); 
									   menu.findItem(R.id.action_select_360).setVisible(true);
									   menu.findItem(R.id.action_select_360).setEnabled(true);
								   } else {
									   menu.findItem(R.id.action_select_360).setVisible(false);
								   }
							   } else if (currentPhotoItem != null && currentPhotoItem.is360File()) {
								   menu.findItem(R.id.action_select_360).setIcon(com.zendavel.media.R.drawable.qbu_ic_actionbar_360);
								   menu.findItem(R.id.action_select_360).setVisible(true);
								   menu.findItem(R.id.action_select_360).setEnabled(true);
							   } else {
								   menu.findItem(R.id.action_select_360).setVisible(false);
							   }
						   }
					   }
				   }
			    }
			}
			else
			{
				// Share-link sessions keep only download.
				int mMatchesRes[]={
		    			R.id.action_media_route,
		    			R.id.action_select_output_device,
		    			R.id.action_select_cardboard,
		    			R.id.action_select_360,
		    			R.id.action_from_nas_to_airplay,
		    			R.id.action_from_nas_to_dlna,
		    			R.id.action_share_link,
		    			R.id.action_share_now,
		    			R.id.action_compress,
		    			R.id.action_rename,
		    			R.id.action_copy,
		    			R.id.action_move,
		    			R.id.action_delete,
		    			R.id.action_streamingto,
	    		};
	    		MenuItem item = null;
				for(int x = 0; x < mMatchesRes.length; x++) {
					item = menu.findItem(mMatchesRes[x]);
					if(item != null) {
						item.setVisible(false);
					}
				}
				
				if( menu.findItem(R.id.action_download) != null)
				{
					menu.findItem(R.id.action_download).setVisible(true);
				}
			}
		} catch (Exception ex) {
			// Any failure while adjusting items is printed and the menu still reaches super.
			ex.printStackTrace();
			
		}
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The airplay and dlna items are consumed without any action.
		switch (item.getItemId()) {
			case R.id.action_share_now:
				actionMenuShareNow();
				return true;
			case R.id.action_streamingto:
				actionMenuStreamingTo();
				return true;
			case R.id.action_select_output_device:
				deviceOutputDeviceOnClickListener.onClick(findViewById(R.id.action_select_output_device));
				return true;
			case R.id.action_from_nas_to_airplay:
				return true;
			case R.id.action_from_nas_to_dlna:
				return true;
			case R.id.action_compress:
				actionMenuCompress();
				return true;
			case R.id.action_rename:
				actionMenuRename();
				return true;
			case R.id.action_copy:
				actionMenuCopy();
				return true;
			case R.id.action_move:
				actionMenuMove();
				return true;
			case R.id.action_delete:
				actionMenuDelete();
				return true;
			case R.id.action_share_link:
				actionMenuSharelink();
				return true;
			case R.id.action_download:
				// Download first checks a runtime permission (request code 200) and shows a toast
				// when it is denied.
				DynamicPermissionManager.getInstance().checkPermission(this, 
						200, new QBU_DynamicPermissionCallback() {
							@Override
							public void onPermissionsGranted() {
								actionMenuDownload();
							}
							@Override
							public void onPermissionsDenied(final ArrayList<Integer> requestCodes) {
								Toast.makeText(PhotoPlayer.this,getResources().getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
							}
						});
				return true;
			case R.id.action_select_360:
				actionMenu360view();
				return true;
			case R.id.action_select_cardboard:
				actionMenuCardboard();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Derives orientation from the display size rather than from the configuration. Equal sides
	 * give SQUARE, width < height gives PORTRAIT, and anything else gives LANDSCAPE; for example,
	 * 1080x1920 is portrait.
	 */
	public static int getScreenOrientation(Activity activity) {
		Display getOrient = activity.getWindowManager().getDefaultDisplay();
		
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		
		if(getOrient.getWidth()==getOrient.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else{  
			if(getOrient.getWidth() < getOrient.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	/**
	 * In landscape the container takes weight 1 of a weight sum of 3, a third of the bar;
	 * otherwise it takes 2 of 4, half the bar. Its width of 0 lets the weight decide. Views that
	 * are missing are skipped.
	 */
	public static void resizePlayerControllerContainer(Activity activity, int orientation) {
		
		float weightSumValue = 0;
		float weightValue = 1 ;		
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			weightSumValue = 3;
			weightValue = 1;
		}
		else{
			weightSumValue = 4;
			weightValue = 2;
		}
		
		LinearLayout controllerBar = (LinearLayout) activity.findViewById(R.id.PlayerControllerBar);
		if(controllerBar != null){
			controllerBar.setWeightSum(weightSumValue);
		}
		
		View controllerContainer = activity.findViewById(R.id.PlayerControllerContainer);
		if(controllerContainer != null){
			controllerContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightValue));
		}
	}

	/**
	 * Previous is enabled unless the current item is first (index 0) or missing (-1); next is
	 * enabled unless the item is last. For example, with 5 photos at index 4, previous is on and
	 * next is off.
	 */
	private void setChangePhotoButtons() {
		int currentPhotoIndex = photoList.indexOf(currentPhotoItem);
		if (currentPhotoIndex - 1 < 0) {
			previousButton.setEnabled(false);
			previousButton.setFocusable(false);
		} else {
			previousButton.setEnabled(true);
			previousButton.setFocusable(true);
		}
		DebugLog.log("photoList.size(): " + photoList.size() + ", currentPhotoIndex: " + currentPhotoIndex);

		if (currentPhotoIndex + 1 >= photoList.size()) {
			nextButton.setEnabled(false);
			nextButton.setFocusable(false);
		} else {
			nextButton.setEnabled(true);
			nextButton.setFocusable(true);
		}		

		// With one photo or none, the play button is disabled because there is nothing to step
		// through.
		if (photoList == null || photoList.size() <= 1) {
			updatePlayButton(false);
		}
	}
	
	/**
	 * Runs processFinalData on the main thread once the start360Process worker is done.
	 */
	private Handler mProcessFinalDataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {							
				processFinalData();	
			} catch (Exception e) {
				e.printStackTrace();
			}															
		}
	};
	
	/**
	 * On the last photo of a running slideshow it stops: paused state, play icon, timer cancelled
	 * and keep-screen-on cleared. For example, with 8 photos and current index 7, 7 + 1 == 8 stops
	 * the slideshow; the menu is refreshed whenever the photo is last.
	 */
	private void processFinalData() {
		try{
			if (photoList.indexOf(currentPhotoItem) + 1 == photoList.size()) {
			    if(getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)){
	                DebugLog.log("  PlayCtrlOnClickListener play>  pause");
	                setCurrentPlayerStatus(PlayerStatus.PAUSED);
	                playButton.setImageDrawable(playBackground);
	                handlerDelay.removeCallbacks(waitResultRunnable);
	                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            }
			    
				updateActionbarIcon();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sent when the current photo turns out to be a 360 file. If needCheckProjectionType allows
	 * it, the handler turns 360 mode on, reloads the image for the VR view and reveals the frame
	 * after DELAY_SHOW360_TIMER; processFinalData follows.
	 */
	private Handler mUpdate360DisplayMenuHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try{
			
				if (needCheckProjectionType(currentPhotoItem)) {
					boolean isEnableVR = enable360(true);
					handlerShow360.removeCallbacks(show360ViewerRunnable);

					if(isEnableVR) {
						if(CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
							displayOriginalSizeImage(mSession, currentPhotoItem);
						} else {
							displayImage(mSession, currentPhotoItem);
						}
						handlerShow360.postDelayed(show360ViewerRunnable, DELAY_SHOW360_TIMER);
						
						invalidateOptionsMenu();
					}
				}
				
				processFinalData();
			
			}catch(Exception e){
				e.printStackTrace();
			}															
		}
	};
	
	/**
	 * True only with local output (no cast, no DMC, no network media, not mode 4), with 360 mode
	 * off and the slideshow paused, so automatic switching to 360 never happens while a slideshow
	 * runs.
	 */
	private boolean needCheckProjectionType(FileItem item) {
		if ((mCastManager != null && mCastManager.isApplicationConnected()) || isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode()) || mPlayerManager.getOutputMode() == 4) {
			return false;
		} 
		if (isIn360Mode()){
			return false;
		}
			
		if(getCurrentPlayerStatus().equals(PlayerStatus.PAUSED)){
			return true;
		}		
		return false;
	}
	
	/**
	 * Runs on a new thread because ListController.getProjectionType queries the server. A
	 * projection type of -1 means it is not yet known, so it is fetched into a copy of the item.
	 * The worker then signals mUpdate360DisplayMenuHandler for 360 files and
	 * mProcessFinalDataHandler otherwise; exceptions also lead to the latter.
	 */
	private void start360Process()
	{
		new Thread(new Runnable() {
				
				public void run() {
					try{
						if (currentPhotoItem.getProjectionType() == -1) 
						{
							// Search results carry their own path, which takes precedence over the
							// current folder path.
							String mTargetPath = new String(CommonResource.getCurrentRealFolderPath(currentPhotoItem));
							if (currentPhotoItem.getSearchPath() != null && currentPhotoItem.getSearchPath().length() > 0) 
								mTargetPath = currentPhotoItem.getSearchPath();

							FileItem mFile = new FileItem(currentPhotoItem);
							ListController.getProjectionType(mSession,mTargetPath, PhotoPlayer.this, null, mFile);
							
							DebugLog.log("0627 ! >>" + mFile.getProjectionType());

							String newPath = new String(CommonResource.getCurrentRealFolderPath(currentPhotoItem));
							if (currentPhotoItem.getSearchPath() != null && currentPhotoItem.getSearchPath().length() > 0) 
								newPath = currentPhotoItem.getSearchPath();

							// the current photo may have changed while the projection type was being fetched
							if (newPath == null || mTargetPath ==null
								|| !mTargetPath.equals(newPath)
								|| !currentPhotoItem.getName().equals(mFile.getName())) {
							
								DebugLog.log("0627 ! new: " + currentPhotoItem.getName()
										+ ", old: " + mFile.getName());
							
								mProcessFinalDataHandler.sendEmptyMessage(0);
								return;
							} else {
								// The fetched type is stored on the shared item, so later calls
								// skip the server query for this photo.
								currentPhotoItem.setProjectionType(mFile.getProjectionType());								
							}
						}
						
						DebugLog.log("0627 ! >>" + currentPhotoItem.getProjectionType());
					
						if (currentPhotoItem.is360File()) {
							mUpdate360DisplayMenuHandler.sendEmptyMessage(0);							
						} else {
							mProcessFinalDataHandler.sendEmptyMessage(0);	
						}
					}catch(Exception e){
						e.printStackTrace();
						mProcessFinalDataHandler.sendEmptyMessage(0);
					}
													
				}
			}).start();
	}
		
	/**
	 * 360 mode is reset before the load so that the new image goes to currentImage;
	 * start360Process may switch back later. After the current image is requested, the next two
	 * and the previous one are fetched into the cache; for example, at index 3 it prefetches 5, 4
	 * and 2.
	 */
	private void showPhotoInfo() {
		if (currentPhotoItem == null) {
			return;
		}
		
		enable360(false);
		
		currentPhotoTitle.setText(currentPhotoItem.getName());
		if (mActionBar != null) {
			StringBuilder sb=new StringBuilder("");
			sb.append(String.valueOf(photoList.indexOf(currentPhotoItem) + 1));
			sb.append(" / ");
			sb.append(String.valueOf(photoList.size()));
			mActionBar.setTitle(sb.toString());
		}
		
		start360Process();
		displayImage(mSession, currentPhotoItem);
		FileItem photoItem = currentPhotoItem;
		int loadPreviousPhotoIndex = photoList.indexOf(photoItem) - 1;
		int loadNextPhotoIndex = photoList.indexOf(photoItem) + 1;
		int loadingPhotoPage = photoList.indexOf(photoItem) + 2;
	
		if (loadingPhotoPage < photoList.size()) {			
			downloadImage(mSession, photoList.get(loadingPhotoPage));
		}
		if (loadNextPhotoIndex < photoList.size()) {
			downloadImage(mSession, photoList.get(loadNextPhotoIndex));
		}
		
		if (loadPreviousPhotoIndex >= 0) {
			downloadImage(mSession, photoList.get(loadPreviousPhotoIndex));
		}
		if (slideDirection != SlideDirection.NONE) {
			switch (slideDirection) {
				case LEFT:
					currentImage.startAnimation(slideInLeft);
					break;
				case RIGHT:
					currentImage.startAnimation(slideInRight);
					break;
			}
		}
		slideDirection = SlideDirection.NONE;
	
		setChangePhotoButtons();
	}
	
	/**
	 * Same flow as showPhotoInfo for files that only support original-size display, using the
	 * original-size URL and cache key for both display and prefetch. Unlike showPhotoInfo it does
	 * not call enable360(false) first.
	 */
	private void showOriginalPhotoInfo() {
		if (currentPhotoItem == null) {
			return;
		}
		
		currentPhotoTitle.setText(currentPhotoItem.getName());
		if (mActionBar != null) {
			StringBuilder sb=new StringBuilder("");
			sb.append(String.valueOf(photoList.indexOf(currentPhotoItem) + 1));
			sb.append(" / ");
			sb.append(String.valueOf(photoList.size()));
			mActionBar.setTitle(sb.toString());
		}
		
		start360Process();
		displayOriginalSizeImage(mSession, currentPhotoItem);
		FileItem photoItem = currentPhotoItem;
		int loadPreviousPhotoIndex = photoList.indexOf(photoItem) - 1;
		int loadNextPhotoIndex = photoList.indexOf(photoItem) + 1;
		int loadingPhotoPage = photoList.indexOf(photoItem) + 2;
		
		if (loadPreviousPhotoIndex >= 0) {
			downloadOriginalSizeImage(mSession, photoList.get(loadPreviousPhotoIndex));
		}
		if (loadingPhotoPage < photoList.size()) {	
			downloadOriginalSizeImage(mSession, photoList.get(loadingPhotoPage));
		}
		if (loadNextPhotoIndex < photoList.size()) {
			downloadOriginalSizeImage(mSession, photoList.get(loadNextPhotoIndex));
		}
		
		if (slideDirection != SlideDirection.NONE) {
			switch (slideDirection) {
				case LEFT:
					currentImage.startAnimation(slideInLeft);
					break;
				case RIGHT:
					currentImage.startAnimation(slideInRight);
					break;
			}
		}
		slideDirection = SlideDirection.NONE;
	
		setChangePhotoButtons();
	}
	
	/**
	 * Loader callbacks may arrive off the main thread, so all UI work goes through runOnUiThread.
	 * The dialog is created once and reused. Cancelling it (it is cancelable) cancels the pending
	 * display task for that view; the dismiss when a load ends leaves the next photo's load alone.
	 */
	private ImageLoadingListener loadImageListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(final String imageUri, final View view) {
			// The first load creates the dialog and its cancel hook; later loads reuse it and only
			// show it again if it is hidden.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (loadingProgressDialog == null) {
							loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoPlayer.this, false, true, "");
							loadingProgressDialog.setCancelable(true);
							loadingProgressDialog.setCanceledOnTouchOutside(false);
							loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									mImageLoader.cancelDisplayTask((ImageView)view);
								}
							});
						} else if (!loadingProgressDialog.isShowing()) {
							loadingProgressDialog.show();
						}
					} catch(Exception ignored) {
						
					}
				}
			});
		}

		@Override
		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
			// A failed preview from a share link is retried with the original-size URL. That retry
			// reports to loadOriginalSizeImageListener, so its own failure does not return here.
			if (fromShareLink) {				
				displayOriginalSizeImage(mSession, currentPhotoItem);
				return;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}
					restartSlideshowTimerAfterLoad();
				}
			});
		}

		@Override
		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}					
					
					restartSlideshowTimerAfterLoad();
				}
			});
		}

		@Override
		public void onLoadingCancelled(final String imageUri, final View view) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}
				}
			});
		}
	};

	/**
	 * Restarts the slideshow timer once a photo's load has ended, when photos show on this device
	 * (output mode 0 or 4) and the slideshow plays. A failed load restarts it too, so a failed
	 * image does not stall the slideshow; the next photo is tried after mSlideshowTime.
	 */
	private void restartSlideshowTimerAfterLoad() {
		if ( (mPlayerManager.getOutputMode() == 0 || mPlayerManager.getOutputMode() == 4 )
				&& getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
			handlerDelay.removeCallbacks(waitResultRunnable);
			handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
		}
	}

	/**
	 * Like loadImageListener, a completed or failed load restarts the slideshow timer. Only a
	 * cancel shows a toast.
	 */
	private ImageLoadingListener loadOriginalSizeImageListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(final String imageUri, final View view) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog == null) {
						loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoPlayer.this, false, true, "");
						loadingProgressDialog.setCancelable(true);
						loadingProgressDialog.setCanceledOnTouchOutside(false);
						loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								mImageLoader.cancelDisplayTask((ImageView)view);
							}
						});
					} else if (!loadingProgressDialog.isShowing()) {
						loadingProgressDialog.show();
					}
				}
			});
		}

		@Override
		public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}
					restartSlideshowTimerAfterLoad();
				}
			});
		}

		@Override
		public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}
					restartSlideshowTimerAfterLoad();
				}
			});
		}

		@Override
		public void onLoadingCancelled(final String imageUri, final View view) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
						loadingProgressDialog.dismiss();
					}
					Toast.makeText(PhotoPlayer.this, getString(com.zendavel.media.R.string.str_canceled), Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	/**
	 * The network path is taken unless the session's server is a TV-remote-by-auto server on a TAS
	 * device; only then is a local path loaded. In 360 mode an https URL is routed through the
	 * transfer HTTP server, keyed by the server's unique ID (or "" when unknown), before it goes
	 * to the VR view.
	 */
	private void displayImage(QCL_Session session, FileItem photoItem) {
		if (photoItem == null) {
			return;
		}
		try {
			if (session == null || session.getServer() == null || !session.getServer().isTVRemoteByAuto() || !QCL_BoxServerUtil.isTASDevice()) {
				String urlString = mPlayerManager.generateDownloadUrlByPreference(session , photoItem);
				if (panoWidgetView != null && isIn360Mode) {
					if (urlString != null && urlString.startsWith("https:")) {
						String serverId = (session != null && session.getServer() != null && session.getServer().getUniqueID() != null) ? session.getServer().getUniqueID() : "";
						urlString = CommonResource.getUrlFromTransferHttpServer(this, urlString, serverId);
					}
					panoWidgetView.loadImage(urlString);
				} else {
					// The cache name is built with 0 when VIEW_PHOTO_RULE is 1 and with 1
					// otherwise, so the same photo can be cached separately for each rule;
					// downloadImage builds the same key.
					String cacheName = CommonResource.getImageLoaderCacheName(((session != null) ? session.getServer() : null), photoItem,(SystemConfig.VIEW_PHOTO_RULE == 1) ? 0 : 1);
					mImageLoader.displayImage(urlString, cacheName, currentImage, mImageOptions, loadImageListener);
				}
			} else {
				String localPhotoPath = getTASLocalImageFilePath(session, photoItem);
				mImageLoader.displayImage(localPhotoPath, currentImage, mImageLocalFileOptions, loadImageListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Original-size counterpart of displayImage; it always uses cache variant 0 and reports to
	 * loadOriginalSizeImageListener for network loads.
	 */
	private void displayOriginalSizeImage(QCL_Session session, FileItem photoItem) {
		if (photoItem == null) {
			return;
		}
		try {
			if (session == null || session.getServer() == null || !session.getServer().isTVRemoteByAuto() || !QCL_BoxServerUtil.isTASDevice()) {
				String urlString = mPlayerManager.generateOriginalSizeDownloadUrl(session, photoItem);
				if (panoWidgetView != null && isIn360Mode) {
					if (urlString != null && urlString.startsWith("https:")) {
						String serverId = (session != null && session.getServer() != null && session.getServer().getUniqueID() != null) ? session.getServer().getUniqueID() : "";
						urlString = CommonResource.getUrlFromTransferHttpServer(this, urlString, serverId);
					}
					panoWidgetView.loadImage(urlString);
				} else {
					String cacheName = CommonResource.getImageLoaderCacheName(((session != null) ? session.getServer() : null), photoItem, 0);
					mImageLoader.displayImage(urlString, cacheName, currentImage, mImageOptions, loadOriginalSizeImageListener);
				}
			} else {
				// On TAS devices the real transfer path is used when a real local path is set, and
				// the plain transfer path otherwise; both are built from the current folder and
				// the file name.
				if (!CommonResource.getCurrentRealLoaclPath().isEmpty()) {
					String tbPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(session.getServer(), CommonResource.getCurrentFolderPath() + "/" + photoItem.getName(), true);
					mImageLoader.displayImage(tbPath, currentImage, mImageLocalFileOptions, loadImageListener);
				} else {
					String tbPath = QCL_BoxServerUtil.getTasLocalTransferPath(session.getServer(), CommonResource.getCurrentFolderPath() + "/" + photoItem.getName());
					mImageLoader.displayImage(tbPath, currentImage, mImageLocalFileOptions, loadImageListener);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prefetch only: loadImage with a null listener fills the cache under the same key that
	 * displayImage uses, so a later display of that photo can come from the cache.
	 */
	private void downloadImage(QCL_Session session, FileItem photoItem) {
		if (photoItem == null) {
			return;
		}
		if (session == null || session.getServer() == null || !session.getServer().isTVRemoteByAuto() || !QCL_BoxServerUtil.isTASDevice()) {
			String urlString = mPlayerManager.generateDownloadUrlByPreference(session, photoItem);
			String imageLoaderCacheName = CommonResource.getImageLoaderCacheName(((session != null) ? session.getServer() : null), photoItem,(SystemConfig.VIEW_PHOTO_RULE == 1) ? 0 : 1);
			mImageLoader.loadImage(urlString, imageLoaderCacheName, mImageOptions, null);
		} else {
			String localPhotoPath = getTASLocalImageFilePath(session, photoItem);
			mImageLoader.loadImage(localPhotoPath, mImageLocalFileOptions, null);
		}
	}
	
	/**
	 * Original-size prefetch, using the same cache variant 0 as displayOriginalSizeImage so that
	 * the two share entries.
	 */
	private void downloadOriginalSizeImage(QCL_Session session, FileItem photoItem) {
		if (photoItem == null) {
			return;
		}
		if (session == null || session.getServer() == null || !session.getServer().isTVRemoteByAuto() || !QCL_BoxServerUtil.isTASDevice()) {
			String urlString = mPlayerManager.generateOriginalSizeDownloadUrl(session, photoItem);
			String imageLoaderCacheName = CommonResource.getImageLoaderCacheName(((session != null) ? session.getServer() : null), photoItem, 0);
			mImageLoader.loadImage(urlString, imageLoaderCacheName, mImageOptions, null);
		} else {
			if (!CommonResource.getCurrentRealLoaclPath().isEmpty()) {				
				String tbPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(session.getServer(), CommonResource.getCurrentFullFolderPath(photoItem), true);
				mImageLoader.loadImage(tbPath, mImageLocalFileOptions, null);
			} else {
				String tbPath = QCL_BoxServerUtil.getTasLocalTransferPath(session.getServer(), CommonResource.getCurrentFullFolderPath(photoItem));
				mImageLoader.loadImage(tbPath, mImageLocalFileOptions, null);
			}
		}
	}
	
	/**
	 * Builds a tap menu for the photo. The switch maps each choice to an action by its position in
	 * the list alone, so the order of the labels added above and the order of the cases must stay
	 * aligned.
	 */
	private void showActionMenu() {
		try {
			final ArrayList<String> menu = new ArrayList<String>();
			menu.add(getResources().getString(com.zendavel.media.R.string.download));
			if(SelServer != null && SelServer.isTVRemoteServer()){
				menu.add(getResources().getString(com.zendavel.media.R.string.str_from_nas_to_airplay));
				menu.add(getResources().getString(com.zendavel.media.R.string.str_from_nas_to_dlna));
			}
			menu.add(getResources().getString(com.zendavel.media.R.string.share_link));
			menu.add(getResources().getString(com.zendavel.media.R.string.str_send_a_copy));
			menu.add(getResources().getString(com.zendavel.media.R.string.str_compress));
			menu.add(getResources().getString(com.zendavel.media.R.string.rename));
			menu.add(getResources().getString(com.zendavel.media.R.string.copy));
			menu.add(getResources().getString(com.zendavel.media.R.string.move));
			menu.add(getResources().getString(com.zendavel.media.R.string.delete));
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menu.size(); i++) {
				adapter.add(menu.get(i));
			}			
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						processDownloadTask();
						break;
					case 1:
						actionMenuAirplay();
						break;
					case 2:
						actionMenuDLNA();
						break;
					case 3:
						actionMenuSharelink();
						break;
					case 4:
						actionMenuShareNow();
						break;					
					case 5:
						actionMenuCompress();
						break;
					case 6:
						actionMenuRename();
						break;
					case 7:
						actionMenuCopy();
						break;
					case 8:
						actionMenuMove();
						break;
					case 9:
						actionMenuDelete();
						break;
					}
					dialog.dismiss();
				}
			});

			dialog.create().show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}
	
	/**
	 * Menu for firmware below 4.0.0: it has no compress entry, and the two cast-style entries are
	 * added for servers that are not TV remote servers.
	 */
	private void showOldActionMenu() {
		try {
			final ArrayList<String> menu = new ArrayList<String>();
			menu.add(getResources().getString(com.zendavel.media.R.string.download));
			if(SelServer != null && !SelServer.isTVRemoteServer()){
				menu.add(getResources().getString(com.zendavel.media.R.string.str_from_nas_to_airplay));
				menu.add(getResources().getString(com.zendavel.media.R.string.str_from_nas_to_dlna));
			}
			menu.add(getResources().getString(com.zendavel.media.R.string.share_link));
			menu.add(getResources().getString(com.zendavel.media.R.string.str_send_a_copy));
			menu.add(getResources().getString(com.zendavel.media.R.string.rename));
			menu.add(getResources().getString(com.zendavel.media.R.string.copy));
			menu.add(getResources().getString(com.zendavel.media.R.string.move));
			menu.add(getResources().getString(com.zendavel.media.R.string.delete));
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menu.size(); i++) {
				adapter.add(menu.get(i));
			}			
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						processDownloadTask();
						break;
					case 1:
						actionMenuAirplay();
						break;
					case 2:
						actionMenuDLNA();
						break;
					case 3:
						actionMenuSharelink();
						break;
					case 4:
						actionMenuShareNow();
						break;					
					case 5:
						actionMenuRename();
						break;
					case 6:
						actionMenuCopy();
						break;
					case 7:
						actionMenuMove();
						break;
					case 8:
						actionMenuDelete();
						break;
					}
					dialog.dismiss();
				}
			});

			dialog.create().show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Prefers the external cache directory and falls back to the internal one when the external
	 * one is missing or does not exist.
	 */
	public File getAvailableCacheDir() {
		File externalCacheDir = getExternalCacheDir();
		if (externalCacheDir == null || !externalCacheDir.exists()) {
			return getCacheDir();
		}
		return externalCacheDir;
	}

	/**
	 * Copies in 1024-byte chunks until read returns no more bytes. Both streams are closed in
	 * finally, the input first, so they are released even when a write fails.
	 */
	private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
		OutputStream output = null;
		InputStream input = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Requires storage permission (request code 200). checkFile may end the flow; large files
	 * first get a dialog that can only be closed with confirm, and other files are downloaded at
	 * once.
	 */
	private void processDownloadTask() {
		DynamicPermissionManager.getInstance().checkPermission(this, 
				200, new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {                    	
                    	if(CommonResource.checkFile(PhotoPlayer.this, currentPhotoItem))
                    		return;
                    	
                    	if (CommonResource.isNeedToCheckFikeSizeLimite(PhotoPlayer.this, currentPhotoItem)) {
                    		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPlayer.this);
                    		builder.setMessage(com.zendavel.media.R.string.str_longer_process_time_may_be_required)
                    	       .setCancelable(false)
                    	       .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                    	           public void onClick(final DialogInterface dialog, final int id) {
                    	                dialog.cancel();
                    	                actionMenuDownload();
                    	           }
                    	       });
                    		AlertDialog alert = builder.create();
                    		alert.show();                    		
                    	}
                    	else
                    		actionMenuDownload();
					}

					@Override
					public void onPermissionsDenied(final ArrayList<Integer> requestCodes) {
						Toast.makeText(PhotoPlayer.this,getResources().getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();						
					}
				});
	}
	
	/**
	 * Menu for isToGoBox sessions. Admin sessions get rename, move and delete at positions 3 to 5,
	 * after download, send a copy and copy.
	 */
	private void showQgenieActionMenu() {
		try {
			final ArrayList<String> menu = new ArrayList<String>();
			menu.add(getResources().getString(com.zendavel.media.R.string.download));
			menu.add(getResources().getString(com.zendavel.media.R.string.str_send_a_copy));
			menu.add(getResources().getString(com.zendavel.media.R.string.copy));
			if(mSession != null && mSession.isAdmin()) {
				menu.add(getResources().getString(com.zendavel.media.R.string.rename));
				menu.add(getResources().getString(com.zendavel.media.R.string.move));
				menu.add(getResources().getString(com.zendavel.media.R.string.delete));
			}
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menu.size(); i++) {
				adapter.add(menu.get(i));
			}			
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						processDownloadTask();
						break;
					case 1:
						actionMenuShareNow();
						break;
					case 2:
						actionMenuCopy();
						break;
					case 3:
						actionMenuRename();
						break;
					case 4:
						actionMenuMove();
						break;
					case 5:
						actionMenuDelete();
						break;
					}
					dialog.dismiss();
				}
			});

			dialog.create().show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}
	
	
	/**
	 * Reduced menu for the low-battery case detected in actionMenuEvent: download, send a copy
	 * and, for admins, rename.
	 */
	private void showQgenieLowBatteryActionMenu() {
		try {
			final ArrayList<String> menu = new ArrayList<String>();
			menu.add(getResources().getString(com.zendavel.media.R.string.download));
			menu.add(getResources().getString(com.zendavel.media.R.string.str_send_a_copy));
			if(mSession != null && mSession.isAdmin()) {
				menu.add(getResources().getString(com.zendavel.media.R.string.rename));				
			}
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menu.size(); i++) {
				adapter.add(menu.get(i));
			}			
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						processDownloadTask();
						break;
					case 1:
						actionMenuShareNow();
						break;
					case 2:
						actionMenuRename();
						break;	
					}
					dialog.dismiss();
				}
			});

			dialog.create().show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}
	
	/**
	 * The manager performs the step. The activity then re-reads the current file and list from it
	 * so its shared state matches, takes the slide direction from it, and chooses the
	 * original-size or normal display path for the new file.
	 */
	private void showPreviousPhoto() {
		if (mPlayerManager == null) {
			return;
		}
		mPlayerManager.previous();
		currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
		photoList = mPlayerManager.getNowPlayingList();
		slideDirection = getSlideDirection();	
		if(CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
			showOriginalPhotoInfo();
		} else {
			showPhotoInfo();
		}
	}
	
	/**
	 * Forward counterpart of showPreviousPhoto; waitResultRunnable also calls it for slideshow
	 * steps.
	 */
	private void showNextPhoto() {
		if (mPlayerManager == null) {
			return;
		}
		mPlayerManager.next();
		currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
		photoList = mPlayerManager.getNowPlayingList();
		slideDirection = getSlideDirection();	
		if(CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
			showOriginalPhotoInfo();
		} else {
			showPhotoInfo();
		}
	}
	
	/**
	 * Maps the manager's direction code: 1 gives LEFT, 2 gives RIGHT, and anything else gives
	 * NONE, which plays no animation.
	 */
	private SlideDirection getSlideDirection() {
		int slideDirectoin = mPlayerManager.getSlideDirection();
		
		if (slideDirectoin == 1) {
			return SlideDirection.LEFT;
		} else if (slideDirectoin == 2) {
			return SlideDirection.RIGHT;
		} else {
			return SlideDirection.NONE;
		}
	}

	/**
	 * D-pad and media keys mirror the on-screen controls. Left or previous and right or next step
	 * through photos; play/pause shows the panel, reschedules the auto-hide and clicks the play
	 * button. The separate play and pause keys repeat only one direction of
	 * PlayCtrlOnClickListener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			showPreviousPhoto();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			showNextPhoto();
			return true;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			fullscreenOnSystemBarDimmedMode(false);
			updatePanelStatus(true);
			
			if (playButton != null) {
				playButton.setFocusable(true);
				playButton.requestFocus();
			}
			
			handlerHideUi.removeCallbacks(hideUIRunnable);
			handlerHideUi.postDelayed(hideUIRunnable, SLIDESHOW_TIMER_UI_HIDE);
			
			playButton.callOnClick();
			return true;
		// With remote output the play key does nothing when the manager already plays (status 1,
		// or status 11 while this activity is PLAYING), and it starts the manager only when the
		// list has entries.
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (mPlayerManager != null) {
				if (isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {	
					if (mPlayerManager.getPlayerStatus() == 1 || 
							(mPlayerManager.getPlayerStatus() == 11 && getCurrentPlayerStatus().equals(PlayerStatus.PLAYING))) {
					} else {
						if (mPlayerManager.getNowPlayingList().size() > 0) {
							playButton.setImageDrawable(pauseBackground);
							setCurrentPlayerStatus(PlayerStatus.PLAYING);
							mPlayerManager.play();
						}
					}
				} else {
					if (!getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
						
						setCurrentPlayerStatus(PlayerStatus.PLAYING);
						playButton.setImageDrawable(pauseBackground);
						handlerHideUi.postDelayed(hideUIRunnable, SLIDESHOW_TIMER_UI_HIDE);
						// Keep device from going to sleep
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// Starting the slideshow on the last photo wraps to the first photo and
						// shows it; that photo's finished load then posts the timer. Otherwise the
						// timer starts now.
						if (photoList.indexOf(currentPhotoItem) + 1 == photoList.size()) {
							if(mPlayerManager != null){
								mPlayerManager.resetToFirstPlaybackFile();
								currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
							}
							if (CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
								showOriginalPhotoInfo();
							} else {
								showPhotoInfo();
							}																					
						} else {
							handlerDelay.removeCallbacks(waitResultRunnable);
							handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
						}		
					}
				}
				updateActionbarIcon();
			}
			return true;
		// The pause key with remote output pauses the manager when it plays, or when its list is
		// empty; locally it stops the timer, the auto-hide and keep-screen-on.
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (mPlayerManager != null) {
				updatePanelStatus(true);
				
				if (isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
					if (mPlayerManager.getPlayerStatus() == 1 || 
							(mPlayerManager.getPlayerStatus() == 11 && getCurrentPlayerStatus().equals(PlayerStatus.PLAYING))) {
						playButton.setImageDrawable(playBackground);
						setCurrentPlayerStatus(PlayerStatus.PAUSED);
						mPlayerManager.pause();
					} else {					
						if (mPlayerManager.getNowPlayingList().size() == 0) {
							playButton.setImageDrawable(playBackground);
							setCurrentPlayerStatus(PlayerStatus.PAUSED);
							mPlayerManager.pause();
						}
					}
				} else {
					if (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
					    DebugLog.log("  PlayCtrlOnClickListener play>  pause");
					    setCurrentPlayerStatus(PlayerStatus.PAUSED);
					    playButton.setImageDrawable(playBackground);
					    handlerDelay.removeCallbacks(waitResultRunnable);
					    handlerHideUi.removeCallbacks(hideUIRunnable);
					    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
			updateActionbarIcon();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows or hides the action bar and the bottom panel together.
	 */
	private void updatePanelStatus(boolean isShow) {
		if (isShow) {
			if (mActionBar != null) {
				mActionBar.show();
			}
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			if (mActionBar != null) {
				mActionBar.hide();
			}			
			bottomLayout.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * Toggles playback when the play button is clicked. For DMC or network output the manager
	 * plays or pauses: it pauses when the manager status is 1, or 11 while this activity is
	 * PLAYING, plays when the list has entries, and otherwise stays paused. Locally it toggles the
	 * slideshow timer, the auto-hide and keep-screen-on.
	 */
	class PlayCtrlOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				if (isDmcViewMode || CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {
					if (mPlayerManager != null) {					
						if (mPlayerManager.getPlayerStatus() == 1 || (mPlayerManager.getPlayerStatus() == 11 && getCurrentPlayerStatus().equals(PlayerStatus.PLAYING))) {
							((ImageButton) v).setImageDrawable(playBackground);
							setCurrentPlayerStatus(PlayerStatus.PAUSED);
							mPlayerManager.pause();
						} else {						
							if (mPlayerManager.getNowPlayingList().size() > 0) {
								((ImageButton) v).setImageDrawable(pauseBackground);
								setCurrentPlayerStatus(PlayerStatus.PLAYING);
								mPlayerManager.play();
							} else {
								((ImageButton) v).setImageDrawable(playBackground);					
								setCurrentPlayerStatus(PlayerStatus.PAUSED);
								mPlayerManager.pause();								
							}						
							
						}						
					}				
				} else {
					if (getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
						DebugLog.log("  PlayCtrlOnClickListener play>  pause");
						setCurrentPlayerStatus(PlayerStatus.PAUSED);
						((ImageButton)v).setImageDrawable(playBackground);						
						handlerDelay.removeCallbacks(waitResultRunnable);
						handlerHideUi.removeCallbacks(hideUIRunnable);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						DebugLog.log("  PlayCtrlOnClickListener Pause>  play");
						setCurrentPlayerStatus(PlayerStatus.PLAYING);
						((ImageButton)v).setImageDrawable(pauseBackground);
						// The timer is restarted before the last-photo check. In the wrap branch
						// the first photo is shown, and its finished load posts the timer again.
						handlerDelay.removeCallbacks(waitResultRunnable);
						handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
						
						handlerHideUi.postDelayed(hideUIRunnable, SLIDESHOW_TIMER_UI_HIDE);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						
						if (photoList.indexOf(currentPhotoItem) + 1 == photoList.size()) {
							if(mPlayerManager != null){
								mPlayerManager.resetToFirstPlaybackFile();
								currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
							}
							if (CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
								showOriginalPhotoInfo();
							} else {
								showPhotoInfo();
							}	
						} else {
							handlerDelay.removeCallbacks(waitResultRunnable);
							handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
						}
					}
				}
				updateActionbarIcon();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
		
	/**
	 * progressHandler and update_progress poll ListController.getProgress every 300 ms while
	 * downloadFlag is set.
	 */
	private Handler progressHandler = new Handler();
	
	private Runnable update_progress = new Runnable() {
        public void run() {
            updateProgress();
        }
    };
    
    /**
     * Set when the share-link download dialog starts; cancel or completion clears it, which also
     * ends the polling in updateProgress.
     */
    boolean downloadFlag = false;
    File downloadFile = null;
    /**
     * Completion of the share-link download: it clears both loading flags, interrupts the worker,
     * sets the bar to 100 and closes the dialog on the main thread.
     */
    private Handler dismissDialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            if(openThread != null){
                openThread.interrupt();
            }
            progress.setProgress(100);
            dialog.dismiss();
        }
    };
    
    /**
     * This handler and the four after it each show one outcome as a long toast. The worker threads
     * post to them so that each toast is shown on the main thread.
     */
    private Handler shwoRemoteFolderPermission = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(PhotoPlayer.this, CommonResource.getRemoteFolderorPermissionErrorId(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler shwoNoPermission = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.str_permission_denied, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler shwoFileExist = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.str_file_exists, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler cachemountRenameFail = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.unable_to_rename_the_file_or_folder_not_support, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler renameFail = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.qcl_fail_to_rename,Toast.LENGTH_LONG).show();
			}
		}
	};

    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    private ProgressBar progress;
    private Button cancelBtn;
    int temp;
	
	/**
	 * Copies the shared progress value into the bar and reschedules itself only while downloadFlag
	 * stays true.
	 */
	private void updateProgress() {
		temp = ListController.getProgress();
		progress.setProgress(temp);
		if (downloadFlag) {
			progressHandler.postDelayed(update_progress, 300);
		}
	}

	private Thread openThread;	
	
	/**
	 * After storage permission is granted, it fills the dialog with the file's icon and name,
	 * shows it, raises both flags and starts openThread, which processDownloadFile creates before
	 * calling this.
	 */
	private void startOpenThread() {
		DynamicPermissionManager.getInstance().checkPermission(this,
		200, new QBU_DynamicPermissionCallback() {
			public void onPermissionsGranted() {
				try {
					fileIcon.setImageResource(MultiIconUtil.iconfilter(currentPhotoItem));
					fileName.setText(currentPhotoItem.getName());
					progress.setProgress(0);
					dialog.show();
					downloadFlag = true;
					ListController.isloading = true;
					if (openThread != null) {
						openThread.start();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
									
			public void onPermissionsDenied(final ArrayList<Integer> requestCodes) {
				Toast.makeText(PhotoPlayer.this,getResources().getString(com.zendavel.media.R.string.str_collection_no_permission),Toast.LENGTH_LONG).show();														
			}
		});
	}
	/**
	 * Builds the progress dialog and the worker for a share-link download into path. The worker
	 * downloads only while downloadFlag is set, and on success sends Type through dismissDialog.
	 */
	private void processDownloadFile(final String path, final int Type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.hd_reading_progressbar, null);
		dialog = new Dialog(PhotoPlayer.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setCanceledOnTouchOutside(false); 
		dialog.setContentView(v);
		
		fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
		fileName = (TextView) dialog.findViewById(R.id.read_file_name);
		progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
		cancelBtn = (Button) dialog.findViewById(R.id.read_btn_cancel);
		
		progress.setMax(100);
		// Cancel clears both flags, interrupts and drops the worker, and deletes the partially
		// written file at path + file name.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadFlag = false;
				ListController.isloading = false;
				File file = new File(path + currentPhotoItem.getName());
				
				if(openThread != null){
					openThread.interrupt();
				}
				
				openThread = null;
				file.delete();
				dialog.dismiss();
			}
		});
		
		openThread = new Thread(new Runnable(){
			public void run() {
				if(downloadFlag){
					updateProgress();
					downloadFile = ListController.downloadFilefromShareLink(PhotoPlayer.this,currentPhotoItem, path);
					if(downloadFile != null){
						Message msg = Message.obtain();
						msg.what = Type;
						dismissDialog.sendMessage(msg);
					}else{
						ListController.isloading = false;
						if(openThread != null){
					    	openThread.interrupt();
						}					
						dialog.dismiss();
					}
				}else{
					ListController.isloading = false;
					if(openThread != null){
						openThread.interrupt();
					}
					dialog.dismiss();
				}
		}});
		startOpenThread();
        
	}
    
	/**
	 * Entry point for a share-link download into the share-link download folder, with message type
	 * 0.
	 */
	private void HandleItemDownload() {
		try{
			processDownloadFile(CommonResource.getSharelinkDownloadPath(this),0);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts DownloadService in folder mode 0 and, when its instance is known, queues the current
	 * file. Both branches end in closePhotoPlayer, so the viewer closes only after the item has
	 * been queued.
	 */
	private void actionMenuDownload() {
		try{
			Intent intent = new Intent(PhotoPlayer.this, DownloadService.class);
			intent.putExtra("foldeMode", 0);
			startService(intent);
			
			if (mDownloadService != null) {
				// For share links the user first picks a policy. A QCL_Server is then built from
				// the link's prefix URL, name and fid, so the download service can reach the link
				// without a NAS session.
				if (fromShareLink) {					
					CommonResource.showShareLinkUploadDownloadPolicyDlg(this, false, new ShareLinkActionListener.OnPolicySelectListener() {		
						@Override
						public void OnPolicySelect(int userSelect) {							
							QCL_Server server = new QCL_Server();
							server.setUniqueID(currentPhotoItem.getSharelinkPrefixUrl());
							server.setName(linkname == null ? "" : linkname);
							server.setHost(currentPhotoItem.getFid());
							FileItem vItem = new FileItem(currentPhotoItem);								
							vItem.setDownloadDestPath(CommonResource.getSharelinkDownloadPath(PhotoPlayer.this));
							 mDownloadService.addDownloadItem(server, vItem, currentPhotoItem.getFolderPath(),currentPhotoItem.getFolderPath(), true, userSelect);
							 closePhotoPlayer();
						}
					});					
				} else {
					// Normal downloads go to the download path under the server's name, using the
					// search path as the source when there is one.
					FileItem vItem = new FileItem(currentPhotoItem);
					String mTargetPath = new String(CommonResource.getCurrentRealFolderPath(currentPhotoItem));
					if (currentPhotoItem.getSearchPath() != null && currentPhotoItem.getSearchPath().length() > 0) 
						mTargetPath = currentPhotoItem.getSearchPath();
					vItem.setTargetPath(mTargetPath);
					vItem.setDownloadDestPath(SystemConfig.getDownloadPath(this) + SelServer.getName() + "/");
					mDownloadService.addDownloadItem(SelServer, vItem, CommonResource.getCurrentRealFolderPath(currentPhotoItem), CommonResource.transferRealtoDispalyPath(this, CommonResource.getCurrentRealFolderPath(currentPhotoItem)), true);
					closePhotoPlayer();
				}
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Opens the background task page (type 1) for the server, clearing the activities above it,
	 * then finishes this viewer.
	 */
	private void closePhotoPlayer() {
		Intent intent = new Intent();	
		intent.putExtra("bg_task_page_type", 1);
		intent.setClass(this, QfileBackgroundTaskActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		intent.putExtra("server", SelServer);
	    startActivity(intent);
		finish();
	}
	
	/**
	 * Shares directly only below 20971520 bytes (20 × 1024 × 1024, 20 MiB). An existing copy in
	 * the download folder is shared at once; otherwise FileDetailDownloadFile fetches the file
	 * with 17. At or above the limit, the user is offered a share link if one is supported, or
	 * told the file is too big.
	 */
	private void actionMenuShareNow() {
		try {
			DynamicPermissionManager.getInstance().checkPermission(this,
					200, new QBU_DynamicPermissionCallback() {
						public void onPermissionsGranted() {
							
							String fileName = currentPhotoItem.getName();
							
							String thumbnailPath = SystemConfig.getDownloadPath(PhotoPlayer.this);
							File tmpFile = new File(thumbnailPath + mSession.getServerName() + "/" + fileName);
							
							if (tmpFile != null && tmpFile.exists()) {
								if (tmpFile.length() >= 20971520) {
									
									if (!CommonResource.supportSharelink(mSession, currentPhotoItem)) {
										CommonResource.showOverSizeMessage(PhotoPlayer.this);
						            } else {
						            	CommonResource.showShareNowOverSize(PhotoPlayer.this, new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												actionMenuSharelink();
											}});
						            }
								} else {
									
									CommonResource.shareFileNow(PhotoPlayer.this, tmpFile);													
								}
							} else {
								
								// When there is no local copy, the size reported by the server is
								// compared against the same 20971520-byte limit.
								if (Long.valueOf(currentPhotoItem.getSize()) >= 20971520) {
			
									if (!CommonResource.supportSharelink(mSession, currentPhotoItem)) {
										CommonResource.showOverSizeMessage(PhotoPlayer.this);
						            } else {
						            	CommonResource.showShareNowOverSize(PhotoPlayer.this, new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												actionMenuSharelink();
											}});
						            }
								} else {				
									FileDetailDownloadFile downloadFile = new FileDetailDownloadFile(PhotoPlayer.this);
									downloadFile.startDownloadFile(PhotoPlayer.this, mSession, currentPhotoItem, 17);
								}
							}
							
						}

						public void onPermissionsDenied(final ArrayList<Integer> requestCodes) {
							Toast.makeText(PhotoPlayer.this,getResources().getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();														
						}
					});	
		} catch(Exception ex) {
			DebugLog.log(ex);
		}
	}
	
	/**
	 * Passes the file name and its real folder path to UploadFolderSelector with function 1
	 * (actionMenuMove passes 2), then finishes the viewer at once.
	 */
	private void actionMenuCopy() {
		Intent intent = new Intent();
		intent.setClass(PhotoPlayer.this, UploadFolderSelector.class);
		intent.putExtra("server", SelServer);
		intent.putExtra("function", 1).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", CommonResource.getCurrentRealFolderPath(currentPhotoItem));
		startActivity(intent);
		finish();
	}
	
	/**
	 * Checks the new name, skips an unchanged name, and renames on a worker thread whose result
	 * codes become toasts.
	 */
	private void actionMenuRename() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPlayer.this);
			final EditText et = new EditText(PhotoPlayer.this);
			et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			et.setSingleLine();
			
			et.setText(currentPhotoItem.getName());
			final AlertDialog renameDialog = builder
					.setTitle(com.zendavel.media.R.string.rename)
					.setView(et)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!CommonFunctions.validateFileName(et.getText().toString())) {
								QBU_MessageDialog.show(PhotoPlayer.this, com.zendavel.media.R.string.warning, com.zendavel.media.R.string.str_folder_name_is_empty);
								return;
							}
							try {
								if (currentPhotoItem.getName().equals(et.getText().toString()))
									return;
								// The rename runs in the background, while the folder's cached
								// listing is deleted and the activity finishes with RESULT_OK
								// right away, without waiting for the result.
								new Thread(new Runnable() {
										
									public void run() {
										int result = ListController.rename(mSession, CommonResource.getCurrentRealFolderPath(currentPhotoItem), currentPhotoItem.getName(), et.getText().toString(), null);
										if (result == 4) // permission denied
											shwoNoPermission.sendEmptyMessage(0);
										else if (result == 46) // permission denied for remote folder
											shwoRemoteFolderPermission.sendEmptyMessage(0);
										else if (result == 2 || result == 33) // file exist
											shwoFileExist.sendEmptyMessage(0);
										else if (result == 80) // cache mount rename fail
											cachemountRenameFail.sendEmptyMessage(0);
										else if (result != 1) // rename fail
											renameFail.sendEmptyMessage(0);
									}
								}).start();
								// Update cache of file list
								CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(CommonResource.getCurrentRealFolderPath(currentPhotoItem), "UTF-8"));
								PhotoPlayer.this.setResult(RESULT_OK);
								finish();
							} catch (UnsupportedEncodingException e) {
								DebugLog.log(e);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).create();
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			});
			renameDialog.show();
		}catch(Exception ex){
			DebugLog.log(ex);
		}
	}

    /**
     * Tests whether the VR frame is visible, unlike the isIn360Mode field, which enable360 sets
     * before the frame appears. Between enable360(true) and processEnable360UI the two can differ.
     */
    private boolean isIn360Mode() {
        return (vrFrameLayout != null && vrFrameLayout.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Toggles the cardboard display on the existing VR view and does nothing before the view has
     * been created.
     */
    private void actionMenuCardboard() {
    	if (panoWidgetView != null) {
    		boolean isEnable = !panoWidgetView.isCardboardMode(); 
    		panoWidgetView.enableCardboardMode(isEnable);
    	}
    }
	
	/**
	 * Creates the VR view on first use; later calls keep the same instance.
	 */
	private void checkVRMode(){
		if(panoWidgetView == null){
			panoWidgetView = new PhotoVRView(this);    		
    	}
	}

	/**
	 * Swaps currentImage for the VR frame: it disables play, hides the flat image, adds the VR
	 * view once, registers this activity as its listener, shows the frame and refreshes the menu.
	 */
	private void processEnable360UI()
	{
		try 
		{
			update360PlayButton(false);
			currentImage.setVisibility(View.GONE);
			DebugLog.log("0704~~ processEnable360UI View.VISIBLE!!!!!!");
    		if(vrFrameLayout != null)
    		{    		
    			checkVRMode();
    			if (needAddVRview && panoWidgetView != null) 
    			{                                    					
					vrFrameLayout.addView(panoWidgetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));                    
                }
                needAddVRview = false;
                if (panoWidgetView != null) 
                {
                    panoWidgetView.setOnPhotoVRListener(this);
                }
			  vrFrameLayout.setVisibility(View.VISIBLE);
    		}	 		
			invalidateOptionsMenu();
		} 
		catch (Exception e)
		{
		       e.printStackTrace();
		}
	}
	
	/**
	 * Enabling sets the flag and creates the view but leaves the frame hidden until
	 * show360ViewerRunnable runs. Disabling restores the flat image and the play button at once.
	 * The method returns true on each path, exceptions included.
	 */
	private boolean enable360(boolean enable)
	{
		 try 
		 {
		    if(enable)
		    {
		    	isIn360Mode = true;
		    	checkVRMode();
		    
		    }
		    else
		    {
		    	isIn360Mode = false;
		    	update360PlayButton(true);
		    	currentImage.setVisibility(View.VISIBLE);
		    	if(vrFrameLayout != null)
		    	{
		    		vrFrameLayout.setVisibility(View.GONE);
		    	}
		    }
			invalidateOptionsMenu();
		 } 
		 catch (Exception e)
		 {
		        e.printStackTrace();		        
		 }
		 return true;    	
	}
	
	/**
	 * Toggles 360 mode, then reloads the current photo so it goes to whichever view is now active;
	 * the VR frame appears after DELAY_SHOW360_TIMER only when entering 360 mode. Without a VR
	 * frame the mode stays as it is and the photo is just reloaded.
	 */
	private void actionMenu360view() {
		handlerShow360.removeCallbacks(show360ViewerRunnable);
		boolean isEnableVR = true;
		if (vrFrameLayout != null) {
			if(isIn360Mode)
			{
				enable360(false);
			}
    		else
    		{
    			isEnableVR = enable360(true);
    		}
        }
        
		if(isEnableVR) {
			if(CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
				displayOriginalSizeImage(mSession, currentPhotoItem);
			} else {
		        displayImage(mSession, currentPhotoItem);
			}
			if (isIn360Mode) {
			    handlerShow360.postDelayed(show360ViewerRunnable, DELAY_SHOW360_TIMER);
			}
		}
	}
	
	private Runnable show360ViewerRunnable = new Runnable() {
		public void run() {
			processEnable360UI();				
		}
	};
	
	/**
	 * Same effect as updatePlayButton; it is kept separate for the 360 switches.
	 */
	private void update360PlayButton(boolean enabled) {
		if (playButton == null) {
			return;
		}
		playButton.setEnabled(enabled);
		playButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same hand-off as actionMenuCopy with function 2. RESULT_OK is also set, so the caller can
	 * refresh its list.
	 */
	private void actionMenuMove() {
		Intent intent = new Intent();
		intent.setClass(PhotoPlayer.this, UploadFolderSelector.class);
		intent.putExtra("server", SelServer);
		intent.putExtra("function", 2).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", CommonResource.getCurrentRealFolderPath(currentPhotoItem));
		startActivity(intent);
		PhotoPlayer.this.setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Starts the remote streaming list at the current photo, or at index 0 when the list is empty
	 * or no photo is current.
	 */
	private void actionMenuStreamingTo() {
		int index = 0;
		if (photoList != null && photoList.size() > 0 && currentPhotoItem != null) {
			index = photoList.indexOf(currentPhotoItem);
		}
		MultiZoneUtil.showDMCListDlg(this,mSession, SelServer, "photo", false, photoList, index, false);
	}
	
	/**
	 * Path and name are captured before the dialog opens, so the delete targets the photo that was
	 * shown when the action was chosen.
	 */
	private void actionMenuDelete() {
		final String deletePath = CommonResource.getCurrentRealFolderPath(currentPhotoItem);
		final String deleteFile = currentPhotoItem.getName();
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPlayer.this);
		builder.setTitle(com.zendavel.media.R.string.delete);
		builder.setMessage(com.zendavel.media.R.string.areYouSure);
		builder.setPositiveButton(com.zendavel.media.R.string.confirm, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {					
					new AsyncDeleteTask(deleteFile, deletePath).execute();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}
	
	/**
	 * The zip name is the file name without its last extension, for example "IMG_01.tar.jpg"
	 * becomes "IMG_01.tar", while the content list holds the full name.
	 */
	private void actionMenuCompress() {
		String file_name=currentPhotoItem.getName();
		ArrayList<String> zip_list = new ArrayList<String>();
		if(file_name!=null){
			zip_list.add(file_name);
			if(file_name.contains(".")){
				int i=file_name.lastIndexOf(".");
				file_name=file_name.substring(0, i); 
			}
		}
		Intent intent = new Intent();
		// setting file to be zipped
		intent.setClass(this, ZipSettingsActivity.class);
		Bundle bu = new Bundle();
		bu.putString("zip_file_path", CommonResource.getCurrentRealFolderPath(currentPhotoItem));
		bu.putString("zip_file_name", file_name);						
		bu.putStringArrayList("zip_content_item_list", zip_list);
		intent.putExtras(bu);
		intent.putExtra("server", SelServer);
	    startActivity(intent);
		finish();
	}
	
	/**
	 * The list is copied before the hand-off because this activity finishes right afterwards.
	 */
	private void actionMenuDLNA() {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.addAll(photoList);
		Intent intent = new Intent(this, MultiMediaDeviceActivity.class);
		Bundle bu = new Bundle();
		bu.putString("MultiMediaDeviceType", "DLNA");		
		intent.putExtras(bu);
		intent.putExtra("server", SelServer);
		MultiMediaDeviceActivity.setFileList(list);
		startActivity(intent);
		finish();
	}
	
	private void actionMenuAirplay() {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.addAll(photoList);
		Intent intent = new Intent(this, MultiMediaDeviceActivity.class);
		Bundle bu = new Bundle();
		bu.putString("MultiMediaDeviceType", "Airplay");		
		intent.putExtras(bu);
		intent.putExtra("server", SelServer);
		MultiMediaDeviceActivity.setFileList(list);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Allowed for admins, or for any user on firmware 4.1.0 or later; without a session it always
	 * shows the admin-only toast. A search path takes precedence over the current folder as the
	 * NAS path.
	 */
	private void actionMenuSharelink() {
		if(mSession == null || !(mSession.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()))) {
			Toast.makeText(this, com.zendavel.media.R.string.only_admin, Toast.LENGTH_LONG).show();
		} else {
			String nasPath = null;
			if(currentPhotoItem.getSearchPath() != null && !currentPhotoItem.getSearchPath().isEmpty()) {
				nasPath = currentPhotoItem.getSearchPath();
			} else {
				nasPath = CommonResource.getCurrentFolderPath();
			}
			Intent intent = ShareLinkSettingEx.createIntent(this, SelServer, nasPath, currentPhotoItem);
			ShareLinkSettingEx.setFileImageBitmap(currentPhotoBitmap);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only updates the local slideshow state; callers update the play icon and timers themselves.
	 */
	public void setCurrentPlayerStatus(PlayerStatus mCurrentPlayerStatus) {
		this.mCurrentPlayerStatus = mCurrentPlayerStatus;
	}

	public PlayerStatus getCurrentPlayerStatus() {
		return mCurrentPlayerStatus;
	}
	
	/**
	 * Deletes one file on the server and records the result as a background delete task. The
	 * progress dialog is cancelable, and dismissing it cancels the task.
	 */
	public class AsyncDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private Dialog mProgressDialog;
		private String mName;
		private String mPath;
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		boolean continueGetStatus = true;
		
		public AsyncDeleteTask(String name, String path) {			
			mName = name;
			mPath = path;
		}
		
		/**
		 * Dialog creation failures cancel the task before doInBackground can run.
		 */
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			try {
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoPlayer.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			} catch(Exception ex) {
				DebugLog.log(ex);	
				cancel(true);
			}
		}

		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			try {
				mResult = ListController.deletePath(mSession, mPath, mName, null);
				// From firmware 4.3.0 the status is read once and the task goes to the background
				// task list; the cached listing is dropped only when the status is 1 or 6.
				if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", mSession.getFirmwareVersion())) {
					NasDaemonTaskState getResult = new NasDaemonTaskState();
					if (mResult.getPid() != -1) {
						getResult = ListController.getDeleteStatus(mSession, String.valueOf(mResult.getPid()), mPath);
						mResult.setStatus(getResult.getStatus());
						DebugLog.log("0626 after result.getStatus : " + mResult.getStatus());
					}					
					ArrayList<String> mFileList = new ArrayList<String>();
					mFileList.add(mName);
					String dispalyPath = CommonResource.transferRealtoDispalyPath(PhotoPlayer.this, mPath);
					BackgroundDeleteTask dltTask = new BackgroundDeleteTask.Builder()
									.setSession(mSession)
									.setStartTime(TimeHelper.getDateTimeNow())
									.setPid(mResult.getPid())
									.setSource(mPath)
									.setSourceDisplay(dispalyPath)
									.setFileList(mFileList)
									.setState(mResult)
									.build();
					BackgroundTaskManager.getInstance().add(dltTask);
					if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
						CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));
					}
				} else {
					// Older firmware polls getDeleteStatus until copying reports 2, 4 or 46; each
					// other value waits 1000 ms before the next poll.
					NasDaemonTaskState getResult = new NasDaemonTaskState();
					if (mResult.getPid() != -1) {
					    continueGetStatus=true;
						// poll once a second until the delete task reports a final state; a cancel
						// interrupts the pause and ends the task
						while (continueGetStatus) {
							getResult = ListController.getDeleteStatus(mSession, String.valueOf(mResult.getPid()), mPath);
							if (getResult.getCopying() == 2 ||
							        getResult.getCopying() == 4 ||
							        getResult.getCopying() == 46)
							    continueGetStatus=false;
							else
							    Thread.sleep(1000);
						}
					}
					// The final copying value becomes the status. For example, 2 becomes 1, so the
					// cache is cleared and onPostExecute reports success; any value outside 2, 4
					// and 46 becomes -3.
					if (mResult.getPid() != -1 && getResult.getCopying() != -1) {
						if (getResult.getCopying() == 2) {
							mResult.setStatus(1);
						} else if (getResult.getCopying() == 4){
							mResult.setStatus(4);
						} else if (getResult.getCopying() == 46){
							mResult.setStatus(46);
						} else {
							mResult.setStatus(-3);
						}
					}
					ArrayList<String> mFileList = new ArrayList<String>();
					mFileList.add(mName);
					// Failed deletes are still recorded as background tasks; only successful ones
					// (status 1 or 6) also clear the cached listing.
					if (mResult.getStatus() != 1 &&
							mResult.getStatus() != 6) {
						String dispalyPath = CommonResource.transferRealtoDispalyPath(PhotoPlayer.this, mPath);
						BackgroundDeleteTask dltTask = new BackgroundDeleteTask.Builder()
									.setSession(mSession)
									.setStartTime(TimeHelper.getDateTimeNow())
									.setPid(mResult.getPid())
									.setSource(mPath)
									.setSourceDisplay(dispalyPath)
                                 	.setFileList(mFileList)
                                 	.setState(mResult)
                                 	.build();
						BackgroundTaskManager.getInstance().add(dltTask);
					} else {
						String dispalyPath = CommonResource.transferRealtoDispalyPath(PhotoPlayer.this, mPath);
						BackgroundDeleteTask dltTask = new BackgroundDeleteTask.Builder()
                                 	.setSession(mSession)
                                 	.setStartTime(TimeHelper.getDateTimeNow())
                                 	.setPid(mResult.getPid())
                                 	.setSource(mPath)
                                 	.setSourceDisplay(dispalyPath)
                                 	.setFileList(mFileList)
                                 	.setState(mResult)
                                 	.build();
						BackgroundTaskManager.getInstance().add(dltTask);
						CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));	
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			return mResult;
		}
		
		/**
		 * Clearing continueGetStatus ends the polling loop at its next check when the user
		 * dismisses the dialog.
		 */
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if (mProgressDialog != null && mProgressDialog.isShowing() && !PhotoPlayer.this.isFinishing()) {
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
				continueGetStatus=false;
			}
			super.onCancelled();
		}
		
		/**
		 * Shows the success or failure toast, then finishes the viewer with RESULT_OK whatever the
		 * outcome.
		 */
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing() && !PhotoPlayer.this.isFinishing()) {
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			if (PhotoPlayer.this != null) {
				if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
					Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
				}
			}
			PhotoPlayer.this.setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_photo_player;
	}
	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}
	
	/**
	 * Builds the viewer: it reads intent extras, wires views and gestures, creates the player
	 * manager and multizone manager, sets the slideshow delay from the cast state, and shows the
	 * manager's current photo. Exceptions are logged and the method still returns true.
	 */
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		try {		
			DebugLog.log("onCreate");
			Intent intent = getIntent();
			
			// Set first, so getInstance and closePlayer work even if a later step throws.
			activityPhoto = this;
			
			if (intent != null) {
				mSession = (QCL_Session) intent.getParcelableExtra("session");
				isDmcViewMode = intent.getBooleanExtra("dmcviewmode", false);
				fromShareLink = intent.getBooleanExtra("from_sharelink", false);
				linkname = intent.getStringExtra("linkname");
				
				if(linkname == null)
					linkname = "";
				
			}			
			
			mDownloadService = CommonResource.getDownloadService();
			mImageLoader = CommonResource.getImageLoaderInstance(this);

			slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
			slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
			mCastManager = QfileApplication.getCastManager(this);
			enableSystemBarDimmedMode(true);
			bottomLayout = findViewById(R.id.BottomMenu);
			mGestureListener = new GestureListener();
			gestureDetector = new GestureDetector(this, mGestureListener, null, true);
			currentImage = (ImageViewMatrix) findViewById(R.id.CurrentPhoto);
			currentImage.setFitToScreen(true);
			currentImage.setLongClickable(true);
			currentImage.setOnTouchListener(this);
			vrFrameLayout = (FrameLayout)findViewById(R.id.pano_view);
			currentPhotoTitle = (TextView) findViewById(R.id.CurrentPhotoTitle);
			nextButton = (ImageButton) findViewById(R.id.imageButton_Next);
			previousButton = (ImageButton) findViewById(R.id.imageButton_Previous);
			playButton = (ImageButton) findViewById(R.id.imageButton_Play);
			pauseBackground = getResources().getDrawable(R.drawable.hd_btn_player_pause);
			playBackground = getResources().getDrawable(R.drawable.hd_btn_player_play);
			playButton.setImageDrawable(playBackground);
			playButton.setOnClickListener(new PlayCtrlOnClickListener());
			// The local slideshow starts paused; the user or a media key starts it.
			setCurrentPlayerStatus(PlayerStatus.PAUSED);
			if (previousButton != null) {
				previousButton.setOnClickListener(previousPhotoClickEvent);
				previousButton.setFocusable(false);
			}
			if (nextButton != null) {
				nextButton.setOnClickListener(nextPhotoClickEvent);  
				nextButton.setFocusable(false);
			}
			
			mNoticeTextViewLayout = (RelativeLayout) findViewById(R.id.NoSuchTypeFileNoticeLayout);
			mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
			QCL_Server mServer = null;
			// The manager is created for "photo" with the session's server (or null without a
			// session), then gets this activity's listener, file type 1, context, session and cast
			// callback.
			mPlayerManager = MediaPlayerManager.initialize(this, 
					(mSession != null) ? mSession.getServer() : mServer , 
					mSession, "photo");
			mPlayerManager.setOnPlayerStatusChangeListener(mPhotoPlayerCtrlStatusListener);
			if(mPlayerManager != null){
				mPlayerManager.setCurrentPlaybackFileType(1);
				mPlayerManager.setContext(this);
				mPlayerManager.setSession(mSession);
				mPlayerManager.setHandlerCallback(handlerCallback);
			}

			mMultiZoneManager=MultiZoneManager.getInstance(this,multiZoneResultHandler,this.getServer());

			if(mActionBar != null){
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
				mActionBar.setTitle("");
			}	
			// Sized once from the display dimensions here, and again at the end from the
			// configuration's orientation after the layout is set up.
			resizePlayerControllerContainer(PhotoPlayer.this, getScreenOrientation(PhotoPlayer.this));
			
			// Cast counts as connected only if the session allows it and the cast manager already
			// has a connected application; this also decides between the 10000 ms and 5000 ms
			// delays.
			mChromecastConnected = CommonResource.canEnableChromecastFunction(mSession) && mCastManager.isApplicationConnected();
			
			if (mChromecastConnected) {
				if(mCastManager.getConnectDeviceName().length() > 0 ){
					mRemotedeviceName = this.getResources().getString(com.zendavel.media.R.string.remote_device_name, mCastManager.getConnectDeviceName());
					mDeviceNameTextView.setText(mRemotedeviceName);
			
					updateDeviceNameHeight();
					mDeviceNameTextView.setVisibility(View.VISIBLE);
					mDeviceNameTextView.bringToFront();
				}
				
				mSlideshowTime=SLIDESHOW_TIMER_REMOTE;
			}else{
				mSlideshowTime=SLIDESHOW_TIMER_STREAMING;
			}			
			
			// The starting photo and list come from the manager, which was initialized above, and
			// not from anything setPhotoList stored.
			currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
			photoList = mPlayerManager.getNowPlayingList();
			
			// Both branches show the photo; with network output the loading dialog is shown first
			// and later cleared by manager status messages.
			if (!CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())) {		
                    if (CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
                        showOriginalPhotoInfo();
                    } else {
                        showPhotoInfo();
                    }
				} else {
					progressDialogHandler.sendEmptyMessage(1);
					if (CommonResource.isOnlySupportOriginalDisplay(mSession, currentPhotoItem)) {
                        showOriginalPhotoInfo();
                    } else {
                        showPhotoInfo();
                    }					
				}
			
			if(bottomLayout != null) {
				QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(this, (ViewGroup) bottomLayout);
				bottomLayout.requestLayout();
			}
			
			resizePlayerControllerContainer(PhotoPlayer.this, getResources().getConfiguration().orientation);
			
			if(playButton != null){
				playButton.setFocusable(true);
				playButton.requestFocus();
			}
		} catch(Exception ex) {
			DebugLog.log(ex);
		}
		return true;
	}

	@Override
	public void onPhotoVRDisplayModeChanged(int displayMode) {
	}

	@Override
	public void onPhotoVRLoadError(String errorMessage) {
	}

	@Override
	public void onPhotoVRLoadSuccess() {
	}

	/**
	 * Same toggle as a single tap on the flat image, used while the VR view is shown, without
	 * moving focus to the play button.
	 */
	@Override
	public void onPhotoVRClick() {
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			if(mActionBar != null) {
				mActionBar.hide();
			}
			bottomLayout.setVisibility(View.GONE);
			fullscreenOnSystemBarDimmedMode(true);
			updatePanelStatus(false);
			handlerHideUi.removeCallbacks(hideUIRunnable);
		} else {
			fullscreenOnSystemBarDimmedMode(false);
			updatePanelStatus(true);
			handlerHideUi.postDelayed(hideUIRunnable, SLIDESHOW_TIMER_UI_HIDE);
		}
		
	}
	
	/**
	 * Builds a local path for a TAS device. A null session gives the full folder path unchanged.
	 * VIEW_PHOTO_RULE 1 selects the original file through the real or plain transfer path; other
	 * rules select the size-800 thumbnail.
	 */
	private String getTASLocalImageFilePath(QCL_Session session, FileItem photoItem) {
		String fullPhotoPath = CommonResource.getCurrentFullFolderPath(photoItem);
		if(session == null) {
			return fullPhotoPath;
		}
		
		String photoPath = "";
		
		if(SystemConfig.VIEW_PHOTO_RULE == 1) {
			if(!CommonResource.getCurrentRealLoaclPath().isEmpty()) {
				photoPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(session.getServer(), fullPhotoPath, true);
			} else {
				photoPath = QCL_BoxServerUtil.getTasLocalTransferPath(session.getServer(), fullPhotoPath);
			}
			
		} else {
			// The path is split at the last '/'. For example, "/Photos/trip/a.jpg" gives the root
			// "/Photos/trip/" and the name "a.jpg"; without a '/', the whole path is the root and
			// the name is empty.
			String rootPath = "";
			String sPhotoPath = "";
			int p = fullPhotoPath.lastIndexOf("/");
			if(p >= 0 && p < fullPhotoPath.length()) {
				rootPath = fullPhotoPath.substring(0, p+1);
				sPhotoPath = fullPhotoPath.substring(p+1, fullPhotoPath.length());				
			} else {
				rootPath = fullPhotoPath;
			}
			
			// With a real local path the root is passed as the third argument; otherwise it is
			// passed as the second.
			if(!CommonResource.getCurrentRealLoaclPath().isEmpty()) {
				photoPath = QCL_BoxServerUtil.getTasThumbnailLocalTransferPath(session.getServer(), "", rootPath, sPhotoPath, QCL_BoxServerUtil.TAS_THUMBNAIL_SIZE_800);
			} else {
				photoPath = QCL_BoxServerUtil.getTasThumbnailLocalTransferPath(session.getServer(), rootPath, "", sPhotoPath, QCL_BoxServerUtil.TAS_THUMBNAIL_SIZE_800);
			}
		}
		return photoPath;
	}
	
	/**
	 * Single shared loading dialog. SHOW replaces any visible dialog with a new one, so only one
	 * is on screen; DISMISS closes it and drops the reference. SHOW is ignored once the activity
	 * is finishing.
	 */
	private Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				try {
					switch (msg.what) {
					case PROGRESS_DIALOG_SHOW:
						if (!PhotoPlayer.this.isFinishing()) {
							if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
								mLoadingProgressDialog.dismiss();
								mLoadingProgressDialog = null;
							}						
							
							mLoadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoPlayer.this, false, true, "");
												
							if (mLoadingProgressDialog != null) {
								mLoadingProgressDialog.setCanceledOnTouchOutside(false);
								mLoadingProgressDialog.show();
							}
						} 
						break;
					case PROGRESS_DIALOG_DISMISS:
						if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !PhotoPlayer.this.isFinishing()) {
							mLoadingProgressDialog.dismiss();
						}

						mLoadingProgressDialog = null;

						break;

					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}
	};
	
	private Dialog mLoadingProgressDialog;
	private static final int PROGRESS_DIALOG_SHOW=1;
	private static final int PROGRESS_DIALOG_DISMISS=2;       
	
	/**
	 * Routes to onKeyDown with a null event and finishes the activity directly if that throws a
	 * NullPointerException.
	 */
	private View.OnClickListener backEvent = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch(NullPointerException e) {
				finish();
			}
		}
	};
	
	/**
	 * The buttons use the same navigation as swipes and D-pad keys.
	 */
	private View.OnClickListener previousPhotoClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			showPreviousPhoto();
		}
	};
	
	private View.OnClickListener nextPhotoClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			showNextPhoto();
		}
	};
	
	/**
	 * Checks the network when the server needs it, then chooses the action dialog by session type
	 * and firmware; without a session no dialog opens. Exceptions are logged and close the viewer.
	 */
	private View.OnClickListener actionMenuEvent = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				
				if ( QBW_NetworkUtil.needCheckNetwork(SelServer)) {
					if (!QCL_NetworkCheck.networkIsAvailable(PhotoPlayer.this)) {
						Toast.makeText(PhotoPlayer.this, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
						return ;
					}
				}
	
	        	if (mSession != null) {
					if (mSession.isToGoBox()) {
						boolean needShowBatteryNotEnoughDialog = false;
						// Low battery means not charging and a level of 7 or less. For example, 7
						// while not charging gives the low-battery menu, while 8 gives the full
						// menu.
						if (!mSession.getServer().isCharging() && mSession.getServer().getBattery() <= 7) {
		        			needShowBatteryNotEnoughDialog = true;
		        		}
						if (!needShowBatteryNotEnoughDialog) {
						    showQgenieActionMenu();
		        		} else {
		        			showQgenieLowBatteryActionMenu();
		        		}
					} else {
						if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
						    showActionMenu();
						} else {
						    showOldActionMenu();
						}
					}
	        	}
			}catch(Exception ex){
				DebugLog.log(ex);
				finish();
			}
		}
	};
	
}
