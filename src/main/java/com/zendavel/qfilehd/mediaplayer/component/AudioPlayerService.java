/*
 * Runs as a bound Android service that takes playback commands and sends them to one of five
 * controllers: audio, video or photo streaming, Chromecast, or a DMC network renderer.
 * switchOutputMode, and later setCurrentPlaybackFileType, pick the controller from the output mode
 * and the file type and keep it in mMediaPlayerInterface, which most commands then call. Status
 * events from the controllers come back through two listener objects that filter by the current
 * mode. Those events go out to the registered MediaPlayerStatusListeners, and while status 1
 * holds, a one-second runnable repeats status 13. Errors go out to the AudioErrorListeners, and
 * controller messages go to the handler set with setHandlerCallback; onCreate builds and wires the
 * controllers, so it must run before any other call.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.AudioSimpleAdapter;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.multizone.OutputDeviceInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate registers this class with the old SensorListener interface for accelerometer events,
 * and onDestroy unregisters it.
 */
public class AudioPlayerService extends Service implements SensorListener{

	public static final String CMD_NAME = "command";
	public static final String CMD_NEXT = "next";
	public static final String CMD_PAUSE = "pause";
	public static final String CMD_PREVIOUS = "previous";
	public static final String CMD_STOP = "stop";
	public static final String CMD_TOGGLE_PLAY_PAUSE = "toggleplaypause";

	/**
	 * Only OUTPUTMODE_STREAMING and OUTPUTMODE_CHROMECAST are compared directly in this class;
	 * every other mode goes to the DMC controller, and only when
	 * CommonResource.isNetworkMediaDevice accepts it.
	 */
	public static final int OUTPUTMODE_STREAMING = 0;//for streaming
	public static final int OUTPUTMODE_NAS_AUDIO_OUTPUT = 1;
	public static final int OUTPUTMODE_DMC_DEVICE_DLNA = 2;//for DMC DLNA
	public static final int OUTPUTMODE_DMC_DEVICE_AIRPLAY = 3;//for DMC AIRPLAY
	public static final int OUTPUTMODE_CHROMECAST = 4;
	public static final int OUTPUTMODE_NAS_BLUETOOTH = 5;
	public static final int OUTPUTMODE_NAS_CHROMECAST = 6;
	public static final int OUTPUTMODE_NAS_ALSA= 7;
	public static final int OUTPUTMODE_NAS_ALSA_HDMI = 8;
	public static final int OUTPUTMODE_NAS_ALSA_USB = 9;
	public static final int OUTPUTMODE_NAS_ALSA_ANALOG = 10;
	public static final int OUTPUTMODE_NAS_HDPLAYER = 11;


	
	/**
	 * resumePlayer plays again only while this is true, and it clears the flag first, so one idle
	 * call state resumes playback at most once.
	 */
	private boolean mResumeRequired = false;
	private final int NF_ID = 10;
	
	private AudioPlayerService sInstance;
	private QCL_Session mSession = null;
	private FileItem currentAudioFile = null;
	private AudioSimpleAdapter audioSimpleAdapter = null;
	private DmcController mDmcController = null;
	protected AudioPlayerController mAudioPlayerCtrl = null;
	private ChromecastController mChromecastController = null;
	/**
	 * Holds the controller that generic commands go to; switchOutputMode and
	 * setCurrentPlaybackFileType set it. stop, seek, reset and getCurrentPlayerStatus call it with
	 * no null check, so they depend on onCreate having selected a controller.
	 */
	private MediaPlayerInterface mMediaPlayerInterface = null;
	private VideoStreamingController mVideoPlayerCtrl = null;
	private PhotoStreamingController mPhotoPlayerCtrl = null;
	/**
	 * Receives the messages that serviceHandlerCallback forwards from the controllers; it stays
	 * null until setHandlerCallback is called.
	 */
	private Handler mHandlerCallback = null;
	private final Handler handler = new Handler();
	private SensorManager sensorMgr;
	/**
	 * Starts at -1, so the first accelerometer event always passes the 150 ms gate in
	 * onSensorChanged.
	 */
	private long lastUpdate = -1;
	private float x, y, z;
	private float last_x, last_y, last_z;
	/**
	 * Both lists are changed only inside synchronized blocks on the list itself;
	 * notifyPlayerStatusChange and doOnProgressBarShow lock it in the same way.
	 */
	private List<MediaPlayerStatusListener> mPlayerStatusListenerList = new ArrayList<MediaPlayerStatusListener>();;
	private List<AudioErrorListener> mAudioErrorListenerList = new ArrayList<AudioErrorListener>();;
	/**
	 * Holds one of the OUTPUTMODE_* values; switchOutputMode, setOutputMode and resetAll write it,
	 * and most methods choose a controller branch from it.
	 */
	int mOutputMode = 0;
	private PlayMode currentPlayMode = PlayMode.ALBUM;
	private LinearLayout listModeLayout = null;
	private FrameLayout albumModeLayout = null;
	private boolean audioPlayerFinished = false;
	private int bufferingPercent = 0;
	Context mContext = null;
    /**
     * These four cached values are stored when set and sent only to the controller of the mode
     * active at that moment; switchOutputMode does not send them again.
     */
    private String mCurrentFolderPath = "";
    private VideoInfo mVideoInfo = null;
    private String mIsAdmin = "";
    private int mContentType = 0;
    private static final String Tag = "AudioPlayerService";
    private String serverId = "";

    
    
	public void showNotification()
    {
    }
    
    /**
     * Status 1 starts the one-second progress loop and statuses 0, 2 and 3 stop it; any other
     * value, such as 13, leaves the loop as it is. Every status then goes to each registered
     * listener's onPlayerStatusChanged.
     */
    void doOnPlayerStatusChanged(int newPlayerStatus)
    {
    	switch (newPlayerStatus) {
    	case 1:
    		doUpdatePlayProgress(true);
    		break;
    	case 0:
    	case 2:
    	case 3:
    		doUpdatePlayProgress(false);
    		break;
    		

    	}
		for (MediaPlayerStatusListener listener : mPlayerStatusListenerList) {
			listener.onPlayerStatusChanged(newPlayerStatus);
		}		
    }    
    
    /**
     * Holds the list lock while calling each listener. An exception from one listener is logged
     * and skipped, so the remaining listeners are still told.
     */
    void notifyPlayerStatusChange(int newPlayerStatus){
    	synchronized (mPlayerStatusListenerList) {
    		for (MediaPlayerStatusListener listener : mPlayerStatusListenerList) {
                try {
                    listener.notifyChange(newPlayerStatus);
                } catch (Exception e) {
                    DebugLog.log(Tag + "notifyChange(): Failed to inform" + e);
                }
            }
		}
    }
    
    /**
     * Uses the same locking and per-listener exception handling as notifyPlayerStatusChange, for
     * progress bar visibility.
     */
    void doOnProgressBarShow(boolean show){
    	synchronized (mPlayerStatusListenerList) {
    		for (MediaPlayerStatusListener listener : mPlayerStatusListenerList) {
                try {
                    listener.onProgressBarShow(show);
                } catch (Exception e) {
                    DebugLog.log(Tag + "notifyChange(): Failed to inform" + e);
                }
            }  
		}
    }

