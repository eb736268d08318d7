/*
 * Takes a hotspot name and password from a form and sends them to the drive in one background
 * call. submit validates both fields on the UI thread. It then runs Device.setWISPNew on a new
 * thread with a one-entry map shaped like an entry of Device.getAllWISP, and returns to the UI
 * thread to report. On failure the shared cannot-communicate warning appears and the form stays
 * open. On success a dialog that cannot be cancelled waits for OK before leaving.
 */
package com.zendavel.qfilehd.TOGODrive.hotspot;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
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
 * Lets the travel drive reach the internet through this phone's Wi-Fi hotspot: the drive joins
 * the hotspot (named and keyed by the user) as its wireless internet. An empty password joins an
 * open hotspot; a password goes as WPA2 with AES. The drive's connection changes, so the user
 * goes back to the server list.
 */
public class AndroidHotspotActivity extends CommonActionBarActivity {
    private EditText mSsidEditText;
    private EditText mKeyEditText;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_togo_form;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // The title is set only when the action bar exists, since mActionBar can be null here.
        setActionBarDisplayHomeAsUpEnabled(true);
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.hotspot_link);
        }
        ((TextView) findViewById(R.id.qfa_togo_form_note)).setText(R.string.qfa_hotspot_note);
        mSsidEditText = (EditText) findViewById(R.id.qfa_togo_form_field1);
        mSsidEditText.setHint(R.string.qfa_hotspot_ssid_hint);
        mKeyEditText = (EditText) findViewById(R.id.qfa_togo_form_field2);
        mKeyEditText.setHint(R.string.qfa_hotspot_key_hint);
        // The password variation masks the key as it is typed.
        mKeyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces any filters the layout gave this field.
        mKeyEditText.setFilters(new InputFilter[]{Utilities.alphabetFilter});
        findViewById(R.id.qfa_togo_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return true;
    }

    private void submit() {
        final String ssid = mSsidEditText.getText().toString();
        final String key = mKeyEditText.getText().toString();
        // An empty message means valid. The key is checked only when one was typed, so a blank key
        // passes and leads to the open-network call below.
        String message = Utilities.checkSSIDValid(this, ssid);
        if (message.length() == 0 && key.length() > 0) {
            message = Utilities.valid_wl_sec_wpa_psk_key(key, this);
        }
        if (message.length() != 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is indeterminate and not cancelable; the worker's callback dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> hotspot = new HashMap<String, Object>();
                hotspot.put("wisp_ssid", ssid);
                // A phone hotspot has no access-point address from a scan, so the entry carries an
                // empty one, which setWISPNew sends as the bssid field.
                hotspot.put("wisp_bssid", "");
                // setWISPNew expects the key as Base64 text; NO_WRAP keeps it on one line. For
                // example, "abc12345" is sent as "YWJjMTIzNDU=".
                final boolean done = key.length() == 0
                        ? Device.setWISPNew(hotspot, "disabled", "", "")
                        : Device.setWISPNew(hotspot, "psk2", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP), "aes");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (!done) {
                            // The drive did not confirm status 1, or did not answer; the form
                            // stays open so the user can retry.
                            Device.showWarningConnectTOGOBox(AndroidHotspotActivity.this);
                            return;
                        }
                        CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(AndroidHotspotActivity.this);
                        dialog.setMessage(com.zendavel.media.R.string.done_wifi_setup);
                        // Not cancelable, so OK is the only way out and the user always moves on
                        // to the server list.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // This screen closes first, then the server list starts in a new
                                // task.
                                finish();
                                Intent intent = QFileLogin.createIntent(AndroidHotspotActivity.this);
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
