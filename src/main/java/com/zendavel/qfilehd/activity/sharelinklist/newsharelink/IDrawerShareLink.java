/*
 * Host contract for browsing a share link: prefix and password storage, link name, folder
 * navigation and an empty-folder view toggle.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

public interface IDrawerShareLink {

    void setPrefix(String prefix);

    String getPrefix();

    void setPassword(String password);

    String getPassword();

    String getLinkName();

    void goToSelectFolder(String path, String folderName);

    //Empty page for none folder
    void showEmptyLayout(boolean visi);
}