    /**
     * Every listener is asked, even after one has handled the error; for example, with replies
     * false, true, false all three run and the result is true. It returns false when the list is
     * empty.
     */
    private boolean doOnAudioError(int what, int extra) {
    	boolean processed = false;
    	for (AudioErrorListener listener : mAudioErrorListenerList) {
    		if(listener.onAudioError(what, extra)){
    			processed = true;
    		}
		}
    	return processed;
	}
	
	/**
	 * The field is replaced even with null, but controllers get the session only when it is
	 * non-null, so a null never clears their copies.
	 */
	public void setSession(QCL_Session session)
    {
    	mSession = session;
    	
    	if(mSession != null)
    	{
        	if(mChromecastController != null){
        		mChromecastController.setSession(mSession);
        	}
        	if(mDmcController != null){
        		mDmcController.setSession(mSession);
        	}
        	if(mVideoPlayerCtrl != null){
        		mVideoPlayerCtrl.setSession(mSession);
        	}
        	if(mPhotoPlayerCtrl != null){
        		mPhotoPlayerCtrl.setSession(mSession);
        	}
        	if(mAudioPlayerCtrl != null){
        		mAudioPlayerCtrl.setSession(mSession);
        	}        	
        	if(mDmcController != null){
        		mDmcController.setSession(mSession);
        	}
    	}
    }
    
    /**
     * A null argument keeps the cached info, and the cached value is still sent again to the
     * current mode's controller.
     */
    public void setVideoInfo(VideoInfo info)
    {
	   	if(info != null)
	   		mVideoInfo = info;
	  	
	   	if(mOutputMode == OUTPUTMODE_STREAMING)
	   	{
			if(mVideoPlayerCtrl != null)
				mVideoPlayerCtrl.setVideoInfo(mVideoInfo);
	   	}
	   	else if(mOutputMode == OUTPUTMODE_CHROMECAST)
	   	{
			if(mChromecastController != null)
				mChromecastController.setVideoInfo(mVideoInfo);	   		
	   	}
	   	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
	   	{
			if(mDmcController != null)
				mDmcController.setVideoInfo(mVideoInfo);	   		
	   	}   	
    }
    
    /**
     * -1 means keep the previous content type; the cached value is then sent to the active mode's
     * controller.
     */
    public void setContentType(int type)
    {
        if( type != -1 )
        	mContentType = type;
	   	
	   	if(mOutputMode == OUTPUTMODE_STREAMING)
	   	{
			if(mVideoPlayerCtrl != null)
				mVideoPlayerCtrl.setContentType(mContentType);
	   	}
	   	else if(mOutputMode == OUTPUTMODE_CHROMECAST)
	   	{
			if(mChromecastController != null)
				mChromecastController.setContentType(mContentType);	   		
	   	}
	   	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
	   	{
			if(mDmcController != null)
				mDmcController.setContentType(mContentType);	   		
	   	}   	    	
    }
    
    /**
     * A null argument keeps the previous value; only the controller matching the current mode
     * receives it.
     */
    public void setIsAdmin(String isAdmin)
    {
	   	if(isAdmin != null)
	   		mIsAdmin = isAdmin;
	   	
	   	if(mOutputMode == OUTPUTMODE_STREAMING)
	   	{
			if(mVideoPlayerCtrl != null)
				mVideoPlayerCtrl.setIsAdmin(mIsAdmin);
	   	}
	   	else if(mOutputMode == OUTPUTMODE_CHROMECAST)
	   	{
			if(mChromecastController != null)
				mChromecastController.setIsAdmin(mIsAdmin);	   		
	   	}
	   	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
	   	{
			if(mDmcController != null)
				mDmcController.setIsAdmin(mIsAdmin);	   		
	   	}    	
    }
    
    /**
     * Streaming mode asks the video controller whatever the file type is. "1" is returned when no
     * branch matches or the matching controller is null.
     */
    public String getIsAdmin()
    {
	   	if(mOutputMode == OUTPUTMODE_STREAMING)
	   	{
			if(mVideoPlayerCtrl != null)
				return mVideoPlayerCtrl.getIsAdmin();
	   	}
	   	else if(mOutputMode == OUTPUTMODE_CHROMECAST)
	   	{
			if(mChromecastController != null)
				return mChromecastController.getIsAdmin();	   		
	   	}
	   	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
	   	{
			if(mDmcController != null)
				return mDmcController.getIsAdmin();	   		
	   	}
	   	return "1";   	
    }
    
    /**
     * Only network media device modes refresh anything; other modes do nothing.
     */
    public void updatePlayerInfo(){
    	if(CommonResource.isNetworkMediaDevice(mOutputMode)){
			if(mDmcController != null) {
				mDmcController.updatePlayerInfo();				
			}
		}
    }
    
    public void setCurrentFolderPath(String path)
    {
    	if(path != null)
    		mCurrentFolderPath = path;

	   	if(mOutputMode == OUTPUTMODE_STREAMING)
	   	{
			if(mVideoPlayerCtrl != null)
				mVideoPlayerCtrl.setCurrentFolderPath(mCurrentFolderPath);
	   	}
	   	else if(mOutputMode == OUTPUTMODE_CHROMECAST)
	   	{
			if(mChromecastController != null)
				mChromecastController.setCurrentFolderPath(mCurrentFolderPath);	   		
	   	}
	   	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
	   	{
			if(mDmcController != null)
				mDmcController.setCurrentFolderPath(mCurrentFolderPath);	   		
	   	}   	    	
    	
    }
    
    /**
     * Only the Chromecast, DMC and video controllers take the fragment; a null fragment is
     * ignored.
     */
    public void setPlayerFragment(QnapPlayListPlayerFragment Fragment)
    {
    	if(Fragment != null)
    	{
        	if(mChromecastController != null){
        		mChromecastController.setPlayerFragment(Fragment);
        	}
        	if(mDmcController != null){
        		mDmcController.setPlayerFragment(Fragment);
        	}
        	if(mVideoPlayerCtrl != null){
        		mVideoPlayerCtrl.setPlayerFragment(Fragment);
        	}        	
    	}
    }
    
    /**
     * Asks the video controller whatever the current mode is; null is returned only when that
     * controller does not exist.
     */
    public QnapPlayListPlayerFragment getStreamingPlayerFragment()
    {
		if(mVideoPlayerCtrl != null)
		{
			return mVideoPlayerCtrl.getPlayerFragment();
		}
		else
		{
			return null;
		}
    }
    
    
    /**
     * Forwards the activity to the Chromecast, DMC and video controllers only; a null activity
     * changes nothing.
     */
    public void setActivity(Activity mActivity)
    {
    	if(mActivity != null)
    	{
        	if(mChromecastController != null){
        		mChromecastController.setActivity(mActivity);
        	}
        	if(mDmcController != null){
        		mDmcController.setActivity(mActivity);
        	}
        	if(mVideoPlayerCtrl != null){
        		mVideoPlayerCtrl.setActivity(mActivity);
        	} 
        	
    	}
    }
    
