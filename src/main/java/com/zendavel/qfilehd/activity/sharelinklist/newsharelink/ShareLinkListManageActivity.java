/*
 * Entry screen for managing one server's share links. It reads the server from the launching
 * intent, then passes that intent to the chosen fragment in an argument bundle under "Intent".
 * Servers that pass validNASFWversion against "4.2.0" and for which isESNAS is false get the
 * tabbed ShareLinkListTabSwitchFragment. All others get a single ShareLinkListSwipeViewFragment of
 * links shared by the user.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;

public class ShareLinkListManageActivity extends QBU_Toolbar {
    protected QCL_Server SelServer = null;
    private ShareLinkListSwipeViewFragment mShareLinkListFragmentSwipeView = null;
    private ShareLinkListTabSwitchFragment mShareLinkListFragmentSwitchView = null;
    public String[] domainList = null;
    public ArrayList<String> localIpList = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }
        // A null intent or server throws inside this block. The error is only printed, no fragment
        // is placed, and the method still returns true.
        try {
            // The server is written back into the intent, so the fragment finds it under "server"
            // in the wrapped intent.
            intent.putExtra("server", SelServer);
            Bundle arguments = new Bundle();
            arguments.putParcelable("Intent", intent);
            getSupportActionBar().setTitle(R.string.manage_shared_link);
            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion())&&!QCL_QNAPCommonResource.isESNAS(SelServer.getInternalModelName())) {
                mShareLinkListFragmentSwitchView = new ShareLinkListTabSwitchFragment();
                mShareLinkListFragmentSwitchView.setArguments(arguments);
                replaceFragmentToMainContainer(mShareLinkListFragmentSwitchView);
            }
            else{
                mShareLinkListFragmentSwipeView = ShareLinkListSwipeViewFragment.newInstance(ShareLinkUtil.LINKTYPE_BY_ME);
                mShareLinkListFragmentSwipeView.setArguments(arguments);
                replaceFragmentToMainContainer(mShareLinkListFragmentSwipeView);
            }
                setActionBarDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null when the intent carried no server.
     */
    public QCL_Server getServer(){return SelServer;}




    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
