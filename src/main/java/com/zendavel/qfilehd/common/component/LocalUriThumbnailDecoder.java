/*
 * Decodes a thumbnail for a local file URI, trying several sources in turn until one yields a
 * bitmap: the image loader's normal decode, the media store's video thumbnail found by file path,
 * a thumbnail built from the video file itself, and finally the file's embedded picture. Each step
 * runs only while the bitmap is still null, and exceptions in each step are logged rather than
 * thrown. A static helper draws one bitmap over another and scales the result to the decode target
 * size.
 */
package com.zendavel.qfilehd.common.component;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class LocalUriThumbnailDecoder extends BaseImageDecoder{
	/**
	 * Set only by the two-argument constructor; the media store and metadata fallbacks call
	 * through it, so the one-argument constructor leaves them without a context.
	 */
	private Context context;
	public LocalUriThumbnailDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
	public LocalUriThumbnailDecoder(boolean loggingEnabled, Context context) {
		this(loggingEnabled);
		this.context = context;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
		Bitmap bmThumbnail = null;
		try {
			bmThumbnail = super.decode(imageDecodingInfo);
		} catch (SocketTimeoutException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		}

		String fullPathName = imageDecodingInfo.getImageUri().replace("file://","");

		// Fall back to the media store's video thumbnail
		if(bmThumbnail == null) {
			Cursor videoCursor = null;
			try {
				videoCursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
						MediaStore.Video.Media.DATA + "=? ", new String[]{fullPathName}, null);

				// -1 means no matching row, so the media store thumbnail lookup is skipped.
				int videoId = -1;
				if (videoCursor != null && videoCursor.moveToFirst())
					videoId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));

				if (videoId > -1)
					bmThumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
			} catch (Exception e) {
				DebugLog.log(e);
				bmThumbnail = null;
			} finally {
				if (videoCursor != null) videoCursor.close();
			}
		}

		if(bmThumbnail == null) {
			try {
				bmThumbnail = ThumbnailUtils.createVideoThumbnail(fullPathName, MediaStore.Video.Thumbnails.MICRO_KIND);
			} catch (Exception e) {
				DebugLog.log(e);
				bmThumbnail = null;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		// Last resort: the file's embedded picture (e.g. album art)
		if(bmThumbnail == null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try{
				Uri uri = Uri.fromFile(new File(fullPathName));
				retriever.setDataSource(context, uri);
				byte[] image = retriever.getEmbeddedPicture();
				if (image != null) {
					bmThumbnail = BitmapFactory.decodeByteArray(image, 0, image.length, options);
				}
			} catch (IllegalArgumentException e) {
				DebugLog.log(e);
				// Any failure here ends the decode with null, the same result the earlier steps
				// left behind.
				return null;
			} catch(Exception e){
				DebugLog.log(e);
				return null;
			} finally {
				retriever.release();
			}
		}

		return bmThumbnail;
	}

	public static Bitmap bitmapOverlay(Bitmap backimage, 
			 Bitmap frontimage, ImageDecodingInfo imageDecodingInfo) { 
		try {
			Bitmap bitmap = Bitmap.createBitmap(backimage.getWidth(),
					backimage.getHeight(), backimage.getConfig());
			Bitmap scaleFrontimage = Bitmap.createScaledBitmap(frontimage, backimage.getWidth(),
					backimage.getHeight(), false);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(backimage, 0, 0, null);
			canvas.drawBitmap(scaleFrontimage, 0, 0, null);

			// createScaledBitmap can return the source itself when the sizes already match, so
			// recycling only a distinct copy keeps the caller's front image usable.
			if (scaleFrontimage != frontimage) scaleFrontimage.recycle();
			return Bitmap.createScaledBitmap(bitmap, imageDecodingInfo.getTargetSize().getWidth(),
					imageDecodingInfo.getTargetSize().getHeight(), false);
		}catch (Exception e){
			DebugLog.log(e);
			return null;
		}
	} 
}
