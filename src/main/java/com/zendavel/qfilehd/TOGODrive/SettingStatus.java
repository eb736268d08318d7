/*
 * Shows the status of a connected box and offers reboot, factory reset and firmware upgrade for
 * it. On start the activity takes a screen-dim wake lock and shows a progress dialog. A worker
 * thread then asks Device for the link, WAN type, battery, storage and firmware, and posts one
 * runnable through the main-thread handler to fill the text views. Each action button first checks
 * the network and probes the box (10000 ms timeout) on a worker thread, then posts its dialogs to
 * the main thread. Reboot and reset send their request on a worker thread and 15000 ms later show
 * a dialog that returns to the login screen.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.firmware.FirmwareUpdate;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.HashMap;

/**
 * The status strings are written by the loader thread and read only inside the runnable it posts
 * afterwards, so the post orders the writes before the reads.
 */
public class SettingStatus extends CommonActionBarActivity implements View.OnClickListener {

    /**
     * Built with the main thread's looper, because activities are constructed there, so runnables
     * posted from worker threads run on the UI thread; onDestroy empties its queue.
     */
    Handler handler = new Handler();
    /**
     * Each status string starts empty and stays empty when the box is absent or its entry can't be
     * read; linkStatus equal to "Disconnected" is what triggers the not-found dialog.
     */
    String linkStatus = "";
    String internetStatus = "";
    String baterryStatus = "";
    String cardStatus = "";
    String usbStatus = "";
    String interStatus = "";
    String currentFirmware = "";
    String serverFirmware = "";
    /**
     * The wake lock is acquired in initMainFrameControl and released in onDestroy; these two calls
     * must stay paired.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    CustomAlertDialogBuilder confirm_dialog;
    CustomAlertDialogBuilder update_fail_dialog;
    CustomAlertDialogBuilder update_finish_dialog;
    CustomAlertDialogBuilder uptodate_dialog;
    TextView txtInternet;
    TextView txtBattery;
    TextView txtCardStatus;
    TextView txtUSBStatus;
    TextView txtInterStatus;
    TextView txtFirmware;
    TextView txtText;
    Button btnUpgrade;
    Button btnReboot;
    Button btnDefult;
    /**
     * One progress dialog is reused for the initial load, the reboot and the reset; txtText is its
     * label, and rebootDevice and factoryResetDevice rewrite that label.
     */
    Dialog myProgress;

