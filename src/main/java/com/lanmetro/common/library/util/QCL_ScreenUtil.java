/*
 * Every method is static and keeps no state, so each call reads the current display metrics,
 * configuration or theme again and its result follows rotation or a theme change. The status and
 * navigation bar heights both come from getSystemDimension, which looks a dimen resource of the
 * android package up by name and yields 0 when the platform has none.
 * changeMarginRightBottomForNavigationBar builds on the navigation bar height, and hideSoftInput
 * stands apart from the rest.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanmetro.debugtools.DebugLog;

/**
 * Screen sizes and bars: screen width/height, the layout size class, status, action and navigation
 * bar heights, and hiding the soft keyboard.
 */
public class QCL_ScreenUtil {

    /** {width, height} of the default display in pixels. */
    public static int[] getScreenSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** One of Configuration.SCREENLAYOUT_SIZE_SMALL ... SCREENLAYOUT_SIZE_XLARGE. */
    public static int getScreenLayoutSize(Context context) {
        // screenLayout packs several fields into bits, and the mask keeps only the size bits: a
        // screenLayout of 0x63 gives 0x63 & 0x0f = 3, SCREENLAYOUT_SIZE_LARGE, while 0 means the
        // size is undefined.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        // Only ORIENTATION_LANDSCAPE selects the landscape resource; portrait and undefined
        // orientations read the portrait one.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return getSystemDimension(context, landscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no such resource exists, so the check turns a missing dimen
        // into 0 instead of a Resources.NotFoundException.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // resolveAttribute fails when the theme has no actionBarSize, giving 0; otherwise the
        // dimension is scaled by density, e.g. 56dp at density 3.0 gives 168 px.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Keeps a bottom bar clear of the navigation bar: in portrait its bottom margin, in landscape
     * its right margin is set to the navigation bar's size (the other margin to 0).
     */
    public static void changeMarginRightBottomForNavigationBar(Activity activity, View view) {
        // Layout params are null before the view has any, and plain ViewGroup.LayoutParams carry
        // no margins; either way the view is left as it is.
        if (activity == null || view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int navHeight = getNavigationBarHeight(activity);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.rightMargin = navHeight;
            lp.bottomMargin = 0;
        } else {
            lp.rightMargin = 0;
            lp.bottomMargin = navHeight;
        }
        // Setting the params again makes the view request a new layout, so the changed margins
        // take effect.
        view.setLayoutParams(lp);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
