package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Uris for local files handed to other apps. Since Android 7 a file:// uri may not leave the app,
 * so a local file becomes a content:// uri of the app's FileProvider (authority
 * PACKAGE + AUTHORITY_SUFFIX, paths in res/xml/qcl_file_paths.xml, one root-path named ROOT_NAME)
 * and the intent gets read/write grants. getPath turns such a uri back into the file path.
 */
public class QCL_Uri {
    public static final String AUTHORITY_SUFFIX = ".qcl.fileprovider";
    public static final String ROOT_NAME = "qcl_root";

    private static String getAuthority(Context context) {
        return context.getPackageName() + AUTHORITY_SUFFIX;
    }

    public static Uri fromFile(File file, Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            try {
                Uri uri = FileProvider.getUriForFile(context, getAuthority(context), file);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                return uri;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return Uri.fromFile(file);
    }

    /** Uri.parse, except that a file:// uri is turned into a content uri as fromFile does. */
    public static Uri parse(String uriString, Context context, Intent intent) {
        Uri uri = Uri.parse(uriString);
        if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            return fromFile(new File(uri.getPath()), context, intent);
        }
        return uri;
    }

    /** The local file path of a file uri or of a content uri made by fromFile; else uri.getPath(). */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme()) && uri.getAuthority() != null
                && uri.getAuthority().endsWith(AUTHORITY_SUFFIX) && path != null) {
            String prefix = "/" + ROOT_NAME;
            if (path.startsWith(prefix + "/")) {
                return path.substring(prefix.length());
            }
        }
        return path;
    }
}
