/*
 * Shows the download queue held by the shared DownloadService as a list. The user can start,
 * overwrite, stop or remove tasks in bulk from the options menu or from a dialog opened by the
 * action-menu button. onResume builds a fresh TransferListItemAdapter over the service's list and
 * registers a download listener; onPause stops the adapter's progress updates and deregisters the
 * listener, so the two must stay paired. Each download event posts to mUpdateTotalHandler, which
 * rewrites the total line and invalidates the menu. Each confirmed bulk action runs on a new
 * thread, and mProcessListener shows a busy dialog while download paths are changed.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.TransferListItemAdapter;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DownloadCenter extends CommonActionBarActivity {
    /**
     * Taken from CommonResource in initMainFrameControl and fetched again in onResume if it is
     * still null; every bulk action checks it for null before use, because it can stay null.
     */
    private DownloadService mService = null;
    private ListView mListView = null;
    private TransferListItemAdapter mAdapter = null;
    private TextView mTextViewTotal = null;
    /**
     * Created lazily by onProcessingStarted and reused after that; the callbacks only dismiss it
     * and never reset it to null.
     */
    private Dialog mProcessDialog = null;


    @Override
    protected int getIdMainContentLayout() {
        return com.zendavel.qfile.R.layout.hd_activity_download_center;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

        mListView = (ListView) findViewById(com.zendavel.qfile.R.id.listView_commonlist);
        mTextViewTotal = (TextView) findViewById(com.zendavel.qfile.R.id.textView_Total);

        // May still be null at this point; onResume retries the lookup.
        mService = CommonResource.getDownloadService();

        findViewById(com.zendavel.qfile.R.id.backButton).setOnClickListener(backEvent);
        findViewById(com.zendavel.qfile.R.id.actionMenuButton).setOnClickListener(actionMenuEvent);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.downloadList);
        }
        return true;
    }

    /**
     * Sends the back key through onKeyDown with a null KeyEvent; if anything on that path
     * dereferences the event, the NullPointerException is caught and the activity simply finishes.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View arg0) {
            try {
                DownloadCenter.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                DownloadCenter.this.finish();
            }
        }
    };

    /**
     * Any failure while building the action menu is logged and then closes the activity instead of
     * leaving the screen half-working.
     */
    private View.OnClickListener actionMenuEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                showActionMenu();
            } catch (Exception e) {
                DebugLog.log(e);
                DownloadCenter.this.finish();
            }

        }
    };

    /**
     * Undoes both registrations made on resume: the adapter's progress refresh and the download
     * listener. Without this, events would keep reaching a paused screen.
     */
    @Override
    protected void onPause() {
        DebugLog.log("onPause() called");
        DebugLog.log("mService.setDownloadCenterActivityOn(false)");
        if (mAdapter != null)
            mAdapter.stopUpdateProgress();
        stopUpdateProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        DebugLog.log("onResume() called");
        // The service may not have existed when the layout was set up, so it is looked up again on
        // every resume.
        if (mService == null) {
            DebugLog.log("Download Service == null");
            mService = CommonResource.getDownloadService();


        }
        // A new adapter is built on every resume so the list reflects the service's current
        // download list. Progress polling starts only while the service reports that it is
        // working.
        if (mService != null && mListView != null) {

            // 2 selects the download mode of the adapter
            mAdapter = new TransferListItemAdapter(this, mService.getDownloadList(), 2, SelServer);


            if (mAdapter != null) {
                if (mService.isWorking()) {
                    mAdapter.startUpdateProgress();
                } else {
                    mAdapter.stopUpdateProgress();
                }

                mListView.setOnItemSelectedListener(serverListOnItemSelected);
                mListView.setItemsCanFocus(true);
                mListView.setAdapter(mAdapter);
                // Row selection is moved only when the download list is non-empty.
                if (mService != null && mService.getDownloadList().size() > 0)
                    mListView.setSelection(1);
            }


        }
        // Runs even when the service or list view is missing, so the total line and listener are
        // always set up; the message posted here refreshes the total at once.
        startUpdateProgress();

        super.onResume();
    }

    /**
     * Makes focus follow the selection, because the rows can hold focus themselves
     * (setItemsCanFocus). The row that had focus is made unfocusable first, then the newly
     * selected row is made focusable and takes focus.
     */
    AdapterView.OnItemSelectedListener serverListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (parent.getFocusedChild() != null)
                parent.getFocusedChild().setFocusable(false);
            if (v != null) {
                v.setFocusable(true);
                v.requestFocus();
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    @Override
    protected void onDestroy() {
        DebugLog.log("onDestroy() called");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.zendavel.qfile.R.menu.activity_download_center_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides every menu item when the total count is null or exactly "0" and shows them all
     * otherwise; for example "3" shows everything. mUpdateTotalHandler invalidates the menu on
     * each download event, so this check runs again whenever the count may change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String downloadTotalCount = CommonResource.getDownloadTotalCount();
        boolean enable = downloadTotalCount != null && !"0".equals(downloadTotalCount);
        for (int i = 0; i < menu.size(); i++) {
            (menu.getItem(i)).setVisible(enable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case com.zendavel.qfile.R.id.action_start_all_incomplete:
                // on mobile data with "wi-fi only" set, ask before forcing the transfer
                if (QCL_NetworkCheck.networkIsAvailable(this) && QCL_NetworkCheck.getConnectiveType() == 3) {
                    // The preference is read with default 0, so an unset value counts as not
                    // wi-fi-only; only the value 1 leads to the forced-transfer prompt.
                    SharedPreferences sp = getSharedPreferences("fujitsunasexplorer_preferences", 0);
                    int wifiOnly = sp.getInt("wifi_only", 0);
                    if (1 == wifiOnly) {
                        showStartAllForce3GConfirm();
                    } else {
                        showStartAllConfirmDB();
                    }
                } else {
                    showStartAllConfirmDB();
                }
                return true;
            case com.zendavel.qfile.R.id.action_overwrite_all_skipped:
                showOverwriteAllSkippedConfirmDB();
                return true;
            case com.zendavel.qfile.R.id.action_stop_all:
                showStopAllConfirmDB();
                return true;
            case com.zendavel.qfile.R.id.action_remove_all:
                showRemoveAllConfirmDB();
                return true;
            case com.zendavel.qfile.R.id.action_remove_completed:
                showRemoveCompleteConfirmDB();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On confirm, a worker thread checks isDownloadFolderPathChanged. If any task's folder
     * differs, it passes the current download path to
     * AlertDialogProcess.changeAllIncompletedTaskDownloadPath, with mProcessListener receiving
     * progress. Otherwise it starts all incomplete tasks directly.
     */
    protected void showStartAllConfirmDB() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_start_all_incomplete);
        b.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The try covers only creating and starting the thread; exceptions thrown inside
                // run() are not caught here.
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null) {
                                if (isDownloadFolderPathChanged()) {
                                    AlertDialogProcess.changeAllIncompletedTaskDownloadPath(DownloadCenter.this,
                                            SystemConfig.getDownloadPath(DownloadCenter.this), SelServer, mService, mProcessListener, true);
                                } else {
                                    mService.startAllIncompletedTasks();
                                }
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();
    }

    /**
     * Returns true as soon as one task's destination folder differs from the configured download
     * path. The folder is rebuilt by splitting on "/" and joining every part except the last, each
     * followed by "/". For example, "/sdcard/Download/a.txt" gives "/sdcard/Download/", so the
     * configured path must have the same trailing slash to match.
     */
    private boolean isDownloadFolderPathChanged() {
        if (mService != null) {
            ArrayList<FileItem> downloadList = mService.getDownloadList();
            String downloadPath = SystemConfig.getDownloadPath(DownloadCenter.this);
            for (FileItem downloadItem : downloadList) {
                // Null entries are skipped rather than counted as changed.
                if (downloadItem != null) {
                    String srcPathArray[] = downloadItem.getDownloadDestPath().split("/");
                    String srcPath = "";
                    for (int loopIndex = 0; loopIndex < srcPathArray.length - 1; loopIndex++) {
                        srcPath += srcPathArray[loopIndex];
                        srcPath += "/";
                    }
                    srcPath = srcPath.trim();
                    // A destination with no "/" leaves no folder part (the loop never runs), so
                    // that task is ignored and does not count as a change.
                    if (!srcPath.equals("")) {
                        if (!downloadPath.equals(srcPath)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Used when mobile data is active and wi-fi-only is set. On confirm it calls the service's
     * force-3G start on a new thread, without the download-path check done in
     * showStartAllConfirmDB.
     */
    protected void showStartAllForce3GConfirm() {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_start_all_incomplete);
        b.setMessage(R.string.str_dialog_message_use_3G);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null)
                                mService.startAllIncompletedTasksForce3G();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();

    }

    /**
     * Same confirm-then-worker-thread pattern; the confirmed action asks the service to start all
     * skipped tasks with overwrite.
     */
    protected void showOverwriteAllSkippedConfirmDB() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_overwrite_all_skipped);
        b.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null)
                                mService.startAllOverwriteSkippedTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();
    }

    /**
     * Confirmation for stopping every task; the service call runs off the UI thread, and nothing
     * is done if the service is null.
     */
    protected void showStopAllConfirmDB() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_stop_all);
        b.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null)
                                mService.stopAllTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();
    }

    /**
     * Confirmation for removing every task, whatever its state; the removal runs on a new thread.
     */
    protected void showRemoveAllConfirmDB() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_remove_all);
        b.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null)
                                mService.removeAllTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();
    }

    /**
     * Confirmation for removing only completed tasks; like the other bulk actions, it is a no-op
     * when the service is null.
     */
    protected void showRemoveCompleteConfirmDB() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.str_remove_completed);
        b.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            if (mService != null)
                                mService.removeAllCompletedTasks();
                        }
                    }).start();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        b.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        b.show();
    }

    /**
     * Builds the dialog only when called on the main thread; from any other thread it silently
     * does nothing. The order of the items fixes the indices used in the switch below: 0 start, 1
     * overwrite, 2 stop, 3 remove all, 4 remove completed.
     */
    private void showActionMenu() {
        if (Looper.myLooper() == Looper.getMainLooper()) {

            CharSequence[] items = {
                    getResources().getString(R.string.str_start_all_incomplete),
                    getResources().getString(R.string.str_overwrite_all_skipped),
                    getResources().getString(R.string.str_stop_all),
                    getResources().getString(R.string.str_remove_all),
                    getResources().getString(R.string.str_remove_completed)};


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // The list dialog is closed before the chosen confirmation dialog opens, so
                    // only one dialog shows at a time.
                    dialog.dismiss();
                    switch (item) {
                        // Same network and wifi_only decision as the start-all item in
                        // onOptionsItemSelected; the two copies must be kept in step.
                        case 0:
                            // on mobile data with "wi-fi only" set, ask before forcing the transfer
                            if (QCL_NetworkCheck.networkIsAvailable(DownloadCenter.this) && QCL_NetworkCheck.getConnectiveType() == 3) {
                                SharedPreferences sp = getSharedPreferences("fujitsunasexplorer_preferences", 0);
                                int wifiOnly = sp.getInt("wifi_only", 0);
                                if (1 == wifiOnly) {
                                    showStartAllForce3GConfirm();
                                } else {
                                    showStartAllConfirmDB();
                                }
                            } else {
                                showStartAllConfirmDB();
                            }
                            break;
                        case 1:
                            showOverwriteAllSkippedConfirmDB();
                            break;
                        case 2:
                            showStopAllConfirmDB();
                            break;
                        case 3:
                            showRemoveAllConfirmDB();
                            break;
                        case 4:
                            showRemoveCompleteConfirmDB();
                            break;
                        default:
                            break;
                    }

                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so
     * handleMessage runs on that thread even when download events arrive from elsewhere. It writes
     * the total as label, comma string, then count, and invalidates the menu so
     * onPrepareOptionsMenu runs again.
     */
    private Handler mUpdateTotalHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mTextViewTotal != null) {
                String totalStr = getString(R.string.str_total_task) + getString(R.string.comma)
                        + CommonResource.getDownloadTotalCount();
                mTextViewTotal.setText(totalStr);
            }

            ActivityCompat.invalidateOptionsMenu(DownloadCenter.this);
        }
    };

    private boolean mStopUpdateProgress = false;

    /**
     * Passes true to setOnDownloadListener for the shared listener, then posts one message so the
     * total is shown at once instead of waiting for the first download event.
     */
    public void startUpdateProgress() {
        CommonResource.setOnDownloadListener(mOnDownloadListener, true);
        mUpdateTotalHandler.sendEmptyMessage(0);
    }

    /**
     * Counterpart of startUpdateProgress: it passes the same listener instance with false.
     */
    public void stopUpdateProgress() {
        CommonResource.setOnDownloadListener(mOnDownloadListener, false);
    }

    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {

        // Ignores mode, task id, result and error code; every event just triggers a refresh of the
        // total through the handler.
        public void onDoanload(int processMode, int tid, int result, int errorCode) {
            mUpdateTotalHandler.sendEmptyMessage(0);
        }

    };
    /**
     * Handed to AlertDialogProcess when download paths are changed. Each callback hops to the UI
     * thread because it may be called from the worker thread started in showStartAllConfirmDB.
     */
    private ItemProcessListenerInterface mProcessListener = new ItemProcessListenerInterface() {
        @Override
        public void onProcessingStarted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is created once and shown again if it has been hidden, so
                        // repeated start calls do not stack dialogs.
                        if (mProcessDialog == null) {
                            mProcessDialog = QBU_DialogManagerV2.showTransparentDialog(DownloadCenter.this, false, true, "");
                        }
                        if (mProcessDialog != null && !mProcessDialog.isShowing()) {
                            mProcessDialog.show();
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
        }

        @Override
        public void onProcessingFailed(FailedReason result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failure only closes the busy dialog; no tasks are started here.
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onProcessingComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Completion just closes the busy dialog.
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();

                    }
                }
            });
        }

        @Override
        public void onProcessingCancelled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();

                    }

                    // Cancelling the path change does not cancel the start: all incomplete tasks
                    // are started anyway.
                    if (mService != null) {
                        mService.startAllIncompletedTasks();
                    }


                }
            });
        }
    };
}
