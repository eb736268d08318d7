/*
 * Holds the chosen render device's ID, name, type, adapter ID and maximum volume, plus app type,
 * track type, player state and an active flag, all as strings that default to "". In
 * MultiZoneUtil, ID, name, base device type and maximum volume are filled in when a device is
 * picked, and the object is then handed to MultiZoneManager and the player manager.
 */
package com.zendavel.qfilehd.multizone;

public class OutputDeviceInfo {
	/**
	 * These five fields are package-private, so code in this package can read them directly; the
	 * four below are reachable only through their accessors.
	 */
	String renderDeviceID="";
	String renderDeviceType= "";
	String renderAdapterID="";
	String renderDeviceName="";
	String renderDeviceMaxVolume="";
	private String appType="";
	private String trackType="";
	private String playerState="";
	private String active = "";
	
	public String getRenderDeviceID() {
		return renderDeviceID;
	}
	public void setRenderDeviceID(String renderDeviceID) {
		this.renderDeviceID = renderDeviceID;
	}
	public String getRenderDeviceType() {
		return renderDeviceType;
	}
	public void setRenderDeviceType(String renderDeviceType) {
		this.renderDeviceType = renderDeviceType;
	}

	public String getRenderAdapterID() {
		return renderAdapterID;
	}
	public void setRenderAdapterID(String renderAdapterID) {
		this.renderAdapterID = renderAdapterID;
	}
	public void setRenderDeviceName(String renderDeviceName){
		this.renderDeviceName = renderDeviceName;
	}
	public String getRenderDeviceName(){
		return this.renderDeviceName;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getTrackType() {
		return trackType;
	}
	public void setTrackType(String trackType) {
		this.trackType = trackType;
	}
	public String getPlayerState() {
		return playerState;
	}
	public void setPlayerState(String playerState) {
		this.playerState = playerState;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	/**
	 * Stores the maximum volume as a string, without parsing, in renderDeviceMaxVolume.
	 */
	public void setMaxVolume(String tempDeviceMaxVolume){
		this.renderDeviceMaxVolume = tempDeviceMaxVolume;
	}
	public String getMaxVolume(){
		return renderDeviceMaxVolume;
	}
}