    /**
     * Returns a new QCL_Session built from mSession rather than the field itself.
     */
    public QCL_Session getSession()
    {
    	return new QCL_Session(mSession);
    }
    
    /**
     * onBind returns an instance of this binder, so clients in the same process can call the
     * service's methods directly.
     */
    public class ServiceBinder extends Binder{
    	public AudioPlayerService getService()
        {
        	return AudioPlayerService.this;
        }
    }
    
    /**
     * Only the Chromecast controller receives the context. onCreate also passes mContext to it,
     * which matters only if this was called before onCreate.
     */
    public void setContext(Context context)
    {
    	mContext = context;
    	
    	if(mContext != null)
    	{
        	if(mChromecastController != null){
        		mChromecastController.setContext(mContext);
        	}    
        	
    	}
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	// mBinder is a field initializer, so it already exists when the system calls onBind.
    	return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) { 
    	return super.onUnbind(intent); 
    }
	
    /**
     * The order matters here. The controllers must exist before switchOutputMode selects one,
     * because its closing getCurrentPlayerStatus call needs mMediaPlayerInterface. Status
     * listeners and the handler callback are attached only afterwards.
     */
    @Override  
    public void onCreate() {    
            super.onCreate(); 
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            	boolean accelSupported = sensorMgr.registerListener(this,
            							    					SensorManager.SENSOR_ACCELEROMETER,
            							    					SensorManager.SENSOR_DELAY_GAME);
            	// If the accelerometer cannot be registered, the listener is removed again so no
            	// half-made registration remains.
            	if (!accelSupported) {
            		sensorMgr.unregisterListener(this, 
            				                     SensorManager.SENSOR_ACCELEROMETER);
            	}
            	
            	mAudioPlayerCtrl = new AudioPlayerController(this);
            	mChromecastController = new ChromecastController(getApplicationContext()); 
            	mVideoPlayerCtrl = new VideoStreamingController(getApplicationContext());
            	mPhotoPlayerCtrl = new PhotoStreamingController(getApplicationContext());
            	// Starts with empty device id and type; switchOutputMode supplies the real
            	// renderer details when a network device mode is chosen.
            	mDmcController = new DmcController(this, "", "");   
            	// Passes file type 1, so in streaming mode the photo controller is selected first,
            	// until a later call changes the type.
            	switchOutputMode(CommonResource.getRenderDeviceOutputMode(), 
            						             CommonResource.getOutputDeviceInfo(), 1);

            	if(mAudioPlayerCtrl != null)
        		{
            		mAudioPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);   
            		if(mSession!=null)
            			mAudioPlayerCtrl.setSession(mSession);
        		}
            	if(mVideoPlayerCtrl != null)
        		{
            		mVideoPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);   
            		if(mSession!=null)
            			mVideoPlayerCtrl.setSession(mSession);
        		}
            	if(mPhotoPlayerCtrl != null)
        		{
            		mPhotoPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);   
            		if(mSession!=null)
            			mPhotoPlayerCtrl.setSession(mSession);
        		}            	
            	if(mDmcController != null)
        		{
            		// The DMC controller gets its own listener, which passes events on only while
            		// a network device mode is active.
            		mDmcController.setPlayerStatusListener(mDmcCtrlStatusListener); 
            		if(mSession!=null)
            			mDmcController.setSession(mSession);
        		}
       		if(mChromecastController != null)
    		{
    			mChromecastController.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);  
    			if(mSession!=null)
    				mChromecastController.setSession(mSession);
    			if(mContext!=null)
    				mChromecastController.setContext(mContext);
    		}
			setInternalHandlerCallback();
    }
 
    /**
     * Stops the progress runnable so it cannot repost itself after destruction, then unregisters
     * the sensor and releases every controller.
     */
    @Override  
    public void onDestroy() {  
            super.onDestroy();  
            DebugLog.log(Tag+"status"+"service on destroy");
        	doUpdatePlayProgress(false);
        	if (sensorMgr != null) {  
                sensorMgr.unregisterListener(this, 
                                             SensorManager.SENSOR_ACCELEROMETER);  
                sensorMgr = null;  
        	}
        	internalControllerRelease();
    } 

	public void hideNotificationBar() {
    }

	@Override  
	public void onStart(Intent intent, int startid) {  
	    super.onStart(intent, startid);  
	    
	}
	   
	/**
	 * fileType -1 keeps the previous type. Every controller is first deinitialised and stripped of
	 * its error listener, so afterwards only the newly selected one reports errors. For example,
	 * switchOutputMode(OUTPUTMODE_STREAMING, info, 2) selects the video controller, calls its
	 * switchMultiZone and attaches mAudioErrorListener.
	 */
	public void switchOutputMode(int outputMode, OutputDeviceInfo outputDevInfo, int fileType){
		mOutputMode = outputMode;
		if( fileType != -1 ){
			DebugLog.log(" switchOutputMode : fileType>"+fileType);
			currentPlaybackFileType = fileType;
		} 
		
        if(mAudioPlayerCtrl != null)
    	{
            mAudioPlayerCtrl.deinitStatus();
            mAudioPlayerCtrl.setErrorListener(null);
    	}
        if(mVideoPlayerCtrl != null)
    	{
        	mVideoPlayerCtrl.deinitStatus();
        	mVideoPlayerCtrl.setErrorListener(null);
    	}
        if(mPhotoPlayerCtrl != null)
    	{
        	mPhotoPlayerCtrl.deinitStatus();
        	mPhotoPlayerCtrl.setErrorListener(null);
    	}        
        if(mDmcController != null)
    	{
        	mDmcController.deinitStatus();
        	mDmcController.setErrorListener(null);
    	}
        if(mChromecastController != null)
    	{
        	mChromecastController.deinitStatus();
        	mChromecastController.setErrorListener(null);
    	}
        DebugLog.log("  switchOutputMode > outputMode:"+outputMode);
		if(outputMode == OUTPUTMODE_STREAMING)
		{
			DebugLog.log("0401 switchOutputMode OUTPUTMODE_STREAMING");
			// In streaming mode, types 3, 2 and 1 map to the audio, video and photo controllers;
			// any other type leaves the previous mMediaPlayerInterface as it was.
			if( currentPlaybackFileType == 3 ){
				mMediaPlayerInterface = mAudioPlayerCtrl;
			} else if( currentPlaybackFileType == 2 ){
				mMediaPlayerInterface = mVideoPlayerCtrl;
				mVideoPlayerCtrl.switchMultiZone();
			} else if( currentPlaybackFileType == 1 ){				
				mMediaPlayerInterface = mPhotoPlayerCtrl;
			}
			
			if(mMediaPlayerInterface != null)
	    		mMediaPlayerInterface.setErrorListener(mAudioErrorListener);
            if(mChromecastController != null)
            	mChromecastController.setErrorListener(null);

		}
		else if(outputMode == OUTPUTMODE_CHROMECAST)
		{
			DebugLog.log("0401 switchOutputMode OUTPUTMODE_CHROMECAST");
	        if(mAudioPlayerCtrl != null)
	        	mAudioPlayerCtrl.setErrorListener(null);
	        if(mVideoPlayerCtrl != null)
	        	mVideoPlayerCtrl.setErrorListener(null);
	        if(mPhotoPlayerCtrl != null)
	        	mPhotoPlayerCtrl.setErrorListener(null);
            if(mChromecastController != null)
            {
            	mChromecastController.setCurrentPlaybackFileType(fileType);
            	mChromecastController.switchMultiZone();
            	mChromecastController.setErrorListener(mAudioErrorListener);
            }
            mMediaPlayerInterface = mChromecastController;			
		}		
		else if(CommonResource.isNetworkMediaDevice(mOutputMode))
		{
			DebugLog.log("0401 switchOutputMode OUTPUTMODE_DMC_DEVICE_DLNA");
			// outputDevInfo is read without a null check in this branch, so callers choosing a
			// network device mode must pass it. An existing DMC controller is reused and given the
			// new id, type and maximum volume.
			if( mDmcController == null )
				mDmcController = new DmcController(this, outputDevInfo.getRenderDeviceID(), outputDevInfo.getRenderDeviceType());
			else
				mDmcController.setDeviceInfo(outputDevInfo.getRenderDeviceID(), outputDevInfo.getRenderDeviceType(), outputDevInfo.getMaxVolume());

			if( mDmcController != null )
			{
				mDmcController.setCurrentPlaybackFileType(fileType);
				mDmcController.setErrorListener(mAudioErrorListener);
	            // Since deinitStatus ran on every controller above, the DMC controller is
	            // re-initialised and its status listener is attached again before the multi-zone
	            // switch.
	            mDmcController.initStatus();
	            mDmcController.setPlayerStatusListener(mDmcCtrlStatusListener);
	            mDmcController.switchMultiZone();
			}
            mMediaPlayerInterface = mDmcController;
		}

        // Sends 13, the same status the progress runnable repeats, and then the selected
        // controller's real status, so listeners refresh for the new mode.
        doOnPlayerStatusChanged(13);
        doOnPlayerStatusChanged(getCurrentPlayerStatus());

	}
	
	public int getOutputMode() {
		return mOutputMode;
	}

	/**
	 * Goes to whichever controller is selected, whatever the mode; stopStreaming and
	 * clearStreamingPlaylist below act only in streaming mode.
	 */
	public void stop() {
		mMediaPlayerInterface.stop();
        DebugLog.log(Tag+"status: Stop");
	}
	
	public void stopStreaming(){
		if(mOutputMode == OUTPUTMODE_STREAMING){	
			mMediaPlayerInterface.stop();
			DebugLog.log(Tag+"stopVideoStreaming !!!");
		}
	}
	
	public void clearStreamingPlaylist(){
		if(mOutputMode == OUTPUTMODE_STREAMING){	
			mMediaPlayerInterface.clearPlaylist();
			DebugLog.log(Tag+"clearVideoStreamingPlaylist !!!");
		}
	}
	
	/**
	 * Stops the audio controller directly, even when another controller is selected.
	 */
	public void stopAudioController(){
		if (mAudioPlayerCtrl != null) {
			mAudioPlayerCtrl.stop();
	        DebugLog.log(Tag+"status: Stop");
		}
	}
	
	public void setShuffleMode(int mode) {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.setShuffleMode(mode);
		}
	}
	
	public void setRepeatMode(int mode) {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.setRepeatMode(mode);
		}
	}
	
	/**
	 * null is ignored and duplicates are not checked, so a listener added twice receives every
	 * event twice.
	 */
	public void setOnPlayerStatusChangeListener(MediaPlayerStatusListener listener)
	{
		if(listener != null)
		{
			synchronized (mPlayerStatusListenerList)
			{
				mPlayerStatusListenerList.add(listener);
			}
		}
	}
	
	public void removePlayerStatusChangeListener(MediaPlayerStatusListener listener)
	{
		if(listener != null)
		{
			synchronized (mPlayerStatusListenerList)
			{
				mPlayerStatusListenerList.remove(listener);
			}
		}		
	}

	public void setOnAudioErrorListener(AudioErrorListener listener)
	{
		if(listener != null)
		{
			synchronized (mAudioErrorListenerList)
			{
				mAudioErrorListenerList.add(listener);
			}
		}
	}
	
	public void removeAudioErrorListener(AudioErrorListener errorListener) {
		if(errorListener != null)
		{
			synchronized (mAudioErrorListenerList)
			{
				mAudioErrorListenerList.remove(errorListener);
			}
		}		
	}

	/**
	 * After the seek it sends status 13 right away, so listeners see the new position without
	 * waiting up to a second for the next tick.
	 */
	public long seek(long whereto) {
		long position = mMediaPlayerInterface.seek(whereto);
        doOnPlayerStatusChanged(13);
		return position;
	}
    public void playPrevious() {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.previous();
		}
    }
    
    public void playNext() {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.next();
		}
    }
    
    public void playFile(FileItem audioFile)
    {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.play(audioFile);
		}
    }
    /**
     * In streaming mode, 3 selects the audio, 2 the video and 1 the photo controller; it starts at
     * 0, which matches none of them.
     */
    protected int currentPlaybackFileType = 0;


	public void play() {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.play();
		}
	}

	public void pause() {
		if (mMediaPlayerInterface != null) {
			mMediaPlayerInterface.pause();
		}
	}

	public int getShuffleMode()
	{
		if(mMediaPlayerInterface != null) {
			return mMediaPlayerInterface.getShuffleMode();
		} else {
			return 0;
		}
	}

	public int getRepeatMode()
	{
		if(mMediaPlayerInterface != null) {
			return mMediaPlayerInterface.getRepeatMode();
		} else {
			return 0;
		}
	}

	/**
	 * Picks the controller from the mode and the file type instead of using mMediaPlayerInterface,
	 * so after setOutputMode alone it reads from the new mode's controller. It returns 0 when no
	 * branch matches.
	 */
	public long getPositionWithAppendOffset() {
		
    	if(mOutputMode == this.OUTPUTMODE_STREAMING )
    	{
    		if(currentPlaybackFileType == 3){
		    	if(mAudioPlayerCtrl != null)
		    	{	    		
		    		return mAudioPlayerCtrl.getPositionWithAppendOffset();
		    	}	
    		}else if(currentPlaybackFileType == 2){
		    	if(mVideoPlayerCtrl != null)
		    	{	    		
		    		return mVideoPlayerCtrl.getPositionWithAppendOffset();
		    	}	
    		}else if(currentPlaybackFileType == 1){
		    	if(mPhotoPlayerCtrl != null)
		    	{	    		
		    		return mPhotoPlayerCtrl.getPositionWithAppendOffset();
		    	}	
    		}
    	}
    	else if(mOutputMode == this.OUTPUTMODE_CHROMECAST )
    	{
	    	if(mChromecastController != null)
	    	{	    		
	    		return mChromecastController.getPositionWithAppendOffset();
	    	}	
    	}    	
    	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
    	{
	    	if(mDmcController != null)
	    	{	    		
	    		return mDmcController.getPositionWithAppendOffset();
	    	}    	    	
    	}
		return 0;
	}
	
	/**
	 * Uses the same mode and type dispatch as getPositionWithAppendOffset, with 0 as the fallback.
	 */
	public long getDurationWithAppendOffset() {
		
    	if(mOutputMode == this.OUTPUTMODE_STREAMING )
    	{
    		if(currentPlaybackFileType == 3){
		    	if(mAudioPlayerCtrl != null)
		    	{	    		
		    		return mAudioPlayerCtrl.getDurationWithAppendOffset();
		    	}
    		}else if(currentPlaybackFileType == 2){
		    	if(mVideoPlayerCtrl != null)
		    	{	    		
		    		return mVideoPlayerCtrl.getDurationWithAppendOffset();
		    	}    		
    		}else if(currentPlaybackFileType == 1){
		    	if(mPhotoPlayerCtrl != null)
		    	{	    		
		    		return mPhotoPlayerCtrl.getDurationWithAppendOffset();
		    	}    		
    		}
    	}
    	else if(mOutputMode == this.OUTPUTMODE_CHROMECAST )
    	{
	    	if(mChromecastController != null)
	    	{	    		
	    		return mChromecastController.getDurationWithAppendOffset();
	    	}    	    	
    	}
    	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
    	{
	    	if(mDmcController != null)
	    	{	    		
	    		return mDmcController.getDurationWithAppendOffset();
	    	}    	    	
    	}
		return 0;
	}
	
	/**
	 * Uses the same mode and type dispatch, with 0 as the fallback.
	 */
	public int getDuration() {
	 
    	if(mOutputMode == this.OUTPUTMODE_STREAMING )
    	{
    		if(currentPlaybackFileType == 3){
		    	if(mAudioPlayerCtrl != null)
		    	{	    		
		    		return mAudioPlayerCtrl.getDuration();
		    	}	 
    		}else if(currentPlaybackFileType == 2){
		    	if(mVideoPlayerCtrl != null)
		    	{	    		
		    		return mVideoPlayerCtrl.getDuration();
		    	}	
    		}else if(currentPlaybackFileType == 1){
		    	if(mPhotoPlayerCtrl != null)
		    	{	    		
		    		return mPhotoPlayerCtrl.getDuration();
		    	}	
    		}
    	}
    	else if(mOutputMode == this.OUTPUTMODE_CHROMECAST )
    	{
	    	if(mChromecastController != null)
	    	{	    		
	    		return mChromecastController.getDuration();
	    	}	    	
    	}
    	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
    	{
	    	if(mDmcController != null)
	    	{	    		
	    		return mDmcController.getDuration();
	    	}	    	
    	}
		return 0;
	}
	
	/**
	 * Uses the same mode and type dispatch, with 0 as the fallback.
	 */
	public int getCurrentPosition() {
		
    	if(mOutputMode == this.OUTPUTMODE_STREAMING )
    	{
    		if(currentPlaybackFileType == 3){
		    	if(mAudioPlayerCtrl != null)
		    	{	    		
		    		return mAudioPlayerCtrl.getCurrentPosition();
		    	}	 
    		}else if(currentPlaybackFileType == 2){
		    	if(mVideoPlayerCtrl != null)
		    	{	    		
		    		return mVideoPlayerCtrl.getCurrentPosition();
		    	}	
    		}else if(currentPlaybackFileType == 1){
		    	if(mPhotoPlayerCtrl != null)
		    	{	    		
		    		return mPhotoPlayerCtrl.getCurrentPosition();
		    	}	
    		}
    	}
    	else if(mOutputMode == this.OUTPUTMODE_CHROMECAST )
    	{
	    	if(mChromecastController != null)
	    	{	    		
	    		return mChromecastController.getCurrentPosition();
	    	}	    	
    	}
    	else if(CommonResource.isNetworkMediaDevice(mOutputMode))
    	{
	    	if(mDmcController != null)
	    	{	    		
	    		return mDmcController.getCurrentPosition();
	    	}    	    	
    	}
		return 0;
	}

	/**
	 * isPlaying treats 1 as playing, and doOnPlayerStatusChanged uses 1 to start the progress
	 * loop.
	 */
	public int getCurrentPlayerStatus()
	{
		return mMediaPlayerInterface.getPlayerStatus();
	}
	
	/**
	 * The name is used only when a title exists but is empty; for example, title "" with name
	 * "a.mp3" gives "a.mp3", while a null title gives "" even when a name is set.
	 */
	public String getTitleName() {
		String title = "";
		FileItem mAudioFile = getCurrentPlaybackFile();

        if(mAudioFile != null && mAudioFile.getTitle() != null){    
			if(mAudioFile.getTitle() != null && mAudioFile.getTitle().equals("") == false){
				title = mAudioFile.getTitle();
			}		
			else if(mAudioFile.getName() != null){
				title = mAudioFile.getName();
			}
        }
        return title;
	}

	public String getFileName() {
		FileItem mAudioFile = getCurrentPlaybackFile();
		if(mAudioFile != null){    
			if(mAudioFile.getName() != null){
				return mAudioFile.getName();
			}
        }
        return "";
	}	

	
	/**
	 * Searches the selected controller's playlist from the start and skips entries with an empty
	 * path. When a list entry is a local file, both sides are compared as "/" plus name, so for
	 * the local entries ["", "/x/a.mp3", "/y/a.mp3"] and a current file "/y/a.mp3" the result is
	 * 1. It returns -1 on an empty list, on no current file or on no match.
	 */
	public int getCurrentAudioIndex(){
		ArrayList<FileItem> list =mMediaPlayerInterface.getPlaylist();    
		FileItem mFileItem = mMediaPlayerInterface.getCurrentPlaybackFile();
        if(list != null && list.size() > 0 && mFileItem != null){
        	for (int i = 0; i < list.size(); i++) {
        		if(list.get(i).getPath().equals("")){
        			continue;
        		}	
        		String fileItemPath = list.get(i).getPath();
        		String mFileItemPath = mFileItem.getPath();
        		
        		// local files are compared by name only
        		if(CommonResource.isLocalFile(list.get(i).getPath())){
        			fileItemPath = "/" + list.get(i).getName();
        			mFileItemPath = "/" + mFileItem.getName();
        		}
	    		if (fileItemPath.equals(mFileItemPath)){
	    			DebugLog.log(Tag+"getCurrentAudioIndex: "+i);
	    			return i;
	    		}
	    	}
        }
		return -1;
	}
	
	public FileItem resetToFirstPlaybackFile(){
		if( mMediaPlayerInterface != null )
			return mMediaPlayerInterface.resetToFirstPlaybackFile();
		else
			return null;
	}


	/**
	 * Clears the selected controller's playlist, whereas clearAudioPlaylist below clears only the
	 * audio controller's playlist.
	 */
	public void clearPlaylist() {
		mMediaPlayerInterface.clearPlaylist();
	}
	
	public void clearAudioPlaylist(){
		if( mAudioPlayerCtrl != null )
			mAudioPlayerCtrl.clearPlaylist();
	}

	public FileItem getCurrentAudioFile() {
		return getCurrentPlaybackFile();
	}
	
	/**
	 * With no selected controller this returns "", and getUrlCurrentOffset below returns -1.
	 */
	public String getCurrentPlaybackPath(){
		if( mMediaPlayerInterface != null )
			return mMediaPlayerInterface.getCurrentPlaybackPath();
		else
			return "";
	}

	public String getCurrentPlaybackTitle(){
		if( mMediaPlayerInterface != null )
			return mMediaPlayerInterface.getCurrentPlaybackTitle();
		else
			return "";
	}
	
	public int getUrlCurrentOffset(){
		if( mMediaPlayerInterface != null )
			return mMediaPlayerInterface.getUrlCurrentOffset();
		else
			return -1;
	}
	  
	/**
	 * True only for status 1, which comes from the selected controller.
	 */
	public boolean isPlaying() {
		return (getCurrentPlayerStatus() == 1);

	}
	
	/**
	 * A null file is logged and no controller call is made.
	 */
	public void play(FileItem audioFile) {
		if (audioFile != null) {
			mMediaPlayerInterface.play(audioFile);
		}
		else {
			DebugLog.log(Tag+"play(): file item is null");
		}
	}
	
	public void play(FileItem audioFile, int fileType) {
		if (audioFile != null) {
			mMediaPlayerInterface.play(audioFile, fileType);
		}
		else {
			DebugLog.log(Tag+"play(): file item is null");
		}
	}

    public void setVolume(int volume) {
    	mMediaPlayerInterface.setVolume(volume);
    }
    
    /**
     * A negative reading from the controller is raised to 0; for example, -1 becomes 0.
     */
    public int getCurrentVolume() {
    	int currentVolume = mMediaPlayerInterface.getCurrentVolume();
    	if(currentVolume < 0){
    		currentVolume = 0;
    	}
    	return currentVolume;
    }
    
    public int getMaxVolume() {
    	return mMediaPlayerInterface.getMaxVolume();
    }	

	public void setHandlerCallback(Handler callback) {
		mHandlerCallback = callback;
	}
	
	/**
	 * The action value goes to the controller's addPlaylistItems unchanged.
	 */
	public void enqueue(ArrayList<FileItem> list, int action){
		mMediaPlayerInterface.addPlaylistItems(list, action);
	}
	
	/**
	 * A null or empty list is ignored and never reaches the controller.
	 */
	public void deletePlaylistItems(ArrayList<FileItem> deleteList){
		if( deleteList != null && deleteList.size()>0 )
			mMediaPlayerInterface.deletePlaylistItems(deleteList);
	}
	
    /**
     * Synchronizes on the service instance and returns whatever list the selected controller gives
     * back.
     */
    public ArrayList<FileItem> getQueue() {
		synchronized (this) {
			return mMediaPlayerInterface.getPlaylist();
		}
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
        // can be safely ignored
    }
    
    /**
     * Handles at most one accelerometer reading per 150 ms and compares the sum of the three axes
     * with the previous sum; for example, a previous sum of 9.8 and a new x+y+z of 12.3 give 2.5.
     * The new axis values then become the baseline for the next reading.
     */
    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 150ms.
			if ((curTime - lastUpdate) > 150) {
				lastUpdate = curTime;
				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];
				float speed = Math.abs(x+y+z - last_x - last_y - last_z);
				last_x = x;
				last_y = y;
				last_z = z;
			}   
        }

    }
    
    public void changeAudioListStatus(int type, FileItem data)
    {
    	mMediaPlayerInterface.changeAudioListData(type, data);
    }
    
	/**
	 * reset affects only the selected controller; resetAll resets all five and forces streaming
	 * mode.
	 */
	public void reset() {
		mMediaPlayerInterface.reset();
	}
	
	public void resetAll() {
		DebugLog.log("0401 resetAll OUTPUTMODE_STREAMING");
		// Only the mode field changes here, and mMediaPlayerInterface still points at the earlier
		// controller until switchOutputMode or setCurrentPlaybackFileType runs.
		mOutputMode = OUTPUTMODE_STREAMING;		
		if(mAudioPlayerCtrl != null)
			mAudioPlayerCtrl.reset();
		if(mVideoPlayerCtrl != null)
			mVideoPlayerCtrl.reset();
		if(mPhotoPlayerCtrl != null)
			mPhotoPlayerCtrl.reset();
		if(mDmcController != null)
			mDmcController.reset();
		if(mChromecastController != null)
			mChromecastController.reset();
	
	}
	
	public boolean isNowPlayinglistReady() {
		return mMediaPlayerInterface.isNowPlayinglistReady();
	}
	
	public boolean isPlayerStatusReady() {
		return mMediaPlayerInterface.isPlayerStatusReady();
	}
 	
	/**
	 * The idle state resumes playback through resumePlayer; ringing and off-hook states pause it.
	 * Both paths touch only the audio controller.
	 */
	class AudioTelephoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String number) {
			super.onCallStateChanged(state, number);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // Telephone is not busy
				DebugLog.log(Tag+"CALL_STATE_IDLE");
				resumePlayer();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				DebugLog.log(Tag+"CALL_STATE_RINGING");
				pausePlayer();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				DebugLog.log(Tag+"CALL_STATE_OFFHOOK");
				pausePlayer();
				break;
			}
		}
	}

	private void resumePlayer() {
		if (mResumeRequired) {  
			mResumeRequired = false;
			
			// Resumes the audio controller only, even when another controller is selected.
			if (mAudioPlayerCtrl != null) {
				mAudioPlayerCtrl.play();
			}
		}  
	}
	
	private void pausePlayer() {
		if (mAudioPlayerCtrl != null) {
			mAudioPlayerCtrl.pause();
		}
	}
	
    private enum PlayMode {
        ALBUM,
        LIST
    }

    /**
     * Passes the quality index, the position and the URL update flag to the selected controller.
     */
    public void onSelectQualityItem(int index, long position, boolean url_update){
    	
    	mMediaPlayerInterface.onSelectQualityItem( index, position, url_update );

    }
    
	/**
	 * This one listener is shared by the audio, video, photo and Chromecast controllers. Status
	 * events pass on only in streaming or Chromecast mode, so these controllers cannot reach the
	 * UI while a network device mode is active; progress bar events always pass on.
	 */
	private MediaPlayerStatusListener mAudioPlayerCtrlStatusListener = new MediaPlayerStatusListener() {
		
		@Override
		public void updatePlayListStatus() {
		}
		
		@Override
		public void updatePlayListAndIndex(ArrayList<FileItem> fileList, int index) {
		}
		
		@Override
		public void updateButtonStatus() {
		}
		
		@Override
		public void updateMiniPlayerStatus(int status) {
		}
		
		@Override
		public void updateMediaTitle(String title) {
		}
		
		@Override
		public void onPlayerStatusChanged(int playerStatus) {
			if(mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST){
				doOnPlayerStatusChanged(playerStatus);
			}
		}
		
		@Override
		public void notifyChange(int playerStatus) {
			if(mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST){
				notifyPlayerStatusChange(playerStatus);
			}
		}

		@Override
		public void onProgressBarShow(boolean show) {
			doOnProgressBarShow(show);
		}

	};
	
	/**
	 * switchOutputMode and setCurrentPlaybackFileType attach this listener only to the selected
	 * controller, so errors come from that controller and go to every registered
	 * AudioErrorListener.
	 */
	private AudioErrorListener mAudioErrorListener = new  AudioErrorListener(){

		@Override
		public boolean onAudioError(int what, int extra) {
			return doOnAudioError(what, extra);
		}

		
	};
	
	
	/**
	 * Attached only to the DMC controller; it forwards status only while a network device mode is
	 * active, and it ignores progress bar events.
	 */
	private MediaPlayerStatusListener mDmcCtrlStatusListener = new MediaPlayerStatusListener() {
		
		@Override
		public void updatePlayListStatus() {
		}
		
		@Override
		public void updatePlayListAndIndex(ArrayList<FileItem> fileList, int index) {
		}
		
		@Override
		public void updateButtonStatus() {
		}
		
		@Override
		public void updateMiniPlayerStatus(int status) {
		}
		
		@Override
		public void updateMediaTitle(String title) {
		}
		
		@Override
		public void onPlayerStatusChanged(int playerStatus) {
			if(CommonResource.isNetworkMediaDevice(mOutputMode))
			{
				doOnPlayerStatusChanged(playerStatus);
			}
		}
		
		@Override
		public void notifyChange(int playerStatus) {
			if(CommonResource.isNetworkMediaDevice(mOutputMode))
			{
				notifyPlayerStatusChange(playerStatus);
			}
		}

		@Override
		public void onProgressBarShow(boolean show) {
			
		}		
	};

	private final IBinder mBinder = new ServiceBinder();
	public int comparePosition = 0;
	public int updateCount = 0;
	/**
	 * Bound to the looper of the thread that builds the service, so the progress runnable runs
	 * there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so it keeps sending status 13 until doUpdatePlayProgress
	 * removes it.
	 */
	private Runnable mUpdatePlayProgressRunnable = new Runnable() {
		@Override
		public void run() 
		{	
			showNotification();
			doOnPlayerStatusChanged(13);
			mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);		
		}
	};
	
	/**
	 * Removes the runnable before posting, so repeated status 1 events, say two only 300 ms apart,
	 * still leave one tick per second and never stack loops.
	 */
	private void doUpdatePlayProgress(boolean isShowProgress) 
	{
		if (isShowProgress) {
			mHandler.removeCallbacks(mUpdatePlayProgressRunnable);
			mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);	
		} else {
			mHandler.removeCallbacks(mUpdatePlayProgressRunnable);
		}
	} 
	
	public void startUpdatePlayProgress(boolean isShowProgress){
		doUpdatePlayProgress(isShowProgress);
	}
	
	/**
	 * Created on the service's looper. A message is forwarded only when it is handled on the main
	 * looper and a callback is set; dispatchMessage runs the callback's handling at once on this
	 * thread, and messages are dropped while no callback is set.
	 */
	private Handler serviceHandlerCallback = new Handler() 
	{
		@Override 
		public void handleMessage(Message msg) 
		{
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				if(mHandlerCallback != null)
				{
					mHandlerCallback.dispatchMessage(msg);
				}
			}	
		}
	};

	// highlights the parent frame of a pressed button
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The casts expect the touched view to be an ImageButton inside a FrameLayout;
			// returning false below leaves the event to the button's normal click handling.
			FrameLayout parent = (FrameLayout) ((ImageButton) v.findViewById(v.getId())).getParent();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				parent.setBackgroundResource(R.drawable.ic_light_50);
				break;
			case MotionEvent.ACTION_UP:
				// Colour 0 is fully transparent, which removes the highlight set on press.
				parent.setBackgroundColor(0);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Called last in onCreate, after every controller has been created, so each one gets the same
	 * forwarding handler.
	 */
	private void setInternalHandlerCallback(){
		if(mAudioPlayerCtrl != null)
			mAudioPlayerCtrl.setHandlerCallback(serviceHandlerCallback);    

		if(mVideoPlayerCtrl != null)
			mVideoPlayerCtrl.setHandlerCallback(serviceHandlerCallback);  

		if(mPhotoPlayerCtrl != null)
			mPhotoPlayerCtrl.setHandlerCallback(serviceHandlerCallback); 
		
		if(mChromecastController != null)
			mChromecastController.setHandlerCallback(serviceHandlerCallback);
		
        if(mDmcController != null)
        	mDmcController.setHandlerCallback(serviceHandlerCallback);
        
 
	}
	
	private void internalControllerRelease(){
		
		if(mAudioPlayerCtrl != null){
			mAudioPlayerCtrl.release();
		}
		
		if(mChromecastController != null){
			mChromecastController.release();
		}

		if(mVideoPlayerCtrl != null){
			mVideoPlayerCtrl.release();
		}
		
		if(mPhotoPlayerCtrl != null){
			mPhotoPlayerCtrl.release();
		}
		
		if( mDmcController != null ){
			mDmcController.release();
		}
		
	}
	
	private FileItem getCurrentPlaybackFile(){
		if( mMediaPlayerInterface != null )
		   return mMediaPlayerInterface.getCurrentPlaybackFile();
		else
		   return null;
	}
	
	/**
	 * Reports true when no controller is selected.
	 */
	public boolean canSeek(){
		return (mMediaPlayerInterface != null ? mMediaPlayerInterface.canSeek() : true);
	}
	
	private MediaPlayer mediaPlayer = null;
	public void notifyAudioPlayerFinish() {
        this.audioPlayerFinished = true;
	}
	
	/**
	 * True only when mediaPlayer exists and is either playing or AudioPlayer reports the PAUSED
	 * status.
	 */
	public synchronized boolean isWorking(){
        if(mediaPlayer != null && (mediaPlayer.isPlaying() || 
        		AudioPlayer.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PAUSED))){
        	return true;
        } else {
        	return false;
        }

	}
	
	/**
	 * Returns false when there is no current file, when the current file's path is null or when
	 * the argument is null; otherwise it compares the two paths with equals.
	 */
	public boolean iSamesAudio(FileItem audioItem){
		if( getCurrentAudioFile() != null ){
			if( getCurrentAudioFile() != null && getCurrentAudioFile().getPath() == null)
				return false;
		}else{
			return false;
		}
        if(audioItem == null){
           return false;
        }else{
        	
        	return getCurrentAudioFile().getPath().equals(audioItem.getPath());
        }
	}

	public String getServerId() {
		return serverId;
	}

	/**
	 * Only the audio, video and Chromecast controllers receive the server id.
	 */
	public void setServerId(String aServerId) {
		serverId = aServerId;
		if(mAudioPlayerCtrl != null)
			mAudioPlayerCtrl.setServerId(serverId);
    	if(mVideoPlayerCtrl != null)
    		mVideoPlayerCtrl.setServerId(serverId);
    	if(mChromecastController != null)
    		mChromecastController.setServerId(serverId);			
	}


	/**
	 * The type and device info arguments are not used; the controller always gets two empty
	 * strings, and disconnectDevice below does the same.
	 */
	public void connectDevice(int outPutType, OutputDeviceInfo mOutputDeviceInfo){
		if( mMediaPlayerInterface != null )
			mMediaPlayerInterface.connectDevice("", "");
	}

	public void disconnectDevice(int outPutType, OutputDeviceInfo mOutputDeviceInfo){
		if( mMediaPlayerInterface != null )
			mMediaPlayerInterface.disconnectDevice("", "");
	}
	public void initStreamingContent(ArrayList<FileItem> videoList, int index, VideoInfo videoInfo, QCL_Session session, QCL_Server server, Bundle argument, int streamingType){
	}
    /**
     * These photo URL builders reach the controller only when the file type is 1 and a controller
     * is selected; otherwise they return "".
     */
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session QSession, FileItem fileItem){
    	String originalUrl = "";
    	if( currentPlaybackFileType==1 && mMediaPlayerInterface != null )
    		originalUrl = mMediaPlayerInterface.generatePhotoOriginalSizeDownloadUrl(QSession, fileItem);
    	return originalUrl;
    }
    public String generatePhotoThumbnailDownloadUrl(QCL_Session QSession, FileItem fileItem, int mThumbnailSize){
    	String thumbnailUrl = "";
    	if( currentPlaybackFileType==1&& mMediaPlayerInterface != null )
    		thumbnailUrl = mMediaPlayerInterface.generatePhotoThumbnailDownloadUrl(QSession, fileItem, mThumbnailSize);
    	return thumbnailUrl;
    }	
    public String generateDownloadUrlByPreference(QCL_Session QSession, FileItem fileItem){
    	String thumbnailUrl = "";
    	if( currentPlaybackFileType==1&& mMediaPlayerInterface != null )
    		thumbnailUrl = mMediaPlayerInterface.generateDownloadUrlByPreference(QSession, fileItem);
    	return thumbnailUrl;
    }	
    public String generateOriginalSizeDownloadUrl(QCL_Session QSession, FileItem fileItem){
    	String downloadUrl = "";
    	if( currentPlaybackFileType==1 && mMediaPlayerInterface != null )
    		downloadUrl = mMediaPlayerInterface.generateOriginalSizeDownloadUrl(QSession, fileItem);
    	return downloadUrl;
    }	

	/**
	 * Returns 0 unless the file type is 1 and a controller is selected.
	 */
	public int getSlideDirection(){
		int direction = 0;
		if( currentPlaybackFileType==1 && mMediaPlayerInterface != null )
			direction = mMediaPlayerInterface.getSlideDirection();
		return direction;
		
	}
	
	public int getCurrentPlaybackFileType() {
		return currentPlaybackFileType;
	}

	/**
	 * Here 0 keeps the previous type, unlike the -1 used by switchOutputMode. In streaming mode
	 * this reselects the controller and moves the error listener to it, without calling
	 * switchMultiZone.
	 */
	public void setCurrentPlaybackFileType(int fileType) {
		if( fileType != 0  ){
			DebugLog.log(" setCurrentPlaybackFileType : fileType>"+fileType);
			currentPlaybackFileType = fileType;
		} 
		
		if(mOutputMode == OUTPUTMODE_STREAMING)
		{
			if(mMediaPlayerInterface != null)
				mMediaPlayerInterface.setErrorListener(null);
			if( currentPlaybackFileType == 3 ){
				mMediaPlayerInterface = mAudioPlayerCtrl;
			} else if( currentPlaybackFileType == 2 ){
				mMediaPlayerInterface = mVideoPlayerCtrl;
			} else if( currentPlaybackFileType == 1 ){				
				mMediaPlayerInterface = mPhotoPlayerCtrl;
			}
			if(mMediaPlayerInterface != null)
				mMediaPlayerInterface.setErrorListener(mAudioErrorListener);
		}
		else if(mOutputMode == OUTPUTMODE_CHROMECAST)
		{
			// In Chromecast and network device modes only the type is passed on;
			// mMediaPlayerInterface is not changed in these branches.
			if(mChromecastController != null)
            	mChromecastController.setCurrentPlaybackFileType(currentPlaybackFileType);	
		}
		else if(CommonResource.isNetworkMediaDevice(mOutputMode))
		{
			if(mDmcController != null)
            	mDmcController.setCurrentPlaybackFileType(currentPlaybackFileType);	   		
		}

	}
	//-----------------------------------------------
	//---------- Video Streaming Process ------------
	//-----------------------------------------------
	public void startPlayContent( long seekTo, boolean isRotated ){		
		// Acts only for file type 2, in streaming or Chromecast mode; other types and modes do
		// nothing.
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.startPlayContent(seekTo,isRotated);
			}
		}else if(mOutputMode == OUTPUTMODE_CHROMECAST)
		{
			if( currentPlaybackFileType==2 && mChromecastController != null){					
				mChromecastController.startPlayContent(seekTo,isRotated);
			}
		}		
	}
	
	/**
	 * This and the following video event hooks reach the video controller only in streaming mode
	 * with file type 2; otherwise they do nothing.
	 */
	public void onPlayerPlay(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.onPlayerPlay();
			}
		}else{
			
		}
	}
	
	public void onPlayerPause(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.onPlayerPause();
			}
		}
	}
	
	public void onPlayerStop(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.onPlayerStop();
			}
		}
	}	
	
	public void onPlayerEnd(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.onPlayerEnd();
			}
		}
	}	
	/**
	 * encounterError, handlePlayError and onVideoOut use the same streaming-mode, type-2 guard as
	 * the hooks above.
	 */
	public void encounterError(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.encounterError();
			}
		}
	}
	public void handlePlayError(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.handlePlayError();
			}
		}
	}
	public void onVideoOut(){
		if(mOutputMode == OUTPUTMODE_STREAMING){
			if( currentPlaybackFileType==2 && mVideoPlayerCtrl != null){					
				mVideoPlayerCtrl.onVideoOut();
			}
		}
	}

    /**
     * Acts on the selected controller; switchOutputMode already calls it for the video, Chromecast
     * and DMC cases.
     */
    public void switchMultiZone(){
    	if( mMediaPlayerInterface != null ){
    		mMediaPlayerInterface.switchMultiZone();
    	}

    }

	/**
	 * Changes only the mode field, not the selected controller. The mode-dispatched getters then
	 * read from the new mode, while generic commands still go to the previous
	 * mMediaPlayerInterface.
	 */
	public void setOutputMode(int mode) {
		mOutputMode = mode;
		
	}

}
