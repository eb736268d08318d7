/*
 * Receives callbacks from a media controller about status codes, queue changes, playlist and title
 * updates, button and mini-player refreshes, and progress-bar visibility.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import com.zendavel.qfilehd.common.component.FileItem;

import java.util.ArrayList;

public interface MediaPlayerStatusListener {
    public void onPlayerStatusChanged(int newState);
    /**
     * what carries codes such as NOTIFY_QUEUE_CHANGED.
     */
    public void notifyChange(int what);
    public void updatePlayListAndIndex(ArrayList<FileItem> playList, int currentIndex);
    public void updateMediaTitle(String title);
    public void updateMiniPlayerStatus(int functionType);
    public void updatePlayListStatus();
    public void updateButtonStatus();
    public void onProgressBarShow(boolean isShow);
}
