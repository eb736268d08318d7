/*
 * Shows the details of one NAS file and turns a tap on an action button into a command for the
 * file list. Callers store the file, its thumbnail and its list position in static fields through
 * setFileItem, setFileImageBitmap and setListItemIndex before the screen starts. onCreate reads
 * them through init, then setLayout tags the buttons and shows or hides them by session, server
 * type, firmware and file type; onDestroy clears the file and thumbnail. Each button tagged in
 * setLayout broadcasts its action number with the list index and closes the screen. The open-in
 * paths instead download the file on a worker thread, poll progress through a Handler and, once
 * the handler gets message 4, open the local copy in another app.
 */
package com.zendavel.qfilehd.activity.filedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qfilehd.activity.nasfilelist.BaseFileListFragment;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.mediaplayer.NativeVideoPlayerActivity;
import com.zendavel.qfilehd.service.DownloadService;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Input lives in static fields, so setting a new file before the screen reads it replaces the
 * earlier one.
 */
public class FileDetail extends CommonActivity {
	
	/**
	 * When not null, this thumbnail replaces the large file type icon; set by setFileImageBitmap
	 * and cleared in onDestroy.
	 */
	private static Bitmap mCurrentFileBitmap = null;
	/**
	 * Position of the file in the caller's list; layoutEvent sends it with each action broadcast
	 * so the list can tell which item the command is for.
	 */
	private static int mListItemIndex;
	/**
	 * Built from the mimetypes XML resource in getMimeTypes; the stream and open paths look up the
	 * MIME type by file name here.
	 */
	private MimeTypes mMimeTypes;

	/**
	 * Views inside the progress dialog, filled with the file's icon and name before each open-in
	 * download.
	 */
	private ImageView fileIcon;
	private TextView fileName;
	private ProgressBar progress;
	private Button cancelBtn;
	
	/**
	 * Static, so the dialog built by the latest onCreate is the one shown and dismissed.
	 */
	private static Dialog dialog = null;
	private Thread openThread;
	/**
	 * Worker thread of the latest open-in download; interrupted once the handler has opened the
	 * file.
	 */
	private Thread openinThread;
	
	/**
	 * File whose details are shown; it must be set through setFileItem before the activity starts,
	 * since init skips every field and view when it is null.
	 */
	private static FileItem currentFile = null;

	/**
	 * Action codes stored as button tags; layoutEvent maps each to the action number it
	 * broadcasts, which equals the code for 0 through 15.
	 */
	private final int EVENT_OPEN= 0;
	private final int EVENT_SHARE_LINK= 1;
	private final int EVENT_SHARE_FILE= 2;
	private final int EVENT_DOWNLOAD= 3;
	private final int EVENT_OPEN_IN= 4;
	private final int EVENT_RENAME= 5;
	private final int EVENT_COPY= 6;
	private final int EVENT_MOVE= 7;
	private final int EVENT_DELETE= 8;
	private final int EVENT_STREAM_IN= 9;
	private final int EVENT_ADD_TO_TRANSCODE_QUEUE= 10;
	private final int EVENT_REMOVE_FROM_TRANSCODE_QUEUE= 11;
	private final int EVENT_FROM_NAS_TO_AIRPLAY= 12;
	private final int EVENT_FROM_NAS_TO_DLNA= 13;
	private final int EVENT_ZIP= 14;
	private final int EVENT_UNZIP= 15;
	/**
	 * layoutEvent maps this code to 17, not 16.
	 */
	private final int EVENT_SHARE_NOW= 16;	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult has cases for 0, 2 and 3, so a
	 * result for 1 matches no case.
	 */
	private final int REQUEST_STREAMING_VIDEO_PLAYER = 0;
	private final int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
	private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
	private final int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
	/**
	 * True while an open-in download runs; updateProgress keeps polling only while it stays true,
	 * and the worker clears it when the download call returns.
	 */
	private boolean downloadFlag = false;
	/**
	 * Local copy from the last download; the handler opens or shares it.
	 */
	private File downloadFile = null;
	/**
	 * Session read from the launching intent under "session"; null cuts the action list down in
	 * init, and two download paths overwrite it with a freshly acquired session.
	 */
	QCL_Session session;
	private QBW_CommandResultController mCommandResultController = null;
	/**
	 * Name, type and shown path of the file, filled by init; setLayout reads filetype, so init
	 * must run first.
	 */
	String filename,filetype,filePath;
	
	private DownloadService mDownloadService = null;
	
