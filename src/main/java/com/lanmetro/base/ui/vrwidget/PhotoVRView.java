/*
 * Decodes a photo on a worker thread and draws it scaled to the view's height, placing copies side
 * by side so that panning wraps. Drags and flings both end in panBy, which adds to one horizontal
 * offset that onDraw reduces modulo the scaled width. A fling runs through the OverScroller, and
 * computeScroll turns its positions into per-frame deltas. A load generation counter, raised by
 * each load and by shutdown, makes the main thread drop results from older or cancelled loads.
 * Pausing ignores new pans and flings without dropping the photo.
 */
package com.lanmetro.base.ui.vrwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.lanmetro.debugtools.DebugLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Viewer of a 360° (equirectangular) photo, shown flat: the photo fills the view's height and is
 * panned sideways by dragging or flinging, wrapping around at its edges. A tap is reported as
 * onPhotoVRClick. Cardboard (stereo) display is not supported.
 */
public class PhotoVRView extends View {
    /**
     * Widest decoded width; wider photos are subsampled by powers of two until they fit, which
     * bounds the bitmap's memory.
     */
    private static final int MAX_DECODE_WIDTH = 4096;

    public interface OnPhotoVRListener {
        void onPhotoVRDisplayModeChanged(int displayMode);

        void onPhotoVRLoadError(String errorMessage);

        void onPhotoVRLoadSuccess();

        void onPhotoVRClick();
    }

    /**
     * Carries decode results from the loader thread back to the main thread, where the view's
     * fields are changed.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private OnPhotoVRListener mListener = null;
    private Bitmap mBitmap = null;
    /**
     * Horizontal pan in view pixels, unbounded in both directions; onDraw folds it into one photo
     * width.
     */
    private float mOffsetX = 0;
    /**
     * Scroller x at the previous frame, so computeScroll can pan by the change since then; reset
     * to 0 with each fling because flings start at 0.
     */
    private int mLastFlingX = 0;
    /**
     * Id of the newest load; a decode result posted under any other id is dropped.
     */
    private int mLoadGeneration = 0;
    private boolean mPaused = false;
    private final Rect mSrcRect = new Rect();
    private final Rect mDstRect = new Rect();

    public PhotoVRView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the view stops a running fling, and returning true lets the detector
                // receive the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onPhotoVRClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous touch x minus the current one, so dragging the finger
                // left raises the offset and reveals what lies to the right.
                panBy(distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mPaused) {
                    return false;
                }
                mLastFlingX = 0;
                // Velocity is negated to keep the sign of distanceX in onScroll; the x range is
                // unbounded because the photo wraps, and y is pinned to 0.
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                // Starts the frame loop: each frame computeScroll reads the scroller and asks for
                // the next frame until the fling ends.
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setOnPhotoVRListener(OnPhotoVRListener listener) {
        mListener = listener;
    }

    /**
     * Loads the photo (http, https, file or content URI) off the main thread; the listener hears
     * of success or failure.
     */
    public void loadImage(final String url) {
        // Taken on the calling thread before the worker starts, so any later load or shutdown
        // makes this result stale.
        final int generation = ++mLoadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    bitmap = decode(url);
                    // BitmapFactory returns null for data it can't decode, which is reported as an
                    // error just like an exception.
                    if (bitmap == null) {
                        error = "cannot decode " + url;
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String errorMessage = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load or a shutdown happened meanwhile; the result is dropped and
                        // the listener isn't told.
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        if (result != null) {
                            mBitmap = result;
                            // A new photo starts again from its left edge.
                            mOffsetX = 0;
                            invalidate();
                            if (mListener != null) {
                                mListener.onPhotoVRLoadSuccess();
                            }
                        } else if (mListener != null) {
                            mListener.onPhotoVRLoadError(errorMessage);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(String url) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = openStream(url);
        try {
            // The bounds pass only fills outWidth and outHeight but consumes the stream, so a
            // second stream is opened for the real decode.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // e.g. a photo 10000 pixels wide: 10000 > 4096 gives 2, 5000 > 4096 gives 4, 2500 fits, so
        // it decodes about 2500 wide.
        while (options.outWidth / options.inSampleSize > MAX_DECODE_WIDTH) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = openStream(url);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream openStream(String url) throws Exception {
        // content URIs go through the ContentResolver; anything else is opened by java.net.URL,
        // whose scheme picks the handler.
        if (url.startsWith("content:")) {
            return getContext().getContentResolver().openInputStream(Uri.parse(url));
        }
        if (url.startsWith("/")) {
            url = "file://" + url;
        }
        return new URL(url).openStream();
    }

    public void pauseRendering() {
        mPaused = true;
        // Stops a running fling at once so no more offsets arrive while paused.
        mScroller.forceFinished(true);
    }

    public void resumeRendering() {
        mPaused = false;
        invalidate();
    }

    /**
     * Stops loading and drops the photo; the view is not used afterwards.
     */
    public void shutdown() {
        // Raising the generation makes any load still running drop its result.
        mLoadGeneration++;
        mScroller.forceFinished(true);
        mListener = null;
        mBitmap = null;
        invalidate();
    }

    public boolean isCardboardSupported() {
        return false;
    }

    public boolean isCardboardMode() {
        return false;
    }

    /**
     * Without cardboard support the view stays in its flat mode.
     */
    public void enableCardboardMode(boolean enable) {
    }

    private void panBy(float dx) {
        if (mPaused) {
            return;
        }
        mOffsetX += dx;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector handles every event it consumes; super only sees the ones it declines.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            // Pans by the scroller's movement since the last frame rather than by its absolute
            // position, so a fling continues from wherever a drag left the photo.
            panBy(x - mLastFlingX);
            mLastFlingX = x;
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw before a photo loads or before layout gives the view a height.
        if (mBitmap == null || getHeight() == 0) {
            return;
        }
        // Keeps the aspect ratio: e.g. a 4096x2048 photo in a view 1000 pixels high gets a scale
        // of about 0.488 and a scaled width of 2000.
        float scale = (float) getHeight() / mBitmap.getHeight();
        int scaledWidth = Math.round(mBitmap.getWidth() * scale);
        mSrcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // A photo no wider than the view is centered once and does not move with panning.
        if (scaledWidth <= getWidth()) {
            int left = (getWidth() - scaledWidth) / 2;
            mDstRect.set(left, 0, left + scaledWidth, getHeight());
            canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
            return;
        }
        // Java's % keeps the sign, so a negative offset is moved into 0..scaledWidth-1: e.g. -300
        // with width 2000 gives -300, then 1700.
        int offset = Math.round(mOffsetX) % scaledWidth;
        if (offset < 0) {
            offset += scaledWidth;
        }
        // Copies are drawn from -offset rightward until the view is covered: with offset 1700 and
        // a view 1080 wide, copies at -1700 and 300 cover 0 to 1080.
        for (int left = -offset; left < getWidth(); left += scaledWidth) {
            mDstRect.set(left, 0, left + scaledWidth, getHeight());
            canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
        }
    }
}
