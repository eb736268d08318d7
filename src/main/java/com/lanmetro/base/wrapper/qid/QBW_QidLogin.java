package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.qfile.R;
import com.zendavel.tutkcontroller.VlinkController1_1;

/**
 * Signs a cloud ID in with its email and password (QBW_QidHelper.signIn: the account and its
 * devices are stored, the devices join the server list). A refused sign-in says so and stays.
 *
 * The app may name a target server (getTargetServer): when it is one of the account's devices
 * it is saved with the cloud ID and the result is RESULT_TARGET_MATCH, otherwise
 * RESULT_TARGET_NOT_MATCH. Without a target the result is RESULT_OK.
 */
public class QBW_QidLogin extends Activity {
    public static final int RESULT_TARGET_MATCH = 10;
    public static final int RESULT_TARGET_NOT_MATCH = 11;

    private EditText mEmailEdit = null;
    private EditText mPasswordEdit = null;
    private TextView mMessageText = null;
    private Button mSignInButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_qid_login);
        setTitle(R.string.qbw_qid_signin);
        initControl();
        String assignedQid = getAssignedQid();
        if (assignedQid != null && !assignedQid.isEmpty()) {
            String email = QCL_CloudUtil.getEmailInfo(this, assignedQid);
            mEmailEdit.setText(!email.isEmpty() ? email : assignedQid);
        }
    }

    protected boolean initControl() {
        mEmailEdit = (EditText) findViewById(R.id.qbw_qid_email);
        mPasswordEdit = (EditText) findViewById(R.id.qbw_qid_password);
        mMessageText = (TextView) findViewById(R.id.qbw_qid_message);
        mSignInButton = (Button) findViewById(R.id.qbw_qid_signin);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(mEmailEdit.getText().toString().trim(), mPasswordEdit.getText().toString());
            }
        });
        return true;
    }

    /** The server the sign-in is for, or null. */
    protected QCL_Server getTargetServer() {
        return null;
    }

    /** The cloud ID that should sign in, "" for any. */
    protected String getAssignedQid() {
        return "";
    }

    /** Called with the result set, just before the screen closes. */
    protected void beforeActivityFinished() {
    }

    private void signIn(final String email, final String password) {
        mSignInButton.setEnabled(false);
        mMessageText.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VlinkController1_1 signedIn = QBW_QidHelper.signIn(QBW_QidLogin.this, email, password);
                final int result = (signedIn != null) ? getResultForTarget() : RESULT_CANCELED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSignInButton.setEnabled(true);
                        if (signedIn == null) {
                            mMessageText.setText(R.string.qbw_qid_signin_failed);
                            return;
                        }
                        setResult(result);
                        beforeActivityFinished();
                        finish();
                    }
                });
            }
        }).start();
    }

    private int getResultForTarget() {
        QCL_Server target = getTargetServer();
        if (target == null) {
            return RESULT_OK;
        }
        QCL_Server updated = new QBW_QidController(this).updateSimilarCloudDeviceToServer(target);
        if (updated.getQid().isEmpty()) {
            return RESULT_TARGET_NOT_MATCH;
        }
        QBW_ServerController serverController = new QBW_ServerController(this);
        QCL_Server saved = serverController.getServer(target.getUniqueID());
        if (saved != null) {
            saved.setQid(updated.getQid());
            serverController.updateServer(saved.getUniqueID(), saved);
        }
        return RESULT_TARGET_MATCH;
    }
}