	/**
	 * Builds the progress dialog, reads the session, then runs init, setLayout and getMimeTypes in
	 * that order. A NullPointerException in any of them is logged and the later steps are skipped,
	 * which can leave mMimeTypes null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_detail);
		// The progress dialog that the open-in downloads show, with its file icon, name and bar.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.hd_reading_progressbar);
		fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
		fileName = (TextView) dialog.findViewById(R.id.read_file_name);
		progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
		mCommandResultController = new QBW_CommandResultController();
		mDownloadService = CommonResource.getDownloadService();
		Intent mIntent = getIntent();
		if( mIntent != null )
			session = mIntent.getParcelableExtra("session");
		try {
			init();
			setLayout();
			getMimeTypes();
		}
		catch(NullPointerException npe){
			DebugLog.log("NullPointerException");
			DebugLog.log(npe);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * Clears the static file and thumbnail so a later screen does not show them; the list index
	 * and dialog are left as they are.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentFile = null;
		mCurrentFileBitmap = null;
	}
	
	/**
	 * A player result other than OK or CANCELED counts as a failure: after the streaming player
	 * the user may stream in or open in instead, after the player for a downloaded file only
	 * open-in is offered. Returning from transcode settings closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		DebugLog.log("requestCode: " + requestCode + ", resultCode: " + resultCode);
		switch(requestCode) {
			case REQUEST_STREAMING_VIDEO_PLAYER:
				if( resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED ) {
					showAppChoice();
				}
				break; 
			case REQUEST_VIDEO_TRANSCODE_SETTINGS:
				finish();
				break;
			case REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER:
				if( resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
					showOpenAppConfirm();
				}
				break; 
		}
	}
	
	/**
	 * Lists stream in, open in and cancel; a tap on cancel (position 2) hits no case and only
	 * dismisses the list.
	 */
	private void showAppChoice() {
		ArrayAdapter<String> localArrayAdapter11 = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_item);
		localArrayAdapter11.add(getResources().getString(com.zendavel.media.R.string.str_stream_in));
		localArrayAdapter11.add(getResources().getString(com.zendavel.media.R.string.str_open_in));
		localArrayAdapter11.add(getResources().getString(R.string.cancel));
		
