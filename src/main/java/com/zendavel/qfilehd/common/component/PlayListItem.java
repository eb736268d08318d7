package com.zendavel.qfilehd.common.component;

/**
 * A play list of the NAS's music station: its id (empty for album and artist lists) and name.
 */
public class PlayListItem {
    private final String playlistID;
    private final String playlistName;

    public PlayListItem(String playlistID, String playlistName) {
        this.playlistID = playlistID;
        this.playlistName = playlistName;
    }

    public String getPlaylistID() {
        return playlistID;
    }

    public String getPlaylistName() {
        return playlistName;
    }
}
