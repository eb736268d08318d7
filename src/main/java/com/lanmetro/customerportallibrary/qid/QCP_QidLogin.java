/*
 * Hosts the QID sign-in page. It inflates the page layout, installs the toolbar as the action bar
 * with an up button and the sign-in title, and places a QCP_QidLoginFragment in the content frame.
 * Pressing the up button simply finishes the activity.
 */
package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.debugtools.DebugLog;

public class QCP_QidLogin extends AppCompatActivity {
    protected ActionBar mActionBar = null;
    protected Toolbar mToolbar = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and finishing here returns to the
        // previous screen.
        if(android.R.id.home == item.getItemId())
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            super.setContentView(R.layout.qcp_qid_page);
            mToolbar = (Toolbar) findViewById(R.id.qcp_tb_toolbar);
            // Without the toolbar the method returns early, so no fragment is added and the page
            // stays empty.
            if(mToolbar == null)
            {
                DebugLog.log("Fail to get toolbar control ( toolbar id: qcp_tb_toolbar )");
                return ;
            }

            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();
            if(mActionBar != null)
            {
                mActionBar.setElevation(0);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                int resId= R.string.qid_signin;
                mActionBar.setTitle(resId);
                mActionBar.setShowHideAnimationEnabled(true);
            }

            QCP_QidLoginFragment fragment = new QCP_QidLoginFragment();
            if(fragment != null) {
                switchContent(fragment);
            }
        }
        catch (Exception e)
        {
            // Any exception while building the page is only printed, which leaves the activity
            // open with whatever was set up so far.
            e.printStackTrace();
        }
    }

    public void switchContent(Fragment targetFragment) {
        // replace removes any fragment already in content_frame before adding the target, and
        // commit schedules the change instead of applying it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame , targetFragment).setTransition(4096).commit();
    }
}
