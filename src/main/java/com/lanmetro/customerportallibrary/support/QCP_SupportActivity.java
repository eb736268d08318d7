package com.lanmetro.customerportallibrary.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * The support page of the customer portal: shows the signed-in cloud ID user and, when the
 * "key_contact_id" extra is given, the user's support contact ID.
 */
public class QCP_SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_qcp_support);
        setTitle(R.string.qbw_qcp_support_title);

        String name = QCP_QIDInfoStroageUtil.getQCPDisplayName(this);
        if (name.isEmpty()) {
            name = QCP_QIDInfoStroageUtil.getQCPUserId(this);
        }
        ((TextView) findViewById(R.id.qbw_qcp_support_user)).setText(name);
        ((TextView) findViewById(R.id.qbw_qcp_support_email)).setText(QCP_QIDInfoStroageUtil.getQCPQidEmail(this));
        String contactId = getIntent().getStringExtra("key_contact_id");
        if (contactId != null && !contactId.isEmpty()) {
            ((TextView) findViewById(R.id.qbw_qcp_support_contact)).setText(getString(R.string.qbw_qcp_support_contact, contactId));
        }
    }
}
