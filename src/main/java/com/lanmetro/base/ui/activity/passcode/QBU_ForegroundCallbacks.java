/*
 * Counts started activities through the Application lifecycle callbacks, which init() registers
 * once; get() returns that single instance. Foreground fires when the count goes from 0 to 1, and
 * background fires when it falls back to 0. Listeners are called on a snapshot copy, so a listener
 * may add listeners while being notified. When a stop brings the count to 0 while the activity is
 * changing configurations, a flag is set instead of notifying, and the next start that brings the
 * count to 1 clears the flag silently.
 */
package com.lanmetro.base.ui.activity.passcode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and when
 * it goes to the background (its last started activity stops). An activity restarting for a
 * configuration change counts as neither.
 */
public class QBU_ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity activity);

        void onBecameBackground();
    }

    private static QBU_ForegroundCallbacks sInstance = null;

    private final List<Listener> mListeners = new ArrayList<Listener>();
    private int mStartedCount = 0;
    private boolean mChangingConfigurations = false;

    public static QBU_ForegroundCallbacks init(Application application) {
        // Later calls return the first instance without registering again, so no activity is
        // counted twice.
        if (sInstance == null) {
            sInstance = new QBU_ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * Null before init().
     */
    public static QBU_ForegroundCallbacks get() {
        return sInstance;
    }

    public void addListener(Listener listener) {
        // Null and already-added listeners are ignored, so each listener hears an event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        if (mStartedCount == 1) {
            if (mChangingConfigurations) {
                mChangingConfigurations = false;
            } else {
                for (Listener listener : new ArrayList<Listener>(mListeners)) {
                    listener.onBecameForeground(activity);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity that
        // started before init() registered the callbacks.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0) {
            // Example: rotating the only activity stops it (count 1→0, flag set), then starts the
            // new one (0→1, flag cleared), so listeners hear nothing.
            if (activity.isChangingConfigurations()) {
                mChangingConfigurations = true;
            } else {
                for (Listener listener : new ArrayList<Listener>(mListeners)) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
