/*
 * Hosts the about fragment in a toolbar activity and answers NAS detail queries from the server
 * passed in the launching intent's "server" extra. Only the firmware version and model come from
 * that server; station name and version are always empty.
 */
package com.zendavel.qfilehd.activity.aboutqfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanmetro.base.ui.activity.about.QBU_AboutWithToolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AboutQfileWithCommActivity extends QBU_AboutWithToolbar implements QBU_INASDetailInfo
{
    protected QCL_Server SelServer = null;
    @Override
    protected Fragment getAboutFragment(){
        return new AboutFragment();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        // The server is read before the base setup runs. A failure is printed and leaves SelServer
        // null instead of stopping setup.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                SelServer = intent.getParcelableExtra("server");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.initMainFrameControl(savedInstanceState);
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
