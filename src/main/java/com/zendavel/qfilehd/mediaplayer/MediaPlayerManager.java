/*
 * Keeps one manager per media-type string in a static map, and each manager fronts a background
 * playback service for audio, photo or video. initialize creates the manager for a type or
 * re-targets the existing one, which starts and binds the matching service through a
 * ContextWrapper and records that binding so release can undo it. Until onServiceConnected fills
 * mMediaPlayerService, most public methods do nothing and return a default such as null, 0, -1,
 * false or an empty string, while status listeners are queued in a set. Callers initialize with an
 * activity, wait for isServiceReady or their ServiceConnection callback, then drive playback, and
 * call deInitialize to unbind; the service is stopped once no binding is left.
 */
package com.zendavel.qfilehd.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.mediaplayer.component.AudioErrorListener;
import com.zendavel.qfilehd.mediaplayer.component.AudioPlayerService;
import com.zendavel.qfilehd.mediaplayer.component.AudioService;
import com.zendavel.qfilehd.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qfilehd.mediaplayer.component.PhotoService;
import com.zendavel.qfilehd.mediaplayer.component.VideoService;
import com.zendavel.qfilehd.multizone.OutputDeviceInfo;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayerManager {
	/**
	 * These strings are the keys of sInstanceList and decide which service class
	 * bindAudioPlayerService starts and binds.
	 */
	public static final String MEDIA_TYPE_AUDIO = "audio";
	public static final String MEDIA_TYPE_IMAGE	= "image";
	public static final String MEDIA_TYPE_PHOTO = "photo";
	public static final String MEDIA_TYPE_VIDEO = "video";
	
	private ImageLoader mImageLoader = null;
	/**
	 * Replaced on every initialize that passes an activity, so it always refers to the most recent
	 * caller; the image loader is still taken from the first one.
	 */
	private Activity mActivity = null;
	/**
	 * Compared with equals in mediaPlayerManager to tell whether a different server was passed.
	 */
	private QCL_Server mServer = null;
	private QCL_Session mSession = null;
	/**
	 * Set in ServiceBinder.onServiceConnected and set back to null only when
	 * unbindAudioPlayerService removes the last binding; null means not ready. Although typed
	 * AudioPlayerService, it holds whatever the AudioService, PhotoService or VideoService binder
	 * returned.
	 */
	private AudioPlayerService mMediaPlayerService = null;
	
	/**
	 * Integer codes for Handler messages; in this class only
	 * ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY (26) is sent, by addToNowPlayingList. The progress
	 * codes 20 and 21 fall between the result codes, so the result numbering jumps from 19 to 22.
	 */
	public static final int ACTION_PROCESSING = 20;
	public static final int ACTION_COMPLETED = 21;
	public static final int ACTION_RESULT_ADD_FAVORITE_SUCCESS = 0;
	public static final int ACTION_RESULT_ADD_FAVORITE_FAILED = 1;
	public static final int ACTION_RESULT_REMOVE_FAVORITE_SUCCESS = 2;
	public static final int ACTION_RESULT_REMOVE_FAVORITE_FAILED = 3;
	public static final int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_SUCCESS = 4;
	public static final int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_FAILED = 5;
	public static final int ACTION_RESULT_ADD_TO_DOWNLOAD_SUCCESS = 6;
	public static final int ACTION_RESULT_ADD_TO_DOWNLOAD_FAILED = 7;
	public static final int ACTION_RESULT_ADD_TO_PLAYLIST_SUCCESS = 8;
	public static final int ACTION_RESULT_ADD_TO_PLAYLIST_FAILED = 9;
	public static final int ACTION_RESULT_PLAY_PLAYLIST_SUCCESS = 10;
	public static final int ACTION_RESULT_PLAY_PLAYLIST_FAILED = 11;
	public static final int ACTION_RESULT_DELETE_PLAYLIST_SUCCESS = 12;
	public static final int ACTION_RESULT_DELETE_PLAYLIST_FAILED = 13;
	public static final int ACTION_RESULT_SHARE_PLAYLIST_SUCCESS = 14;
	public static final int ACTION_RESULT_SHARE_PLAYLIST_FAILED = 15;
	public static final int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_SUCCESS = 16;
	public static final int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_FAILED = 17;
	public static final int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_SUCCESS = 18;
	public static final int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_FAILED = 19;
	public static final int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_SUCCESS = 22;
	public static final int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_FAILED = 23;
	public static final int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_SUCCESS = 24;
	public static final int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_FAILED = 25;
	public static final int ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY = 26;
	public static final int ACTION_RESULT_ERROR_SET_TO_WIFI_ONLY = 27;
	public static final int ACTION_RESULT_ERROR_OUT_OF_SPACE_OR_NO_AVAILABLE_STORAGE = 28;
	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 29;
	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 30;
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 31;
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 32;
	
	/**
	 * Static, so the manager for a type and its service binding outlive any single activity;
	 * writes happen inside the synchronized static methods, which lock the class.
	 */
	private static ConcurrentHashMap<String, MediaPlayerManager> sInstanceList = new ConcurrentHashMap<String, MediaPlayerManager>();
	/**
	 * Maps the wrapper used for bindService to its ServiceBinder; the ServiceToken carries the
	 * same wrapper back so unbindAudioPlayerService can find and remove the entry, and an empty
	 * map is the signal to stop the service.
	 */
	private HashMap<Context, ServiceBinder> mConnectionMap = new HashMap<Context, ServiceBinder>();
	private HashMap<Activity, View> mMiniPlayerViewMap = new HashMap<Activity, View>();
	/**
	 * Holds listeners registered while the service is unbound; onServiceConnected locks the set
	 * while iterating, as Collections.synchronizedSet requires for its iterators.
	 */
	private Set<MediaPlayerStatusListener> mPlayerStatusListener = Collections.synchronizedSet(new HashSet<MediaPlayerStatusListener>());
	/**
	 * Non-null while a binding exists; mediaPlayerManager binds only when this is null, so
	 * re-initializing with a new activity reuses the existing binding.
	 */
	private ServiceToken mServiceToken = null;
	/**
	 * Kept so unbindAudioPlayerService can stop the same service class it started.
	 */
	private Intent mMediaPlayerServiceIntent = null;
	private ArrayList<QCL_AudioEntry> mAddToPlaylistItems = new ArrayList<QCL_AudioEntry>();
	private String mMediaType = MEDIA_TYPE_AUDIO;

	/**
	 * Private, so instances come only from initialize, which stores them in sInstanceList.
	 */
	private MediaPlayerManager(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection callback) {
		mediaPlayerManager(activity, server, session, mediaType, callback);
	}
	
	/**
	 * Convenience overload with no ServiceConnection callback.
	 */
	public synchronized static MediaPlayerManager initialize(Activity activity, QCL_Server server, QCL_Session session, String mediaType) {
		return MediaPlayerManager.initialize(activity, server, session, mediaType, null);
	}
	
	/**
	 * With no activity this can only return an existing manager or null; it never creates one.
	 */
	public synchronized static MediaPlayerManager initialize(QCL_Server server, QCL_Session session, String mediaType) {
		return MediaPlayerManager.initialize(null, server, session, mediaType, null);
	}
	
	/**
	 * Without an activity this only looks up the stored manager for mediaType and returns null if
	 * there is none, because binding needs a context. With an activity, the first call for a type
	 * builds and stores a manager, and later calls rerun mediaPlayerManager on the stored one.
	 * Example: initialize(a1, s, x, "video") and then initialize(a2, s, x, "video") return the
	 * same object, which now holds a2; the second callback is not used, because the binding from
	 * the first call still exists.
	 */
	public synchronized static MediaPlayerManager initialize(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection callback) {
		if (activity == null) {
			if (sInstanceList == null || sInstanceList.size() == 0 || sInstanceList.get(mediaType) == null) {
				return null;
			} else {
				return sInstanceList.get(mediaType);
			}
		}
		
		MediaPlayerManager manager = null;
		if (sInstanceList.size() == 0 || sInstanceList.get(mediaType) == null) {
			manager = new MediaPlayerManager(activity, server, session, mediaType, callback);
			sInstanceList.put(mediaType, manager);
		} else {
			sInstanceList.get(mediaType).mediaPlayerManager(activity, server, session, mediaType, callback);
			manager = sInstanceList.get(mediaType);
		}
		
		return manager;
	}
	
	/**
	 * Unbinds but leaves the manager in sInstanceList; release clears the token, so a later
	 * initialize with an activity reuses the object and binds again.
	 */
	public synchronized static void deInitialize(String mediaType) {
		MediaPlayerManager manager = null;
		if (sInstanceList.size() > 0) {
			manager = sInstanceList.get(mediaType);
		}
		
		if (manager != null) {
			manager.release();
		}
	}
	
	/**
	 * Returns null when no manager has been created for that type.
	 */
	public synchronized static MediaPlayerManager getInstance(String mediaType) {
		if (sInstanceList.size() > 0) {
			return sInstanceList.get(mediaType);
		} else {
			return null;
		}
	}
	
	/**
	 * Setup shared by construction and re-initialization. A server counts as new when none is
	 * stored or equals reports a difference; on a new server the session is replaced only if a
	 * non-null one is given, so a null session keeps the previous one. The activity must be
	 * non-null for binding, which initialize checks before calling here.
	 */
	private void mediaPlayerManager(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection callback) {
		mActivity = activity;
		mMediaType = mediaType;
		
		if (server != null) {
			boolean needChangeServer = mServer == null || !mServer.equals(server);
			
			if (needChangeServer) {
				mServer = server;
				if (session != null) {
					mSession = session;
				}
				
				initController();
			}
		}
		
		// Binding happens only once per token, so repeated initialize calls do not stack bindings
		// in mConnectionMap.
		if (mServiceToken == null) {
			mServiceToken = bindAudioPlayerService(activity, callback, mediaType);
		}
		
		if (mImageLoader == null) {
			mImageLoader = CommonResource.getImageLoaderInstance(mActivity);
		}
	}

	/**
	 * True from onServiceConnected until the last binding is removed in unbindAudioPlayerService.
	 */
	public boolean isServiceReady() {
		if (mMediaPlayerService != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The token is cleared even when unbinding returned early or caught an exception, so the next
	 * mediaPlayerManager call binds afresh.
	 */
	private void release() {
		unbindAudioPlayerService(mServiceToken);
		mServiceToken = null;
	}
	
	/**
	 * Connection object passed to bindService; it casts the binder according to the media type it
	 * was built for, hands over queued listeners and forwards both events to the caller's optional
	 * ServiceConnection.
	 */
	private class ServiceBinder implements ServiceConnection
	{
		ServiceConnection callback;
		String mediaType = "";
		
		ServiceBinder(ServiceConnection callback, String mediaType)
		{
			this.callback = callback;
			this.mediaType = mediaType;
		}

		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			// The cast has to match the class that bindAudioPlayerService bound for this type, or
			// a ClassCastException is thrown here; audio uses the AudioService binder, and other
			// types use CommonResource.isMultizonePhotoType to choose between the PhotoService and
			// VideoService binders.
			if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
				mMediaPlayerService = ((AudioService.ServiceBinder)service).getService();
			} else {
				if (CommonResource.isMultizonePhotoType(mediaType)) {
					mMediaPlayerService = ((PhotoService.ServiceBinder)service).getService();
				} else {
					mMediaPlayerService = ((VideoService.ServiceBinder)service).getService();
				}
			}
			
			// listeners queued before the service was bound are handed to the service
			if (mPlayerStatusListener.size() > 0) {
				synchronized (mPlayerStatusListener) {
					for (MediaPlayerStatusListener listener : mPlayerStatusListener) {
						mMediaPlayerService.setOnPlayerStatusChangeListener(listener);
					}
				}
				// After the set is cleared, later registrations go straight to the service through
				// setOnPlayerStatusChangeListener, so each queued listener is handed over once.
				mPlayerStatusListener.clear();
			}
			
			// The caller's callback runs after mMediaPlayerService is set, so it can use the
			// manager's forwarding methods at once.
			if(callback != null)
			{
				callback.onServiceConnected(className, service);
			}
		}

		/**
		 * The caller is told first; release then unbinds and drops the token, and
		 * mMediaPlayerService becomes null only if that removes the last entry in mConnectionMap.
		 */
		public void onServiceDisconnected(ComponentName className) 
		{
			if(callback != null){
				callback.onServiceDisconnected(className);
			}
			release();
		}
	}
	
	/**
	 * Uses the parent activity when the given activity is embedded in one, otherwise the activity
	 * itself. Audio starts AudioService, the exact string "photo" starts PhotoService and any
	 * other string starts VideoService. It returns null when bindService reports false or an
	 * exception is caught, which leaves mServiceToken null so that the next initialize tries
	 * again.
	 */
	private ServiceToken bindAudioPlayerService(Activity activity, ServiceConnection callBack, String mediaType) 
	{
		Activity realActivity = activity.getParent();
		if (realActivity == null) {
			realActivity = activity;
	    }
		
		ContextWrapper cw = new ContextWrapper(realActivity);
		try {			
			if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
				mMediaPlayerServiceIntent = new Intent(cw, AudioService.class);
			} else {
				if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
					mMediaPlayerServiceIntent = new Intent(cw, PhotoService.class);
				} else {
					mMediaPlayerServiceIntent = new Intent(cw, VideoService.class);
				}
			}
			
			// bindService is called below with flags 0, without BIND_AUTO_CREATE, so the binding
			// does not create the service; starting it here first is what lets onServiceConnected
			// arrive, and it keeps the service running until stopService.
			cw.startService(mMediaPlayerServiceIntent);

			ServiceBinder binder = new ServiceBinder(callBack, mediaType);
			if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
				if (cw.bindService((new Intent()).setClass(cw, AudioService.class),
						binder, 0)) {
					// The binder is recorded only after a successful bind, under the same wrapper
					// that the returned token holds.
					mConnectionMap.put(cw, binder);
					DebugLog.log("bindToAudioPlayerService startService");
					return new ServiceToken(cw);
				}
			} else {
				if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
					if (cw.bindService((new Intent()).setClass(cw, PhotoService.class),
							binder, 0)) {
						mConnectionMap.put(cw, binder);
						DebugLog.log("bindToAudioPlayerService startService");
						return new ServiceToken(cw);
					}
				} else {
					if (cw.bindService((new Intent()).setClass(cw, VideoService.class),
							binder, 0)) {
						mConnectionMap.put(cw, binder);
						DebugLog.log("bindToAudioPlayerService startService");
						return new ServiceToken(cw);
					}
				}
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
		return null;
	}
	
	/**
	 * Handle returned by bindAudioPlayerService; it carries only the wrapper that serves as the
	 * mConnectionMap key.
	 */
	private class ServiceToken
	{
        ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper context) 
        {
            wrappedContext = context;
        }
    }
	
	/**
	 * Returns quietly for a null token or a wrapper with no recorded binder. After unbinding, if
	 * no bindings are left, it resets the service, stops it with the saved intent and clears both
	 * fields, so the null-checked methods fall back to their defaults.
	 */
	private void unbindAudioPlayerService(ServiceToken token) 
	{
        if (token == null) 
        {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        
        ContextWrapper contextWrapper = token.wrappedContext;

        try
        {
        	ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        	if (binder == null) 
        	{
        		DebugLog.logE("Trying to unbind for unknown Context");
        		return;
        	}
            
        	contextWrapper.unbindService(binder);
        	if (mConnectionMap.isEmpty()) 
        	{
        		// presumably there is nobody interested in the service at this point,
        		// so don't hang around
        		if(mMediaPlayerServiceIntent != null)
        		{
        			// resetAll runs while the reference is still valid, before stopService and
        			// before the field is set to null.
        			if (mMediaPlayerService != null) {
        				mMediaPlayerService.resetAll();
        			}
        			contextWrapper.stopService(mMediaPlayerServiceIntent);
        			DebugLog.log("unbindFromMediaPlayerService stopService");
        		}
        		mMediaPlayerServiceIntent = null;
        		mMediaPlayerService = null;
        	}
        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        }
    }
	
	public void onSelectQualityItem(int quality, long id, boolean isPlay) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.onSelectQualityItem(quality, id, isPlay);
		}
	}
	
	public void setSession(QCL_Session session) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setSession(session);
		}
	}
	
	public void setActivity(Activity activity) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setActivity(activity);
		}
	}
	
	public void setPlayerFragment(QnapPlayListPlayerFragment playerFragment) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setPlayerFragment(playerFragment);
		}
	}
	
	/**
	 * Returns null while the service is unbound.
	 */
	public QnapPlayListPlayerFragment getStreaningPlayerFragment() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getStreamingPlayerFragment();
		} else {
			return null;
		}
	}
	
	public void setContext(Context context) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setContext(context);
		}
	}
	
	public void initController() {
	}
	
	/**
	 * With no service this reports true, while the other boolean queries in this class report
	 * false.
	 */
	public boolean canSeek() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.canSeek();
		}
		return true;
	}
	
	public void connectDevice(int mode, OutputDeviceInfo info) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.connectDevice(mode, info);
		}
	}
	
	public void disconnectDevice(int mode, OutputDeviceInfo info) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.disconnectDevice(mode, info);
		}
	}
	
	public void switchOutputMode(int mode, OutputDeviceInfo info, int fileType) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.switchOutputMode(mode, info, fileType);
		}
	}
	
	/**
	 * Returns the service's queue object as it is, not a copy, or null while unbound.
	 */
	public ArrayList<FileItem> getNowPlayingList(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getQueue();
		}
		return null;
	}
	
	/**
	 * -1 signals that no service is bound.
	 */
	public int getCurrentAudioIndex(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentAudioIndex();
		}
		return -1;
	}
	
	public FileItem resetToFirstPlaybackFile() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.resetToFirstPlaybackFile();
		}
		return null;
	}
	
	public void stop(){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.stop();
		}
	}
	
	public void clearNowPlayingList(){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.clearPlaylist();
		}
	}
	
	public void hideNotificationBar() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.hideNotificationBar();
		}
	}
	
	/**
	 * The activity must be non-null when isUseTaost is true, because the toast text is read from
	 * its resources; the toast is shown even if the service turns out to be null. A null or empty
	 * list enqueues nothing and sends ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY to the handler if
	 * one is given. Otherwise a new list holding the same items is enqueued with the argument 2,
	 * so later changes to mpList do not alter what was passed.
	 */
	public void addToNowPlayingList(Activity activity, ArrayList<FileItem> mpList, Handler progreessHandler, boolean isUseTaost){
		if(mpList != null && mpList.size() != 0) {
			if (isUseTaost) {
				QCL_HelperUtil.toastMessage(activity, activity.getResources().getString(R.string.adding_to_now_playing_list), Toast.LENGTH_SHORT);
			}
			ArrayList<FileItem> fileList = new ArrayList<FileItem>();
			fileList.addAll(mpList);
			if (mMediaPlayerService != null) {
				mMediaPlayerService.enqueue(fileList, 2);
			} else {
				DebugLog.logE("Audio Player service is null");
			}
		} else {
			if (progreessHandler != null) {
				progreessHandler.sendEmptyMessage(ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY);
			}
		}
	}
	
	public long getDurationWithAppendOffset(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getDurationWithAppendOffset();
		}
		return 0;
	}
	
	public int getDuration(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getDuration();
		}
		return 0;
	}
	
	public int getCurrentPosition(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentPosition();
		}
		return 0;
	}
	
	public FileItem getCurrentPlaybackFile() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentAudioFile();
		}
		return null;
	}
	
	/**
	 * The path and title getters return an empty string rather than null while unbound.
	 */
	public String getCurrentPlaybackPath() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentPlaybackPath();
		}
		return "";
	}
	
	public String getCurrentPlaybackTitle() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentPlaybackTitle();
		}
		return "";
	}
	
	public int getUrlCurrentOffset(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getUrlCurrentOffset();
		}
		return -1;
	}
	
	public void setVolume(int value){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setVolume(value);
		}
	}
	
	public int getCurrentVolume(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentVolume();
		}
		return 0;
	}
	
	public int getMaxVolume(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getMaxVolume();
		}
		return 0;
	}
	
	public QCL_Session getSession(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getSession();
		}
		return null;
	}
	
	public boolean isPlaying(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.isPlaying(); 
		}
		return false;
	}
	
	public void setHandlerCallback(Handler callback) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setHandlerCallback(callback);
		}
	}
	
	public void play(FileItem file, int position) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.play(file, position);
		}
	}
	
	public void seek(long time) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.seek(time);
		}
	}
	
	public void previous() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.playPrevious();
		}
	}
	
	public void next(){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.playNext();
		}
	}
	
	public void play() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.play();
		}
	}
	
	public void pause() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.pause();
		}
	}
	
	/**
	 * Before the service connects, the listener is queued and handed over in onServiceConnected;
	 * removePlayerStatusChangeListener acts only on the service and has no effect while it is
	 * unbound.
	 */
	public void setOnPlayerStatusChangeListener(MediaPlayerStatusListener listener) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setOnPlayerStatusChangeListener(listener);
		} else {
			mPlayerStatusListener.add(listener);			
		}
	}
	
	public void removePlayerStatusChangeListener(MediaPlayerStatusListener listener) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.removePlayerStatusChangeListener(listener);
		}
	}
	
	/**
	 * Unlike status listeners, an error listener given before the service connects is not kept.
	 */
	public void setOnAudioErrorListener(AudioErrorListener listener) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setOnAudioErrorListener(listener);
		}
	}
	
	public void removeAudioErrorListener(AudioErrorListener listener) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.removeAudioErrorListener(listener);
		}
	}
	
	public int getPlayerStatus() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentPlayerStatus();
		}
		return 0;
	}
	
	public void reset() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.reset();
		}
	}
	
	public void resetAll() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.resetAll();
		}
	}
	
	public void showNotification() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.showNotification();
		}
	}
	
	public boolean isNowPlayinglistReady() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.isNowPlayinglistReady();
		}
		return false;
	}
	
	public boolean isPlayerStatusReady() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.isPlayerStatusReady();
		}
		return false;
	}
	
	private void playbackFileList(ArrayList<FileItem> fileList, int playbackFileIndex){
		if (mMediaPlayerService != null) {
			boolean isLocalOutput = false;
			if (!CommonResource.isNetworkMediaDevice(mMediaPlayerService.getOutputMode())) {
				mMediaPlayerService.clearPlaylist();
				isLocalOutput = true;
			}
			
			mMediaPlayerService.enqueue(fileList, 2);
			
			if (fileList.size() > 0 && isLocalOutput) {
				if (playbackFileIndex > -1 && playbackFileIndex < fileList.size()) {
					mMediaPlayerService.play(fileList.get(playbackFileIndex));
				} else {
					mMediaPlayerService.play(fileList.get(0));
				}
			}
		}
	}
	
	/**
	 * The URL generators return an empty string while unbound, so callers should check for that
	 * before using the result.
	 */
	public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem currentFile){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.generatePhotoOriginalSizeDownloadUrl(session, currentFile);
		} else {
			return "";
		}
	}
	
	public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem file, int size){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.generatePhotoThumbnailDownloadUrl(session, file, size);
		} else {
			return "";
		}
	}
	
	public String generateDownloadUrlByPreference(QCL_Session session, FileItem file){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.generateDownloadUrlByPreference(session, file);
		} else {
			return "";
		}
	}
	
	public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem currentFile){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.generateOriginalSizeDownloadUrl(session, currentFile);
		} else {
			return "";
		}
	}
	
	public int getSlideDirection(){
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getSlideDirection();
		}
		return 0;
	}
	
	public int getCurrentPlaybackFileType() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getCurrentPlaybackFileType();
		}
		return 0;
	}
	
	/**
	 * While unbound this returns the fixed string "1".
	 */
	public String getIsAdmin() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getIsAdmin();
		}
		return "1";
	}
	
	public void setCurrentPlaybackFileType(int fileType) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setCurrentPlaybackFileType(fileType);
		}
	}
	
	public void startUpdatePlayProgress(boolean isSlideShow){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.startUpdatePlayProgress(isSlideShow);
		}
	}
	
	/**
	 * Passes null and -1 for the optional values, which the full version treats as leave
	 * unchanged.
	 */
	public void localStreamingPlaybackAndChromecastSwitch(boolean enableStreaming, int fileType) {
		localStreamingPlaybackAndChromecastSwitch(enableStreaming, fileType, null, -1, null, null);
	}

	/**
	 * The service is reset before its output mode is changed.
	 */
	public void setOutputMode(int outputType) {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.reset();
			mMediaPlayerService.setOutputMode(outputType);
		}
	}
	
	/**
	 * Moves playback to another output mode while keeping the queue, the current item and the
	 * position. Unlike most methods here it has no null check, so the service must already be
	 * bound. With a null or empty queue it only switches the mode. Otherwise it saves the queue,
	 * index and position, resets, switches to mode 4 if enableStreaming is set or else 0, resets
	 * again, re-enqueues the saved items and resumes. Example: index 3 at 42000 of a 180000
	 * duration resumes item 3 at 42000 in the new mode.
	 */
	public void localStreamingPlaybackAndChromecastSwitch(boolean enableStreaming, int fileType, VideoInfo mVideoInfo, int contentType, String accessType, String folderPath) {
		ArrayList<FileItem> queue = null;
		
		queue = mMediaPlayerService.getQueue();
		
		if (queue != null && mMediaPlayerService.getQueue().size() > 0) {		
			int currentIndex = mMediaPlayerService.getCurrentAudioIndex();
			
			// An index below 0 or greater than the queue size falls back to 0, the first item.
			if (currentIndex < 0 || currentIndex > mMediaPlayerService.getQueue().size()) {
				currentIndex = 0;
			}
			
			ArrayList<FileItem> playerQueue = new ArrayList<FileItem>();
			// The items are copied into a new list before reset and switchOutputMode run, so the
			// replayed items do not depend on what those calls do to the service's own queue.
			playerQueue.addAll(mMediaPlayerService.getQueue());
			
			int currentPosition = mMediaPlayerService.getCurrentPosition();
	        int duration = mMediaPlayerService.getDuration();
	        
	        // A negative position or one past the duration restarts at 0; for example, 200000 with
	        // a duration of 180000 becomes 0.
	        if (currentPosition < 0 || currentPosition > duration) {
	        	currentPosition = 0;
	        }
	        
	        mMediaPlayerService.reset();
	        
	        int mode = enableStreaming ? 4 : 0; 
	        
	        mMediaPlayerService.setOutputMode(mode);
	        
	        // Each optional value is applied only when given (not null, not -1, not empty), and it
	        // is applied both before the mode switch and again after the second reset, before
	        // play.
	        if(mVideoInfo != null) {
	        	mMediaPlayerService.setVideoInfo(mVideoInfo);
	        }
	        
	        if(contentType != -1) {
	        	mMediaPlayerService.setContentType(contentType);
	        }
	        
	        if(accessType != null && !accessType.isEmpty()) {
	        	mMediaPlayerService.setIsAdmin(accessType);
	        }
	        
	        if(folderPath != null && !folderPath.isEmpty()) {
	        	mMediaPlayerService.setCurrentFolderPath(folderPath);
	        }
	        
	        mMediaPlayerService.switchOutputMode(mode, null, fileType);
	        
	        mMediaPlayerService.reset();
			
			mMediaPlayerService.enqueue(playerQueue, 2);
			
			if(mVideoInfo != null) {
	        	mMediaPlayerService.setVideoInfo(mVideoInfo);
	        }
	        
	        if(contentType != -1) {
	        	mMediaPlayerService.setContentType(contentType);
	        }
	        
	        if(accessType != null && !accessType.isEmpty()) {
	        	mMediaPlayerService.setIsAdmin(accessType);
	        }
	        
	        if(folderPath != null && !folderPath.isEmpty()) {
	        	mMediaPlayerService.setCurrentFolderPath(folderPath);
	        }
			
			mMediaPlayerService.play(playerQueue.get(currentIndex), currentPosition);

	        // Only for file type 2 with streaming enabled is content also started, from progress 0
	        // without a reset.
	        if (fileType == 2 && enableStreaming) {
		        mMediaPlayerService.startPlayContent(0, false);
	        }
		} else {
			int mode = enableStreaming ? 4 : 0;
			mMediaPlayerService.switchOutputMode(mode, null, fileType);
		}
	}
	
	/**
	 * Does nothing for a null or empty list and only logs when the service is unbound. Otherwise
	 * it sets the file type, clears the playlist, adjusts the output mode, enqueues a copy of
	 * mpList, sets the server id, applies the optional values and plays playingFile. The optional
	 * values follow the same leave-unchanged rule as the switch method, but they are applied only
	 * after enqueue.
	 */
	public void playbackSongList(ArrayList<FileItem> mpList, FileItem playingFile, VideoInfo mVideoInfo, int contentType, String accessType, String folderPath, boolean locationLong, String serverId, int fileType){

		if(mpList != null && mpList.size() != 0){
			ArrayList<FileItem> mMpList = new ArrayList<FileItem>();
			mMpList.addAll(mpList);
			
			if (mMediaPlayerService != null) {
				mMediaPlayerService.setCurrentPlaybackFileType(fileType);
				mMediaPlayerService.clearPlaylist();
				
				int outputType = locationLong ? 4 : 0;
				
				// When locationLong is true, the mode is always switched to 4; when it is false,
				// the mode is switched to 0 only if the current mode is 4. Example: with the
				// current mode 4 and locationLong false, the mode is switched to 0; with the
				// current mode 0, switchOutputMode is not called.
				if (locationLong) {
					mMediaPlayerService.switchOutputMode(outputType, null, fileType);
				} else {
					int mode = mMediaPlayerService.getOutputMode();
					if(mode == 4){
						mMediaPlayerService.switchOutputMode(outputType, null, fileType);
					}
				}
				
				mMediaPlayerService.enqueue(mMpList, 2);
				mMediaPlayerService.setServerId(serverId);
				if(mMpList.size() > 0){
					if(mVideoInfo != null) {
			        	mMediaPlayerService.setVideoInfo(mVideoInfo);
			        }
			        
			        if(contentType != -1) {
			        	mMediaPlayerService.setContentType(contentType);
			        }
			        
			        if(accessType != null && !accessType.isEmpty()) {
			        	mMediaPlayerService.setIsAdmin(accessType);
			        }
			        
			        if(folderPath != null && !folderPath.isEmpty()) {
			        	mMediaPlayerService.setCurrentFolderPath(folderPath);
			        }
					mMediaPlayerService.play(playingFile);
				}
			} else {
				DebugLog.logE("Audio Player service is null");
			}
		}
	}
	
	/**
	 * Updates the service's info without touching the queue, then calls updatePlayerInfo. serverId
	 * is skipped only when null, so an empty id is still passed on, whereas an empty accessType or
	 * folderPath is skipped.
	 */
	public void setVideoPlayerInfo(int contentType, String accessType, String folderPath, String serverId, int fileType){
		if (mMediaPlayerService != null) {
			mMediaPlayerService.setCurrentPlaybackFileType(fileType);
	        
	        if(serverId != null) {
	        	mMediaPlayerService.setServerId(serverId);
	        }
	        
	        if(contentType != -1) {
	        	mMediaPlayerService.setContentType(contentType);
	        }
	        
	        if(accessType != null && !accessType.isEmpty()) {
	        	mMediaPlayerService.setIsAdmin(accessType);
	        }
	        
	        if(folderPath != null && !folderPath.isEmpty()) {
	        	mMediaPlayerService.setCurrentFolderPath(folderPath);
	        }
	        
	        mMediaPlayerService.updatePlayerInfo();
		} else {
			DebugLog.logE("Audio Player service is null");
		}
	}
	
	/**
	 * Plays without the optional video details; the full version receives null or -1 for each, so
	 * they are left unchanged.
	 */
	public void playbackSongList(ArrayList<FileItem> mpList, FileItem playingFile, boolean locationLong, String serverId, int fileType){
		playbackSongList(mpList, playingFile, null, -1, null, null, locationLong, serverId, fileType);
	}
	
	public boolean iSamesAudio(FileItem playingFile){
		if(mMediaPlayerService != null){
			return mMediaPlayerService.iSamesAudio(playingFile);
		}
		return false;
	}
	
	/**
	 * Stops playback and the controller, clears both playlists and hides the notification, but
	 * keeps the binding; deInitialize is what unbinds.
	 */
	public void stopMediaPlay() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.stop();
			mMediaPlayerService.stopAudioController();
			mMediaPlayerService.clearPlaylist();
			mMediaPlayerService.clearAudioPlaylist();
			mMediaPlayerService.hideNotificationBar();
		}
	}
	
	/**
	 * Acts only on streaming playback and its playlist; the regular playlist is left alone.
	 */
	public void stopVideoStreamingPlay() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.stopStreaming();
			mMediaPlayerService.clearStreamingPlaylist();
		}
	}
	
	public void startPlayContent(long progress, boolean reset) {
		if(mMediaPlayerService != null){
			mMediaPlayerService.startPlayContent(progress, reset);
		}
	}
	
	public void onPlayerPlay() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.onPlayerPlay();
		}
	}
	
	public void onPlayerPause() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.onPlayerPause();
		}
	}
	
	public void onPlayerStop() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.onPlayerStop();
		}
	}
	
	public void onPlayerEnd() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.onPlayerEnd();
		}
	}
	
	public void encounterError() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.encounterError();
		}
	}
	
	public void handlePlayError() {
		if(mMediaPlayerService != null){
			mMediaPlayerService.handlePlayError();
		}
	}
	
	public void onVideoOut() {
		if (mMediaPlayerService != null) {
			mMediaPlayerService.onVideoOut();
		}
	}
	
	/**
	 * Returns 0 while unbound, which is also the mode that the switch methods pick when streaming
	 * is off.
	 */
	public int getOutputMode() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.getOutputMode();
		}
		return 0;
	}
	
	public boolean isWorking() {
		if (mMediaPlayerService != null) {
			return mMediaPlayerService.isWorking();
		}
		return false;
	}
}
