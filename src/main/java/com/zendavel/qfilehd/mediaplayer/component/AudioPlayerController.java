/*
 * Drives audio playback for a playlist of FileItem entries on one shared IMediaPlayer, and reports
 * state changes to a MediaPlayerStatusListener and errors to an AudioErrorListener. A play request
 * cancels pending work, sets status 4 and posts playRunnable after 100 ms. That runnable starts an
 * AudioMediaPlayerThread, which builds the source path or URL, refreshes the session id and host
 * for remote URLs, configures the player and calls prepareAsync. Player callbacks post runnables
 * back to mAudioPlayerHandler: prepared leads to starting and an optional seek, completion
 * advances with next(true), and errors go to exceptionHandle. The main thread and the worker share
 * the mutable fields, and player setup, stop, reset and release all lock the controller instance.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.zendavel.media.R;
import com.zendavel.playerlibrary.IMediaPlayer;
import com.zendavel.playerlibrary.QMediaPlayerFactory;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AudioPlayerController implements MediaPlayerInterface {

  private static String Tag = "[AudioPlayerService] ---> AudioPlayerController ";

  /**
   * Item now loaded or playing. Every lookup in the playlist compares it by reference (==), not by
   * equals.
   */
  private FileItem mCurrentAudioFile = null;
  /**
   * Active player, taken from index 0 of mPlayerList by the worker thread. It is null until the
   * first load and again after releaseMediaPlayer.
   */
  private IMediaPlayer mMediaPlayer = null;
  /**
   * Players created by the worker. It is emptied and refilled only when mMediaPlayer is null, so
   * later loads reuse the entry at index 0.
   */
  private ArrayList<IMediaPlayer> mPlayerList = new ArrayList<>();
  private AudioMediaPlayerThread mCurrentAudioMediaPlayerThread = null;
  private MediaPlayerStatusListener mAudioPlayerStatusListener = null;
  private AudioErrorListener mAudioPlayerErrorListener = null;
  /**
   * Built with no Looper argument, so it binds to the looper of the thread that constructs the
   * controller, and every posted runnable runs there.
   */
  private final Handler mAudioPlayerHandler = new Handler();
  /**
   * Last status passed to updatePlayerStatus. The shown code sets 0 on release or reset, 1 on
   * start, 2 on pause, 3 on stop, 4 before a load, 5 when prepared and 10 for https URLs.
   */
  private int mAudioPlayerStatus = 0;
  /**
   * Repeat mode. 3 makes the player loop the current item and 2 wraps at either end of the list.
   * The default is 2.
   */
  private int mCurrentAudioLoopStatus = 2;
  /**
   * Shuffle mode. 1 makes next and previous pick a random index.
   */
  private int mCurrentShuffleStatus = 0;
  /**
   * Position in ms to seek to once playback starts. -1 means no pending seek, and
   * startPlayRunnable resets it to -1 after using it.
   */
  private int mPlayThenSeekPos = -1;
  private ArrayList<FileItem> mAudioList = new ArrayList<>();
  private Context mContext = null;
  private AudioManager mAudioManager = null;
  /**
   * Set to true at the start of each load and cleared when the worker thread is interrupted, so an
   * error posted by a load that was abandoned does not skip to another track.
   */
  private boolean mPlayNextAfterException = true;
  private Toast mToast = null;
  private boolean mNowPlayingListReady = false;
  private boolean mPlayerStatusReady = false;
  /**
   * Message codes for mHandler. The shown handler reacts to the decoder-library and
   * unsupported-format codes.
   */
  private static final int MESSAGE_DECODER_OPLAYERLIB = 0;
  private static final int MESSAGE_DECODER_ANDROIDSDK = 1;
  private static final int MESSAGE_UNSUPPORT_FORMAT = 2;
  /**
   * Server id used for the certificate lookup and the transfer-URL rewrite of https streams.
   * setServerId only replaces it with a non-empty value.
   */
  private String mServerId = "";
  private QCL_Session mSession = null;
  /**
   * Pending session request. It is cancelled before each new session is acquired and on reset.
   */
  private QBW_CommandResultController mCommandResultController = null;


  /**
   * Must be constructed on a thread that has a Looper, because both Handler fields are created
   * during construction and Handler() throws on a thread without one.
   */
  public AudioPlayerController(Context context) {
    mContext = context;
    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
  }


  @Override
  public void initController() {
  }

  @Override
  public void release() {
    // Stopping and resetting the player and interrupting the thread come before the release, so
    // the worker's flag is cleared and an error raised by the torn-down load is ignored.
    interruptAudioPlayerThread();
    releaseMediaPlayer();
    updatePlayerStatus(0);
  }

  /**
   * Stores the status and calls the listener at once on the caller's thread. The worker thread
   * calls it directly with 10, so the listener can be called off the handler thread.
   */
  private void updatePlayerStatus(int status) {
    DebugLog.log("  audioPlayerControll -----> updatePlayerStatus :" + status);
    mAudioPlayerStatus = status;
    if (mAudioPlayerStatusListener != null) {
      mAudioPlayerStatusListener.onPlayerStatusChanged(mAudioPlayerStatus);
    }
  }

  /**
   * Finds the current item by reference and falls back to index 0 when it is missing. Any item
   * except the last advances with next(true). On the last item, or with an empty list, the player
   * is released, the current item is cleared and the error listener gets (-2, 0). Example: with
   * three items and the current item at index 2, 2 < 2 is false, so the error path runs.
   */
  private void exceptionHandle() {
    DebugLog.log("AudioMediaPlayerThread exceptionHandle()");
    int posi = 0;
    for (int i = 0; i < mAudioList.size(); i++) {
      if (mCurrentAudioFile == mAudioList.get(i)) {
        posi = i;
        break;
      }
    }
    if (posi < mAudioList.size() - 1) {
      next(true);
    } else {
      releaseMediaPlayer();
      mCurrentAudioFile = null;
      if (mAudioPlayerErrorListener != null) {
        mAudioPlayerErrorListener.onAudioError(-2, 0);
      }
      updatePlayerStatus(0);
    }
  }

  /**
   * Play media player.
   */
  private synchronized void playMediaPlayer() {
    // Reports status 1 even when the player was already playing. Without a player it does nothing
    // and reports nothing.
    if (mMediaPlayer != null) {
      if (!mMediaPlayer.isPlaying()) {
        mMediaPlayer.start();
      }
      updatePlayerStatus(1);
    }
  }

  /**
   * Pause media player.
   */
  private synchronized void pauseMediaPlayer() {
    if (mMediaPlayer != null) {
      if (mMediaPlayer.isPlaying()) {
        mMediaPlayer.pause();
      }
      updatePlayerStatus(2);
    }
  }

  /**
   * Release media player.
   */
  private synchronized void releaseMediaPlayer() {
    // Uses mMediaPlayer itself as the loop variable to stop and release every player in
    // mPlayerList, then sets it to null. That null makes the next load clear the list and create a
    // fresh player.
    if (mMediaPlayer != null) {
      if (mPlayerList.size() > 0) {
        for (int i = 0; i < mPlayerList.size(); i++) {
          mMediaPlayer = mPlayerList.get(i);
          if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
          }
          mMediaPlayer.release();
        }
      }
      mMediaPlayer = null;
      updatePlayerStatus(0);
    }
  }

  /**
   * Stop media player.
   */
  private synchronized void stopMediaPlayer() {
    // Pauses and then stops, but only while playing. An IllegalStateException from the player is
    // logged, and status 3 is still reported whenever a player exists.
    if (mMediaPlayer != null) {
      try {
        if (mMediaPlayer.isPlaying()) {
          mMediaPlayer.pause();
          mMediaPlayer.stop();
        }
      } catch (IllegalStateException e) {
        DebugLog.log(e);
      }
      updatePlayerStatus(3);
    }
  }

  /**
   * Interrupt audio player thread.
   */
  private final void interruptAudioPlayerThread() {
    // Stop and reset run under the controller lock, so they cannot fall between the worker's reset
    // and prepareAsync. The thread is interrupted after the lock is released, and its interrupt
    // override also clears mPlayNextAfterException and closes any open file stream.
    synchronized (this) {
    if (mMediaPlayer != null) {
      stopMediaPlayer();
      mMediaPlayer.reset();
    }
    }
    if (mCurrentAudioMediaPlayerThread != null) {
      mCurrentAudioMediaPlayerThread.interrupt();
    }
  }

  /**
   * Playback.
   */
  private void playback() {
    // Resumes in place only when a worker thread exists and the status is 2 (paused). In any other
    // case it reloads the current item from the start, and with no current item it does nothing.
    if (mCurrentAudioMediaPlayerThread != null &&
            mAudioPlayerStatus == 2) {
      playMediaPlayer();
    } else if (mCurrentAudioFile != null) {
      playback(mCurrentAudioFile);
    }
  }

  /**
   * Playback.
   *
   * @param file the file
   */
  private void playback(FileItem file) {
    // Removing the pending play, notification and next runnables before reposting means several
    // quick calls within 100 ms load only the file from the last call.
    if (mCurrentAudioMediaPlayerThread != null) {
      interruptAudioPlayerThread();
    }
    mCurrentAudioFile = file;
    mAudioPlayerHandler.removeCallbacks(playRunnable);
    mAudioPlayerHandler.removeCallbacks(updateNotificationRunnable);
    mAudioPlayerHandler.removeCallbacks(nextRunnable);
    updatePlayerStatus(4);
    mAudioPlayerHandler.postDelayed(playRunnable, 100L);
  }

  /**
   * A file with the extension "ape", in any letter case, is not loaded. Instead the
   * unsupported-format message shows a toast and, one second later, advances with next(true).
   * Status 4 and the seek position are set only for other files.
   */
  private void playback(FileItem file, final int pos) {
    if (mCurrentAudioMediaPlayerThread != null) {
      interruptAudioPlayerThread();
    }
    mCurrentAudioFile = file;
    mAudioPlayerHandler.removeCallbacks(playRunnable);
    mAudioPlayerHandler.removeCallbacks(updateNotificationRunnable);
    mAudioPlayerHandler.removeCallbacks(nextRunnable);
    if (mCurrentAudioFile.getExtention().equalsIgnoreCase("ape")) {
        mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
    } else {
        updatePlayerStatus(4);
        mPlayThenSeekPos = pos;
        mAudioPlayerHandler.postDelayed(playRunnable, 100L);
    }
  }

  /**
   * Clears every runnable this class posts except nextRunnable. playRunnable calls it when it
   * replaces an existing worker thread.
   */
  private void removeAllCallbacks() {
    if (mAudioPlayerHandler != null) {
      mAudioPlayerHandler.removeCallbacks(playRunnable);
      mAudioPlayerHandler.removeCallbacks(errorHandlingRunnable);
      mAudioPlayerHandler.removeCallbacks(deactivateRunnable);
      mAudioPlayerHandler.removeCallbacks(activateRunnable);
      mAudioPlayerHandler.removeCallbacks(startPlayRunnable);
      mAudioPlayerHandler.removeCallbacks(noNetworkHandlingRunnable);
      mAudioPlayerHandler.removeCallbacks(playThenSeekRunnable);
      mAudioPlayerHandler.removeCallbacks(updateNotificationRunnable);
    }
  }

  /**
   * Get random index of playlist.
   *
   * @return random index of playlist
   */
  private int getRandomIndex() {
    // Returns a uniform index in [0, size), which can be the current item's index. Random.nextInt
    // throws on a size of 0, and next() and previous() return before reaching here when the list
    // is empty.
    Random generator = new Random();
    int index = generator.nextInt(mAudioList.size());
    int tmpIndex = 0;
    for (int i = tmpIndex; i < mAudioList.size(); i++) {
      if (mCurrentAudioFile == mAudioList.get(i)) {
        tmpIndex = i;
        break;
      }
    }
    DebugLog.log("Random index: " + index);
    return index;
  }

  /**
   * Returns true when the session's server (null without a session) needs no network check, or
   * when a network is available.
   */
  private boolean testNetworkConnective() {
    QCL_Server server = null;
    if (mSession != null) {
      server = mSession.getServer();
    }
    if (!QBW_NetworkUtil.needCheckNetwork(server) || QCL_NetworkCheck.networkIsAvailable(mContext)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Inserts addList in its own order starting at position. A negative position becomes 0, and any
   * other position is clamped to the list size, so Integer.MAX_VALUE appends. Example: a list of 3
   * with position MAX_VALUE inserts the new items at indexes 3, 4 and so on.
   */
  private void addToPlayList(ArrayList<FileItem> addList, int position) {
    int addSize = addList.size();

    int playListSize = 0;
    if (position < 0) {
      position = 0;
    } else if (mAudioList != null) {
      playListSize = mAudioList.size();
    }

    ensurePlayListCapacity(playListSize + addSize);

    if (position > playListSize) {
      position = playListSize;
    }

    for (int i = 0; i < addSize; i++) {
      mAudioList.add(position + i, addList.get(i));
    }
  }

  /**
   * Creates the list when it is null and reserves room for size elements, so the inserts that
   * follow do not grow it one at a time.
   */
  private void ensurePlayListCapacity(int size) {
    if (mAudioList == null) {
      mAudioList = new ArrayList<FileItem>();
    }
    if (size > mAudioList.size()) {
      mAudioList.ensureCapacity(size);
    }
  }

  private void notifyChange(int changeType) {
    if (mAudioPlayerStatusListener != null) {
      mAudioPlayerStatusListener.notifyChange(changeType);
    }
  }

  /**
   * Plays the item at pos and wraps to index 0 when pos is past the end. A negative pos or an
   * empty list stops playback instead. deletePlaylistItems calls it with the index of the removed
   * item, which now holds the item that followed it.
   */
  private void playItem(int pos) {
    if (mAudioList.size() > 0) {
      if (pos >= 0) {
        if (pos < mAudioList.size()) {
          playback(mAudioList.get(pos));
        } else {
          playback(mAudioList.get(0));
        }
      } else {
        stopMediaPlayer();
      }
    } else {
      stopMediaPlayer();
    }
  }

  @Override
  public void play() {
    playback();
  }

  @Override
  public void play(FileItem file) {
    playback(file);
  }

  @Override
  public void play(FileItem file, final int pos) {
    playback(file, pos);
  }

  @Override
  public void pause() {
    pauseMediaPlayer();
  }

  @Override
  public void stop() {
    stopMediaPlayer();
  }

  /**
   * Mirrors next(). Repeat mode 3 always replays the current item, shuffle picks a random index,
   * and otherwise the item before the current one plays. At index 0, mode 2 wraps to the last item
   * and any other mode stops. An item missing from the list counts as index 0, and exceptions are
   * logged and swallowed.
   */
  @Override
  public void previous() {
    if (mAudioList == null || mAudioList.size() == 0)
      return;
    FileItem previousAudioItem;
    try {
      int posi = 0;
      for (int i = 0; i < mAudioList.size(); i++) {
        if (mCurrentAudioFile == mAudioList.get(i)) {
          posi = i;
          break;
        }
      }
      if (mAudioList.size() > 0 && posi == mAudioList.size()) {
        DebugLog.log("cannot find correct index");
      }
      DebugLog.log("Current Audio Index: " + posi);
      if (mCurrentAudioFile != null && mCurrentAudioFile.getName() != null) {
        DebugLog.log("Audio List Size: " + mAudioList.size());
      }
      if (mCurrentAudioLoopStatus == 3) {
        previousAudioItem = mAudioList.get(posi);
      } else if (mCurrentShuffleStatus == 1) {
        int randomIndex = getRandomIndex();
        previousAudioItem = mAudioList.get(randomIndex);
      } else if (posi - 1 >= 0) {
        previousAudioItem = mAudioList.get(posi - 1);
      } else {
        if (mCurrentAudioLoopStatus == 2) {
          previousAudioItem = mAudioList.get(mAudioList.size() - 1);
        } else {
          stop();
          return;
        }
      }
      if (previousAudioItem != null) {
        DebugLog.log("Previous Audio File: " + previousAudioItem.getName());
      }
      play(previousAudioItem);
    } catch (Exception e) {
      DebugLog.log("Exception: " + e.toString());
    }
  }

  /**
   * currentPlayFinished is true from the completion callback, exceptionHandle and nextRunnable,
   * and false from the public next(). A current item that is not in the list counts as index 0.
   * Example: with three items and the current item at index 1, index 2 plays, and from index 2
   * mode 2 wraps to index 0.
   */
  private void next(boolean currentPlayFinished) {
    if (mAudioList == null || mAudioList.size() == 0)
      return;
    FileItem nextAudioItem;
    try {
      int posi = 0;
      for (int i = 0; i < mAudioList.size(); i++) {
        if (mCurrentAudioFile == mAudioList.get(i)) {
          posi = i;
          break;
        }
      }
      if (mAudioList.size() > 0 && posi == mAudioList.size()) {
        DebugLog.log("cannot find correct index");
      }
      DebugLog.log("Current Audio Index: " + posi);
      if (mCurrentAudioFile != null && mCurrentAudioFile.getName() != null) {
        DebugLog.log("Current Audio File: " + mCurrentAudioFile.getName());
        DebugLog.log("Audio List Size: " + mAudioList.size());
      }
      // Repeat mode 3 replays the same item unless the track ended or failed, and shuffle 1 picks
      // any index, which may be the current one. At the end of the list, mode 2 wraps to index 0. Otherwise playback stops
      // only when the track itself finished, so a user next() on the last item does nothing.
      if (mCurrentAudioLoopStatus == 3 && !currentPlayFinished) {
        nextAudioItem = mAudioList.get(posi);
      } else if (mCurrentShuffleStatus == 1) {
        int randomIndex = getRandomIndex();
        nextAudioItem = mAudioList.get(randomIndex);
      } else if (posi < mAudioList.size() - 1) {
        nextAudioItem = mAudioList.get(posi + 1);
      } else {
        if (mCurrentAudioLoopStatus == 2) {
          nextAudioItem = mAudioList.get(0);
        } else {
          if (currentPlayFinished)
            stopMediaPlayer();
          return;
        }
      }
      if (nextAudioItem != null) {
        DebugLog.log("Next Audio File: " + nextAudioItem.getName());
      }
      play(nextAudioItem);
    } catch (Exception e) {
      DebugLog.log("Exception: " + e.toString());
    }
  }

  @Override
  public void next() {
    next(false);
  }

  @Override
  public void reset() {
    // Stops playback first, and clearPlaylist then interrupts the worker. Cancelling the session
    // request keeps a pending request from finishing after the reset.
    stopMediaPlayer();
    mCurrentAudioFile = null;
    clearPlaylist();
    if (mCommandResultController != null) {
      mCommandResultController.cancel();
      mCommandResultController = null;
    }
    updatePlayerStatus(0);
  }

  /**
   * Applies looping to an existing player at once. Every new load applies it again from
   * mCurrentAudioLoopStatus.
   */
  @Override
  public void setRepeatMode(int status) {
    mCurrentAudioLoopStatus = status;
    if (mMediaPlayer != null) {
      if (mCurrentAudioLoopStatus == 3) {
        mMediaPlayer.setLooping(true);
      } else {
        mMediaPlayer.setLooping(false);
      }
    }
  }

  @Override
  public void setShuffleMode(int status) {
    mCurrentShuffleStatus = status;
  }

  @Override
  public void setPlayerStatusListener(MediaPlayerStatusListener mediaPlayerStatusListener) {
    this.mAudioPlayerStatusListener = mediaPlayerStatusListener;
  }

  @Override
  public void setErrorListener(AudioErrorListener audioErrorListener) {
    this.mAudioPlayerErrorListener = audioErrorListener;
  }

  @Override
  public int getPlayerStatus() {
    return this.mAudioPlayerStatus;
  }

  @Override
  public int getPlayBackStatus() {
    return 0;
  }

  @Override
  public void initStatus() {

  }

  @Override
  public void deinitStatus() {

  }

  /**
   * Has a side effect: when there is no current item and the status is 0 or 3, the first playlist
   * item becomes current, so a later play() starts there.
   */
  @Override
  public FileItem getCurrentPlaybackFile() {
    DebugLog.log("  audiostreaming >>>>>>getCurrentPlaybackFile");
    if (mCurrentAudioFile == null && mAudioList.size() > 0 &&
        (mAudioPlayerStatus == 0 ||
            mAudioPlayerStatus == 3)) {
      mCurrentAudioFile = mAudioList.get(0);
    }
    return mCurrentAudioFile;
  }

  @Override
  public String getCurrentPlaybackPath() {
    return null;
  }

  @Override
  public String getCurrentPlaybackTitle() {
    return null;
  }

  /**
   * Interrupts the worker even when the list is null, so a load in progress is abandoned in both
   * cases.
   */
  @Override
  public void clearPlaylist() {
    if (mAudioList != null) {
      mAudioList.clear();
      mCurrentAudioFile = null;
    }
    interruptAudioPlayerThread();
  }

  /**
   * Clamps the target to [0, getDuration()] and casts it to int. getDuration() is 0 unless the
   * player is playing or paused (status 2), so seek(5000) during a load seeks to 0 and returns 0.
   * Without a player it returns 0 and does nothing.
   */
  @Override
  public long seek(long whereto) {
    if (mMediaPlayer != null) {
      if (whereto < 0)
        whereto = 0;
      if (whereto > getDuration())
        whereto = getDuration();
      mMediaPlayer.seekTo((int) whereto);
      return whereto;
    }
    return 0;
  }

  @Override
  public boolean canSeek() {
    return true;
  }

  @Override
  public int getRepeatMode() {
    return mCurrentAudioLoopStatus;
  }

  @Override
  public int getShuffleMode() {
    return mCurrentShuffleStatus;
  }

  /**
   * Action 1 inserts after the current item. If the current item is last, the items are appended.
   * If there is no current item, or it is not in the list, posi stays -1 and the items go in at
   * index 0. With a null list, action 1 adds nothing. Action 0 inserts at the front and any other
   * action appends. Listeners get change type 65536 in every case.
   */
  @Override
  public void addPlaylistItems(ArrayList<FileItem> playlist, int action) {

    synchronized (this) {
      if (action == 1) {
        int posi = -1;
        if (mAudioList != null) {
          if (mCurrentAudioFile != null) {
            for (int i = 0; i < mAudioList.size(); i++) {
              if (mCurrentAudioFile == mAudioList.get(i)) {
                posi = i;
                break;
              }
            }
          }
          if (posi + 1 < mAudioList.size()) {
            addToPlayList(playlist, posi + 1);
          } else if (mAudioList.size() == 0) {
            addToPlayList(playlist, 0);
          } else {
            addToPlayList(playlist, Integer.MAX_VALUE);
          }
        }
      } else if (action == 0) {
        addToPlayList(playlist, 0);
      } else {
        addToPlayList(playlist, Integer.MAX_VALUE);
      }
      notifyChange(65536);
    }
  }

  /**
   * Removes every reference-equal match and walks backwards, so each removal leaves the indexes
   * still to be checked unchanged. When the removed item was the current one, playItem(i) starts
   * the item that followed it, or index 0 when it was last. An emptied list goes through
   * clearPlaylist.
   */
  @Override
  public void deletePlaylistItems(ArrayList<FileItem> delItem) {
    synchronized (this) {
      if (delItem != null && delItem.size() > 0) {
        for (FileItem tmp : delItem) {
          for (int i = mAudioList.size() - 1; i >= 0; i--) {
            if (tmp == mAudioList.get(i)) {
              mAudioList.remove(i);
              if (tmp == mCurrentAudioFile) {
                playItem(i);
              }
            }
          }
        }
      }
      if (mAudioList.size() == 0) {
        clearPlaylist();
      }
    }
  }

  @Override
  public ArrayList<FileItem> getPlaylist() {
    return mAudioList;
  }

  /**
   * Reads the duration only while playing or paused (status 2), because the player may not be
   * prepared otherwise. Any other state, or an exception, gives 0.
   */
  @Override
  public int getDuration() {
    int duration = 0;
    try {
      if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || mAudioPlayerStatus == 2)) {
        duration = mMediaPlayer.getDuration();
      }
    } catch (Exception e) {
      DebugLog.log(e);
    }
    return duration;
  }

  @Override
  public long getDurationWithAppendOffset() {
    return 0;
  }

  /**
   * Uses the same guard as getDuration and returns 0 outside the playing or paused states and on
   * any exception.
   */
  @Override
  public int getCurrentPosition() {
    int current_time = 0;
    try {
      if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || mAudioPlayerStatus == 2)) {
        current_time = mMediaPlayer.getCurrentPosition();
      }
    } catch (Exception e) {
      DebugLog.log(e);
    }
    return current_time;
  }

  @Override
  public long getPositionWithAppendOffset() {
      return 0;
  }

  @Override
  public void changeAudioListData(int position, FileItem item) {
    // List.set throws IndexOutOfBoundsException when position is outside the current list.
    if (mAudioList != null)
      mAudioList.set(position, item);
  }

  /**
   * Clamps the value to [0, stream maximum] and sets the music stream with no flags. Example: with
   * a maximum of 15, 20 becomes 15 and -3 becomes 0.
   */
  @Override
  public void setVolume(int vol) {
    int max_volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    if (vol > max_volume) {
      vol = max_volume;
    } else if (vol < 0) {
      vol = 0;
    }
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
  }

  @Override
  public int getMaxVolume() {
    return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  @Override
  public int getCurrentVolume() {
    return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  @Override
  public boolean isPlaying() {
    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
      return true;
    }
    return false;
  }

  /**
   * Runnables of this class.
   */
  Runnable errorHandlingRunnable = new Runnable() {
    @Override
    public void run() {
      if (mPlayNextAfterException) {
        exceptionHandle();
      }
    }
  };
  /**
   * Posted for non-https loads. https loads set status 10 directly from the worker thread instead.
   */
  Runnable deactivateRunnable = new Runnable() {
    public void run() {
      updatePlayerStatus(4);
    }
  };
  Runnable activateRunnable = new Runnable() {
    public void run() {
      updatePlayerStatus(5);
      DebugLog.log(" activateRunnable = new Runnable() PLAYER_STATUS_PREPARED !!!");
    }
  };
  /**
   * Posted after activateRunnable, so status 1 follows 5. A failed start goes to exceptionHandle
   * and drops the pending seek. Otherwise it seeks to the pending position clamped to the
   * duration, or to 0 when none is pending. Example: 90000 with a duration of 60000 seeks to
   * 60000.
   */
  Runnable startPlayRunnable = new Runnable() {
    public void run() {
      updatePlayerStatus(1);
      int pos = 0;
      if (mMediaPlayer != null) {
        if (mMediaPlayer.isPlaying() == false) {
          try {
            mMediaPlayer.start();
          } catch (Exception e) {
            DebugLog.logE("playUrl mediaplayer: start() error");
            DebugLog.log(e);
            exceptionHandle();
            mPlayThenSeekPos = -1;
            return;
          }
        } else {
          DebugLog.log("playUrl Media player is playing");
        }
        if (mPlayThenSeekPos >= 0) {
          if (mPlayThenSeekPos > getDuration()) {
            pos = getDuration();
          } else {
            pos = mPlayThenSeekPos;
          }
        }
        mPlayThenSeekPos = -1;
        mMediaPlayer.seekTo(pos);
      } else {
        updatePlayerStatus(0);
        DebugLog.log("Media player: null and do nothing");
      }
    }
  };
  /**
   * Pauses and drops the thread reference, so a later play() fails the thread-not-null check and
   * reloads the file instead of resuming. After reporting status 2 it also sends 42 straight to
   * the listener without storing it.
   */
  Runnable noNetworkHandlingRunnable = new Runnable() {
    @Override
    public void run() {
      if (mMediaPlayer != null) {
        if (mMediaPlayer.isPlaying()) {
          mMediaPlayer.pause();
        }
      }
      mCurrentAudioMediaPlayerThread = null;
      updatePlayerStatus(2);
      if (mAudioPlayerStatusListener != null) {
        mAudioPlayerStatusListener.onPlayerStatusChanged(42);
      }
    }
  };
  /**
   * Uses the same clamp-and-consume seek as startPlayRunnable, but does not start the player.
   */
  Runnable playThenSeekRunnable = new Runnable() {
    @Override
    public void run() {
      if (mMediaPlayer != null) {
        int pos = 0;
        if (mPlayThenSeekPos < 0)
          pos = 0;
        else {
          if (mPlayThenSeekPos > getDuration())
            pos = getDuration();
          else
            pos = mPlayThenSeekPos;
        }
        mPlayThenSeekPos = -1;
        mMediaPlayer.seekTo(pos);
      }
    }
  };
  /**
   * When a worker thread already exists, it clears all pending callbacks first. With no current
   * item it falls back to the first playlist item, and with an empty list no thread starts.
   */
  Runnable playRunnable = new Runnable() {
    @Override
    public void run() {
      if (mCurrentAudioMediaPlayerThread != null) {
        removeAllCallbacks();
        mCurrentAudioMediaPlayerThread = null;
      }

      if (mCurrentAudioFile != null) {
        mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
      } else if (mAudioList != null && mAudioList.size() > 0) {
        mCurrentAudioFile = mAudioList.get(0);
        mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
      }

      if (mCurrentAudioMediaPlayerThread != null) {
        mCurrentAudioMediaPlayerThread.start();
      }
    }
  };
  /**
   * Posted 3.5 s after each load. It tells the listener 1 without changing mAudioPlayerStatus.
   */
  Runnable updateNotificationRunnable = new Runnable() {
    public void run() {
      if (mAudioPlayerStatusListener != null)
        mAudioPlayerStatusListener.onPlayerStatusChanged(1);
    }
  };
  /**
   * Returns true to report the error as handled, and posts the handling to the handler thread
   * instead of running it on the callback's thread.
   */
  private IMediaPlayer.OnErrorListener audioErrorEvent = new IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      DebugLog.logE("playUrl onError what:" + Integer.toString(what));
      DebugLog.logE("playUrl onError extra:" + Integer.toString(extra));
      mAudioPlayerHandler.post(errorHandlingRunnable);
      return true;
    }
  };
  /**
   * Posts the two runnables in this order, so listeners see status 5 before startPlayRunnable
   * reports 1.
   */
  private IMediaPlayer.OnPreparedListener audioPreparedEvent = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer player) {
      mAudioPlayerHandler.post(activateRunnable);

      mAudioPlayerHandler.post(startPlayRunnable);
    }
  };

  /**
   * Calls next(true) directly on the callback's thread, so the end of the list stops playback
   * instead of being ignored.
   */
  private IMediaPlayer.OnCompletionListener audioPlayCompletedEvent = new IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(IMediaPlayer player) {
      DebugLog.log("AudioMediaPlayerThread audioPlayCompletedEvent");
      next(true);
    }
  };
  private IMediaPlayer.OnBufferingUpdateListener audioBufferingUpdateEvent = new IMediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
      if (percent != 100) {
        DebugLog.log("Buffering " + percent + "%");
      }
    }
  };
  /**
   * Handles messages only on the main looper. The decoder-library code shows a debug toast, the
   * unsupported-format code shows a toast and schedules nextRunnable, and other codes, including
   * the Android-SDK decoder code sent by every load, do nothing.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        switch (msg.what) {
          case MESSAGE_DECODER_OPLAYERLIB:
            if (mContext != null) {
              DebugToast.show(mContext, "Decoder oplayer lib", Toast.LENGTH_LONG);
            }
            break;
          case MESSAGE_UNSUPPORT_FORMAT:
            if (mContext != null) {
              mToast = Toast
                  .makeText(mContext, R.string.currently_not_support_this_music_format, Toast.LENGTH_SHORT);
              mToast.show();
            }
            mAudioPlayerHandler.postDelayed(nextRunnable, 1000);
            break;
          default:
            break;
        }
      }
    }
  };
  /**
   * Cancels the unsupported-format toast and then skips ahead as if the track had finished.
   */
  Runnable nextRunnable = new Runnable() {
    @Override
    public void run() {
      mToast.cancel();
      next(true);
    }
  };

  public QCL_Session getSession() {
    return mSession;
  }

  public void setSession(QCL_Session session) {
    this.mSession = session;
  }

  public void setServerId(String id) {
    // A null or empty id leaves the previous id in place.
    if (id != null && !id.isEmpty()) {
      mServerId = id;
    }
  }

  @Override
  public void setHandlerCallback(Handler handler) {
  }

  private boolean isSupportRTT(FileItem audFile) {
    return false;
  }

  @Override
  public int getUrlCurrentOffset() {
    return -1;
  }

  @Override
  public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem item){
      return null;
  }

  @Override
  public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
    return null;
  }

  @Override
  public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem item, int size) {
    return null;
  }

  @Override
  public String generateDownloadUrlByPreference(QCL_Session session, FileItem item) {
    return null;
  }

  @Override
  public void onSelectQualityItem(final int index, final long percentage, boolean saveToLocal) {
  }

  @Override
  public FileItem resetToFirstPlaybackFile() {
    return null;
  }

  @Override
  public boolean isNowPlayinglistReady() {
    return true;
  }

  @Override
  public boolean isPlayerStatusReady() { return true;}

  @Override
  public void connectDevice(String serverName, String ipaddress) {
  }

  @Override
  public void disconnectDevice(String serverName, String ipaddress) {
  }

  @Override
  public void switchMultiZone() {

  }

  @Override
  public int getSlideDirection() {
      return 0;
  }


  public void retryToDownloadCacheFile() {
  }

  /** This mediaplayer will play audio file by mediaplayer */
  public class AudioMediaPlayerThread extends Thread {
    private FileItem currentAudioFile = null;
    FileInputStream fs = null;

    /**
     * Constructor of AudioMediaPlayerThread.
     *
     * @param file the file
     */
    public AudioMediaPlayerThread(FileItem file) {
      currentAudioFile = file;
    }

    /**
     * Destroy.
     */
    public void destroy() {
      // Releases the controller's shared players, not a player of this thread's own.
      releaseMediaPlayer();
    }

    /**
     * Interrupt.
     */
    @Override
    public void interrupt() {
      // The flag is cleared before the interrupt so that an error this load posts afterwards does
      // not advance the playlist, and closing the stream frees a local file that is still open.
      mPlayNextAfterException = false;
      super.interrupt();
      DebugLog.log("AudioMediaPlayerThread interrupt()");
      closeFS();
    }

    /**
     * Close input stream.
     */
    private void closeFS() {
      if (fs != null) {
        try {
          fs.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Play.
     */
    private void play() {
      if (currentAudioFile != null && !currentAudioFile.equals("")) {
        String playUrl = "";
        boolean useStandardPlayer = false; // Android player
        boolean isLocal = false;
        QCL_Server server = null;
        if (currentAudioFile != null) {
          // For remote items the path is used as the URL. An empty path ends the load without any
          // status change.
          playUrl = currentAudioFile.getPath();
        }
        if (playUrl.equals("")) {
          return;
        }
        // getting local music
        if (CommonResource.isLocalFile(playUrl) == true) {
          // Local files are played from the directory path joined to the name. Example: path
          // "/sdcard/Music" and name "a.mp3" give "/sdcard/Music/a.mp3".
          playUrl = currentAudioFile.getPath() + "/" + currentAudioFile.getName();
          isLocal = true;
        }
        else if(CommonResource.isFromSharelink(playUrl) == true){
          // Share-link URLs skip the session and host rewriting below, and their server id is
          // white-listed before an https rewrite.
          useStandardPlayer = true;
        }

        DebugLog.log("AudioMediaPlayerThread play()");
        mPlayNextAfterException = true;
        DebugLog.log("playAudio URL: " + playUrl);

        try {

          // Only non-local, non-share-link URLs that contain "http" are refreshed. Without a
          // usable network, noNetworkHandlingRunnable pauses and the load ends.
          if(isLocal == false &&playUrl.contains("http") && useStandardPlayer == false)
          {
              if(!testNetworkConnective())
              {
                  mAudioPlayerHandler.post(noNetworkHandlingRunnable);
                  return;
              }

              // Finds the "&sid=" parameter up to the next "&". Example: in "...&sid=abc&x=1",
              // oldUrl is "&sid=abc", and it is replaced by "&sid=" plus the sid of a freshly
              // acquired session. Acquiring the session replaces mSession.
              int startIndex = playUrl.isEmpty() ? -1 : playUrl.indexOf("&sid=");

              if (startIndex >= 0) {
                  int endIndex = playUrl.indexOf("&", startIndex + 1);
                  String oldUrl = (endIndex > 0) ? playUrl.substring(startIndex, endIndex) : playUrl.substring(startIndex);

                  server = null;
                  if (mSession != null) {
                      server = mSession.getServer();
                  }

                  if(server != null) {
                      if (mCommandResultController != null) {
                          mCommandResultController.cancel();
                          mCommandResultController = null;
                      }
                      mCommandResultController = new QBW_CommandResultController();
                      mSession = QBW_SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);

                      if (mSession.getSid() != null && !mSession.getSid().isEmpty()) {
                          String newUrl = "&sid=" + mSession.getSid();

                          if (!oldUrl.isEmpty() && !newUrl.isEmpty()) {
                              playUrl = playUrl.replace(oldUrl, newUrl);
                          }
                      }
                  }
              }

              startIndex = playUrl.isEmpty() ? -1 : playUrl.indexOf("://");
              if(startIndex >= 0){
                  int endIndex = playUrl.indexOf("/", startIndex + 3);
                  String oldUrl = (endIndex > 0) ? playUrl.substring(startIndex, endIndex) : playUrl.substring(startIndex);
                  server = null;
                  if (mSession != null) {
                      server = mSession.getServer();
                  }

                  if(server != null) {
                      if (mCommandResultController != null) {
                          mCommandResultController.cancel();
                          mCommandResultController = null;
                      }
                      mCommandResultController = new QBW_CommandResultController();
                      mSession = QBW_SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);

                      server = mSession.getServer();
                      if (server != null && !server.getLastConnectAddr().isEmpty()
                              && !server.getLastConnectPort().isEmpty()) {
                          String newUrl = "://" + server.getLastConnectAddr() + ":" + server.getLastConnectPort();

                          DebugLog.log("playAudio URL 1: " + playUrl);
                          if (!oldUrl.isEmpty() && !newUrl.isEmpty()) {
                              playUrl = playUrl.replace(oldUrl, newUrl);
                          }

                          DebugLog.log("playAudio URL 2: " + playUrl);
                      }
                  }

              }
          }


          // https URLs set status 10 on this thread at once, while other URLs post status 4 to the
          // handler.
          if (playUrl.contains("https")) {
            updatePlayerStatus(10);
          } else {
            mAudioPlayerHandler.post(deactivateRunnable);
          }
          // A single player is created and kept at index 0 of mPlayerList. Later tracks reuse it
          // after reset() instead of building a new one. The controller's lock keeps the main
          // thread's stop, reset and release from landing between reset() and prepareAsync().
          synchronized (AudioPlayerController.this) {
          if (mMediaPlayer == null) {
            mPlayerList.clear();
            mPlayerList.add(QMediaPlayerFactory.getMediaPlayer(mContext, QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID));
          }else{
            mMediaPlayer.reset();
          }

          mMediaPlayer = mPlayerList.get(0);
          DebugLog.log("Using Media player");
          mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);

          if (isLocal) // local audio
          {
            int playerErr = 0;
            // The Android player is given the open stream's file descriptor. Any other player type
            // gets a file URL, but playerErr makes the code skip to next() instead of preparing
            // it.
            if (QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
              File audioFile = new File(playUrl);
              fs = new FileInputStream(audioFile);
              mMediaPlayer.setDataSource(fs.getFD());
            } else {
              playerErr = 1;
              String url = "file://" + playUrl;
              mMediaPlayer.setDataSource(url);
            }
            //Decode by standard media player
            if(playerErr == 0){
              mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
              mMediaPlayer.setOnCompletionListener(audioPlayCompletedEvent);
              mMediaPlayer.setOnPreparedListener(audioPreparedEvent);
              mMediaPlayer.setOnErrorListener(audioErrorEvent);
              mMediaPlayer.setOnBufferingUpdateListener(audioBufferingUpdateEvent);
              mMediaPlayer.prepareAsync();
              DebugLog.log("AudioMediaPlayerThread prepareAsync: ");
            } else {
              next();
            }
          } else { // DLNA or HTTP stream
            // An https URL is passed through the transfer-server rewrite on KitKat or later, when
            // no server id is set, or when a certificate is stored for the id. Share links first
            // add the id to the white list.
            if ((playUrl.startsWith("https") && (QCL_AndroidVersion.isKitKatOrLater() == true || mServerId.isEmpty()
                || (!mServerId.isEmpty() && CertificateHelper.getCertification(mServerId) != null)))) {
              if (useStandardPlayer) {
                //Put https url to white list when processing share link
                CertificateHelper.addWhiteList(mServerId);
              }

              DebugLog.log("1. playUrl: " + playUrl);
              playUrl = CommonResource.getUrlFromTransferHttpServer(mContext, playUrl, mServerId);
              DebugLog.log("2. playUrl: " + playUrl);
            }

            mMediaPlayer.setDataSource(playUrl);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(audioPlayCompletedEvent);
            mMediaPlayer.setOnPreparedListener(audioPreparedEvent);
            mMediaPlayer.setOnErrorListener(audioErrorEvent);
            mMediaPlayer.setOnBufferingUpdateListener(audioBufferingUpdateEvent);
            mMediaPlayer.prepareAsync();
            DebugLog.log("AudioMediaPlayerThread prepareAsync: ");
          }

          // Looping is applied after the data source is set, so repeat mode 3 holds for the new
          // track.
          if (mCurrentAudioLoopStatus == 3) {
            mMediaPlayer.setLooping(true);
          } else {
            mMediaPlayer.setLooping(false);
          }
          }

          mAudioPlayerHandler.postDelayed(updateNotificationRunnable, 3500);
        } catch (Exception e) {
          DebugLog.log(e);
          DebugLog.logE("playUrl AudioMediaPlayerThread Exception play audio");

          mAudioPlayerHandler.post(errorHandlingRunnable);
          closeFS();
        }
      }
    }

    /**
     * Gets the cache file.
     *
     * @param currentFile the current file
     * @return the cache file
     */
    private File getCacheFile(FileItem currentFile) {
      // Names the cache file by the SHA-256 hex of the item's path, so the same path always maps
      // to the same file in the cache directory.
      File cacheDir = QCL_StorageHelper.getCacheDirectory(mContext);
      String fileName = currentFile.getPath();
      fileName = HashUtil.computeSha256HexString(fileName);
      return new File(cacheDir.getPath(), fileName);
    }

    @Override
    public void run() {
      play();
    }
  }
}
