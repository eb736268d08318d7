package com.zendavel.qfilehd.multizone;

/**
 * Result codes passed to MultiZoneManager.sendEmptyMessage. The values run from 1 to 8, each
 * distinct.
 */
public class MultiZoneDefineValue {
	//For Multi-Zone ACTION_RESULT
	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 1; //Check remote audio device exist
	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 2; //Check remote audio device not exist
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 3; //Check DMC device exist
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 4; //Check DMC device not exist
	public static final int ACTION_RESULT_REFRESH_UI = 5; //Refresh UI
	public static final int ACTION_RESULT_ICON_CHANGE = 6; //Device icon change
	public static final int ACTION_RESULT_RESET_PLAYER_INFO = 7; //Reset player info
	public static final int ACTION_RESULT_CHANGE_PLAYLIST = 8; //Change playlist
}
