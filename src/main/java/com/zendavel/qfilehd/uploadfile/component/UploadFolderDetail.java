package com.zendavel.qfilehd.uploadfile.component;

import java.util.LinkedList;

/**
 * Where the upload folder chooser stood in one of its lists: the current path, the folder path
 * as a list of names, and the real path of the favorite it came through.
 */
public class UploadFolderDetail {
    private String mCurrentPath = "";
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    private String mMyFavoriteRealPath = "";

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
    }

    public LinkedList<String> getLinkedCurrentFolderPath() {
        return mLinkedCurrentFolderPath;
    }

    public void setLinkedCurrentFolderPath(LinkedList<String> linkedCurrentFolderPath) {
        mLinkedCurrentFolderPath = linkedCurrentFolderPath;
    }

    public String getMyFavoriteRealPath() {
        return mMyFavoriteRealPath;
    }

    public void setMyFavoriteRealPath(String myFavoriteRealPath) {
        mMyFavoriteRealPath = myFavoriteRealPath;
    }
}
