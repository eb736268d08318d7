/*
 * Hosts a GlobalSettingsFragment in the toolbar activity's main container. It keeps the server
 * taken from the launching intent's "server" extra, read and replaced through getServer and
 * setServer. The fragment receives the whole launching intent under KEY_INTENT. onActivityResult
 * routes results by request code: 16 shows a debug toast, 18 asks the fragment to sign out an
 * account, and 100 hands the document-folder result to the fragment when it is the visible one.
 */
package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IServer;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugToast;

import java.lang.reflect.Field;

public class GlobalSettingsActivity extends QBU_Toolbar implements IServer {
	public static final String KEY_INTENT = "Intent";
	private GlobalSettingsFragment mGlobalSettingsFragment = null;

	protected QCL_Server SelServer = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // This runs after super, so the up arrow is shown again after the back step.
        setActionBarDisplayHomeAsUpEnabled(true);
	}

	@Override
	 protected boolean initMainFrameControl(Bundle savedInstanceState) {
		Bundle bundleFromIntent = new Bundle();
		// The launching intent is stored whole, so the fragment can read any extra it needs from
		// its arguments.
		bundleFromIntent.putParcelable(KEY_INTENT, getIntent());
		Intent intent = getIntent();
		if (intent != null)
			SelServer = intent.getParcelableExtra("server");
		mGlobalSettingsFragment = new GlobalSettingsFragment();
		mGlobalSettingsFragment.setArguments(bundleFromIntent);
		replaceFragmentToMainContainer(mGlobalSettingsFragment);
		setActionBarDisplayHomeAsUpEnabled(true);
		setActionBarTitle(R.string.settings);
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			// Any reflection failure is ignored, which leaves the device's own menu-key setting in
			// place.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (null != menuKeyField) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}
		return true;
	}

	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 16:
			if (resultCode == Activity.RESULT_OK) {
				DebugToast.show(this, "QID Login Success!", Toast.LENGTH_LONG);
			} else {
				DebugToast.show(this, "QID Login Failed!", Toast.LENGTH_LONG);
			}
			break;
		case 18:
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					String accountGUID = data.getStringExtra("ACCOUNT_INFO");
					// Without this extra the flag defaults to true.
					boolean bIsKeepLogoutDevice = data.getBooleanExtra("KEEP_LOGOUT_DEVICE", true);
					mGlobalSettingsFragment.signoutQidAccount(accountGUID, bIsKeepLogoutDevice);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 100:
			Fragment currentFragment = getVisibleFragmentFromMainContainer();
			if(currentFragment == null)
				break;
			// The folder result is forwarded only when the visible fragment is a
			// GlobalSettingsFragment and the held fragment exists; otherwise it is dropped.
			if(currentFragment instanceof GlobalSettingsFragment && mGlobalSettingsFragment != null){
				mGlobalSettingsFragment.chooseDocumentFolder(resultCode, data);
			}
			break;
		}
	}

	@Override
	public QCL_Server getServer() {
		return this.SelServer;
	}

	@Override
	public void setServer(QCL_Server mServer) {
		this.SelServer = mServer;
	}

	@Override
	public int getIdMainContainerView() {
		return R.id.content_container;
	}

	@Override
	protected int getIdMainContentLayout() {
		return com.zendavel.qfile.R.layout.layout_main_fragment_with_more_control;
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}

}
