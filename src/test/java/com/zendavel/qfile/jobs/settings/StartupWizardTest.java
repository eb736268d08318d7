package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsActivity;
import com.zendavel.qfilehd.activity.startupwizard.StartupWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupWizardTest {
    @Test
    public void wizardChoicesAreSavedAndUsed() {
        Activity wizard = Robolectric.buildActivity(StartupWizardActivity.class).setup().get();
        ((RadioButton) wizard.findViewById(R.id.qbu_ui_wizard_region_china)).setChecked(true);
        wizard.findViewById(R.id.qbu_ui_wizard_next).performClick();
        CheckBox cloud = (CheckBox) wizard.findViewById(R.id.qbu_ui_privacy_cloud);
        assertTrue(cloud.isChecked());
        cloud.setChecked(false);
        wizard.findViewById(R.id.qbu_ui_wizard_next).performClick();
        assertTrue(wizard.isFinishing());

        // the settings show the chosen region, and open the privacy page with the choice kept
        ActivityController<GlobalSettingsActivity> settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup();
        TextView region = (TextView) settings.get().findViewById(R.id.region_text);
        assertEquals(settings.get().getString(com.zendavel.media.R.string.qbu_region_china), region.getText().toString());
        settings.get().findViewById(R.id.privacy_setting).performClick();
        wizard = Robolectric.buildActivity(StartupWizardActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        assertFalse(((CheckBox) wizard.findViewById(R.id.qbu_ui_privacy_cloud)).isChecked());
    }
}
