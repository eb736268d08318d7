/*
 * Two-step passcode entry on the same layout as the check screen: the first OK checks the length,
 * keeps the text in mFirstPasscode and switches the title to confirm, and the second OK must equal
 * it or both steps start over. On a match the hash from QBW_PasscodeInputActivity.hashPasscode and
 * the enable flag 1 are committed together, and the screen finishes with RESULT_OK.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;

/**
 * Sets the app's passcode: it is typed twice, and when both match it is stored (as a hash) and
 * the passcode lock is turned on (QBW_PASSCODE_SETTING_ENABLE = 1).
 */
public class QBW_PasscodeSettingActivity extends Activity {
    /**
     * Only the first entry is checked against this; the second must equal it, so it has the same
     * length.
     */
    public static final int MIN_PASSCODE_LENGTH = 4;

    private EditText mPasscodeEdit = null;
    private TextView mTitleText = null;
    private TextView mMessageText = null;
    /** The first entry while the second is awaited, else null. */
    private String mFirstPasscode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_passcode_input);
        mTitleText = (TextView) findViewById(R.id.qbw_passcode_title);
        mTitleText.setText(R.string.qbw_passcode_new);
        mPasscodeEdit = (EditText) findViewById(R.id.qbw_passcode_edit);
        mMessageText = (TextView) findViewById(R.id.qbw_passcode_message);
        Button okButton = (Button) findViewById(R.id.qbw_passcode_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasscodeEntered(mPasscodeEdit.getText().toString());
            }
        });
    }

    private void onPasscodeEntered(String passcode) {
        // Cleared before any check so each step starts with an empty field.
        mPasscodeEdit.setText("");
        if (mFirstPasscode == null) {
            if (passcode.length() < MIN_PASSCODE_LENGTH) {
                mMessageText.setText(R.string.qbw_passcode_too_short);
                return;
            }
            mFirstPasscode = passcode;
            mMessageText.setText("");
            mTitleText.setText(R.string.qbw_passcode_confirm);
            return;
        }
        if (!mFirstPasscode.equals(passcode)) {
            // A mismatch drops the first entry, so the user starts over with a new passcode.
            mFirstPasscode = null;
            mMessageText.setText(R.string.qbw_passcode_mismatch);
            mTitleText.setText(R.string.qbw_passcode_new);
            return;
        }
        // Hash and flag are written in one commit, so the lock is turned on together with the hash
        // it checks against.
        getSharedPreferences(QBW_PasscodeInputActivity.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(QBW_PasscodeInputActivity.KEY_PASSCODE_HASH, QBW_PasscodeInputActivity.hashPasscode(passcode))
                .putInt(QBW_PasscodeInputActivity.KEY_SETTING_ENABLE, 1)
                .commit();
        DebugLog.log("passcode turned on");
        setResult(RESULT_OK);
        finish();
    }
}
