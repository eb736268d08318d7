/*
 * Copies the files handed over beforehand into the screen, then logs in to the selected server in
 * the background with LoginTask and keeps the session it gets for the device choice. Whether files
 * were handed over decides the rest: with files, both the stream button and the end of the login
 * open the choice dialog; without, the login step fetches the render devices the NAS finds and
 * lists the names whose type contains the screen's device type.
 */
package com.zendavel.qfilehd.activity.multimediadevicelist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;

import java.util.ArrayList;

/**
 * Streams files of the server to a media device (extra "MultiMediaDeviceType": "DLNA" or
 * "Airplay") that the NAS reaches. The files come through setFileList before the screen starts.
 * With files, the screen lists them and opens the device choice, which plays them on the device
 * picked; without files it lists the devices of that kind that the NAS finds.
 */
public class MultiMediaDeviceActivity extends CommonActionBarActivity {
    /**
     * Set before the screen starts; it is copied into each screen but not cleared, so it holds
     * what setFileList last set.
     */
    private static ArrayList<FileItem> sFileList = new ArrayList<FileItem>();

    private final ArrayList<FileItem> mFileList = new ArrayList<FileItem>();
    private String mDeviceType = "";
    private QCL_Session mSession = null;
    private ListView mListView = null;
    private TextView mNoteView = null;

    public static void setFileList(ArrayList<FileItem> fileList) {
        // A copy, so later changes to the caller's list don't reach the screen; null gives an
        // empty list.
        sFileList = fileList != null ? new ArrayList<FileItem>(fileList) : new ArrayList<FileItem>();
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_multimedia_device;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Read once, when the screen is built.
        mFileList.addAll(sFileList);
        if (getIntent().getExtras() != null) {
            mDeviceType = getIntent().getExtras().getString("MultiMediaDeviceType", "");
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        if (mActionBar != null) {
            mActionBar.setTitle(mDeviceType);
        }
        mListView = (ListView) findViewById(R.id.qfa_multimedia_device_list);
        mNoteView = (TextView) findViewById(R.id.qfa_multimedia_device_note);
        View streamButton = findViewById(R.id.qfa_multimedia_device_stream);
        streamButton.setVisibility(mFileList.isEmpty() ? View.GONE : View.VISIBLE);
        streamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceChoice();
            }
        });
        if (!mFileList.isEmpty()) {
            ArrayList<String> names = new ArrayList<String>();
            for (FileItem item : mFileList) {
                names.add(item.getName());
            }
            mNoteView.setText(getString(R.string.qfa_multimedia_files_to_stream, mDeviceType));
            mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        } else {
            mNoteView.setText(getString(R.string.qfa_multimedia_devices_found, mDeviceType));
        }
        // Both modes need a session, so the login runs either way.
        new LoginTask().execute();
        return true;
    }

    /**
     * "photo", "video" or "audio", as the first file's type is.
     */
    private String getMediaType() {
        if (mFileList.isEmpty()) {
            return "";
        }
        // Only the first file counts: a list that starts with a photo is all sent as "photo".
        String type = mFileList.get(0).getType();
        if (CommonResource.isMultizonePhotoType(type)) {
            return "photo";
        }
        if (CommonResource.VIDEO_TYPE.equals(type)) {
            return "video";
        }
        return "audio";
    }

    private void showDeviceChoice() {
        // Does nothing until LoginTask has set a session, so a press of the stream button before
        // then is ignored.
        if (mSession == null || mFileList.isEmpty()) {
            return;
        }
        MultiZoneUtil.showDMCListDlg(this, mSession, SelServer, getMediaType(), false, mFileList, 0, false);
    }

    private class LoginTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> deviceNames = new ArrayList<String>();
            // With no server selected the list is empty and mSession stays null.
            if (SelServer == null) {
                return deviceNames;
            }
            try {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, new QBW_CommandResultController());
                // A session without a sid counts as failed; devices are fetched only when there
                // are no files, and then getMediaType gives "".
                if (mSession != null && mSession.getSid().length() > 0 && mFileList.isEmpty()) {
                    ArrayList<QCL_RenderDeviceInfo> devices = ListController.getDmcRenderlist(mSession, getMediaType());
                    for (QCL_RenderDeviceInfo device : devices) {
                        // Matches by part, ignoring case: for "DLNA", any device whose type holds
                        // "dlna" is kept.
                        if (device.getDeviceType().toLowerCase().contains(mDeviceType.toLowerCase())) {
                            deviceNames.add(device.getDeviceName());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is logged, and the names gathered so far are still returned.
                DebugLog.log(e);
            }
            return deviceNames;
        }

        @Override
        protected void onPostExecute(ArrayList<String> deviceNames) {
            if (isFinishing()) {
                return;
            }
            if (mFileList.isEmpty()) {
                mListView.setAdapter(new ArrayAdapter<String>(MultiMediaDeviceActivity.this,
                        android.R.layout.simple_list_item_1, deviceNames));
            } else {
                // With files, the device choice opens by itself once the login is done.
                showDeviceChoice();
            }
        }
    }
}
