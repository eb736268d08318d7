/*
 * Holds one share link's properties as a mutable bean. Each private field has a getter and a
 * setter that store and return the value unchanged, with no validation and no derived values.
 * Strings start as "" and numbers as 0, except option and all_available, which start at 1, and
 * isCheck, which starts false. Some values come in pairs, such as start_time and startTime, and no
 * code here keeps a pair in step.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data;

import com.zendavel.media.R;

public class ShareLinkListData {

    /**
     * Only stored and returned here. Nothing in the class reads it, so the meaning of its values
     * is set by whoever fills the record.
     */
    private int linkType = 0;

    private String ssid = "";

    private int isfolder = 0;

    private String filesize = "";

    private int filetype = 0;

    private int multiple = 0;

    private String download_link = "";

    /**
     * Numeric start time, kept apart from the string startTime. Setting one never changes the
     * other, so a caller that reads both has to update both.
     */
    private long start_time = 0;

    /**
     * Numeric expiry, paired in the same loose way with the string expireTime.
     */
    private long expire_time = 0;

    /**
     * String forms of the start, expire and end times. endTime has no numeric counterpart in this
     * class.
     */
    private String startTime = "";

    private String expireTime = "";

    private String endTime = "";

    private String addressee = "";

    private String creator = "";

    private int qsync = 0;

    private String access_code = "";

    private int download_count = 0;

    private int download_limit = 0;

    /**
     * Starts at 1 rather than 0, unlike the other int fields, so a record built without setOption
     * still reports 1.
     */
    private int option = 1;

    private String misc = "";

    private String title = "";

    private String description = "";

    private int type = 0;

    private String link_name = "";

    private int ht = 0;

    private String smart_link = "";

    /**
     * Also starts at 1 instead of 0.
     */
    private int all_available = 1;

    //display information
    private String filename = "";

    /**
     * Starts as the folder-type icon value, so a record never given another image keeps that
     * folder value.
     */
    private int listimage = R.drawable.qbu_ic_filetype_folder;

    /**
     * Selection flag. Its accessors are isCheck and setCheck rather than following the getX/setX
     * naming of the other fields.
     */
    private boolean isCheck = false;

    private String thumblink   = "";

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getIsfolder() {
        return isfolder;
    }

    public void setIsfolder(int isfolder) {
        this.isfolder = isfolder;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public long getStart_time() {
        return start_time;
    }

    /**
     * Changes only the numeric value. startTime keeps whatever string it had before.
     */
    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getQsync() {
        return qsync;
    }

    public void setQsync(int qsync) {
        this.qsync = qsync;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getDownload_limit() {
        return download_limit;
    }

    public void setDownload_limit(int download_limit) {
        this.download_limit = download_limit;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink_name() {
        return link_name;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public int getHt() {
        return ht;
    }

    public void setHt(int ht) {
        this.ht = ht;
    }

    public String getSmart_link() {
        return smart_link;
    }

    public void setSmart_link(String smart_link) {
        this.smart_link = smart_link;
    }

    public int getAll_available() {
        return all_available;
    }

    public void setAll_available(int all_available) {
        this.all_available = all_available;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Like every setter here, this stores the argument as is. Passing null replaces the ""
     * default, so getFilename can then return null.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Changes only the string form. start_time is left as it was.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getListimage() {
        return listimage;
    }

    public void setListimage(int listimage) {
        this.listimage = listimage;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getThumblink() {
        return thumblink;
    }

    public void setThumblink(String thumblink) {
        this.thumblink = thumblink;
    }
}
