/*
 * Backs up the device's contacts to a NAS folder and restores them from a downloaded vCard file,
 * each as an AsyncTask with an optional dismiss-to-cancel progress dialog. A backup reads every
 * contact's vCard into one local .vcf file, opens a session, creates the Phonebook folder under
 * /Qsync, asks the server for an upload id and then posts the whole file in a single
 * chunked-upload request. A restore downloads a vCard file with basic authentication, parses it,
 * and writes out only the contacts whose phone numbers are not all on the device already. Both
 * tasks report through the shared RESULT_CODE and RESULT_MESSAGE fields, which onPostExecute packs
 * into a Bundle for the caller's Handler.Callback. A successful upload stores its time in
 * preferences, which checkAutoBackupContacts compares against the chosen backup interval.
 */
package com.zendavel.qfilehd.TOGODrive.phonebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.thumbnail.ChunkedUpload;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One instance can start either task; both tasks write the same result fields on this instance, so
 * running two tasks on one instance at once lets them overwrite each other's result.
 */
public class ContactsBackgroundTask {
    /**
     * Remote backup folder; the upload task derives both its destination path and its upload root
     * from this value.
     */
    private final String DEFAULT_PHONEBOOK_DIR = "/Qsync/Phonebook/";
    /**
     * Name of the private SharedPreferences file that holds the backup interval and the last
     * successful backup time.
     */
    private final String CONTACTS_BACKUP = "contacts_backup";
    /**
     * Key for the wall-clock milliseconds of the last successful upload, written by chunkedUpload
     * and read by checkAutoBackupContacts.
     */
    private final String LAST_BACKUP_TIME = "contacts_backup_time";
    /**
     * QSYNC_FOLDER and BACKUP_FOLDER are the parent and child names passed to addFolder, giving
     * /Qsync/Phonebook to match DEFAULT_PHONEBOOK_DIR.
     */
    private final String QSYNC_FOLDER = "/Qsync";
    private final String BACKUP_FOLDER = "Phonebook";
    /**
     * Key for the auto-backup interval setting: 0 means off, 1 means every 7 days, 2 means every
     * 30 days; other values start nothing.
     */
    private final String BACKUP_DURATION = "contacts_backup_duration";

    /**
     * Session acquired by uploadToQgenie and then reused by startChunkedUpload and chunkedUpload
     * to build their request URLs.
     */
    private QCL_Session mSession;
    /**
     * Sent as the upload offset; only the constructors assign it, so every upload here starts at
     * offset 0 and sends the whole file at once.
     */
    private long mTransferedFileLengthInBytes;
    private long mTotalFileLengthInBytes;
    /**
     * Mapped to the overwrite=1 or overwrite=0 query parameter; both constructors set the
     * overwrite rule.
     */
    private int mOverwritePolicy;

    private Context context = null;
    private QCL_Server SelServer = null;
    private Handler.Callback callBack = null;
    /**
     * When false, the upload task shows no dialog; the download task ignores this flag and always
     * shows one.
     */
    private boolean showProgress = true;

    /**
     * Local result codes 0–12; RESULT_CODE can also hold a server status or a session error code,
     * so callers may see values outside this set.
     */
    private int RESULT_UNKNOW_ERROR = 0;
    private int RESULT_LOCAL_FILE_NOT_FOUND = 1;
    private int RESULT_LOCAL_FILE_EXCEPTION = 2;
    private int RESULT_CHUNKED_UPLOAD_RESPONSE_LENGTH = 3;
    private int RESULT_CHUNKED_UPLOAD_EXCEPTION = 4;
    private int RESULT_UPLOAD_EXCEPTION = 5;
    private int RESULT_UPLOAD_SUCCESS = 6;
    private int RESULT_UPLOAD_FAIL = 7;

    private int RESULT_DOWNLOAD_IOEXCEPTION = 8;
    private int RESULT_DOWNLOAD_HTTPEXCEPTION = 9;
    private int RESULT_DOWNLOAD_NULLEXCEPTION = 10;
    private int RESULT_DOWNLOAD_SUCCESS = 11;
    private int RESULT_DOWNLOAD_FAIL = 12;

    /**
     * Shared result state, written from the background threads and read in onPostExecute; it
     * starts as unknown error until a step sets it.
     */
    private int RESULT_CODE = RESULT_UNKNOW_ERROR;
    private String RESULT_MESSAGE = "Unknow error";

