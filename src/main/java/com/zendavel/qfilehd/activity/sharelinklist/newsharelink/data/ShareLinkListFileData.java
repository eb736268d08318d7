/*
 * Holds one share link's folder listing: total, status, link and folder names, a permission bit
 * mask and the file items gathered so far. The item list is a single instance owned by the object.
 * setFileItemList replaces its contents and addFileItemList appends to it, so one set followed by
 * adds builds a single combined list.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data;

import com.zendavel.qfilehd.common.component.FileItem;

import java.util.ArrayList;

public class ShareLinkListFileData {
	
	private int total = 0;
	private int status = 0;
	private String linkName = "";
	/*permission 1 download, 2 upload,4 realtime */
	private int option = 1;
	private String folderName = "";
	private String folderPath = "";
	private int multiple = 0;
	
	ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	/**
	 * Returns the internal list itself, so changes made through it change this object.
	 */
	public ArrayList<FileItem> getFileItemList() {
		return fileItemList;
	}

	/**
	 * Clears the list, then copies the elements in. The caller's list is not kept, and null leaves
	 * the list empty.
	 */
	public void setFileItemList(ArrayList<FileItem> fileItemList) {
		this.fileItemList.clear();
		if(fileItemList!= null)
			this.fileItemList.addAll(fileItemList);
	}

	/**
	 * Appends without clearing and without removing duplicates. A null argument is ignored.
	 */
	public void addFileItemList(ArrayList<FileItem> fileItemList) {
		if(fileItemList!= null)
			this.fileItemList.addAll(fileItemList);
	}
	
	/**
	 * Bit tests on option. With the default 1, only canDownload is true. With 5 (1|4), canDownload
	 * and canRealtime are true and canUpload is false.
	 */
	public boolean canDownload() {

		return (option & 0x01) == 0x01;
	}

	public boolean canUpload() {
		return (option & 0x02) == 0x02;
	}
	
	public boolean canRealtime() {
		return (option & 0x04) == 0x04;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	
	
	

}
