package com.lanmetro.common.library.sdcard;

import android.net.Uri;

/**
 * A folder of removable storage the user granted this app write access to through the storage
 * access framework: its path on the device and the tree uri of the grant.
 */
public class QCL_ExternalStoragePermissionInfo {
    public String mAbsolutePath = "";
    public Uri mTreeUri = null;
    /** Document id of the granted folder, e.g. "1234-ABCD:Download". */
    public String mTreeDocumentId = "";
}
