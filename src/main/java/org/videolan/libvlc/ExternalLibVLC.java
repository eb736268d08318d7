/*
 * Installs native media libraries from medialibs.zip, kept in the app's own external Downloads
 * folder, into a medialibs folder under the internal files directory, and records the outcome in a
 * static flag that isSupported reads. installExternalVlcLib compares the zip's modification time
 * with the time saved in shared preferences. If the zip is not newer it reports success without
 * extracting; otherwise it extracts and saves the new time only on success. If the zip is absent,
 * the saved time is reset to 0 and the installed folder is deleted. Extraction reads the archive
 * twice: first to pick the best-ranked device ABI folder, then to copy that folder's files.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.videolan.libvlc.util.VLCUtil;

public class ExternalLibVLC {
//External libvlc folder
    private  static  final  String EXTERNAL_VLC_LIB_ZIP_FILE = "medialibs.zip";
    private  static  final  String INSTALLED_EXTERNAL_VLC_LIB_SUBFOLDER = "medialibs";
    private  static  final  String TAG = "ExternalMediaLib";
        
    private  static  final  String SHARED_PREFERENCES_NAME = "external_media_lib";// shared preference name
    private  static  final  String SHARED_PREFERENCES_KEY_NAME = "external_media_lib_time";// Save the edit time of  medialibs.zip

    /**
     * Static, so shared by the whole process; it is true only after an install call finds the
     * libraries current or extracts them.
     */
    private static boolean mSupportExternaVlclLib = false; 
    
    public static boolean isSupported(){// check support External VLC library
    	return mSupportExternaVlclLib;
    }

    /**
     * When the zip is missing, the result is whether the installed folder was deleted, and
     * isSupported stays false either way.
     */
    public static boolean installExternalVlcLib(Context context){
    	if(context == null){
    		return false;
    	}

    	// Cleared first so that every failing path below leaves it false.
    	mSupportExternaVlclLib = false;
    	
    	SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    	String libZipFilePath = getExternalVlcLibZipFilePath(context);// archive file
    	Log.i(TAG, "installExternalLib: libZipFilePath=" + libZipFilePath);

    	File libZipFile = null;
		if(libZipFilePath == null){
			libZipFile = null;
		}else {
			libZipFile = new File(libZipFilePath); 
    	}

		if(libZipFile != null && (libZipFile.exists() && !libZipFile.isDirectory())){
	    	long libZipFileViewTime = libZipFile.lastModified();

			//Check lib is newest
	    	long storedLibZipFileViewTime = pref.getLong(SHARED_PREFERENCES_KEY_NAME, 0);
	    	// For example, with a saved time of 1000, a zip stamped 1000 or earlier counts as
	    	// installed, and one stamped 2000 is extracted again.
	    	if (libZipFileViewTime <= storedLibZipFileViewTime) {
	    		Log.i(TAG, "installExternalLib: medialibs zip file is the newest");
		    	mSupportExternaVlclLib = true;
	    		return true;
	    	}

	    	Log.i(TAG, "installExternalLib: ready to unzip ExternalLib");
	    	mSupportExternaVlclLib = unzipExternalVlcLib(context, pref, libZipFile);
	    	return mSupportExternaVlclLib;
    	}else{
			//Remove INSTALLED_EXTERNAL_VLC_LIB_SUBFOLDER
			Log.i(TAG, "installExternalLib: removeInstalledExternalLib - medialibs zip file is not in download folder");
			// After a reset to 0, any zip that shows up later with a positive timestamp is
			// extracted on the next call.
			updateZipExternalVlcLibFileTime(pref, 0);
			return removeInstalledExternalVlcLib(context);
    	}
    }

    public static String getExternalVlcLibPath(Context context){
    	if(context == null){
    		return null;
    	}
    	
    	return context.getFilesDir().getAbsolutePath() + File.separator + INSTALLED_EXTERNAL_VLC_LIB_SUBFOLDER;
    }
    
    private static String getExternalVlcLibZipFilePath(Context context){// the app's own download folder, not the public one that any app can write to
    	return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + EXTERNAL_VLC_LIB_ZIP_FILE;
    }
        
    private static boolean isFileExist(String path){// Check file is exist
    	File file = new File(path);
    	if(file == null || (!file.exists() || file.isDirectory())){
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Deletes depth-first, children before their folder, and stops at the first failure, leaving
     * the rest in place; an empty path returns false.
     */
    private static boolean deleteDir(String dir) {
        if (dir == null || dir.length() <= 0)
            return false;

        File dirFile = new File(dir);
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            //recursive delete
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(dir + File.separator + children[i]);
                if (!success) {
                    return false;
                }
            }
        }

        Log.i(TAG, "deleteDir: remove file => " + dirFile.getName());
        // A folder only reaches here once all its children are gone, since delete fails on a
        // non-empty folder.
        return dirFile.delete();
    }
    
	/**
	 * Returns false when the folder was never installed, because delete fails on a missing path.
	 */
	private static boolean removeInstalledExternalVlcLib(Context context) {
    	
    	boolean flag = (deleteDir(getExternalVlcLibPath(context)));
    	return flag;
	}
	
	@SuppressWarnings("deprecation")
    private static boolean unzipExternalVlcLib(Context context) {
        try {
	        String[] abis = null;
	        // The loops below treat a lower index in this list as the more preferred ABI.
	        if (Build.VERSION.SDK_INT >= 21) {
	        	abis = VLCUtil.getABIList21();
	        }else{
	        	abis = VLCUtil.getABIList();
	        }
        	
        	if(abis == null || (abis != null && abis.length <= 0)){
        		return false;
        	}
        	
        	// Larger than any real index; it survives the scan when no folder matches, and the
        	// abis.length check below catches it.
        	int ABI_INDEX = abis.length + 1;
        	int abiIndex = ABI_INDEX;
        	for(int i = 0;i < abis.length;i++){
        		Log.i(TAG, "unzipExternalLib: abis["+ i + "] = " + abis[i]);
        	}
        	
         	    final String libPath = getExternalVlcLibPath(context);
        	    File file = new File(libPath);
            	if(file == null){
                    return false;
            	}
         	    
            	// A folder that cannot be created aborts before the archive is opened.
            	if(!(file.exists())) {
                    if (!file.mkdirs()) {
                        //return that failed
                        return false;
                    }
                }
         	
                // first scan: find the most preferred ABI folder in the archive
                ZipInputStream inZip = new ZipInputStream(new FileInputStream(new File(getExternalVlcLibZipFilePath(context))));
                try {
                ZipEntry zipEntry;
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        //get the folder name
                        String[] split = zipEntry.getName().split("/");
                        int length = split.length;
                        int end = split.length - 1;
                        while(end >= 0 && (split[end] == null && split[end].length() > 0)){
                        	end--;
                        }
                        
                        if(end >= 0){
                            for(int i = 0;i < abis.length;i++){
                            	if(split[end].equals(abis[i])){
                            		Log.i(TAG, "unzipExternalLib: system match abis[" + i + "] =" +  abis[i]);
                            		if(i < abiIndex){
                            			abiIndex = i;
                            		}
                            		break;
                            	}
                            }
                        }
                    	
                    	// Index 0 cannot be beaten, so the rest of the archive is not scanned.
                    	if(abiIndex == 0){// found the most preferred ABI, then exit loop
                    		inZip.closeEntry();
                            break;
                    	}
                    }
                    inZip.closeEntry();
                }

                } finally {
                    inZip.close();
                }

                // No suitable .so found
                if(abiIndex >= abis.length){
                    return false;
                }
            	
                final int BUFFER = 1024;
                ZipInputStream in = new ZipInputStream(new FileInputStream(new File(getExternalVlcLibZipFilePath(context))));
                try {
                ZipEntry entry;
                boolean matchZipEntry = false;
                
				// The flag turns on at the chosen folder's entry, and file entries after it are
				// copied until the next directory with another name. This depends on the archive
				// listing the folder's files right after its directory entry.
				while ((entry = in.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						// get the folder name
						String[] split = entry.getName().split("/");
						int length = split.length;
						int end = split.length - 1;
						while (end >= 0
								&& (split[end] == null && split[end].length() > 0)) {
							end--;
						}

						if (end >= 0) {
							if (split[end].equals(abis[abiIndex])) {// find suitable .so, set flag
								matchZipEntry = true;
							} else {
								if (matchZipEntry) { // match point
									in.closeEntry();
									break; // the suitable .so folder has ended, so stop
								}
							}
						}
					} else { // extract suitable files
						if (matchZipEntry) {
							String[] split = entry.getName().split("/");
							
							Log.i(TAG, "unzipExternalLib: unzip file = " + entry.getName());
							int count;
							byte data[] = new byte[BUFFER];
							// Only the last path component is kept, so files are written flat into
							// the target and replace same-named ones; "lib/arm64-v8a/libvlc.so"
							// becomes "medialibs/libvlc.so".
							File fileWriting = new File(getExternalVlcLibPath(context) + File.separator + split[split.length - 1]);
							FileOutputStream fos = new FileOutputStream(fileWriting);
							try {
							// read returns -1 at the end of the current entry, not of the whole
							// archive.
							while ((count = in.read(data)) != -1) {
								fos.write(data, 0, count);
							}
							} finally {
								fos.close();
							}
						}
					}

					in.closeEntry();
				}

                } finally {
                    in.close();
                }
                // Also true when the matched folder held no files.
                return true;
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
    }
	private static boolean unzipExternalVlcLib(Context context, SharedPreferences pref, File libZipFile){
		// The zip time is saved only on success, so a failed extraction is tried again on the next
		// install call.
		boolean isComplete = unzipExternalVlcLib(context);
		if(isComplete){
			updateZipExternalVlcLibFileTime(pref, libZipFile.lastModified());
		}
			
		return isComplete;
	}
	
	private static boolean updateZipExternalVlcLibFileTime(SharedPreferences pref, long libZipFileViewTime){
		if(pref == null){
			return false;
		}
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(SHARED_PREFERENCES_KEY_NAME, libZipFileViewTime);
        // commit writes at once, but its result is ignored, so this returns true whenever pref is
        // non-null.
        edit.commit();

        return true;
	}
}
