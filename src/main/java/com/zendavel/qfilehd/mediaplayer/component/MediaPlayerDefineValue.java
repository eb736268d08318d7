/*
 * Holds the integer and string constants the media player classes share: player types, status and
 * operation codes, action names, loop and shuffle modes, file types, slide directions and enqueue
 * positions. Groups reuse the same small integers, so OPERATION_PLAY, PLAYER_STATUS_NONE and
 * FILE_TYPE_NONE are all 0, and a value means something only together with the group it came from.
 */
package com.zendavel.qfilehd.mediaplayer.component;

public class MediaPlayerDefineValue {
    /**
     * Player type keys as strings, kept apart from the integer FILE_TYPE_* codes further down.
     */
    public static final String PLAYER_PHOTO_TYPE = "photo";
    public static final String PLAYER_AUDIO_TYPE = "audio";
    public static final String PLAYER_VIDEO_TYPE = "video";

    public static final String PLAYER_STATUS_IS_PLAYING = "Yes";
    public static final String PLAYER_STATUS_NOT_PLAYING = "No";

    /**
     * Upper-case state names, unlike the lower-case ACTION_* strings below, so compare them
     * exactly as written.
     */
    public static final String REMOTE_PLAYER_STATUS_PLAY = "PLAY";
    public static final String REMOTE_PLAYER_STATUS_PAUSE = "PAUSE";
    public static final String REMOTE_PLAYER_STATUS_STOP = "STOP";

    /**
     * Status codes run without gaps from 0 to 31 and then jump to 40–42, so a code in 32–39
     * matches no constant here. PhotoStreamingController starts at PLAYER_STATUS_NONE and reports
     * changes through MediaPlayerStatusListener.onPlayerStatusChanged.
     */
    public static final int PLAYER_STATUS_NONE = 0;
    public static final int PLAYER_STATUS_PLAYING = 1;
    public static final int PLAYER_STATUS_PAUSED = 2;
    public static final int PLAYER_STATUS_STOP = 3;
    public static final int PLAYER_STATUS_PREPARING = 4;
    public static final int PLAYER_STATUS_PREPARED = 5;
    public static final int PLAYER_STATUS_NEXT_AUDIO = 6;
    public static final int PLAYER_STATUS_PREVIOUS_AUDIO = 7;
    public static final int PLAYER_STATUS_FILE_CHANGE = 8;
    public static final int PLAYER_STATUS_OPERATION_PROCESSING = 9;
    public static final int PLAYER_STATUS_PREPARING_SSL_CACHE_FILE = 10;
    public static final int PLAYER_STATUS_NOW_PLAYING_LIST_READY = 11;
    public static final int PLAYER_STATUS_PLAYER_STATUS_READY = 12;
    public static final int PLAYER_STATUS_PROGRESS_CHANGED = 13;
    public static final int PLAYER_STATUS_HIDE_MINI_PLAYER = 14;
    public static final int PLAYER_STATUS_DEVICE_PAIRING = 15;
    public static final int PLAYER_STATUS_DEVICE_PAIRED = 16;
    public static final int PLAYER_STATUS_DEVICE_PAIR_FAILED = 17;
    public static final int PLAYER_STATUS_DEVICE_UNPAIRED = 18;
    public static final int PLAYER_STATUS_DEVICE_UNPAIRING = 19;
    public static final int PLAYER_STATUS_DEVICE_UNPAIR_FAILED = 20;
    public static final int PLAYER_STATUS_DEVICE_CONNECTING = 21;
    public static final int PLAYER_STATUS_DEVICE_CONNECTED = 22;
    public static final int PLAYER_STATUS_DEVICE_CONNECT_FAILED = 23;
    public static final int PLAYER_STATUS_IDLE = 24;
    public static final int PLAYER_STATUS_BUFFERING = 25;
    public static final int PLAYER_STATUS_OPENING = 26;
    public static final int PLAYER_STATUS_OPENED = 27;
    public static final int PLAYER_STATUS_UPDATE_SEEKBAR = 28;
    public static final int PLAYER_PLAYLIST_UPDATE = 29;
    public static final int PLAYER_PLAYLIST_RESET = 30;
    public static final int PLAYER_VOLUME_UPDATE = 31;
    public static final int PLAYER_STATUS_PROGRASSBAR_SHOW = 40;
    public static final int PLAYER_STATUS_PROGRASSBAR_DISMISS = 41;
    public static final int PLAYER_STATUS_EVENT_NO_NETWORK = 42;

