/*
 * Shows the details of one folder and lets the user pick an action on it. The item comes from the
 * static currentFile and mListItemIndex, which callers set through setFileItem and
 * setListItemIndex before the activity starts. onCreate reads an optional "session" parcel and
 * calls init, which fills in the name, date, path and server name. It then calls setLayout, which
 * tags and wires the seven action buttons; the buttons shown or enabled depend on whether there is
 * a session, a ToGo box, admin rights, firmware checks and battery. While resumed, a worker thread
 * asks the server for the folder size, and tapping an action broadcasts a command id to the file
 * list and closes the screen. An inner AsyncTask can delete the folder on the server, register a
 * background delete task and open the background task list.
 */
package com.zendavel.qfilehd.activity.folderdetail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qfilehd.activity.nasfilelist.BaseFileListFragment;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * currentFile and mListItemIndex are static, so every instance shares them. A later setFileItem or
 * setListItemIndex call changes the item that an already open screen acts on.
 */
public class FolderDetail extends CommonActivity {
    /**
     * These are tag values stored on the action buttons by setLayout and read back in
     * onButtonClickListener. They differ from the command ids sent in the broadcast; for example,
     * EVENT_RENAME 1 is sent as 5.
     */
    private final int EVENT_OPEN = 0;
    private final int EVENT_RENAME = 1;
    private final int EVENT_COPY = 2;
    private final int EVENT_MOVE = 3;
    private final int EVENT_DELETE = 4;
    private final int EVENT_ZIP = 5;
    private final int EVENT_SHARE_LINK = 6;

    private static int mListItemIndex;
    private static FileItem currentFile;
    /**
     * This stays null when the intent has no "session" extra. init then uses the local button set,
     * and onResume never starts the size query.
     */
    private QCL_Session mSession = null;
    /**
     * This is the folder that contains the item, and the worker thread passes it to getFolderSize
     * as the parent path.
     */
    private String mFilePath;
    private String mFilename, mFiletype;

