/*
 * Splash screen built on QBU_Splash: it supplies the portrait and landscape images and the intent
 * for the next page, and in onCreate fills the same SystemConfig values and login flags as QFile.
 * A launch link whose scheme matches case-insensitively is kept in shareLinkUrl. If it is a share
 * link carrying a url= parameter, the next page is the share-link file list instead of the
 * tutorial or login. A background thread builds a QBW_ServerController and loads the album and
 * monitor folder lists while the main thread continues.
 */
package com.zendavel.qfilehd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;

import com.zendavel.media.SubTitleFontUtils;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkFileListActivity;
import com.zendavel.qfilehd.activity.welcomepage.TutorialWithCommActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import org.talraren.util.UtilString;

public class Splash extends QBU_Splash {
    /**
     * Server passed in through the server extra; stays null when the launching intent has none,
     * and is forwarded to the tutorial or login screen.
     */
    protected QCL_Server SelServer = null;
    private QBW_ServerController mServerController = null;
    private String preLanguage = null;
    /**
     * Raw data string of the launching link, or empty for any other launch; read by
     * getNextPageIntent.
     */
    private String shareLinkUrl = "";
    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";
    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.ic_portrait_splash;
    }

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.ic_landscape_splash;
    }

    @Override
    protected Intent getNextPageIntent() {
        // Example: the fixed prefix is 22 characters, so when url= follows it directly, indexOf
        // returns 22 and substring(26) yields everything after url=, including any later
        // parameters. This prefix test is case-sensitive, although the scheme check in onCreate is
        // not.
        if (shareLinkUrl != null && !shareLinkUrl.isEmpty() && shareLinkUrl.startsWith("qfileqnap://sharelink?") && shareLinkUrl.indexOf("url=") >= 0) {
            int i = shareLinkUrl.indexOf("url=");
            String shareUrl = shareLinkUrl.substring(i + 4);
            Context context = getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE);
            boolean hasPasscode = false;
            // Only a stored 1 counts as a passcode being set, and the share-link list receives
            // that as hasPasscode; any other value or no entry means none.
            int enable = preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
            if (enable == 1) {
                hasPasscode = true;
            }
            // Share links open against a new QCL_Server rather than the server from the intent.
            return ShareLinkFileListActivity.createIntent(this, new QCL_Server(), 0, shareUrl, hasPasscode);
        } else {
            Intent nextIntent = new Intent();
            nextIntent.putExtra("server", SelServer);
            // A stored 0, or no entry, means the tutorial route; any other value leads to login.
            int second_launch = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getInt("second_launch", 0);
            if (second_launch == 0) {
                try {
                    // Sets the tutorial flag before the tutorial is shown; if saving fails, the
                    // error is printed and the tutorial still opens.
                    SharedPreferences settings = getSharedPreferences(PREFERENCE_TUTORIAL_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(PREFERENCE_TUTORIAL_KEY, true);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nextIntent.setAction("welcomepage");
                nextIntent.setClass(this, TutorialWithCommActivity.class);
            } else {
                try {
                    // The sync service starts only when some auto-upload setting exists; an
                    // exception here is printed, and navigation to login still goes ahead.
                    if (CommonResource.hasAmyAutoUplodSetting()) {
                        Intent serviceIntent = new Intent(this, QsyncService.class);
                        startService(serviceIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nextIntent.putExtra("fromeSplash", true);
                // CLEAR_TOP removes activities above an existing login instance so that instance
                // comes to the front rather than a new one being stacked.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextIntent.setClass(this, QFileLogin.class);
            }
            return nextIntent;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setContentView(R.layout.initial);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app already has a task and this launch came from the launcher, finishing here
        // brings back that task instead of restarting startup over it.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Registers a controller for shared use; the background thread below builds its own
        // separate instance to initialise.
        ServerRuntimeDataManager.setServerController(new QBW_ServerController(getApplicationContext()));
        QBW_SessionManager.setSupportQuickChangeIp(true);

        CommonResource.setContextForCloudAnalyics(getApplicationContext());
        
        if (getIntent() != null) {
            String scheme = getIntent().getScheme();
            if (scheme != null && scheme.equalsIgnoreCase("qfileqnap")) {
                shareLinkUrl = getIntent().getDataString();
            } else {
                shareLinkUrl = "";
            }
        }

        // Makes QfileApplication's foreground listener skip the passcode prompt once, for this
        // splash coming to the front.
        QfileApplication.setShowSplash(true);

        Intent activityIntent = Splash.this.getIntent();
        if (activityIntent != null) {
            SelServer = activityIntent.getParcelableExtra("server");
        }

        QBW_QidHelper.updateAllQIDInfoByThread(this);

        new Thread(new Runnable() {
            public void run() {
                mServerController = new QBW_ServerController(Splash.this);
                // isIniting keeps init from starting again on an instance that is already
                // initialising.
                if (mServerController != null && !mServerController.isIniting()) {
                    mServerController.init();
                }
                // Status 2 forces auto login off regardless of the stored setting. Checked once
                // init has set the status, on the UI thread, so after onCreate has read the setting.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mServerController != null && mServerController.getStatus() == 2) {
                            QFileLogin.useAutoLogin = false;
                        }
                    }
                });

                ServerAutoUploadAlbumSelectHelper.loadAllAlbumListFromDB(Splash.this);
                AutoUploadMonitorFolderSelectHelper.loadAllMonitorFolderListFromDB(Splash.this);
            }
        }).start();

        // On a TAS device, thumbnail upload is forced to 0 and several settings are reset before
        // the values below are read from the same preferences.
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences pf = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
            Editor editor = pf.edit();
            editor.putInt("thumbnail_upload", 0);
            editor.commit();
            CommonResource.resetTASDownloadFolderSize(this);
            CommonResource.resetTASViewPhotoRule(this);
            CommonResource.resetTASWifiOnlySetting(this);
            CommonResource.resetTASAutoLoginSetting(this);
        }

        Display display = getWindowManager().getDefaultDisplay();
        SystemConfig.WINDOW_WIDTH = display.getWidth();
        SystemConfig.WINDOW_HEIGHT = display.getHeight();
        DebugLog.log("width: " + SystemConfig.WINDOW_WIDTH + ", height: " + SystemConfig.WINDOW_HEIGHT);

        display.getMetrics(SystemConfig.DISPLAY_METRICS);

        SystemConfig.DENSITY_DPI = SystemConfig.DISPLAY_METRICS.densityDpi;
        DebugLog.log("QFile::onCreatecom.qnap.qfilehd.common.SystemConfig.DENSITY_DPI = " + SystemConfig.DENSITY_DPI);

        SharedPreferences pref = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        SystemConfig.VIEW_PHOTO_RULE = pref.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());

        DebugLog.log("ScreenSize" + SystemConfig.WINDOW_WIDTH + " " + SystemConfig.WINDOW_HEIGHT);

        FileController.mkdir("NASFileExplorer");

        FileController.mkdir("NASFileExplorer/localfolder");
        UtilString.getTempFolderFullPath(Splash.this);//Create temp folder

        SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();
        preLanguage = this.getResources().getConfiguration().locale.toString();
        DebugLog.log("Fri-OnCreate" + preLanguage);

        QCL_ScreenUtil.getScreenLayoutSize(this);

        SubTitleFontUtils.getInstance(this).initialize();

        CertificateHelper.setContext(getApplicationContext());
        CertificateHelper.loadCertificateFromDB(Splash.this);
        SystemConfig.SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;

        // A stored pin setting wins; without one, screens of at least SCREENLAYOUT_SIZE_LARGE (3),
        // such as xlarge at 4, default to pinned and smaller ones to unpinned.
        if (QCL_ScreenUtil.getScreenLayoutSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getBoolean("pin_the_left_panel", true);
        } else {
            SystemConfig.PIN_THE_LEFT_PANEL = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getBoolean("pin_the_left_panel", false);
        }

        // Only a stored 1 enables auto login; 0, an absent entry or any other value leaves it off.
        int auto_login = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getInt("auto_login", 0);

        if (auto_login == 1) {
            QFileLogin.useAutoLogin = true;
        } else {
            QFileLogin.useAutoLogin = false;
        }

        // Tells QFileLogin that this launch came through the splash.
        QFileLogin.fromSplash = true;

        SystemConfig.WEBDAV_TURNON = 0;

        // The debug toast setting is read only in internal debug mode, as decided in
        // QfileApplication.onCreate; otherwise it is forced to 0.
        if (SystemConfig.ENABLE_INTERNAL_DEBUG_MODE == true) {
            SystemConfig.ENABLE_DEBUG_TOAST = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE).getInt("debug_toast", 0);
        } else {
            SystemConfig.ENABLE_DEBUG_TOAST = 0;
        }
    }
}
