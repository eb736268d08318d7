package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.widget.Toast;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.talraren.util.FileSizeConvert;

public class CommonResource {

	private static Context mContext;
    private static Uri shareDataUri;
    private static ArrayList<Uri> shareDataUris;
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    private static String intentType = "";

	private static UploadService sUploadService;
	private static HashMap<Context, UploadServiceBinder> sUploadServiceConnectionMap;
	private static UploadServiceToken mUploadServiceToken;
	private static Intent mCurrentUploadServiceIntent;

	private static class UploadServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		UploadServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			sUploadService = ((UploadService.UploadServiceBinder) service)
					.getService();
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// Cleared after the callback runs, so the callback can still see the old service
			// reference.
			sUploadService = null;
		}
	}

	public  static class UploadServiceToken {
		ContextWrapper mWrappedContext;

		UploadServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * Only the token's own binder is unbound. The map is then cleared, dropping any other entries,
	 * and the service is stopped.
	 */
	public static void forceStopUploadService() {
		if (mUploadServiceToken == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		if (mCurrentUploadServiceIntent != null && mUploadServiceToken.mWrappedContext != null) {
			if (sUploadServiceConnectionMap != null && sUploadServiceConnectionMap.size() > 0) {
				UploadServiceBinder binder = sUploadServiceConnectionMap
						.remove(mUploadServiceToken.mWrappedContext);
				if (binder != null) {
					mUploadServiceToken.mWrappedContext.unbindService(binder);
				}
				sUploadServiceConnectionMap.clear();
			}
			mUploadServiceToken.mWrappedContext.stopService(mCurrentUploadServiceIntent);
			mCurrentUploadServiceIntent = null;
		}
		DebugLog.log("sUploadService = null");
		sUploadService = null;
	}

	public static UploadServiceToken bindToUploadService(Context context) {
		return bindToUploadService(context, null);
	}

	public static UploadServiceToken bindToUploadService(Context context, ServiceConnection callback) {
		try {
			// Binding goes through the application context, so it is not tied to one activity.
			// mContext still keeps the caller's context for the cache dir and storage access.
			Context realActivity = context.getApplicationContext();
			if (realActivity == null) {
				realActivity = context;
			}
			mContext = context;

			ContextWrapper cw = new ContextWrapper(realActivity);
			try {
				mCurrentUploadServiceIntent = new Intent(cw,
						Class.forName("com.zendavel.qfilehd.service.UploadService"));
			} catch (ClassNotFoundException e) {
				DebugLog.log(e);
			}
			// The service is started before it is bound, and binding uses flag 0 (no auto-create).
			// The service therefore outlives every unbind until stopService is called.
			cw.startService(mCurrentUploadServiceIntent);
			UploadServiceBinder binder = new UploadServiceBinder(callback);
			try {
				if (cw.bindService(
						(new Intent()).setClass(cw, Class
								.forName("com.zendavel.qfilehd.service.UploadService")), binder,
						0)) {
					// Each bind makes a new wrapper, so every successful bind gets its own map
					// entry. The returned token holds that same wrapper as the key for unbinding.
					sUploadServiceConnectionMap.put(cw, binder);
					return new UploadServiceToken(cw);
				}
			} catch (ClassNotFoundException e) {
				DebugLog.log(e);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		DebugLog.logE("Failed to bind to service");
		return null;
	}

	public static void unbindFromUploadService() {
		unbindUploadService(mUploadServiceToken);
	}

	public static void unbindUploadService(UploadServiceToken token) {
		if (token == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		try {
			ContextWrapper cw = token.mWrappedContext;
			UploadServiceBinder binder = sUploadServiceConnectionMap.remove(cw);
			if (binder == null) {
				DebugLog.logE("Trying to unbind for unknown Context");
				return;
			}
			cw.unbindService(binder);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void unbindFromUploadService(UploadServiceToken token) {
		if (token == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		UploadServiceBinder binder = sUploadServiceConnectionMap.remove(cw);
		if (binder == null) {
			DebugLog.logE("Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(binder);
		// The service is stopped only when the last binder has been removed. unbindUploadService
		// above unbinds without ever stopping it.
		if (sUploadServiceConnectionMap.isEmpty()) {
			if(mCurrentUploadServiceIntent != null){
				cw.stopService(mCurrentUploadServiceIntent);
				mCurrentUploadServiceIntent = null;
			}
			DebugLog.log("sUploadService = null");
			sUploadService = null;
		}
	}

	/**
	 * Returns null until a bind has stored mContext. External cache is preferred, with internal
	 * cache as the fallback.
	 */
	public static File getAvailableCacheDir() {
		File dirPath = null;
		if(mContext != null){
			dirPath = mContext.getExternalCacheDir();
			if (dirPath == null) {
				dirPath = mContext.getCacheDir();
			}
		}
		return dirPath;
	}

	private static String replaceBlank(String str) {
        // Turns form-style "+" spaces into "%20".
        if (str.contains("+")) {
            String dest = null;
            dest = str.replace("+", "%20");
            return dest;
        } else {
            return str;
        }
    }


    public static Bitmap rotationPhoto(Bitmap bitmap, File file) {
    	String filePath = file.getPath();
    	try {
			ExifInterface exif = new ExifInterface(filePath);
			// Rotate Bitmap
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			
		    // Only 90 and 270 are handled. A missing tag (-1), 180 and mirrored orientations leave
		    // the bitmap unchanged.
		    switch (orientation) {
		        case ExifInterface.ORIENTATION_ROTATE_90:
		        	Matrix mat1 = new Matrix();
		        	mat1.setRotate(90);
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat1, true);
		        	// The rotated pixels are written back over the source file. Re-encoding with
		        	// Bitmap.compress carries no EXIF orientation, so a second pass leaves the
		        	// file as it is.
		        	saveFile(file, bitmap);
		            break;
		        case ExifInterface.ORIENTATION_ROTATE_270:
		        	Matrix mat2 = new Matrix();
		        	// -90 degrees is the same turn as 270 clockwise.
		        	mat2.setRotate(-90);                       
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat2, true);
		        	saveFile(file, bitmap);
		        	break;
		       default:
		       	break;
			}
		} catch (IOException e) {
			DebugLog.log(e);
		}
    	return bitmap;
    }

    private static void saveFile(File file, Bitmap bitmap) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}    	
    }

    public static boolean checkDownloadFolderAvailableSizeFromIndex(final Context context, long adjustSize, int index) {
    	long configavailable = 0;
    	File pathfile = new File(SystemConfig.getDownloadPath(context));
    	if (pathfile != null && pathfile.exists()){
	    	String value[] = context.getResources().getStringArray(R.array.limit_value);
			// index must lie within limit_value. The entries are compared directly with byte
			// counts, and 0 means unlimited.
			configavailable = Long.parseLong(value[index]);
			StatFs stat = new StatFs(pathfile.getPath());
	        long blockSize = stat.getBlockSize();	        
	        long availableBlocks = stat.getAvailableBlocks();
			long pathSize = 0;
			try {
				pathSize = QCL_FileSizeConvert.getFileListSize(pathfile);
			}catch (Exception e){
				DebugLog.log(e);
			}
			// Only the folder's current contents plus adjustSize are compared with the configured
			// limit. Volume free space does not affect the result.
			if (adjustSize + pathSize > configavailable && configavailable != 0){
				DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
				return false; 
			}else{
				return true;
			}
    	}
    	return true;
    }
    
    public static boolean checkFile(Context context, FileItem item) {
    	try {
    		// Returns true when there is not enough room. It also returns true on any failure,
    		// such as an unparsable size, so errors lean toward checking.
    		boolean shouldCheckFile = !hasAvailableSize(context, item.getName(), Long.parseLong(item.getSize()));
			return shouldCheckFile;
		}catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
			return true;
		}
    }
    
    public static boolean hasAvailableSize(Context context, String fileName, long size){
    	File pathfile = new File(SystemConfig.getDownloadPath(context));
    	SharedPreferences pref = context.getSharedPreferences("fujitsunasexplorer_preferences",Activity.MODE_PRIVATE);
		long pathAvailable = -1;
		String value[] = context.getResources().getStringArray(R.array.limit_value);
		int limitindex = pref.getInt("folder_size", getDownloadFolderSizeDefaultValue());
		long configavailable = Long.parseLong(value[limitindex]);
		if (pathfile != null && pathfile.exists()){
	        StatFs stat = new StatFs(pathfile.getPath());
	        // The cast to long comes before the multiply so the product cannot overflow int. For
	        // example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is
	        // past the int range.
	        pathAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
	        // Effective limit: the configured limit, capped by the free space on the volume
	        long limitAvailable;
	        // A configured value of 0 means no limit, so only free space applies. With a 1 GB
	        // limit and 500 MB free, the effective limit is 500 MB.
	        if(configavailable != 0){
	        	limitAvailable = configavailable < pathAvailable ? configavailable : pathAvailable;
	        }else{
	        	limitAvailable = pathAvailable;
	        }
			long pathSize = 0;
			try {
				pathSize = FileSizeConvert.getFileSize(pathfile);
			}catch (Exception e){
				DebugLog.log(e);
			}
			String name = fileName == null?"":fileName;
			if (configavailable != 0){
				// When the configured limit fits inside the free space, the files already in the
				// folder count against it. Otherwise free space is the binding cap, and only the
				// new file is compared with it.
				if(configavailable <= pathAvailable){
					if (size + pathSize > limitAvailable){
						final String n = name;
						((Activity)context).runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
								Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
				            }
				        });	
						return false; 
					}
				}else{
					if (size > limitAvailable){
						final String n = name;
						((Activity)context).runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
								Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
				            }
				        });	
						return false; 
					}
				}
			}else{
				if (size  > limitAvailable){
					final String n = name;
					((Activity)context).runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
							Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
			            }
			        });	
					return false; 
				}
			}
		}else{
			((Activity)context).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
	            }
	        });	
			return false;
		}		
		return true;
    }
    
    public static boolean isNeedToCheckFikeSizeLimite(Context context, FileItem item){
   		
    	if(context != null){
	    	String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	String downloadPath = SystemConfig.getDownloadPath(context);
	    	if (internalPath != null && downloadPath != null) {
	    		internalPath = internalPath.toLowerCase();
	    		downloadPath = downloadPath.toLowerCase();
	    		DebugLog.log("downloadPath : " + downloadPath);
		    	DebugLog.log("internalPath : " + internalPath);
		    	// Comparison is case-insensitive. A download path under primary external storage
		    	// never needs the size check, whatever the file size.
		    	if (downloadPath.startsWith(internalPath)){
	    			return false;
	    		}
	    	}
    	}
    	long size = 0;

		// A non-numeric size throws NumberFormatException to the caller here.
		size = Long.parseLong(item.getSize());
		// The L suffix keeps the arithmetic in long: 2L*1024*1024*1024 = 2,147,483,648. A file of
		// exactly 2 GiB already needs the check.
		final long bigSize = 2L*1024*1024*1024;
		return size>= bigSize;

    }

	public static boolean checkDownloadFolderAvailable(Context context) {
		try{
			File pathfile = new File(SystemConfig.getDownloadPath(context));
			if (pathfile != null && pathfile.exists()) {
				return true;
			}
			Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
		DebugLog.log(e);
		}
		return false;
	}

	private static String getCachePhotoThumbName(QCL_Session session,
			FileItem item) {
		String folderPath = getCurrentFolderPath();
		// Slashes become dashes to flatten the path into one name. Server "nas", folder
		// "/Public/Photos" and item "a.jpg" give "nas-Public-Photos-a.jpg".
		folderPath = folderPath.replace("/", "-");
		String thumbName = session.getServerName() + folderPath + "-" + item.getName();
		return thumbName;
	}

    public static boolean checkFileSupportStreaming(FileItem item){
    	// Lookups use the lowercased extension, so the type lists must be keyed in lowercase. Only
    	// the key's presence matters.
    	String filetype = item.getExtention().toLowerCase();
    	boolean isSupport = false;
		String index = AUDIO_TYPE_LIST.get(filetype);
		if(index != null)
			isSupport = true;
		index = VIDEO_TYPE_LIST.get(filetype);
		if(index != null)
			isSupport = true;
		return isSupport;
    }

    /**
     * Type 2 uses the original file and type 3 uses real-time transcoding when supported. Any
     * other type looks for an offline copy, and an empty result always falls back to the original
     * path.
     */
    public static String getTranscodingFilePath(FileItem item, int type){
    	String path = "";
    	String orignalPath = item.getHttpPath();
    	if(type == 2)
    		path = item.getHttpPath();
    	else if(type == 3){
    		if(item.getSupportRealTimeTranscoding().equals("1")){
    			path = getRealTimeTranscodingPath(item);
    		}
    	}
    	else
    		path = getOfflineTranscodedPath(item, type);

    	if(path.equals("")){
    		path = item.getHttpPath();
    	}

    	String str_type = "";
    	// VIDEO_QUALITY_RULE only picks the label for logging and has no effect on the returned
    	// path.
    	if(SystemConfig.VIDEO_QUALITY_RULE == 0)
    		str_type = "360P";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 1)
    		str_type = "720P";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 2)
    		str_type = "Original";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 3)
    		str_type = "Real time";

    	DebugLog.log("Video quality: "+str_type+" path: " + path);
    	ConfigDebugToast.show(mContext, "Video quality: "+str_type+" path: " + path, 1);

    	return path;
    }

    private static String getOfflineTranscodedPath(FileItem item, int type){
    	String path = "";
		try {
			// A flag of "1" means a transcoded copy exists, giving for example
			// "<httpPath>&format=mp4_360". A thrown exception leaves "" so the caller uses the
			// original.
			if(type == 0 && item.getVideoTranscoded360P().equals("1")){
				path = item.getHttpPath() + "&format=mp4_360";
			}
			else if(type == 1 && item.getVideoTranscoded720P().equals("1")){
				path = item.getHttpPath() + "&format=mp4_720";
			}

		} catch (Exception e) {
			DebugLog.log(e);
		}
    	return path;
    }

    private static String getRealTimeTranscodingPath(FileItem item){
    	String orignalPath = item.getHttpPath();
    	String path = "";
    	if(item.getSupportRealTimeTranscoding().equals("1")){
			path = orignalPath + "&rrt=1";
		}

    	return path;
    }

    /**
     * Single and multiple share slots are independent. Setting one replaces the shared type but
     * leaves the other slot as it was.
     */
    public static void putSharingData(Uri uri, String type){
    	shareDataUri = uri;
    	intentType = type;
    }

    public static void putSharingData(ArrayList<Uri> uris, String type){
    	shareDataUris = uris;
    	intentType = type;
    }



    public static Uri getSharingUri(){
    	return shareDataUri;
    }

    public static ArrayList<Uri> getSharingUris(){
    	return shareDataUris;
    }

    public static String getIntentType(){
    	return intentType;
    }


	/**
	 * Null arguments or any exception give "unknown". A null scheme throws at the "file"
	 * comparison and so also yields "unknown".
	 */
	public static String getFileNameByUri(Uri uri, ContentResolver resolver){
    	String fileName = "unknown";
    	if(uri == null || resolver == null){
    		return fileName;
    	}
    	try {
	    	if(uri.getScheme() != null && uri.getScheme().toString().compareTo("content")==0){
	    		Cursor cursor = resolver.query(uri, null, null, null, null);
	
	    	    if (cursor != null && cursor.moveToFirst()) {
	    	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
	    	        fileName = Uri.parse(cursor.getString(column_index)).getLastPathSegment().toString();
	    	        fileName = column_index>=0?cursor.getString(column_index):fileName;
	    	    }
	    	    if(cursor != null){
	    	    	cursor.close();
	    	    	cursor = null;
	    	    }
	    	}else if(uri.getScheme().compareTo("file")==0){
	    	    fileName = uri.getLastPathSegment().toString();
	    	}else{
	    		Date date = new Date(System.currentTimeMillis());
	    		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    		// Slashes and colons become dashes so the timestamp can sit inside a file name.
	    		String dataStr = format.format(date).replace("/", "-").replace(":", "-");
	    		fileName= "unknown_" + uri.getLastPathSegment().toString() + "_" + dataStr;
	    	}
    	}catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
		return fileName;
    }


	/**
	 * Returns "" when the query yields no cursor or throws.
	 */
	public static String getFilePathFromContentUri(Uri contentUri, ContentResolver resolver) {
	     String[] filePathColumn = { MediaStore.Images.Media.DATA };
	     String path = "";
		 Cursor cursor;
		 try {
			cursor = resolver.query(contentUri,  filePathColumn, null, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				path = cursor.getString(columnIndex);
				cursor.close();
			}else{
				path = "";
			}

		 }catch (Exception e) {
			 try {
				e.printStackTrace();
			 }catch (Exception e2) {
				e2.printStackTrace();
			 }
		 }
         return path;
    }


	/**
	 * Keeps only the last path segment, so a provider-supplied name such as "../../x.txt" becomes
	 * "x.txt". An empty name, ".", ".." or null become "unknown".
	 */
	private static String toLocalFileName(String name) {
		if (name == null) {
			return "unknown";
		}
		String baseName = new File(name).getName();
		if (baseName.length() == 0 || baseName.equals(".") || baseName.equals("..")) {
			return "unknown";
		}
		return baseName;
	}

	public static void saveFileToDownloadFolder(Context context, Uri uri, ContentResolver resolver){
		BufferedInputStream is = null;
	    OutputStream os = null;
	    try{
	    	if(uri != null && !uri.equals("") && resolver != null){
	    		String fileName = toLocalFileName(getFileNameByUri(uri,  resolver));
	    		String internalPath = SystemConfig.getDownloadPath(context);


				// Use the storage access framework when the download folder lies on granted external storage
				List<QCL_ExternalStoragePermissionInfo> infolist = null;
				infolist = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
				QCL_ExternalStoragePermissionInfo info = null;
				if(infolist != null && infolist.size() > 0){
					for(QCL_ExternalStoragePermissionInfo item : infolist){
						// The first granted storage root that contains the download path wins.
						// Files there are written through the document API instead of a plain
						// FileOutputStream.
						if(QCL_StorageHelper.isHasSubPath(internalPath, item.mAbsolutePath)){
							info = item;
							break;
						}
					}
				}

	            is = new BufferedInputStream(resolver.openInputStream(uri));
	            File destinationFile = new File(internalPath, fileName);

				if(info == null) {
					os = new BufferedOutputStream(new FileOutputStream(destinationFile));
				}else{
					// The path and file name are joined with no separator, so this branch relies
					// on the download path ending in one.
					os = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, info, internalPath+fileName, false);
				}

	            byte[] buf = new byte[1024];
	            int readNum;
	            while ((readNum = is.read(buf)) != -1) {
	                os.write(buf, 0, readNum);
	            }
	    	}else{
	    		DebugLog.log("Save file to download folder failed");
	    	}
	    } catch (FileNotFoundException e) {
	        DebugLog.log(e);
	    } catch (IOException e) {
	        DebugLog.log(e);
	    } finally {
	        // Both streams are always closed, and close errors are ignored. Copy failures are only
	        // logged, so callers get no failure signal.
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e1) {
	            }
	        }
	        if (os != null) {
	            try {
	                os.close();
	            } catch (IOException e2){
	            }
	        }
	    }
	}


	public static void saveFilesToDownloadFolder(Context context, ArrayList<Uri> uris, ContentResolver resolver){
		// Each URI is saved on its own; one failing copy does not stop the rest.
		for(int i=0;i<uris.size();i++){
			saveFileToDownloadFolder(context, uris.get(i), resolver);
		}
	}


	public static void saveFilesToNas(Context context, String filePath, String intentType, ArrayList<Uri> uris, ContentResolver resolver, QCL_Session session){
		// One save per URI, in list order.
		for(int i=0;i<uris.size();i++){
			saveFileToNas(context,  filePath,  intentType, uris.get(i), resolver,  session);
		}
	}

}
