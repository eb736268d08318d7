/*
 * Defines the operations a media controller offers the UI: playback control, seeking and volume,
 * repeat and shuffle modes, device connection, playlist editing and queries, and building download
 * and thumbnail URLs from a QCL_Session. Status goes back to the caller through the
 * MediaPlayerStatusListener and Handler registered with setPlayerStatusListener and
 * setHandlerCallback.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.os.Handler;

import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public interface MediaPlayerInterface {
    public void initController();
    public void play();
    public void play(FileItem item);
    /**
     * The photo implementation ignores lastQuerystringType and only records the item as current.
     */
    public void play(FileItem item, int lastQuerystringType);
    public void pause();
    public void stop();
    public void previous();
    public void next();
    public void reset();
    public void release();
    public void onSelectQualityItem(int lastQuerystringType, long lastSeekPosition, boolean lastIsPlaying);
    public void setErrorListener(AudioErrorListener m_AudioErrorListener);
    public boolean isPlaying();
    public int getCurrentPosition();
    public long seek(long milliseconds);
    public boolean canSeek();
    public void setVolume(int value);
    public void setRepeatMode(int repeatType);
    public int getRepeatMode();
    public void setShuffleMode(int shuffleType);
    public int getShuffleMode();
    public void switchMultiZone();
    public void disconnectDevice(String uuid, String serviceName);
    public void connectDevice(String uuid, String serviceName);
    public String getCurrentPlaybackTitle();
    /**
     * position is an ENQUEUE_POSITION_* value, not a list index.
     */
    public void addPlaylistItems(ArrayList<FileItem> list, int position);
    /**
     * Replaces the entry at currentPlayingIndex with item; in the photo controller an out-of-range
     * index throws IndexOutOfBoundsException.
     */
    public void changeAudioListData(int currentPlayingIndex, FileItem item);
    public int getPlayerStatus();
    public int getPlayBackStatus();
    public void setPlayerStatusListener(MediaPlayerStatusListener mPlayerStatusListener);
    public void setHandlerCallback(Handler mHandlerCallback);
    public FileItem getCurrentPlaybackFile();
    /**
     * Makes the first playlist entry current when the list is non-empty, then returns the current
     * item.
     */
    public FileItem resetToFirstPlaybackFile();
    public ArrayList<FileItem> getPlaylist();
    public boolean isNowPlayinglistReady();
    public boolean isPlayerStatusReady();
    public void clearPlaylist();
    public long getPositionWithAppendOffset();
    public long getDurationWithAppendOffset();
    public int getDuration();
    public void deletePlaylistItems(ArrayList<FileItem> items);
    public int getMaxVolume();
    public int getCurrentVolume();
    public String getCurrentPlaybackPath();
    /**
     * Returns a SLIDE_DIRECTION_* value set by the last next or previous call.
     */
    public int getSlideDirection();
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem item);
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem item);
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem item);
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem item, int thumbnailType);
    public void initStatus();
    public void deinitStatus();
    /**
     * The photo controller always returns -1 here.
     */
    public int getUrlCurrentOffset();

}
