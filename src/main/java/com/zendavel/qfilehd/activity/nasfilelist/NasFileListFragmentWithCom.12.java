package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.utils.DevTaskTp;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fragment that lists NAS files and runs recover, empty-recycle-bin, delete and eject jobs in
 * AsyncTasks. The session field is shared by all of them: AsyncEjectDiskTask overwrites it from
 * getSession(), and the other tasks use whatever value it holds when they run.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private boolean mCancelClickItemGetDMCListProcess;
    private View.OnClickListener enterRefreshEvent;
    private QCL_Session session = null;

    public class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key on the progress dialog sets the flag, not only Back. Returning false leaves
            // the key unconsumed, so the dialog still handles it normally.
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }

    public class AsyncMultiRecoverTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames, mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private int mMode = 0;
        private Dialog mProgressDialog;

        public AsyncMultiRecoverTask(ArrayList<String> names, ArrayList<String> path, int mode) {
            mNames = names;
            mPaths = path;
            mMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If showing the dialog throws, the task is cancelled, so onPostExecute is skipped
                // and only onCancelled runs.
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Dismissing the dialog, by Back or by onCancelled, cancels the task with
                // interruption. A second cancel(true) after the first has no further effect.
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                // All names are recovered from a single source folder, mPaths.get(0). An empty
                // list throws, the exception is caught, and the default NasDaemonTaskState is
                // returned.
                mResult = ListController.multiRecover(session, mPaths.get(0), mNames, mNames.size(), mMode, null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    // Status 4 means permission denied and 46 means remote folder or permission
                    // error. Any other value except 1 shows the generic failure toast, and 1 shows
                    // nothing.
                    if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else if (mResult.getStatus() != 1) {
                        Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // The list is refreshed on every outcome, including failure. The listener is
                // called with a null view.
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncEmptyRecycleBinTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private String mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private Dialog mProgressDialog;

        public AsyncEmptyRecycleBinTask(String path) {
            mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                // The fragment session is passed as is. If it is null, the exception is logged and
                // the default state is returned.
                mResult = ListController.emptyRecycleBin(session, mPaths, null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else if (mResult.getStatus() != 1) {
                        Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames, mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        /**
         * Cleared by the dialog's dismiss listener to end the status polling loop on older
         * firmware.
         */
        private boolean continueGetStatus = true;
        private Dialog mProgressDialog;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> path) {
            mNames = names;
            mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                        continueGetStatus = false;
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                mResult = ListController.multiDelete(session, mPaths.get(0), mNames, mNames.size(), null);
                // When the firmware passes the check against 4.3.0, the status is read only once.
                // The job is then handed to BackgroundTaskManager, which tracks it from there.
                if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    NasDaemonTaskState stateResult = new NasDaemonTaskState();
                    // A pid of -1 means no daemon job to query, so the status from multiDelete is
                    // kept.
                    if (mResult.getPid() != -1) {
                        stateResult = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                        mResult.setStatus(stateResult.getStatus());
                    }
                    String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                    BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                            .setSession(session)
                            .setStartTime(TimeHelper.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setSourceDisplay(displayPath)
                            .setFileList(mNames)
                            .setState(mResult)
                            .build();
                    BackgroundTaskManager.getInstance().add(pastes);
                } else {
                    NasDaemonTaskState stateResult = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        // This is set just before polling. Only a dismissal that happens while the
                        // loop runs can stop it early.
                        continueGetStatus = true;
                        // Polls with no delay between requests until the daemon reports 2, 4 or 46
                        // or the dialog is dismissed. Any other value, including a failed query,
                        // keeps the loop running.
                        while (continueGetStatus) {
                            stateResult = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                            if (stateResult.getCopying() == 2 || stateResult.getCopying() == 4 || stateResult.getCopying() == 46) {
                                continueGetStatus = false;
                            }
                        }
                    }
                    // Maps the daemon's progress code to a result status: 2 becomes 1 (done), 4
                    // and 46 are kept, and anything else becomes -3. This is skipped when there is
                    // no pid or the last poll returned -1.
                    if (mResult.getPid() != -1 && stateResult.getCopying() != -1) {
                        if (stateResult.getCopying() == 2) {
                            mResult.setStatus(1);
                        } else if (stateResult.getCopying() == 4) {
                            mResult.setStatus(4);
                        } else if (stateResult.getCopying() == 46) {
                            mResult.setStatus(46);
                        } else {
                            mResult.setStatus(-3);
                        }
                    }
                    // Both branches register the same background task. Only a status of 1 or 6
                    // also drops the cached folder listing.
                    if (mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                        String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                        BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setSourceDisplay(displayPath)
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(pastes);
                    } else {
                        String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                        BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setSourceDisplay(displayPath)
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(pastes);
                        // drop the cached listing of the source folder
                        String cacheFolder = mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8");
                        CacheParse.deleteCache(cacheFolder);
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    // Status 1 or 6 means the job was accepted, so the toast says it was added to
                    // the background rather than reporting completion.
                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncEjectDiskTask extends AsyncTask<Void, Void, Boolean> {
        private String mDiskNames;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private Dialog mProgressDialog;

        public AsyncEjectDiskTask(String name) {
            mDiskNames = name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... Params) {
            Boolean Status = false;
            try {
                // Replaces the fragment-wide session, so tasks started afterwards use this one.
                session = getSession();
                if (session != null) {
                    int res1;
                    boolean result;
                    String mDiskValue = CommonResource.getExternalDiskSelect(mDiskNames);
                    // A null, empty or negative disk value ends the task with false. A value that
                    // is not a number makes parseInt throw, and the catch also yields false.
                    if (mDiskValue == null || mDiskValue.isEmpty() || Integer.parseInt(mDiskValue) < 0) {
                        return false;
                    }
                    int convertid = Integer.parseInt(mDiskValue);
                    // Result 1 means the device was removed. Result 0 falls back to the SMB
                    // removal call, and any other value is a failure.
                    res1 = ListController.removeExternalStorageDevice(session, convertid);
                    if (res1 == 0)
                        result = ListController.removeExternalStorageSMBDevice(session, convertid);
                    else if (res1 == 1)
                        result = true;
                    else
                        result = false;
                    Status = result;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return Status;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                // False covers every failure, including a caught exception. Both paths end with a
                // slide-menu refresh, and the cast requires the host activity to be a
                // NasFileListActivity.
                if (result) {
                    ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the slide menu is only refreshed once the user presses
                    // OK.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.unknown_error_and_check_nas);
                    builder.setPositiveButton(com.zendavel.qfile.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    private class EjectBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extras bundle or "devicetype" extra throws here; the exception is
                // caught and logged, and no dialog appears.
                if (intent.getExtras().getString("devicetype").equals("qgenie")) {
                    final String diskname = intent.getExtras().getString("storage");
                    // Without a "storage" extra the broadcast is ignored.
                    if (diskname == null)
                        return;
                    setQgenieInfo();
                    final DevTaskTp getTapTask = new DevTaskTp();
                    // For this device type the eject starts at once, without asking. The dialog
                    // that follows only informs the user.
                    getTapTask.execute(new String[]{"eject", diskname});

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    // "sd" is matched case-insensitively. Every other storage name gets the USB
                    // message.
                    if (diskname.equalsIgnoreCase("sd"))
                        builder.setMessage(com.zendavel.qfile.R.string.eject_message_sd);
                    else
                        builder.setMessage(com.zendavel.qfile.R.string.eject_message_usb);
                    builder.setPositiveButton(com.zendavel.qfile.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                        }
                    });
                    builder.show();
                } else {
                    final String diskname = intent.getExtras().getString("storage");
                    if (diskname == null)
                        return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    // For other device types the eject only runs after the user confirms, and the
                    // disk name fills the message placeholder.
                    builder.setMessage(String.format(getResources().getString(R.string.nas_remove_message_usb), diskname));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncEjectDiskTask task = new AsyncEjectDiskTask(diskname);
                            task.execute();
                        }
                    });

                    // "No" only closes the dialog.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

}
