/*
 * Checks for and installs drive firmware without blocking the screen. Each action runs its Device
 * call on a new thread, then uses runOnUiThread to close the progress dialog and show a result
 * dialog. startFirmwareCheck leads through showCheckResult to startDownloadFw when the user
 * answers yes. The same map from Device.getLatestFirmwareInfo is passed along that path.
 * mCurrentFirmware is the only state the comparison reads.
 */
package com.zendavel.qfilehd.TOGODrive.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListFragmentWithCom;

import java.util.HashMap;

/**
 * Firmware of the travel drive: asks the drive for the newest firmware it can install (version
 * and url) and, when the user agrees, has it install that one. startFirmwareCheck offers the
 * update when it is newer than the installed version; startAutoFirmwareCheck only hands what it
 * found (null when the drive did not answer) to the listener.
 */
public class FirmwareUpdate {
    private final Activity mActivity;
    /**
     * Stays empty unless the two-argument constructor got a version. While it is empty,
     * showCheckResult offers whatever version the drive reports as an update.
     */
    private String mCurrentFirmware = "";
    private NasFileListFragmentWithCom.FinishFirmwareCheckListener mListener = null;

    public FirmwareUpdate(Activity activity) {
        mActivity = activity;
    }

    public FirmwareUpdate(Activity activity, String currentFirmware) {
        mActivity = activity;
        // Null is turned into empty so that the length() checks in showCheckResult never meet
        // null.
        mCurrentFirmware = currentFirmware != null ? currentFirmware : "";
    }

    public FirmwareUpdate(Activity activity, boolean automatic, NasFileListFragmentWithCom.FinishFirmwareCheckListener listener) {
        mActivity = activity;
        // Only this constructor sets a listener; with the others, startAutoFirmwareCheck finishes
        // without telling anyone.
        mListener = listener;
    }

    public void startAutoFirmwareCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because Device makes an HTTP request with a 10 second
                // timeout; info is null when the drive did not answer.
                final HashMap<String, String> info = Device.getLatestFirmwareInfo();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.didFinishFirmwareCheck(info);
                        }
                    }
                });
            }
        }).start();
    }

    public void startFirmwareCheck() {
        // The dialog is indeterminate and not cancelable, so only the worker's callback closes it.
        final ProgressDialog progress = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.please_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> info = Device.getLatestFirmwareInfo();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before showCheckResult looks at isFinishing, so the progress
                        // dialog is closed even when no result dialog follows.
                        progress.dismiss();
                        showCheckResult(info);
                    }
                });
            }
        }).start();
    }

    private void showCheckResult(final HashMap<String, String> info) {
        // No dialog is built for an activity that is already closing.
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCancelable(false);
        // There are three outcomes: no answer or an empty version gives the cannot-communicate
        // message, a newer version gives a yes/no offer, and anything else reports up to date.
        String latest = info != null ? info.get("version") : null;
        if (latest == null || latest.length() == 0) {
            builder.setMessage(com.zendavel.media.R.string.cannot_communicate).setPositiveButton(R.string.ok, null);
        } else if (mCurrentFirmware.length() == 0 || Utilities.compareFirmwareVersion(latest, mCurrentFirmware) > 0) {
            // The format takes the installed version first, then the latest.
            builder.setMessage(String.format(mActivity.getString(R.string.download_new_fw), mCurrentFirmware, latest))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands on the same map, because startDownloadFw reads its "url"
                            // entry.
                            startDownloadFw(info);
                        }
                    })
                    .setNegativeButton(R.string.no, null);
        } else {
            builder.setMessage(mActivity.getString(R.string.qfa_firmware_up_to_date, mCurrentFirmware))
                    .setPositiveButton(R.string.ok, null);
        }
        builder.show();
    }

    /**
     * Has the drive fetch and install the firmware of fwInfo ("url"); the drive restarts after.
     */
    public void startDownloadFw(final HashMap<String, String> fwInfo) {
        final ProgressDialog progress = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.please_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Short-circuits: with no map or no url, started is false without contacting the
                // drive, and the user sees the cannot-communicate message.
                final boolean started = fwInfo != null && fwInfo.get("url") != null && Device.upgradeFirmware(fwInfo.get("url"));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // The progress dialog is already gone; only the result dialog is skipped
                        // for a closing activity.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        new AlertDialog.Builder(mActivity)
                                .setMessage(started ? mActivity.getString(R.string.qfa_firmware_installing)
                                        : mActivity.getString(com.zendavel.media.R.string.cannot_communicate))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            }
        }).start();
    }
}
