package com.zendavel.media;

/**
 * What QnapPlayListPlayerFragment tells its activity: the user's commands (play, pause, seek,
 * volume, quality, next, previous) and the player's own events (playing, paused, stopped, end,
 * errors, video output gone).
 */
public interface IPlayerCallback {
    void play();

    void pause();

    void stop();

    /** A seek gesture moved forward. */
    void forward();

    /** A seek gesture moved back. */
    void backward();

    /** Volume of the device that plays, 0 to 100. */
    void changeVolumn(int volumn);

    /** Playback failed; the player stays open. */
    void encounterError();

    /** The media could not be opened at all. */
    void handlePlayError();

    /** The video surface went away (the activity left the screen). */
    void onVideoOut();

    void onPlayerPlay();

    void onPlayerPause();

    void onPlayerStop();

    void onPlayerEnd();

    /** Seek to time, in milliseconds from the start of the media. */
    void seek(long time);

    void onSelectQualityItem(int qualityIndex, long duration);

    /** True hides the action bar with the player's controls, false shows it. */
    void hideActionBar(boolean isEnable);

    void next();

    void previous();
}
