/*
 * Decodes images for Universal Image Loader, trying the Android media store's mini thumbnail
 * before a full decode when the display options' extra is a QBU_ImageLoadExtraSetting with the
 * media store flag set. decode() turns the URI into a local path, and getMediaStoreThumbnail()
 * looks that path up in the photo or video table and, for videos only, reads a frame itself when
 * the store has none. Any null along the way falls through to the base decoder.
 */
package com.lanmetro.base.ui.widget.imageprocess;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

/**
 * Image decoder of the image loader. For a local file whose display options carry a
 * QBU_ImageLoadExtraSetting asking for it, the media store's thumbnail is used first; a video
 * without one gets a frame from ThumbnailUtils. Everything else is decoded as usual.
 */
public class QBU_ThumbnailDecoderV2 extends BaseImageDecoder {
    /**
     * Used for its ContentResolver on every lookup.
     */
    private final Context mContext;

    public QBU_ThumbnailDecoderV2(boolean loggingEnabled, Context context) {
        super(loggingEnabled);
        mContext = context;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        Object extra = decodingInfo.getExtraForDownloader();
        if (extra instanceof QBU_ImageLoadExtraSetting && ((QBU_ImageLoadExtraSetting) extra).isUseMediaStoreThumbFirst()) {
            String path = getLocalPath(decodingInfo.getImageUri());
            if (path != null) {
                // A thumbnail found here is returned without passing through super.decode().
                Bitmap thumbnail = getMediaStoreThumbnail(path, ((QBU_ImageLoadExtraSetting) extra).getSourceType());
                if (thumbnail != null) {
                    return thumbnail;
                }
            }
        }
        // Reached for other extras, non-local URIs, paths the store does not know, and photos with
        // no thumbnail.
        return super.decode(decodingInfo);
    }

    private static String getLocalPath(String uri) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("file://")) {
            return Uri.parse(uri).getPath();
        }
        if (uri.startsWith("/")) {
            return uri;
        }
        // Other schemes, such as http or content URIs, skip the media store.
        return null;
    }

    private Bitmap getMediaStoreThumbnail(String path, int sourceType) {
        // Any source type other than SOURCE_TYPE_VIDEO is looked up as a photo.
        boolean isVideo = sourceType == QBU_ImageLoadExtraSetting.SOURCE_TYPE_VIDEO;
        Uri contentUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = mContext.getContentResolver();
        Bitmap bitmap = null;
        Cursor cursor = null;
        try {
            // The DATA column must equal the path exactly, so the same file under another path
            // spelling is not found.
            cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                if (isVideo) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                } else {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }
        } catch (Exception e) {
            // Query and thumbnail errors are logged and leave bitmap null, so decode() falls back
            // to the full decode.
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only videos get this fallback, a frame read from the file itself.
        if (bitmap == null && isVideo) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }
}
