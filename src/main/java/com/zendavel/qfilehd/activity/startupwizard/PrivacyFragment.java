/*
 * Configures the inherited privacy page of the startup wizard: no info string (null), crash
 * reporting switched off, and the cloud-service option switched on.
 */
package com.zendavel.qfilehd.activity.startupwizard;

import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_PrivacyFragment;

public class PrivacyFragment extends QBU_PrivacyFragment {
    @Override
    protected String getInfoString() {
        return null;
    }

    @Override
    public boolean supportCrashReport() {
        return false;
    }

    @Override
    public boolean supportMyQNAPcloud() {
        return true;
    }
}
