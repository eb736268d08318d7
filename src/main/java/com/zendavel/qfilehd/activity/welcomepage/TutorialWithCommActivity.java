package com.zendavel.qfilehd.activity.welcomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

/**
 * The first-run pages. Started with the action "welcomepage" (the first start, from Splash or
 * QFile), its button and the back key go on to the server list; otherwise they just close it.
 */
public class TutorialWithCommActivity extends AppCompatActivity {
    public static final String ACTION_WELCOME_PAGE = "welcomepage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfa_activity_tutorial);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.qfa_tutorial_container, new TutorialFragment())
                    .commit();
        }
        findViewById(R.id.qfa_tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        if (ACTION_WELCOME_PAGE.equals(getIntent().getAction())) {
            Intent intent = QFileLogin.createIntent(this);
            intent.putExtra("fromeSplash", true);
            startActivity(intent);
        }
        finish();
    }
}
