/*
 * Fills in the inherited NAS search screen with this app's pages, permission list and icon. It
 * turns off QID login and leaves the region page and both state backgrounds unset. A chosen server
 * opens EditServer with request code 0. An OK result for code 0 is passed back and closes the
 * screen. An OK result for code 10 sets the server-list update flag before closing.
 */
package com.zendavel.qfilehd.activity.searchlocalserverlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.aboutqfile.AboutQfileWithCommActivity;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class SearchNasActivity extends QBW_SearchNas {
    @Override
    protected boolean isNeedQidLogin() {
        return false;
    }

    @Override
    protected Class<?> getServerEditPageClass() {
        return EditServer.class;
    }

    @Override
    protected Class<?> getAboutPageClass() {
        return AboutQfileWithCommActivity.class;
    }

    @Override
    protected Class<?> getQidLoginPageClass() {
        return QidLoginActivity.class;
    }

    /**
     * Null means no region setting page is given to the base class.
     */
    @Override
    protected Class<?> getRegionSettingPageClass() {
        return null;
    }

    @Override
    protected ArrayList<Integer> getDynamicPermissionList() {
        return DynamicPermissionManager.getInstance().getPermissionList();
    }

    @Override
    protected int getIDimgIcon() {
        return com.zendavel.qfile.R.drawable.icon;
    }

    @Override
    protected int getServerStateBackground() {
        // Zero means no background resource is supplied.
        return 0;
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    @Override
    protected void goToEditNASPage(QCL_Server server) {
        // Request code 0 ties this launch to the first branch of onActivityResult.
        Intent intent = EditServer.createIntent(SearchNasActivity.this, server, true, 0);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // Flags that the saved server list changed, then closes without setting a result.
                SystemConfig.UPDATE_SERVERLIST = true;
                finish();
            }
        }
    }

    /**
     * Lets the user choose guest or admin login; the choice is stored on the server before
     * EditServer opens with request code 0.
     */
    private void showQGenieLoginAccountDialog(final QCL_Server serverSelected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.please_select_login_account);
        builder.setPositiveButton(R.string.guest,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serverSelected.setIsGuestLogin(true);
                        Intent intent = EditServer.createIntent(SearchNasActivity.this, serverSelected, true, 0);
                        startActivityForResult(intent, 0);
                    }
                }
        );

        builder.setNegativeButton(R.string.admin,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serverSelected.setIsGuestLogin(false);
                        Intent intent = EditServer.createIntent(SearchNasActivity.this, serverSelected, true, 0);
                        startActivityForResult(intent, 0);
                    }
                }
        );

        builder.show();
    }
}
