/*
 * Lets the user pick where downloads go on a storage card whose root path arrives in the "FOLDER"
 * extra. onCreate derives a default folder under that root and builds the screen from it. One
 * button saves that default to shared preferences, creates it and closes. The other hands the
 * root, server and mode to FileManagerActivity for a custom choice. The hardware back key reopens
 * SdCardManagerActivity in mode 5, while the title-bar back button just closes.
 */
package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActivity;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.regex.Pattern;

import org.talraren.filemanager.FileManagerActivity;
import org.talraren.filemanager.SdCardManagerActivity;

public class ChooseDownloadFolderPathActivity extends CommonActivity {
	private Button mBtnBack;
	private Button mBtnDefaultPath;
	private Button mBtnOtherPath;
	private TextView mTextViewDefaultPathDescriptor;
	private String mSdCardPath = "";
	private String mDefaultExternalStoragePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_download_folder_path_mode);
		// A missing extras bundle throws here; the exception is only logged and both paths stay
		// empty, so the screen still builds.
		try {
			if (getIntent() != null) {
				mSdCardPath = getIntent().getExtras().getString("FOLDER");
				// For a root of /storage/sdcard1 this gives
				// /storage/sdcard1/Android/data/<package>/localfolder/, the folder the default
				// button stores and creates.
				mDefaultExternalStoragePath = mSdCardPath + "/Android/data/" + getPackageName() + "/localfolder/";
			}
		} catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}

		initTitlebar();
		initUIContent();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SdCardManagerActivity.class);
		intent.putExtra("MODE", 5);
		intent.putExtra("server", SelServer);
		// Starting the card manager before super closes this screen makes back lead to card
		// selection in mode 5.
		startActivity(intent);
		super.onBackPressed();
	}

	private void initTitlebar() {
		mBtnBack = (Button) findViewById(R.id.button_back);
		mBtnBack.setOnClickListener(backOnClickListener);
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Unlike the hardware back key, this closes without reopening SdCardManagerActivity.
			finish();
		}
	};

	private void initUIContent() {
		mBtnDefaultPath = (Button) findViewById(R.id.button_DownloadFolderDefaultPath);
		mBtnDefaultPath.setOnClickListener(defaultPathOnClickListener);
		String defaultPathText = String.format(getString(com.zendavel.media.R.string.sdcard_default_path), getSdcardNumber(mSdCardPath));
		mBtnDefaultPath.setText(defaultPathText);

		mBtnOtherPath = (Button) findViewById(R.id.button_DownloadFolderOtherPath);
		mBtnOtherPath.setOnClickListener(otherPathOnClickListener);

		mTextViewDefaultPathDescriptor = (TextView) findViewById(R.id.textView_DefaultPathDescriptor);
		String descriptorText = getString(com.zendavel.media.R.string.default_path) + ": " + mDefaultExternalStoragePath;
		mTextViewDefaultPathDescriptor.setText(descriptorText);
	}

	// Returns the digits of the first path segment that contains any, or "1" if none does
	private String getSdcardNumber(String sdCardPath) {
		String num = "1";
		if (sdCardPath != null && !sdCardPath.equals("")) {
			String[] sdCardPathSpilts = sdCardPath.split("/");
			if (sdCardPathSpilts != null && sdCardPathSpilts.length > 0) {
				// Each pass overwrites num, so a path with segments but no digit in any of them
				// returns an empty string. For example, /storage/sdcard1 splits to "", "storage"
				// and "sdcard1"; the first two strip to empty, then "sdcard1" yields 1.
				for (int i = 0; i < sdCardPathSpilts.length; i++) {
					Pattern p = Pattern.compile("[^0-9]");
					num = p.matcher(sdCardPathSpilts[i]).replaceAll("").trim();
					if (num != null && num.equals("") == false) {
						break;
					}
				}
			}
		}
		return num;
	}

	private View.OnClickListener defaultPathOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String downloadFolderPath = mDefaultExternalStoragePath;
			SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = settings.edit();
			prefsEditor.putString("download_folder_path", downloadFolderPath);
			// commit writes synchronously, so the new path is stored before this screen finishes.
			prefsEditor.commit();
			if (downloadFolderPath != null) {
				File downloadFolderPathF = new File(downloadFolderPath);
				// mkdirs also creates Android/data/<package name> when the card lacks it.
				downloadFolderPathF.mkdirs();
			}
			finish();
		}
	};

	private View.OnClickListener otherPathOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ChooseDownloadFolderPathActivity.this, FileManagerActivity.class);
			intent.putExtra("server", SelServer);
			// The mode this screen was opened with is passed on unchanged, along with the card
			// root.
			intent.putExtra("MODE", getIntent().getExtras().getInt("MODE"));
			intent.putExtra("FOLDER", mSdCardPath);
			startActivity(intent);
			finish();
		}
	};
}
