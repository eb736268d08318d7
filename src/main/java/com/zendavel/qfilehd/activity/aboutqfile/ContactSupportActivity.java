/*
 * Shows the shared feedback edit form as a contact-support screen under a toolbar. The intent's
 * "server" extra supplies the firmware version and model for the NAS detail queries, and any
 * result returned to this activity closes it.
 */
package com.zendavel.qfilehd.activity.aboutqfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zendavel.media.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ContactSupportActivity extends QBU_Toolbar implements QBU_INASDetailInfo
{
    protected QCL_Server SelServer = null;

    @Override
    protected boolean processBackPressed(){
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        // Without an intent or extra, SelServer stays null, and the detail getters then return
        // empty strings.
        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }
        getSupportActionBar().setTitle(R.string.contact_support);
        QBU_FeedbackEditFragment fragment = new QBU_FeedbackEditFragment();
        // Both flags are cleared before the fragment is attached, so it starts with these options
        // off.
        fragment.setIsGoToFeedback(false);
        fragment.setIsFromHelpFeedback(false);
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        // The soft keyboard stays hidden when the screen opens, until the user focuses an input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        this.finish();
    }

    @Override
    public String getFirmwareVersion() {
        String strVersion = "";
        if (SelServer != null) {
            strVersion = SelServer.getFWversion();
        }
        return strVersion;
    }

    @Override
    public String getNASModel() {
        String strModel = "";
        if (SelServer != null) {
            strModel = SelServer.getDisplayModelName();
        }
        return strModel;
    }

    @Override
    public String getStationName() {
        String strStationName =  "";
        return strStationName;
    }

    @Override
    public String getStationVersion() {
        String strVersion =  "";
        return strVersion;
    }
}
