/*
 * Holds the attributes of one disk or volume, from its label and share folder to its model, file
 * system, status and sizes, all as strings that start empty. The getters and setters read and
 * write the fields directly, with no parsing, validation or link between fields.
 */
package com.zendavel.qfilehd.common.component;

public class DiskInfo {
	/**
	 * A single string rather than a collection; nothing here splits or parses it.
	 */
	private String diskList = "";
	private String diskSelected = "";
	private String volLabel = "";
	private String shareFolder = "";
	private String diskPath = "";
	private String diskManufacture = "";
	private String diskModel = "";
	private String diskType = "";
	/**
	 * Sizes and format progress stay in string form, so any arithmetic on them needs parsing by
	 * the caller.
	 */
	private String diskSizeInfo = "";
	private String diskFileSystem = "";
	private String diskStatus = "";
	private String diskFormatProgress = "";
	private String diskStopping = "";
	private String usedSize = "";
	/**
	 * A string rather than a boolean, so callers compare its text to test for encryption.
	 */
	private String isEncrypted = "";
	
	public String getDiskList(){
		return diskList;
	}
	/**
	 * Each setter stores its argument as given, so a null replaces the empty default.
	 */
	public void setDiskList(String diskList){
		this.diskList = diskList;
	}
	public String getDiskSelected(){
		return diskSelected;
	}
	public void setDiskSelected(String diskSelected){
		this.diskSelected = diskSelected;
	}
	public String getVolLabel(){
		return volLabel;
	}
	public void setVolLabel(String volLabel){
		this.volLabel = volLabel;
	}
	public String getShareFolder(){
		return shareFolder;
	}
	public void setShareFolder(String shareFolder){
		this.shareFolder = shareFolder;
	}
	public String getDiskPath(){
		return diskPath;
	}
	public void setDiskPath(String diskPath){
		this.diskPath = diskPath;
	}
	public String getDiskManufacture(){
		return diskManufacture;
	}
	public void setDiskManufacture(String diskManufacture){
		this.diskManufacture = diskManufacture;
	}
	public String getDiskModel(){
		return diskModel;
	}
	public void setDiskModel(String diskModel){
		this.diskModel = diskModel;
	}
	public String getDiskType(){
		return diskType;
	}
	public void setDiskType(String diskType){
		this.diskType = diskType;
	}
	public String getDiskSizeInfo(){
		return diskSizeInfo;
	}
	public void setDiskSizeInfo(String diskSizeInfo){
		this.diskSizeInfo = diskSizeInfo;
	}
	public String getDiskFileSystem(){
		return diskFileSystem;
	}
	public void setDiskFileSystem(String diskFileSystem){
		this.diskFileSystem = diskFileSystem;
	}
	public String getDiskStatus(){
		return diskStatus;
	}
	public void setDiskStatus(String diskStatus){
		this.diskStatus = diskStatus;
	}
	public String getDiskFormatProgress(){
		return diskFormatProgress;
	}
	public void setDiskFormatProgress(String diskFormatProgress){
		this.diskFormatProgress = diskFormatProgress;
	}
	public String getDiskStopping(){
		return diskStopping;
	}
	public void setDiskStopping(String diskStopping){
		this.diskStopping = diskStopping;
	}
	public String getUsedSize(){
		return usedSize;
	}
	public void setUsedSize(String usedSize){
		this.usedSize = usedSize;
	}
	public String getIsEncrypted(){
		return isEncrypted;
	}
	public void setIsEncrypted(String isEncrypted){
		this.isEncrypted = isEncrypted;
	}
}
