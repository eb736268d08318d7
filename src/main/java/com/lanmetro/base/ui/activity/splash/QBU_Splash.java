/*
 * onCreate shows a full-screen ImageView and posts a runnable that, after SPLASH_DURATION, starts
 * getNextPageIntent() when it is non-null and then finishes. The image follows the orientation at
 * creation and on configuration changes the activity handles itself. onDestroy removes the pending
 * runnable, and the runnable checks isFinishing(), so leaving early never opens the next page.
 */
package com.lanmetro.base.ui.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.zendavel.qfile.R;

/**
 * Launch screen: shows the portrait or landscape splash image the subclass names, then starts the
 * intent of getNextPageIntent() and closes.
 */
public abstract class QBU_Splash extends Activity {
    /**
     * Delay in milliseconds for postDelayed.
     */
    private static final int SPLASH_DURATION = 1500;

    private final Handler mHandler = new Handler();
    private ImageView mSplashImage = null;

    private final Runnable mNextPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Back pressed during the delay finishes the activity before onDestroy removes the
            // callback. This check stops the next page from opening in that gap.
            if (isFinishing()) {
                return;
            }
            Intent intent = getNextPageIntent();
            // A null intent just closes the splash screen.
            if (intent != null) {
                startActivity(intent);
            }
            finish();
        }
    };

    protected abstract int getIDimgProtraitSplash();

    protected abstract int getIDimgLandscapeSplash();

    protected abstract Intent getNextPageIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSplashImage = new ImageView(this);
        mSplashImage.setId(R.id.qbu_ui_splash_image);
        mSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(mSplashImage);
        updateSplashImage(getResources().getConfiguration());
        mHandler.postDelayed(mNextPageRunnable, SPLASH_DURATION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSplashImage(newConfig);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mNextPageRunnable);
        super.onDestroy();
    }

    /**
     * Only while the splash image is still the content; a subclass may have set its own layout.
     */
    private void updateSplashImage(Configuration config) {
        if (findViewById(R.id.qbu_ui_splash_image) != mSplashImage) {
            return;
        }
        // Any orientation other than landscape, including undefined, uses the portrait image. A
        // resource id of 0 keeps the current image.
        int resId = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? getIDimgLandscapeSplash() : getIDimgProtraitSplash();
        if (resId != 0) {
            mSplashImage.setImageResource(resId);
        }
    }
}
