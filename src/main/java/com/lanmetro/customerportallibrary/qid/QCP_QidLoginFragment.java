/*
 * onCreateView wires the form, prefilling the email from the hosting activity's "key_email" extra,
 * and a click hands the trimmed email and the password to signIn. signIn runs controller.signInQid
 * on a new thread and comes back to the UI thread with runOnUiThread before touching any view. The
 * sign-in button stays disabled while an attempt runs and is enabled again on both outcomes. On
 * success the user and tokens are written to QCP_QIDInfoStroageUtil before QCP_SupportActivity
 * starts, because that page reads them from there.
 */
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_SupportActivity;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.zendavel.tutkcontroller.VlinkController1_1;

/**
 * The cloud ID sign-in form of the customer portal. A successful sign-in stores the user and its
 * tokens and opens the support page (with the extras of the page that asked for sign-in); a
 * refused one shows why and stays.
 */
public class QCP_QidLoginFragment extends Fragment {
    private EditText mEmailEdit = null;
    private EditText mPasswordEdit = null;
    private TextView mMessageText = null;
    private Button mSignInButton = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qbw_qid_login, container, false);
        mEmailEdit = (EditText) root.findViewById(R.id.qbw_qid_email);
        mPasswordEdit = (EditText) root.findViewById(R.id.qbw_qid_password);
        mMessageText = (TextView) root.findViewById(R.id.qbw_qid_message);
        mSignInButton = (Button) root.findViewById(R.id.qbw_qid_signin);

        String email = getActivity().getIntent().getStringExtra("key_email");
        if (email != null) {
            mEmailEdit.setText(email);
        }
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; the password is passed exactly as typed, spaces
                // included.
                signIn(mEmailEdit.getText().toString().trim(), mPasswordEdit.getText().toString());
            }
        });
        return root;
    }

    private void signIn(final String email, final String password) {
        // The activity is taken once on the UI thread, and the background code uses this reference
        // instead of calling getActivity, which gives null once the fragment is detached.
        final Activity activity = getActivity();
        mSignInButton.setEnabled(false);
        mMessageText.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One controller serves both the sign-in and, in the callback, the reads of user,
                // tokens and contact id.
                final VlinkController1_1 controller = new VlinkController1_1(activity);
                final boolean signedIn = controller.signInQid(email, password);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSignInButton.setEnabled(true);
                        if (!signedIn) {
                            mMessageText.setText(R.string.qbw_qid_signin_failed);
                            return;
                        }
                        QCP_QIDInfoStroageUtil.setQCPQIDUserInfo(activity, controller.getQid(), controller.getQIDEmail(),
                                controller.getQIDPhone(), controller.getQIDDisplayName(), controller.getQIDLastName());
                        QCP_QIDInfoStroageUtil.setQCPQIDTokenInfo(activity, controller.getAccessToken(), controller.getRefreshToken());
                        // Copying the current intent keeps its extras, such as those of the page
                        // that asked for sign-in, and only the target class changes.
                        Intent intent = new Intent(activity.getIntent());
                        intent.setClass(activity, QCP_SupportActivity.class);
                        if (!controller.getContactId().isEmpty()) {
                            intent.putExtra("key_contact_id", controller.getContactId());
                        }
                        activity.startActivity(intent);
                        // Finishing removes the sign-in page, so going back from the support page
                        // does not return to it.
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
