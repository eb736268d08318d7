/*
 * Shows the three ways the device can reach the internet (wired, wireless, USB) and opens a detail
 * screen for the one the user taps. Every time the screen resumes, a Timer asks the device for its
 * connection info every 8 s, each time on a new thread. Only the row whose type matches the
 * reported "type" gets a value: the address, or the status when the address is empty. If three
 * tries in a row return null, polling stops and a dialog that can't be dismissed offers only OK,
 * which closes the screen. When a detail screen returns RESULT_OK, this screen closes too.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.adapter.AdapterInternetSetting;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.common.CommonActionBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SettingInternetSetup extends CommonActionBarActivity {

	String prototype = "";

	Button back;
	ListView listView;
	AdapterInternetSetting adapter;
	ProgressDialog progress;

	/**
	 * Created on the main thread along with the activity, so anything posted to it runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * A cancelled Timer can't be scheduled again, so onResume builds a new one each time and
	 * onPause and onDestroy cancel it.
	 */
	Timer autoRefresh;
	TimerTask refreshTask;

	HashMap<String, String> info;
	ArrayList<HashMap<String, String>> items;

	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		back = (Button) findViewById(R.id.btBackInternetSetup);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView);

		// Positions follow the row order built in loadInternetSetting: 0 wired, 1 wireless, 2 USB.
		// Any other position does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;

				switch (position) {
				case 0:
					intent = new Intent(SettingInternetSetup.this,
							SettingInternetSetupEthernet.class);

					// The request code isn't checked in onActivityResult, so each of the three
					// screens is handled the same way.
					startActivityForResult(intent, 1);
					break;
				case 1:
					intent = new Intent(SettingInternetSetup.this,
							SettingInternetSetupWISP.class);

					startActivityForResult(intent, 1);
					break;
				case 2:
					intent = new Intent(SettingInternetSetup.this,
							SettingInternetSetupUSB.class);

					startActivityForResult(intent, 1);
					break;
				}
			}

		});

		progress = new ProgressDialog(this);
		progress.setMessage(getString(com.zendavel.media.R.string.loading));

		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(com.zendavel.media.R.string.internet);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		autoRefresh.cancel();
		// Drops any adapter update still queued for this activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops polling while the screen is hidden. onResume starts it again with a fresh Timer.
		autoRefresh.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		autoRefresh = new Timer();

		refreshTask = new TimerTask() {

			@Override
			public void run() {
				loadInternetSetting();
			}
		};
		// Refresh the connection info every 8 seconds
		autoRefresh.schedule(refreshTask, 0, 8000);
	}

	/**
	 * Runs on the Timer's thread and starts a new thread for each tick, so a slow device query can
	 * still be running when the next tick begins.
	 */
	private void loadInternetSetting() {
		handler.post(new Runnable() {

			@Override
			public void run() {
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Up to three attempts are made, one after another, before the device is
					// treated as unreachable.
					HashMap<String, String> info = Device.getInternetConnectionInfo();

					if (info == null) {
						info = Device.getInternetConnectionInfo();
					}

					if (info == null) {
						info = Device.getInternetConnectionInfo();
					}

					if (info == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SettingInternetSetup.this);
									builder.setCancelable(false);
									builder.setTitle(com.zendavel.media.R.string.qgenie_is_not_found);
									builder.setMessage(com.zendavel.media.R.string.please_check_qgenie_is_turned_on);
									builder.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});

									builder.show();

									// Cancelling here stops later ticks from stacking more "not
									// found" dialogs on top of this one.
									autoRefresh.cancel();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						return;
					}

					// A new list and adapter are built on every tick, replacing the previous rows
					// completely.
					final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

					HashMap<String, String> lan = new HashMap<String, String>();

					lan.put("name", getString(com.zendavel.media.R.string.wired_internet));

					// Example: type "WISP", address "" and status "connected" give the wireless
					// row the value "connected", while the other two rows carry only a name. If
					// "type" is missing, the NullPointerException is caught below and that tick is
					// skipped.
					if (info.get("type").equalsIgnoreCase("ethernet")) {
						String address = info.get("address");

						if (address.equalsIgnoreCase("")) {
							lan.put("value", info.get("status"));
						} else {
							lan.put("value", address);
						}
					}

					items.add(lan);

					HashMap<String, String> wireless = new HashMap<String, String>();

					wireless.put("name", getString(com.zendavel.media.R.string.wireless_internet));

					if (info.get("type").equalsIgnoreCase("wisp")) {
						String address = info.get("address");

						if (address.equalsIgnoreCase("")) {
							wireless.put("value", info.get("status"));
						} else {
							wireless.put("value", address);
						}
					}

					items.add(wireless);

					HashMap<String, String> usb = new HashMap<String, String>();

					usb.put("name", getString(com.zendavel.media.R.string.usb_internet));

					if (info.get("type").equalsIgnoreCase("usb")) {
						String address = info.get("address");

						if (address.equalsIgnoreCase("")) {
							usb.put("value", info.get("status"));
						} else {
							usb.put("value", address);
						}
					}

					items.add(usb);

					// Moves the new rows onto the UI thread, because ListView may only be changed
					// there.
					handler.post(new Runnable() {

						@Override
						public void run() {
							adapter = new AdapterInternetSetting(
									SettingInternetSetup.this, items);

							listView.setAdapter(adapter);

							progress.cancel();

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SettingInternetSetupEthernet sets RESULT_OK after a successful save, so this screen
		// closes along with it.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_internet_setup;
	}
}
