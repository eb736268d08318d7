/*
 * Process-wide startup: decides internal debug mode, switches logging to match, installs a crash
 * handler, records the version and device id in SystemConfig, and registers a foreground listener
 * that asks for the passcode when the app returns. The showSplash flag, set by Splash through
 * setShowSplash, lets one foreground event pass without that prompt. If the package lookup throws,
 * everything after it in the try block is skipped, but CommonResource.init still runs.
 */
package com.zendavel.qfilehd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfilehd.activity.passcode.PasscodeVerifyActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.passcode.QBU_ForegroundCallbacks;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

/**
 * This class is application entry point
 */
public class QfileApplication extends MultiDexApplication {
    /**
     * Returned by getVersion; replaced in onCreate by the installed package's versionName.
     */
    private static String mVersion = "1.0.0";
    private static String APPLICATION_ID;

    private static ChromeCastManager mCastMgr = null;
    private static boolean showSplash = false;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Debug mode starts on for debuggable builds or when the alpha site is used, and
            // DebugLog.isEnableDebugMode then gets the final say given that starting value.
            SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || VlinkController1_1.useAlphaSite();
            SystemConfig.ENABLE_INTERNAL_DEBUG_MODE = DebugLog.isEnableDebugMode(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);

            CommonResource.registerConnectReceiver(this);
            QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());

            DebugLog.setEnable(getApplicationContext(), SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);
            DebugToast.setEnable(SystemConfig.ENABLE_INTERNAL_DEBUG_MODE);

            // Replaces the process-wide default handler. A crash on any thread is printed and
            // logged, and then passed on to the previous default handler, which ends the process.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    System.out.println("You crashed thread " + t.getName());
                    System.out.println("Exception was: " + e.toString());
                    DebugLog.log(e);
                    e.printStackTrace();
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });

            mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            APPLICATION_ID = "CAST_APPLICATION_ID";

            // Stops the standard Java URL connection classes from reusing persistent HTTP
            // connections anywhere in the process.
            System.setProperty("http.keepAlive", "false");

            QBW_CloudLinkInfoManager.getInstance().init(getApplicationContext());

            //setup ImageLoader
            CommonResource.getImageLoaderInstance(this);

            // Must follow the version lookup above, since getVersion returns mVersion.
            SystemConfig.APP_VERSION = QfileApplication.getVersion();
            SystemConfig.DEVICE_UUID = QCL_AndroidDevice.getAndroidId(this);
            //ForeGround callback
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE);
            QBU_ForegroundCallbacks.init(this);
            QBU_ForegroundCallbacks.get().addListener(new QBU_ForegroundCallbacks.Listener() {
                public void onBecameForeground(Activity activity) {
                    // Splash sets this flag, so the first foreground event after it consumes the
                    // flag instead of showing the passcode screen; later returns prompt again.
                    if (showSplash) {
                        showSplash = false;
                    } else {
                        int enable = preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
                        // Prompts only when the stored enable flag is exactly 1; SINGLE_TOP reuses
                        // a passcode screen already on top rather than stacking another.
                        if (enable == 1) {
                            Intent intentPassCode = new Intent(activity, PasscodeVerifyActivity.class);
                            intentPassCode.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intentPassCode.putExtra("input_mode", 2);
                            activity.startActivity(intentPassCode);
                        }
                    }
                }

                public void onBecameBackground() {
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }

        // init
        DebugLog.log("init CommonResource");
        CommonResource.init();
    }

    /**
     * Creates the cast manager once, using the APPLICATION_ID set in onCreate, and on every call
     * points it at the latest context passed in.
     */
    public static ChromeCastManager getCastManager(Context context) {
        if (mCastMgr == null) {
            mCastMgr = ChromeCastManager.initialize(context,APPLICATION_ID);
        }
        mCastMgr.setContext(context);
        return mCastMgr;
    }

    public static String getVersion() {
        return mVersion;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static boolean isShowSplash() {
        return showSplash;
    }

    public static void setShowSplash(boolean mShowSplash) {
        showSplash = mShowSplash;
    }
}
