package org.talraren.filemanager;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of a local folder list: its name, an info text (the size of a file), its icon, its
 * modified time, whether it is a folder, and the folder it stands in. The user can select it.
 */
public class IconifiedText {
    private final String mText;
    private final String mInfo;
    private Drawable mIcon;
    private final Date mTime;
    private final boolean mIsDirectory;
    private final String mAbsolutePath;
    private boolean mSelected = false;

    /**
     * absolutePath is the folder that holds the entry, so new File(absolutePath, text) is the
     * entry itself.
     */
    public IconifiedText(String text, String info, Drawable icon, Date time, boolean isDirectory, String absolutePath) {
        mText = text;
        mInfo = info;
        mIcon = icon;
        mTime = time;
        mIsDirectory = isDirectory;
        mAbsolutePath = absolutePath;
    }

    public String getText() {
        return mText;
    }

    public String getInfo() {
        return mInfo;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /**
     * The modified time as "yyyy/MM/dd HH:mm:ss", so that time texts sort in time order.
     */
    public String getTime() {
        if (mTime == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(mTime);
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    /**
     * The size in bytes of the file; 0 for a folder or a missing file.
     */
    public long getFileLength() {
        if (mIsDirectory || mAbsolutePath == null) {
            return 0;
        }
        return new File(mAbsolutePath, mText).length();
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
