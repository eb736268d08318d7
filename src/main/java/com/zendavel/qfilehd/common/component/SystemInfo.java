/*
 * Holds a server's system settings and feature flags, mostly integers that start at 0, with a few
 * strings and longs, behind plain getters and setters. Only supportCacheMount combines fields,
 * reading the cachemount and cm_status values together.
 */
package com.zendavel.qfilehd.common.component;

public class SystemInfo {
	/**
	 * Integer flags default to 0, so a value never set reads the same as one set to 0; this class
	 * attaches no meaning to particular values.
	 */
	private int medialibHWTS = 0;
	private int QTranscode = 0;
	private int mmCodex = 0;
	private int hdStationSupport = 0;
	private int SSL = 0;
	private int SSLForce = 0;
	/**
	 * The date is held as three separate integers, each 0 until set.
	 */
	private int day = 0;
	private int year = 0;
	private int month = 0;
	private int share_link_allow_all_create = 0;
	private int recycle_bin_enable = 0;
	private int myqnapcloud_enable = 0;
	private int cloud_link_enable = 0;
	/**
	 * The SMTP server is kept as a plain string, empty until set.
	 */
	private String SMTPServer = "";
	private int rtt_support = 0;

	private String sys_version = "";
	private int share_nas_user = 0;
	/**
	 * Starts at 1, unlike most integer fields here, so an unset value reads as 1 rather than 0.
	 */
	private int transcode_server_status = 1; //default 1
	/**
	 * Starts at -1, so callers can tell it apart from a value set to 0.
	 */
	private int show_qsync = -1;
	/**
	 * Kept as a string, unlike the other on/off fields, so callers must compare its text.
	 */
	private String qsirch_enable = "";
	private String qsync_version = "";

	/**
	 * Also starts at 1 rather than 0.
	 */
	private int video_enable = 1;
	private String video_version = "";
	/**
	 * The three long fields start at 0; func_bits is stored as given, with no bits tested in this
	 * class.
	 */
	private long func_bits = 0L;
	private long cachemount = 0L;
	private long cm_status = 0L;

	public int getMedialibHWTS() {
		return medialibHWTS;
	}
	public void setMedialibHWTS(int medialibHWTS) {
		this.medialibHWTS = medialibHWTS;
	}
	public int getQTranscode() {
		return QTranscode;
	}
	public void setQTranscode(int qTranscode) {
		QTranscode = qTranscode;
	}
	public int getMmCodex() {
		return mmCodex;
	}
	public void setMmCodex(int mmCodex) {
		this.mmCodex = mmCodex;
	}
	public int getHdStationSupport() {
		return hdStationSupport;
	}
	public void setHdStationSupport(int hdStationSupport) {
		this.hdStationSupport = hdStationSupport;
	}
	public int getSSL() {
		return SSL;
	}
	public void setSSL(int ssl) {
		this.SSL = ssl;
	}
	public int getSSLForce() {
		return SSLForce;
	}
	public void setSSLForce(int sslForce) {
		this.SSLForce = sslForce;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getShare_link_allow_all_create() {
		return share_link_allow_all_create;
	}
	public void setShare_link_allow_all_create(int share_link_allow_all_create) {
		this.share_link_allow_all_create = share_link_allow_all_create;
	}
	public int getRecycle_bin_enable() {
		return recycle_bin_enable;
	}
	public void setRecycle_bin_enable(int recycle_bin_enable) {
		this.recycle_bin_enable = recycle_bin_enable;
	}
	public int getMyqnapcloud_enable() {
		return myqnapcloud_enable;
	}
	public void setMyqnapcloud_enable(int myqnapcloud_enable) {
		this.myqnapcloud_enable = myqnapcloud_enable;
	}
	public int getCloud_link_enable() {
		return cloud_link_enable;
	}
	public void setCloud_link_enable(int cloud_link_enable) {
		this.cloud_link_enable = cloud_link_enable;
	}
	public String getSMTPServer() {
		return SMTPServer;
	}
	public void setSMTPServer(String sMTPServer) {
		SMTPServer = sMTPServer;
	}
	public int getRtt_support() {
		return rtt_support;
	}
	public void setRtt_support(int rtt_support) {
		this.rtt_support = rtt_support;
	}

	public String getSys_version() {
		return sys_version;
	}

	/**
	 * Stores the version text as given; nothing here parses or compares versions.
	 */
	public void setSys_version(String sys_version) {
		this.sys_version = sys_version;
	}

	public int getShare_nas_user() {
		return share_nas_user;
	}
	public void setShare_nas_user(int share_nas_user) {
		this.share_nas_user = share_nas_user;
	}
	public int getTranscode_server_status() {
		return transcode_server_status;
	}
	public void setTranscode_server_status(int transcode_server_status) {
		this.transcode_server_status = transcode_server_status;
	}
	public int getShow_qsync() {
		return show_qsync;
	}
	public void setShow_qsync(int show_qsync) {
		this.show_qsync = show_qsync;
	}
	public String getQsync_version() {
		return qsync_version;
	}
	public void setQsync_version(String qsync_version) {
		this.qsync_version = qsync_version;
	}
	public String getQsirch_enable() {
		return qsirch_enable;
	}
	public void setQsirch_enable(String qsirch_enable) {
		this.qsirch_enable = qsirch_enable;
	}

	public int getVideoEnable() {
		return this.video_enable;
	}
	public void setVideoEnable(int video_enable) {
		this.video_enable = video_enable;
		return;
	}
	public String getVideoVersion() {
		return this.video_version;
	}
	public void setVideoVersion(String video_version) {
		this.video_version = video_version;
		return;
	}

	public long getFuncBits() {
		return this.func_bits;
	}
	public void setFuncBits(long func_bits) {
		this.func_bits = func_bits;
		return;
	}

	public long getCachemount() {
		return this.cachemount;
	}
	public void setCachemount(long cachemount) {
		this.cachemount = cachemount;
		return;
	}

	public long getCm_status() {
		return this.cm_status;
	}
	public void setCm_status(long cm_status) {
		this.cm_status = cm_status;
		return;
	}

	/**
	 * True only when both cachemount and cm_status equal exactly 1; e.g. cachemount 1 with
	 * cm_status 0, or either at 2, gives false, as do the 0 defaults.
	 */
	public boolean supportCacheMount() {
		return (cachemount == 1 && cm_status == 1);
	}
}
