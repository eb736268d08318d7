/*
 * Holds one row of the device-output popup, which is either a group header or a device entry. The
 * first constructor builds a header from a title and a searching flag. The second builds a content
 * row that wraps a device model object with selected and on-air flags. Both constructors keep type
 * and isHeader consistent, but the setters can change either one independently.
 */
package com.zendavel.qfilehd.multizone;

public class DeviceOutputPopupItemModel {
	public static final int TYPE_HEADER=0;
	public static final int TYPE_CONTENT=1;
	
	/**
	 * Content rows keep the empty title, while header rows store whatever title was passed, even
	 * null.
	 */
	private String groupHeaderTitle = "";
	private boolean isSearching = false;
	private boolean isHeader = false;	
	private boolean isSelected = false;
	private boolean isOnAir = false;
	/**
	 * Starts false and changes only through setContentPlaying. switchOutputDevice copies it into
	 * the switch event.
	 */
	private boolean hasContentPlaying = false;
	private int type = TYPE_HEADER;
	/**
	 * Stays null for header rows, so callers must skip headers before casting getModel().
	 */
	private Object model = null;
	public DeviceOutputPopupItemModel(String title, boolean isSearching){
		this.groupHeaderTitle = title;
		this.isSearching = isSearching;
		this.isHeader = true;
		this.type = TYPE_HEADER;
	}
	
	public DeviceOutputPopupItemModel(Object model, boolean isSelected, boolean isOnAir){
		this.model = model;
		this.isSelected = isSelected;
		this.type = TYPE_CONTENT;
		this.isOnAir = isOnAir;
	}
	
	public String getGroupHeaderTitle() {
		return groupHeaderTitle;
	}
	public void setGroupHeaderTitle(String groupHeaderTitle) {
		this.groupHeaderTitle = groupHeaderTitle;
	}

	public boolean isSearching() {
		return isSearching;
	}

	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public boolean isOnAir() {
		return isOnAir;
	}

	public void setOnAir(boolean isOnAir) {
		this.isOnAir = isOnAir;
	}

	public boolean isContentPlaying() {
		return hasContentPlaying;
	}

	public void setContentPlaying(boolean hasContentPlaying) {
		this.hasContentPlaying = hasContentPlaying;
	}

	
}
