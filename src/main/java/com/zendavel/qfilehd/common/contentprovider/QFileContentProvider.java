/*
 * Serves files shared under the SHARE content URI prefix as read-only descriptors opened from the
 * app's external cache directory. It also answers MIME-type requests from a table that onCreate
 * parses from an XML resource, and getType reads that field. Query only rejects URIs outside the
 * prefix and returns no cursor, while insert, update and delete change nothing and report zero
 * rows or no URI.
 */
package com.zendavel.qfilehd.common.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.zendavel.qfile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class QFileContentProvider extends ContentProvider{
	private static final String TAG = "QFileContentProvider";
	
	public static final String FILE_PROVIDER_PREFIX_SHARE = "content://com.zendavel.qfile/SHARE/";
	private MimeTypes mMimeTypes;
	@Override
	public boolean onCreate() {
	    getMimeTypes();		
		return true;
	}
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        // The parser is closed in the finally block whether parsing succeeds or fails. A parse or
        // read error is logged and rethrown unchecked, so the provider fails to create rather than
        // running without a MIME table.
        XmlResourceParser in = getContext().getResources().getXml(R.xml.mimetypes);
        try 
        {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The full URI string, not just its last segment, is handed to the MIME lookup.
		return mMimeTypes.getMimeType(uri.toString());
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
	    if (uri.toString().startsWith(FILE_PROVIDER_PREFIX_SHARE) == false) {
            throw new RuntimeException("Unsupported uri");
        }
        return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		
	    if (uri.toString().startsWith(FILE_PROVIDER_PREFIX_SHARE) == false) {
	        throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }	    
	    File filename = new File(uri.toString());
    
        ParcelFileDescriptor parcel = null;

        // Only the file name is used, so the file is always served from the external cache directory
        File file = new File(getContext().getExternalCacheDir().getAbsolutePath(),filename.getName());
        // A missing cache file reaches the caller unchanged as FileNotFoundException.
        try {
            parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw e;
        }
        return parcel;
	}
	
}
