/*
 * Drives the startup wizard from the settings screen and checks that its region and privacy
 * choices are kept and take effect. The first test logs in to the NasFixture server, opens
 * settings, picks China on the region page and reads it back, then flips analytics consent and
 * counts login analytics events after each later login. The second test rebuilds the wizard
 * partway through to check that it keeps its page. AppStart.next supplies the activity that each
 * click starts.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.startupwizard.StartupWizardActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupWizardTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void wizardChoicesAreSavedAndUsed() throws Exception {
        QFileLogin list = AppStart.serverList(nas.server());
        ActivityController<?> settings = AppStart.menu(AppStart.logIn(list), R.string.qbu_ui_sm_settings);
        // The count is taken before any consent is given, so the later checks measure only the
        // events added by the logins that follow.
        assertEquals(0, loginEvents());

        // the region page: China, shown when the settings come back
        settings.get().findViewById(R.id.region_setting).performClick();
        Activity wizard = AppStart.next().get();
        ((RadioButton) wizard.findViewById(R.id.qbu_ui_wizard_region_china)).setChecked(true);
        wizard.findViewById(R.id.qbu_ui_wizard_next).performClick();
        assertTrue(wizard.isFinishing());
        // The settings activity is paused and resumed before the region text is read, as the
        // section comment says it is shown when the settings come back.
        settings.pause().resume();
        TextView region = (TextView) settings.get().findViewById(R.id.region_text);
        assertEquals(settings.get().getString(com.zendavel.media.R.string.qbu_region_china), region.getText().toString());

        // the privacy page: accepted, the next login sends its analytics; declined, it sends none
        privacyPage(settings.get(), true);
        assertTrue(QCL_PrivacyUtil.isAnalyticsAgreed(RuntimeEnvironment.getApplication()));
        AppStart.logIn(list);
        assertEquals(1, loginEvents());
        // After declining, a further login must leave the count at 1: the event from the agreed
        // login is still counted and no new one is added.
        privacyPage(settings.get(), false);
        assertFalse(QCL_PrivacyUtil.isAnalyticsAgreed(RuntimeEnvironment.getApplication()));
        AppStart.logIn(list);
        assertEquals(1, loginEvents());
    }

    @Test
    public void turningTheScreenKeepsTheWizardOnItsPage() {
        ActivityController<StartupWizardActivity> wizard = Robolectric.buildActivity(StartupWizardActivity.class).setup();
        wizard.get().findViewById(R.id.qbu_ui_wizard_next).performClick();
        // recreate destroys and rebuilds the activity as a configuration change does; finding the
        // privacy checkbox afterwards shows the wizard stayed on the page reached by the first
        // Next.
        wizard.recreate();
        assertNotNull(wizard.get().findViewById(R.id.qbu_ui_privacy_cloud));
        wizard.get().findViewById(R.id.qbu_ui_wizard_next).performClick();
        assertTrue(wizard.get().isFinishing());
    }

    /** Settings → Privacy: the page shows the choice kept, and the cloud service box is set to agree. */
    private static void privacyPage(Activity settings, boolean agree) throws Exception {
        settings.findViewById(R.id.privacy_setting).performClick();
        Activity wizard = AppStart.next().get();
        CheckBox cloud = (CheckBox) wizard.findViewById(R.id.qbu_ui_privacy_cloud);
        // The box must start in the opposite state to the wanted one, so one click sets it. The
        // first call (agree true) expects it unchecked; the second expects the check left by the
        // first.
        assertEquals(!agree, cloud.isChecked());
        cloud.performClick();
        wizard.findViewById(R.id.qbu_ui_wizard_next).performClick();
        assertTrue(wizard.isFinishing());
    }

    private static long loginEvents() {
        // Counts the analytics manager's events whose text starts with the label of the Qsync sid
        // call made during login.
        return QCA_CloudAnalyticsManager.getInstance(null).getEvents().stream()
                .filter(e -> e.startsWith("File Station / Get Qsync Sid")).count();
    }
}
