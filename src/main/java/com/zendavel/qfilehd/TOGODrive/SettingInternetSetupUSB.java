/*
 * Lets the user choose how the device gets its internet over USB: through a phone (positions 0 and
 * 1) or through a 3G modem that needs a PIN, a dial number and an APN. On start, a worker thread
 * asks the device for its current WAN type. It then posts back through the shared handle to select
 * the matching spinner entry and set the button label. Pressing connect checks the modem fields
 * and asks for confirmation. OK runs submitSetting, which checks the device and sends the WAN
 * settings on a worker thread, then offers a return to the login screen.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;

import java.util.HashMap;

public class SettingInternetSetupUSB extends CommonActionBarActivity implements View.OnClickListener{
	Spinner spDevice;
	LinearLayout lnUSBInfo;
	Button btnConnect;
	EditText edtPIN;
	EditText edtDialNumber;
	EditText edtAPN;
	Dialog myProgress;
	CustomAlertDialogBuilder alertDialog;
	Handler handle = new Handler();
	/**
	 * Spinner position, written by the selection listener on the UI thread. onClick and the
	 * submitSetting worker read it, and only value 2 makes the modem fields count.
	 */
	int selectedIndex = 0;
	String deviceSSID = "";
	String apn = "";
	String pin = "";
	String dialNumber = "";
	/**
	 * WAN type reported by the device, empty until the startup query answers. The listener
	 * compares it with "iphone", "htc" or "wwan" to choose the button label.
	 */
	String currentConnected = "";
	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		Button btBack = (Button) this.findViewById(R.id.btBackInternetSetupUSB);
		btBack.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
				finish();
			}
		});
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		edtPIN = (EditText) findViewById(R.id.edtPIN);
		edtDialNumber = (EditText) findViewById(R.id.edtDialNumber);
		// Dial number and APN are prefilled, so modem setup passes the checks in onClick unless
		// the user clears them.
		edtDialNumber.setText("*99***1#");
		edtAPN = (EditText) findViewById(R.id.edtAPN);
		edtAPN.setText("internet");
		btnConnect = (Button) findViewById(R.id.btConnectUSB);
		btnConnect.setOnClickListener(this);
		lnUSBInfo = (LinearLayout) findViewById(R.id.lnUSBInfo);
		spDevice = (Spinner) findViewById(R.id.spDevice);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.usb_device_array, 
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDevice.setAdapter(adapter);
		// Spinner positions: 0 = iPhone, 1 = HTC, 2 = 3G modem (wwan)
		spDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				selectedIndex = pos;
				// The modem fields panel is visible only for position 2.
				if(pos == 2){
					lnUSBInfo.setVisibility(View.VISIBLE);
				}else{
					lnUSBInfo.setVisibility(View.GONE);
				}
				// The label reads "connected" only when both the selected position and the
				// reported type match. For example, with currentConnected "htc" and position 0
				// selected, it reads "connect".
				if(pos == 0 && currentConnected.equals("iphone")){
					btnConnect.setText(com.zendavel.media.R.string.connected);
				}else if(pos == 1 && currentConnected.equals("htc")){
					btnConnect.setText(com.zendavel.media.R.string.connected);
				}else if(pos == 2 && currentConnected.equals("wwan")){
					btnConnect.setText(com.zendavel.media.R.string.connected);
				}else{
					btnConnect.setText(com.zendavel.media.R.string.connect);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Not cancelable, so the user cannot dismiss it while a worker runs. Only the runnables
		// posted from submitSetting close it.
		myProgress = new Dialog(this);
		myProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myProgress.setContentView(R.layout.dialog_progress);
    	myProgress.setCancelable(false);
    	alertDialog = new CustomAlertDialogBuilder(this);
    	// Built once and reused on every press of connect. OK closes the dialog and then starts
    	// submitSetting.
    	alertDialog.setMessage(com.zendavel.media.R.string.reestablish_wireless_lan_message_internet_connection);
    	alertDialog.setPositiveButton(R.string.ok, 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    			submitSetting();
    		}
    	});
    	alertDialog.setNegativeButton(R.string.cancel, 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
		// Runs off the UI thread because each query may block for up to 10 s, so 20 s with the
		// retry. UI changes go through handle, which is created with the activity and so belongs
		// to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Query the device once more if the first attempt gets no answer
				HashMap wanInfo = Device.getWANInfoWithTimeout(10 * 1000);
				if(wanInfo == null)
					wanInfo = Device.getWANInfoWithTimeout(10 * 1000);
				// A missing reply or missing key gives an empty string, which leads to position 0
				// below.
				final String connected = (wanInfo != null && wanInfo.get("wan_prototype") != null) ? wanInfo.get("wan_prototype").toString() : "";
				handle.post(new Runnable() {
					public void run() {
						currentConnected = connected;
						// Maps the reported WAN type to a spinner position; anything other than "wwan" or "htc",
						// including an empty value, selects position 0. The listener is also called directly,
						// so the button label is set even when the position does not change.
						int pos = currentConnected.equals("wwan") ? 2 : (
								currentConnected.equals("htc") ? 1 : 0);
						spDevice.setSelection(pos);
						spDevice.getOnItemSelectedListener().onItemSelected(spDevice, spDevice.getSelectedView(), pos, pos);
					}
				});
			}
		}).start();
		// mActionBar comes from the base class and may be null, so the title and the up button are
		// set only when it exists.
		if(mActionBar!=null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(com.zendavel.media.R.string.usb_internet);
		}
		return true;
	}
	@Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_internet_setup_usb;
	}
	@Override
	public void onClick(View v) {
		// Only the connect button is handled. The text values are trimmed, so " internet " becomes
		// "internet" and a field of spaces counts as empty.
		if(v.getId() == R.id.btConnectUSB){
			pin = edtPIN.getText().toString().trim();
			dialNumber = edtDialNumber.getText().toString().trim();
			apn = edtAPN.getText().toString().trim();
			// Only the modem option needs a dial number and an APN, and the PIN may stay empty.
			// The dial number is checked first, so when both are empty only its message is shown.
			if(selectedIndex == 2){
				if(dialNumber.equals("")){
					showMessage(getString(com.zendavel.media.R.string.input_dial_num));
					return;
				}else if(apn.equals("")){
					showMessage(getString(com.zendavel.media.R.string.input_apn));
					return;
				}
			}
			// Nothing has been sent yet. The confirmation dialog's OK button is the only path into
			// submitSetting.
			alertDialog.show();
		}
	}
	private void submitSetting(){
		// This check runs on the worker thread, while the progress dialog is shown, and can take
		// up to 10 s. If it fails, the activity closes without sending anything.
		myProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!Device.isTOGOBoxWithTimeout(10 * 1000)){
					handle.post(new Runnable() {
						public void run() {
							myProgress.cancel();
							CustomAlertDialogBuilder updateDialog = new CustomAlertDialogBuilder(SettingInternetSetupUSB.this);
							updateDialog.setMessage(com.zendavel.media.R.string.cannot_communicate);
							updateDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									SettingInternetSetupUSB.this.finish();
								}
							});
							updateDialog.setCancelable(false);
							updateDialog.show();
						}
					});
					return;
				}
				deviceSSID = Utilities.getCurrentSsid(SettingInternetSetupUSB.this);
				// Position 2 sends the modem values captured in onClick. Any other position calls
				// setWAN_SmartPhone, with true for position 1 and false for position 0.
				if(selectedIndex == 2)
					Device.setWAN_3G(apn, pin, dialNumber);
				else
					Device.setWAN_SmartPhone(selectedIndex == 1);
				// The message is read on the worker thread and captured as final so the posted
				// runnable can use it.
				final String message = getString(com.zendavel.media.R.string.done_wifi_setup);
				handle.post(new Runnable() { 
					public void run() { 
						myProgress.cancel();
						CustomAlertDialogBuilder updateDialog = new CustomAlertDialogBuilder(SettingInternetSetupUSB.this);
						updateDialog.setMessage(message);
						updateDialog.setCancelable(false);
						updateDialog.setPositiveButton(R.string.ok, 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Returns RESULT_OK to the caller and finishes this screen. It
								// then starts the login activity with NEW_TASK and CLEAR_TOP,
								// which removes any activities above an existing login instance in
								// its task.
								setResult(RESULT_OK);
								finish();
								Intent filterPageIntent = new Intent();
								filterPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								filterPageIntent.setClass(SettingInternetSetupUSB.this, QFileLogin.class);
								startActivity(filterPageIntent);
							}
						});
						updateDialog.show();
					} 
				});
			}
		}).start();
	}
	/**
	 * Shows a one-off dialog for the validation messages from onClick. Its only button just closes
	 * it.
	 */
	private void showMessage(String message){
		CustomAlertDialogBuilder updateDialog = new CustomAlertDialogBuilder(this);
		updateDialog.setMessage(message);
		updateDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		updateDialog.show();
	}
}
