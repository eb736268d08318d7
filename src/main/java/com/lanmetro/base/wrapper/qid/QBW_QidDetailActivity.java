/*
 * Shows one cloud ID and hands its sign-out back to the caller: onCreate reads the cloud ID from
 * the intent, fills the name, email and server views, and the sign-out button returns that ID with
 * the keep-devices checkbox state as the result.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.zendavel.qfile.R;

/**
 * One signed-in cloud ID (the "ACCOUNT_INFO" extra): its name, email and servers. Sign out
 * closes the screen with RESULT_OK and the extras ACCOUNT_INFO and KEEP_LOGOUT_DEVICE (whether
 * the account's servers stay in the list); the caller signs the account out.
 */
public class QBW_QidDetailActivity extends Activity {
    public static final String EXTRA_ACCOUNT_INFO = "ACCOUNT_INFO";
    public static final String EXTRA_KEEP_LOGOUT_DEVICE = "KEEP_LOGOUT_DEVICE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_qid_detail);
        // A missing extra becomes "", so the lookups below never get null; with "" getServerList
        // returns an empty list because it matches only a non-empty ID. Final so the click
        // listener can capture it.
        final String qid = getIntent().getStringExtra(EXTRA_ACCOUNT_INFO) != null ? getIntent().getStringExtra(EXTRA_ACCOUNT_INFO) : "";

        // With no stored nickname (an empty string), the raw cloud ID is shown as the name
        // instead.
        String nickName = QCL_CloudUtil.getNickInfo(this, qid);
        ((TextView) findViewById(R.id.qbw_qid_detail_name)).setText(!nickName.isEmpty() ? nickName : qid);
        ((TextView) findViewById(R.id.qbw_qid_detail_email)).setText(QCL_CloudUtil.getEmailInfo(this, qid));
        StringBuilder devices = new StringBuilder();
        // Only saved servers whose cloud ID equals this one, ignoring case, are listed, one "name
        // (host)" line each.
        for (QCL_Server server : new QBW_ServerController(this).getServerList(qid)) {
            devices.append(server.getName()).append(" (").append(server.getHost()).append(")\n");
        }
        ((TextView) findViewById(R.id.qbw_qid_detail_devices)).setText(devices.toString());

        // The box is read when sign-out is pressed, not here, so its state at that moment is what
        // goes back.
        final CheckBox keepDevices = (CheckBox) findViewById(R.id.qbw_qid_detail_keep_devices);
        findViewById(R.id.qbw_qid_detail_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_ACCOUNT_INFO, qid);
                data.putExtra(EXTRA_KEEP_LOGOUT_DEVICE, keepDevices.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
