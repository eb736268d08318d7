/*
 * Shows the device's wireless name with its network-share and web addresses, and lets the user
 * rename the device. onStart reads the wireless info on a worker thread behind a non-cancelable
 * progress dialog and posts the results to the main-thread handler. A rename goes from the name
 * row's dialog through changeSSID and onReachabilityChecked, and each step moves to a worker
 * thread and back through the same handler. After the write, changedDialog saves the name on the
 * selected server and returns to login.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;

import java.util.HashMap;

public class SettingDevice extends CommonActionBarActivity implements
		View.OnClickListener {

	RelativeLayout layoutGUI, layoutSamba, layoutSSID;
	LinearLayout layoutDeviceName;
	TextView tvSSID, tvSamba, tvGUI, tvName;
	EditText edtName;
	/**
	 * One progress dialog is reused for the initial load, the reachability check and the write.
	 */
	Dialog myProgress;
	HashMap<String, Object> wirelessInfo;
	Handler handler = new Handler();
	/**
	 * Stays empty when both fetches fail, so the name rows are then set to empty text.
	 */
	String ssidName = "";
	CustomAlertDialogBuilder alertDialog, changedDialog;
	/**
	 * Set from the rename dialog. It is stored on the server only when changedDialog is confirmed.
	 */
	private String serverName;
	final int WIRELESS_NAME = 0, NETWORK_NEIGHBOR = 1, WEB_ACCESS = 2;

	protected boolean initControl() {
		super.initControl();
		return true;
	}

	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSSID = (TextView) findViewById(com.zendavel.qfile.R.id.tvSSID);
		tvSamba = (TextView) findViewById(com.zendavel.qfile.R.id.tvSamba);
		tvGUI = (TextView) findViewById(com.zendavel.qfile.R.id.tvGUI);

		layoutGUI = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.layout_GUI);
		layoutSamba = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.layout_Samba);
		layoutSSID = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.layout_SSID);
		layoutDeviceName = (LinearLayout) findViewById(com.zendavel.qfile.R.id.layout_deviceName);

		layoutGUI.setOnClickListener(this);
		layoutSamba.setOnClickListener(this);
		layoutSSID.setOnClickListener(this);
		layoutDeviceName.setOnClickListener(this);

		myProgress = new Dialog(this);
		myProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myProgress.setContentView(com.zendavel.qfile.R.layout.dialog_progress);
		((TextView) myProgress.findViewById(com.zendavel.qfile.R.id.txtdialogdelete)).setVisibility(View.GONE);
		myProgress.setCancelable(false);

		// Built once here and shown only by the delayed runnable after a write.
		changedDialog = new CustomAlertDialogBuilder(
				SettingDevice.this);
		changedDialog
				.setMessage(R.string.done_wifi_setup)
				.setCancelable(false)
				.setNegativeButton(com.zendavel.qfile.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
								SelServer.setName(serverName);
								ServerRuntimeDataManager.getServerController().updateServer(SelServer.getUniqueID(), SelServer);
								Intent it = new Intent();
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.setClass(SettingDevice.this,QFileLogin.class);
								startActivity(it);
							}
						});

		findViewById(com.zendavel.qfile.R.id.btBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.device);
		}

		return true;
	}

	protected int getIdMainContentLayout() {
		return com.zendavel.qfile.R.layout.activity_device_setting;
	}

	/**
	 * Runs on every start, so returning to this screen fetches the info again and shows the
	 * progress dialog.
	 */
	protected void onStart() {
		super.onStart();
		myProgress.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				wirelessInfo = Device.getWLANInfo();
				// One retry if the first request fails
				if (wirelessInfo == null) {
					wirelessInfo = Device.getWLANInfo();
				}
				if (wirelessInfo != null) {
					// Only the wl_ssid entry is used. Its trimmed text fills both the device-name
					// and wireless-name rows.
					ssidName = wirelessInfo.get("wl_ssid").toString().trim();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						tvName.setText(ssidName);
						tvSSID.setText(ssidName);
						if(SelServer.getHost() != null && SelServer.getHost().length()!= 0) {
							tvSamba.setText("\\\\" + SelServer.getHost());
							tvGUI.setText("http://" + SelServer.getHost());
						}
						myProgress.dismiss();
					}
				});

			}
		});
		thread.start();
	}

	/**
	 * Order is reachability (10 000 ms limit, checked off the main thread), then name validation,
	 * then the write. Both failure paths return before the write's progress dialog appears. The
	 * local ssidName shadows the field.
	 */
	private void changeSSID() {
		final String ssidName = edtName.getText().toString();
		myProgress.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean reachable = Device.isTOGOBoxWithTimeout(10000);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is closed before branching, so both failure alerts appear
						// without it. The write path shows it again.
						myProgress.dismiss();
						onReachabilityChecked(ssidName, reachable);
					}
				});
			}
		});
		thread.start();
	}

	private void onReachabilityChecked(final String ssidName, boolean reachable) {
		if (!reachable) {
			alertDialog = new CustomAlertDialogBuilder(SettingDevice.this);
			alertDialog.setMessage(getResources().getString(
					com.zendavel.media.R.string.cannot_communicate));
			alertDialog.setNegativeButton(com.zendavel.qfile.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog.show();
			return;
		}

		// An empty result means the name passed the check.
		String errorMessage = Utilities.checkSSIDValid(SettingDevice.this,
				ssidName);
		
		if (!errorMessage.equals("")) {
			alertDialog = new CustomAlertDialogBuilder(SettingDevice.this);
			alertDialog.setMessage(errorMessage);
			alertDialog.setNegativeButton(com.zendavel.qfile.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog.show();
			return;
		}

		myProgress.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// When the write call returns, the success prompt is scheduled 15 000 ms later on
				// the main thread. The progress dialog stays up until then.
				Device.setSSID(ssidName);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						myProgress.cancel();
						changedDialog.show();
					}
				}, 15000);

			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// Drops pending load updates and the delayed success prompt, so none of them touches views
		// after teardown.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Only the name row is handled. The other registered rows fall to default and do nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case com.zendavel.qfile.R.id.layout_deviceName:
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(SettingDevice.this);
			builder.setTitle(R.string.device_name);

			// A new EditText is made for each dialog and kept in the field, because changeSSID
			// reads the name from it.
			edtName = new EditText(SettingDevice.this);
			edtName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			InputFilter[] FilterArray = new InputFilter[1];
			// Limits entry to 31 characters before checkSSIDValid ever sees the text.
			FilterArray[0] = new InputFilter.LengthFilter(31);
			edtName.setFilters(FilterArray);
			edtName.setText(tvName.getText());

			builder.setView(edtName);
			builder.setCancelable(false);
			builder.setPositiveButton(com.zendavel.qfile.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A blank or whitespace-only name does nothing. Otherwise both
							// changeSSID and serverName use the untrimmed text.
							if (!edtName.getText().toString().trim().equals("")) {
								changeSSID();
								serverName = edtName.getText().toString();
								dialog.cancel();
							}
						}
					});
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.show();
			break;
		default:
			break;
		}
	}
}
