/*
 * Holds folder paths under one app folder on external storage, plus list mode codes.
 * getTempFolderFullPath creates the temp folder, and its parent first if needed, then returns its
 * absolute path under the external storage root. The local and sync getters return relative paths,
 * ignore their context and never touch the disk.
 */
package org.talraren.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class UtilString {
	public static final String APP_FOLDER_NAME = "NASFileExplorer";
	private static final String LOCAL_FOLDER_PATH = "/" + APP_FOLDER_NAME + "/localfolder/";
	private static final String SYNC_FOLDER_PATH = "/" + APP_FOLDER_NAME + "/syncfolder/";
	public static final String LOCAL_FOLDER_PATH_FOR_FUJITSU = "/" + APP_FOLDER_NAME + "/localfolder/";
	public static final String SYNC_FOLDER_PATH_FOR_FUJITSU = "/" + APP_FOLDER_NAME + "/syncfolder/";
	public static final String TEMP_FOLDER_PATH = "/" + APP_FOLDER_NAME + "/tmp/";
	
	public static final int PICK_FOLDER = 0;
	public static final int LOCAL_LIST = 1;
	public static final int SYNC_LIST = 2;
	
	/**
	 * The context does not change the result. A failed mkdir is not reported and exceptions are
	 * only printed, so the returned folder may not exist.
	 */
	public static String getTempFolderFullPath(Context context){
		String fullPath = TEMP_FOLDER_PATH;
		if(context != null){
			fullPath = TEMP_FOLDER_PATH;
		}
		try {
			if(null != fullPath && !fullPath.isEmpty()) {
				File mainFolder = Environment.getExternalStorageDirectory();
				File dirFile = new File(mainFolder, fullPath);
				// The parent is the app folder; mkdir creates only one level, so the parent has to
				// exist before the temp folder can be made.
				File parentFolder = new File(dirFile.getParent());
				if(null != parentFolder && !parentFolder.exists()) {
					parentFolder.mkdir();
				}
				if(!dirFile.exists()) {
					File borderFolder = new File(mainFolder, fullPath);
					borderFolder.mkdir();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(null == fullPath) {
			fullPath = "";
		}
		// Gives "<storage root>/NASFileExplorer/tmp/", with a trailing slash.
		return Environment.getExternalStorageDirectory().getAbsolutePath()  + fullPath;
	}
	
	public static String getLocalFolderPath(Context context){
		return LOCAL_FOLDER_PATH;
	}
	
	public static String getSyncFolderPath(Context context){
		return SYNC_FOLDER_PATH;
	}
}
