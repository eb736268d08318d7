/*
 * Lets the user choose how the device's wired WAN connects (DHCP, static, or PPPoE) and sends that
 * choice to the device. On creation, a worker thread reads the connection type and, for ethernet,
 * the WAN details. The UI thread then fills the form and picks the tab that matches the reported
 * protocol. selectedButton (0 DHCP, 1 static, 2 PPPoE) is the shared state: it decides which panel
 * is visible, which checks Save runs, and which Device setter submitSetting calls. Save validates
 * the input and asks for confirmation. OK checks that the device can be reached, applies the
 * setting on a worker thread, and after 15000 ms reports success, returns RESULT_OK and opens the
 * login screen.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;

import java.util.HashMap;

public class SettingInternetSetupEthernet extends CommonActionBarActivity
		implements View.OnClickListener
{
	/**
	 * Each group of three (buttons, panels, captions) is indexed by the same 0..2 value in
	 * setSelectedButton.
	 */
	Button btnDHCP, btnStatic, btnPPPoE;
	LinearLayout lnDHCP, lnStatic, lnPPPoE;

	TextView tvDHCP, tvStatic, tvPPPoE;
	EditText edtIPAddress, edtNetMask, edtGateway;
	EditText edtDNS1, edtDNS2;
	EditText edtUsername, edtPassword;
	/**
	 * Read-only labels that display the values the device got through DHCP.
	 */
	TextView tvIPAddress, tvNetMask, tvGateway;

	/**
	 * One confirmation dialog is shared by all three modes. Its OK button is the only way into
	 * submitSetting.
	 */
	CustomAlertDialogBuilder alertDialog;
	/**
	 * Created on the main thread, so worker threads use it to get back to the UI.
	 */
	Handler handle = new Handler();
	
	/**
	 * Not cancelable, so the user can't touch the form while a device call is in progress.
	 */
	Dialog myProgress;

	int selectedButton = 0;
	/**
	 * These fields are filled either from the device or from the form. The worker thread in
	 * submitSetting reads them after the user confirms.
	 */
	String ipAddress = "";
	/**
	 * Prefix length, as the device sends it in wan_mask. On Save it is converted back from the
	 * netmask field, and -1 marks a mask that could not be converted.
	 */
	int cidr = 0;
	String gateway = "";
	String dns1 = "";
	String dns2 = "";
	String username = "";
	String password = "";
	String deviceSSID = "";

	@Override
	protected boolean initControl()
	{
		super.initControl();
		return true;
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState)
	{
		Button btBack = (Button) findViewById(R.id.btBackInternetSetupEthernet);
		btBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		btnDHCP = (Button) findViewById(R.id.btnDHCP);
		btnStatic = (Button) findViewById(R.id.btnStatic);
		btnPPPoE = (Button) findViewById(R.id.btnPPPoE);

		btnDHCP.setOnClickListener(this);
		btnStatic.setOnClickListener(this);
		btnPPPoE.setOnClickListener(this);

		findViewById(R.id.btnSave).setOnClickListener(this);

		tvDHCP = (TextView) findViewById(R.id.tvDHCP);
		lnDHCP = (LinearLayout) findViewById(R.id.lnDHCP);
		tvStatic = (TextView) findViewById(R.id.tvStatic);
		lnStatic = (LinearLayout) findViewById(R.id.lnStatic);
		tvPPPoE = (TextView) findViewById(R.id.tvPPPoE);
		lnPPPoE = (LinearLayout) findViewById(R.id.lnPPPoE);

		edtIPAddress = (EditText) findViewById(R.id.edtIPAddress);
		edtNetMask = (EditText) findViewById(R.id.edtNetmask);
		edtGateway = (EditText) findViewById(R.id.edtGateway);
		edtDNS1 = (EditText) findViewById(R.id.edtDNS1);
		edtDNS2 = (EditText) findViewById(R.id.edtDNS2);

		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		tvIPAddress = (TextView) findViewById(R.id.txtIPAddress);
		tvNetMask = (TextView) findViewById(R.id.txtNetmask);
		tvGateway = (TextView) findViewById(R.id.txtGateway);
		
		myProgress = new Dialog(this);
		myProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myProgress.setContentView(R.layout.dialog_progress);
		myProgress.setCancelable(false);

		alertDialog = new CustomAlertDialogBuilder(this);
		alertDialog.setMessage(com.zendavel.media.R.string.reestablish_wireless_lan_message_internet_connection);
		alertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						submitSetting();
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

		// These calls run on a worker thread with 10000 ms timeouts. The type query plus two WAN
		// queries can take up to 30 s in total.
		myProgress.show();
		// Worst case, the type query plus two WAN queries keep the progress dialog up for about 30
		// s.
		new Thread(new Runnable()
		{
			public void run()
			{
		final String type = (String) Device
				.getInternetConnectionInfoWithTimeout(10000).get("type");
		HashMap fetched = null;
		// WAN details are fetched only for ethernet. For any other type, wanInfo stays null and
		// selectedButton keeps its default of 0.
		if (type.equalsIgnoreCase("ethernet"))
		{
			fetched = Device.getWANInfoWithTimeout(10000);

			// Retry once if the device did not answer
			if (fetched == null)
			{
				fetched = Device.getWANInfoWithTimeout(10000);
			}
		}
		final HashMap wanInfo = fetched;
		handle.post(new Runnable()
		{
			public void run()
			{
		myProgress.cancel();

		if (type.equalsIgnoreCase("ethernet"))
		{
			HashMap info = wanInfo;

			if (info != null)
			{
				ipAddress = info.get("wan_ip").toString();
				cidr = Integer.parseInt(info.get("wan_mask").toString());
				gateway = info.get("wan_gateway").toString();
				dns1 = info.get("wan_dns").toString();

				String prototype = info.get("wan_prototype").toString();

				// The protocol picks the tab. "dhcp" fills the read-only labels, "static" fills
				// the editable fields, and anything else, for example "pppoe", selects PPPoE.
				if (prototype.equals("dhcp"))
				{
					tvIPAddress.setText(ipAddress);
					tvNetMask.setText(Utilities.convertCIDRToNetmask(cidr));
					tvGateway.setText(gateway);

					selectedButton = 0;
				}
				else if (prototype.equals("static"))
				{
					edtIPAddress.setText(ipAddress);
					edtNetMask.setText(Utilities.convertCIDRToNetmask(cidr));
					edtGateway.setText(gateway);
					edtDNS1.setText(dns1);
					edtDNS2.setText(dns2);

					selectedButton = 1;
				}
				else
				{
					selectedButton = 2;
				}
			}
			else
			{
				// If the device gives no WAN answer after two tries, the PPPoE tab is shown.
				selectedButton = 2;
			}
		}

		// Runs for every connection type, so a non-ethernet device ends up on the DHCP tab.
		setSelectedButton(selectedButton);
			}
		});
			}
		}).start();

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);

			mActionBar.setTitle(com.zendavel.media.R.string.wired_internet);
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSave:
				// DHCP needs no input and goes straight to confirmation. The other two modes must
				// pass their checks first.
				switch (selectedButton)
				{
					case 0:
						alertDialog.show();
						break;
					case 1:
						// The values are stored in fields rather than locals because submitSetting
						// reads them later, after the user confirms.
						ipAddress = edtIPAddress.getText().toString().trim();
						cidr = Utilities.convertNetmaskToCIDR(edtNetMask.getText()
								.toString().trim());
						gateway = edtGateway.getText().toString().trim();
						dns1 = edtDNS1.getText().toString().trim();
						dns2 = edtDNS2.getText().toString().trim();

						// Checks run in this order: IP, gateway, netmask, DNS1, DNS2. Only the
						// first failure is reported, and both DNS entries are required.
						if (!Utilities.checkValidIp(ipAddress)
								|| ipAddress.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.ip_not_valid));
						}
						else if (!Utilities.checkValidIp(gateway)
								|| gateway.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.gateway_not_valid));
						}
						else if (cidr == -1)
						{
							showMessage(getString(com.zendavel.media.R.string.netmask_not_valid));
						}
						else if (!Utilities.checkValidIp(dns1) || dns1.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.dns1_not_valid));
						}
						else if (!Utilities.checkValidIp(dns2) || dns2.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.dns2_not_valid));
						}
						else
						{
							alertDialog.show();
						}

						break;
					case 2:
						username = edtUsername.getText().toString().trim();
						password = edtPassword.getText().toString().trim();

						if (username.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.input_username));
						}
						else if (password.equals(""))
						{
							showMessage(getString(com.zendavel.media.R.string.input_password));
						}
						else if (!isInputStringValid(username) && !isInputStringValid(password))
						{
							showMessage(getString(com.zendavel.media.R.string.username_password_illegal));
						}
						else if (!isInputStringValid(username))
						{
							showMessage(getString(com.zendavel.media.R.string.username_illegal));
						}
						else if (!isInputStringValid(password))
						{
							showMessage(getString(com.zendavel.media.R.string.password_illegal));
						}
						else
						{
							alertDialog.show();
						}

						break;
				}

				break;
			case R.id.btnDHCP:
				selectedButton = 0;
				setSelectedButton(selectedButton);
				break;
			case R.id.btnStatic:
				selectedButton = 1;
				setSelectedButton(selectedButton);
				break;
			case R.id.btnPPPoE:
				selectedButton = 2;
				setSelectedButton(selectedButton);
				break;
		}
	}

	/**
	 * Returns false as soon as the string contains any of: space, single quote, double quote,
	 * caret, pipe, backslash, slash. For example, "john doe" fails because of the space. An empty
	 * string passes, which is why Save checks for emptiness separately.
	 */
	private boolean isInputStringValid(final String string)
	{
		boolean isValid = true;
		final String[] char2Avoid = new String[] { " ", "\'", "\"", "^", "|", "\\", "/" };
		for (int i = 0; i < char2Avoid.length; i++)
		{
			if (string.contains(char2Avoid[i]))
			{
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Must only be called after the user confirms. It reads selectedButton and the stored fields,
	 * not the form.
	 */
	private void submitSetting()
	{
		// Reachability check on a worker thread with up to 10 s wait. If it fails, the message
		// closes this screen.
		myProgress.show();
		new Thread(new Runnable()
		{
			public void run()
			{
		// Blocks this worker thread for up to 10000 ms.
		final boolean reachable = Device.isTOGOBoxWithTimeout(10000);
		handle.post(new Runnable()
		{
			public void run()
			{
		if (!reachable)
		{
			myProgress.cancel();
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(SettingInternetSetupEthernet.this);
			
			builder.setMessage(com.zendavel.media.R.string.cannot_communicate);
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					
					// If the device can't be reached, the screen closes without sending anything.
					finish();
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
		else
		{
			myProgress.show();

			new Thread(new Runnable()
			{
				public void run()
				{
					// The current SSID is recorded on the worker thread just before the WAN change
					// is sent.
					deviceSSID = Utilities.getCurrentSsid(SettingInternetSetupEthernet.this);

					switch (selectedButton)
					{
						case 0:
							Device.setWAN_DHCP();
							break;
						case 1:
							// The prefix length is sent as a decimal string, so 24 becomes "24".
							Device.setWAN_Static(ipAddress, "" + cidr, gateway,
									dns1, dns2);
							break;
						case 2:
							Device.setWAN_PPPoE(username, password);
							break;
					}

					final String message = getString(com.zendavel.media.R.string.done_wifi_setup);

					// The success dialog appears 15000 ms after the setter call returns. The
					// progress dialog stays up until then.
					handle.postDelayed(new Runnable()
					{
						public void run()
						{
							myProgress.cancel();

							CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
									SettingInternetSetupEthernet.this);
							builder.setMessage(message);
							builder.setCancelable(false);
							builder.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.cancel();
											// RESULT_OK makes SettingInternetSetup close as well.
											// The login screen is then started with CLEAR_TOP and
											// NEW_TASK so it sits on top of a cleared stack.
											setResult(RESULT_OK);
											finish();

											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setClass(
													SettingInternetSetupEthernet.this,
													QFileLogin.class);
											startActivity(intent);
										}
									});

							builder.show();
						}
					}, 15000);
				}
			}).start();
		}
			}
		});
			}
		}).start();
	}

	/**
	 * Shows a single OK dialog for a validation message. It changes no state.
	 */
	private void showMessage(String message)
	{
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Hides the soft keyboard, highlights the chosen tab (left, middle or right drawable), and
	 * shows only that mode's panel and caption. Values outside 0..2 change only the keyboard mode.
	 */
	private void setSelectedButton(int setting)
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		switch (setting)
		{
			case 0:
				btnDHCP.setBackgroundResource(R.drawable.selector_button_selected_left);
				btnStatic.setBackgroundResource(R.drawable.selector_button_white_rounded);
				btnPPPoE.setBackgroundResource(R.drawable.selector_button_white_rounded);

				lnDHCP.setVisibility(View.VISIBLE);
				lnStatic.setVisibility(View.GONE);
				lnPPPoE.setVisibility(View.GONE);

				tvDHCP.setVisibility(View.VISIBLE);
				tvStatic.setVisibility(View.GONE);
				tvPPPoE.setVisibility(View.GONE);
				break;
			case 1:
				btnDHCP.setBackgroundResource(R.drawable.selector_button_white_rounded);
				btnStatic.setBackgroundResource(R.drawable.selector_button_selected);
				btnPPPoE.setBackgroundResource(R.drawable.selector_button_white_rounded);

				lnDHCP.setVisibility(View.GONE);
				lnStatic.setVisibility(View.VISIBLE);
				lnPPPoE.setVisibility(View.GONE);

				tvDHCP.setVisibility(View.GONE);
				tvStatic.setVisibility(View.VISIBLE);
				tvPPPoE.setVisibility(View.GONE);
				break;
			case 2:
				btnDHCP.setBackgroundResource(R.drawable.selector_button_white_rounded);
				btnStatic.setBackgroundResource(R.drawable.selector_button_white_rounded);
				btnPPPoE.setBackgroundResource(R.drawable.selector_button_selected_right);

				lnDHCP.setVisibility(View.GONE);
				lnStatic.setVisibility(View.GONE);
				lnPPPoE.setVisibility(View.VISIBLE);

				tvDHCP.setVisibility(View.GONE);
				tvStatic.setVisibility(View.GONE);
				tvPPPoE.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_internet_setup_ethernet;
	}
}
