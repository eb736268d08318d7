package com.zendavel.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoomable image view of the photo player. The image is fitted into the view, centred (made
 * larger than its own size only with fit to screen). A pinch zooms from 1x to 4x of the fitted
 * size, a double tap switches between 1x and 2x, and a finger moves a zoomed image, which never
 * leaves a gap at an edge it could fill. getScale() is the zoom: 1 when fitted.
 */
public class ImageViewMatrix extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Fits the image into the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and move. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private boolean mFitToScreen = false;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ImageViewMatrix(Context context) {
        this(context, null);
    }

    public ImageViewMatrix(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewMatrix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= 1f) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        fit();
    }

    /** True: images smaller than the view are enlarged to fill it. */
    public void setFitToScreen(boolean fitToScreen) {
        mFitToScreen = fitToScreen;
        fit();
    }

    /** The user's zoom: 1 when the image is fitted. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // clicks and long clicks as on any view
        super.onTouchEvent(event);
        return true;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Resets the zoom and fits the image into the view. */
    private void fit() {
        // ImageView's constructor sets its image before this class's fields exist
        if (mBaseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float scale = Math.min(getWidth() / width, getHeight() / height);
            if (!mFitToScreen) {
                scale = Math.min(scale, 1f);
            }
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        }
        applyMatrix();
    }

    /** Keeps the image on the view (centred where it is smaller) and shows it. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mDisplayMatrix.set(mBaseMatrix);
            mDisplayMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDisplayMatrix.mapRect(rect);
            mSuppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
