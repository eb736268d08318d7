/*
 * Settings screen for contact backup. It offers an export button, an import button, a schedule
 * spinner and a label showing the last backup time. Both buttons go through the same permission
 * request, and isImport decides what happens once permission is granted. Import opens
 * ContactsBackupList for the same server. Export asks for confirmation and then starts
 * ContactsBackgroundTask, whose result comes back through callback. Settings are kept in the
 * "contacts_backup" SharedPreferences file under the key names below.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContactsBackupSetting extends CommonActionBarActivity {
    /**
     * The key constants are shared by updateLastBackupTime, the spinner listener and
     * initMainFrameControl, so all of them read and write the same preferences file.
     */
    private final String CONTACTS_BACKUP = "contacts_backup";
    private final String LAST_BACKUP_TIME = "contacts_backup_time";
    private final String BACKUP_DURATION = "contacts_backup_duration";
    /**
     * Set by a button click just before getContactsPermissions, so the granted callback knows
     * which action was asked for.
     */
    private boolean isImport = false;

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return com.zendavel.qfile.R.layout.activity_contacts_backup_setting;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Button buttonBack = (Button) this.findViewById(com.zendavel.qfile.R.id.backButton);
        buttonBack.setOnClickListener(backEvent);

        Button buttonExport = (Button) this.findViewById(com.zendavel.qfile.R.id.contacts_backup_button);
        buttonExport.setOnClickListener(exportOnClickListener);

        Button buttonImport = (Button) this.findViewById(com.zendavel.qfile.R.id.contacts_restore_button);
        buttonImport.setOnClickListener(importOnClickListener);

        updateLastBackupTime();

        Spinner spinner = (Spinner) findViewById(com.zendavel.qfile.R.id.limitSpinner);
        // The stored duration is this array's index: 0 is off, 1 is each week, 2 is each month.
        // Reordering the array changes the meaning of saved values.
        String[] optionArray = {getResources().getString(R.string.off), getResources().getString(R.string.each_week), getResources().getString(R.string.each_month)};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(spinnerOnItemSelectedListener);
        SharedPreferences setting = getSharedPreferences(CONTACTS_BACKUP, MODE_PRIVATE);
        int duration = setting.getInt(BACKUP_DURATION, 0);
        // The listener is attached before the saved index is applied, so the selection event
        // writes the same value back; with no saved value, index 0 (off) is used.
        spinner.setSelection(duration);

        final Intent intent = getIntent();
        if (intent!= null){
            // SelServer is passed on both to ContactsBackupList and to the export task.
            SelServer = (QCL_Server) intent.getParcelableExtra("server");
        }

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.contacts_menu);
        }

        return true;
    }

    /**
     * A stored value of 0 (the default when nothing is saved) shows "never"; any other value is
     * treated as epoch milliseconds and shown in local time, for example "2020/01/31 13:05:09".
     */
    private void updateLastBackupTime() {
        TextView timeTextView = (TextView) findViewById(com.zendavel.qfile.R.id.last_backup_time);
        SharedPreferences setting = getSharedPreferences(CONTACTS_BACKUP, MODE_PRIVATE);
        long lastBackupTime = setting.getLong(LAST_BACKUP_TIME, 0);

        if (lastBackupTime == 0) {
            timeTextView.setText(R.string.never);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            String time = sdf.format(lastBackupTime);
            timeTextView.setText(time);
        }
    }

    AdapterView.OnItemSelectedListener spinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Saves the chosen index at once with commit(), on every selection.
            SharedPreferences backupSetting = getSharedPreferences(CONTACTS_BACKUP, MODE_PRIVATE);
            SharedPreferences.Editor backupSettingEditor = backupSetting.edit();
            backupSettingEditor.putInt(BACKUP_DURATION, position);
            backupSettingEditor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    DialogInterface.OnClickListener export = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Runs the backup for the selected server; callback refreshes the time label and
            // reports the outcome.
            new ContactsBackgroundTask(ContactsBackupSetting.this, SelServer, callback).startBackupContacts();
        }
    };

    private void getContactsPermissions() {
        //dynamic permissions
        DynamicPermissionManager.getInstance().checkPermission(this, 141, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                if (isImport) {
                    Intent intent = new Intent(ContactsBackupSetting.this, ContactsBackupList.class);
                    intent.putExtra("server", SelServer);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsBackupSetting.this);
                    alertDialog.setMessage(R.string.contacts_backup_mesg);
                    // The Yes label sits on the negative button and starts the export; the No
                    // label on the positive button only closes the dialog.
                    alertDialog.setNegativeButton(R.string.yes, export);
                    alertDialog.setPositiveButton(R.string.no, null);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                // A denial shows only a toast, so neither import nor export runs.
                Toast.makeText(ContactsBackupSetting.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
            }
        });
    }

    View.OnClickListener exportOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isImport = false;
            getContactsPermissions();
        }
    };

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsBackupSetting.this);
                boolean result = data.getBoolean("result");
                if (result) {
                    // The label is re-read only after success, so a backup time newly stored in
                    // the same preferences appears straight away.
                    updateLastBackupTime();
                    alertDialog.setTitle(R.string.contacts_backup_complete_title);
                    alertDialog.setMessage(R.string.contacts_backup_complete_message);
                } else {
                    alertDialog.setMessage(R.string.backup_contacts_fail);
                }
                alertDialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    View.OnClickListener importOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isImport = true;
            getContactsPermissions();
        }
    };
}
