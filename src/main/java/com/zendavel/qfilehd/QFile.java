/*
 * Startup screen that shows the initial layout, copies display and preference values into shared
 * SystemConfig fields, and three seconds later routes to the tutorial or to login. onCreate starts
 * a background thread that builds a QBW_ServerController and then calls loadInitImage. That
 * method's Timer fires on its own thread and posts the routing work to a Handler on the main
 * thread. mCancel and mTaskScheduler are shared between that delayed work and the key and
 * leave-hint callbacks, which stop the pending navigation and close the screen.
 */
package com.zendavel.qfilehd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;

import com.zendavel.media.SubTitleFontUtils;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.welcomepage.TutorialWithCommActivity;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import org.talraren.util.UtilString;

public class QFile extends CommonActivity {

	/**
	 * Set when the user backs out or leaves; the posted routing step checks it so no next activity
	 * starts after a cancel, even if the timer had already fired.
	 */
	private boolean 	mCancel = false;
	private Timer		mTaskScheduler = null;
	/**
	 * Written by the background thread in onCreate and read by the delayed routing step, which
	 * tolerates it still being null.
	 */
	private QBW_ServerController  mServerController = null;
	private String preLanguage = null;
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		setContentView(R.layout.initial);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the app already has a task and this launch came from the launcher (MAIN action with
		// LAUNCHER category), finishing here returns the user to that task instead of restarting
		// startup on top of it.
		if (!isTaskRoot()) {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
	            finish();
	            return;
	        }
	    }
		setContentView(R.layout.initial);
		
		// The routing step three seconds later reads mServerController without waiting for this
		// thread to finish.
		new Thread(new Runnable() {
			public void run() {
				mServerController = new QBW_ServerController(QFile.this);
				mServerController.init();
				
				ServerAutoUploadAlbumSelectHelper.loadAllAlbumListFromDB(QFile.this);
			}
		}).start();
		
		// On a TAS device, thumbnail upload is forced to 0 and several settings are reset before
		// the values below are read from the same preferences.
		if(QCL_BoxServerUtil.isTASDevice()){
			SharedPreferences pf = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
			Editor editor = pf.edit();
			editor.putInt("thumbnail_upload", 0);
			editor.commit();
			CommonResource.resetTASDownloadFolderSize(this);
			CommonResource.resetTASViewPhotoRule(this);
			CommonResource.resetTASWifiOnlySetting(this);
			CommonResource.resetTASAutoLoginSetting(this);
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		SystemConfig.WINDOW_WIDTH = display.getWidth();
		SystemConfig.WINDOW_HEIGHT = display.getHeight();
		DebugLog.log("width: "+SystemConfig.WINDOW_WIDTH+", height: "+SystemConfig.WINDOW_HEIGHT);

		display.getMetrics(SystemConfig.DISPLAY_METRICS);
		
		SystemConfig.DENSITY_DPI = SystemConfig.DISPLAY_METRICS.densityDpi;
		DebugLog.log("QFile::onCreatecom.qnap.qfilehd.common.SystemConfig.DENSITY_DPI = "+SystemConfig.DENSITY_DPI);
		
		SharedPreferences pref = getSharedPreferences("fujitsunasexplorer_preferences",
				MODE_PRIVATE);
		SystemConfig.VIEW_PHOTO_RULE = pref.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());
		
		DebugLog.log("ScreenSize"+SystemConfig.WINDOW_WIDTH+" "+SystemConfig.WINDOW_HEIGHT);
		
		FileController.mkdir("NASFileExplorer");
		
		FileController.mkdir("NASFileExplorer/localfolder");   
		UtilString.getTempFolderFullPath(QFile.this);//Create temp folder 
		
		SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();
		preLanguage = this.getResources().getConfiguration().locale.toString();
		DebugLog.log("Fri-OnCreate"+preLanguage);
		
		QCL_ScreenUtil.getScreenLayoutSize(this);
				
		SubTitleFontUtils.getInstance(this).initialize();
		
		CertificateHelper.setContext(getApplicationContext());
		CertificateHelper.loadCertificateFromDB(this);
		SystemConfig.SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;
		