    /**
     * This holds the size worker started in onResume and dropped in onPause; only one reference is
     * kept at a time.
     */
    private Thread mComputeSizeThread = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);

        Intent intent = getIntent();
        if (intent != null) {
            mSession = (QCL_Session) intent.getParcelableExtra("session");
        }

        // init dereferences the static currentFile. If it was never set, for example after the
        // process was recreated, the screen is closed.
        if (currentFile == null) {
            finish();
            return;
        }
        // A NullPointerException from a missing view or field is logged, which leaves the screen
        // partly filled instead of crashing it.
        try {
            init();
            setLayout();
        }
        catch (NullPointerException e) {
            DebugLog.log("NullPointerException!!! WTF!!!");
            DebugLog.log(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSession != null) {
            // The folder size is only requested when the session firmware passes the 4.0.0 check;
            // otherwise the size text is never written.
            if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                // Each resume starts a new query, so the size is fetched again after returning to
                // this screen.
                startComputeSizeThread();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also clears the worker reference, so the next onResume begins from an empty slot.
        stopComputeSizeThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list row index set here is sent back with every command, so the list knows which row the
     * command applies to.
     */
    public static void setListItemIndex(int nListIndex) {
        mListItemIndex = nListIndex;
    }

    private int getListItemIndex() {
        return mListItemIndex;
    }

    /**
     * This must be non-null before launch, because onCreate closes the screen when currentFile is
     * null.
     */
    public static void setFileItem(FileItem f) {
        FolderDetail.currentFile = f;
    }

    public FileItem getFileItem() {
        return currentFile;
    }

    private void init() {
        mFilename = currentFile.getName();
        mFiletype = currentFile.getType();
        DebugLog.log("mFilename: " + mFilename);
        DebugLog.log("mFiletype: " + mFiletype);

        DebugLog.log("currentFile.getSize(): " + currentFile.getSize());

        String createTime = currentFile.getTime();

        // The search path takes precedence when it is non-empty. Example: with current folder
        // "/Public" and search path "/Public/A", mFilePath becomes "/Public/A"; a null or empty
        // search path keeps "/Public".
        mFilePath = CommonResource.getCurrentFolderPath();
        if (currentFile.getSearchPath() != null) {
            if (currentFile.getSearchPath().length() > 0) {
                mFilePath = currentFile.getSearchPath();
            }
        }

        ImageView previewImage = (ImageView) findViewById(R.id.detail_image);
        // The folder icon is always shown, whatever mFiletype holds.
        int resourceID = com.zendavel.media.R.drawable.qbu_ic_filetype_folder;
        previewImage.setBackgroundResource(resourceID);

        ((TextView) findViewById(R.id.file_name_text)).setText(mFilename);
        ((TextView) findViewById(R.id.modify_date_text)).setText(createTime);
        ((TextView) findViewById(R.id.textView_Path)).setText(mFilePath);

        // When SelServer is null, the server name row is hidden instead of being left blank.
        if (SelServer != null) {
            ((TextView) findViewById(R.id.server_name)).setText(SelServer.getName());
        }
        else {
            findViewById(R.id.server_name).setVisibility(View.GONE);
        }
        findViewById(R.id.backButton).setOnClickListener(backEvent);

        // Without a session, only open, rename and delete are made visible. Open gets the top list
        // background and delete the bottom one, and every other button is hidden.
        if (mSession == null) {
            final int[] folderLocalCtrlButton = { R.id.openButton, R.id.renameButton, R.id.copyButton, R.id.moveButton, R.id.deleteButton, R.id.zipButton, R.id.sharelinkButton };
            for (int i = 0; i < folderLocalCtrlButton.length; i++) {
                View backView = (View) findViewById(folderLocalCtrlButton[i]);
                // Buttons absent from the layout are skipped, so a layout without one of them
                // still loads.
                if (backView == null) {
                    continue;
                }
                switch (folderLocalCtrlButton[i]) {
                    case R.id.openButton:
                        backView.setBackgroundResource(R.drawable.file_detail_action_list_top_effect);
                        backView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.renameButton:
                        backView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.deleteButton:
                        backView.setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
                        backView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        backView.setVisibility(View.GONE);
                        break;

                }
            }
        } else {
            // For a ToGo box, zip and share link are disabled here and hidden later in setLayout.
            // Otherwise, once the 4.0.0 firmware check passes, share link is enabled for admins or
            // when the 4.1.0 check also passes. Every other case greys share link out and disables
            // it.
            if (mSession.isToGoBox()) {
                ((Button) findViewById(R.id.zipButton)).setEnabled(false);
                ((Button) findViewById(R.id.sharelinkButton)).setEnabled(false);
            } else if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                if (mSession.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
                    ((Button) findViewById(R.id.sharelinkButton)).setEnabled(true);
                } else {
                    ((Button) findViewById(R.id.sharelinkButton)).setTextColor(Color.GRAY);
                    ((Button) findViewById(R.id.sharelinkButton)).setEnabled(false);
                }
            } else {
                ((Button) findViewById(R.id.sharelinkButton)).setTextColor(Color.GRAY);
                ((Button) findViewById(R.id.sharelinkButton)).setEnabled(false);
            }
        }
    }

    /**
     * This runs after init and can further hide buttons that init set up. Each of the seven
     * buttons gets its EVENT_ tag before its listener, because onButtonClickListener casts the tag
     * to Integer.
     */
    private void setLayout() {
        try {
            findViewById(R.id.openButton).setTag(EVENT_OPEN);
            findViewById(R.id.renameButton).setTag(EVENT_RENAME);
            findViewById(R.id.copyButton).setTag(EVENT_COPY);
            findViewById(R.id.moveButton).setTag(EVENT_MOVE);
            findViewById(R.id.deleteButton).setTag(EVENT_DELETE);
            findViewById(R.id.zipButton).setTag(EVENT_ZIP);
            findViewById(R.id.sharelinkButton).setTag(EVENT_SHARE_LINK);

            // Add Listener
            findViewById(R.id.openButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.renameButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.copyButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.moveButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.deleteButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.zipButton).setOnClickListener(onButtonClickListener);
            findViewById(R.id.sharelinkButton).setOnClickListener(onButtonClickListener);

            findViewById(R.id.openButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.renameButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.copyButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.moveButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.deleteButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.zipButton).setOnTouchListener(layoutTouch);
            findViewById(R.id.sharelinkButton).setOnTouchListener(layoutTouch);

            // The D-pad focus chain starts on open: moving up from open reaches the back button,
            // and open takes focus first.
            findViewById(R.id.openButton).setNextFocusUpId(R.id.backButton);
            findViewById(R.id.openButton).requestFocus();
            if (mSession != null) {
                if (mSession.isToGoBox()) {
                    findViewById(R.id.zipButton).setVisibility(View.GONE);
                    findViewById(R.id.sharelinkButton).setVisibility(View.GONE);

                    // On a ToGo box, admins keep rename, move and delete, with delete as the last
                    // entry. Non-admins lose all three, so copy becomes the last entry and its
                    // down focus goes to the back button.
                    if (mSession.isAdmin()) {
                        findViewById(R.id.renameButton).setVisibility(View.VISIBLE);
                        findViewById(R.id.moveButton).setVisibility(View.VISIBLE);
                        findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);

                        findViewById(R.id.deleteButton).setNextFocusDownId(R.id.backButton);
                        findViewById(R.id.deleteButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
                    } else {
                        findViewById(R.id.renameButton).setVisibility(View.GONE);
                        findViewById(R.id.moveButton).setVisibility(View.GONE);
                        findViewById(R.id.deleteButton).setVisibility(View.GONE);

                        findViewById(R.id.copyButton).setNextFocusDownId(R.id.backButton);
                        findViewById(R.id.copyButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
                    }
                    // The buttons stay as set above only while the server is charging or its
                    // battery reading is above 7. Otherwise move, delete and copy are hidden, and
                    // rename (for admins) or open (for others) gets the matching background.
                    if (mSession.getServer().isCharging() || mSession.getServer().getBattery() > 7) {
                    } else {
                        findViewById(R.id.moveButton).setVisibility(View.GONE);
                        findViewById(R.id.deleteButton).setVisibility(View.GONE);
                        findViewById(R.id.copyButton).setVisibility(View.GONE);
                        if (mSession.isAdmin()) {
                            findViewById(R.id.renameButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
                        } else {
                            findViewById(R.id.openButton).setBackgroundResource(R.drawable.file_detail_action_list_button_effect);
                        }

                    }
                } else {
                    // When the 4.0.0 firmware check fails, zip and share link are hidden. Delete
                    // then becomes the last entry, with down focus going to the back button.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                    } else {
                        findViewById(R.id.deleteButton).setNextFocusDownId(R.id.backButton);
                        findViewById(R.id.deleteButton).setBackgroundResource(R.drawable.file_detail_action_list_down_effect);
                        findViewById(R.id.zipButton).setVisibility(View.GONE);
                        findViewById(R.id.sharelinkButton).setVisibility(View.GONE);
                    }
                }
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
            DebugLog.log("Exception: " + e.getMessage());
        }
    }

    /**
     * The back button closes the screen without sending any command to the list.
     */
    View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            FolderDetail.this.finish();
        }
    };

    /**
     * Any earlier worker is detached first. The new thread shows the "calculating" text, then
     * calls getFolderSize off the main thread. All view updates go through runOnUiThread, because
     * views may only be changed on the main thread.
     */
    private void startComputeSizeThread() {
        stopComputeSizeThread();
        mComputeSizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.file_size_text)).setText(com.zendavel.media.R.string.str_calculating);
                    }
                });

                String bytes = ListController.getFolderSize(mSession, mFilePath, currentFile.getName(), null);
                // A null or empty reply clears the size text. A numeric reply such as "2048" is
                // stored raw on the item, then parsed to 2048 and formatted for display.
                if ((bytes != null) && (bytes.length() > 0)) {
                    // The raw byte string is cached on the shared static FileItem.
                    currentFile.setSize(bytes);
                    long bytesSize = Long.valueOf(bytes);
                    // A negative parsed value clears the text instead of formatting it.
                    if (bytesSize >= 0) {

                        String strBytes = QCL_FileSizeConvert.convertToStringRepresentation(FolderDetail.this, bytesSize).toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.file_size_text)).setText(strBytes);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.file_size_text)).setText("");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.file_size_text)).setText("");
                        }
                    });
                }
            }
        });
        mComputeSizeThread.start();
    }

    /**
     * interrupt is called only on a live thread that has not already been interrupted. The
     * reference is cleared in every case, so a later onResume always creates a new thread.
     */
    private void stopComputeSizeThread() {
        if (mComputeSizeThread != null) {
            if (mComputeSizeThread.isAlive() && !mComputeSizeThread.isInterrupted()) {
                mComputeSizeThread.interrupt();
            }
            mComputeSizeThread = null;
        }
    }

    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Map the button event to the command id sent to the file list
            int nEventId = 0;
            // The tag is the EVENT_ value set in setLayout. Example: the delete button's tag 4 is
            // sent as command id 8. An unknown tag returns without broadcasting or closing the
            // screen.
            switch ((Integer) v.getTag()) {
                case EVENT_OPEN:
                    nEventId = 0;
                    break;
                case EVENT_RENAME:
                    nEventId = 5;
                    break;
                case EVENT_COPY:
                    nEventId = 6;
                    break;
                case EVENT_MOVE:
                    nEventId = 7;
                    break;
                case EVENT_DELETE:
                    nEventId = 8;
                    break;
                case EVENT_ZIP:
                    nEventId = 14;
                    break;
                case EVENT_SHARE_LINK:
                    nEventId = 1;
                    break;
                default:
                    return;
            }

            // The broadcast carries the row index and the command id, and the screen then closes
            // so the list can carry out the command.
            BaseFileListFragment.sendFileDetailCommandBroadcast(FolderDetail.this, true, mListItemIndex, nEventId);
            finish(); // finish FolderDetail Activity
        }
    };

    /**
     * Pressing a button turns its text blue, and lifting or moving the finger restores the default
     * color. Returning false lets the click listener still receive the tap.
     */
    View.OnTouchListener layoutTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    ((Button) v).setTextColor(getResources().getColor(R.drawable.fileDetailTextColor));
                    break;
                case MotionEvent.ACTION_DOWN:
                    ((Button) v).setTextColor(Color.rgb(12, 127, 171));
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * The task deletes mName inside mPath on the server, behind a cancelable progress dialog, and
     * opens the background task list when it finishes.
     */
    public class AsyncDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ProgressDialog mProgressDialog;
        private String mName;
        private String mPath;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();

        public AsyncDeleteTask(String fileName, String serverPath) {
            mName = fileName;
            mPath = serverPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog can be cancelled but not by a touch outside it. If the dialog cannot
                // be shown, the task is cancelled before doInBackground does any work.
                mProgressDialog = ProgressDialog.show(FolderDetail.this, null, getResources().getString(com.zendavel.media.R.string.loading), true, true);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);

                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, including a back press, cancels the task with
                        // interruption.
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                this.cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                // Only status 1 or 6 registers a BackgroundDeleteTask, which is built from the
                // returned pid and state, the source path and a one-name file list. Any other
                // status just returns the result.
                mResult = ListController.deletePath(mSession, mPath, mName, null);
                if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                    // add background task
                    ArrayList<String> fileList = new ArrayList<String>();
                    fileList.add(mName);

                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setSession(mSession)
                            .setStartTime(TimeHelper.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPath)
                            .setFileList(fileList)
                            .setState(mResult).build();

                    BackgroundTaskManager.getInstance().add(task);

                    //dereference cache.
                    CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing() && !FolderDetail.this.isFinishing()) {
                    DebugLog.log("mProgressDialog.dismiss()");
                    mProgressDialog.dismiss();
                }
            }
            super.onCancelled();
        }

        /**
         * The background task list opens whatever status came back, and then this screen closes.
         */
        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing() && !FolderDetail.this.isFinishing()) {
                    DebugLog.log("mProgressDialog.dismiss()");
                    mProgressDialog.dismiss();
                }
            }

            Intent i = new Intent(FolderDetail.this, BackgroundTaskListActivity.class);
            startActivity(i);
            FolderDetail.this.finish();
        }
    }
}
