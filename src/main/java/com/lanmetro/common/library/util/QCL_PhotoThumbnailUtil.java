package com.lanmetro.common.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Makes JPEG thumbnails of photos on the device (uploaded beside the photo for the server).
 */
public class QCL_PhotoThumbnailUtil {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "webp"};

    /** True for a photo format a thumbnail can be made of (by file extension). */
    public static boolean canThumbnail(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a JPEG of srcPath scaled so that its longer side is at most size pixels into dstPath.
     * Returns true when the thumbnail was written.
     */
    public static boolean make(Context context, String srcPath, String dstPath, int size) {
        if (srcPath == null || dstPath == null || size <= 0) {
            return false;
        }
        Bitmap bitmap = null;
        Bitmap scaled = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false;
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return false;
            }
            float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            scaled = scale < 1f
                    ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                    : bitmap;
            File dst = new File(dstPath);
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dst);
            try {
                return scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (scaled != null && scaled != bitmap) {
                scaled.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
