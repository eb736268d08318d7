package com.zendavel.qfilehd.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

/**
 * Base of the app's screens that set their own content view. The selected server comes in the
 * intent extra "server" (null when the intent carries none).
 */
public class CommonActivity extends AppCompatActivity {
    protected QCL_Server SelServer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                SelServer = intent.getParcelableExtra("server");
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
