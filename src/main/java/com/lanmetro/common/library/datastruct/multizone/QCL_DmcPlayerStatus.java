/*
 * Holds a media renderer's playback report as plain strings, one field per reported value, with no
 * parsing or checking. Every field starts as "" and every setter turns null into "", so no getter
 * returns null. setDmcPlayerStatus copies a whole report from another instance in one call, and
 * getRepeatMode reads the same field as getPlayMode.
 */
package com.lanmetro.common.library.datastruct.multizone;

/**
 * What a media renderer reports of its playback: state, play (repeat) mode, playlist and track,
 * times ("hh:mm:ss"), volume and mute, as the server's text values.
 */
public class QCL_DmcPlayerStatus {
    /**
     * Every field below starts as "" rather than null, and the setters keep it that way, so
     * callers can test isEmpty() or compare values without null checks.
     */
    private String mStatus = "";
    private String mDeviceName = "";
    private String mPlayerType = "";
    private String mPlayerState = "";
    private String mPlayMode = "";
    private String mPlaylistTitle = "";
    private String mAppType = "";
    private String mTrackType = "";
    private String mTrackContentType = "";
    private String mTrackContent = "";
    private String mCurrTrack = "";
    private String mTotalTracks = "";
    private String mCurrTime = "";
    private String mTotalTime = "";
    private String mPlayListOwner = "";
    private String mPlayListTag = "";
    private String mVolume = "";
    private String mMute = "";
    private String mMsg = "";

    /** Takes over every value of another status. */
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus other) {
        // A null source leaves every current value as it was; nothing is reset to "".
        if (other == null) {
            return;
        }
        // Fields are read directly instead of through the setters; the source's fields are
        // non-null by the same rule, so the copy keeps that rule. Strings are immutable and each
        // setter replaces the field, so a later change to either instance never shows in the
        // other.
        mStatus = other.mStatus;
        mDeviceName = other.mDeviceName;
        mPlayerType = other.mPlayerType;
        mPlayerState = other.mPlayerState;
        mPlayMode = other.mPlayMode;
        mPlaylistTitle = other.mPlaylistTitle;
        mAppType = other.mAppType;
        mTrackType = other.mTrackType;
        mTrackContentType = other.mTrackContentType;
        mTrackContent = other.mTrackContent;
        mCurrTrack = other.mCurrTrack;
        mTotalTracks = other.mTotalTracks;
        mCurrTime = other.mCurrTime;
        mTotalTime = other.mTotalTime;
        mPlayListOwner = other.mPlayListOwner;
        mPlayListTag = other.mPlayListTag;
        mVolume = other.mVolume;
        mMute = other.mMute;
        mMsg = other.mMsg;
    }

    /** The repeat mode, which the renderer reports as its play mode (a number as text). */
    public String getRepeatMode() {
        // This returns the same field as getPlayMode, so setPlayMode also changes it; there is no
        // separate repeat value to set.
        return mPlayMode;
    }

    public String getStatus() { return mStatus; }
    /**
     * Every setter in this class follows this pattern: null becomes "", and any other text is
     * stored exactly as given, with no trimming or validation, so a volume of "abc" would be kept
     * as is.
     */
    public void setStatus(String value) { mStatus = value == null ? "" : value; }

    public String getDeviceName() { return mDeviceName; }
    public void setDeviceName(String value) { mDeviceName = value == null ? "" : value; }

    public String getPlayerType() { return mPlayerType; }
    public void setPlayerType(String value) { mPlayerType = value == null ? "" : value; }

    public String getPlayerState() { return mPlayerState; }
    public void setPlayerState(String value) { mPlayerState = value == null ? "" : value; }

    public String getPlayMode() { return mPlayMode; }
    public void setPlayMode(String value) { mPlayMode = value == null ? "" : value; }

    public String getPlaylistTitle() { return mPlaylistTitle; }
    public void setPlaylistTitle(String value) { mPlaylistTitle = value == null ? "" : value; }

    public String getAppType() { return mAppType; }
    public void setAppType(String value) { mAppType = value == null ? "" : value; }

    public String getTrackType() { return mTrackType; }
    public void setTrackType(String value) { mTrackType = value == null ? "" : value; }

    public String getTrackContentType() { return mTrackContentType; }
    public void setTrackContentType(String value) { mTrackContentType = value == null ? "" : value; }

    public String getTrackContent() { return mTrackContent; }
    public void setTrackContent(String value) { mTrackContent = value == null ? "" : value; }

    public String getCurrTrack() { return mCurrTrack; }
    /**
     * The current track and the total track count are stored separately as text, and nothing here
     * relates one to the other.
     */
    public void setCurrTrack(String value) { mCurrTrack = value == null ? "" : value; }

    public String getTotalTracks() { return mTotalTracks; }
    public void setTotalTracks(String value) { mTotalTracks = value == null ? "" : value; }

    public String getCurrTime() { return mCurrTime; }
    /**
     * Times stay as the renderer's text (the class comment gives "hh:mm:ss"); nothing here
     * converts them to seconds, so a caller must parse them to do arithmetic, for example to get
     * the remaining time.
     */
    public void setCurrTime(String value) { mCurrTime = value == null ? "" : value; }

    public String getTotalTime() { return mTotalTime; }
    public void setTotalTime(String value) { mTotalTime = value == null ? "" : value; }

    public String getPlayListOwner() { return mPlayListOwner; }
    public void setPlayListOwner(String value) { mPlayListOwner = value == null ? "" : value; }

    public String getPlayListTag() { return mPlayListTag; }
    public void setPlayListTag(String value) { mPlayListTag = value == null ? "" : value; }

    public String getVolume() { return mVolume; }
    /**
     * The volume is kept as the text the renderer sent, not as a number.
     */
    public void setVolume(String value) { mVolume = value == null ? "" : value; }

    public String getMute() { return mMute; }
    /**
     * The mute flag is also stored as text, so any conversion to a boolean happens in the caller.
     */
    public void setMute(String value) { mMute = value == null ? "" : value; }

    public String getMsg() { return mMsg; }
    /**
     * This is the last field copied by setDmcPlayerStatus; any new field must also be added to
     * that copy, or it will not carry over.
     */
    public void setMsg(String value) { mMsg = value == null ? "" : value; }
}
