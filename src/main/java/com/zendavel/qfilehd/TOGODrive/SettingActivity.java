/*
 * Shows a settings menu for a connected drive device and opens a separate settings screen for each
 * row. When the frame is set up, the launch extras built by newIntent are copied into static
 * fields of Utilities and Device, where the probe and later screens read host, port and URLs.
 * Before the list can be used, checkIsToGoBox probes the device on a worker thread behind a
 * transparent dialog. It then enables or disables the list on the UI thread and warns the user if
 * the device was not found. The refresh button runs the same probe again.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.adapter.AdapterFragment;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.hotspot.AndroidHotspotActivity;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;

public class SettingActivity extends CommonActionBarActivity {
    /**
     * Points at the current instance for code that needs this screen. It is set when the frame is
     * set up and cleared in onDestroy.
     */
    public static Activity activity ;
    /**
     * Holds the result of the last probe. It is reset to false at the start of each check and set
     * to true only by the worker thread when the device answers in time.
     */
    private boolean mIsTogobox = false;
    public static Intent newIntent(Activity givePreActivity, String Hostname, String IP, int port, String WebPort, String LanMac){
        Intent it = new Intent(givePreActivity, SettingActivity.class);
        it.putExtra("HostName", Hostname);
        it.putExtra("IP", IP);
        it.putExtra("port", Integer.valueOf(port).toString());
        it.putExtra("WebPort", WebPort);
        it.putExtra("WebURL", "http://" + IP);
        it.putExtra("LanMAC", LanMac);
        return it;
    }
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        activity = this;
        Bundle b = this.getIntent().getExtras();
        // An empty extra stays empty. A present one is copied into the shared static state that
        // later screens read.
        Utilities.HostName = b.getString("HostName").length() != 0 ? b.getString("HostName"): "";
        Device.DriveIP = b.getString("IP").length() != 0 ? b.getString("IP"): "";
        Utilities.HostPort = b.getString("port").length() != 0 ? b.getString("port"): "" ;
        Device.DriveWebPort = b.getString("WebPort").length() != 0 ? b.getString("WebPort") : "";
        Device.DriveWebURL = b.getString("WebURL").length() != 0 ? b.getString("WebURL") : "";
        Device.DriveMacAddr = b.getString("LanMAC").length() != 0 ? b.getString("LanMAC") : "";
        // The list is built before the probe so that checkIsToGoBox can find the ListView and
        // enable or disable it.
        createContentOfListView();
        checkIsToGoBox();
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Refresh repeats the whole check: it resets mIsTogobox, shows the blocking dialog again
        // and probes the device again.
        findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                checkIsToGoBox();

            }
        });
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(com.zendavel.media.R.string.settings_menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only when it still refers to this instance, so tearing down an
        // older instance does not erase a newer one's reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    protected int getIdMainContentLayout() {
        return R.layout.activity_setting;
    }
    /**
     * Labels and icons are added in pairs, so position n always matches label n with icon n. The
     * click switch below depends on this same order, for example position 5 is the hotspot row.
     */
    private void createContentOfListView() {
        ArrayList<Integer> imageId = new ArrayList<Integer>();
        final ArrayList<String> array = new ArrayList<String>();

        array.add(getString(com.zendavel.media.R.string.device));
        imageId.add(R.drawable.icon_device);
        array.add(getString(com.zendavel.media.R.string.admin_password));
        imageId.add(R.drawable.icon_admin_pw);
        array.add(getString(com.zendavel.media.R.string.wireless_security));
        imageId.add(R.drawable.icon_security);
        array.add(getString(com.zendavel.media.R.string.internet));
        imageId.add(R.drawable.icon_internet);
        array.add(getString(com.zendavel.media.R.string.status));
        imageId.add(R.drawable.icon_status);
        array.add(getString(R.string.hotspot_link));
        imageId.add(R.drawable.icon_hotspot);

        final ArrayList<Integer> imageIdFrag = imageId;
        // getView inflates a fresh row on every call and ignores the recycled contentView. It
        // reads the label and icon from the captured lists by position.
        AdapterFragment adapter = new AdapterFragment(array,imageId, this){
            @Override
            public View getView(final int position, View contentView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.adapter_file_exploser, null);
                TextView temp = (TextView) contentView.findViewById(R.id.tvFileName);
                temp.setText(array.get(position));
                ImageView v = (ImageView) contentView.findViewById(R.id.imvIcon);
                v.setBackgroundResource(imageIdFrag.get(position));

                return contentView;
            }
        };
        ListView listView = (ListView) this.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                Intent intent = null;
                // Positions follow the order the rows were added. Only the device and
                // admin-password screens receive the selected server, under the key server.
                switch (position) {
                    case 0:
                        intent = new Intent(SettingActivity.this,
                                SettingDevice.class);
                        intent.putExtra("server",SelServer);
                        break;
                    case 1:
                        intent = new Intent(SettingActivity.this,
                                SettingAdminPassword.class);
                        intent.putExtra("server",SelServer);
                        break;
                    case 2:
                        intent = new Intent(SettingActivity.this,
                                SettingWiFiSecurity.class);
                        break;
                    case 3:
                        intent = new Intent(SettingActivity.this,
                                SettingInternetSetup.class);
                        break;
                    case 4:
                        intent = new Intent(SettingActivity.this,
                                SettingStatus.class);
                        break;
                    case 5:
                        intent = new Intent(SettingActivity.this,
                                AndroidHotspotActivity.class);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the dialog first, then branches on general network availability. With a network, the
     * device is probed on a new thread. Without one, the dialog is closed and a cannot-communicate
     * alert appears, with no probe.
     */
    private void checkIsToGoBox() {
        final Dialog dialog = QBU_DialogManagerV2.showTransparentDialog(this, false, true, "");
        try {
            mIsTogobox = false;
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Made non-cancelable so the back key cannot dismiss it while the probe is pending.
            dialog.setCancelable(false);
            dialog.show();
            if(QCL_NetworkCheck.networkIsAvailable(this)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                // The base URI and strict mode are set on the worker thread just
                                // before the probe, which waits up to 30 000 ms for the device.
                                Utilities.setBaseURI();
                                Device.setStrictMode();
                                if (Device.isTOGOBoxWithTimeout(30000)) {
                                    mIsTogobox = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Views are changed only on the UI thread. The list is enabled exactly
                            // when the probe succeeded.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ListView) findViewById(R.id.listView)).setEnabled(mIsTogobox);
                                    // Checked first so that a dialog that is no longer showing is
                                    // not dismissed a second time.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (!mIsTogobox) {
                                        CustomAlertDialogBuilder mCustomAlertDialogCheck = new CustomAlertDialogBuilder(SettingActivity.this);
                                        mCustomAlertDialogCheck.setTitle(com.zendavel.media.R.string.qgenie_is_not_found);
                                        mCustomAlertDialogCheck.setMessage(com.zendavel.media.R.string.please_check_qgenie_is_turned_on);
                                        mCustomAlertDialogCheck.setCancelable(false);
                                        mCustomAlertDialogCheck.setNegativeButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        mCustomAlertDialogCheck.show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                thread.start();
            }else{
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(SettingActivity.this);
                builder.setMessage(getResources().getString(com.zendavel.media.R.string.cannot_communicate));
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
