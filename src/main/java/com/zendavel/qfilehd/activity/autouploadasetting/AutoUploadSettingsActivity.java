/*
 * Hosts the auto-upload settings fragment with a title and an up arrow, and hands it the intent
 * that launched this activity. It implements IDrawerSetInfo with empty bodies only, so navigation,
 * drawer, title and label calls do nothing here. The server lives in the inherited SelServer
 * field, shared through IServer.
 */
package com.zendavel.qfilehd.activity.autouploadasetting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.Interface.IServer;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.LinkedList;

public class AutoUploadSettingsActivity extends CommonActionBarActivity implements IServer, IDrawerSetInfo {

    public static final String KEY_INTENT = "Intent";

    private AutoUploadSettingsFragment mAutoUploadSettingsFragment = null;
    @Override
    protected boolean processBackPressed() {
        return false;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        Bundle argument = new Bundle();
        // The whole launching intent is stored under KEY_INTENT, so the fragment reads the extras
        // from its own arguments. Arguments must be set before the fragment is attached, which is
        // why this comes before replaceFragmentToMainContainer.
        argument.putParcelable(KEY_INTENT, getIntent());
        mAutoUploadSettingsFragment = new AutoUploadSettingsFragment();
        mAutoUploadSettingsFragment.setArguments(argument);
        replaceFragmentToMainContainer(mAutoUploadSettingsFragment);

        setActionBarDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.auto_upload);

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

    /**
     * Results are ignored, and the base handler is not invoked.
     */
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

    @Override
    public void closeDrawers() {

    }

    @Override
    public void goToRoot() {

    }

    @Override
    public void goToSelectFolder(LinkedList<String> mListFilePath, int mIntServerId, String strSessionId) {

    }

    @Override
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean isFix) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setServerName(String serverName) {

    }

    @Override
    public void setServerAccount(String serverAccount) {

    }

    @Override
    public boolean isDrawersOpen() {
        return false;
    }

    @Override
    public void enableAutoUploadStatus(boolean enableAutoUpload) {

    }

    @Override
    public void jumpToSelectFolder(int intServerId) {

    }

    @Override
    public void notifyFileInfoClick(boolean isEnable, int position, FileItem item, Drawable fileIcon, QCL_Server selectedServer, QCL_Session selectedSession, boolean isViewFullInfo) {

    }
}
