/*
 * Supplies the target server and an assigned QID to the QBW_QidLogin base, read from the intent
 * extras.
 */
package com.zendavel.qfilehd.activity.serverlogin;

import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QidLoginActivity extends QBW_QidLogin {
    private QCL_Server mTargetServer = null;
    private String mAssignedQid = "";



    protected boolean initControl( )
    {
        super.initControl();

        // getParcelableExtra yields null when "targetServer" is absent. A present "assignedQid"
        // key replaces the "" default, and a missing one sets null.
        mTargetServer = getIntent().getParcelableExtra("targetServer");
        if(  getIntent().getExtras() != null )
            mAssignedQid = getIntent().getExtras().getString( "assignedQid" );
        return true;
    }


    protected QCL_Server getTargetServer()
    {
        return mTargetServer;
    }

    protected String getAssignedQid()
    {
        return mAssignedQid;
    }

    protected void beforeActivityFinished( )
    {
        super.beforeActivityFinished();
    }
}
