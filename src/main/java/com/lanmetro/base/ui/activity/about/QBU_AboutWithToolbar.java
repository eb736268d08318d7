/*
 * Toolbar activity whose main frame is the about fragment supplied by the subclass. It sets the
 * about title and enables the up arrow before placing the fragment.
 */
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Toolbar activity showing the about page the subclass gives.
 */
public abstract class QBU_AboutWithToolbar extends QBU_Toolbar {

    protected abstract Fragment getAboutFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarTitle(R.string.qbu_ui_sm_about);
        setActionBarDisplayHomeAsUpEnabled(true);
        replaceFragmentToMainContainer(getAboutFragment());
        return true;
    }
}
