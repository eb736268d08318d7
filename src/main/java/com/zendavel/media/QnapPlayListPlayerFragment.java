/*
 * Plays one source at a time in a MediaPlayer and keeps a control overlay in step with it, or, in
 * multi-zone mode, only mirrors a remote player and forwards the user's commands to it.
 * Controllers call playLocation, changeLocation and the setters; open builds a MediaPlayer and
 * calls prepareAsync, and mPreparedListener then adds the subtitle tracks, seeks to the start
 * position, starts playback and reports onPlayerPlay. Position, length and play state are read
 * from the MediaPlayer only while mPrepared is true, and times move between stream time and media
 * time by adding or subtracting mOffset. View work runs on the main thread: updateViews and
 * showOverlay repost themselves from other threads, and a 500 ms loop refreshes the seek bar. An
 * open that comes before the view exists waits in mPendingOpen until onViewCreated runs it.
 */
package com.zendavel.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavel.media.component.SubtitleInfoItem;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The video player: plays a URL or local path through Android's MediaPlayer on a SurfaceView,
 * with a control bar (previous, play/pause, next, quality and subtitles, seek bar), SubRip
 * subtitles, and touch gestures that a DefaultPlayListPlayerPanel turns into seeks and volume.
 * The activity gets the user's commands and the player's events through IPlayerCallback.
 *
 * In multi-zone mode another device plays (a DLNA renderer, a Cast receiver): nothing plays here,
 * the controls send the user's commands to the callback, and the position, length, state and
 * volume shown are those the controller reports.
 *
 * Times are milliseconds. A stream can start at an offset into the media (a transcoded stream
 * opened at a seek point); the *WithAppendOffset methods add that offset.
 * Player states: 1 stopped, 2 playing, 3 paused, 24 nothing to play.
 */
