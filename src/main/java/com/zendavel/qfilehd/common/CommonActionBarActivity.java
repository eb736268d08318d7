package com.zendavel.qfilehd.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;

/**
 * Base of the app's screens with a toolbar. The selected server comes in the intent extra
 * "server" and is read before the toolbar frame builds the screen, so initMainFrameControl of a
 * subclass already sees it (null when the intent carries none).
 */
public abstract class CommonActionBarActivity extends QBU_Toolbar {
    protected QCL_Server SelServer = null;
    protected ChromeCastManager mCastManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;

    private boolean mSystemBarDimmedMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                SelServer = intent.getParcelableExtra("server");
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        super.onCreate(savedInstanceState);
    }

    public QCL_Server getServer() {
        return SelServer;
    }

    public void setServer(QCL_Server server) {
        SelServer = server;
    }

    public void hideAllMenuItems(Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * In dimmed mode the system bars are drawn low-profile; fullscreenOnSystemBarDimmedMode then
     * hides or shows them. Off, the bars are shown normally.
     */
    public void enableSystemBarDimmedMode(boolean enable) {
        mSystemBarDimmedMode = enable;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(enable ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void fullscreenOnSystemBarDimmedMode(boolean fullscreen) {
        if (!mSystemBarDimmedMode) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (fullscreen) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
