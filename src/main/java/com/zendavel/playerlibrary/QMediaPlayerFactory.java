package com.zendavel.playerlibrary;

import android.content.Context;

/**
 * Makes the media players of the app's players and tells which kind a player is.
 */
public class QMediaPlayerFactory {
    /** Unknown kind, returned by getPlayerType for players this factory did not make. */
    public static final int MEDIAPLAYER_TYPE_UNKNOWN = 0;
    /** A player on Android's own MediaPlayer. */
    public static final int MEDIAPLAYER_TYPE_ANDROID = 1;

    /**
     * Returns a new idle player of the given kind, or null for a kind this factory does not make.
     */
    public static IMediaPlayer getMediaPlayer(Context context, int type) {
        if (type == MEDIAPLAYER_TYPE_ANDROID) {
            return new AndroidMediaPlayer();
        }
        return null;
    }

    public static int getPlayerType(IMediaPlayer player) {
        if (player instanceof AndroidMediaPlayer) {
            return MEDIAPLAYER_TYPE_ANDROID;
        }
        return MEDIAPLAYER_TYPE_UNKNOWN;
    }
}
