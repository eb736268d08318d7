package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.LogReporter;
import java.util.ArrayList;

/**
 * Settings screen fragment. It mirrors stored int flags into its switches and shows the dialogs
 * that confirm auto-upload setup and changes to transfer rules.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment{

    SwitchCompat checkBoxAutoLogin, checkBoxShowTransferStatusNotification, checkBoxWifiOnly, checkBoxUseOriginalFilename,
        checkBoxUseOriginalFilenameQGenie, checkBoxDisplayPhotoThumbOnListing, checkBoxShowHiddenFiles, checkBoxShowRecycleBin,
        checkBoxTextMarquee, checkBoxThumbnailUpload, checkBoxViewer360Enable, checkBoxWebDav;
    SharedPreferences preferences, mPreferencesForQGenie;
    LinearLayout linearLayoutWebDav, mLinearLayoutViewer360Enable, mLinearLayoutResetAllWarningMessages;

    /**
     * Read by showDialogTransferRuleChange: 1 applies the overwrite-policy change to download
     * tasks, and any other value applies it to upload tasks.
     */
    private int mOverwritePolicyUpdateMode = 0;
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    /**
     * An empty string means no path has been recorded yet, so the first
     * updateDownloadFolderPathLayout call only records the path and does not move any tasks.
     */
    private String mPrevoiusDownloadFolderPath = "";
    private DownloadService mService = null;
    /**
     * Replaced every time the monitor-folder confirmation dialog is built.
     */
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();

    /**
     * Confirms monitor-folder auto upload: lists the source folders, the destination, the upload
     * rule and a Wi-Fi note. OK may jump to the background task page.
     */
    private void showDialogMonitorFolderAutoUploadSetupSuccess() {
        View view = View.inflate(mActivity, R.layout.hd_widget_moniter_confirm, null);
        // If inflation yields null, no dialog is shown at all.
        if (view == null)
            return;

        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        TextView textViewNote = (TextView) view.findViewById(R.id.linearLayout_noteinfo);
        TextView textViewSourceFolder = (TextView) view.findViewById(R.id.textView_SourceFolder);
        TextView textViewDestinationFolder = (TextView) view.findViewById(R.id.textView_DestinationFolder);
        TextView textViewUploadRule = (TextView) view.findViewById(R.id.textView_uploadrule);
        QCL_Server server = serverController.getMonitorFolderAutoUploadServer();
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.linearLayout_DetailInfo);

        // list the monitored source folders
        mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
        // A null list leaves the source section empty, and the dialog still shows.
        if (mMonitorFolderList != null) {
            for (int i = 0; i < mMonitorFolderList.size(); i++) {
                TextView textFolder = new TextView(mActivity);
                textFolder.setTextColor(getResources().getColor(R.color.color_text_secondary));
                textFolder.setText(mMonitorFolderList.get(i).getFullPath());
                mLayout.addView(textFolder);
            }
        }

        textViewDestinationFolder.setText(CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), server));

        int overwritePolicy = preferences.getInt("monitorfolder_autoupload_upload_rule", 0);
        // Only 0 displays "overwrite"; every other stored value displays "skip".
        boolean isOverwritePolicy = (overwritePolicy == 0);
        textViewUploadRule.setText(isOverwritePolicy ? com.zendavel.media.R.string.rule_overwirte : com.zendavel.media.R.string.rule_skip);

        // A value of 1 means uploads wait for Wi-Fi, so the note tells the user when the upload
        // will start instead of saying it is already running.
        if (CommonResource.getAutoWifiOnlyValue(mActivity) == 1) {
            textViewNote.setText(mActivity.getString(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_note) +
                    mActivity.getString(com.zendavel.media.R.string.str_auto_upload_will_be_active_when_wifi_connect));
        } else {
            textViewNote.setText(mActivity.getString(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_note) +
                    mActivity.getString(com.zendavel.media.R.string.str_auto_upload_is_active_please_note));
        }

        // Any exception while building or showing the dialog is printed and swallowed, so the user
        // sees no dialog and the method still returns normally.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(getString(com.zendavel.media.R.string.setup_completed)).setView(view).setCancelable(false)
                    .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // This is a local read of the named preference file and shadows the
                            // field; the field is not used here.
                            SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                            int autoUploadExistingFile = preferences.getInt("monitorfolder_auto_upload_existing_file", 0);
                            // The background task page opens only when existing files are also
                            // queued. Otherwise OK just closes the dialog.
                            if (autoUploadExistingFile == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("server", mServer);
                                intent.putExtra("bg_task_page_type", 3);
                                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                                // If the task page is already on the back stack, the activities
                                // above it are cleared rather than a second copy being stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // The settings activity is finished only when it hosts this
                                // fragment. Other hosts stay open behind the task page.
                                if (mActivity instanceof GlobalSettingsActivity)
                                    mActivity.finish();
                            }
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms photo auto upload. Unlike the monitor-folder dialog, failures here are not caught.
     */
    private void showDialogAutoUploadSetupSuccess() {
        String message = mActivity.getString(com.zendavel.media.R.string.str_auto_upload_setup_success);

        if (CommonResource.getAutoWifiOnlyValue(mActivity) == 1) {
            message = message + mActivity.getString(com.zendavel.media.R.string.str_auto_upload_will_be_active_when_wifi_connect);
        } else {
            message = message + mActivity.getString(com.zendavel.media.R.string.str_auto_upload_is_active_please_note);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(message).setCancelable(false)
                .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        int autoUploadExistingPhotos = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("photo_auto_upload_existing_photos", 0);
                        int qgenieAutoUploadExistingPhotos = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("qgenie_photo_auto_upload_existing_photos", 0);

                        // Either the photo-sync flag or the QGenie existing-photos flag is enough
                        // to open the task page.
                        if (autoUploadExistingPhotos == 1 || qgenieAutoUploadExistingPhotos == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("server", mServer);
                            intent.putExtra("bg_task_page_type", 3);
                            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            if (mActivity instanceof GlobalSettingsActivity)
                                mActivity.finish();
                        }
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Asks whether the new overwrite policy should also apply to unfinished tasks. "No" leaves
     * queued tasks on their old policy.
     */
    private void showDialogTransferRuleChange() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(com.zendavel.media.R.string.str_transfer_tasks_rule_change_message)
                .setCancelable(false)
                .setPositiveButton(com.zendavel.media.R.string.str_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mOverwritePolicyUpdateMode == 1) {
                            // The update runs off the UI thread. A service that is not running is
                            // skipped without error.
                            new Thread(new Runnable() {
                                public void run() {
                                    DownloadService service = CommonResource.getDownloadService();
                                    if (service != null) {
                                        service.updateAllIncompletedTaskOverwritePolicy();
                                    }
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    UploadService service = CommonResource.getUploadService();
                                    if (service != null) {
                                        service.updateAllIncompletedTaskOverwritePolicy();
                                    }
                                }
                            }).start();

                        }
                    }
                })
                .setNegativeButton(com.zendavel.media.R.string.str_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * True as soon as one configured auto-upload source (QSync, QGenie gallery or monitor folder)
     * is not paused. A null or empty server id counts as not configured, and a missing pause key
     * counts as not paused.
     */
    private boolean isQSyncServiceActive() {
        boolean isActive = false;
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        String serverid_qsync = serverController.getQsyncServerId();
        String serverid_gallery = serverController.getQGenieAutoUploadServerId();
        String serverid_monitorfolder = serverController.getMonitorFolderAutoUploadServerId();

        if (serverid_qsync != null && !serverid_qsync.equals("")) {
            int pause_photo_upload = preferences.getInt("pause_photo_auto_upload", 0);
            if (pause_photo_upload == 0) {
                isActive = true;
                return isActive;
            }
        }

        if (serverid_gallery != null && !serverid_gallery.equals("")) {
            int pause_qgenie_photo_auto_upload = preferences.getInt("pause_qgenie_photo_auto_upload", 0);
            if (pause_qgenie_photo_auto_upload == 0) {
                isActive = true;
                return isActive;
            }
        }

        if (serverid_monitorfolder != null && !serverid_monitorfolder.equals("")) {
            int pause_monitorfolder_upload = preferences.getInt("pause_monitorfolder_auto_upload", 0);
            if (pause_monitorfolder_upload == 0) {
                isActive = true;
                return isActive;
            }
        }
        return isActive;
    }

    /**
     * Applies the current Wi-Fi-only setting to running transfers on a worker thread, then shows a
     * notice. The notice does not wait for the worker to finish.
     */
    private void showDialogWifiOnlyRuleChange() {
        // Read once on the calling thread; the worker uses this value.
        int wifi_only = preferences.getInt("wifi_only", 0);
        new Thread(new Runnable() {
            public void run() {
                UploadService uploadservice = CommonResource.getUploadService();
                DownloadService downloadservice = CommonResource.getDownloadService();
                boolean hasNetwork = QCL_NetworkCheck.networkIsAvailable(mActivity);
                if (wifi_only == 1) {
                    // With Wi-Fi-only set and no network, transfers are left as they are.
                    if (hasNetwork) {
                        int type = QCL_NetworkCheck.getConnectiveType();

                        //	WiFi
                        if (type == 2) {
                            if (uploadservice != null) {
                                uploadservice.startAllIncompletedWifiPausedTasks();
                            }
                            if (downloadservice != null) {
                                downloadservice.startAllIncompletedWifiPausedTasks();
                            }
                        } else {
                            // Wi-Fi-only is set but the connection is not Wi-Fi, so all upload and
                            // download tasks are paused.
                            if (uploadservice != null) {
                                uploadservice.pauseAllTasks();
                            }
                            if (downloadservice != null) {
                                downloadservice.pauseAllTasks();
                            }
                        }
                    }
                } else {
                    // With Wi-Fi-only off, tasks paused for lack of Wi-Fi resume on any available
                    // network.
                    if (hasNetwork) {
                        if (uploadservice != null) {
                            uploadservice.startAllIncompletedWifiPausedTasks();
                        }
                        if (downloadservice != null) {
                            downloadservice.startAllIncompletedWifiPausedTasks();
                        }
                    }
                }
            }
        }).start();
        String message = mActivity.getString(com.zendavel.media.R.string.str_wifi_only_rule_change_message);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(message).setCancelable(false)
                .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Fills the screen from stored preferences. The root view, both preference objects and the
     * switches must be set before this runs. Flags are stored as ints, with 1 meaning on.
     */
    private void init() {
        int defaultvalue = CommonResource.getDownloadFolderSizeDefaultValue();
        int folder_size = preferences.getInt("folder_size", defaultvalue);
        // Replaces the shared server controller. The later dialog and status methods read the
        // controller through ServerRuntimeDataManager. The application context keeps it from
        // holding this activity.
        ServerRuntimeDataManager.setServerController(new QBW_ServerController(getActivity().getApplicationContext()));
        changeForUploads(getLastUploadSelect());
        changeForDownloads(false);
        changeBrowsingPhotoSize(false);
        changeForCopyMove(getLastCopyMoveSelect());

        TextView video_quality = (TextView) mRootView.findViewById(R.id.video_quality_text);
        // Defaults to rule 2 when nothing is stored.
        int video_quality_rule = preferences.getInt("video_quality_rule", 2);
        setVideoQualityString(video_quality, video_quality_rule);

        //	check auto login
        int autologin = preferences.getInt("auto_login", 0);
        if (autologin == 1) {
            checkBoxAutoLogin.setChecked(true);
        } else {
            checkBoxAutoLogin.setChecked(false);
        }
        //	check auto login end

        //	check show transfer status notification
        int shownotification = preferences.getInt("show_transfer_status_notification", 1);
        // Notifications default to shown when the key is absent.
        boolean isShowTransferStatusNotification = (shownotification == 1);
        if (isShowTransferStatusNotification) {
            checkBoxShowTransferStatusNotification.setChecked(true);
        } else {
            checkBoxShowTransferStatusNotification.setChecked(false);
        }
        //	check show transfer status notification end

        //	check wifi only
        int wifiOnly = preferences.getInt("wifi_only", 0);
        if (wifiOnly == 1) {
            checkBoxWifiOnly.setChecked(true);
        } else {
            checkBoxWifiOnly.setChecked(false);
        }
        //	check wifi only end

        //auto upload use original filename for Photo Sync
        int autoUploadUseOringinalFilename = preferences.getInt("photo_upload_use_original_filename", 0);
        if (autoUploadUseOringinalFilename == 1) {
            checkBoxUseOriginalFilename.setChecked(true);
        } else {
            checkBoxUseOriginalFilename.setChecked(false);
        }
        //auto upload use original filename for Photo Sync

        //auto upload use original filename for QGenie
        int autoUploadUseOringinalFilenameQGenie = preferences.getInt("qgenie_photo_upload_use_original_filename", 0);
        if (autoUploadUseOringinalFilenameQGenie == 1) {
            checkBoxUseOriginalFilenameQGenie.setChecked(true);
        } else {
            checkBoxUseOriginalFilenameQGenie.setChecked(false);
        }
        //auto upload use original filename for QGenie

        //display photo thumbnail in file listing
        int displaythumb = preferences.getInt("display_photo_thumb_on_listing", 1);
        // Also updates the process-wide flag, so file listings follow the stored value as soon as
        // this screen loads.
        SystemConfig.DISPLAY_PHOTO_THUMB = displaythumb;
        if (displaythumb == 1) {
            checkBoxDisplayPhotoThumbOnListing.setChecked(true);
        } else {
            checkBoxDisplayPhotoThumbOnListing.setChecked(false);
        }
        //	display photo thumbnail in file listing end

        //show hidden files
        int showhiddenfiles = preferences.getInt("show_hidden_files", 0);
        if (showhiddenfiles == 1) {
            checkBoxShowHiddenFiles.setChecked(true);
        } else {
            checkBoxShowHiddenFiles.setChecked(false);
        }
        //show hidden files end
        //show recyclebin files
        int showrecyclebin = preferences.getInt("hide_recycle_bin", 0);
        // The stored key hides the recycle bin, so the switch is the inverse: 0, which is also the
        // default, shows it checked.
        if (showrecyclebin == 0) {
            checkBoxShowRecycleBin.setChecked(true);
        } else {
            checkBoxShowRecycleBin.setChecked(false);
        }
        //show recyclebin files end

        //text marquee
        int text_marquee = preferences.getInt("filelist_text_marquee", 1);
        if (text_marquee == 1) {
            checkBoxTextMarquee.setChecked(true);
        } else {
            checkBoxTextMarquee.setChecked(false);
        }

        // thumbnail upload
        int thumbnailupload = preferences.getInt("thumbnail_upload", 0);
        if (thumbnailupload == 1)
            checkBoxThumbnailUpload.setChecked(true);
        else
            checkBoxThumbnailUpload.setChecked(false);

        // check show viewer 360 option
        if (QCL_ABI_Helper.isSupported("x86_64")) {
            if (mLinearLayoutViewer360Enable != null)
                mLinearLayoutViewer360Enable.setVisibility(View.GONE);
        } else {
            if (mLinearLayoutViewer360Enable != null)
                mLinearLayoutViewer360Enable.setVisibility(View.VISIBLE);

            int show_viewer360 = preferences.getInt("show_viewer360", 1);
            if (show_viewer360 == 1)
                checkBoxViewer360Enable.setChecked(true);
            else
                checkBoxViewer360Enable.setChecked(false);
        }
        //check show viewer 360 option end

        // hide upload related settings on TAS devices
        if (QCL_BoxServerUtil.isTASDevice()) {
            ((LinearLayout) mRootView.findViewById(R.id.Thumbnail_upload_setting)).setVisibility(View.GONE);
            ((LinearLayout) mRootView.findViewById(R.id.auto_upload_photos_from_photo_gallery_container)).setVisibility(View.GONE);
            ((LinearLayout) mRootView.findViewById(R.id.auto_upload_container)).setVisibility(View.GONE);
            ((LinearLayout) mRootView.findViewById(R.id.wifi_only)).setVisibility(View.GONE);
            ((LinearLayout) mRootView.findViewById(R.id.auto_upload_from_monitor_folder)).setVisibility(View.GONE);
        }

        // WebDAV option is always hidden
        linearLayoutWebDav = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Webdav);
        linearLayoutWebDav.setVisibility(View.GONE);

        if (View.GONE != linearLayoutWebDav.getVisibility()) {
            int webdav = preferences.getInt("webdav_enable", 0);
            SystemConfig.WEBDAV_TURNON = webdav;
            if (webdav == 1) {
                checkBoxWebDav.setChecked(true);
            } else {
                checkBoxWebDav.setChecked(false);
            }
        }

        // hide the debug message option
        ((LinearLayout) mRootView.findViewById(R.id.linearLayout_ShowDebugMessage)).setVisibility(View.GONE);

        // Show flags default to 1 (shown), and QGenie "don't show again" flags default to 0. The
        // reset row appears if any show flag is 0 or any don't-show flag is 1.
        boolean isShowAddWhiteMessagePreference = preferences.getInt("show_add_white_message", 1) != 0;
        boolean isShowRealtimeTranscodeWarningMessagePreference = preferences.getInt("show_realtime_transcode_warning_message", 1) != 0;
        boolean isShowOpenVideoMessagePreference = preferences.getInt("show_open_video_message", 1) != 0;
        boolean isQGenieShowDontShowAgainWifi = mPreferencesForQGenie.getInt("qgenie_dont_show_again_wifi", 0) == 1;
        boolean isQGenieShowDontShowAgainAdmin = mPreferencesForQGenie.getInt("qgenie_dont_show_again_admin", 0) == 1;
        // show the reset option only when some warning message has been turned off
        mLinearLayoutResetAllWarningMessages = (LinearLayout) mRootView.findViewById(R.id.linearLayout_ResetAllWarningMessages);
        if (!isShowRealtimeTranscodeWarningMessagePreference ||
            !isShowOpenVideoMessagePreference ||
            isQGenieShowDontShowAgainWifi ||
            isQGenieShowDontShowAgainAdmin ||
            !isShowAddWhiteMessagePreference) {
            mLinearLayoutResetAllWarningMessages.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
        }

        updateLogUI();
    }

    /**
     * The developer section is shown only when LogReporter allows log reporting in this context.
     */
    private void updateLogUI(){
        ((LinearLayout) mRootView.findViewById(com.zendavel.media.R.id.DevelopLayout)).setVisibility(LogReporter.isShowLogReportUI(getContext()) ? View.VISIBLE : View.GONE);
    }

    private void updateDownloadFolderPathLayout() {
        String downloadPath = SystemConfig.getDownloadPath(mActivity);
        ((TextView) mRootView.findViewById(R.id.textView_DownloadFolderPath)).setText(downloadPath);
        ((TextView) mRootView.findViewById(R.id.textView_DownloadFolderPath)).setSelected(true);

        // Unfinished tasks are moved to the new folder only when an earlier path exists and
        // differs. The first call, or an unchanged path, leaves them alone.
        if (mPrevoiusDownloadFolderPath != null && !mPrevoiusDownloadFolderPath.equals("") && !downloadPath.equals(mPrevoiusDownloadFolderPath)) {
            AlertDialogProcess.changeAllIncompletedTaskDownloadPath(mActivity, downloadPath, mServer, mService, processListener, true);
        }
        // Recorded after the comparison so the next call compares against this path.
        mPrevoiusDownloadFolderPath = downloadPath;

        showDownloadFolderSize();
        int defaultvalue = CommonResource.getDownloadFolderSizeDefaultValue();
        int folder_size = preferences.getInt("folder_size", defaultvalue);
        checkDownloadFolderSelectedSize(folder_size);
    }
}
