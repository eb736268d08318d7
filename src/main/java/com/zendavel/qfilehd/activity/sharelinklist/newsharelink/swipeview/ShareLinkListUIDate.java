/*
 * Holds the display strings, selection flag and attached source object for one share-link list
 * row, and defines the action codes sent to the action listener.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

public class ShareLinkListUIDate {
    /**
     * Integer codes passed to the action listener together with attached. The main row holder
     * sends OPEN, LONGCLICK and SELECT.
     */
    public  static final int ACTION_EMAIL = 0;
    public  static final int ACTION_COPY = 1;
    public  static final int ACTION_DELETE = 2;
    public  static final int ACTION_OPEN = 3;
    public  static final int ACTION_DOWNLOAD= 4;
    public  static final int ACTION_LONGCLICK= 5;
    public  static final int ACTION_SELECT= 6;

    public String linkName = "";
    public String urlPath = "";
    public String expireTiem = "";
    public String accontInto = "";
    public String sizeInfo = "";
    public String imagePath = "";
    public Object attached = null;
    /**
     * Toggled by taps and long presses and set in bulk by setSelectAll. It lives in the data
     * rather than the view, so it survives row recycling.
     */
    public boolean isChecked = false;

    public ShareLinkListUIDate(String linkName, String urlPath, String expireTiem, String accontInto,String sizeInfo,String imagePath, Object attached){
        this.linkName = linkName;
        this.urlPath = urlPath;
        this.expireTiem = expireTiem;
        this.accontInto = accontInto;
        this.sizeInfo = sizeInfo;
        this.imagePath = imagePath;
        this.attached = attached;
    }
}