    /**
     * Constructor for callers that want the result: a progress dialog is always shown and the
     * callback receives the result Bundle.
     */
    public ContactsBackgroundTask(Context context, QCL_Server server, Handler.Callback callBack) {
        mTransferedFileLengthInBytes = 0;
        mTotalFileLengthInBytes = 0;
        mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;

        this.context = context;
        SelServer = server;
        this.callBack = callBack;
        showProgress = true;
    }

    /**
     * Constructor without a callback, so callBack stays null and the tasks report nothing back;
     * used where the progress dialog may be hidden, such as automatic backups.
     */
    public ContactsBackgroundTask(Context context, QCL_Server server, boolean showProgress) {
        mTransferedFileLengthInBytes = 0;
        mTotalFileLengthInBytes = 0;
        mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;

        this.context = context;
        SelServer = server;
        this.showProgress = showProgress;
    }

    /**
     * Each call builds a new AsyncTask, since an AsyncTask instance can be executed only once.
     */
    public void startBackupContacts() {
        new BackgroundUploadFileTask().execute();
    }

    /**
     * The FileItem's path must be a full URL, as it is handed directly to HttpGet.
     */
    public void startDownloadContacts(FileItem fileItem) {
        new BackgroundDownloadFileTask().execute(fileItem);
    }

    /**
     * Starts a backup when the chosen interval has passed since the last one, or right away if no
     * backup was ever recorded and an interval is set. Example: interval 1 and a last backup 8
     * days ago gives 691,200,000 ms elapsed, more than 604,800,000 ms, so a backup starts; at 6
     * days nothing happens.
     */
    public void checkAutoBackupContacts() {
        SharedPreferences preferences = context.getSharedPreferences(CONTACTS_BACKUP, Context.MODE_PRIVATE);
        int autoBackup = preferences.getInt(BACKUP_DURATION, 0);
        long lastBackupTime = preferences.getLong(LAST_BACKUP_TIME, 0);
        // A stored time of 0 means no successful upload has been recorded yet.
        if (lastBackupTime != 0) {
            switch (autoBackup) {
                case 0:
                    break;
                case 1:
                    if ((System.currentTimeMillis() - lastBackupTime) > 7L * 24 * 60 * 60 * 1000) {
                        startBackupContacts();
                    }
                    break;
                case 2:
                    // 30 days is 2,592,000,000 ms; the long literal 30L keeps the product from
                    // overflowing int.
                    if ((System.currentTimeMillis() - lastBackupTime) > 30L * 24 * 60 * 60 * 1000) {
                        startBackupContacts();
                    }
                    break;
            }
        } else {
            // With no earlier backup, any enabled interval triggers a backup right away.
            switch (autoBackup) {
                case 0:
                    break;
                case 1:
                case 2:
                    startBackupContacts();
                    break;
            }
        }
    }

    /**
     * Downloads a vCard file and writes a filtered copy next to the external storage root; the
     * result is the local path, or an empty string on failure.
     */
    private class BackgroundDownloadFileTask extends AsyncTask<FileItem, Void, String> {

        Dialog mProgressDialog = null;

