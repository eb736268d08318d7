/*
 * Lists the .vcf backup files in the phonebook folder on the selected server and lets the user
 * open one to import it. On each resume a background task acquires a session, asks ListController
 * to add the backup folder, lists it, and keeps only vcf items for a MultiSelectAdapter. Tapping a
 * row hands the file to ContactsBackgroundTask for download, and its result arrives in the Handler
 * callback. That callback opens the local copy in a vCard viewer, and onActivityResult deletes the
 * copy afterwards. The fields session, mFileList and contactsImportFile carry state between these
 * steps.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class ContactsBackupList extends CommonActionBarActivity implements MultiSelectAdapter.OnFileItemClickListener {
    private static final int DEFAULT_SHOW_MORE_ITEM_COUNT = 500;
    private QCL_Session                     session                 = null;
    private ArrayList<FileItem>             mFileList               = null;
    private ListView                        mListView               = null;
    private QBW_CommandResultController     mCommandResultController = null;
    MultiSelectAdapter                      mFileListAdapter        = null;
    private LinearLayout                    listViewLayout          = null;
    private RelativeLayout                  noticeTextViewLayout    = null;
    /**
     * mStart and mCount are passed unchanged to every listing call and nothing here modifies them,
     * so each refresh asks with the same values (0 and 500).
     */
    private int                             mStart                  = 0;
    private int                             mCount                  = DEFAULT_SHOW_MORE_ITEM_COUNT;
    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private final String QSYNC_FOLDER = "/Qsync";
    private final String BACKUP_FOLDER = "Phonebook";
    /**
     * Joins the two folder names into "/Qsync/Phonebook/", the path that is listed.
     */
    private final String DEFAULT_PHONEBOOK_DIR = QSYNC_FOLDER + "/" + BACKUP_FOLDER + "/";

    private final int ACTIVITY_RESULT_VCARD = 200;
    private File contactsImportFile = null;

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return com.zendavel.qfile.R.layout.activity_contacts_backup_list;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mListView               = (ListView) findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        listViewLayout          = (LinearLayout) findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout    = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);

        TextView noticeTextView = (TextView) findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView);
        noticeTextView.setText(R.string.noAll);

        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);

        Button buttonBack = (Button) this.findViewById(com.zendavel.qfile.R.id.backButton);
        buttonBack.setOnClickListener(backEvent);

        final Intent intent = getIntent();
        // The server comes from the "server" extra, which ContactsBackupSetting puts in when it
        // starts this screen; the session and every download use it.
        if (intent!= null){
            SelServer = (QCL_Server) intent.getParcelableExtra("server");
        }

        // An existing controller is reset, not replaced, so a reinitialised screen reuses the same
        // instance.
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // Falls back to the generic contacts title when no server extra was passed.
            if (SelServer != null)
                mActionBar.setTitle(SelServer.getName());
            else
                mActionBar.setTitle(R.string.contacts_menu);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the list reloads after returning from the
        // vCard viewer.
        new BackgroundGetFileListTask().execute();
    }

    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private class BackgroundGetFileListTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        Dialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(ContactsBackupList.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The dialog is cancelable, so dismissing it (for example with Back) cancels the
                // task through this listener.
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }});
                mProgressDialog.show();
                // Empties the old list before loading; mFileList is replaced only when a non-null
                // result arrives.
                if (mFileList != null) {
                    mFileList.clear();
                }
            }catch (Exception e){
                DebugLog.log(e);
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // The session is stored in the activity field because onPostExecute reads its server
            // name after this background step returns.
            session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
            // The add-folder call comes before the listing, and both use the session acquired just
            // above.
            ListController.addFolder(session, QSYNC_FOLDER, BACKUP_FOLDER, serverRequestFailedHandler);
            return ListController.getFileListInFolder(session, DEFAULT_PHONEBOOK_DIR, ContactsBackupList.this, mStart, mCount, serverRequestFailedHandler, true, 1, 1);
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // Dismissing here also triggers the dismiss listener; by this point the background
            // work has already returned.
            mProgressDialog.dismiss();

            TextView server_name = (TextView) findViewById(com.zendavel.qfile.R.id.header_server);
            server_name.setText(session.getServerName());

            if (result != null) {

                // Keeps only items whose extension matches "vcf" ignoring case, so "backup.VCF"
                // passes and "backup.txt" is dropped.
                ArrayList<FileItem> filterList = new ArrayList<>();
                for (FileItem item : result) {
                    if (item.getExtention().equalsIgnoreCase("vcf")){
                        filterList.add(item);
                    }
                }
                mFileList = filterList;

                // A non-null but filtered-empty result switches back to the notice; a null result
                // leaves the views as they were.
                if (mFileList.size() > 0) {
                    listViewLayout.setVisibility(View.VISIBLE);
                    noticeTextViewLayout.setVisibility(View.INVISIBLE);

                    // The adapter wraps mFileList itself, so a row position is also an index into
                    // mFileList, which both click handlers rely on. currentPickMode.ordinal() is 0
                    // here because the mode is single pick.
                    mFileListAdapter = new MultiSelectAdapter(ContactsBackupList.this, SelServer, session, mFileList, com.zendavel.qfile.R.layout.hd_listview_item, new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"},
                            new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mListView);

                    mFileListAdapter.setOnFileItemClickListener(ContactsBackupList.this);
                    mListView.setAdapter(mFileListAdapter);
                    mListView.setOnItemClickListener(onItemClickListener);

                } else {
                    listViewLayout.setVisibility(View.INVISIBLE);
                    noticeTextViewLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives the download result from ContactsBackgroundTask. On success it reads "filePath"; on
     * failure it shows "code" and "message" from the same bundle.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg!= null) {
                Bundle data = msg.getData();
                // Import contacts file
                boolean result = data.getBoolean("result");
                if (result) {
                    String path = data.getString("filePath");

                    if (contactsImportFile != null) {
                        contactsImportFile = null;
                    }

                    contactsImportFile = new File(path);
                    // File.length() also returns 0 for a missing file, so an absent download takes
                    // this branch too.
                    long size = contactsImportFile.length();

                    // import empty vcf file, no need to show import activity
                    if (size == 0L) {
                        // The empty local copy is deleted at once because no viewer activity will
                        // run to trigger the cleanup in onActivityResult.
                        contactsImportFile.delete();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsBackupList.this);
                        alertDialog.setMessage(R.string.no_need_to_import_contact);
                        alertDialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is opened with an ACTION_VIEW intent of type text/x-vcard,
                        // using request code 200 so onActivityResult can find this call and delete
                        // the file.
                        intent.setDataAndType(QCL_Uri.parse("file://" + path, ContactsBackupList.this, intent), "text/x-vcard");
                        startActivityForResult(intent, ACTIVITY_RESULT_VCARD);
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsBackupList.this);
                    alertDialog.setMessage("Error code " + data.getInt("code") + "\n" +data.getString("message"));
                    alertDialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, as the
            // Handler.Callback contract requires.
            return false;
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same action as onFileItemClick: starts a download of the tapped file, with the
            // result going to callback.
            FileItem vcfFile = mFileList.get(position);
            new ContactsBackgroundTask(ContactsBackupList.this, SelServer, callback)
                    .startDownloadContacts(vcfFile);
        }
    };

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem vcfFile = mFileList.get(position);
        new ContactsBackgroundTask(ContactsBackupList.this, SelServer, callback)
                .startDownloadContacts(vcfFile);
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * Created as an activity field on the main thread, so it runs there and can show a toast. It
     * only reports errors when the message object is an Exception with a message.
     */
    private Handler serverRequestFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Exception e = (Exception) msg.obj;
            if (e != null && e.getMessage() != null) {
                String errorMesg = getString(R.string.error_generic) + e.getMessage();
                Bundle b = msg.getData();
                if (b != null) {
                    String responseStr = b.getString("response");
                    if (responseStr != null) {
                        // Appends the server's "response" text from the bundle when present, for
                        // example "<generic error>timeout response: <body>".
                        errorMesg += " response: " + responseStr;
                    }
                }
                ConfigDebugToast.show(ContactsBackupList.this, errorMesg, Toast.LENGTH_LONG);
                DebugLog.log(errorMesg);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_VCARD) {
            // Deletes the downloaded copy for this request code whatever resultCode the viewer
            // returned, including a cancel.
            if (contactsImportFile != null && contactsImportFile.exists()) {
                contactsImportFile.delete();
            }
        }
    }
}