    /**
     * Operation codes 0–10 overlap the status codes numerically; for example OPERATION_SEEK and
     * PLAYER_STATUS_PREPARING are both 4.
     */
    public static final int OPERATION_PLAY = 0;
    public static final int OPERATION_PAUSE = 1;
    public static final int OPERATION_STOP = 2;
    public static final int OPERATION_SET_REPEAT_MODE = 3;
    public static final int OPERATION_SEEK = 4;
    public static final int OPERATION_CHANGE_PLAYLIST = 5;
    public static final int OPERATION_SET_VOLUME = 6;
    public static final int OPERATION_PLAY_SEEK = 7;
    public static final int OPERATION_PAUSE_PLAY = 8;
    public static final int OPERATION_NEXT = 9;
    public static final int OPERATION_PREVIOUS = 10;

    /**
     * 65536 is 2^16, well above every status and operation code here;
     * PhotoStreamingController.addPlaylistItems sends it through notifyChange after each call.
     */
    public static final int NOTIFY_QUEUE_CHANGED = 65536;

    public static final String ACTION_SET_VOLUME = "setvolume";
    public static final String ACTION_SET_REPEAT_MODE = "setrepeatmode";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_CHECK_PLAY_STATUS = "checkplaystatus";

    /**
     * Loop modes start at 1, so 0 is none of them, and 0 is what
     * PhotoStreamingController.getRepeatMode returns.
     */
    public static final int LOOP_NONE = 1;
    public static final int LOOP_ALL = 2;
    public static final int LOOP_SINGLE = 3;

    public static final int SHUFFLE_OFF = 0;
    public static final int SHUFFLE_ON = 1;

    /**
     * Update codes 0–7 form their own group and share values with the LOOP_*, SHUFFLE_* and
     * FILE_TYPE_* constants.
     */
    public static final int UPDATE_STATUS_START = 0;
    public static final int UPDATE_STATUS_STOP = 1;
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_ON = 2;
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_OFF = 3;
    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_ON = 4;
    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_OFF = 5;
    public static final int UPDATE_PLAYLISTSTATUS_RESET = 6;
    public static final int UPDATE_PLAYBACKTSTATUS_CHECK_HAS_PENDING_STATUS = 7;

    public static final int FILE_TYPE_NONE = 0;
    public static final int FILE_TYPE_PHOTO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_AUDIO = 3;
    /**
     * -1 lies outside the 0–3 range of the real file types, so it can never be mistaken for one of
     * them.
     */
    public static final int FILE_TYPE_NO_CHANGE = -1;

    /**
     * PhotoStreamingController.next sets LEFT and previous sets RIGHT when they move; each sets
     * NONE when there is no photo to move to.
     */
    public static final int SLIDE_DIRECTION_NONE = 0;
    public static final int SLIDE_DIRECTION_LEFT = 1;
    public static final int SLIDE_DIRECTION_RIGHT = 2;

    public static final int UPADTE_PLAYLIST_PLAYLIST_TITLE_CHANGED = 1;
    public static final int UPADTE_PLAYLIST_WITH_PENDING_REQUSET_CHECK = 2;

    /**
     * Read by PhotoStreamingController.addPlaylistItems: FIRST inserts at index 0, CURRENT_NEXT
     * right after the current photo, and LAST, like any other value, appends at the end.
     */
    public static final int ENQUEUE_POSITION_FIRST = 0;
    public static final int ENQUEUE_POSITION_CURRENT_NEXT = 1;
    public static final int ENQUEUE_POSITION_LAST = 2;

    public static final String FILE_STATION = "FileStation";

    /**
     * Video player states use their own numbering: PLAYING is 2 here while PLAYER_STATUS_PLAYING
     * is 1, so the two groups cannot be swapped for each other.
     */
    public static final int VIDEO_PLAYER_STATE_NONE = 0;
    public static final int VIDEO_PLAYER_STATE_IDLE = 1;
    public static final int VIDEO_PLAYER_STATE_PLAYING = 2;
    public static final int VIDEO_PLAYER_STATE_PAUSED = 3;
    public static final int VIDEO_PLAYER_STATE_BUFFERING = 4;
    public static final int VIDEO_PLAYER_STATE_STOP = 5;

}
