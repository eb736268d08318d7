package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTaskManager;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import java.util.ArrayList;

public class GlobalSettingsFragment extends QBU_BaseFragment {
    /**
     * This handler is built without a Looper, so it belongs to the thread that creates the
     * fragment. The worker threads below post to it so that dialog and setting updates run on that
     * thread, not on the worker.
     */
    public Handler updateQNAPAutoUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            resetQNAPAutoUploadSetting();
        }

        ;
    };
    /**
     * Same thread rule as above. The layout is refreshed before the progress dialog is dismissed.
     */
    public Handler updateAutoUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }

        ;
    };

    private View.OnClickListener resetPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            // The tag must be an Integer that picks the setting: 0 is the Qsync server, 1 is
            // QGenie auto upload, 2 is the OpenIn upload server and 3 is the monitor folder. A
            // missing or non-Integer tag throws here, before the controller null check.
            int process = (int) v.getTag();
            if (controller != null) {
                QCL_Server server;
                switch (process) {
                    case 0:
                        server = controller.getQsyncServer();
                        // With no configured server there is nothing to remove, so no dialog is
                        // shown.
                        if (server == null) return;

                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setTitle(server.getName())
                                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Task removal runs on a worker thread while the progress
                                        // dialog is up. The handler dismisses the dialog only
                                        // after removal has finished.
                                        progressDialogShow();
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                QsyncService.removeTasksByServerID(ServerRuntimeDataManager.getServerController().getQsyncServerId(),
                                                        true);
                                                updateQNAPAutoUIHandler.sendEmptyMessage(0);
                                            }
                                        }).start();


                                    }
                                })
                                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .create()
                                .show();

                        break;
                    case 1:
                        server = controller.getQGenieAutoUploadServer();
                        if (server == null) return;

                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setTitle(server.getName())
                                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialogShow();
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                                                // This reads the QGenie server ID before the next
                                                // line blanks it. Swapping the two lines would pass
                                                // the cleared ID to the task removal, and the old
                                                // tasks would stay queued.
                                                QsyncService.removeTasksByServerID(controller.getQGenieAutoUploadServerId(),
                                                        true);
                                                controller.setQGenieAutoUploadServerByServerID("");
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();

                                                // The shared service is stopped only when no other
                                                // auto-upload setting remains, so the other uploads
                                                // keep running.
                                                if (!CommonResource.hasAmyAutoUplodSetting()) {
                                                    Intent intent = new Intent(mActivity, QsyncService.class);
                                                    mActivity.stopService(intent);
                                                }
                                                resetAutoPhotoUploadInfo();
                                                // This resets the folder-selection flag to 0 and
                                                // drops the stored album choices together with the
                                                // in-memory list.
                                                editor.putInt("auto_upload_select_folder_qgenie", 0).commit();
                                                mQgenieAlbumsList.clear();
                                                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
                                                unregisterAllAutoUploadObserver();
                                                // This runs on the worker thread, so the layout
                                                // refresh is posted to the handler instead of being
                                                // done directly.
                                                updateAutoUIHandler.sendEmptyMessage(0);
                                            }
                                        }).start();


                                    }
                                })
                                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .create()
                                .show();
                        break;
                    case 2:
                        server = controller.getOpenInUploadServer();
                        if (server == null) return;

                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setTitle(server.getName())
                                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the stored server ID and a reset flag change here,
                                        // with no task removal. That is why this branch stays on
                                        // the UI thread and shows no progress dialog.
                                        controller.setOpenInUploadServerByServerID("");
                                        preferences.edit().putInt("reset_openin_photo_auto_upload", 1).commit();
                                        updatePhotoAutoUploadLayout();
                                    }
                                })
                                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .create()
                                .show();
                        break;
                    case 3:
                        server = controller.getMonitorFolderAutoUploadServer();
                        if (server == null) return;

                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setTitle(server.getName())
                                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialogShow();
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                                                // This reads the monitor-folder server ID before the
                                                // next line blanks it. Swapping the two lines would
                                                // pass the cleared ID, and the old monitor-folder
                                                // tasks would stay queued.
                                                QsyncService.removeTasksByMonitorServerID(controller.getMonitorFolderAutoUploadServerId(),
                                                        true);
                                                controller.setMonitorFolderUploadServerByServerID("");
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putInt("reset_monitorfolder_auto_upload", 1).commit();

                                                // Same rule as the QGenie branch: the service stops
                                                // only when no auto-upload setting is left.
                                                if (!CommonResource.hasAmyAutoUplodSetting()) {
                                                    {
                                                        Intent intent = new Intent(mActivity, QsyncService.class);
                                                        mActivity.stopService(intent);
                                                    }
                                                }
                                                resetAutoPhotoUploadInfo();
                                                // This resets the monitor-folder selection flag to 0
                                                // and clears both the stored folder list and the
                                                // in-memory one before the monitor data is reset.
                                                editor.putInt("auto_upload_select_monitor_folder", 0).commit();
                                                mMonitorFolderList.clear();
                                                AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(mActivity, 51);
                                                resetMonitorFolderData();
                                                updateAutoUIHandler.sendEmptyMessage(0);
                                            }
                                        }).start();


                                    }
                                })
                                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .create()
                                .show();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private View.OnClickListener pauseresumePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tags follow the reset listener's numbering. Only 0, 1 and 3 have a pause state.
            int process = (int) v.getTag();
            // Holds the new paused state; the notice dialog is shown when upload is not paused.
            boolean isShowDialog = false;
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            switch (process) {
                case 0:
                    // The in-memory state flips first, and the rest of this branch acts on the new
                    // value.
                    mPaused = !mPaused;
                    isShowDialog = mPaused;
                    if (mPaused) {
                        // On pause, incomplete auto-upload tasks for this server are marked
                        // stopped off the UI thread. The preference flag becomes 1 and the button
                        // then offers Resume.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(mActivity, controller.getQsyncServerId(), "auto_upload");
                            }
                        }).start();
                        preferences.edit().putInt("pause_photo_auto_upload", 1).commit();
                        pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_resume));
                    } else {

                        // On resume, the same tasks go back to waiting, the flag becomes 0 and the
                        // button offers Pause.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(mActivity, controller.getQsyncServerId(), "auto_upload");
                            }
                        }).start();
                        preferences.edit().putInt("pause_photo_auto_upload", 0).commit();
                        pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_pause));
                    }
                    break;
                case 1:
                    mQGenieAutoUploadPaused = !mQGenieAutoUploadPaused;
                    isShowDialog = mQGenieAutoUploadPaused;
                    if (mQGenieAutoUploadPaused) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(mActivity, controller.getQGenieAutoUploadServerId(), "auto_upload");
                            }
                        }).start();
                        preferences.edit().putInt("pause_qgenie_photo_auto_upload", 1).commit();
                        pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_resume));
                    } else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(mActivity, controller.getQGenieAutoUploadServerId(), "auto_upload");
                            }
                        }).start();
                        preferences.edit().putInt("pause_qgenie_photo_auto_upload", 0).commit();
                        pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_pause));
                    }
                    break;
                case 3:
                    mMonitorFolderAutoUploadPaused = !mMonitorFolderAutoUploadPaused;
                    isShowDialog = mMonitorFolderAutoUploadPaused;
                    if (mMonitorFolderAutoUploadPaused) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Monitor-folder tasks are matched by the "monitor_folder" type
                                // instead of "auto_upload".
                                QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(mActivity, controller.getMonitorFolderAutoUploadServerId(), "monitor_folder");
                            }
                        }).start();
                        preferences.edit().putInt("pause_monitorfolder_auto_upload", 1).commit();
                        pauseresumeButtonMonitorFolder.setText(getString(com.zendavel.media.R.string.str_resume));
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(mActivity, controller.getMonitorFolderAutoUploadServerId(), "monitor_folder");

                            }
                        }).start();
                        preferences.edit().putInt("pause_monitorfolder_auto_upload", 0).commit();
                        pauseresumeButtonMonitorFolder.setText(getString(com.zendavel.media.R.string.str_pause));
                    }
                    break;
                default:
                    break;
            }
            if (!isShowDialog) {
                try {
                    // A wifi_only value of 1 gives the Wi-Fi notice. Any other value, including
                    // the default 0 when unset, gives the general notice.
                    int wifionly = preferences.getInt("wifi_only", 0);
                    String message = "";
                    if (wifionly == 1) {
                        message = mActivity.getString(com.zendavel.media.R.string.str_auto_upload_will_be_active_when_wifi_connect);
                    } else {
                        message = mActivity.getString(com.zendavel.media.R.string.str_auto_upload_is_active_please_note);
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog popupdialog = builder.create();
                    popupdialog.show();


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
    };
    private View.OnClickListener uploadDetailEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("server", mServer);
            // The page type and the current server go to the task activity as extras.
            intent.putExtra("bg_task_page_type", 3);
            // If the task activity is already in the back stack, CLEAR_TOP closes the activities
            // above it and reuses that instance instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            startActivity(intent);

        }
    };
    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSelectAlbum(0);
        }
    };

    private View.OnClickListener customAutoUplodByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAutoUploadCustomAlbumDlg(0);
        }
    };

    private View.OnClickListener customAutoUplodQGenieByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAutoUploadCustomAlbumDlg(1);
        }
    };

    private View.OnClickListener setupQGeniePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSelectAlbum(1);
        }
    };
    private View.OnClickListener setupMonitorFolderAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeMonitorFolderPath();
        }
    };
    private View.OnClickListener setupShareFromOtherAppEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            if (controller != null) {
                ArrayList<QCL_Server> servers = controller.getServerList();
                // The server chooser opens only when at least one server is saved. With a null
                // controller or an empty list, the tap does nothing.
                if (servers != null && servers.size() > 0) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("server", mServer);
                    // This marks the chooser as opened for the OpenIn upload setting.
                    intent.putExtra("chooseFrom", "OpenIn");
                    intent.putExtra("autoLogin", true);
                    intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                    startActivity(intent);
                }
            }
        }
    };
    private View.OnClickListener doneEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * These are the in-memory pause states, one per setting. They start false, and each toggle
     * writes the matching preference key.
     */
    boolean mPaused = false;
    boolean mQGenieAutoUploadPaused = false;
    boolean mMonitorFolderAutoUploadPaused = false;
    Button pauseresumeButton;
    Button pauseresumeButtonQGenie;
    Button pauseresumeButtonMonitorFolder;
    /**
     * Every listener reads and writes its reset and pause flags through this instance, so it must
     * be set before any of them fires.
     */
    SharedPreferences preferences;
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    /**
     * This list is cleared on the worker thread when the QGenie setting is removed.
     */
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
    /**
     * This list is cleared on the worker thread when the monitor-folder setting is removed.
     */
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<QCL_DeviceAlbumItem>();
}
