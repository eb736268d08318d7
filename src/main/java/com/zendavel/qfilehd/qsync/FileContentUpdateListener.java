/*
 * Callbacks that receive a changed path with a folder flag, or an old and new folder name plus a
 * path and flag.
 */
package com.zendavel.qfilehd.qsync;

public interface FileContentUpdateListener {
    void notifyFileContentChanged(String path, boolean isFolder);

    void notifyFolderNameChanged(String oldFolderName, String newFolderName, String path, boolean isFolder);
}
