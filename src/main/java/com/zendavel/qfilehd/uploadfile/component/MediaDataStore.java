/*
 * Holds one media record's id, data string, type and modification time, and orders records by that
 * time through its formatted text.
 */
package com.zendavel.qfilehd.uploadfile.component;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaDataStore implements Comparable<MediaDataStore>{
	private int   mID            = 0;
	private String mData         = "";
	private String mDateModified = "";
	private String mType         = "";
	
	
	public int getID(){
		return mID;
	}
	
	public void setID(int mID){
		this.mID = mID;
	}
	
	public String getData(){
		return mData;
	}
	
	public void setData(String mData){
		this.mData = mData;
	}
	
	public String getDateModified(){
		return mDateModified;
	}
	
	/**
	 * The input is in seconds; e.g. 90 becomes 90000 ms before formatting in the default time
	 * zone.
	 */
	public void setDateModified(long mSecondDateModified){
		String pattern = "yyyy/MM/dd HH:mm:ss";
		long millis = mSecondDateModified * 1000;
		Date d = new Date(millis);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		mDateModified = simpleDateFormat.format(d);
	}
	
	public String getType(){
		return mType;
	}
	
	public void setType(String mType){
		this.mType = mType;
	}
	
	
	
	@Override
	public int compareTo(MediaDataStore another){
		// A record whose time was never set holds "" and cannot be compared, so it throws.
		if(mDateModified.equals("")){
			throw new IllegalArgumentException();
		}
		else{
			// The fixed, zero-padded year-first pattern makes text order match time order.
			return mDateModified.compareTo(another.getDateModified());
		}
	}
}
