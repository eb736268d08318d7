/*
 * Lets the user set a new WPA key for the drive's Wi-Fi. During setup a worker thread reads the
 * current SSID and security mode into a note. Submit checks the key and its retype, then applies
 * the key on a second worker behind a modal progress dialog. Each worker posts its result back
 * with runOnUiThread because views and dialogs may only be touched on the UI thread. On success a
 * non-cancelable dialog closes this screen and opens the login screen.
 */
package com.zendavel.qfilehd.TOGODrive;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.elements.CustomAlertDialogBuilder;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.CommonActionBarActivity;

import java.util.HashMap;

/**
 * Sets the WPA key of the travel drive's own Wi-Fi network. The drive then restarts its Wi-Fi,
 * so the phone has to join again, and the user goes back to the server list.
 */
public class SettingWiFiSecurity extends CommonActionBarActivity {
    private EditText mKeyEditText;
    private EditText mRetypeEditText;
    private TextView mNoteView;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_togo_form;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarDisplayHomeAsUpEnabled(true);
        if (mActionBar != null) {
            mActionBar.setTitle(com.zendavel.media.R.string.wireless_security);
        }
        mNoteView = (TextView) findViewById(R.id.qfa_togo_form_note);
        mKeyEditText = (EditText) findViewById(R.id.qfa_togo_form_field1);
        mRetypeEditText = (EditText) findViewById(R.id.qfa_togo_form_field2);
        // Both fields get the same password input type and filter, so the key and its retype go
        // through identical filtering before submit compares them.
        for (EditText field : new EditText[]{mKeyEditText, mRetypeEditText}) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            field.setFilters(new InputFilter[]{Utilities.alphabetFilter});
        }
        mKeyEditText.setHint(R.string.qfa_wifi_key_hint);
        mRetypeEditText.setHint(R.string.qfa_wifi_key_retype_hint);
        findViewById(R.id.qfa_togo_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Device.getWLANInfo runs off the UI thread, and the views are set only inside the posted
        // Runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Object> wlan = Device.getWLANInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result shows the connect warning. String.valueOf writes the text
                        // null for a missing key, so a map without "wl_ssid" shows null in the
                        // note.
                        if (wlan != null) {
                            mNoteView.setText(getString(R.string.qfa_wifi_security_note,
                                    String.valueOf(wlan.get("wl_ssid")), String.valueOf(wlan.get("wl_security_mode"))));
                        } else {
                            Device.showWarningConnectTOGOBox(SettingWiFiSecurity.this);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    private void submit() {
        final String key = mKeyEditText.getText().toString();
        // An empty message means the key passed validation; any non-empty text is the error to
        // show.
        String message = Utilities.valid_wl_sec_wpa_psk_key(key, this);
        // The retype is compared only when the key itself is valid, so when a key is rejected and
        // the retype also differs, only the key error is reported.
        if (message.length() == 0 && !key.equals(mRetypeEditText.getText().toString())) {
            message = getString(R.string.retype_password_not_same);
        }
        if (message.length() != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is indeterminate and not cancelable, so it stays up until the worker posts
        // back and dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent with an empty second argument; only the boolean result decides which branch
                // runs next.
                final boolean done = Device.setWiFiSecAndAdminPw(key, "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (!done) {
                            Device.showWarningConnectTOGOBox(SettingWiFiSecurity.this);
                            return;
                        }
                        CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(SettingWiFiSecurity.this);
                        dialog.setMessage(com.zendavel.media.R.string.done_wifi_setup);
                        // Not cancelable, so the only way out is OK, which always leads to the
                        // login screen.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // finish() runs first so this screen leaves the back stack, and
                                // the login intent is then started with FLAG_ACTIVITY_NEW_TASK.
                                finish();
                                Intent intent = QFileLogin.createIntent(SettingWiFiSecurity.this);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }).start();
    }
}
