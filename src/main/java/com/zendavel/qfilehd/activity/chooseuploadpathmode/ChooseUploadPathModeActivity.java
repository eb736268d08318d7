/*
 * Lets the user pick where automatic uploads go on the selected server: one of up to three preset
 * folders, or a folder browsed by hand in UploadFolderSelector. onCreate reads the monitorfolder
 * and tasktype extras into isMonitorFolderServer and isSelectPathDirect, wires the buttons, hides
 * the three preset buttons and then starts ValidatePathAsyncTask. That task acquires a session in
 * the background and shows again only the presets the server can take. A preset click follows one
 * of two routes chosen by isSelectPathDirect: at -1 it stages the server id and folder as
 * temporary shared-preference values, while at 0 or 1 it writes the path into SelServer and saves
 * it through the server controller. Most routes also set the static
 * AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus before the activity finishes.
 */
package com.zendavel.qfilehd.activity.chooseuploadpathmode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsFragment;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * SelServer is the server every choice applies to; each preset handler only finishes when it is
 * null, and the manual handler passes it on as is.
 */
public class ChooseUploadPathModeActivity extends CommonActivity {
	private View      buttonUseDefaultPath;
	private View      buttonUseDefaultHomePath;
	private View      buttonUseDefaultMultimediaPath;
	private View      buttonChooseManualPath;
	private Button    backButton;
	/**
	 * Set from the monitorfolder extra, or forced true when tasktype is 1; when true the presets
	 * aim at Auto Upload folders, the path update calls pass 2 as the type argument and the labels
	 * are rewritten.
	 */
	private boolean   isMonitorFolderServer = false;
	/**
	 * Holds the tasktype extra: -1 (also the value when the extra is absent) stages the choice in
	 * temporary preferences, while 0 and 1 apply it to SelServer at once and save it. It also
	 * decides whether the on-screen back button just finishes.
	 */
	private int       isSelectPathDirect = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_activity_qsync_choose_upload_path_mode);
		setTitle(com.zendavel.media.R.string.selectFolder);
		Intent intent = getIntent();
		// Without an intent no listeners are set and the path check never starts.
		if(intent == null){
			return;
		}
		// Bundle.getBoolean yields false when monitorfolder is absent, and tasktype falls back to
		// -1.
		isMonitorFolderServer = intent.getExtras().getBoolean("monitorfolder");
		isSelectPathDirect = intent.getExtras().getInt("tasktype",-1);
		// A tasktype of 1 turns on monitor mode even when the monitorfolder extra was false.
		if (isSelectPathDirect == 1)
			isMonitorFolderServer = true;
		backButton = (Button)findViewById(R.id.backButton);
		if(backButton != null){
    		backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// With a tasktype the screen just closes; only the -1 route goes back to the
					// server chooser, and CLEAR_TOP removes activities above an existing chooser
					// instance in the task.
					if(isSelectPathDirect !=-1){
						finish();
						return;
					}
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("server", SelServer);
					i.setClass(ChooseUploadPathModeActivity.this, ChoosePhotoAutoUploadServer.class);
					// chooseFrom is picked in order: monitor mode first, then isQGenie(), else the
					// third value; it is left out when SelServer is null.
					if(SelServer != null) {
						if(isMonitorFolderServer){
							i.putExtra("chooseFrom", "MonitorFolder");
						}else if(SelServer.isQGenie()){
							i.putExtra("chooseFrom", "QGenie");
						}else{
							i.putExtra("chooseFrom", "QNAP");
						}
					}
					startActivity(i);
					finish();
				}
			});
    	}
		buttonUseDefaultPath = findViewById(R.id.buttonUseDefaultPath);
		if (buttonUseDefaultPath != null){
			buttonUseDefaultPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelServer != null) {
                    	// Mode 0 is private mode. The editor is only created on the -1 route, so
                    	// each later editor != null check stands for that route.
                    	SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
                    	SharedPreferences.Editor editor = null;
                        if (settings != null && isSelectPathDirect == -1) {
                            editor = settings.edit();
                            // The server id is staged only on the -1 route; routes 0 and 1 write
                            // to SelServer directly instead.
                            editor.putString("auto_upload_select_nasid_temp", SelServer.getUniqueID());
                            editor.commit();
                        }
                        CommonResource.resetAutoUploadTempSetting(ChooseUploadPathModeActivity.this);
                        DebugLog.log("server.getUniqueID(): "+SelServer.getUniqueID());
                        if (isMonitorFolderServer){
                        	// In monitor mode tasktype 0 makes no change and skips the shared
                        	// finish below.
                        	if(isSelectPathDirect == 0){
                                finish();
                                return;
                            }else if(isSelectPathDirect == 1){
                            	// Tasktype 1 marks SelServer as a monitor-folder server with its
                            	// monitor default path, records the path with type 2, sets status
                            	// 4 and saves the server if a controller exists.
                            	SelServer.setMonitorFolderServer(true);
                            	SelServer.setMonitorFolderUploadAllPath(SelServer.getMonitorDefaultCameraUploadPath(), "");
                            	CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, 2, SelServer.getMonitorDefaultCameraUploadPath(), "");
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 4;
                            	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            	if(serverController != null)
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            }else {
                        		// Staged route: status 2 is only set when the editor exists, which
                        		// means tasktype is -1.
                        		if (editor != null) {
                                	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 2;//monitorfolder confirm upload all media.
                                    editor.putString("auto_upload_select_folder_temp", SelServer.getMonitorDefaultCameraUploadPath());
                                    editor.commit();
                                }
                            }
                        } else {
                        	// Outside monitor mode a tasktype of 1 closes without changes.
                        	if (isSelectPathDirect == 1) {
                                finish();
                                return;
                            }
                            // The path source follows the server kind: isQGenie() servers use
                            // getQGenieQsyncDefaultCameraUploadPath with type 1, others
                            // getQsyncDefaultCameraUploadPath with type 0.
                            if (SelServer.isQGenie()) {
                                // qgenie server use Qsync path.
                            	if(isSelectPathDirect == 0){
                            		// Tasktype 0 enables auto upload and writes the path straight
                            		// into SelServer; it is saved further down through
                            		// updateServer.
                            		SelServer.setEnableAutoUpload(true);
                            		SelServer.setPhotoAutoUploadAllPath(SelServer.getQGenieQsyncDefaultCameraUploadPath(),"");
                            		CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, 1, SelServer.getQGenieQsyncDefaultCameraUploadPath(), "");
                            	}else{
	                            	// Staged route: the default path becomes the temporary folder.
	                            	if (editor != null) {
	                            		editor.putString("auto_upload_select_folder_temp", SelServer.getQGenieQsyncDefaultCameraUploadPath());
	                                    editor.commit();
	                                }
                            	}
                            } else {
                            	if(isSelectPathDirect == 0){
                            		SelServer.setEnableAutoUpload(true);
                            		SelServer.setPhotoAutoUploadAllPath(SelServer.getQsyncDefaultCameraUploadPath(),"");
                            		CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, 0, SelServer.getQsyncDefaultCameraUploadPath(), "");
                            	}else{
	                            	if (editor != null) {
	                            		editor.putString("auto_upload_select_folder_temp", SelServer.getQsyncDefaultCameraUploadPath());
	                                    editor.commit();
	                                }
                            	}
                            }
                            // Both server kinds meet here. The confirm status is only set when a
                            // server controller exists: 3 after saving the server on tasktype 0,
                            // otherwise 1 for the staged route, so with no controller the status
                            // keeps its earlier value.
                            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            if(serverController != null) {
                            	if(isSelectPathDirect == 0){
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            		AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;//not monitorfolder confirm upload all media.
                            	}else
                            		AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 1;//not monitorfolder confirm upload all media.
                            }
                        }
                    }
                    // Reached after each branch that did not return early, including a null
                    // SelServer.
                    finish();
                }
            });
		}

		// Same structure as the default-path button, but with fixed folders under /home: Auto
		// Upload in monitor mode, Camera Uploads otherwise.
		buttonUseDefaultHomePath = findViewById(R.id.buttonUseDefaultHomePath);
        if (buttonUseDefaultHomePath != null) {
            buttonUseDefaultHomePath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelServer != null) {
                        DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
                        SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
                        SharedPreferences.Editor editor = null;
                        if (settings != null && isSelectPathDirect == -1) {
                            editor = settings.edit();
                            editor.putString("auto_upload_select_nasid_temp", SelServer.getUniqueID());
                            editor.commit();
                        }
                        CommonResource.resetAutoUploadTempSetting(ChooseUploadPathModeActivity.this);
                        // Monitor branches: 0 closes unchanged, -1 stages /home/Auto Upload with
                        // status 2, and any other value (1 from onCreate) applies it with type 2
                        // and status 4 and saves the server.
                        if (isMonitorFolderServer){
                        	if(isSelectPathDirect == 0){
                                finish();
                                return;
                            }else if (isSelectPathDirect == -1) {
                            	// Status 2 is set here even if the editor is null, unlike the
                            	// default-path handler.
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 2;//monitorfolder confirm upload all media.
                            	if (editor != null) {
                                    editor.putString("auto_upload_select_folder_temp", "/home/Auto Upload");
                                    editor.commit();
                                }
                            } else {
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 4;//monitorfolder confirm upload all media.
                            	SelServer.setMonitorFolderServer(true);
                            	SelServer.setMonitorFolderUploadAllPath("/home/Auto Upload", "");
                            	CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, 2, "/home/Auto Upload", "");
                            	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            	if(serverController != null)
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            }
                        } else {
                            // Outside monitor mode a tasktype of 1 closes without changes.
                            if (isSelectPathDirect == 1) {
                            	finish();
                            	return;
                            }
                            // Here the confirm status is set whether or not a server controller
                            // exists, unlike the default-path handler.
                            if (isSelectPathDirect == -1){
                            	if (editor != null) {
                            		editor.putString("auto_upload_select_folder_temp", "/home/Camera Uploads");
                            		editor.commit();
                            	}
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 1;//not monitorfolder confirm upload all media.
                            }else{
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;//not monitorfolder confirm upload all media.
                            	// Tasktype 0 enables auto upload on SelServer with the fixed home
                            	// folder and saves it if a controller exists.
                            	SelServer.setEnableAutoUpload(true);
                            	SelServer.setPhotoAutoUploadAllPath("/home/Camera Uploads", "");
                            	// The type argument follows the server kind: 1 for isQGenie()
                            	// servers, 0 otherwise.
                            	CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, SelServer.isQGenie()?1:0, "/home/Camera Uploads", "");
                            	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            	if(serverController != null)
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            }
                        }
                    }
                    finish();
                }
            });
        }

	    // Mirror of the home-folder handler with /Multimedia in place of /home; the same tasktype
	    // branches lead to the same statuses and type arguments.
	    buttonUseDefaultMultimediaPath = findViewById(R.id.buttonUseDefaultMultimediaPath);
        if (buttonUseDefaultMultimediaPath != null) {
            buttonUseDefaultMultimediaPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelServer != null) {
                        DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
                        SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
                        SharedPreferences.Editor editor = null;
                        if (settings != null && isSelectPathDirect == -1) {
                            editor = settings.edit();
                            editor.putString("auto_upload_select_nasid_temp", SelServer.getUniqueID());
                            editor.commit();
                        }
                        CommonResource.resetAutoUploadTempSetting(ChooseUploadPathModeActivity.this);
                        if (isMonitorFolderServer){
                        	// In monitor mode tasktype 0 closes without changes.
                        	if(isSelectPathDirect == 0){
                                finish();
                                return;
                            }else if (isSelectPathDirect == -1) {
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 2;//monitorfolder confirm upload all media.
                            	if (editor != null) {
                                    editor.putString("auto_upload_select_folder_temp", "/Multimedia/Auto Upload");
                                    editor.commit();
                                }
                            } else {
                            	// Direct route: status 4, monitor-folder flag and path on
                            	// SelServer, type 2, then save.
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 4;//monitorfolder confirm upload all media.
                            	SelServer.setMonitorFolderServer(true);
                            	SelServer.setMonitorFolderUploadAllPath("/Multimedia/Auto Upload", "");
                            	CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, 2, "/Multimedia/Auto Upload", "");
                            	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            	if(serverController != null)
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            }
                        } else {
                            if (isSelectPathDirect == 1) {
                            	finish();
                            	return;
                            }
                            // Staged route: status 1 is set before the temporary folder is
                            // written; the order does not change the result.
                            if (isSelectPathDirect == -1){
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 1;//not monitorfolder confirm upload all media.
                            	if (editor != null) {
                            		editor.putString("auto_upload_select_folder_temp", "/Multimedia/Camera Uploads");
                            		editor.commit();
                            	}
                            }else{
                            	// Direct route for tasktype 0: status 3, auto upload enabled with
                            	// the Multimedia folder, then save.
                            	AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;//not monitorfolder confirm upload all media.
                            	SelServer.setEnableAutoUpload(true);
                            	SelServer.setPhotoAutoUploadAllPath("/Multimedia/Camera Uploads", "");
                            	CommonResource.updateAutoUploadMonitorPath(ChooseUploadPathModeActivity.this, SelServer.isQGenie()?1:0, "/Multimedia/Camera Uploads", "");
                            	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                            	if(serverController != null)
                            		serverController.updateServer(SelServer.getUniqueID(), SelServer);
                            }
                        }
                    }
                    finish();
                }
            });
        }

		// The manual choice hands over the same mode: monitorfolder is only added when true,
		// tasktype is passed on unchanged (including -1), along with function 6 and the server.
		buttonChooseManualPath = findViewById(R.id.buttonChooseManualPath);
		if (buttonChooseManualPath != null){
			buttonChooseManualPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(ChooseUploadPathModeActivity.this , UploadFolderSelector.class);
                    if (isMonitorFolderServer)
					    intent.putExtra("monitorfolder", true);
                    intent.putExtra("tasktype", isSelectPathDirect);
                    intent.putExtra("function", 6);
                    intent.putExtra("server", SelServer);
                    startActivity(intent);
                    finish();
                }
            });
		}
		
		// hide button
		buttonUseDefaultPath.setVisibility(View.GONE);
		// All three presets start hidden and only ValidatePathAsyncTask can show them again, so if
		// the task is cancelled only the manual button remains.
		buttonUseDefaultHomePath.setVisibility(View.GONE);
		buttonUseDefaultMultimediaPath.setVisibility(View.GONE);
		
		// In monitor mode each preset label has Camera Uploads replaced by Auto Upload, e.g. a
		// label reading /home/Camera Uploads becomes /home/Auto Upload; a label without that text
		// is replaced by the matching monitor default-path string.
		if (isMonitorFolderServer){
			String tmpQsyn_textString = ((TextView)findViewById(R.id.qsynDefaultPath)).getText().toString();
			if(tmpQsyn_textString.contains("Camera Uploads")){
				tmpQsyn_textString = tmpQsyn_textString.replace("Camera Uploads", "Auto Upload");
				((TextView)findViewById(R.id.qsynDefaultPath)).setText(tmpQsyn_textString);
			}
			else{
				((TextView)findViewById(R.id.qsynDefaultPath)).setText(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_default_path);
			}
			tmpQsyn_textString = ((TextView)findViewById(R.id.homeDefaultPath)).getText().toString();
			if(tmpQsyn_textString.contains("Camera Uploads")){
			    tmpQsyn_textString = tmpQsyn_textString.replace("Camera Uploads", "Auto Upload");
                ((TextView)findViewById(R.id.homeDefaultPath)).setText(tmpQsyn_textString);
            } else{
                ((TextView)findViewById(R.id.homeDefaultPath)).setText(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_default_home_path);
            }
            tmpQsyn_textString = ((TextView)findViewById(R.id.multimediaDefaultPath)).getText().toString();
            if(tmpQsyn_textString.contains("Camera Uploads")){
                tmpQsyn_textString = tmpQsyn_textString.replace("Camera Uploads", "Auto Upload");
                ((TextView)findViewById(R.id.multimediaDefaultPath)).setText(tmpQsyn_textString);
            } else{
                ((TextView)findViewById(R.id.multimediaDefaultPath)).setText(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_default_multimedia_path);
            }
		}
		// Started last, after the buttons are hidden, so the visibility set in onPostExecute is
		// the one that holds.
		new ValidatePathAsyncTask().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reopens ChoosePhotoAutoUploadServer with the same chooseFrom
		// choice as the on-screen back button, but unlike that button it does not check
		// isSelectPathDirect first.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("server", SelServer);
			i.setClass(ChooseUploadPathModeActivity.this, ChoosePhotoAutoUploadServer.class);
			if(SelServer != null) {
				if(isMonitorFolderServer){
					i.putExtra("chooseFrom", "MonitorFolder");
				}else if(SelServer.isQGenie()){
					i.putExtra("chooseFrom", "QGenie");
				}else{
					i.putExtra("chooseFrom", "QNAP");
				}
			}
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Works out in the background which preset folders the server can take; the three flags are
	 * written in doInBackground and read in onPostExecute on the UI thread.
	 */
	private class ValidatePathAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        /**
         * Set when the server has a non-empty sync session id, or, on isQGenie() servers, a
         * writable root folder named CommonResource.QSYNC_FOLDERNAME.
         */
        private boolean mShowQsyncPathButton = false;
        boolean mIsHomeFolderWritable = false;
        boolean mIsMultimediaFolderWritable = false;

        /**
         * Receives the error code from acquireSession and is reset before each use.
         */
        QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog can be cancelled with back but not by touching outside, and
                // dismissing it in any way cancels the task. If it cannot be shown the task is
                // cancelled at once, so onCancelled runs instead of onPostExecute and the presets
                // stay hidden.
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(ChooseUploadPathModeActivity.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no SelServer all flags stay false and only the manual button gets focus.
            if (SelServer != null) {
                mCommandResultController.reset();
                QCL_Session session;
                // The session manager is a shared singleton; if nothing has set it up yet, it is
                // built here with AuthController as the authentication API and redirect support.
                if (!QBW_SessionManager.getSingletonObject().isInited()) {
                    QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(ChooseUploadPathModeActivity.this).setAuthenticationAPI(new AuthController()).seLoginStatusListener(null).setSupportRedirect(true).build());
                }
                session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                // A session counts only when it exists, has a non-empty sid and acquireSession
                // reported error code 0; otherwise all flags stay false.
                if (session != null && session.getSid().length() > 0 && mCommandResultController.getErrorCode() == 0) {
                    // An existing sync sid is verified; when verifyQsyncSid returns 1 and leaves
                    // the sid empty, a new one is requested. The flag depends on the sid after
                    // this, e.g. a sid emptied by verification and not obtained again leaves it
                    // false.
                    if (session.getQsyncSid().length() > 0) {
                        QBW_CommandResultController result = new QBW_CommandResultController();
                        int iRet = AuthController.verifyQsyncSid(session, result);
                        if (iRet == 1) {
                            if (session.getQsyncSid().length() == 0) {
                                AuthController authController = new AuthController();
                                authController.getQsyncSid(session, new QBW_CommandResultController());
                            }
                        }
                        if (session.getQsyncSid().length() > 0) {
                            mShowQsyncPathButton = true;
                        }
                    }
                    // Names are matched exactly and case-sensitively: home and Multimedia enable
                    // their presets, and a null list leaves both false.
                    ArrayList<FileItem> fileList = ListController.getWritableShareRootFolderList(session, ChooseUploadPathModeActivity.this, null, false);
                    if (fileList != null) {
                        for (FileItem item : fileList) {
                            if (item.getName().compareTo("home") == 0) {
                                mIsHomeFolderWritable = true;
                            }
                            if (item.getName().compareTo("Multimedia") == 0) {
                                mIsMultimediaFolderWritable = true;
                            }
                            // isQGenie() servers may also show the default-path button through a
                            // writable sync folder, compared ignoring case.
                            if (SelServer.isQGenie()) {
                                if (item.getName().compareToIgnoreCase(CommonResource.QSYNC_FOLDERNAME) == 0) {
                                    mShowQsyncPathButton = true;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each flag drives one preset button; false hides it again.
            if (mShowQsyncPathButton) {
                buttonUseDefaultPath.setVisibility(View.VISIBLE);
            } else {
                buttonUseDefaultPath.setVisibility(View.GONE);
            }
            if (mIsHomeFolderWritable) {
                buttonUseDefaultHomePath.setVisibility(View.VISIBLE);
            } else {
                buttonUseDefaultHomePath.setVisibility(View.GONE);
            }
            if (mIsMultimediaFolderWritable) {
                buttonUseDefaultMultimediaPath.setVisibility(View.VISIBLE);
            } else {
                buttonUseDefaultMultimediaPath.setVisibility(View.GONE);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Focus goes to the first visible preset in the order default, home, Multimedia, and
            // falls back to the manual button when none is shown.
            if (mShowQsyncPathButton) {
                buttonUseDefaultPath.requestFocus();
            } else if (mIsHomeFolderWritable) {
                buttonUseDefaultHomePath.requestFocus();
            } else if (mIsMultimediaFolderWritable) {
                buttonUseDefaultMultimediaPath.requestFocus();
            } else {
                buttonChooseManualPath.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
