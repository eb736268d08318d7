package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Settings for the device photo grid.
 */
public class QCL_PhotoUtil {

    /** Decode options for grid thumbnails: RGB_565, purgeable. */
    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inSampleSize = 1;
        return options;
    }

    /** Columns of the photo grid: more in landscape and on large screens. */
    public static int getGridNumber(Activity activity, boolean landscape) {
        boolean large = activity != null && QCL_ScreenUtil.getScreenLayoutSize(activity) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (landscape) {
            return large ? 7 : 5;
        }
        return large ? 5 : 3;
    }
}