		AlertDialog.Builder builder11 = new AlertDialog.Builder(this);
		builder11.setTitle(getResources().getString(com.zendavel.media.R.string.str_open_option_message));
		builder11.setAdapter(localArrayAdapter11, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface,
		int position) {
			switch(position) {
				case 0:		// stream video with external using application
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Uses the HTTP path already stored on the file, as set by the stream helpers
					// below.
					Uri uri = Uri.parse(currentFile.getHttpPath());
					ConfigDebugToast.show(FileDetail.this, "http Link: "+ currentFile.getHttpPath() ,Toast.LENGTH_LONG);
					DebugLog.log("http Link: "+ currentFile.getHttpPath());
					intent.setDataAndType(uri, mMimeTypes.getMimeType( currentFile.getName() ));
					startActivityForResult(intent, REQUEST_STREAMING_EXTERNAL_PLAYER);
					break;
				case 1:			
					// Resets and shows the progress dialog on the UI thread before the worker
					// starts, so the bar begins at 0.
					fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
					fileName.setText(currentFile.getName());
					progress.setProgress(0);
					dialog.show();
					downloadFlag = true;
					// Shared flag raised for the length of the download and lowered by the worker
					// when downloadFilefromServer returns.
					ListController.isloading = true;
					openinThread = new Thread(new Runnable() {
							public void run() {
								if(downloadFlag) {
									// Starts the 300 ms progress polling loop before the blocking
									// download call.
									mDownloadProgress = 0;
									updateProgress();
									// Acquires a session for the selected server and stores it
									// over the one from the intent.
									session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer,mCommandResultController);
									// Blocks until the download ends; when it returns null no
									// message is sent, so the handler does not run.
									downloadFile = ListController.downloadFilefromServer(session, currentFile, FileDetail.this);
									downloadFlag = false;
									ListController.isloading = false;
									// Message 4 makes the handler open the copy with ACTION_VIEW
									// and close the screen.
									if(downloadFile != null)
										dismissDownloadDialogHandler.sendEmptyMessage(4);
								}
							}
					});
					openinThread.start();
					break;
			}
			dialogInterface.dismiss();
		}
		});
		builder11.create().show();
	}	
	
	/**
	 * Offered after the built-in player fails on a downloaded video; open-in repeats the download
	 * flow of showAppChoice, but keeps the current session and does not reset mDownloadProgress
	 * first.
	 */
	private void showOpenAppConfirm() {
		ArrayAdapter<String> localArrayAdapter11 = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_item);
		localArrayAdapter11.add(getResources().getString(com.zendavel.media.R.string.str_open_in));
		localArrayAdapter11.add(getResources().getString(R.string.cancel));
		
		AlertDialog.Builder builder11 = new AlertDialog.Builder(this);
		builder11.setTitle(getResources().getString(com.zendavel.media.R.string.str_open_option_message));
		builder11.setAdapter(localArrayAdapter11, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface,
		int position) {
			switch(position) {

				case 0:			
					fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
					fileName.setText(currentFile.getName());
					progress.setProgress(0);
					dialog.show();
					downloadFlag = true;					
					ListController.isloading = true;
					openinThread = new Thread(new Runnable() {
							public void run() {
								if(downloadFlag) {
									updateProgress();
									downloadFile = ListController.downloadFilefromServer(session, currentFile, FileDetail.this);
									downloadFlag = false;									
									ListController.isloading = false;
									if(downloadFile != null)
										dismissDownloadDialogHandler.sendEmptyMessage(4);
								}
							}
					});
					openinThread.start();
					break;
			}
			dialogInterface.dismiss();
		}
		});
		
		builder11.create().show();
	}
	
	/**
	 * Fills the detail views from currentFile and decides which buttons a session-less screen
	 * keeps; does nothing when currentFile is null.
	 */
	private void init() {
		if(currentFile != null){
			filename = currentFile.getName();
			filetype = currentFile.getType();
			
			// Downloads go to the app download folder under a subfolder named after the server,
			// e.g. <download path>/MyNAS/ for a server named MyNAS.
			currentFile.setDownloadDestPath(SystemConfig.getDownloadPath(this)+ SelServer.getName()+"/");
			
			// The size string must hold a decimal byte count; it is parsed as a long and turned
			// into a readable size.
			String filesize = QCL_FileSizeConvert.convertToStringRepresentation(this, Long.parseLong(currentFile.getSize())).toString();
			String filetime = currentFile.getTime();
			filePath = CommonResource.getCurrentFolderPath();
			
			// A non-empty search path takes precedence over the current folder path.
			if(currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0)
				filePath = currentFile.getSearchPath() ;
			
			if(mCurrentFileBitmap == null) {						
				((ImageView) findViewById(R.id.detail_image)).setBackgroundResource(MultiIconUtil.iconLargefilter(currentFile));
			} else {
				((ImageView) findViewById(R.id.detail_image)).setImageBitmap(mCurrentFileBitmap);
			}			
			
			
			((TextView) findViewById(R.id.file_name_text)).setText(filename);
			((TextView) findViewById(R.id.file_size_text)).setText(filesize);
			((TextView) findViewById(R.id.modify_date_text)).setText(filetime);
			((TextView) findViewById(R.id.textView_Path)).setText(filePath);
			
			((TextView) findViewById(R.id.server_name)).setText(SelServer.getName());		
			
			View backBtn = findViewById(R.id.backButton);
			backBtn.setOnClickListener(backEvent);
			
			// With no session only open, rename, share file and delete stay visible, and open and
			// delete get the top and bottom row backgrounds.
			if(session == null) {
				int[] mPolicy = new int[] {	R.id.openButton,
						R.id.openinButton, 
						R.id.streaminButton, 
						R.id.downloadButton,
						R.id.airplayFromNasButton, 
						R.id.dlnaFromNasButton,
						R.id.sharelinkButton,
						R.id.sharefileButton,
						R.id.zipButton,
						R.id.unzipButton,
						R.id.renameButton,
						R.id.copyButton,
						R.id.moveButton,
						R.id.deleteButton,
						R.id.addTranscodeButton,
						R.id.removeTranscodeButton
				};
				
				for (int i = 0; i < mPolicy.length; i++) {
					View v = findViewById(mPolicy[i]);
					// IDs not found in the layout are skipped.
					if (v == null)
						continue;
					int visible = View.GONE;
					switch (mPolicy[i]) {
					case R.id.openButton:
						visible = View.VISIBLE;
						v.setBackgroundResource(R.drawable.file_detail_action_list_top_effect);
						break;
					case R.id.renameButton:
					case R.id.sharefileButton:
						visible = View.VISIBLE;
						break;
					case R.id.deleteButton:
						v.setBackgroundResource(R.drawable.file_detail_action_list_down_effect);					
						visible = View.VISIBLE;
						break;
					default:
						visible = View.GONE;
						break;						
					}
					v.setVisibility(visible);
				}	
			} else if(session != null) {
				// Share link is enabled for admins and for non-admins whose NAS passes the 4.1.0
				// firmware check; otherwise it is greyed and disabled.
				if(session.isAdmin()) {					
					findViewById(R.id.sharelinkButton).setEnabled(true);					
				} else {
					if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {						
						findViewById(R.id.sharelinkButton).setEnabled(true);
					}  else {
						
						if(session.isAdmin()) {
							findViewById(R.id.sharelinkButton).setEnabled(true);
						} else {	
							((Button) findViewById(R.id.sharelinkButton)).setTextColor(Color.GRAY);
							findViewById(R.id.sharelinkButton).setEnabled(false);
						}
					}
				}
			}
		}
	}
	
	private View.OnClickListener backEvent = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Tags each action button with its event code and gives all of them the same click and touch
	 * listeners, then sets visibility, row backgrounds and focus order. Later rules override
	 * earlier ones, e.g. the ToGoBox rules hide the AirPlay and DLNA buttons the media-type rule
	 * just showed. A NullPointerException stops the remaining steps and is only logged.
	 */
	private void setLayout() {
		try {
			findViewById(R.id.openButton).setTag(EVENT_OPEN);
			findViewById(R.id.openinButton).setTag(EVENT_OPEN_IN);
			findViewById(R.id.streaminButton).setTag(EVENT_STREAM_IN);
			findViewById(R.id.downloadButton).setTag(EVENT_DOWNLOAD);
			findViewById(R.id.airplayFromNasButton).setTag(EVENT_FROM_NAS_TO_AIRPLAY);
			findViewById(R.id.dlnaFromNasButton).setTag(EVENT_FROM_NAS_TO_DLNA);
			findViewById(R.id.sharelinkButton).setTag(EVENT_SHARE_LINK);
			findViewById(R.id.sharefileButton).setTag(EVENT_SHARE_FILE);
			findViewById(R.id.renameButton).setTag(EVENT_RENAME);
			findViewById(R.id.copyButton).setTag(EVENT_COPY);
			findViewById(R.id.moveButton).setTag(EVENT_MOVE);
			findViewById(R.id.deleteButton).setTag(EVENT_DELETE);
			findViewById(R.id.addTranscodeButton).setTag(EVENT_ADD_TO_TRANSCODE_QUEUE);
			findViewById(R.id.removeTranscodeButton).setTag(EVENT_REMOVE_FROM_TRANSCODE_QUEUE);
			findViewById(R.id.zipButton).setTag(EVENT_ZIP);
			findViewById(R.id.unzipButton).setTag(EVENT_UNZIP);
			
			findViewById(R.id.openButton).setOnClickListener(layoutEvent);
			findViewById(R.id.openinButton).setOnClickListener(layoutEvent);
			findViewById(R.id.streaminButton).setOnClickListener(layoutEvent);
			findViewById(R.id.downloadButton).setOnClickListener(layoutEvent);
			findViewById(R.id.airplayFromNasButton).setOnClickListener(layoutEvent);
			findViewById(R.id.dlnaFromNasButton).setOnClickListener(layoutEvent);
			findViewById(R.id.sharelinkButton).setOnClickListener(layoutEvent);
			findViewById(R.id.sharefileButton).setOnClickListener(layoutEvent);
			findViewById(R.id.renameButton).setOnClickListener(layoutEvent);
			findViewById(R.id.copyButton).setOnClickListener(layoutEvent);
			findViewById(R.id.moveButton).setOnClickListener(layoutEvent);
			findViewById(R.id.deleteButton).setOnClickListener(layoutEvent);
			findViewById(R.id.addTranscodeButton).setOnClickListener(layoutEvent);
			findViewById(R.id.removeTranscodeButton).setOnClickListener(layoutEvent);
			findViewById(R.id.zipButton).setOnClickListener(layoutEvent);
			findViewById(R.id.unzipButton).setOnClickListener(layoutEvent);
			
			findViewById(R.id.openButton).setOnTouchListener(layoutTouch);	
			findViewById(R.id.openinButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.streaminButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.downloadButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.airplayFromNasButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.dlnaFromNasButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.sharelinkButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.sharefileButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.renameButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.copyButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.moveButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.deleteButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.addTranscodeButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.removeTranscodeButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.zipButton).setOnTouchListener(layoutTouch);
			findViewById(R.id.unzipButton).setOnTouchListener(layoutTouch);
			
			// An unknown file type gets no open button; open-in becomes the top row and takes
			// focus, with up focus going to the back button.
			if(MultiIconUtil.iconLargefilter(currentFile) == com.zendavel.media.R.drawable.qbu_ic_filetype_unknow){
				findViewById(R.id.openButton).setVisibility(View.GONE);

				findViewById(R.id.openinButton).setBackgroundResource(R.drawable.file_detail_action_list_top_effect);
				findViewById(R.id.openinButton).setNextFocusUpId(R.id.backButton);
				findViewById(R.id.openinButton).requestFocus();
			} else {
				findViewById(R.id.openButton).setNextFocusUpId(R.id.backButton);
				findViewById(R.id.openButton).requestFocus();
			}
			
			// AirPlay and DLNA from the NAS are shown here only for audio, photo and video files,
			// and only with a session.
			if( (filetype.equals(CommonResource.AUDIO_TYPE) || filetype.equals(CommonResource.PHOTO_TYPE) || filetype.equals(CommonResource.VIDEO_TYPE) ) && session != null) {
				findViewById(R.id.airplayFromNasButton).setVisibility(View.VISIBLE);				
				findViewById(R.id.dlnaFromNasButton).setVisibility(View.VISIBLE);
			}
			
			if( session != null) {
				// A ToGoBox server hides share link, AirPlay, DLNA, zip, unzip and the transcoding
				// actions; non-admins also lose rename, move and delete.
				if(session.isToGoBox()){
					findViewById(R.id.sharelinkButton).setVisibility(View.GONE);
					findViewById(R.id.airplayFromNasButton).setVisibility(View.GONE);				
					findViewById(R.id.dlnaFromNasButton).setVisibility(View.GONE);
					findViewById(R.id.zipButton).setVisibility(View.GONE);
					findViewById(R.id.unzipButton).setVisibility(View.GONE);
					findViewById(R.id.addTranscodeButton).setVisibility(View.GONE);
					findViewById(R.id.removeTranscodeButton).setVisibility(View.GONE);			
					
					if(!session.isAdmin()) {
						findViewById(R.id.renameButton).setVisibility(View.GONE);					
						findViewById(R.id.moveButton).setVisibility(View.GONE);
						findViewById(R.id.deleteButton).setVisibility(View.GONE);			
					} else {
						findViewById(R.id.renameButton).setVisibility(View.VISIBLE);					
						findViewById(R.id.moveButton).setVisibility(View.VISIBLE);
						findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);					
					}
					// When not charging, a battery level of 7 or below also hides move, delete and
					// copy, and the bottom row is share file for non-admins or rename for admins;
					// when charging it is copy or delete.
					if(!session.getServer().isCharging()){
						if(session.getServer().getBattery() <= 7){
							findViewById(R.id.moveButton).setVisibility(View.GONE);
							findViewById(R.id.deleteButton).setVisibility(View.GONE);
							findViewById(R.id.copyButton).setVisibility(View.GONE);
						}
						if(!session.isAdmin()){
							findViewById(R.id.sharefileButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
							findViewById(R.id.sharefileButton).setNextFocusDownId(R.id.backButton);
						} else{
							findViewById(R.id.renameButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
							findViewById(R.id.renameButton).setNextFocusDownId(R.id.backButton);
						}
					} else {
						if(!session.isAdmin()){
							findViewById(R.id.copyButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
							findViewById(R.id.copyButton).setNextFocusDownId(R.id.backButton);
						} else{
							findViewById(R.id.deleteButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
							findViewById(R.id.deleteButton).setNextFocusDownId(R.id.backButton);
						}
					}					
				} else {
										
					// Unzip appears only when the file extension is a key in ARCHIVE_TYPE_LIST.
					if(CommonResource.ARCHIVE_TYPE_LIST.get(currentFile.getExtention()) != null){
						findViewById(R.id.unzipButton).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.unzipButton).setVisibility(View.GONE);
					}
					
					// Transcoding queue actions need firmware passing the 4.0.0 check, an admin
					// and a video file; without that firmware zip is hidden too.
					if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())){
						if(session.isAdmin() && filetype.equals(CommonResource.VIDEO_TYPE)){
							
							boolean isMediaFolder = true;
							
							// Videos under a path containing @Transcode get no queue actions and
							// delete becomes the bottom row; otherwise delete gets the middle row
							// background.
							if(CommonResource.getCurrentFolderPath().contains("@Transcode")){
								isMediaFolder = false;
							}							
							
							if(!isMediaFolder){							
								findViewById(R.id.deleteButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
								findViewById(R.id.addTranscodeButton).setVisibility(View.GONE);
								findViewById(R.id.removeTranscodeButton).setVisibility(View.GONE);
							} else {
								findViewById(R.id.deleteButton).setBackgroundResource(R.drawable.file_detail_action_list_middle_effect);
								findViewById(R.id.addTranscodeButton).setVisibility(View.VISIBLE);
								findViewById(R.id.removeTranscodeButton).setVisibility(View.VISIBLE);				
							}
						} else {
								findViewById(R.id.addTranscodeButton).setVisibility(View.GONE);
								findViewById(R.id.removeTranscodeButton).setVisibility(View.GONE);
						}						
					} else {
						findViewById(R.id.addTranscodeButton).setVisibility(View.GONE);
						findViewById(R.id.removeTranscodeButton).setVisibility(View.GONE);
						findViewById(R.id.zipButton).setVisibility(View.GONE);
					}
				}
			}
		} catch(NullPointerException npe){
			DebugLog.log(npe);
		}
	}

	/**
	 * Maps the tag to an action number, broadcasts it with the list index so the list screen
	 * carries out the action, and closes this screen. A tag outside the known codes returns
	 * without broadcasting or finishing.
	 */
	private View.OnClickListener layoutEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// Each view using this listener needs an Integer tag, or the unboxing cast throws.
			int eventCode = (Integer) v.getTag();
			int cofirmAction = 0;
			switch (eventCode) {
				case EVENT_OPEN:
					cofirmAction = 0;
					break;
				case EVENT_SHARE_LINK:
					cofirmAction = 1;
					break;
				case EVENT_SHARE_FILE:
					cofirmAction = 2;
					break;
				case EVENT_DOWNLOAD:
					cofirmAction = 3;
					break;
				case EVENT_OPEN_IN:
					cofirmAction = 4;
					break;
				case EVENT_RENAME:
					cofirmAction = 5;
					break;
				case EVENT_COPY:
					cofirmAction = 6;
					break;
				case EVENT_MOVE:
					cofirmAction = 7;
					break;
				case EVENT_DELETE:
					cofirmAction = 8;
					break;
				case EVENT_STREAM_IN:
					cofirmAction = 9;
					break;
				case EVENT_ADD_TO_TRANSCODE_QUEUE:
					cofirmAction = 10;
					break;
				case EVENT_REMOVE_FROM_TRANSCODE_QUEUE:
					cofirmAction = 11;
					break;
				case EVENT_FROM_NAS_TO_AIRPLAY:
					cofirmAction = 12;
					break;
				case EVENT_FROM_NAS_TO_DLNA:
					cofirmAction = 13;
					break;
				case EVENT_ZIP:
					cofirmAction = 14;
					break;
				case EVENT_UNZIP:
					cofirmAction = 15;
					break;
				case EVENT_SHARE_NOW:
					cofirmAction = 17;
					break;					
				default:
					return;
			}
			BaseFileListFragment.sendFileDetailCommandBroadcast(FileDetail.this, false, mListItemIndex, cofirmAction);			
			finish();
		}
	};
	
	/**
	 * Tints the button text while pressed and restores it on move or release; returning false
	 * leaves the event to the button, so layoutEvent still gets the click. Views using it must be
	 * Buttons.
	 */
	private View.OnTouchListener layoutTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int eventCode = (Integer) v.getTag();
			
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					((Button) v).setTextColor(Color.rgb(12, 127, 171));
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					((Button) v).setTextColor(getResources().getColor( R.drawable.fileDetailTextColor ) );
					break;
			}
			return false;
			}
	};
	
	public static void setListItemIndex(int listItemIndex){
		mListItemIndex = listItemIndex;
	}
	
	private int getListItemIndex(){
		return mListItemIndex;
	}
	
	/**
	 * Called before launching the screen; the item stays set until onDestroy clears it.
	 */
	public static void setFileItem(FileItem item){
		currentFile = item;
	}
	
	private FileItem getFileItem(){
		return currentFile;
	}
	
	/**
	 * Optional; with null, init shows the large type icon.
	 */
	public static void setFileImageBitmap(Bitmap bitmap){
		mCurrentFileBitmap = bitmap;
	}
	
	public static Bitmap getFileImageBitmap(){
		return mCurrentFileBitmap;
	}
	
	/**
	 * Parses the MIME table from the mimetypes XML resource; a parse or read error is logged and
	 * rethrown as RuntimeException, and the parser is closed either way.
	 */
	private void getMimeTypes() {

		MimeTypeParser mimeTypeParser = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			this.mMimeTypes = mimeTypeParser.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		} finally {
			in.close();
		}
	}
	
	/**
	 * Created with the activity on the UI thread, so posted progress updates run there.
	 */
	private Handler progressHandler = new Handler();
	private int mDownloadProgress = 0;
	private Runnable update_progress = new Runnable() {
		public void run() {
			updateProgress();
		}
	};

	/**
	 * Copies ListController's progress to the bar and re-posts itself every 300 ms while
	 * downloadFlag is true. The first call comes from the worker thread, later ones through
	 * progressHandler; e.g. a 1.5 s download is polled about five times before the flag clears and
	 * the loop ends.
	 */
	private void updateProgress() {
		
		mDownloadProgress = ListController.getProgress();
		progress.setProgress(mDownloadProgress);
		if(downloadFlag){
			progressHandler.postDelayed(update_progress, 300);
		}
	}
	
	/**
	 * Disabling also greys the text; enabling does not restore the color.
	 */
	private void setDownloadButton(boolean isEnable){
		if(isEnable)
			((Button) findViewById(R.id.downloadButton)).setEnabled(true);
		else {
			((Button) findViewById(R.id.downloadButton)).setTextColor(Color.GRAY);
			((Button) findViewById(R.id.downloadButton)).setEnabled(false);
		}
	}
	
	/**
	 * Created with the activity, so it runs on the UI thread and worker threads post here to start
	 * activities. Message 2 shares the copy through an email chooser, 4 opens it with ACTION_VIEW,
	 * 0 for a video uses the built-in player, and any other value opens it like 4. Then the bar
	 * goes to 100, download threads are interrupted and the progress dialog is dismissed.
	 */
	private Handler dismissDownloadDialogHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				Intent intent;
				switch (msg.what) {
					case 2:
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
						com.zendavel.media.R.string.share_Title)
						+ " - " + filename);
						intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
						com.zendavel.media.R.string.share_Title)
						+ " - " + filename);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ downloadFile.getAbsolutePath()));
						intent.setType("message/rfc822");
						startActivity(Intent.createChooser(intent, getString(com.zendavel.media.R.string.str_choose_email_client)));
						finish();
						break;
					case 4:
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(FileUtils.getUri(downloadFile),
						mMimeTypes.getMimeType(downloadFile.getName()));
						startActivity(intent);					
						finish();
						break;
					default:
						// Only message 0 for a video goes to the built-in player, started for a
						// result and keeping this screen open so onActivityResult can offer
						// open-in if playback fails.
						if(msg.what == 0 && filetype.equals(CommonResource.VIDEO_TYPE)){
							intent = new Intent();
							intent.putExtra("server", SelServer);
							intent.setClass(FileDetail.this, NativeVideoPlayerActivity.class);
							intent.setAction("android.intent.action.VIEW");
							intent.setData(FileUtils.getUri(downloadFile));
							startActivityForResult(intent, REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER);
						} else {
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(FileUtils.getUri(downloadFile),
							mMimeTypes.getMimeType(downloadFile.getName()));
							startActivity(intent);
							finish();
						}
						break;
				}
				if (progress != null) {
					progress.setProgress(100);
				}
				if (openThread != null) {
					openThread.interrupt();
				}
	
				if(openinThread != null)
					openinThread.interrupt();
				
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
				// A failed launch still closes the progress dialog; ActivityNotFoundException
				// means no installed app handles the file, so the user gets a toast.
				DebugLog.log(e);
				if (dialog != null)
					dialog.dismiss();
				if (e instanceof ActivityNotFoundException)
					Toast.makeText(FileDetail.this, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	/**
	 * Turns the download URL into a viewer URL by replacing func=download with func=get_viewer,
	 * e.g. ...?func=download&... becomes ...?func=get_viewer&..., stores it as the HTTP path and
	 * asks another app to stream it for a result.
	 */
	private void streamAudioWithOtherApps(){
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		String httpPath = currentFile.getPath().replace("func=download", "func=get_viewer");
		
		currentFile.setHttpPath(httpPath);
		
		Uri uri = Uri.parse(currentFile.getHttpPath());
		ConfigDebugToast.show(FileDetail.this, "http Link: "+ currentFile.getHttpPath(),Toast.LENGTH_LONG);
		DebugLog.log("http Link: "+ currentFile.getHttpPath());
		intent.setDataAndType(uri, mMimeTypes.getMimeType( currentFile.getName() ));
		startActivityForResult(intent, REQUEST_STREAMING_EXTERNAL_PLAYER);
	}
	
	/**
	 * Prepares the video URL and asks an external player to stream it, first showing a suggestion
	 * dialog unless the user opted out.
	 */
	private void streamVideoWithOtherApps(){
		
		String httpPath = currentFile.getPath().replace("func=download", "func=get_viewer");
		currentFile.setHttpPath(httpPath);
		
		// The transcoding path replaces the viewer path just stored, so the player receives the
		// transcoding path.
		String applistPath = CommonResource.getTranscodingFilePath(currentFile, SystemConfig.VIDEO_QUALITY_RULE);
		currentFile.setHttpPath(applistPath);
		
		// show_open_video_message defaults to 1, so the dialog appears until the checkbox stores
		// 0.
		final SharedPreferences preferences = getSharedPreferences("fujitsunasexplorer_preferences", CommonActivity.MODE_PRIVATE);
		
		if(preferences.getInt("show_open_video_message", 1) == 1){
			
			View checkBoxView = View.inflate(this, R.layout.checkbox_framelayout, null);
			
			CheckBox checkBox = (CheckBox)checkBoxView.findViewById(com.zendavel.media.R.id.checkbox);
			checkBox.setText(com.zendavel.media.R.string.str_do_not_show_this_message_again);
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					DebugLog.log("isChecked: " + isChecked);
					
					SharedPreferences.Editor editor = preferences.edit();
					
					// Each toggle writes the flag at once, so unchecking before OK brings the
					// dialog back next time.
					if(isChecked){			
						editor.putInt("show_open_video_message", 0).commit();
					} else {
						editor.putInt("show_open_video_message", 1).commit();
					}				
				}				
			});
			
			// Not cancelable, so the only way out is OK, which launches the player.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(com.zendavel.media.R.string.str_choose_application);
			builder.setMessage(com.zendavel.media.R.string.str_open_video_suggestion_message)
			.setView(checkBoxView)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(currentFile.getHttpPath());
					ConfigDebugToast.show(FileDetail.this, "http Link: "+ currentFile.getHttpPath() ,Toast.LENGTH_LONG);
					DebugLog.log("http Link: "+ currentFile.getHttpPath());
					intent.setDataAndType(uri, mMimeTypes.getMimeType( currentFile.getName() ));
					startActivityForResult(intent, REQUEST_STREAMING_EXTERNAL_PLAYER);
				}})
			.show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(currentFile.getHttpPath());
			ConfigDebugToast.show(FileDetail.this, "http Link: "+ currentFile.getHttpPath(),Toast.LENGTH_LONG);
			DebugLog.log("http Link: "+ currentFile.getHttpPath());
			intent.setDataAndType(uri, mMimeTypes.getMimeType( currentFile.getName() ));
			startActivityForResult(intent, REQUEST_STREAMING_EXTERNAL_PLAYER);
		}		
	}
	
	/**
	 * Asks before downloading; confirm runs the same download-and-open flow as open-in in
	 * showAppChoice, while cancel only closes the dialog.
	 */
	private void showConfirmDownloadAndOpenDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
		builder.setTitle(R.string.appName);
		builder.setMessage(com.zendavel.media.R.string.str_confirm_video_download);
		builder.setPositiveButton(com.zendavel.media.R.string.confirm,
		new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which) {
				try{
					
					fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
					fileName.setText(currentFile.getName());
					progress.setProgress(0);
					dialog.show();
					downloadFlag = true;
					ListController.isloading = true;
					openinThread = new Thread(new Runnable() {
							public void run() {
								if(downloadFlag) {
									mDownloadProgress = 0;
									updateProgress();
									session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer,mCommandResultController);
									downloadFile = ListController.downloadFilefromServer(session, currentFile, FileDetail.this);
									downloadFlag = false;
									ListController.isloading = false;
									if(downloadFile != null)
										dismissDownloadDialogHandler.sendEmptyMessage(4);
								}
							}
					});
					openinThread.start();
				}
				catch(Exception e){
					// Failures while starting the download are only logged.
					DebugLog.log(e);
				}
			}
			});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which) {
			}
			});
		builder.show();
	}
	
	/**
	 * Deletes one item on the NAS off the UI thread, registers the server-side job with
	 * BackgroundTaskManager, then opens the background task list and closes this screen.
	 */
	public class AsyncDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private ProgressDialog mProgressDialog = null;
		/**
		 * Starts as an empty state, so doInBackground returns a non-null result even if deletePath
		 * throws.
		 */
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private String mPath		= null;
		private String mName	= null;

		/**
		 * Name comes first, then the folder path.
		 */
		public AsyncDeleteTask(String panName, String panPath){
			mName	= panName;
			mPath	= panPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			try{
				mProgressDialog = ProgressDialog.show(FileDetail.this, null, getResources().getString(com.zendavel.media.R.string.loading), true, true);
	            mProgressDialog.setCancelable(true);
	            mProgressDialog.setCanceledOnTouchOutside(false);
	            // Dismissing the progress dialog cancels the task.
	            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                public void onDismiss(DialogInterface dialog) {
	                	AsyncDeleteTask.this.cancel(true);
	                }
	            });
			} catch (Exception e) {
				DebugLog.log(e);
				cancel(true);
			}	
		}

		@Override
		protected NasDaemonTaskState doInBackground(Void...params) {
			try {
					mResult = ListController.deletePath(session, mPath, mName, null);

					// Only status 1 or 6 registers a background task and drops the folder's cache.
					if (mResult.getStatus() == 1
							|| mResult.getStatus() == 6) {
						ArrayList<String> container = new ArrayList<String>();
						container.add(mName);
						// Records the session, start time, server pid, source folder, a list
						// holding the single file name, and the returned state.
						BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
								.setSession(session)
								.setStartTime(TimeHelper.getDateTimeNow())
								.setPid(mResult.getPid())
								.setSource(mPath)
								.setFileList(container)
								.setState(mResult)
								.build();
		
						BackgroundTaskManager.getInstance().add(task);
						
						// Cache entries are keyed by the URL-encoded folder path, e.g. /Public/a b
						// becomes <cache dir>/%2FPublic%2Fa+b.
						CacheParse.deleteCache( getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8") );
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			return mResult;
		}

		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			// Dismisses only when showing and the activity is not finishing.
			if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}

		/**
		 * Runs whatever the status, so the task list opens even when deletePath did not return 1
		 * or 6.
		 */
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			Intent intent = new Intent(FileDetail.this, BackgroundTaskListActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
