/*
 * Builds a DirectoryContents for one local folder on its own thread, then swaps picture icons for
 * downscaled previews. run fixes the order: scan fills the lists, the contents are posted, and
 * only then are previews decoded, so the listing reaches the screen before the slow image work.
 * The volatile cancel flag is the one field written from outside; it is read before each entry,
 * before each preview and again after each decode.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.util.MultiIconUtil;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists a local folder on its own thread. When done it sends MESSAGE_SHOW_DIRECTORY_CONTENTS
 * (500) with the DirectoryContents to the handler; then, for each picture, it puts a small
 * preview in place of the icon and sends MESSAGE_SET_FILE_ICON (502) with the entry. Setting
 * cancel stops it; a cancelled scan sends nothing more.
 *
 * Folders go to listDir (the one whose path is the storage card path goes to listSdCard), files
 * to listFile unless only folders are asked for. With writeableOnly, entries that cannot be
 * written are left out.
 */
public class DirectoryScanner extends Thread {
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    public static final int MESSAGE_SET_FILE_ICON = 502;

    /**
     * Longest side, in pixels, of a picture preview.
     */
    private static final int PREVIEW_SIZE = 96;

    /**
     * Volatile so a value set on the UI thread, as FileManagerActivity does when it changes
     * folder, is seen by this thread without locking.
     */
    public volatile boolean cancel = false;

    private final File mDirectory;
    private final Context mContext;
    private final Handler mHandler;
    private final MimeTypes mMimeTypes;
    private final String mSdCardPath;
    private final boolean mWriteableOnly;
    private final boolean mDirectoriesOnly;

    public DirectoryScanner(File directory, Context context, Handler handler, MimeTypes mimeTypes,
                            String sdCardPath, boolean writeableOnly, boolean directoriesOnly) {
        super("DirectoryScanner");
        mDirectory = directory;
        mContext = context;
        mHandler = handler;
        mMimeTypes = mimeTypes;
        mSdCardPath = sdCardPath;
        mWriteableOnly = writeableOnly;
        mDirectoriesOnly = directoriesOnly;
    }

    @Override
    public void run() {
        DirectoryContents contents = scan();
        // Cancel is read again after scan returns, so a scan cancelled just as it finished posts
        // nothing; an unreadable folder gives empty contents, not null, and is still posted.
        if (cancel || contents == null) {
            return;
        }
        if (mHandler != null) {
            Message.obtain(mHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, contents).sendToTarget();
        }
        loadPreviews(contents.listFile);
    }

    /**
     * The folder's entries; null when cancelled.
     */
    DirectoryContents scan() {
        DirectoryContents contents = new DirectoryContents();
        // listFiles gives null for a missing path, a plain file or a read error; that yields empty
        // lists rather than null, so the screen shows an empty folder.
        File[] files = mDirectory != null ? mDirectory.listFiles() : null;
        if (files == null) {
            return contents;
        }
        String folderPath = mDirectory.getAbsolutePath();
        for (File file : files) {
            if (cancel) {
                return null;
            }
            String name = file.getName();
            // Checked before the writable filter, so a read-only .nomedia file still marks the
            // folder.
            if (name.equalsIgnoreCase(".nomedia")) {
                contents.noMedia = true;
            }
            // This filter drops folders as well as files, so a folder that cannot be written is
            // not listed at all.
            if (mWriteableOnly && !file.canWrite()) {
                continue;
            }
            Date time = new Date(file.lastModified());
            if (file.isDirectory()) {
                IconifiedText entry = new IconifiedText(name, "", getFolderIcon(), time, true, folderPath);
                // Only an exact absolute-path match goes to listSdCard; a null or empty storage
                // card path, as FileManagerActivity passes, sends every folder to listDir.
                if (mSdCardPath != null && mSdCardPath.length() > 0 && file.getAbsolutePath().equals(mSdCardPath)) {
                    contents.listSdCard.add(entry);
                } else {
                    contents.listDir.add(entry);
                }
            } else if (!mDirectoriesOnly) {
                String info = QCL_FileSizeConvert.convertToStringRepresentation(mContext, file.length());
                contents.listFile.add(new IconifiedText(name, info, getFileIcon(name), time, false, folderPath));
            }
        }
        return contents;
    }

    private Drawable getFolderIcon() {
        if (mContext == null) {
            return null;
        }
        return mContext.getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
    }

    private Drawable getFileIcon(String name) {
        if (mContext == null) {
            return null;
        }
        String extension = FileUtils.getExtension(name);
        // The first character of what FileUtils.getExtension returns is dropped before the icon
        // lookup; a name without an extension looks up "".
        return MultiIconUtil.iconfilter(extension.length() > 0 ? extension.substring(1) : "", mContext);
    }

    private void loadPreviews(java.util.List<IconifiedText> files) {
        // Walks a copy, because the list itself was posted to the handler and the UI side sorts it
        // in place.
        for (IconifiedText entry : new ArrayList<IconifiedText>(files)) {
            if (cancel) {
                return;
            }
            // The type comes from the name alone; without a MimeTypes table nothing counts as an
            // image, so no previews are made.
            String mimeType = mMimeTypes != null ? mMimeTypes.getMimeType(entry.getText()) : "";
            if (mimeType == null || !mimeType.startsWith("image/")) {
                continue;
            }
            try {
                Bitmap preview = decodePreview(new File(entry.getAbsolutePath(), entry.getText()).getAbsolutePath());
                if (preview == null || cancel) {
                    continue;
                }
                // The entry is the same object already posted in the contents, so its icon changes
                // in place and message 502 only asks the screen to redraw.
                entry.setIcon(new BitmapDrawable(mContext.getResources(), preview));
                if (mHandler != null) {
                    Message.obtain(mHandler, MESSAGE_SET_FILE_ICON, entry).sendToTarget();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    private static Bitmap decodePreview(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        // A file BitmapFactory cannot read leaves non-positive dimensions, so it gets no preview.
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while one more halving still leaves the long side at least 96: for
        // 4000 px the sample ends at 32, giving 125 px; a picture under 192 px is decoded at full
        // size.
        while (longest / (sample * 2) >= PREVIEW_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
