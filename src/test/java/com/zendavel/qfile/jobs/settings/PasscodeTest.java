/*
 * Sets a passcode from GlobalSettingsActivity, then checks that both a return to the foreground
 * and a fresh start through Splash lead to PasscodeVerifyActivity, and that turning the code off
 * stops the prompt. The shared QBU_ForegroundCallbacks is first reset and registered on this
 * test's application, because the prompt depends on it seeing activities start and stop.
 * verifyIntent drains an activity's started intents to find the verify screen, and enter types a
 * code and presses OK.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.passcode.QBU_ForegroundCallbacks;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.Splash;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsActivity;
import com.zendavel.qfilehd.activity.passcode.PasscodeVerifyActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    @Test
    public void passcodeIsAskedOnStartAndReturn() {
        Application app = RuntimeEnvironment.getApplication();
        // the app registers its foreground watch once per process; under tests each app is new
        QBU_ForegroundCallbacks callbacks = QBU_ForegroundCallbacks.get();
        // The started count is zeroed so the callbacks count this test's first start from nothing;
        // unregistering before registering keeps them registered only once.
        ReflectionHelpers.setField(callbacks, "mStartedCount", 0);
        app.unregisterActivityLifecycleCallbacks(callbacks);
        app.registerActivityLifecycleCallbacks(callbacks);

        ActivityController<GlobalSettingsActivity> settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup();
        settings.get().findViewById(R.id.passcode_setting).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(QBW_PasscodeSettingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<QBW_PasscodeSettingActivity> set = Robolectric.buildActivity(QBW_PasscodeSettingActivity.class, next).setup();
        // The code is entered twice, the second entry confirming the first, and the setting screen
        // finishes after the matching second entry.
        enter(set.get(), "1234");
        enter(set.get(), "1234");
        assertTrue(set.get().isFinishing());
        set.pause().stop().destroy();

        // back in the foreground: asked, a wrong code is refused
        settings.pause().stop();
        // Stopping and then restarting the settings screen takes the app to the background and
        // back, which is expected to start the verify screen.
        settings.restart().resume();
        ActivityController<PasscodeVerifyActivity> verify = Robolectric.buildActivity(PasscodeVerifyActivity.class, verifyIntent(settings.get())).setup();
        enter(verify.get(), "0000");
        // A wrong code keeps the verify screen open, and only the right one finishes it.
        assertFalse(verify.get().isFinishing());
        enter(verify.get(), "1234");
        assertTrue(verify.get().isFinishing());
        verify.pause().stop().destroy();

        // next start of the app, through the splash
        settings.pause().stop();
        // second_launch is stored as 1 before the splash is built; 2 s of looper time then pass so
        // that the splash starts the server list, which is built from its intent.
        app.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("second_launch", 1).commit();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<QFileLogin> login = Robolectric.buildActivity(QFileLogin.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        assertNotNull(verifyIntent(login.get()));
        splash.pause().stop().destroy();
        login.pause().stop().destroy();

        // turned off: no more prompt
        settings.restart().resume();
        // The prompt still comes on this return because the code is still on; clearing the started
        // intents then leaves the passcode input screen as the next one read.
        assertNotNull(verifyIntent(settings.get()));
        shadowOf(settings.get()).clearNextStartedActivities();
        settings.get().findViewById(R.id.passcode_setting).performClick();
        ActivityController<QBW_PasscodeInputActivity> off = Robolectric.buildActivity(QBW_PasscodeInputActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        // Entering the current code on the input screen turns the passcode off, so the next return
        // starts no verify screen and the label reads OFF.
        enter(off.get(), "1234");
        off.pause().stop().destroy();
        settings.pause().stop();
        settings.restart().resume();
        assertNull(verifyIntent(settings.get()));
        assertEquals("OFF", ((TextView) settings.get().findViewById(R.id.passcode_enable_text)).getText().toString().toUpperCase());
    }

    private static Intent verifyIntent(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Skips intents for other screens and returns null once the queue runs out; every intent
        // read is consumed, including the ones skipped.
        while (i != null && !i.getComponent().getClassName().equals(PasscodeVerifyActivity.class.getName())) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    private static void enter(Activity a, String code) {
        ((EditText) a.findViewById(R.id.qbw_passcode_edit)).setText(code);
        a.findViewById(R.id.qbw_passcode_ok).performClick();
    }
}