public class QnapPlayListPlayerFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "QnapPlayListPlayerFragment - ";
    public static final int PLAYER_STATE_STOPPED = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    /**
     * While the state is NONE, updateViews keeps play/pause and the seek bar disabled.
     */
    public static final int PLAYER_STATE_NONE = 24;
    /**
     * Milliseconds the control bar stays up after showOverlay before mHideOverlayRunnable hides
     * it, unless it is kept or the fragment is in multi-zone mode.
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    /**
     * A touch is given one of these kinds at its first move past the touch slop and keeps that
     * kind until the finger is lifted.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;

    /**
     * Set by newInstance or, when the host context implements IPlayerCallback, in onAttach; click
     * handlers and player listeners call it directly.
     */
    private IPlayerCallback mCallback = null;
    /**
     * Turns swipes into seeks and volume changes; onAttach creates a default panel when none was
     * given and attaches it to this fragment.
     */
    private DefaultPlayListPlayerPanel mPanel = null;
    private String mUrl = "";
    private String mTitle = "";
    private String[] mQualityList = null;
    /**
     * mQualityIndex is the entry checked in the settings menu; mLastQualityIndex holds the entry
     * before the last menu pick, so resetQualityToLastSelectValue can go one step back.
     */
    private int mQualityIndex = 0;
    private int mLastQualityIndex = 0;
    /**
     * Every read and write takes the lock on this list, and readers work on a copy taken under the
     * lock.
     */
    private final ArrayList<SubtitleInfoItem> mSubtitles = new ArrayList<SubtitleInfoItem>();
    /**
     * Index into mSubtitles of the shown subtitle, -1 for off.
     */
    private int mSelectedSubtitle = -1;
    /**
     * Parallel to mSubtitles: entry i is the MediaPlayer track index of subtitle i, or -1 when
     * that file could not be added. Rebuilt by applySubtitles and cleared by releasePlayer.
     */
    private final ArrayList<Integer> mSubtitleTracks = new ArrayList<Integer>();

    private MediaPlayer mPlayer = null;
    /**
     * True only between onPrepared and releasePlayer.
     */
    private boolean mPrepared = false;
    /**
     * Set when open runs before the view exists; onViewCreated then opens mUrl at mStartPosition.
     */
    private boolean mPendingOpen = false;
    /**
     * Position in stream time, offset not included, that onPrepared seeks to.
     */
    private long mStartPosition = 0;
    /**
     * Time of the media where the current stream starts; the WithAppendOffset getters add it, and
     * seeks subtract it before reaching the player. The getters ignore it in multi-zone mode.
     */
    private long mOffset = 0;
    /**
     * Stream position saved when the player is released, so getPlayTime and a reopen from
     * play/pause continue from there.
     */
    private long mLastPosition = 0;
    private SurfaceHolder mSurfaceHolder = null;

    private int mPlayerState = PLAYER_STATE_NONE;
    private boolean mMultiZoneMode = false;
    private long mMultiZoneDuration = 0;
    private long mMultiZonePlayTime = 0;
    /**
     * Shown on the volume bar, which is visible only in multi-zone mode.
     */
    private int mVolume = 0;
    private boolean mVolumeEnabled = true;
    private boolean mLockSeek = false;
    private boolean mSeekCallback = false;
    private boolean mKeepOverlay = false;
    private boolean mPreviousEnabled = true;
    private boolean mNextEnabled = true;
    private boolean mPlayPauseEnabled = true;
    private boolean mSettingEnabled = true;
    private boolean mSeekBarEnabled = true;
    /**
     * While the user drags a bar, refreshes leave that bar's progress alone so the thumb does not
     * jump back under the finger.
     */
    private boolean mSeekBarTracking = false;
    private boolean mVolumeBarTracking = false;

    private View mRoot = null;
    private SurfaceView mSurfaceView = null;
    private View mOverlay = null;
    private TextView mTitleView = null;
    private TextView mTimeView = null;
    private TextView mLengthView = null;
    private TextView mSubtitleView = null;
    private TextView mInfoView = null;
    private SeekBar mSeekBar = null;
    private SeekBar mVolumeBar = null;
    private ImageButton mPreviousButton = null;
    private ImageButton mPlayPauseButton = null;
    private ImageButton mNextButton = null;
    private ImageButton mSettingButton = null;

    /**
     * mTouchX and mTouchY hold where the finger went down; mLastTouchY holds the Y of the last
     * move, so volume gets the change since that move while seek uses the whole move from the
     * start.
     */
    private float mTouchX = 0;
    private float mTouchY = 0;
    private float mLastTouchY = 0;
    private int mGesture = GESTURE_NONE;

    /**
     * Main-thread handler for the overlay and info timers, the 500 ms progress refresh, and the UI
     * work that showOverlay and updateViews pass over from other threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The fields are set directly on the new object; open runs here before onCreateView, so mRoot
     * is still null and it only records the URL and sets mPendingOpen for onViewCreated.
     */
    public static QnapPlayListPlayerFragment newInstance(IPlayerCallback callback, DefaultPlayListPlayerPanel panel,
                                                         String url, String title, String[] qualityList, int qualityIndex,
                                                         ArrayList<SubtitleInfoItem> subtitles) {
        QnapPlayListPlayerFragment fragment = new QnapPlayListPlayerFragment();
        fragment.mCallback = callback;
        fragment.mPanel = panel;
        fragment.setMedia(url, title, qualityList, qualityIndex, subtitles);
        if (url != null && url.length() > 0) {
            fragment.open(url, 0);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system made again has lost what newInstance gave it
        if (mCallback == null && context instanceof IPlayerCallback) {
            mCallback = (IPlayerCallback) context;
        }
        // Without a given panel, gestures get the default seek and volume behaviour; attach lets
        // the panel read times from this fragment and seek it.
        if (mPanel == null) {
            mPanel = new DefaultPlayListPlayerPanel();
        }
        mPanel.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold every view that onViewCreated looks up by id.
        return inflater.inflate(R.layout.qmp_playlist_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null mRoot marks the view as ready: open, updateViews, updateProgress and fitVideo
        // check it before touching views or starting a player.
        mRoot = view;
        mSurfaceView = (SurfaceView) view.findViewById(R.id.qmp_player_surface);
        mOverlay = view.findViewById(R.id.qmp_player_overlay);
        mTitleView = (TextView) view.findViewById(R.id.qmp_player_title);
        mTimeView = (TextView) view.findViewById(R.id.qmp_player_time);
        mLengthView = (TextView) view.findViewById(R.id.qmp_player_length);
        mSubtitleView = (TextView) view.findViewById(R.id.qmp_player_subtitle);
        mInfoView = (TextView) view.findViewById(R.id.qmp_player_info);
        mSeekBar = (SeekBar) view.findViewById(R.id.qmp_player_seekbar);
        mVolumeBar = (SeekBar) view.findViewById(R.id.qmp_player_volume);
        mPreviousButton = (ImageButton) view.findViewById(R.id.qmp_player_previous);
        mPlayPauseButton = (ImageButton) view.findViewById(R.id.qmp_player_play_pause);
        mNextButton = (ImageButton) view.findViewById(R.id.qmp_player_next);
        mSettingButton = (ImageButton) view.findViewById(R.id.qmp_player_settings);

        // surfaceCreated hands the holder to a player that was opened before the surface existed.
        mSurfaceView.getHolder().addCallback(this);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each control click restarts the hide timer, so the bar stays while the user
                // works with it.
                showOverlay();
                mCallback.previous();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
                mCallback.next();
            }
        });
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
                togglePlayPause();
            }
        });
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
                showSettingMenu(v);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the time label follows the drag; the seek happens once the thumb is
                // released.
                if (fromUser) {
                    mTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The hide timer stops during the drag; onStopTrackingTouch restarts it through
                // showOverlay.
                mSeekBarTracking = true;
                mHandler.removeCallbacks(mHideOverlayRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBarTracking = false;
                // Progress is media time, offset included, because updateProgress sets the bar's
                // max to getDurationWithAppendOffset.
                seekFromUser(seekBar.getProgress());
                showOverlay();
            }
        });
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mVolumeBarTracking = true;
                mHandler.removeCallbacks(mHideOverlayRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVolumeBarTracking = false;
                // The volume goes to the callback only once the drag ends, not at each step.
                mVolume = seekBar.getProgress();
                mCallback.changeVolumn(mVolume);
                showOverlay();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the player's root goes to onPlayerTouch, which consumes down,
                // move and up.
                return onPlayerTouch(event);
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size refits the surface; a move alone keeps the scale.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    fitVideo();
                }
            }
        });

        // Shows the fields set before the view existed, starts the progress loop, and then runs an
        // open that was waiting for the view.
        updateViews();
        showOverlay();
        mHandler.post(mProgressRunnable);
        if (mPendingOpen) {
            open(mUrl, mStartPosition);
        }
    }

    @Override
    public void onDestroyView() {
        // Read before releasePlayer, which clears mPrepared and drops the player; only a player
        // that was playing reports a stop.
        boolean playing = mPrepared && mPlayer.isPlaying();
        releasePlayer();
        if (playing) {
            mCallback.onPlayerStop();
        }
        // Removes the progress loop and every pending overlay and info timer; with mRoot null,
        // later updateViews and updateProgress calls return at once.
        mHandler.removeCallbacksAndMessages(null);
        mRoot = null;
        super.onDestroyView();
    }

    // ------------------------------------------------------------------ what the controllers call

    /** Plays the URL here. offset: the time of the media where the stream starts, -1 for none. */
    public void playLocation(String url, String title, String[] qualityList, int qualityIndex,
                             ArrayList<SubtitleInfoItem> subtitles, int offset) {
        // Leaving multi-zone mode makes the time getters read the local player again.
        mMultiZoneMode = false;
        setMedia(url, title, qualityList, qualityIndex, subtitles);
        // A negative offset, such as -1, becomes 0. Example: offset 60000 with the stream at 5000
        // ms shows 01:05.
        mOffset = Math.max(0, offset);
        open(url, 0);
    }

    /** Another device plays the URL; this player shows the state that param and the controller give. */
    public void playLocation(String url, String title, String[] qualityList, int qualityIndex, MultiZoneParam param) {
        // A null subtitle list keeps the current subtitles, because setMedia replaces them only
        // when given a list.
        setMedia(url, title, qualityList, qualityIndex, null);
        enableMultiZoneMode(param);
    }

    /**
     * Opens another source of the same media (another quality, a transcoded stream). With seek the
     * source starts from its beginning and is played from position; without, the source itself
     * starts at position of the media.
     */
    public void changeLocation(String url, long position, boolean seek) {
        // Example: position 90000 with seek opens the source at 0 and onPrepared seeks to 90000;
        // without seek the offset becomes 90000 and playback starts at the start of the stream,
        // shown as 01:30.
        if (seek) {
            mOffset = 0;
            open(url, position);
        } else {
            mOffset = Math.max(0, position);
            open(url, 0);
        }
    }

    public void stop() {
        // releasePlayer saves the position first; clearing it afterwards makes a later play from
        // togglePlayPause start at 0.
        releasePlayer();
        mLastPosition = 0;
        mPlayerState = PLAYER_STATE_STOPPED;
        updateViews();
    }

    public void pause() {
        // Only a prepared player that is playing is paused, so a call before prepare or a repeated
        // call does nothing and sends no onPlayerPause.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayerState = PLAYER_STATE_PAUSED;
            updateViews();
            mCallback.onPlayerPause();
        }
    }

    /** A seek asked for by the activity, at a time of the media. */
    public void seekFromOutside(long time) {
        // Takes the same path as a user seek, so the lock, the offset and the multi-zone rules all
        // apply.
        seekFromUser(time);
    }

    public long getPlayTime() {
        // Stream time without the offset: the controller's value in multi-zone mode, the player's
        // while prepared, otherwise the saved or start position.
        if (mMultiZoneMode) {
            return mMultiZonePlayTime;
        }
        if (mPrepared) {
            return mPlayer.getCurrentPosition();
        }
        return mLastPosition;
    }

    public long getDuration() {
        if (mMultiZoneMode) {
            return mMultiZoneDuration;
        }
        if (mPrepared) {
            // MediaPlayer can report -1 when the length is not known; that becomes 0.
            return Math.max(0, mPlayer.getDuration());
        }
        return 0;
    }

    public long getPlayTimeWithAppendOffset() {
        // The controller's times already count from the start of the media, so no offset is added
        // in multi-zone mode.
        return mMultiZoneMode ? getPlayTime() : getPlayTime() + mOffset;
    }

    public long getDurationWithAppendOffset() {
        long duration = getDuration();
        // An unknown length stays 0, so the seek bar and the panel treat it as unknown instead of
        // showing just the offset. Example: length 1200000 with offset 60000 gives 1260000.
        return (mMultiZoneMode || duration <= 0) ? duration : duration + mOffset;
    }

    /** The time of the media where the playing stream starts; -1 for none. */
    public void updateSeekOffset(int offset) {
        // -1 becomes 0, meaning no offset.
        mOffset = Math.max(0, offset);
        updateViews();
    }

    /** lockSeek: no seeking at all; seekCallback: seeks go to the callback, which opens a new stream. */
    public void updateSeekControl(boolean lockSeek, boolean seekCallback) {
        mLockSeek = lockSeek;
        mSeekCallback = seekCallback;
        updateViews();
    }

    public void setPlayerState(int state) {
        // Only the shown state changes; the local player is not started or stopped here.
        mPlayerState = state;
        updateViews();
    }

    public void enableMultiZoneMode(MultiZoneParam param) {
        // Playback here ends first; releasePlayer saves the position, but from now on the getters
        // read the values from param.
        releasePlayer();
        mMultiZoneMode = true;
        mOffset = 0;
        mMultiZoneDuration = param.getDuration();
        mMultiZonePlayTime = param.getPlayTime();
        mVolume = param.getVolume();
        updateViews();
    }

    public void disableMultiZoneMode() {
        // Only the flag changes and nothing is opened again, so the getters fall back to the saved
        // position and a length of 0 until a source is opened.
        mMultiZoneMode = false;
        updateViews();
    }

    /** While casting nothing plays here: the controls drive the Cast receiver. */
    public void updateChromecastUIStatus(boolean casting) {
        // Ending casting does not open anything here.
        if (casting) {
            releasePlayer();
        }
        mMultiZoneMode = casting;
        updateViews();
    }

    public void updateMultiZonePlayTime(long playTime) {
        mMultiZonePlayTime = playTime;
        updateViews();
    }

    public void setVolumeSeekBarValue(int volume) {
        // Sets only the value shown on the bar; the device volume is not changed.
        mVolume = volume;
        updateViews();
    }

    public void enableVolumeControl(boolean enable) {
        mVolumeEnabled = enable;
        updateViews();
    }

    public void updatePlayerTitle(String title) {
        mTitle = (title == null) ? "" : title;
        updateViews();
    }

    /** keep: the control bar stays on screen; otherwise it hides after a few seconds. */
    public void showControlBarLayout(boolean keep) {
        mKeepOverlay = keep;
        showOverlay();
    }

    public void showOverlay() {
        // Views may only be changed on the main thread; a call from another thread is posted and
        // runs there later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(mShowOverlayRunnable);
            return;
        }
        // Removing the pending hide first means each call restarts the full timeout instead of
        // stacking timers.
        mHandler.removeCallbacks(mHideOverlayRunnable);
        if (mOverlay == null) {
            return;
        }
        if (mOverlay.getVisibility() != View.VISIBLE) {
            mOverlay.setVisibility(View.VISIBLE);
            // The control bar and the activity's action bar are shown together.
            mCallback.hideActionBar(false);
        }
        // With keep set or in multi-zone mode no hide is scheduled, and a tap in onPlayerTouch
        // does not hide the bar either.
        if (!mKeepOverlay && !mMultiZoneMode) {
            mHandler.postDelayed(mHideOverlayRunnable, OVERLAY_TIMEOUT);
        }
    }

    public void resetQualityToLastSelectValue() {
        // Goes back to the entry checked before the last menu pick; only one step back is kept.
        mQualityIndex = mLastQualityIndex;
    }

    /**
     * Adds a subtitle file for the next source opened. A call with isDefault starts a new set,
     * with that subtitle shown; an empty path with isDefault leaves no subtitles.
     */
    public void setImportSubtitle(String path, String name, boolean isDefault) {
        synchronized (mSubtitles) {
            if (isDefault) {
                // Example: calls with (a, default) then (b, not default) leave [a, b] with a
                // shown; a later (c, default) leaves only [c], shown.
                mSubtitles.clear();
                mSelectedSubtitle = -1;
            }
            if (path != null && path.length() > 0) {
                SubtitleInfoItem item = new SubtitleInfoItem();
                item.setSubtitleFilePath(path);
                // Without a name, the file name of the path is shown in the menu.
                item.setSubtitleDisplayName((name == null || name.length() == 0) ? new File(path).getName() : name);
                mSubtitles.add(item);
                if (isDefault) {
                    mSelectedSubtitle = mSubtitles.size() - 1;
                }
            }
        }
    }

    public void setPreviousBtnStatus(boolean enable) {
        mPreviousEnabled = enable;
        updateViews();
    }

    public void setNextBtnStatus(boolean enable) {
        mNextEnabled = enable;
        updateViews();
    }

    public void setPlayPauseBtnStatus(boolean enable) {
        mPlayPauseEnabled = enable;
        updateViews();
    }

    public void setSettingBtnStatus(boolean enable) {
        mSettingEnabled = enable;
        updateViews();
    }

    public void setSeekBarStatus(boolean enable) {
        mSeekBarEnabled = enable;
        updateViews();
    }

    // ------------------------------------------------------------------ used by the panel

    /** A seek from a swipe, at a time of the media. */
    void seekByGesture(long time) {
        // The direction is judged against the current media time, so a target equal to it counts
        // as backward.
        if (time > getPlayTimeWithAppendOffset()) {
            mCallback.forward();
        } else {
            mCallback.backward();
        }
        seekFromUser(time);
    }

    void showInfo(String text) {
        // Before the view exists, or after it is gone, the text is dropped.
        if (mInfoView == null) {
            return;
        }
        mInfoView.setText(text);
        mInfoView.setVisibility(View.VISIBLE);
        // Each new text restarts the one-second timer, so quick updates during a swipe keep the
        // info up until a second after the last one.
        mHandler.removeCallbacks(mHideInfoRunnable);
        mHandler.postDelayed(mHideInfoRunnable, 1000);
    }

    static String formatTime(long time) {
        // Negative times show as zero. Example: 3725000 ms is 3725 s, an hour or more, so 1:02:05;
        // 65000 ms gives 01:05. Locale.US keeps the digits ASCII.
        long seconds = Math.max(0, time) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ------------------------------------------------------------------ playback here

    private void setMedia(String url, String title, String[] qualityList, int qualityIndex, ArrayList<SubtitleInfoItem> subtitles) {
        // A null URL becomes empty, so togglePlayPause can test its length.
        mUrl = (url == null) ? "" : url;
        mTitle = (title == null) ? "" : title;
        mQualityList = qualityList;
        mQualityIndex = qualityIndex;
        // A new media also resets the step back for the quality menu.
        mLastQualityIndex = qualityIndex;
        // A null list keeps the current subtitles; a given list, even an empty one, replaces them
        // and selects its first entry.
        if (subtitles != null) {
            synchronized (mSubtitles) {
                mSubtitles.clear();
                mSubtitles.addAll(subtitles);
                mSelectedSubtitle = subtitles.isEmpty() ? -1 : 0;
            }
        }
        updateViews();
    }

    private void open(String url, long startPosition) {
        // Any current player goes first; releasePlayer also clears mPendingOpen, which is set
        // again below when the view is still missing.
        releasePlayer();
        mUrl = url;
        mStartPosition = startPosition;
        // The saved position is set to the target too, so getPlayTime shows it while the new
        // source prepares.
        mLastPosition = startPosition;
        if (mRoot == null) {
            // opened when the view is there
            mPendingOpen = true;
            return;
        }
        mPendingOpen = false;
        DebugLog.log(TAG + "open " + url);
        // A new MediaPlayer for each source, with all listeners set before prepareAsync.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mPlayer.setOnTimedTextListener(mTimedTextListener);
        try {
            mPlayer.setDataSource(url);
            // Without a surface yet, surfaceCreated sets the display later.
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; mPreparedListener starts playback. Until then mPrepared stays false
            // and the getters use the saved position.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be set or prepared ends in the stopped state with
            // handlePlayError; a failure during async preparation goes to mErrorListener instead.
            DebugLog.log(e);
            releasePlayer();
            mPlayerState = PLAYER_STATE_STOPPED;
            updateViews();
            mCallback.handlePlayError();
        }
    }

    private void releasePlayer() {
        // Also cancels a waiting open, so a stop or a switch to multi-zone mode before the view
        // exists starts nothing later.
        mPendingOpen = false;
        if (mPlayer != null) {
            // The position can be read only from a prepared player; it is saved for getPlayTime
            // and for a later reopen.
            if (mPrepared) {
                mLastPosition = mPlayer.getCurrentPosition();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        // Track indexes belong to the released player and do not carry over to the next one.
        mSubtitleTracks.clear();
        if (mSubtitleView != null) {
            mSubtitleView.setText("");
        }
    }

    private void togglePlayPause() {
        // In multi-zone mode the shown state picks the command sent to the controller; nothing
        // plays here.
        if (mMultiZoneMode) {
            if (mPlayerState == PLAYER_STATE_PLAYING) {
                mCallback.pause();
            } else {
                mCallback.play();
            }
            return;
        }
        if (mPrepared && mPlayer.isPlaying()) {
            // pause() reports onPlayerPause; the callback also gets the user's pause command.
            pause();
            mCallback.pause();
        } else if (mPrepared && !(mPlayerState == PLAYER_STATE_STOPPED && mSeekCallback)) {
            mPlayer.start();
            mPlayerState = PLAYER_STATE_PLAYING;
            updateViews();
            mCallback.onPlayerPlay();
        } else if (mSeekCallback) {
            // a transcoded stream is opened again by the controller
            mCallback.play();
        } else if (mUrl.length() > 0) {
            // With no player, the same URL is reopened at the saved position.
            open(mUrl, mLastPosition);
        }
    }

    /** A seek the user asked for, at a time of the media. */
    private void seekFromUser(long time) {
        // A locked seek only redraws, which puts the seek bar back at the current time after a
        // drag.
        if (mLockSeek) {
            updateViews();
            return;
        }
        if (mMultiZoneMode || mSeekCallback) {
            // The callback gets media time; in multi-zone mode the shown time jumps to the target
            // at once.
            if (mMultiZoneMode) {
                mMultiZonePlayTime = time;
            }
            mCallback.seek(time);
        } else if (mPrepared) {
            // The player takes stream time. Example: target 100000 with offset 60000 seeks the
            // stream to 40000; a target before the offset clamps to 0.
            mPlayer.seekTo((int) Math.max(0, time - mOffset));
        } else {
            // Before prepare, the target becomes the start position that onPrepared seeks to.
            mStartPosition = Math.max(0, time - mOffset);
            mLastPosition = mStartPosition;
        }
        updateViews();
    }

    private void applySubtitles() {
        ArrayList<SubtitleInfoItem> subtitles;
        synchronized (mSubtitles) {
            // Runs from onPrepared; the list is copied under its lock so a concurrent change
            // cannot disturb the loop.
            subtitles = new ArrayList<SubtitleInfoItem>(mSubtitles);
        }
        ArrayList<Integer> failed = new ArrayList<Integer>();
        for (int i = 0; i < subtitles.size(); i++) {
            try {
                mPlayer.addTimedTextSource(subtitles.get(i).getSubtitleFilePath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            } catch (Exception e) {
                DebugLog.log(e);
                // A file that cannot be added is recorded by its index and skipped.
                failed.add(i);
            }
        }
        // the added tracks are the last timed text tracks, in the order they were added
        mSubtitleTracks.clear();
        MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                mSubtitleTracks.add(i);
            }
        }
        // Keeps the last N text tracks, N being the number of files added; earlier ones belong to
        // the media itself. Example: media with one text track plus two added files gives three
        // tracks, and the first is dropped.
        while (mSubtitleTracks.size() > subtitles.size() - failed.size()) {
            mSubtitleTracks.remove(0);
        }
        // a subtitle that could not be added keeps its place, with no track
        for (int i : failed) {
            // Example: files 0, 1 and 2 with file 1 failing turn tracks [t0, t2] into [t0, -1,
            // t2].
            mSubtitleTracks.add(Math.min(i, mSubtitleTracks.size()), -1);
        }
        // Applies the choice made before this player existed.
        selectSubtitle(mSelectedSubtitle);
    }

    /**
     * index is a position in mSubtitles, -1 for off. Track changes need a prepared player, but the
     * choice is kept either way and applySubtitles applies it later.
     */
    private void selectSubtitle(int index) {
        if (mPrepared) {
            // The old track is deselected only when it was added and differs from the new choice;
            // applySubtitles passes the current choice, so nothing is deselected then.
            if (mSelectedSubtitle >= 0 && mSelectedSubtitle < mSubtitleTracks.size() && mSelectedSubtitle != index
                    && mSubtitleTracks.get(mSelectedSubtitle) >= 0) {
                mPlayer.deselectTrack(mSubtitleTracks.get(mSelectedSubtitle));
            }
            if (index >= 0 && index < mSubtitleTracks.size() && mSubtitleTracks.get(index) >= 0) {
                mPlayer.selectTrack(mSubtitleTracks.get(index));
            }
        }
        mSelectedSubtitle = index;
        // Clears the current line; the next onTimedText fills it from the new track.
        if (mSubtitleView != null) {
            mSubtitleView.setText("");
        }
    }

    private void showSettingMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        Menu menu = popup.getMenu();
        // Item ids are indexes into the lists: group 1 holds the qualities, group 2 the subtitles,
        // with id -1 for off ordered first.
        if (mQualityList != null && mQualityList.length > 0) {
            SubMenu quality = menu.addSubMenu(R.string.qmp_quality);
            for (int i = 0; i < mQualityList.length; i++) {
                quality.add(1, i, i, mQualityList[i]).setChecked(i == mQualityIndex);
            }
            quality.setGroupCheckable(1, true, true);
        }
        ArrayList<SubtitleInfoItem> subtitles;
        synchronized (mSubtitles) {
            subtitles = new ArrayList<SubtitleInfoItem>(mSubtitles);
        }
        // In multi-zone mode no subtitles are offered, since nothing plays here.
        if (!subtitles.isEmpty() && !mMultiZoneMode) {
            SubMenu subtitle = menu.addSubMenu(R.string.qmp_subtitle);
            subtitle.add(2, -1, 0, R.string.qmp_subtitle_off).setChecked(mSelectedSubtitle < 0);
            for (int i = 0; i < subtitles.size(); i++) {
                subtitle.add(2, i, i + 1, subtitles.get(i).getSubtitleDisplayName()).setChecked(i == mSelectedSubtitle);
            }
            subtitle.setGroupCheckable(2, true, true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Picking the checked quality does nothing; a new pick keeps the old index for the
                // step back and is reported with the current media time.
                if (item.getGroupId() == 1 && item.getItemId() != mQualityIndex) {
                    mLastQualityIndex = mQualityIndex;
                    mQualityIndex = item.getItemId();
                    mCallback.onSelectQualityItem(mQualityIndex, getPlayTimeWithAppendOffset());
                    return true;
                } else if (item.getGroupId() == 2) {
                    selectSubtitle(item.getItemId());
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    private boolean onPlayerTouch(MotionEvent event) {
        // dx and dy are measured from where the finger went down; on ACTION_DOWN they use the old
        // point but are not used.
        float dx = event.getX() - mTouchX;
        float dy = event.getY() - mTouchY;
        // Steepness of the move; a purely vertical move gets the largest float, so the panel never
        // takes it as a seek.
        float coef = (dx == 0) ? Float.MAX_VALUE : Math.abs(dy / dx);
        // Pixels to centimetres through the horizontal density, 2.54 cm per inch. Example: 320 px
        // at 160 dpi is 2 inches, 5.08 cm, which the default panel turns into 50800 ms.
        float sizeCm = dx / getResources().getDisplayMetrics().xdpi * 2.54f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mLastTouchY = mTouchY;
                mGesture = GESTURE_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The kind is fixed at the first move past the touch slop: mostly vertical is
                // volume, otherwise seek.
                if (mGesture == GESTURE_NONE) {
                    int slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
                    if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        mGesture = (Math.abs(dy) > Math.abs(dx)) ? GESTURE_VOLUME : GESTURE_SEEK;
                    }
                }
                if (mGesture == GESTURE_VOLUME) {
                    // Up is positive; only the change since the last move is passed, and the panel
                    // adds up the small steps.
                    mPanel.doVolumeTouch(mLastTouchY - event.getY());
                    mLastTouchY = event.getY();
                } else if (mGesture == GESTURE_SEEK) {
                    // While the finger moves the seek is only previewed; it is done on lift.
                    mPanel.doSeekTouch(coef, sizeCm, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mGesture == GESTURE_SEEK) {
                    mPanel.doSeekTouch(coef, sizeCm, true);
                } else if (mGesture == GESTURE_NONE) {
                    if (mOverlay != null && mOverlay.getVisibility() == View.VISIBLE && !mKeepOverlay && !mMultiZoneMode) {
                        hideOverlay();
                    } else {
                        showOverlay();
                    }
                }
                mGesture = GESTURE_NONE;
                return true;
            // Other actions, such as cancel, are not consumed, and the gesture kind stays until
            // the next down resets it.
            default:
                return false;
        }
    }

    /**
     * Does nothing when the bar is already hidden; otherwise the activity is asked to hide its
     * action bar too.
     */
    private void hideOverlay() {
        mHandler.removeCallbacks(mHideOverlayRunnable);
        if (mOverlay != null && mOverlay.getVisibility() == View.VISIBLE) {
            mOverlay.setVisibility(View.GONE);
            mCallback.hideActionBar(true);
        }
    }

    /** Sizes the surface to the video's aspect inside the player. */
    private void fitVideo() {
        if (mRoot == null || mPlayer == null || !mPrepared) {
            return;
        }
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || mRoot.getWidth() <= 0 || mRoot.getHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole video. Example: root 1920x1080 and video 720x720 give
        // ratios 2.67 and 1.5, so the surface becomes 1080x1080.
        float scale = Math.min((float) mRoot.getWidth() / videoWidth, (float) mRoot.getHeight() / videoHeight);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        mSurfaceView.setLayoutParams(params);
    }

    /** Shows the fields on the views; from another thread, on the main thread later. */
    private void updateViews() {
        // Calls from other threads are posted to the main thread and run there later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(mUpdateViewsRunnable);
            return;
        }
        if (mRoot == null) {
            return;
        }
        mTitleView.setText(mTitle);
        mPreviousButton.setEnabled(mPreviousEnabled);
        mNextButton.setEnabled(mNextEnabled);
        // With nothing to play, play/pause and the seek bar stay disabled.
        mPlayPauseButton.setEnabled(mPlayPauseEnabled && mPlayerState != PLAYER_STATE_NONE);
        mPlayPauseButton.setImageResource(mPlayerState == PLAYER_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mSettingButton.setEnabled(mSettingEnabled);
        mSeekBar.setEnabled(mSeekBarEnabled && !mLockSeek && mPlayerState != PLAYER_STATE_NONE);
        mVolumeBar.setVisibility(mMultiZoneMode && mVolumeEnabled ? View.VISIBLE : View.GONE);
        if (!mVolumeBarTracking) {
            mVolumeBar.setProgress(mVolume);
        }
        if (mMultiZoneMode) {
            // In multi-zone mode each refresh shows the bar again, and no hide is scheduled there.
            showOverlay();
        }
        updateProgress();
    }

    private void updateProgress() {
        // Skipped during a drag so the thumb and label follow the finger, not the player.
        if (mRoot == null || mSeekBarTracking) {
            return;
        }
        long duration = getDurationWithAppendOffset();
        // Time is capped at the length; with an unknown length of 0 the bar and label show 0.
        long time = Math.min(getPlayTimeWithAppendOffset(), Math.max(duration, 0));
        mSeekBar.setMax((int) Math.max(duration, 0));
        mSeekBar.setProgress((int) time);
        mTimeView.setText(formatTime(time));
        mLengthView.setText(formatTime(duration));
    }

    // ------------------------------------------------------------------ SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a player opened later gets the surface in open.
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mPlayer != null) {
            // Playback pauses when the surface goes; pause reports onPlayerPause only if it was
            // playing.
            pause();
            // Detaches the display so the player holds no destroyed surface.
            mPlayer.setDisplay(null);
        }
        mCallback.onVideoOut();
    }

    // ------------------------------------------------------------------ MediaPlayer listeners

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set first: applySubtitles and selectSubtitle need a prepared player.
            mPrepared = true;
            applySubtitles();
            // Seeks in stream time; with 0 playback starts at the beginning of the stream.
            if (mStartPosition > 0) {
                mp.seekTo((int) mStartPosition);
            }
            mp.start();
            mPlayerState = PLAYER_STATE_PLAYING;
            fitVideo();
            updateViews();
            mCallback.onPlayerPlay();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player stays prepared at the end, so togglePlayPause can start it again unless
            // seeks go to the callback.
            mPlayerState = PLAYER_STATE_STOPPED;
            updateViews();
            mCallback.onPlayerEnd();
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            DebugLog.logE(TAG + "onError what:" + what + " extra:" + extra);
            // Returning true marks the error as handled, so MediaPlayer sends no completion for
            // it.
            releasePlayer();
            mPlayerState = PLAYER_STATE_STOPPED;
            updateViews();
            showInfo(getString(R.string.qmp_play_error));
            mCallback.encounterError();
            return true;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            updateViews();
            // A seek while playing is reported as playing again; a paused seek only redraws.
            if (mPrepared && mp.isPlaying()) {
                mCallback.onPlayerPlay();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            fitVideo();
        }
    };

    private final MediaPlayer.OnTimedTextListener mTimedTextListener = new MediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            if (mSubtitleView == null) {
                return;
            }
            // A null text clears the line.
            String line = (text == null) ? "" : text.getText();
            // The typeface is chosen for the text of each line.
            mSubtitleView.setTypeface(SubTitleFontUtils.getInstance(getActivity()).getTypeface(line));
            mSubtitleView.setText(line);
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every 500 ms while the view exists; onDestroyView removes it.
            mHandler.postDelayed(this, 500);
        }
    };

    private final Runnable mUpdateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            updateViews();
        }
    };

    private final Runnable mShowOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            showOverlay();
        }
    };

    private final Runnable mHideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            hideOverlay();
        }
    };

    private final Runnable mHideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the info line a second after the last showInfo.
            if (mInfoView != null) {
                mInfoView.setVisibility(View.GONE);
            }
        }
    };
}
