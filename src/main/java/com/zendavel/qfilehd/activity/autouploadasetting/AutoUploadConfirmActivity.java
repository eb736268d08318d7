/*
 * Hosts an AutoUploadConfirmFragment in the shared layout's content container, with an up arrow in
 * the action bar. It exposes the inherited SelServer field through IServer, so the server can be
 * read or replaced through that interface.
 */
package com.zendavel.qfilehd.activity.autouploadasetting;

import android.content.Intent;
import android.os.Bundle;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IServer;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AutoUploadConfirmActivity extends CommonActionBarActivity implements IServer {

    public static final String KEY_INTENT = "Intent";

    private AutoUploadConfirmFragment mAutoUploadConfirmsFragment = null;
    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Base setup runs first. The fragment is created fresh on each call and is given no
        // arguments.
        super.initMainFrameControl(savedInstanceState);


        mAutoUploadConfirmsFragment = new AutoUploadConfirmFragment();
        replaceFragmentToMainContainer(mAutoUploadConfirmsFragment);

        setActionBarDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    public QCL_Server getServer() {
        return SelServer;
    }

    @Override
    public void setServer(QCL_Server server) {
        SelServer = server;
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {

    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return com.zendavel.qfile.R.layout.layout_main_fragment_with_more_control;
    }
}
