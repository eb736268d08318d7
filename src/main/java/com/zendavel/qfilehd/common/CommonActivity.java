package com.zendavel.qfilehd.common;

public class CommonActivity extends android.support.v7.app.AppCompatActivity {
}