		// A stored pin setting wins; without one, the default depends on screen size, e.g. xlarge
		// (4) is at least SCREENLAYOUT_SIZE_LARGE (3) and defaults to pinned, while normal (2)
		// defaults to unpinned.
		if(QCL_ScreenUtil.getScreenLayoutSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
			SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("fujitsunasexplorer_preferences",MODE_PRIVATE).getBoolean("pin_the_left_panel", true);
		}else{
			SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("fujitsunasexplorer_preferences",MODE_PRIVATE).getBoolean("pin_the_left_panel", false);
		}
		
		loadInitImage();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		DebugLog.log("keyCode: "+keyCode);
		// Back and Home both cancel the pending timer and close the screen; returning true
		// consumes the key so the base class does not also act on it.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME) )
		{					
			mCancel = true;
			
			if(mTaskScheduler != null)
			{
				mTaskScheduler.cancel();
			}						
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// Home is not delivered to onKeyDown, so leaving the screen cancels the delayed start here.
		mCancel = true;
		if(mTaskScheduler != null)
		{
			mTaskScheduler.cancel();
		}
		finish();
		super.onUserLeaveHint();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{	
		DebugLog.log("keyCode: "+keyCode);
		return super.onKeyUp(keyCode, event);
	}
	
	private void loadInitImage()
	{	
		// The timer task runs on the timer thread, so the Handler created here on the main thread
		// carries the UI and activity work back to it.
		mTaskScheduler = new Timer();
		final Handler handler = new Handler();
		
		if ( mTaskScheduler != null )
		{
			mTaskScheduler.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					handler.post(new Runnable() 
					{
						@Override
						public void run() 
						{							
							// Only a stored 1 turns auto login on; 0, an absent entry or any other
							// value leaves it off.
							int auto_login = getSharedPreferences("fujitsunasexplorer_preferences",MODE_PRIVATE).getInt("auto_login", 0);
							
							if(auto_login == 1){								
								QFileLogin.useAutoLogin = true;
							}else{								
								QFileLogin.useAutoLogin = false;
							}
							
							// Controller status 2 turns auto login off even when the preference
							// asked for it; if the background thread has not built the controller
							// yet, the preference alone decides.
							if(mServerController != null && mServerController.getStatus() == 2){
								QFileLogin.useAutoLogin = false;
							}
							
							SystemConfig.WEBDAV_TURNON = 0;
							
							// The debug toast setting is honoured only in internal debug mode,
							// which QfileApplication sets at startup; otherwise it is forced to 0.
							if( SystemConfig.ENABLE_INTERNAL_DEBUG_MODE == true ){
								SystemConfig.ENABLE_DEBUG_TOAST = getSharedPreferences("fujitsunasexplorer_preferences",MODE_PRIVATE).getInt("debug_toast", 0);
							}else{
								SystemConfig.ENABLE_DEBUG_TOAST = 0; 
							}
							
							SystemConfig.DISPLAY_PHOTO_THUMB = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getInt("display_photo_thumb_on_listing", 1);	

							if (mCancel == false)
							{		
								final Intent nextIntent = new Intent();
								nextIntent.putExtra("server", SelServer);
								
								// A stored 0, or no entry, sends the user to the tutorial; any
								// other value starts QsyncService with the selected server and
								// goes straight to login.
								int second_launch = getSharedPreferences("fujitsunasexplorer_preferences",MODE_PRIVATE).getInt("second_launch", 0);
								if(second_launch == 0){										
									nextIntent.setAction("welcomepage");
									nextIntent.setClass(QFile.this, TutorialWithCommActivity.class);
								}else{
									Intent serviceIntent = new Intent();
								
									serviceIntent.putExtra("server", SelServer);
									serviceIntent.setClass(QFile.this, QsyncService.class);
									startService(serviceIntent);
							
									nextIntent.setClass(QFile.this, QFileLogin.class);
								}

								QFile.this.startActivity(nextIntent);
							}
							
							// The screen finishes whether or not navigation happened, so a
							// cancelled start also ends here.
							QFile.this.finish();
						}
					});
				}
			},3000);
		}
	}
	
	
}
