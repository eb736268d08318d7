/*
 * Maps device paths to documents of the external storage provider, the only provider these helpers
 * accept. getStorageInfo lists the volumes, and getAbsolutePath uses that list to turn a document
 * id into a device path. getExternalStoragePermissionInfo pairs each persisted writable tree grant
 * with its device path. The file operations turn a device path inside such a grant back into a
 * document id (getDocumentId), build a document uri under the tree uri, and hand it to
 * DocumentsContract. Failures are logged and end as an empty list, "", null or false, never as an
 * exception to the caller.
 */
package com.lanmetro.common.library.sdcard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage access framework helpers: the storage volumes of the device, the removable-storage
 * folders the user granted access to (persisted tree uris of the external storage provider),
 * and creating, deleting and renaming files there. Paths are device paths
 * ("/storage/1234-ABCD/Download/a.jpg"); documents of the external storage provider have ids
 * "VOLUME:relative/path" ("primary" for the primary volume), which is how paths map to documents.
 */
public class QCL_SAFFunc {
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_VOLUME = "primary";

    /**
     * A null uri gives false, so uris from any source can be checked without a guard.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return uri != null && EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority());
    }

    /** The storage volumes of the device with their paths and kinds. */
    public static List<QCL_StorageInfo> getStorageInfo(Context context) {
        List<QCL_StorageInfo> list = new ArrayList<QCL_StorageInfo>();
        if (context == null) {
            return list;
        }
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getStorageVolumes needs API 24; below that the list stays empty and the fallback
            // after the loop runs.
            if (sm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    String path = getVolumePath(volume);
                    // Volumes whose path can't be read are skipped, since every later lookup goes
                    // by path.
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    QCL_StorageInfo info = new QCL_StorageInfo();
                    info.mAbsolutePath = path;
                    info.mIsRemovable = volume.isRemovable() ? QCL_StorageInfo.IS_YES : QCL_StorageInfo.IS_NO;
                    info.mIsPrimary = volume.isPrimary() ? QCL_StorageInfo.IS_YES : QCL_StorageInfo.IS_NO;
                    info.mIsEmulated = volume.isEmulated() ? QCL_StorageInfo.IS_YES : QCL_StorageInfo.IS_NO;
                    info.mUUID = volume.getUuid() == null ? "" : volume.getUuid();
                    // mId matches the volume part of document ids: "primary" for the primary
                    // volume, otherwise the UUID, which is "" when the volume has none.
                    info.mId = volume.isPrimary() ? PRIMARY_VOLUME : info.mUUID;
                    String description = volume.getDescription(context);
                    // Non-removable volumes count as internal; removable ones are USB when their
                    // description contains "USB" in any case (e.g. "USB drive"), otherwise SD
                    // cards.
                    if (!volume.isRemovable()) {
                        info.mStorageType = QCL_StorageInfo.StorageType.InternalSD;
                    } else if (description != null && description.toUpperCase(Locale.US).contains("USB")) {
                        info.mStorageType = QCL_StorageInfo.StorageType.USB;
                    } else {
                        info.mStorageType = QCL_StorageInfo.StorageType.ExternalSD;
                    }
                    list.add(info);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Reached when nothing was listed (old API, an exception or all volumes skipped), so the
        // returned list always has at least the primary shared storage.
        if (list.isEmpty()) {
            QCL_StorageInfo info = new QCL_StorageInfo();
            info.mAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            info.mIsRemovable = QCL_StorageInfo.IS_NO;
            info.mIsPrimary = QCL_StorageInfo.IS_YES;
            info.mIsEmulated = QCL_StorageInfo.IS_YES;
            info.mId = PRIMARY_VOLUME;
            info.mStorageType = QCL_StorageInfo.StorageType.InternalSD;
            list.add(info);
        }
        return list;
    }

    private static String getVolumePath(StorageVolume volume) {
        // API 30 has getDirectory; older versions reach the hidden getPath by reflection, and any
        // reflection failure gives null so the volume is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = volume.getDirectory();
            return dir == null ? null : dir.getAbsolutePath();
        }
        try {
            return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device path of an external storage document or tree uri ("1234-ABCD:Download" gives
     * "/storage/1234-ABCD/Download"), or "" when its volume is unknown.
     */
    public static String getAbsolutePath(Context context, Uri uri, boolean isTree) {
        if (!isExternalStorageDocument(uri)) {
            return "";
        }
        // A tree uri carries the id of the granted folder, a document uri the id of the document
        // itself.
        String docId = isTree ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        // "1234-ABCD:Download/Photos" splits into volume "1234-ABCD" and relative
        // "Download/Photos"; an id without a colon is taken whole as the volume with an empty
        // relative part.
        int colon = docId.indexOf(':');
        String volumeId = colon >= 0 ? docId.substring(0, colon) : docId;
        String relative = colon >= 0 ? docId.substring(colon + 1) : "";
        for (QCL_StorageInfo info : getStorageInfo(context)) {
            // "primary" (any case) matches the volume flagged primary; any other id matches a
            // UUID, ignoring case. The first match wins.
            boolean match = PRIMARY_VOLUME.equalsIgnoreCase(volumeId)
                    ? QCL_StorageInfo.IS_YES.equals(info.mIsPrimary)
                    : volumeId.equalsIgnoreCase(info.mUUID);
            if (match) {
                // A volume root id such as "1234-ABCD:" gives the bare volume path, with no
                // trailing slash.
                return relative.isEmpty() ? info.mAbsolutePath : info.mAbsolutePath + "/" + relative;
            }
        }
        return "";
    }

    /** Keeps the read and write grant of a folder the user picked across restarts. */
    public static void setDocumentFolderPermission(Context context, Uri treeUri) {
        if (context == null || treeUri == null) {
            return;
        }
        // A failure is only logged, so the caller can't tell whether the grant was kept.
        try {
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /** The granted removable-storage folders with write access. */
    public static List<QCL_ExternalStoragePermissionInfo> getExternalStoragePermissionInfo(Context context) {
        List<QCL_ExternalStoragePermissionInfo> list = new ArrayList<QCL_ExternalStoragePermissionInfo>();
        if (context == null) {
            return list;
        }
        try {
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                Uri uri = permission.getUri();
                // Read-only grants, single-document grants and other providers' uris are skipped.
                if (!permission.isWritePermission() || !isExternalStorageDocument(uri)
                        || !DocumentsContract.isTreeUri(uri)) {
                    continue;
                }
                String path = getAbsolutePath(context, uri, true);
                // Drops grants whose volume is not among the volumes getStorageInfo lists now.
                if (path.isEmpty()) {
                    continue;
                }
                QCL_ExternalStoragePermissionInfo info = new QCL_ExternalStoragePermissionInfo();
                info.mAbsolutePath = path;
                info.mTreeUri = uri;
                info.mTreeDocumentId = DocumentsContract.getTreeDocumentId(uri);
                list.add(info);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return list;
    }

    private static String trimSlash(String path) {
        // Strips every trailing slash but keeps a lone "/"; "/storage/X//" becomes "/storage/X".
        // The path must not be null.
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** The document id of a device path under the granted folder, or null when it is outside. */
    private static String getDocumentId(QCL_ExternalStoragePermissionInfo info, String path) {
        String root = trimSlash(info.mAbsolutePath);
        path = trimSlash(path);
        if (path.equals(root)) {
            return info.mTreeDocumentId;
        }
        // Checking root + "/" keeps a sibling such as ".../Download2" from counting as inside
        // ".../Download".
        if (!path.startsWith(root + "/")) {
            return null;
        }
        String relative = path.substring(root.length() + 1);
        String treeId = info.mTreeDocumentId;
        // A volume-root tree id ends in ":", so the relative part is appended directly. Grant
        // "/storage/1234-ABCD/Download" with id "1234-ABCD:Download" and path
        // ".../Download/a/b.jpg" give "1234-ABCD:Download/a/b.jpg"; grant "/storage/1234-ABCD"
        // with id "1234-ABCD:" gives "1234-ABCD:Download/a/b.jpg" for the same file.
        return treeId.endsWith(":") ? treeId + relative : treeId + "/" + relative;
    }

    private static Uri getDocumentUri(QCL_ExternalStoragePermissionInfo info, String path) {
        String docId = getDocumentId(info, path);
        // Building under the tree uri lets the tree grant cover the document.
        return docId == null ? null : DocumentsContract.buildDocumentUriUsingTree(info.mTreeUri, docId);
    }

    private static boolean exists(ContentResolver resolver, Uri documentUri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(documentUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // A document exists when the query returns at least one row; any exception counts as
            // missing.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The folder's document uri, creating missing folders on the way. */
    private static Uri makeFolders(ContentResolver resolver, QCL_ExternalStoragePermissionInfo info, String folderPath) throws Exception {
        Uri uri = getDocumentUri(info, folderPath);
        if (uri == null) {
            return null;
        }
        // The recursion climbs until it finds an existing folder or leaves the grant (null), then
        // creates each missing level on the way back down. For grant ".../Download" and
        // ".../Download/a/b" with neither present: b is missing, a is missing, Download exists,
        // then a and b are created in that order.
        if (exists(resolver, uri)) {
            return uri;
        }
        String folder = trimSlash(folderPath);
        int slash = folder.lastIndexOf('/');
        Uri parent = makeFolders(resolver, info, folder.substring(0, slash));
        if (parent == null) {
            return null;
        }
        // The new folder's uri returned here becomes the parent for the next level down.
        return DocumentsContract.createDocument(resolver, parent, DocumentsContract.Document.MIME_TYPE_DIR,
                folder.substring(slash + 1));
    }

    /**
     * An output stream to the file at fullPath under the granted folder, creating the file and
     * its folders when missing; appended to or truncated. Null on failure.
     */
    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info,
                                                               String fullPath, boolean append) {
        if (context == null || info == null || fullPath == null) {
            return null;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri fileUri = getDocumentUri(info, fullPath);
            if (fileUri == null) {
                return null;
            }
            // An existing file is reused; only a missing one has its folders and the file itself
            // created.
            if (!exists(resolver, fileUri)) {
                String path = trimSlash(fullPath);
                int slash = path.lastIndexOf('/');
                Uri folder = makeFolders(resolver, info, path.substring(0, slash));
                if (folder == null) {
                    return null;
                }
                String name = path.substring(slash + 1);
                // The MIME type comes from the lowercased extension; an unknown or missing
                // extension falls back to "application/octet-stream".
                String ext = MimeTypeMap.getFileExtensionFromUrl(name);
                String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
                fileUri = DocumentsContract.createDocument(resolver, folder, mime != null ? mime : "application/octet-stream", name);
                if (fileUri == null) {
                    return null;
                }
            }
            // "wa" writes after the existing bytes; "wt" truncates the file first.
            return resolver.openOutputStream(fileUri, append ? "wa" : "wt");
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    /**
     * Returns false for any null argument, for a path outside the grant, or when the provider
     * fails.
     */
    public static boolean deleteExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info,
                                                            String parentPath, String fileName) {
        if (context == null || info == null || parentPath == null || fileName == null) {
            return false;
        }
        try {
            // Trimming the parent first keeps "/x/" + "a" as "/x/a" rather than "/x//a", which
            // getDocumentId would turn into a different id.
            Uri uri = getDocumentUri(info, trimSlash(parentPath) + "/" + fileName);
            return uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Same path rules as the delete; the file stays in parentPath and only its name changes.
     */
    public static boolean renameExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info,
                                                            String parentPath, String oldName, String newName) {
        if (context == null || info == null || parentPath == null || oldName == null || newName == null) {
            return false;
        }
        try {
            Uri uri = getDocumentUri(info, trimSlash(parentPath) + "/" + oldName);
            // renameDocument returns the renamed document's uri, which may differ; only whether it
            // is non-null is reported.
            return uri != null && DocumentsContract.renameDocument(context.getContentResolver(), uri, newName) != null;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }
}
