/*
 * Gathers the extraction options on one screen and hands them to the NAS off the main thread.
 * initMainFrameControl fills the fields from the extras and wires the confirm button. Each press
 * disables the button and runs an ExtractTask with the trimmed destination, the password as typed
 * and the overwrite box. The task gets a session and asks ZipController to extract; on status 1 it
 * registers a BackgroundUnzipTask before returning the status. onPostExecute then either opens the
 * background task page and closes this screen, or shows a failure toast and enables the button
 * again.
 */
package com.zendavel.qfilehd.activity.unzipsettings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundUnzipTask;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.controller.ZipController;

import java.util.ArrayList;

/**
 * Extracts an archive of the server. The extras name the archive ("unzip_file_full_path_name"),
 * the folder it goes to ("unzip_file_dest_path", which the user may change), the archive's name
 * in a list ("unzip_content_item_list") and whether it lies in a team folder ("unzip_file_type"
 * 1). The extraction runs on the NAS: once the NAS has taken it, it is followed as a background
 * task and the background task page opens.
 */
public class UnzipSettingsActivity extends CommonActionBarActivity {
    /**
     * Both default to empty, so a missing bundle or extra still leaves non-null strings for the
     * file name label and the destination field.
     */
    private String mFullPathName = "";
    private String mDestPath = "";
    /**
     * Stays an empty list when the extra is absent, so the extract call and the background task
     * always get a list rather than null.
     */
    private ArrayList<String> mItemList = new ArrayList<String>();
    private EditText mDestPathEditText;
    private EditText mPasswordEditText;
    private CheckBox mOverwriteCheckBox;
    private Button mConfirmButton;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_unzip_settings;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mFullPathName = bundle.getString("unzip_file_full_path_name", "");
            mDestPath = bundle.getString("unzip_file_dest_path", "");
            ArrayList<String> list = bundle.getStringArrayList("unzip_content_item_list");
            if (list != null) {
                mItemList = list;
            }
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.str_extract);
        }
        ((TextView) findViewById(R.id.qfa_unzip_file_name)).setText(CommonResource.getFileName(mFullPathName));
        mDestPathEditText = (EditText) findViewById(R.id.qfa_unzip_dest_path);
        mDestPathEditText.setText(mDestPath);
        mPasswordEditText = (EditText) findViewById(R.id.qfa_unzip_password);
        mOverwriteCheckBox = (CheckBox) findViewById(R.id.qfa_unzip_overwrite);
        mConfirmButton = (Button) findViewById(R.id.qfa_unzip_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the task starts so a second tap cannot send a second extraction;
                // only a failed result in onPostExecute turns it back on, and a success closes the
                // screen.
                mConfirmButton.setEnabled(false);
                // The destination is trimmed; the password is not, so any spaces in it reach the
                // NAS as typed.
                new ExtractTask(mDestPathEditText.getText().toString().trim(),
                        mPasswordEditText.getText().toString(), mOverwriteCheckBox.isChecked()).execute();
            }
        });
        return true;
    }

    /**
     * Runs the request off the main thread and reports a status as an Integer; it returns 0 for a
     * missing session or any exception, so only a real status 1 counts as success.
     */
    private class ExtractTask extends AsyncTask<Void, Void, Integer> {
        private final String mTarget;
        private final String mPassword;
        private final boolean mOverwrite;

        ExtractTask(String target, String password, boolean overwrite) {
            mTarget = target;
            mPassword = password;
            mOverwrite = overwrite;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // SelServer is the server that the base class read from the "server" extra before
                // initMainFrameControl ran.
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, new QBW_CommandResultController());
                // A null session or one with an empty sid stops the task with 0 before any extract
                // request is made.
                if (session == null || session.getSid().length() == 0) {
                    return 0;
                }
                // Every run uses the same two modes, MODE_ALL and PATHMODE_FULL; the screen offers
                // no way to change them, and the item list goes along unchanged.
                NasDaemonTaskState state = ZipController.extract(session, mFullPathName, mTarget, mPassword, mOverwrite,
                        new ZipController.ExtractMode(ZipController.EnumExtractMode.MODE_ALL, ""),
                        new ZipController.ExtractPathMode(ZipController.EnumExtractPathMode.PATHMODE_FULL, ""),
                        mItemList);
                // Status 1 means the NAS took the job; only then is a background task built,
                // carrying the pid the NAS returned plus the real and display forms of both paths.
                if (state.getStatus() == 1) {
                    BackgroundUnzipTask task = new BackgroundUnzipTask.Builder()
                            .setSession(session)
                            .setStartTime(TimeHelper.getDateTimeNow())
                            .setPid(state.getPid())
                            .setSource(mFullPathName)
                            .setSourceDisplay(CommonResource.transferRealtoDispalyPath(UnzipSettingsActivity.this, mFullPathName))
                            .setDestination(mTarget)
                            .setDestinationDisplay(CommonResource.transferRealtoDispalyPath(UnzipSettingsActivity.this, mTarget))
                            .setFileList(mItemList)
                            .build();
                    // Registered here, on the worker thread and before the status goes back, so
                    // the task list already holds the job when the background task page opens in
                    // onPostExecute.
                    BackgroundTaskManager.getInstance().add(task);
                }
                return state.getStatus();
            } catch (Exception e) {
                // Any exception in the request or in building the task is logged and turned into
                // 0, which leads to the generic failure toast.
                DebugLog.log(e);
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The screen may already be closing when the answer arrives; its views are then left
            // alone and no page is started.
            if (isFinishing()) {
                return;
            }
            // Status 1 opens the background task page with page type 4 and the same server, then
            // closes this screen. FLAG_ACTIVITY_CLEAR_TOP clears the screens above an existing
            // instance of that page instead of stacking another one.
            if (status == 1) {
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 4);
                intent.setClass(UnzipSettingsActivity.this, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("server", SelServer);
                startActivity(intent);
                finish();
                return;
            }
            // Status 4 shows the permission-denied message; 0 and every other status show the
            // generic failure message, and the button becomes usable again for another try.
            Toast.makeText(UnzipSettingsActivity.this, status == 4 ? R.string.qcl_folder_permission_denied
                    : R.string.str_message_failed, Toast.LENGTH_SHORT).show();
            mConfirmButton.setEnabled(true);
        }
    }
}
