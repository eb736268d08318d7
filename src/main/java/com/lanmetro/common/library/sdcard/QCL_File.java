package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;

/**
 * A file on the device's storage, made with the context it is used from.
 */
public class QCL_File extends File {
    private final Context mContext;

    public QCL_File(Context context, String path) {
        super(path);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