    @Override
    protected boolean initControl() {
        // Adds nothing to the parent setup and reports success.
        super.initControl();
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Button bt = (Button) findViewById(R.id.btBackStatus);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps the screen dimly on during the slow device queries and the 15000 ms reboot and
        // reset waits.
        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");
        wakeLock.acquire();
        txtInternet = (TextView) findViewById(R.id.tvStatusInternetConnection);
        txtBattery = (TextView) findViewById(R.id.tvStatusBattery);
        txtCardStatus = (TextView) findViewById(R.id.tvStatusSD);
        txtUSBStatus = (TextView) findViewById(R.id.tvStatusUSB);
        txtInterStatus = (TextView) findViewById(R.id.tvStatusInternal);
        txtFirmware = (TextView) findViewById(R.id.tvStatusFirmware);
        findViewById(R.id.btnUpgrade).setOnClickListener(this);
        findViewById(R.id.btnReboot).setOnClickListener(this);
        findViewById(R.id.btnDefault).setOnClickListener(this);
        // Shown before the loader thread starts and cancelled in the runnable it posts, so the
        // user can't act on empty fields.
        myProgress = new Dialog(this);
        myProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myProgress.setContentView(R.layout.dialog_progress);
        txtText = (TextView) myProgress.findViewById(R.id.txtdialogdelete);
        myProgress.show();
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // When no box is found, only linkStatus is set and the other fields keep their
                // current values.
                if (Device.isTOGOBox()) {
                    String ssid = Utilities.getCurrentSsid(SettingStatus.this);
                    linkStatus = "Connected (" + ssid + ")";
                    HashMap<String, Object> WANInfo = Device.getWANInfo();
                    // If WANInfo is null, internetStatus keeps its previous value.
                    if (WANInfo != null) {
                        // "dhcp", "static" and "pppoe" (pppoe in any case) count as wired and
                        // "wisp" as wireless with its SSID; anything else is USB tethering, e.g.
                        // "htc" gives the usb_internet text followed by " (Android)", and an
                        // unlisted value gives " (3G / 4G USB)".
                        String currentprototype = WANInfo.get("wan_prototype").toString().trim();
                        if (currentprototype.equals("dhcp") || currentprototype.equals("static") || currentprototype.equalsIgnoreCase("pppoe")) {

                            internetStatus = getString(com.zendavel.media.R.string.wired_internet) + " (" + currentprototype + ")";
                        } else if (currentprototype.equals("wisp")) {
                            internetStatus = getString(com.zendavel.media.R.string.wireless_internet) + " (" + WANInfo.get("wan_wisp_ssid") + ")";
                        } else {
                            internetStatus = getString(com.zendavel.media.R.string.usb_internet) + " (" +
                                    (currentprototype.equals("iphone") ? "iPhone / iPad" :
                                            currentprototype.equals("htc") ? "Android" :
                                                    "3G / 4G USB") + ")";
                        }
                    }
                    int ret = Device.getBaterryStatus();
                    // 1234567890 signals that the device could not be reached
                    if (ret == 1234567890) {
                        // On this path baterryStatus is left unchanged and Device shows its own
                        // warning.
                        Device.showWarningConnectTOGOBox(SettingStatus.this);
                    } else {
                        // For example, ret 80 with Device.isCharging() true gives "80% (" plus the
                        // charging text plus ")".
                        baterryStatus = ret + "% ("
                                + (Device.isCharging() ? getString(com.zendavel.media.R.string.charging) : getString(com.zendavel.media.R.string.not_charging)) +
                                ")";
                    }
                    // Each medium's key holds a code: 0 means not plugged, -1 not supported, 1 in
                    // use (free and total sizes in KB), 2 read-only, and any other value gives an
                    // empty string.
                    HashMap<String, Object> info = Device.getStorageInfo();
                    try {
                        // With code 1, for example, the text is usb_free and usb_total each turned
                        // into readable sizes, joined as "free/total".
                        if (((Long) info.get("usb")).longValue() == 0)
                            usbStatus = getString(com.zendavel.media.R.string.not_plugged);
                        else if (((Long) info.get("usb")).longValue() == -1)
                            usbStatus = getString(com.zendavel.media.R.string.not_support);
                        else if (((Long) info.get("usb")).longValue() == 1)
                            usbStatus = Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("usb_free")).longValue()) + "/" + Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("usb_total")).longValue());
                        else if (((Long) info.get("usb")).longValue() == 2)
                            usbStatus = getString(com.zendavel.media.R.string.read_only);
                        else
                            usbStatus = "";
                    } catch (Exception e) {
                        usbStatus = "";
                    }

                    try {
                        // Applies the same code mapping to the card keys.
                        if (((Long) info.get("card")).longValue() == 0)
                            cardStatus = getString(com.zendavel.media.R.string.not_plugged);
                        else if (((Long) info.get("card")).longValue() == -1)
                            cardStatus = getString(com.zendavel.media.R.string.not_support);
                        else if (((Long) info.get("card")).longValue() == 1)
                            cardStatus = Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("card_free")).longValue()) + "/" + Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("card_total")).longValue());
                        else if (((Long) info.get("card")).longValue() == 2)
                            cardStatus = getString(com.zendavel.media.R.string.read_only);
                        else
                            cardStatus = "";
                    } catch (Exception e) {
                        cardStatus = "";
                    }

                    try {
                        // Applies the same code mapping to the internal storage keys.
                        if (((Long) info.get("inter")).longValue() == 0)
                            interStatus = getString(com.zendavel.media.R.string.not_plugged);
                        else if (((Long) info.get("inter")).longValue() == -1)
                            interStatus = getString(com.zendavel.media.R.string.not_support);
                        else if (((Long) info.get("inter")).longValue() == 1)
                            interStatus = Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("inter_free")).longValue()) + "/" + Utilities.readableFileSizeFromKB(SettingStatus.this, ((Long) info.get("inter_total")).longValue());
                        else if (((Long) info.get("inter")).longValue() == 2)
                            interStatus = getString(com.zendavel.media.R.string.read_only);
                        else
                            interStatus = "";
                    } catch (Exception e) {
                        interStatus = "";
                    }

                    // This value is later passed to FirmwareUpdate when Upgrade is pressed, so it
                    // stays empty there if the load hasn't finished.
                    currentFirmware = Device.getFirmwareVersion();
                } else {
                    linkStatus = "Disconnected";
                }
                // Views may be touched only on the UI thread, so every result is applied in one
                // posted runnable.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        myProgress.cancel();

                        txtInternet.setText(internetStatus);
                        txtBattery.setText(baterryStatus);
                        txtCardStatus.setText(cardStatus);
                        txtUSBStatus.setText(usbStatus);
                        txtInterStatus.setText(interStatus);
                        txtFirmware.setText(currentFirmware);
                        if (linkStatus.equals("Disconnected")) {
                            CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingStatus.this);;
                            dialog.setTitle(com.zendavel.media.R.string.qgenie_is_not_found);
                            dialog.setMessage(com.zendavel.media.R.string.please_check_qgenie_is_turned_on);
                            // Not cancelable: the user must press OK, which only closes the dialog
                            // and leaves the activity open.
                            dialog.setCancelable(false);
                            dialog.setNegativeButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            dialog.show();
                        }
                    }
                });
            }
        });
        mThread.start();

        // mActionBar comes from the parent class and may be null, hence the check.
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(com.zendavel.media.R.string.status);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the lock acquired in initMainFrameControl.
        wakeLock.release();
        // Drops pending posts so the delayed dialogs cannot appear after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {


        WifiManager wifiManager = (WifiManager) this.getSystemService(Service.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // Built on the main thread here and shown from posted runnables on either failure path
        // below; each path returns at once, so no action dialog follows.
        final CustomAlertDialogBuilder cancel = new CustomAlertDialogBuilder(this);
        cancel.setMessage(getResources().getString(com.zendavel.media.R.string.cannot_communicate));
        cancel.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        // The reachability check runs on a worker thread; the dialogs are shown through the
        // handler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
        // With no network at all, the box is not probed.
        if (QCL_NetworkCheck.networkIsAvailable(SettingStatus.this)) {
            try {
                // The probe waits up to 10000 ms. If it throws, the trace is printed and the
                // action still proceeds as though the box answered.
                if (!Device.isTOGOBoxWithTimeout(10000)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                    cancel.show();
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
            cancel.show();
                }
            });
            return;
        }

        // v is final so the posted runnable can switch on the clicked button's id.
        handler.post(new Runnable() {
            @Override
            public void run() {
        CustomAlertDialogBuilder dialog;
        switch (v.getId()) {
            case R.id.btnReboot:
                dialog = new CustomAlertDialogBuilder(SettingStatus.this);;
                dialog.setMessage(com.zendavel.media.R.string.reboot_tgb);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Runs on the main thread from the dialog callback; the request
                                // itself moves to a worker thread inside rebootDevice.
                                rebootDevice();
                            }
                        });
                dialog.show();
                break;
            case R.id.btnUpgrade:
                // Starts the firmware check with the version read during the load, which may be
                // empty.
                new FirmwareUpdate(SettingStatus.this, currentFirmware).startFirmwareCheck();
                break;
            case R.id.btnDefault:
                dialog = new CustomAlertDialogBuilder(SettingStatus.this);;
                dialog.setMessage(com.zendavel.media.R.string.default_tgb);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Factory reset needs two confirmations: this OK opens a second dialog.
                dialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                CustomAlertDialogBuilder confirm = new CustomAlertDialogBuilder(SettingStatus.this);;
                                confirm.setMessage(com.zendavel.media.R.string.all_settings_on_qgenie_will_be_lost_and_back_to_default);
                                confirm.setCancelable(false);
                                // In the second dialog the positive slot holds Cancel and the
                                // negative slot holds Confirm; only Confirm calls
                                // factoryResetDevice.
                                confirm.setPositiveButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                confirm.setNegativeButton(getString(com.zendavel.media.R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                factoryResetDevice();
                                            }

                                        });

                                confirm.show();
                            }
                        });
                dialog.show();
                break;
        }
            }
        });
            }
        }).start();
    }

    /**
     * Called from a dialog button, so runOnUiThread runs the label update at once on the UI thread
     * before the worker starts.
     */
    private void rebootDevice() {

        runOnUiThread(new Runnable() {
            public void run() {
                txtText.setText(getResources().getString(com.zendavel.media.R.string.rebooting) + "...");
                myProgress.show();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
        // Blocks this worker for up to 10000 ms and its result is not checked. The 15000 ms delay
        // counts from its return, so a request that uses the full timeout shows the dialog about
        // 25 seconds after OK.
        Device.rebootDeviceWithTimeout(10000);

        // The request runs on this worker thread. The activity's handler shows the dialog
        // on the main thread 15000 ms after the reboot request returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the progress dialog with a message that only OK can close.
                myProgress.dismiss();
                CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingStatus.this);;
                dialog.setMessage(com.zendavel.media.R.string.rebooting_togobox_please_wait);
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishes this screen and opens the login screen; CLEAR_TOP
                                // removes any activities above an existing login activity in its
                                // task.
                                SettingStatus.this.finish();
                                Intent i = new Intent();
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.setClass(SettingStatus.this, QFileLogin.class);
                                startActivity(i);
                            }
                        });

                dialog.show();
            }
        }, 15000);
            }
        }).start();
    }

    /**
     * Follows the same sequence as rebootDevice: label and progress on the UI thread, the request
     * on a worker, then a delayed dialog that goes back to login.
     */
    private void factoryResetDevice() {
        runOnUiThread(new Runnable() {
            public void run() {
                txtText.setText(getResources().getString(com.zendavel.media.R.string.wating) + "...");
                myProgress.show();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
        // Same timing as the reboot: up to 10000 ms for the request, then 15000 ms before the
        // dialog appears.
        Device.factoryResetDeviceWithTimeout(10000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myProgress.dismiss();
                CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingStatus.this);;
                dialog.setMessage(com.zendavel.media.R.string.restore_all_togobox_settings_to_default);
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Leaves this screen, since after the reset the settings shown
                                // here no longer apply.
                                SettingStatus.this.finish();
                                Intent i = new Intent();
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.setClass(SettingStatus.this, QFileLogin.class);
                                startActivity(i);
                            }
                        });

                dialog.show();
            }
        }, 15000);
            }
        }).start();
    }

    @Override
    protected int getIdMainContentLayout() {
        // Layout that initMainFrameControl's findViewById calls search for the status views and
        // buttons.
        return R.layout.activity_status;
    }
}
