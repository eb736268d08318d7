/*
 * Implements MediaPlayerInterface for photos, where most playback, volume and device methods do
 * nothing or return fixed values. It keeps a photo list and a current photo in static fields that
 * every instance shares; play marks a photo current, next and previous step through the list and
 * record a slide direction, and addPlaylistItems inserts batches and then notifies the
 * MediaPlayerStatusListener. The URL methods turn a FileItem and a session into a local,
 * share-link, or server CGI download or thumbnail URL.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PhotoStreamingController implements MediaPlayerInterface {
    private MediaPlayerStatusListener mPhotoPlayerStatusListener = null;
    private static ArrayList<FileItem> mPhotoList = new ArrayList<FileItem>();
    /**
     * Must be an element of mPhotoList to be found: next and previous locate it with indexOf,
     * addPlaylistItems by identity.
     */
    private static volatile FileItem currentPhotoItem = null;
    public static final String TAG = "[PhotoStreamingController]---";
	private Context mContext = null;
    protected QCL_Server mServer;
    protected String mServerId = "";
	protected int mContentType = 0;
	/**
	 * Static, so setSession on any instance changes the session every instance sees.
	 */
	protected  static QCL_Session mSession;
	/**
	 * Index of currentPhotoItem after the last next or previous; -1 if that item was not in the
	 * list.
	 */
	protected int mSelectIndex = 0;
	private int mPhotoPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_NONE;
	private Handler mHandlerCallback = null;
	private int slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;
	private Activity mActivity;
	public PhotoStreamingController(Context context){
		mContext = context;
	}
	
	
	@Override
	public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
		if (item == null) {
			return "";
		}
		
		// A null session with no share-link prefix means the photo is local, so a local file URL
		// is built instead of a server one.
		if (session == null && item.getSharelinkPrefixUrl().isEmpty()) {
			// local file
			return CommonResource.getLocalFileUrl(item, true);
		}

		// Share-link items use their own download URL whether or not there is a session; past this
		// point session is non-null, because a null session has already returned in both cases.
		if(!item.getSharelinkPrefixUrl().isEmpty())
		{
			return ListController.getDownloadhareLinkUrl(item);
		}
		
		String url = "";
		try {
			// The name and the folder are URL-encoded as UTF-8 and passed through replaceBlank
			// before they go into the query string.
			String fileName = URLEncoder.encode(item.getName(), "UTF-8");
			fileName = QCL_EncodeStringHelper.replaceBlank(fileName);

			String searchPath = item.getSearchPath();
			// Items without their own search path fall back to the folder currently being browsed.
			if(searchPath == null) {
				searchPath = CommonResource.getCurrentFolderPath();
			}
			
			String teamPath = CommonResource.getTeamFolderPath(searchPath);
			String folderPath = QCL_EncodeStringHelper.replaceBlank(URLEncoder
					.encode(teamPath, "UTF-8"));

			String sid = CommonResource.getCgiConnectSid(session, teamPath);
			String serverPath = CommonResource.getCgiType(session.getServer(),
					teamPath);

			url = session.getSSL() + session.getServerHost() + session.getPort()
					+ "/cgi-bin/" + serverPath;
			url += "func=download&sid=" + sid
					+ "&isfolder=0"
					+ "&source_path=" + folderPath
					+ "&source_file=" + fileName
					+ "&source_total=1";

			// For server models that isESNAS accepts, the generic URL is replaced by the
			// /download/cgi-bin/filemanager/utilRequest.cgi form with the username appended.
			if (session != null && session.getServer() != null
					&& QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
				url = session.getSSL() + session.getServerHost()
						+ session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?"
						+ "func=download&sid=" + sid
						+ "&isfolder=0"
						+ "&source_path=" + folderPath
						+ "&source_file=" + fileName
						+ "&source_total=1";
				url += "&username="
						+ session.getServer().getUsername();
			}
		} catch (Exception e) {
            // Any encoding or session error is logged and gives an empty URL, so callers get ""
            // instead of an exception.
            DebugLog.log(e);
			url = "";
		}
		return url;
	}

	@Override
	public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem item, int thumbnailType) {
		if (item == null) {
			return "";
		}
		if (session == null && item.getSharelinkPrefixUrl().isEmpty()) {
			// local file
			return CommonResource.getLocalFileUrl(item, true);
		}
		
		if(!item.getSharelinkPrefixUrl().isEmpty()) {
			String url = CommonResource.generateShareLinkFileUrl(item.getSharelinkPrefixUrl(), item.getFid(), item.getName(),item.getFolderPath(), thumbnailType); 
			return url;
		}
		
		String url = "";
		try {
			String fileName = URLEncoder.encode(item.getName(), "UTF-8");
			fileName = QCL_EncodeStringHelper.replaceBlank(fileName);

			String searchPath = item.getSearchPath();
			if(searchPath == null) {
				searchPath = CommonResource.getCurrentFolderPath();
			}
			
			String teamPath = CommonResource.getTeamFolderPath(searchPath);
			String folderPath = QCL_EncodeStringHelper.replaceBlank(URLEncoder
					.encode(teamPath, "UTF-8"));

			String sid = CommonResource.getCgiConnectSid(session, teamPath);
			String serverPath = CommonResource.getCgiType(session.getServer(),
					teamPath);

			url = session.getSSL() + session.getServerHost() + session.getPort()
					+ "/cgi-bin/" + serverPath;
			// thumbnailType goes straight into the size parameter; generateDownloadUrlByPreference
			// passes 640.
			url += "func=get_thumb&sid=" + sid
					+ "&path=" + folderPath + "&name="
					+ fileName + "&size=" + thumbnailType
					+ "&option=3";

		} catch (Exception e) {
            DebugLog.log(e);
			url = "";
		}
		return url;
	}

	@Override
	public String generateDownloadUrlByPreference(QCL_Session session, FileItem item) {
		String url = "";
		
		try {
			// VIEW_PHOTO_RULE picks the variant: 1 gives the original-size URL, 0 a thumbnail of
			// type 640, and any other value leaves the URL empty.
			if (SystemConfig.VIEW_PHOTO_RULE == 1) {
				url = generatePhotoOriginalSizeDownloadUrl(session, item);
			} else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
				url = generatePhotoThumbnailDownloadUrl(session, item, 640);
			}
		} catch (Exception e) {
            DebugLog.log(e);
		}

		return url;
	}
	@Override
	public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
		String url = "";
		try {
			url = generatePhotoOriginalSizeDownloadUrl(session, item);
		} catch (Exception e) {
            DebugLog.log(e);
		}
		return url;
	}

	@Override
	public void initController() {
		
	}

	@Override
	public void play() {
		
	}

	@Override
	public void play(FileItem item) {
		// Playing a photo only marks it current; nothing is loaded or shown here.
		playback(item);
	}

	@Override
	public void play(FileItem item, int lastQuerystringType) {
		playback(item);
	}

	private void playback(FileItem fileItem) {
		currentPhotoItem = fileItem;
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void previous() {
		// indexOf uses equals; if the current photo is not in the list this is -1, so nothing
		// moves and mSelectIndex becomes -1.
		int currentNumber = mPhotoList.indexOf(currentPhotoItem);
		if(currentNumber-1 >= 0)
		{
			currentPhotoItem = mPhotoList.get(currentNumber - 1);
			// Stepping back slides RIGHT; at index 0 there is no earlier photo and the direction
			// becomes NONE.
			slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_RIGHT;
		}
		else{
			slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;
		}
		mSelectIndex = mPhotoList.indexOf(currentPhotoItem);
	}

	@Override
	public void next() {
		// An absent current photo gives -1 and the step lands on index 0. With 5 photos and the
		// current one at 4, 5 < 5 fails, so the photo stays and the direction is NONE.
		int currentNumber = mPhotoList.indexOf(currentPhotoItem);
		if(currentNumber+1 < mPhotoList.size())
		{		
			FileItem inserItem=mPhotoList.get(currentNumber+1);
			currentPhotoItem = inserItem;
			slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_LEFT;
		}else{
			slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;
		}
		mSelectIndex = mPhotoList.indexOf(currentPhotoItem);
	}

	@Override
	public void reset() {
		// Only the list is cleared; currentPhotoItem keeps its value.
		clearPlaylist();
	}

	@Override
	public void release() {
		
	}

	@Override
	public void onSelectQualityItem(int lastQuerystringType,
			long lastSeekPosition, boolean lastIsPlaying) {
		
	}

	@Override
	public void setErrorListener(AudioErrorListener m_AudioErrorListener) {
		
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public long seek(long milliseconds) {
		return 0;
	}

	@Override
	public boolean canSeek() {
		return false;
	}

	@Override
	public void setVolume(int value) {
	}

	@Override
	public void setRepeatMode(int repeatType) {		
	}

	@Override
	public int getRepeatMode() {		
		return 0;
	}

	@Override
	public void setShuffleMode(int shuffleType) {		
	}

	@Override
	public int getShuffleMode() {
		return 0;
	}

	@Override
	public void switchMultiZone() {		
	}
	
	@Override
	public void disconnectDevice(String uuid, String serviceName) {
	}

	@Override
	public void connectDevice(String uuid, String serviceName) {
	}

	@Override
	public String getCurrentPlaybackTitle() {		
		return null;
	}
	
	@Override
	public void addPlaylistItems(ArrayList<FileItem> list, int addposition) {
		// Insertion and the change notification happen under this controller's lock.
		synchronized (this) {
			// Stays -1 when there is no current photo or it is not in the list, which makes the
			// insert point 0.
			int currentPlayingIndex = -1;
			if (addposition == MediaPlayerDefineValue.ENQUEUE_POSITION_CURRENT_NEXT) {
				if (mPhotoList != null) {
					if (currentPhotoItem != null) {
						for (int i = 0; i < mPhotoList.size(); i++) {
							// Matches by identity, not equals, unlike next and previous.
							if (currentPhotoItem == mPhotoList.get(i)) {
								// Until current playing index is found
								currentPlayingIndex = i;
								break;
							}
						}
					}
					// Example: 5 photos with the current one at 2 inserts at 3; the current one at
					// 4 gives 5, which is not below 5, so the batch is appended through
					// Integer.MAX_VALUE.
					if (currentPlayingIndex + 1 < mPhotoList.size()) {
						addToPlayList(list, currentPlayingIndex + 1);
					}else if(mPhotoList.size() == 0){
						addToPlayList(list, 0);
					}else {
						addToPlayList(list, Integer.MAX_VALUE);
					}
				}
			} else if (addposition == MediaPlayerDefineValue.ENQUEUE_POSITION_FIRST) {
				addToPlayList(list, 0);
			} else {
				addToPlayList(list, Integer.MAX_VALUE);
			}
			// Sent after every call, including one that adds nothing because list is empty.
			notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
		}
	}

	private void notifyChange(int what) {
		if (mPhotoPlayerStatusListener != null) {
			mPhotoPlayerStatusListener.notifyChange(what);
		}
	}

	private void addToPlayList(ArrayList<FileItem> list, int position) {
		int addLength = list.size();
		int playlistLength = 0;
		if (position < 0) {
			position = 0;
		} else if (mPhotoList != null) {
			playlistLength = mPhotoList.size();
		}
		ensurePlayListCapacity(playlistLength + addLength);

		// Positions past the end, such as Integer.MAX_VALUE, are clamped to the list length, which
		// turns them into an append.
		if (position > playlistLength) {
			position = playlistLength;
		}

		for (int i = 0; i < addLength; i++) {
			// Adding at position + i keeps the batch in its original order; for example items A
			// and B at position 2 land at indexes 2 and 3.
			mPhotoList.add(position + i, list.get(i));
		}
	}

	private void ensurePlayListCapacity(int size) {
		if (mPhotoList == null) {
			mPhotoList = new ArrayList<FileItem>();
		}
		if (size > mPhotoList.size()) {
			mPhotoList.ensureCapacity(size);
		}
	}

	@Override
	public void setPlayerStatusListener(MediaPlayerStatusListener m_PlayerStatusListener) {
		mPhotoPlayerStatusListener = m_PlayerStatusListener;
	}

	@Override
	public void setHandlerCallback(Handler mHandlerCallback) {
		this.mHandlerCallback = mHandlerCallback;
	}
	@Override
	public void clearPlaylist() {
		mPhotoList.clear();
	}
	
	@Override
	public void initStatus() {
	}

	@Override
	public void deinitStatus() {
	}

    @Override
    public int getCurrentVolume(){
		return 0;
	}

	@Override
	public long getDurationWithAppendOffset() {		
		return 0;
	}

	@Override
	public int getDuration() {	
		return 0;
	}

	@Override
	public long getPositionWithAppendOffset() {		
		return 0;
	}

	@Override
	public int getPlayerStatus() {		
		return mPhotoPlayerStatus;
	}

	@Override
	public void changeAudioListData(int currentPlayingIndex, FileItem item) {
		if(mPhotoList != null) {
			// ArrayList.set replaces in place and throws IndexOutOfBoundsException for an index
			// outside 0..size-1.
			mPhotoList.set(currentPlayingIndex, item);
		}
	}

	@Override
	public int getPlayBackStatus() {		
		return 0;
	}

	/**
	 * Stores the status that getPlayerStatus returns and pushes it to the listener if one is
	 * registered.
	 */
	private void updatePlayerStatus(int playerStatus) {
		DebugLog.log("  photo -----> updatePlayerStatus :"+ playerStatus);
		mPhotoPlayerStatus = playerStatus;
		if(mPhotoPlayerStatusListener != null) {
			mPhotoPlayerStatusListener.onPlayerStatusChanged(mPhotoPlayerStatus);
		}
	}

	@Override
	public FileItem getCurrentPlaybackFile() {
		// With no current photo, the first list entry becomes current when this is read; with an
		// empty list this returns null.
		if(currentPhotoItem == null) {
			if(mPhotoList.size() > 0) {
				currentPhotoItem = mPhotoList.get(0); 
			}
		}
		return currentPhotoItem;
	}

	@Override
	public FileItem resetToFirstPlaybackFile() {
		if(mPhotoList.size() > 0) {
			currentPhotoItem = mPhotoList.get(0); 
		}
		return currentPhotoItem;
	}

	@Override
	public ArrayList<FileItem> getPlaylist() {
		// Returns the shared static list itself, so changes a caller makes to it affect next,
		// previous and insertion here.
		return mPhotoList;
	}

	@Override
	public boolean isNowPlayinglistReady() {
		return false;
	}


	@Override
	public boolean isPlayerStatusReady() {
		return false;
	}

	@Override
	public void deletePlaylistItems(ArrayList<FileItem> items) {		
	}

	@Override
	public int getUrlCurrentOffset() {
		return -1;
	}

    public QCL_Session getSession() {
        return mSession;
    }

	public void setSession(QCL_Session session) {
		PhotoStreamingController.mSession = session;
	}

    @Override
    public int getMaxVolume() {
	    return 0;
    }

	@Override
	public int getSlideDirection() {
		return slideDirection;
	}

	@Override
	public String getCurrentPlaybackPath() {
		return null;
	}
	
}
