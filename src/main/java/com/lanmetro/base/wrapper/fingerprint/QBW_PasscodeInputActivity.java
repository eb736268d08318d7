/*
 * Passcode check screen: onCreate reads the mode extra and wires the OK button to
 * onPasscodeEntered, which tests the typed text with isPasscodeCorrect against the stored hash. A
 * wrong entry clears the field and shows an error; a right one, in turn-off mode, sets the enable
 * flag to 0 and removes the hash, then the screen finishes with RESULT_OK. The preference file is
 * shared with QBW_PasscodeSettingActivity, which writes the hash through hashPasscode.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;

import java.security.MessageDigest;

/**
 * Asks for the app's passcode. The "input_mode" extra picks what a right passcode does:
 * INPUT_MODE_VERIFY (the lock screen) just closes the screen; INPUT_MODE_TURN_OFF turns the
 * passcode lock off. Back on the lock screen sends the app to the background instead of
 * revealing it.
 */
public class QBW_PasscodeInputActivity extends Activity {
    /**
     * File and keys also used by QBW_PasscodeSettingActivity; the enable key holds 1 while the
     * lock is on.
     */
    public static final String PREFERENCE_NAME = "QBW_PASSCODE_INFO";
    public static final String KEY_SETTING_ENABLE = "QBW_PASSCODE_SETTING_ENABLE";
    public static final String KEY_PASSCODE_HASH = "QBW_PASSCODE_HASH";
    public static final String EXTRA_INPUT_MODE = "input_mode";
    public static final int INPUT_MODE_VERIFY = 2;
    public static final int INPUT_MODE_TURN_OFF = 3;

    private int mInputMode = INPUT_MODE_VERIFY;
    private EditText mPasscodeEdit = null;
    private TextView mMessageText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_passcode_input);
        // A missing extra falls back to verify mode.
        mInputMode = getIntent().getIntExtra(EXTRA_INPUT_MODE, INPUT_MODE_VERIFY);

        TextView title = (TextView) findViewById(R.id.qbw_passcode_title);
        title.setText(mInputMode == INPUT_MODE_TURN_OFF ? R.string.qbw_passcode_enter_to_turn_off : R.string.qbw_passcode_enter);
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
        if (!isPasscodeCorrect(this, passcode)) {
            mPasscodeEdit.setText("");
            mMessageText.setText(R.string.qbw_passcode_wrong);
            return;
        }
        if (mInputMode == INPUT_MODE_TURN_OFF) {
            // commit writes synchronously, so the lock is off before the caller gets RESULT_OK.
            getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_SETTING_ENABLE, 0)
                    .remove(KEY_PASSCODE_HASH)
                    .commit();
            DebugLog.log("passcode turned off");
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mInputMode == INPUT_MODE_VERIFY) {
            // Hides the whole task without finishing, so this screen is still waiting when the app
            // comes back.
            moveTaskToBack(true);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** True when the passcode lock is on and the passcode is the stored one. */
    public static boolean isPasscodeCorrect(Context context, String passcode) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The empty check keeps a missing hash from matching the empty string hashPasscode returns
        // on failure; with the lock off, even the right passcode gives false.
        String storedHash = preferences.getString(KEY_PASSCODE_HASH, "");
        return preferences.getInt(KEY_SETTING_ENABLE, 0) == 1 && !storedHash.isEmpty()
                && storedHash.equals(hashPasscode(passcode));
    }

    /** SHA-256 of the passcode as hex; only this is stored. */
    static String hashPasscode(String passcode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passcode.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters; a
            // negative byte prints its low eight bits, so -1 gives ff.
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure logs and returns an empty string, which isPasscodeCorrect does not
            // accept.
            DebugLog.log(e);
            return "";
        }
    }
}
