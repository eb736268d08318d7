package org.talraren.filemanager.util;

import android.webkit.MimeTypeMap;

import com.zendavel.qfilehd.common.CommonResource;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private Map<String, String> mMimeTypes;
	
	public MimeTypes() {
		mMimeTypes = new HashMap<String, String>();
	}
	
	/**
	 * Only the type is lowercased and the key is stored as given, while lookups use the lowercased
	 * dotted extension, so keys must look like ".txt".
	 */
	public void put(String ext, String mimetype) {
		mimetype = mimetype.toLowerCase();
		
		mMimeTypes.put(ext, mimetype);
	}

	public String getMimeType(String filename) {
		String mimeType = "";
		
		String extension = FileUtils.getExtension(filename);
		if (extension == null || extension.isEmpty()) {
			return "*/*";
		}

		extension = extension.toLowerCase();
		if (extension.equals(".rm")) {
			return "video/*";
		}
		
		if (extension.equals(".xlsm")) {
			return "application/vnd.ms-excel";
		}
		
		if (extension.length() > 0) {
			// The dot is dropped for the platform map, so "a.PDF" is looked up as "pdf".
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
			if (mimeType != null) {
				return mimeType;
			}
		}
		
		mimeType = mMimeTypes.get(extension);
		
		if (mimeType == null) {
			String extensionAlphabetOnly = extension.substring(1);
			if (null != CommonResource.VIDEO_TYPE_LIST.get(extensionAlphabetOnly)) {
				mimeType = "video/*";
			} else {
				mimeType = "*/*";
			}
		}
		return mimeType;
	}
}
