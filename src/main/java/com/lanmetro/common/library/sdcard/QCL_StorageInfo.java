/*
 * Data holder for one storage volume, returned in lists by QCL_SAFFunc.getStorageInfo and read by
 * QCL_StorageHelper. Its yes/no flags are strings that hold IS_YES, IS_NO or IS_UNKNOWN.
 */
package com.lanmetro.common.library.sdcard;

import android.support.annotation.Nullable;

public class QCL_StorageInfo
{
    public enum StorageType
    {
        InternalSD,
        ExternalSD,
        USB
    } ;

    public QCL_StorageInfo ()
    {
    }

    public String mAbsolutePath = "";
    public StorageType mStorageType;

    public static final String IS_YES = "Yes" ;
    public static final String IS_NO = "No" ;
    public static final String IS_UNKNOWN = "Unknown" ;
    public String mIsRemovable = IS_UNKNOWN ;

    public String mIsPrimary = IS_UNKNOWN ;
    /**
     * getSDRoot compares this value with equals, so the non-null default matters.
     */
    public String mIsEmulated = IS_UNKNOWN ;
    @Nullable
    public String mId;
    @Nullable
    public String mUUID = "";
    public String mSubSystem = "";

}
