/*
 * Declares what a screen hosting a navigation drawer must answer: folder navigation by path,
 * server and session; drawer state and a fixed landscape menu; title and server labels;
 * auto-upload status; and taps on file info. It extends IServer, so every implementer also holds
 * the current server.
 */
package com.zendavel.qfilehd.activity.Interface;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.LinkedList;

public interface IDrawerSetInfo extends IServer {
    public void goToRoot();
    public void goToSelectFolder(LinkedList<String>mListFilePath, int mIntServerId,String strSessionId);
    public void closeDrawers();
    public void hideAllMenuItems(Menu menu);

    public void setDisplayFixSlideMenuOnLandscapeMode(boolean isFix);
    public void setTitle(String title);
    public void setServerName(String serverName);
    public void setServerAccount(String serverAccount);
    public boolean isDrawersOpen();
    public void enableAutoUploadStatus(boolean enableAutoUpload);
    public void jumpToSelectFolder(int intServerId);
    /**
     * Passes the tapped item with its list position and icon, and the server and session it came
     * from.
     */
    public void notifyFileInfoClick( boolean isEnable ,int position , FileItem item, Drawable fileIcon, QCL_Server selectedServer, QCL_Session selectedSession, boolean isViewFullInfo );
}
