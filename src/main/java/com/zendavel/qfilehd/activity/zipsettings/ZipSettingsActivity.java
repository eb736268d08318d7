/*
 * Collects compression settings for a list of items and asks the server to build an archive from
 * them. The path, archive name and item list arrive as intent extras. Three selection rows (level,
 * format, update mode) each keep an integer index that a single-choice dialog and its listener
 * update, and that index is turned into a ZipController value only when compression starts. The
 * confirm button or the compress menu action validates the name, disables the button and runs
 * AsyncZipTask. That task calls ZipController.compress on a background thread, registers a
 * background task when the status is 1, and on the UI thread either opens the background task page
 * or shows a failure toast and re-enables the button.
 */
package com.zendavel.qfilehd.activity.zipsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundZipTask;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.controller.ZipController;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class ZipSettingsActivity extends CommonActionBarActivity implements View.OnClickListener
{
    /**
     * Intent extra keys read by initIntentExtraData; the item list is expected as a String
     * ArrayList.
     */
    public static final String KEY_BUNDLE_ZIP_FILE_PATH = "zip_file_path";
    public static final String KEY_BUNDLE_ZIP_FILE_NAME = "zip_file_name";
    public static final String KEY_BUNDLE_ZIP_ITEM_LIST = "zip_content_item_list";

    /**
     * Each group of indices matches the position of its label in the matching get...StringItems
     * array, so a dialog's checked position can be stored and mapped back directly; reordering
     * either side breaks the mapping.
     */
    private static final int COMPRESS_FORMAT_7Z = 1;
    private static final int COMPRESS_FORMAT_ZIP = 0;
    private static final int COMPRESS_LEVEL_MAXIMUM = 1;
    private static final int COMPRESS_LEVEL_NORMAL = 0;
    private static final int COMPRESS_LEVEL_FAST = 2;
    private static final int COMPRESS_MODE_ADD_REPLACE = 0;
    private static final int COMPRESS_MODE_SYNCHRONIZE = 3;
    private static final int COMPRESS_MODE_UPDATE_ADD = 1;
    private static final int COMPRESS_MODE_UPDATE_EXIST = 2;

    private Button mBackButton;
    private EditText mCompressFilenameEditText;
    private EditText mCompressPasswordEditText;
    private Button mConfirmButton;
    private String mZipFilePath = "";
    private String mZipFileName = "";
    private String mZipPassword = "";
    private ArrayList<String> mCompressItemList = new ArrayList<>();

    /**
     * Filled from the stored indices in AsyncZipTask.onPreExecute on the UI thread, then read by
     * doInBackground.
     */
    private ZipController.CompressLevel mCompressLevel;
    private ZipController.CompressFormat mCompressFormat;
    private ZipController.CompressUpdateMode mCompressUpdateMode;

    /**
     * Reset before each session request so a result from an earlier attempt does not carry over.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected boolean initControl()
    {
        super.initControl();

        return true;
    }

    /**
     * Order matters: extras must be read before initActivityUIControls, or the name field would be
     * filled with the empty default instead of the passed name.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        findActivityUIControlId();
        initIntentExtraData();
        initActivityUIControls();

        if (mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_zip_settings);
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return com.zendavel.qfile.R.layout.hd_activity_zip_settings;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(com.zendavel.qfile.R.menu.activity_zip_settings_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The compress action reuses the confirm listener, so it goes through the same name check and
     * button disabling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            case com.zendavel.qfile.R.id.action_compress:
            {
                onClickConfirmButtonEvent.onClick(mConfirmButton);
            }
            break;
            default:
            {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }

        return result;
    }

    /**
     * Each row opens a dialog with its current index pre-checked; the listener then stores the new
     * index.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case com.zendavel.qfile.R.id.CompressLevel:
            {
                showSingleChooseDialog(R.string.str_zip_level, getCompressLevelStringItems(), mCompressLevelValue, mCompressLevelListener);
            }
            break;
            case com.zendavel.qfile.R.id.CompressFormat:
            {
                showSingleChooseDialog(R.string.str_zip_level, getCompressFormatStringItems(), mCompressFormatValue, mCompressFormatListener);
            }
            break;
            case com.zendavel.qfile.R.id.CompressUpdateMode:
            {
                showSingleChooseDialog(R.string.str_zip_level, getCompressUpdateModeStringItems(), mCompressUpdateModeValue, mCompressUpdateModeListener);
            }
            break;
        }
    }

    private void findActivityUIControlId()
    {
        mBackButton = findViewById(com.zendavel.qfile.R.id.backButton);
        mCompressFilenameEditText = findViewById(com.zendavel.qfile.R.id.CompressFilenameEditText);
        mCompressPasswordEditText = findViewById(com.zendavel.qfile.R.id.CompressPasswordEditText);
        mConfirmButton = findViewById(com.zendavel.qfile.R.id.ConfirmButton);
    }

    /**
     * Bundle.getString returns null for a missing key, which replaces the empty default; a missing
     * item list leaves mCompressItemList empty, and a present one is added to it.
     */
    private void initIntentExtraData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                mZipFilePath = bundle.getString(KEY_BUNDLE_ZIP_FILE_PATH);
                mZipFileName = bundle.getString(KEY_BUNDLE_ZIP_FILE_NAME);
                ArrayList<String> fileList = bundle.getStringArrayList(KEY_BUNDLE_ZIP_ITEM_LIST);
                if (fileList != null)
                {
                    mCompressItemList.addAll(fileList);
                }
            }
        }
    }

    /**
     * Wires the back, row and confirm clicks and fills the name and password fields and the three
     * summary texts.
     */
    private void initActivityUIControls()
    {
        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(onClickBackButtonEvent);
        }

        if (mCompressFilenameEditText != null)
        {
            mCompressFilenameEditText.setText(mZipFileName);
        }

        int itemIds[] = {
                com.zendavel.qfile.R.id.CompressLevel, com.zendavel.qfile.R.id.CompressFormat, com.zendavel.qfile.R.id.CompressUpdateMode
        };
        View item = null;
        for (int i = 0; i < itemIds.length; i++)
        {
            item = findViewById(itemIds[i]);
            if (item != null)
            {
                item.setOnClickListener(this);
            }
        }
        // The listener and value arrays are parallel: position i of one belongs with position i of
        // the other.
        DialogInterface.OnClickListener itemListener[] = {
                mCompressLevelListener, mCompressFormatListener, mCompressUpdateModeListener
        };
        int itemValues[] = {
                mCompressLevelValue, mCompressFormatValue, mCompressUpdateModeValue
        };
        // Apply the initial selections so the summary texts are filled in
        for (int i = 0; i < itemListener.length; i++)
        {
            if (itemListener[i] != null)
            {
                // A null dialog is passed here, which is why each listener checks for null before
                // dismissing.
                itemListener[i].onClick(null, itemValues[i]);
            }
        }

        if (mCompressPasswordEditText != null)
        {
            mCompressPasswordEditText.setText(mZipPassword);
        }
        if (mConfirmButton != null)
        {
            mConfirmButton.setOnClickListener(onClickConfirmButtonEvent);
        }
    }

    /**
     * Each toast helper posts to the UI thread through runOnUiThread, so it can be called from any
     * thread, and centers the toast on screen.
     */
    private void showCancelledToast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.str_canceled, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Shown by onPostExecute for server status 4.
     */
    private void showCompressFailedError4Toast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.qcl_folder_permission_denied, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Shown by onPostExecute for server status 46.
     */
    private void showCompressFailedError46Toast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.you_do_not_have_the_correct_permission_storage_full, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Fallback for every status not handled separately, including 0 when compress never ran.
     */
    private void showCompressFailedToast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.str_compress_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Uses LENGTH_LONG, unlike the other toasts.
     */
    private void showCompressSucceededToast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.str_compress_succeeded, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * There is no OK button: picking an item calls the listener, which stores the choice and
     * dismisses the dialog, and the cancel button closes it without a change.
     */
    private void showSingleChooseDialog(int title, String[] items, int checkItem, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkItem, listener);
        builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Order must stay normal, maximum, fast to match COMPRESS_LEVEL_NORMAL 0, MAXIMUM 1 and FAST
     * 2.
     */
    private String[] getCompressLevelStringItems()
    {
        String[] items = {
                getString(R.string.str_zip_level_normal), getString(R.string.str_zip_level_maximum), getString(R.string.str_zip_level_fast)
        };

        return items;
    }

    /**
     * Maps the stored index to a level with its label; for example index 2 gives LEVEL_FAST, and
     * any unknown index falls back to LEVEL_NORMAL.
     */
    private ZipController.CompressLevel getCompressLevel()
    {
        ZipController.CompressLevel level;
        switch (mCompressLevelValue)
        {
            case COMPRESS_LEVEL_MAXIMUM:
            {
                level = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_LARGE, getString(R.string.str_zip_level_maximum));
            }
            break;
            case COMPRESS_LEVEL_FAST:
            {
                level = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_FAST, getString(R.string.str_zip_level_fast));
            }
            break;
            case COMPRESS_LEVEL_NORMAL:
            default:
            {
                level = new ZipController.CompressLevel(ZipController.EnumCompressLevel.LEVEL_NORMAL, getString(R.string.str_zip_level_normal));
            }
            break;
        }

        return level;
    }

    /**
     * Fixed labels, with ZIP at 0 and 7Z at 1, as in the format constants.
     */
    private String[] getCompressFormatStringItems()
    {
        String[] items = {
                "ZIP", "7Z"
        };
        return items;
    }

    /**
     * Index 1 gives FORMAT_7Z, and anything else gives FORMAT_ZIP.
     */
    private ZipController.CompressFormat getCompressFormat()
    {
        ZipController.CompressFormat format;
        switch (mCompressFormatValue)
        {
            case COMPRESS_FORMAT_7Z:
            {
                format = new ZipController.CompressFormat(ZipController.EnumCompressFormat.FORMAT_7Z, "7Z");
            }
            break;
            case COMPRESS_FORMAT_ZIP:
            default:
            {
                format = new ZipController.CompressFormat(ZipController.EnumCompressFormat.FORMAT_ZIP, "ZIP");
            }
            break;
        }
        return format;
    }

    /**
     * Order must match the mode constants: add/replace 0, update/add 1, update existing 2,
     * synchronize 3.
     */
    private String[] getCompressUpdateModeStringItems()
    {
        String[] items = {
                getString(R.string.str_add_and_replace_files),
                getString(R.string.str_update_and_add_files),
                getString(R.string.str_update_existing_files),
                getString(R.string.str_synchronize_files)
        };

        return items;
    }

    /**
     * Index 3 gives MODE_SYNCHRONIZED, 2 gives MODE_UPDATE_EXISTING and 1 gives MODE_ADD_UPDATE,
     * while 0 or any unknown index gives MODE_ADD_OVERWRITE.
     */
    private ZipController.CompressUpdateMode getCompressUpdateMode()
    {
        ZipController.CompressUpdateMode mode;
        switch (mCompressUpdateModeValue)
        {
            case COMPRESS_MODE_SYNCHRONIZE:
            {
                mode = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_SYNCHRONIZED, getString(R.string.str_synchronize_files));
            }
            break;
            case COMPRESS_MODE_UPDATE_EXIST:
            {
                mode = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_UPDATE_EXISTING, getString(R.string.str_update_existing_files));
            }
            break;
            case COMPRESS_MODE_UPDATE_ADD:
            {
                mode = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_ADD_UPDATE, getString(R.string.str_update_and_add_files));
            }
            break;
            case COMPRESS_MODE_ADD_REPLACE:
            default:
            {
                mode = new ZipController.CompressUpdateMode(ZipController.EnumCompressUpdateMode.MODE_ADD_OVERWRITE, getString(R.string.str_add_and_replace_files));
            }
            break;
        }

        return mode;
    }

    /**
     * Runs one compress request: it snapshots settings on the UI thread, calls the server in the
     * background, then handles the result on the UI thread.
     */
    private class AsyncZipTask extends AsyncTask<Void, Void, Void>
    {
        private Dialog mProgressDialog;
        /**
         * Stays 0 when no session is obtained or compress throws, so onPostExecute falls into the
         * generic failure branch.
         */
        private int mProgressStatus = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Field text is read here on the UI thread so doInBackground uses values fixed at
                // start.
                mZipFileName = mCompressFilenameEditText.getText().toString();
                mZipPassword = mCompressPasswordEditText.getText().toString();

                mCompressLevel = getCompressLevel();
                mCompressFormat = getCompressFormat();
                mCompressUpdateMode = getCompressUpdateMode();

                // Back can dismiss the dialog but an outside touch cannot; either way, dismissal
                // reaches the listener below.
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(ZipSettingsActivity.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // With the task cancelled, AsyncTask calls onCancelled instead of
                        // onPostExecute once doInBackground returns.
                        AsyncZipTask.this.cancel(true);
                    }
                });

                DebugLog.log("mZipFilePath: " + mZipFilePath);
                DebugLog.log("mZipFileName: " + mZipFileName);
                DebugLog.log("mCompressItemList.size(): " + mCompressItemList.size());
                DebugLog.log("mCompressLevel: " + mCompressLevel.getValue().toString());
                DebugLog.log("mCompressFormat: " + mCompressFormat.getValue().toString());
                DebugLog.log("mCompressUpdateMode: " + mCompressUpdateMode.getValue().toString());
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mCommandResultController.reset();
                // The session is for SelServer; a null session or an empty sid skips compress and
                // leaves the status at 0.
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                if (session != null && session.getSid().length() > 0)
                {
                    NasDaemonTaskState daemonTaskState;
                    daemonTaskState = ZipController.compress(
                            session,
                            mZipFilePath,
                            mCompressItemList,
                            mZipFileName,
                            mZipPassword,
                            mCompressLevel,
                            mCompressFormat,
                            mCompressUpdateMode);
                    // Saved for onPostExecute, which picks the UI outcome from it.
                    mProgressStatus = daemonTaskState.getStatus();
                    // Only status 1 registers a background task here, though onPostExecute also
                    // treats 6 and 28 as done.
                    if (daemonTaskState.getStatus() == 1)
                    {
                        // The display path is used only for the task's shown source and
                        // destination; the real path is sent to the server.
                        String displayPath = CommonResource.transferRealtoDispalyPath(ZipSettingsActivity.this, mZipFilePath);
                        // The destination joins the path, name and the format's string form; for
                        // example path "/Share" and name "pics" give "/Share/pics." plus that
                        // string.
                        BackgroundZipTask task = new BackgroundZipTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(daemonTaskState.getPid())
                                .setSource(mZipFilePath)
                                .setSourceDisplay(displayPath)
                                .setDestination(mZipFilePath + "/" + mZipFileName + "." + mCompressFormat.toString())
                                .setDestinationDisplay(displayPath + "/" + mZipFileName + "." + mCompressFormat.toString())
                                .setFileList(mCompressItemList)
                                .build();

                        // Adding the task to the shared manager lets the background task page list
                        // and follow it.
                        BackgroundTaskManager.getInstance().add(task);
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }

            return null;
        }

        /**
         * Runs on the UI thread after cancellation; it closes the dialog, tells the user and
         * re-enables the button so another attempt can start.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
            showCancelledToast();

            ZipSettingsActivity.this.mConfirmButton.setEnabled(true);
        }

        /**
         * Dismissing the dialog here also triggers its dismiss listener.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;

            // Statuses 1, 6 and 28 close this screen and open the task page; 46 and 4 each get
            // their own message; any other status, including 0, gets the generic failure toast,
            // and the button is re-enabled in all of these failure cases.
            if (mProgressStatus == 1 || mProgressStatus == 6 || mProgressStatus == 28)
            {
                // Posted to the main handler, so the page switch runs after this callback returns.
                mHandler.post(new closeActivityRunnable());
            }
            else if (mProgressStatus == 46)
            {
                showCompressFailedError46Toast();
                ZipSettingsActivity.this.mConfirmButton.setEnabled(true);
            }
            else if (mProgressStatus == 4)
            {
                showCompressFailedError4Toast();
                ZipSettingsActivity.this.mConfirmButton.setEnabled(true);
            }
            else
            {
                showCompressFailedToast();
                ZipSettingsActivity.this.mConfirmButton.setEnabled(true);
            }

        }
    }

    /**
     * Routes the on-screen back button through the activity's back key handling, and finishes
     * directly if that throws.
     */
    private View.OnClickListener onClickBackButtonEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
                finish();
            }
        }
    };

    /**
     * An invalid name shows a warning and returns with the button still enabled; a valid one
     * disables the button until a result or cancel handler re-enables it.
     */
    private View.OnClickListener onClickConfirmButtonEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                boolean isValidate = CommonFunctions.validateFileName(mCompressFilenameEditText.getText().toString());
                if (!isValidate)
                {
                    QBU_MessageDialog.show(ZipSettingsActivity.this, R.string.warning, R.string.str_folder_name_is_empty);
                    return;
                }

                mConfirmButton.setEnabled(false);
                // A new task is created on each click because an AsyncTask instance can execute
                // only once.
                new AsyncZipTask().execute();
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
                finish();
            }
        }
    };

    /**
     * Opens the background task page with page type 4 and the current server, clearing activities
     * above it, then finishes this screen.
     */
    private class closeActivityRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Intent intent = new Intent();
            intent.putExtra("bg_task_page_type", 4);
            intent.setClass(ZipSettingsActivity.this, QfileBackgroundTaskActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", SelServer);
            startActivity(intent);
            ZipSettingsActivity.this.finish();
        }
    }

    /**
     * The shared listener pattern: close the dialog if there is one, store the picked index, then
     * show the label at that same index, so which must be within the label array.
     */
    private DialogInterface.OnClickListener mCompressLevelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            mCompressLevelValue = which;
            TextView textView = findViewById(com.zendavel.qfile.R.id.CompressLevelText);
            if (textView != null)
            {
                textView.setText(getCompressLevelStringItems()[which]);
            }
        }
    };

    /**
     * Same steps as the level listener, for the format index and its summary text.
     */
    private DialogInterface.OnClickListener mCompressFormatListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            mCompressFormatValue = which;
            TextView textView = findViewById(com.zendavel.qfile.R.id.CompressFormatText);
            if (textView != null)
            {
                textView.setText(getCompressFormatStringItems()[which]);
            }
        }
    };

    /**
     * Same steps as the level listener, for the update mode index and its summary text.
     */
    private DialogInterface.OnClickListener mCompressUpdateModeListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            mCompressUpdateModeValue = which;
            TextView textView = findViewById(com.zendavel.qfile.R.id.CompressUpdateModeText);
            if (textView != null)
            {
                textView.setText(getCompressUpdateModeStringItems()[which]);
            }
        }
    };

    /**
     * Although declared after the listeners, these defaults are assigned during construction,
     * before initActivityUIControls passes them to the listeners.
     */
    private int mCompressLevelValue = COMPRESS_LEVEL_NORMAL;
    private int mCompressFormatValue = COMPRESS_FORMAT_ZIP;
    private int mCompressUpdateModeValue = COMPRESS_MODE_ADD_REPLACE;
}
