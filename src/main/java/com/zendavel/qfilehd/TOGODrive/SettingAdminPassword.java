/*
 * Checks the two password fields and sends the new password to the device through DevTaskTp with
 * the command setAdminPassword, then handles the reply in the callback field. The done button and
 * the action-bar done item follow one path, because the menu item performs a click on the button.
 * serverPw carries the checked password from setAdminPassword to the confirm handler, and progress
 * is the dialog made for each request that the callback closes.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.DevTaskTp;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;

/**
 * Sets the device admin password. After the device takes it, it waits 15 s, asks the user to
 * acknowledge a restart, stores the new password on the saved server and goes back to login.
 */
public class SettingAdminPassword extends CommonActionBarActivity {
	/**
	 * Created again on each valid submit. The callback cancels whichever dialog was created last.
	 */
	private Dialog progress;
	private String serverPw;
	protected boolean initControl() {
		super.initControl();
		return true;
	}

	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		findViewById(com.zendavel.qfile.R.id.btBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(com.zendavel.qfile.R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
				setAdminPassword();
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.admin);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.zendavel.qfile.R.menu.qgenie_setting_done, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * The done action goes through performClick, so validation and the request live only in the
	 * button handler. super still runs for every item, including the up button.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() == com.zendavel.qfile.R.id.action_done) {
			findViewById(com.zendavel.qfile.R.id.doneButton).performClick();
		}

		return super.onOptionsItemSelected(item);
	}

	protected int getIdMainContentLayout() {
		return com.zendavel.qfile.R.layout.activity_setting_admin_password;
	}
	private void setAdminPassword() {
		EditText edtPassword = (EditText) findViewById(com.zendavel.qfile.R.id.password);
		EditText edtRetype = (EditText) findViewById(com.zendavel.qfile.R.id.retypePassword);
		String password = edtPassword.getText().toString();
		String rePassword = edtRetype.getText().toString();
		// An empty string means both entries passed. Any other text is shown as the error, and
		// nothing is sent.
		String errorMessage = Utilities.isAdminPasswordVaild(password,
				rePassword, this);
		if (errorMessage.length() != 0) {
			CustomAlertDialogBuilder alertDialog = new CustomAlertDialogBuilder(
					this);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(errorMessage);
			alertDialog.setNegativeButton(com.zendavel.qfile.R.string.ok,null);
			alertDialog.show();
		} else {
			// Kept only after validation, so the confirm handler stores exactly the value that was
			// sent to the device.
			serverPw = password;
			progress = new Dialog(this);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setContentView(com.zendavel.qfile.R.layout.dialog_progress);
			((TextView) progress.findViewById(com.zendavel.qfile.R.id.txtdialogdelete)).setVisibility(View.GONE);
			progress.setCancelable(false);
			progress.show();
			// The first array element names the command and the second is its argument. The reply
			// reaches callback as a Message whose data holds result.
			new DevTaskTp(callback, this)
			.execute(new String[] { "setAdminPassword", password});
		}

	}
	/**
	 * A "success" message schedules the restart prompt 15 000 ms later. The non-cancelable
	 * progress dialog stays up until that runnable cancels it. A failed request closes the progress
	 * dialog and tells the user that the device cannot be reached; nothing is saved.
	 */
	Handler.Callback callback = new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			if (msg != null) {
				String result = msg.getData().getString("result");
				if (!"success".equals(result)) {
					progress.cancel();
					Device.showWarningConnectTOGOBox(SettingAdminPassword.this);
					return false;
				}
				// A Handler created without arguments binds to the thread that runs this callback,
				// so the delayed prompt runs on that same thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						progress.cancel();
						CustomAlertDialogBuilder alertDialog = new CustomAlertDialogBuilder(SettingAdminPassword.this);
						alertDialog.setCancelable(false);
						alertDialog.setTitle(R.string.restart_needed);
						alertDialog.setMessage(R.string.qgenie_restart);
						alertDialog.setNegativeButton(com.zendavel.qfile.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// The screen finishes before the server record is updated.
										// Login then starts with CLEAR_TOP and NEW_TASK, so
										// screens above an existing login instance are removed.
										finish();
										// The saved server gets the new password so later logins
										// use it. updateServer finds the record by the server's
										// unique ID.
										SelServer.setPassword(serverPw);
										ServerRuntimeDataManager.getServerController().updateServer(SelServer.getUniqueID(), SelServer);
										Intent it = new Intent();
										it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										it.setClass(SettingAdminPassword.this,QFileLogin.class);
										startActivity(it);
									}
								});
						alertDialog.show();
					}
				}, 15000);
			}
			return false;
		}

	};
}
