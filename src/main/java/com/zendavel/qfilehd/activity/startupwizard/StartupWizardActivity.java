/*
 * Turns on the region and privacy steps of the inherited startup wizard, and builds a new
 * PrivacyFragment each time the wizard asks for the privacy page.
 */
package com.zendavel.qfilehd.activity.startupwizard;

import android.support.v4.app.Fragment;

import com.lanmetro.base.ui.activity.startupwizard.QBU_StartupWizardActivity;

public class StartupWizardActivity extends QBU_StartupWizardActivity {

    @Override
    protected boolean supportRegion() {
        return true;
    }

    @Override
    protected boolean supportPrivacy() {
        return true;
    }

    @Override
    protected Fragment getPrivacyFragment() {
        Fragment privacyFragment = new PrivacyFragment();
        return privacyFragment;
    }
}