        /**
         * Dismissing the dialog cancels the task, and AsyncTask then skips onPostExecute, so the
         * callback is not sent; failures while showing the dialog are only logged.
         */
        @Override
        protected void onPreExecute() {
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BackgroundDownloadFileTask.this.cancel(true);
                    }
                });
                mProgressDialog.show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            super.onPreExecute();
        }

        /**
         * With no FileItem the result is null.
         */
        @Override
        protected String doInBackground(FileItem... params) {
            if (params != null && params.length > 0)
                return downloadFromQgenie(params[0]);
            else
                return null;
        }

        /**
         * Downloads to tmp_<name>, parses it, writes the contacts that need restoring to <name> in
         * the storage root, then removes the temp file. The path of the written file is returned,
         * or an empty string with RESULT_CODE and RESULT_MESSAGE saying why.
         */
        private String downloadFromQgenie(FileItem fileItem) {
            String path = fileItem.getPath();
            String localPath = "";

            File storageDir = Environment.getExternalStorageDirectory();
            File tempFile = new File(storageDir, "tmp_" + fileItem.getName());
            // Both the temp and the final name must resolve inside the storage root, so a name
            // holding ../ segments is refused before anything is written.
            if (!isInsideDir(storageDir, tempFile)
                    || !isInsideDir(storageDir, new File(storageDir, fileItem.getName()))) {
                RESULT_CODE = RESULT_DOWNLOAD_FAIL;
                RESULT_MESSAGE = "Download fail: invalid file name";
                return localPath;
            }
            // An earlier temp file is removed so that no old content is left behind.
            if (tempFile.exists())
                tempFile.delete();

            // Credentials come from the selected server and are offered to any host and port for
            // this one request.
            CredentialsProvider provider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials =
                    new UsernamePasswordCredentials(SelServer.getUsername(), SelServer.getPassword());
            provider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1), credentials);

            DefaultHttpClient client = new DefaultHttpClient();
            client.setCredentialsProvider(provider);
            HttpGet get = new HttpGet(path);
            HttpResponse response = null;
            try {
                response = client.execute(get);
                // 200 and 201 both count as success; any other status is reported with its status
                // line.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ||
                        response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                    // The whole body is read into one String and written out as text before
                    // parsing.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
                    try {
                        writer.append(EntityUtils.toString(response.getEntity()));
                    } finally {
                        writer.close();
                    }

                    VCardParser vCardParser = new VCardParser();
                    ArrayList<Contact> contacts = vCardParser.parse(tempFile);

                    // Any existing file with the same name is replaced.
                    File targetFile = new File(Environment.getExternalStorageDirectory(), fileItem.getName());
                    if (targetFile.exists())
                        targetFile.delete();
                    BufferedWriter targetWriter = new BufferedWriter(new FileWriter(targetFile));
                    try {

                    // Keep only complete contacts that have no number or a number not found on the device
                    for (Contact contact : contacts) {
                        // A contact is written only if its vCard had both a begin and an end line
                        // and either has no numbers or has at least one number that the device
                        // phone lookup does not find. Example: numbers A and B where A is found
                        // and B is not gives needRestore true; if both are found, the contact is
                        // skipped.
                        boolean needRestore = false;
                        if (contact.getHasBegin() && contact.getHasEnd()) {
                            if (contact.getNumbers().size() != 0) {
                                Cursor cursor = null;
                                for(String number : contact.getNumbers()) {
                                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                            Uri.encode(number));
                                    cursor = context.getContentResolver().query(uri, new String[] {
                                            ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
                                    // A found number's cursor is closed at once and the loop moves
                                    // on; the first missing number ends the search.
                                    if (cursor != null && cursor.getCount() != 0) {
                                        cursor.close();
                                    } else {
                                        needRestore = true;
                                        break;
                                    }
                                }
                                // Closes the cursor left open when the loop broke on an empty
                                // result.
                                if (cursor != null && !cursor.isClosed())
                                    cursor.close();
                            } else {
                                needRestore = true;
                            }
                        }
                        // The contact's raw vCard text is copied as-is, so the output is itself a
                        // vCard file.
                        if (needRestore)
                            targetWriter.append(contact.getRawData());
                    }
                    } finally {
                        targetWriter.close();
                    }
                    // The temp file is removed only on the success path; on an exception it stays
                    // until the next download of the same name deletes it.
                    tempFile.delete();

                    localPath = targetFile.getAbsolutePath();
                    RESULT_CODE = RESULT_DOWNLOAD_SUCCESS;
                    RESULT_MESSAGE = "Done";
                } else {
                    RESULT_CODE = RESULT_DOWNLOAD_FAIL;
                    RESULT_MESSAGE = "Download fail: " + response.getStatusLine().toString();
                }
            } catch (HttpException e) {
                e.printStackTrace();
                RESULT_CODE = RESULT_DOWNLOAD_HTTPEXCEPTION;
                RESULT_MESSAGE = e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                RESULT_CODE = RESULT_DOWNLOAD_IOEXCEPTION;
                RESULT_MESSAGE = e.toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
                RESULT_CODE = RESULT_DOWNLOAD_NULLEXCEPTION;
                RESULT_MESSAGE = e.toString();
            }

            return localPath;
        }

        /**
         * Compares canonical paths, so symbolic links and .. segments are resolved before the
         * prefix test; if canonicalisation fails the file counts as outside.
         */
        private boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath();
                // The trailing separator makes /storage/x not match /storage/xy: the prefix must
                // be a whole directory name.
                if (!base.endsWith(File.separator))
                    base = base + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Sends result true only when a path was produced, along with the code, message and
         * filePath, then closes the dialog.
         */
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (callBack != null) {
                Bundle result = new Bundle();
                result.putBoolean("result", path.length() != 0);
                result.putInt("code", RESULT_CODE);
                result.putString("message", RESULT_MESSAGE);
                result.putString("filePath", path);
                Message message = new Message();
                message.setData(result);
                Handler handler = new Handler(callBack);
                handler.sendMessage(message);
            }

            // Dismissing here also calls the dismiss listener, which cancels a task that has
            // already finished and so has no effect.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    /**
     * Exports all contacts to a local .vcf file, uploads it into /Qsync/Phonebook, and removes the
     * local file afterwards whether or not the upload worked.
     */
    private class BackgroundUploadFileTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Status value from start_chunked_upload that means an upload id was issued.
         */
        public static final int START_CHUNKED_UPLOAD_STATUS_SUCCESS = 0;

        /**
         * "/Qsync/Phonebook/".split("/") gives "", "Qsync", "Phonebook", so index 1 yields the
         * upload root "/Qsync".
         */
        private String mTempDstRootFolderPath = "/" +
                DEFAULT_PHONEBOOK_DIR.split("/")[1];
        private String mDstFolderPath = DEFAULT_PHONEBOOK_DIR;

        /**
         * Stays null when showProgress is false.
         */
        Dialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            try {
                // The dialog and its cancel-on-dismiss link exist only when progress is to be
                // shown.
                if (showProgress) {
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context, false, true, "");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BackgroundUploadFileTask.this.cancel(true);
                        }
                    });
                    mProgressDialog.show();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            super.onPreExecute();
        }

        /**
         * Uploads only when the export reports success; otherwise the empty result stands and the
         * local file is removed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> backup = saveVcfToLocal();
            // The map stores the flag as the text "true" or "false", which Boolean.valueOf turns
            // back into a Boolean.
            Boolean result = Boolean.valueOf(backup.get("result"));
            File file = new File(backup.get("file"));
            if (result) {
                result = uploadToQgenie(file);
            } else {
                file.delete();
            }

            return result;
        }

        /**
         * Writes every contact's vCard, one after another, into a single file in the external
         * storage root and returns a map with "result" ("true" or "false") and "file" (the
         * absolute path, or empty). With no contacts, or no cursor, no file is created and the
         * result stays false.
         */
        private HashMap<String, String> saveVcfToLocal() {
            HashMap<String, String> result = new HashMap<>();
            result.put("result", String.valueOf(false));
            result.put("file", "");
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                // The file name is the device model plus a minute-resolution stamp in the pattern
                // _yyyy-MMdd-HHmm and the .vcf suffix, so two backups in the same minute share a
                // name and the earlier file is deleted.
                String timestamp = new SimpleDateFormat("_yyyy-MMdd-HHmm", Locale.getDefault()).format(System.currentTimeMillis());
                File file = new File(dir.getAbsolutePath(), Build.MODEL + timestamp + ".vcf");
                if (file.exists())
                    file.delete();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file.getAbsolutePath());
                    // Each row's lookup key addresses that contact's vCard through
                    // CONTENT_VCARD_URI; a contact whose descriptor cannot be opened is skipped.
                    while (cursor.moveToNext()) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                        AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                        if (assetFileDescriptor != null) {
                            FileInputStream fileInputStream = null;
                            try {
                            fileInputStream = assetFileDescriptor.createInputStream();
                            byte[] buffer;
                            try {
                                // getDeclaredLength() can be UNKNOWN_LENGTH (-1), which makes the
                                // array allocation throw. In that case the stream is read to its
                                // end instead.
                                buffer = new byte[(int) assetFileDescriptor.getDeclaredLength()];
                            } catch (Exception e) {
                                e.printStackTrace();
                                buffer = readAll(fileInputStream);
                            }
                            // When readAll has already drained the stream, readFully gets -1 at
                            // once and leaves the buffer as it is.
                            if (buffer != null) {
                                readFully(fileInputStream, buffer);
                                assetFileDescriptor.close();
                                outputStream.write(new String(buffer).getBytes());
                                fileInputStream.close();
                            }
                            } finally {
                                if (fileInputStream != null)
                                    fileInputStream.close();
                                assetFileDescriptor.close();
                            }
                        }
                    }
                    outputStream.close();

                    result.put("result", String.valueOf(true));
                    result.put("file", file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    RESULT_CODE = RESULT_LOCAL_FILE_NOT_FOUND;
                    RESULT_MESSAGE = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    RESULT_CODE = RESULT_LOCAL_FILE_EXCEPTION;
                    RESULT_MESSAGE = e.toString();
                } finally {
                    if (cursor != null)
                        cursor.close();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }

            return result;
        }

        /**
         * Reads until end of stream in 8 KB chunks and returns the bytes collected; an empty
         * stream gives an empty array.
         */
        private byte[] readAll(FileInputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                out.write(chunk, 0, n);
            return out.toByteArray();
        }

        /**
         * Keeps reading until the buffer is full or the stream ends, since a single read may
         * return fewer bytes than asked for; bytes past a short stream stay zero.
         */
        private void readFully(FileInputStream in, byte[] buf) throws IOException {
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) != -1)
                off += n;
        }

        /**
         * Runs the server side of the backup in order: session, folder, upload id, upload. Each
         * failure before the upload deletes the local file here, and chunkedUpload deletes it
         * itself.
         */
        private boolean uploadToQgenie(File file) {
            boolean result = false;
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, commandResultController);
            // A session counts as usable only if it exists, has a non-empty sid and the controller
            // reports error code 0.
            if (mSession != null && mSession.getSid().length() > 0 && commandResultController.getErrorCode() == 0) {
                // Makes sure /Qsync/Phonebook exists; its outcome is not checked here, and
                // failures surface only through serverRequestFailedHandler.
                ListController.addFolder(mSession, QSYNC_FOLDER, BACKUP_FOLDER, serverRequestFailedHandler);
                // The server must first hand out an upload id, which the later chunked_upload
                // request has to carry.
                String uploadId = startChunkedUpload();
                if (uploadId != null && uploadId.length() > 0) {
                    result = chunkedUpload(uploadId, file);
                } else {
                    file.delete();
                }
            } else {
                RESULT_CODE = commandResultController.getErrorCode();
                RESULT_MESSAGE = "Get session error";
                file.delete();
            }

            return result;
        }

        /**
         * Bound to the Looper of the thread that builds this task, which is the thread calling
         * startBackupContacts; it shows a debug toast and logs the exception message plus any
         * "response" string in the message data.
         */
        private Handler serverRequestFailedHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Exception exception = (Exception) msg.obj;
                if (exception != null && exception.getMessage() != null) {
                    String message = context.getString(R.string.error_generic) + exception.getMessage();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        if (response != null) {
                            message += " response: " + response;
                        }
                    }
                    ConfigDebugToast.show(context, message, Toast.LENGTH_LONG);
                    DebugLog.log(message);
                }
            }
        };

        /**
         * Asks the server for an upload id with the upload root /Qsync. It returns the id on
         * status 0; otherwise it returns null with RESULT_CODE set to the server status, to the
         * empty-response code, or to the exception code.
         */
        private String startChunkedUpload() {
            String uploadId = null;
            try {
                String encodedDstPath = CommonResource.getTeamFolderPath(mDstFolderPath);
                // URLEncoder writes spaces as "+", which replaceBlank turns into %20; "/Qsync"
                // becomes "%2FQsync".
                String encodedRootPath = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
                encodedRootPath = replaceBlank(encodedRootPath);
                String sid = CommonResource.getCgiConnectSid(mSession, encodedDstPath);
                CommonResource.getCgiType(mSession.getServer(), encodedDstPath);
                String url = mSession.getSSL()
                        + mSession.getServerHost() + mSession.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=start_chunked_upload"
                        + "&sid=" + sid
                        + "&upload_root_dir=" + encodedRootPath;
                String result = HttpRequestHelper.get(url, mSession);

                if( result != null && result.length() > 0 ) {
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if(status == START_CHUNKED_UPLOAD_STATUS_SUCCESS) {
                        uploadId = resultJson.getString("upload_id");
                    } else {
                        RESULT_CODE = status;
                        RESULT_MESSAGE = "Get upload id fail: " + result;
                    }
                } else {
                    RESULT_CODE = RESULT_CHUNKED_UPLOAD_RESPONSE_LENGTH;
                    RESULT_MESSAGE = "Response is null";
                }
            } catch (Exception e) {
                e.printStackTrace();
                RESULT_CODE = RESULT_CHUNKED_UPLOAD_EXCEPTION;
                RESULT_MESSAGE = e.toString();
            }
            return uploadId;
        }

        /**
         * Only "+" produced by URLEncoder for a space is affected, because a literal plus in the
         * input is already encoded as %2B.
         */
        private String replaceBlank(String folder) {
            if(folder.contains("+"))
                folder = folder.replace("+","%20");
            return folder;
        }

        /**
         * Posts the whole file as a multipart body in one chunked_upload request. On HTTP 200 it
         * records the backup time for the auto-backup check; the local file is deleted afterwards
         * on every path.
         */
        private boolean chunkedUpload(String uploadId, File file) {
            boolean result = false;
            try {
                if(file.exists()) {
                    // If the file is missing nothing is sent, and false is returned with the
                    // earlier result code left in place.
                    mTotalFileLengthInBytes = file.length();

                    String temDstPath = CommonResource.getTeamFolderPath(mDstFolderPath);
                    String encodedDstPath = URLEncoder.encode(temDstPath, "UTF-8");
                    encodedDstPath = replaceBlank(encodedDstPath);
                    String encodedRootPath = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
                    encodedRootPath = replaceBlank(encodedRootPath);
                    String sid = CommonResource.getCgiConnectSid(mSession, temDstPath);
                    // 1 tells the server to replace an existing file with the same name.
                    final int overwrite = (mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE) ? 1 : 0;
                    // mtime is in seconds (lastModified milliseconds divided by 1000), and offset
                    // 0 with filesize equal to the file length marks a single upload covering the
                    // whole file.
                    String url = mSession.getSSL()
                            + mSession.getServerHost() + mSession.getPort()
                            + "/cgi-bin/filemanager/utilRequest.cgi?func=chunked_upload"
                            + "&sid=" + sid
                            + "&upload_id=" + uploadId
                            + "&settime=" + 1
                            + "&mtime=" + file.lastModified() / 1000
                            + "&offset=" + mTransferedFileLengthInBytes
                            + "&dest_path=" + encodedDstPath
                            + "&overwrite=" + overwrite
                            + "&filesize=" + mTotalFileLengthInBytes
                            + "&upload_root_dir=" + encodedRootPath;

                    HttpClient httpclient = new DefaultHttpClient();
                    BasicHttpContext localContext = new BasicHttpContext();
                    String multiBoundary = "*****";
                    // The entity is sent with a fixed Content-Length instead of chunked transfer
                    // encoding, so the request carries the file's exact size.
                    ChunkedUpload chunkedUpload = new ChunkedUpload(file, "multipart/form-data;boundary="+multiBoundary);
                    chunkedUpload.setChunked(false);
                    chunkedUpload.setContentEncoding("UTF-8");
                    chunkedUpload.getContentLength();

                    HttpPost post = new HttpPost(url);
                    post.setEntity(chunkedUpload);

                    HttpResponse response = httpclient.execute(post, localContext);
                    // Only HTTP 200 counts; the response body is not read, so a server-side error
                    // sent with status 200 still counts as success.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = true;
                        SharedPreferences preferences = context.getSharedPreferences(CONTACTS_BACKUP, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(LAST_BACKUP_TIME, System.currentTimeMillis());
                        editor.commit();
                        RESULT_CODE = RESULT_UPLOAD_SUCCESS;
                        RESULT_MESSAGE = "Done";
                    } else {
                        RESULT_CODE = RESULT_UPLOAD_FAIL;
                        RESULT_MESSAGE = "Upload fail: " + response.getStatusLine().toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                RESULT_CODE = RESULT_UPLOAD_EXCEPTION;
                RESULT_MESSAGE = e.toString();
            }
            file.delete();

            return result;
        }

        /**
         * Passes result, code and message to the callback; unlike the download, no filePath is
         * included because the local file has already been deleted.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (callBack != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", result);
                bundle.putInt("code", RESULT_CODE);
                bundle.putString("message", RESULT_MESSAGE);
                Message message = new Message();
                message.setData(bundle);
                Handler handler = new Handler(callBack);
                handler.sendMessage(message);
            }

            // The dialog exists only when showProgress was set and its creation succeeded.
            if (showProgress && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }
}
