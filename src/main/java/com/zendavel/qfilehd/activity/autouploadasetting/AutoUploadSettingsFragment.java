/*
 * Shows and edits the auto-upload settings screen: a photo auto-upload section that targets either
 * a NAS server or the Qgenie server type, a monitor-folder section shown only for the NAS type,
 * and shared switches such as Wi-Fi only, charge only and status-bar hiding. Each setting is
 * stored in SharedPreferences, and onResume redraws the UI from them. A new setup runs through a
 * permission check, checkHasResumeData, source or folder selection, server choice in
 * ChoosePhotoAutoUploadServer and then AutoUploadConfirmActivity. Slow QsyncService calls run on
 * worker threads and report back through Handlers that close the shared progress dialog.
 */
package com.zendavel.qfilehd.activity.autouploadasetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.globalsettings.ChooseSDCardSubFolderDialog;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.component.AlbumDisplayInfo;
import com.zendavel.qfilehd.common.uicomponent.SelectAlbumTwoLineAdapter;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order: onCreate reads the Intent argument, init binds the views and parses that
 * Intent, and onResume acts on pending status values and redraws. Listeners, dialogs, worker
 * threads and Handlers all share the fields below.
 */
public class AutoUploadSettingsFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    /**
     * Set by init only when the Intent carries the SETUP_AUTOUPLOAD action with extras; onResume
     * clears it before running checkAlreadySetupAutoUpload, so the setup prompt runs once and not
     * on every later resume.
     */
    private boolean doSetupAutoUpload = false;
    /**
     * Status value for onResume: store the monitor folder list, open the confirm page with process
     * type 2, and return before the layout refresh.
     */
    public static final int MONITOR_UPLOAD_ALLFILE_CONFIRM_SHOW = 2;
    /**
     * Status value for onResume: store the chosen photo album list and source policy, then open
     * the confirm page with process type 0 for NAS or 1 for the other type.
     */
    public static final int UPLOAD_ALLFILE_CONFIRM_SHOW = 1;
    public static final int UPLOAD_ALLFILE_CONFIRM_NONE = 0;
    /**
     * Public and static, so every instance shares it and code outside this class can set it before
     * this screen resumes; onResume resets it to 0 after acting on 1, 2, 3 or 4.
     */
    public static int mShowUploadAllPhotoConfirmStatus = UPLOAD_ALLFILE_CONFIRM_NONE; //0->none, 1->show confirm dialog, 2->show confirm dialog of monitor folder, 3->auto upload path changed, 4->monitor folder path changed
    /**
     * True when auto_upload_server_type is 0. It selects the NAS preference keys, album list and
     * server getters over the Qgenie ones, and hides the monitor-folder section when false; only
     * init assigns it, so it stays fixed while the view lives.
     */
    private boolean isNASType = true;
    private SharedPreferences preferences;
    /**
     * Shared editor created in init; it is null when no activity was attached, and then the
     * setting methods skip the write but still flip their switches.
     */
    private SharedPreferences.Editor edit = null;
    private SwitchCompat enableAutoUploadBtn = null;
    private SwitchCompat useOrinameAutoUploadBtn = null;
    private SwitchCompat enableMonitorFileBtn = null;
    private SwitchCompat skipDownloadFolderBtn = null;
    private SwitchCompat chargeOnlyBtn = null;
    /**
     * Device albums for the NAS type, first loaded from the database under key 11 and replaced by
     * a media-store scan when the custom album dialog opens. Items with isSelect true are the ones
     * to upload. Cleared when the user picks all content or camera roll.
     */
    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<>();
    /**
     * Same role as mNASAlbumsList for the Qgenie type, with database key 12.
     */
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<>();
    /**
     * Chosen monitor folders, database key 51; replaced by changeMonitorFolderPath and reloaded
     * from the helper by updatePhotoAutoUploadLayout.
     */
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();
    /**
     * Source policy for the NAS type: 1 all content, 2 camera roll, 3 custom albums, which are the
     * values getSelectAlbumString reads back; onResume writes it to auto_upload_select_source_temp
     * before the confirm page opens.
     */
    private int mServerAutoUploadSelectAlbumpolicy = 0;
    private int mQgenieAutoUploadSelectAlbumpolicy = 0;
    /**
     * Server built from the SETUP_AUTOUPLOAD Intent extras. When non-null,
     * gotoChoosePhotoAutoUploadServer passes it instead of mServer. It is cleared when the user
     * declines to replace the existing setup or declines to save the connection.
     */
    private QCL_Server serverSetupAutoUoload = null;
    /**
     * Rows of the custom album dialog in display order; each row keeps its index into
     * mNASAlbumsList or mQgenieAlbumsList so selections can be copied back after sorting.
     */
    private ArrayList<AlbumDisplayInfo> mAlbumsListSort = new ArrayList<>();

    private final static int UPDATE_OVERWRITE_POLICY_UPLOAD = 0;
    private final static int UPDATE_OVERWRITE_POLICY_DOWNLOAD = 1;

    private final static int EVENT_QNAP = 0;
    private final static int EVENT_QGENIE = 1;
    private final static int EVENT_OPENIN = 2;
    private final static int EVENT_MONITORFOLDER = 3;

    private int mCheckAlbumSelectCount = 0;
    /**
     * The album dialog's confirm and cancel buttons dismiss it through this field because
     * the dialog is not cancelable.
     */
    private AlertDialog autoUploadCustomAlertDialog;
    private Button mCheckAlbumPosButton = null;
    /**
     * Mirrors the select-all checkbox. It flips at the end of every checkbox change, including
     * programmatic ones, so the next user tap knows whether to clear or to select every row.
     */
    private boolean mIsSelectAllAlbum = false;
    /**
     * Cleared just before the row listener sets the checkbox in code, so the checkbox listener
     * skips its mass select or clear; that listener sets it back to true.
     */
    private boolean isFromUser = true;
    private SwitchCompat wifiOnlyBtn = null;
    private SwitchCompat hideStatusbarBtn = null;
    private SwitchCompat foregroundServiceBtn = null;
    /**
     * Row picked in whichever single-choice dialog is open. The source dialog and the conflict
     * dialog share it, and each one reseeds it before it is shown.
     */
    private int userSelectItem = 0;
    private TextView autouploadfolderTextViewMonitorFolder;
    private TextView autouploadrulesTextViewMonitorFolder;
    private TextView autouploadselectalbumTextViewMonitorFolderTitle;
    private TextView autouploadselectalbumTextViewMonitorFolder;
    private TextView autouploadserverTextViewMonitorFolder;
    private TextView photoautouploadfolderTextView;
    private TextView photoautouploadselectalbumTextView;
    private TextView photoautouploadserverTextView;
    private TextView photoautouploadruleTextView;
    private Intent mIntent = null;
    private LinearLayout mllAutoUploadSetupNow = null;
    private LinearLayout mllAutoUploadPhotosInfoAll = null;
    private LinearLayout mllMonitorFileAllSetting = null;
    private LinearLayout mllMonitorFileSetupNow = null;
    private LinearLayout mllMonitorFilesInfoAll = null;
    /**
     * Refreshed by checkOverwriteSettingValue from the current servers. The conflict dialog and
     * setFileConflictByString use it to choose the list that includes the rename option.
     */
    private boolean supportAutoUploadRename = false;
    private boolean supportMonitorRename = false;
    /**
     * The one progress dialog shared by all worker steps; progressDialogShow reuses it while it is
     * showing, and progressDialogDismiss sets it to null.
     */
    private Dialog loadingProgressDialog;
    /**
     * Replaced on each checkHasResumeData call. Cancelling the progress dialog cancels it, and the
     * resume worker then drops its result.
     */
    private QBW_CommandResultController mCancelController = null;

    public final static int CHANGE_TYPE_NONE = -1;
    public final static int CHANGE_TYPE_AUTOUPLOAD = 0;
    public final static int CHANGE_TYPE_MONITOR = 1;
    public final static int CHANGE_UPLOADPATH_DIRECT_AUTOUOLOAD = 3;
    public final static int CHANGE_UPLOADPATH_DIRECT_MONITOR = 4;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            // The Intent passed as a fragment argument decides, in init, whether this screen
            // starts a setup for a given server; any error reading it is logged and mIntent stays
            // null.
            Bundle args = getArguments();
            mIntent = args == null ? null : args.getParcelable("Intent");
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Binds views, loads the saved album and monitor-folder lists, sets the switches from
     * preferences and parses the optional setup Intent; it returns true in every path because
     * errors while parsing are caught.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mActivity = getActivity();
        if (mActivity != null) {
            // Installs a fresh controller as the shared one that every later
            // ServerRuntimeDataManager.getServerController call in this class returns.
            ServerRuntimeDataManager.setServerController(new QBW_ServerController(mActivity.getApplicationContext()));
            preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
            if (preferences != null) {
                edit = preferences.edit();
            }
        }
        //Get album list from DB
        mNASAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
        mQgenieAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
        // The helper must first load the monitor folders from the database before
        // getMonitorFolderList(51) can return them; resetMonitorFileUploaEvent removes them under
        // the same key 51.
        AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(mActivity, 51);
        mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
        if (mRootView != null) {
            // Server type 0, also the default, means NAS; any other stored value selects the
            // Qgenie keys and lists.
            isNASType = preferences.getInt("auto_upload_server_type", 0) == 0;
            //Photo auto upload: has setup now
            mllAutoUploadSetupNow = (LinearLayout) mRootView.findViewById(R.id.setupnowFrameLayout);
            //Photo auto upload: has setup complete
            mllAutoUploadPhotosInfoAll = (LinearLayout) mRootView.findViewById(R.id.auto_upload_photos_info_container);
            photoautouploadserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView);
            photoautouploadfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView);
            photoautouploadruleTextView = (TextView) mRootView.findViewById(R.id.upload_rule_text);
            photoautouploadselectalbumTextView = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView);
            //Monitor folder auto upload: all settings
            mllMonitorFileAllSetting = (LinearLayout) mRootView.findViewById(R.id.auto_upload_from_monitor_folder);
            //Monitor folder auto upload: has setup now
            mllMonitorFileSetupNow = (LinearLayout) mRootView.findViewById(R.id.setupnowFrameLayout_monitorfolder);
            //Monitor folder auto upload: has setup complete
            mllMonitorFilesInfoAll = (LinearLayout) mRootView.findViewById(R.id.monitor_file_info_container);
            autouploadfolderTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadfolderTextView_monitorfolder);
            autouploadserverTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadserverTextView_monitorfolder);
            autouploadrulesTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.monitor_upload_rule_text);
            autouploadselectalbumTextViewMonitorFolderTitle = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder_title);
            autouploadselectalbumTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder);
            //check items to enable
            int isEnableAutoUpload = isNASType ? preferences.getInt("pause_photo_auto_upload", 0) : preferences.getInt("pause_qgenie_photo_auto_upload", 0);
            enableAutoUploadBtn = (SwitchCompat) mRootView.findViewById(R.id.enable_auto_upload_Btn);
            // The pause_* preferences store 1 when paused, so a stored 0 (also the default) shows
            // the switch on; for example, a stored 1 leaves enableAutoUploadBtn off.
            enableAutoUploadBtn.setChecked(isEnableAutoUpload == 0);
            useOrinameAutoUploadBtn = (SwitchCompat) mRootView.findViewById(R.id.use_oriname_auto_upload_Btn);
            enableMonitorFileBtn = (SwitchCompat) mRootView.findViewById(R.id.enable_monitor_file_Btn);
            int isEnableMonitorFile = preferences.getInt("pause_monitorfolder_auto_upload", 0);
            enableMonitorFileBtn.setChecked(isEnableMonitorFile == 0);
            skipDownloadFolderBtn = (SwitchCompat) mRootView.findViewById(R.id.skip_download_folder_Btn);
            // When the row exists in this layout, its label puts the app name into the
            // str_skip_download_folder format string.
            if(mRootView.findViewById(R.id.skip_download_folder) != null){
                ((TextView)mRootView.findViewById(R.id.skip_download_folder)).setText(String.format(getString(R.string.str_skip_download_folder), getString(R.string.appName)));
            }
            chargeOnlyBtn = (SwitchCompat) mRootView.findViewById(R.id.auto_upload_charge_only_Btn);
            wifiOnlyBtn = (SwitchCompat) mRootView.findViewById(R.id.wifi_only_Btn);
            hideStatusbarBtn = (SwitchCompat) mRootView.findViewById(R.id.hide_status_Btn);
            foregroundServiceBtn = (SwitchCompat) mRootView.findViewById(R.id.foreground_service_Btn);
            // The Wi-Fi only default comes from CommonResource, so an unset preference can show
            // either state; a stored 1 means Wi-Fi only.
            int wifiOnlySetting = preferences.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(mActivity));
            if(wifiOnlyBtn != null) {
                wifiOnlyBtn.setChecked(wifiOnlySetting == 1);
            }
            int hideStatusbar = preferences.getInt("hide_autoupload_statusbar", 0);
            if(hideStatusbarBtn != null) {
                hideStatusbarBtn.setChecked(hideStatusbar == 1);
            }

            // Stored 1 turns the switch on; the default 0 leaves download-folder files included.
            int skipDownloadFolder = preferences.getInt("skip_downloadfolder", 0);
            if(skipDownloadFolderBtn != null){
                skipDownloadFolderBtn.setChecked(skipDownloadFolder == 1);
            }

            // Stored 1 means upload only while charging; the default 0 leaves the switch off.
            int chargeValue = preferences.getInt("battery_charge_atuo_upload", 0);

            if(chargeOnlyBtn != null){
                chargeOnlyBtn.setChecked(chargeValue == 1);
            }
            // Background upload is not a preference in this class; its state is asked from
            // CommonResource each time, and updateOtherSetting asks again on resume.
            boolean isAutoUploadBackgroundSettingEnable = CommonResource.isAutoUploadBackgroundSettingEnable(getActivity());
            if(foregroundServiceBtn != null){
                foregroundServiceBtn.setChecked(isAutoUploadBackgroundSettingEnable);
            }
                //register item click listener
            int[] listenerResList = {R.id.setupnowFrameLayout, R.id.setupnowFrameLayout_monitorfolder, R.id.remove_auto_upload, R.id.remove_monitor_file,
                    R.id.auto_upload_confilc_rule, R.id.monitor_confilc_rule, R.id.enable_monitor_file,
                    R.id.hide_status_bar, R.id.wifi_only_auto_upload, R.id.skip_download_folder_file,
                    R.id.enable_auto_upload, R.id.use_oriname_auto_upload, R.id.foreground_service_setting, R.id.auto_upload_charge_only_area};
            // Ids missing from this layout return null and are skipped.
            for(int id : listenerResList){
                View view = mRootView.findViewById(id);
                if(view != null){
                    view.setOnClickListener(listItemClickEvent);
                }
            }

        }

        try {
            Intent intent = mIntent;
            // With no Intent argument this call throws, and the catch leaves doSetupAutoUpload and
            // serverSetupAutoUoload as they were.
            String action = intent.getAction();

            //Not setup auto upload now
            doSetupAutoUpload = false;
            serverSetupAutoUoload = null;
            if (action != null) {
                // Only this action with non-null extras starts a setup; the extras are copied one
                // by one into a new QCL_Server.
                if (action.compareTo("com.zendavel.common.intent.action.SETUP_AUTOUPLOAD") == 0) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String server_name = bundle.getString("server_name");
                        String server_host = bundle.getString("server_host");
                        String server_port = bundle.getString("server_port");
                        String username = bundle.getString("username");
                        String password = bundle.getString("password");
                        // use_ssl defaults to "0", while the other string extras come back null
                        // when absent; use_auto_port defaults to true and absent int ports become
                        // 0.
                        String use_ssl = bundle.getString("use_ssl", "0");
                        String remember_password = bundle.getString("remember_password");
                        boolean useAutoPort =  bundle.getBoolean("use_auto_port", true);
                        int lan_port = bundle.getInt("lan_port");
                        int lan_ssl_port = bundle.getInt("lan_ssl_port");
                        int internet_port = bundle.getInt("internet_port");
                        int internet_ssl_port =  bundle.getInt("internet_ssl_port");
                        String user_input_lan_port = bundle.getString("user_input_lan_port");
                        String user_input_internet_port = bundle.getString("user_input_internet_port");
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> lan_list_hash = (HashMap<String, String>) bundle.getSerializable("lan_ip_list");
                        // lan_ip_list is read with an unchecked cast and is null when the extra is
                        // absent; it is passed to setLocalIP as is.
                        String myQnapCloud =  bundle.getString("myqnapcloud");
                        String ddns = bundle.getString("ddns");
                        String external_ip = bundle.getString("external_ip");
                        String mac0 = bundle.getString("mac0");

                        serverSetupAutoUoload = new QCL_Server();

                        serverSetupAutoUoload.setName(server_name);
                        serverSetupAutoUoload.setHost(server_host);
                        serverSetupAutoUoload.setPort(server_port);
                        serverSetupAutoUoload.setUsername(username);
                        serverSetupAutoUoload.setPassword(password);
                        serverSetupAutoUoload.setRememberPassword(remember_password);
                        serverSetupAutoUoload.setInternalHttpPort(lan_port);
                        serverSetupAutoUoload.setInternalHttpsPort(lan_ssl_port);
                        serverSetupAutoUoload.setExternalHttpPort(internet_port);
                        serverSetupAutoUoload.setExternalHttpsPort(internet_ssl_port);
                        serverSetupAutoUoload.setSSL(use_ssl);
                        serverSetupAutoUoload.setMAC0(mac0);
                        serverSetupAutoUoload.setExternalIP(external_ip);
                        serverSetupAutoUoload.setDdnsListString(ddns);
                        serverSetupAutoUoload.setMycloudnas(myQnapCloud);
                        serverSetupAutoUoload.setLocalIP(lan_list_hash);

                        // A host equal to QCL_Server.QTS_HOST marks the server with
                        // setTVRemoteServer(true); a null or empty host skips the check.
                        if( (server_host != null) && !server_host.isEmpty() ){
                            if(server_host.equals(QCL_Server.QTS_HOST)){
                                serverSetupAutoUoload.setTVRemoteServer(true);
                            }
                        }
                        // The user-entered ports and the auto-port flag are what
                        // checkAlreadyHasThisNas compares when it looks for an already saved copy
                        // of this server.
                        serverSetupAutoUoload.setUserInputInternalPort(user_input_lan_port);
                        serverSetupAutoUoload.setUserInputExternalPort(user_input_internet_port);
                        serverSetupAutoUoload.setUseAutoPort(useAutoPort);
                        //Setup auto upload now
                        doSetupAutoUpload = true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return true;
    }

    /**
     * Refreshes the rename-support flags for the photo and monitor-folder servers. When a
     * configured server has no destination path yet, it makes that server's info row clickable so
     * listItemClickEvent opens the destination picker. It must run before
     * updatePhotoAutoUploadLayout, which passes these flags on; a server that is not set keeps its
     * previous flag.
     */
    private void checkOverwriteSettingValue() {
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        QCL_Server autoUploadServer = null;
        if (isNASType) {
            // The NAS type reads the Qsync server and the other type the Qgenie server, the same
            // choice made in every photo code path here.
            autoUploadServer = controller.getQsyncServer();
        } else {
            autoUploadServer = controller.getQGenieAutoUploadServer();
        }
        if (autoUploadServer != null) {
            String displayPath = CommonResource.getDisplayPhotoAutoUploadPath(getActivity(), autoUploadServer);
            if(displayPath == null || displayPath.isEmpty()){
                View view = mRootView.findViewById(R.id.info_auto_upload);
                if(view != null){
                    view.setOnClickListener(listItemClickEvent);
                }
            }
            supportAutoUploadRename = CommonResource.supportRename(autoUploadServer);
        }
        // The same local is reused for the monitor-folder server, which is checked for both server
        // types.
        autoUploadServer = controller.getMonitorFolderAutoUploadServer();
        if (autoUploadServer != null) {
            String displayPath = CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), autoUploadServer);
            if(displayPath == null || displayPath.isEmpty()){
                View view = mRootView.findViewById(R.id.info_monitor_file);
                if(view != null){
                    view.setOnClickListener(listItemClickEvent);
                }
            }
            supportMonitorRename = CommonResource.supportRename(autoUploadServer);
        }
    }


    /**
     * Tells the user that uploads resume, worded by the stored Wi-Fi only value: 1 says upload
     * waits for Wi-Fi, anything else says it is active now. The dialog is not cancelable, and any
     * failure is only printed.
     */
    private void showUploadActiveMessage() {
        try {
            String message = "";
            int wifiOnlySetting = preferences.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(mActivity));
            if (wifiOnlySetting == 1) {
                message = mActivity.getString(R.string.str_auto_upload_will_be_active_when_wifi_connect);
            } else {
                message = mActivity.getString(R.string.str_auto_upload_is_active_please_note);
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog warningDialog;
            warningDialog = alertDialog.create();
            warningDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the monitor-folder pause from a row tap. If the switch was on, incomplete
     * monitor_folder tasks become stopped, 1 is stored and the switch turns off. If it was off,
     * tasks become waiting, 0 is stored, the switch turns on and the active message appears. The
     * progress dialog stays up until the worker posts to dismissDialogHandler.
     */
    private void changeMonitorFileSetting() {
        // enable is the switch state before the tap, and it is also the new pause value: on (1)
        // becomes paused (1).
        int enable = enableMonitorFileBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        if (enable == 1) {
            progressDialogShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The server id is read inside the worker at run time, from the shared
                    // controller.
                    QsyncService.setAllIncompletedTaskToStoppedByServer(serverController.getMonitorFolderAutoUploadServerId(), "monitor_folder");
                    dismissDialogHandler.sendEmptyMessage(0);

                }
            }).start();
        } else {
            progressDialogShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QsyncService.setAllIncompletedTaskToWaitingByServer(serverController.getMonitorFolderAutoUploadServerId(), "monitor_folder");
                    dismissDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        // isPause is 0 when enable is 1, so this sets the opposite of the state read above.
        enableMonitorFileBtn.setChecked(isPause != 1 ? false : true);
        if (edit != null) {
            // Committed synchronously so the stored pause flag is current before the confirmation
            // dialog appears.
            edit.putInt("pause_monitorfolder_auto_upload", enable);
            edit.commit();
        }
        if (enable == 0) {
            showUploadActiveMessage();
        }
    }

    /**
     * Toggles the original-file-name option for the current server type. The stored value equals
     * the new switch state: an off switch stores 1 and turns on, which updatePhotoAutoUploadLayout
     * reads back as checked.
     */
    private void changeUseOrgNameSetting() {
        int enable = useOrinameAutoUploadBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        if (edit != null) {
            if (isNASType) {
                edit.putInt("photo_upload_use_original_filename", isPause);
            } else {
                edit.putInt("qgenie_photo_upload_use_original_filename", isPause);
            }
            edit.commit();
        }
        useOrinameAutoUploadBtn.setChecked((isPause == 1 ? true : false));
    }

    /**
     * Same toggle as changeMonitorFileSetting, but for photo auto upload, using the NAS or Qgenie
     * server id and pause key; pausing stops incomplete auto_upload tasks, and resuming puts them
     * back to waiting.
     */
    private void changeEnableAutoUploadSetting() {
        int enable = enableAutoUploadBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        // Captured as final before the thread starts, so the worker uses the id of the server type
        // at tap time.
        final String serverID = isNASType ? serverController.getQsyncServerId() : serverController.getQGenieAutoUploadServerId();

        if (enable == 1) {
            progressDialogShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QsyncService.setAllIncompletedTaskToStoppedByServer(serverID, "auto_upload");
                    dismissDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            progressDialogShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QsyncService.setAllIncompletedTaskToWaitingByServer(serverID, "auto_upload");
                    dismissDialogHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        if (edit != null) {
            if (isNASType) {
                // The key differs per server type, so pausing one type's upload leaves the other
                // type's flag untouched.
                edit.putInt("pause_photo_auto_upload", enable);
            } else {
                edit.putInt("pause_qgenie_photo_auto_upload", enable);
            }
            edit.commit();
        }
        enableAutoUploadBtn.setChecked((isPause == 1 ? true : false));
        if (enable == 0) {
            showUploadActiveMessage();
        }
    }

    /**
     * Toggles Wi-Fi only. The new switch state is stored as 1 or 0 and committed before
     * showDialogWifiOnlyRuleChange, which reads the value back from preferences.
     */
    private void changeWifiOnlySetting() {
        int enable = wifiOnlyBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        if (edit != null) {
            edit.putInt("wifi_only_atuo_upload", isPause);
            edit.commit();
        }
        wifiOnlyBtn.setChecked((isPause == 1 ? true : false));
        showDialogWifiOnlyRuleChange();
    }

    /**
     * Applies the new Wi-Fi only rule to running tasks on a worker thread and shows a notice at
     * once. With the rule on and a network available, tasks pause when getConnectiveType is not 2,
     * and Wi-Fi-only failures restart when it is 2. With the rule off, those failures restart
     * whenever a network is available. Nothing changes when there is no network or QsyncService is
     * not ready.
     */
    private void showDialogWifiOnlyRuleChange() {
        int wifiOnlySetting = preferences.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(mActivity));
        // Copied into a final local so the worker and the message below use the same value.
        final int wifiOnly = wifiOnlySetting;
        progressDialogShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bIsNetService = QCL_NetworkCheck.networkIsAvailable(mActivity);
                if (wifiOnly == 1) {
                    if (bIsNetService) {
                        if (QCL_NetworkCheck.getConnectiveType() != 2) {
                            if(QsyncService.isReady()) {
                                QsyncService.pauseAllTasks();
                            }
                        } else{
                            if(QsyncService.isReady()) {
                                QsyncService.startAllWifiOnlyFailedTasks();
                            }
                        }
                    }
                } else {
                    if (bIsNetService) {
                        if(QsyncService.isReady()) {
                            QsyncService.startAllWifiOnlyFailedTasks();
                        }
                    }
                }

                dismissDialogHandler.sendEmptyMessage(0);
            }
        }).start();
        String strMsg = mActivity.getString(R.string.str_wifi_only_rule_change_message);
        // The extra line is added only while the sync service is active, so users with no running
        // upload see just the rule-change text.
        boolean isQSyncServiceActive = CommonResource.isQSyncServiceActive(mActivity);
        if (wifiOnly == 1) {
            if (isQSyncServiceActive) {
                strMsg += "\r\n";
                strMsg += mActivity.getString(R.string.str_auto_upload_will_be_active_when_wifi_connect);
            }
        } else {
            if (isQSyncServiceActive) {
                strMsg += "\r\n";
                strMsg += mActivity.getString(R.string.str_auto_upload_is_active_please_note);
            }
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage(strMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog warningDialog;
        warningDialog = alertDialog.create();
        warningDialog.show();
    }

    /**
     * Works like the Wi-Fi only handler: with charge only on, tasks pause when the device is not
     * charging, and charge-only failures restart when it is; with charge only off, those failures
     * restart. The notice appears at once while the worker runs.
     */
    private void showDialogChargeOnlyRuleChange() {
        // Read back after chargeOnlySetting committed the new value, so this is already the
        // toggled setting.
        final int chargeOnly = preferences.getInt("battery_charge_atuo_upload", 0);
        progressDialogShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chargeOnly == 1) {
                    if (!CommonResource.isChargingForAutoUpload()) {
                        if(QsyncService.isReady()) {
                            QsyncService.pauseAllTasks();
                        }
                    } else{
                        if(QsyncService.isReady()) {
                            QsyncService.startAllChargeOnlyFailedTasks();
                        }
                    }
                } else {
                    if(QsyncService.isReady()) {
                        QsyncService.startAllChargeOnlyFailedTasks();
                    }
                }
                dismissDialogHandler.sendEmptyMessage(0);
            }
        }).start();
        String strMsg = mActivity.getString(R.string.str_wifi_only_rule_change_message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage(strMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog warningDialog;
        warningDialog = alertDialog.create();
        warningDialog.show();
    }


    /**
     * Below Android M, the background-upload option is a stored flag: turning it on needs
     * confirmation, turning it off is immediate, and in both cases QsyncService is stopped and
     * started again on a worker thread. From M on, a battery whitelist prompt appears instead,
     * whose message and button follow the state isAutoUploadBackgroundSettingEnable reports now;
     * the switch is not changed there and is resynced by updateOtherSetting on resume.
     */
    private void foregroundServiceSetting(){

        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Toggle value: 1 when the switch was off, meaning the tap asks to enable.
            final int isEnable = foregroundServiceBtn.isChecked() == true ? 0 : 1;
            if(isEnable == 1){
                //ask for confirmation before enabling
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                String message = String.format(getString(R.string.str_notify_user_enable_auto_upload), getString(R.string.str_background_upload));
                alertDialog.setTitle(R.string.str_background_upload);
                alertDialog.setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (edit != null) {
                                    // The flag is stored only on confirm, so cancelling leaves the
                                    // old setting and the service untouched.
                                    edit.putInt("auto_upload_foreground_service", isEnable);
                                    edit.commit();
                                }
                                foregroundServiceBtn.setChecked((isEnable == 1 ? true : false));

                                //restart qsync
                                try{
                                    // Stop and start run off the UI thread, in that order, so the
                                    // started service reads the new flag.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, QsyncService.class);
                                            mActivity.stopService(intent);
                                            CommonResource.startQsyncService(getActivity());
                                        }
                                    }).start();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Cancel sets the switch from the real setting again, so it
                                // matches what is stored.
                                boolean isAutoUploadBackgroundSettingEnable = CommonResource.isAutoUploadBackgroundSettingEnable(getActivity());
                                if(foregroundServiceBtn != null){
                                    foregroundServiceBtn.setChecked(isAutoUploadBackgroundSettingEnable);
                                }

                            }
                        }).show();
            }else{
                //disable
                if (edit != null) {
                    // Disabling needs no confirmation; the value written is 0 because isEnable is
                    // 0 on this path.
                    edit.putInt("auto_upload_foreground_service", isEnable);
                    edit.commit();
                }
                foregroundServiceBtn.setChecked((isEnable == 1 ? true : false));

                //restart qsync
                try{
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, QsyncService.class);
                            mActivity.stopService(intent);
                            CommonResource.startQsyncService(getActivity());
                        }
                    }).start();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }else{

            // The prompt's text and button are picked from the state read now, before any change.
            boolean isAutoUploadBackgroundSettingEnable = CommonResource.isAutoUploadBackgroundSettingEnable(getActivity());
            String message = isAutoUploadBackgroundSettingEnable == true ? String.format(getString(R.string.str_background_upload_add_white_list), getString(R.string.appName)) : String.format(getString(R.string.str_background_upload_remove_white_list), getString(R.string.appName));
            String buttonText = isAutoUploadBackgroundSettingEnable == true ? getString(R.string.str_add_white_list) : getString(R.string.str_remove_white_list);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.str_background_upload);
            alertDialog.setMessage(message).setCancelable(false).setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            try {
                                // The result of the whitelist request is not read here;
                                // updateOtherSetting refreshes the switch when the user comes back
                                // and onResume runs.
                                CommonResource.requestToBatteryWhiteList(getActivity());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    boolean isAutoUploadBackgroundSettingEnable = CommonResource.isAutoUploadBackgroundSettingEnable(getActivity());
                    if(foregroundServiceBtn != null){
                        foregroundServiceBtn.setChecked(isAutoUploadBackgroundSettingEnable);
                    }
                }
            }).show();
        }

    }

    /**
     * Shows the shared non-cancelable progress dialog, or returns at once when it is already
     * showing, so nested callers share one dialog; a stale non-showing instance is dismissed
     * first. The dialog is not shown while the activity is finishing. Any exception is logged.
     */
    public void progressDialogShow() {
        try {
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                return;
            } else {
                progressDialogDismiss();
            }
            // A new transparent dialog each time; the old one was already dismissed above.
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(getActivity(), false, true ,"");
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity().isFinishing() == false) {
                loadingProgressDialog.show();
            }
            // Attached after show; a cancel also cancels mCancelController, so a pending resume
            // check stops.
            loadingProgressDialog.setOnCancelListener(dialogOnCancelListener);

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Cancels the current resume-check controller if one exists, logs, and closes the dialog.
     */
    private DialogInterface.OnCancelListener dialogOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if(mCancelController != null){
                mCancelController.cancel();
            }
            DebugLog.log("dialogOnCancelListener");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    /**
     * Does nothing while the activity is finishing, leaving the field set; otherwise it dismisses
     * the dialog and clears the field so the next progressDialogShow builds a new one.
     */
    public void progressDialogDismiss() {
        if (loadingProgressDialog != null && getActivity().isFinishing() == false) {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    /**
     * Stores the toggled hide flag (1 hides) and tells the host activity, which must implement
     * IDrawerSetInfo or the cast throws, to show the status only when the switch is now off.
     */
    private void hideStatusBarSetting() {
        int enable = hideStatusbarBtn.isChecked() == true ? 0 : 1;
        if (edit != null) {
            edit.putInt("hide_autoupload_statusbar", enable);
            edit.commit();
        }
        hideStatusbarBtn.setChecked((enable == 1 ? true : false));
        if (mActivity != null) {
            ((IDrawerSetInfo) mActivity).enableAutoUploadStatus(!hideStatusbarBtn.isChecked());
        }
    }

    /**
     * Toggles skip_downloadfolder, storing the new switch state as 1 or 0.
     */
    private void skipDownloadFilderSetting() {
        int enable = skipDownloadFolderBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        if (edit != null) {
            edit.putInt("skip_downloadfolder", isPause);
            edit.commit();
        }
        skipDownloadFolderBtn.setChecked((isPause == 1 ? true : false));
    }

    /**
     * Toggles charge only and commits the new value before showDialogChargeOnlyRuleChange reads it
     * back.
     */
    private void chargeOnlySetting() {
        int enable = chargeOnlyBtn.isChecked() == true ? 1 : 0;
        int isPause = enable == 1 ? 0 : 1;
        if (edit != null) {
            edit.putInt("battery_charge_atuo_upload", isPause);
            edit.commit();
        }
        chargeOnlyBtn.setChecked((isPause == 1 ? true : false));
        showDialogChargeOnlyRuleChange();
    }

    /**
     * Opens the folder picker at "/". When at least one folder is chosen, it replaces
     * mMonitorFolderList with one item per path, named by CommonResource.getFileName of the path,
     * and moves to server choice. A null or empty choice keeps the old list and goes no further.
     */
    private void changeMonitorFolderPath() {
        //only support sdcard
        ChooseSDCardSubFolderDialog.showWithStoragePermission(mActivity, "/", new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder( List<String> chooseFolders) {
                if(chooseFolders != null && chooseFolders.size() != 0){
                    mMonitorFolderList.clear();
                    for(int i = 0; i < chooseFolders.size();i++){
                        QCL_DeviceAlbumItem displayItem = new QCL_DeviceAlbumItem();
                        displayItem.setFullPath(chooseFolders.get(i));
                        displayItem.setAlbumName(CommonResource.getFileName(chooseFolders.get(i)));
                        mMonitorFolderList.add(displayItem);
                    }
                    //go to choose monitor folder server
                    gotoChooseMonitorFolderAutoUploadServer();
                }
            }
        });
    }

    /**
     * Method for jump to the activity of choose monitor folder auto upload server
     */
    private void gotoChooseMonitorFolderAutoUploadServer() {
        // Opens the server chooser for a monitor folder only when at least one server is saved;
        // with none, the call does nothing.
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        if (controller != null) {
            ArrayList<QCL_Server> serverList = controller.getServerList();
            if (serverList != null && serverList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("chooseFrom", "MonitorFolder");
                // CLEAR_TOP reuses a chooser already in the task and finishes the activities above
                // it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("autoLogin", true);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Entry point for every setup. updatePolicy is 1 for NAS photos, 2 for Qgenie photos and 3 for
     * monitor folders. Without a network it only shows a toast. When saved settings exist, it asks
     * whether to apply them: yes runs CommonResource.isResumable on a worker thread, while no, or
     * no saved data, goes to startSetupNormalCase.
     */
    private void checkHasResumeData(final int updatePolicy) {
        if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
            Toast.makeText(getActivity(), R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        // A new controller per call, so cancelling one check cannot affect a later one.
        mCancelController = new QBW_CommandResultController();
        if (CommonResource.checkHasResumeData(getActivity(), updatePolicy)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.str_welcom_back);
            builder.setMessage(R.string.str_would_you_like_to_apply_the_setting);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    progressDialogShow();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Read into a local so the check and the cancel test use the same
                                // controller, even if a later call replaces the field.
                                QBW_CommandResultController  checkController = mCancelController;
                                final int isResumable = CommonResource.isResumable(getActivity(),updatePolicy, checkController);
                                progressDialogDismiss();
                                // After a cancel the worker returns silently: no error dialog and
                                // no setup step follow.
                                if(checkController.isCancelled()){
                                    return;
                                }
                                // Codes 1, 2 and 3 show an error and then fall back to normal
                                // setup once the user confirms or cancels: 1 means server setting
                                // not found, 2 source not found, and 3 gets the generic
                                // destination-check message. 999 means the saved data can be
                                // applied; any other code goes straight to normal setup.
                                if ((isResumable == 1) || (isResumable == 2) || (isResumable == 3)) {
                                    // The error dialog is built on the UI thread because this code
                                    // runs on the worker.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String message = getActivity().getResources().getString(R.string.str_failed_to_check_destination);
                                                if (isResumable == 1) {
                                                    message = getActivity().getResources().getString(R.string.str_server_setting_not_found);
                                                }else if (isResumable == 2) {
                                                    message = getActivity().getResources().getString(R.string.str_source_not_found);
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                                builder.setMessage(message);
                                                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        startSetupNormalCase(updatePolicy);
                                                    }
                                                });
                                                AlertDialog alertDialog = builder.create();
                                                // Tapping outside also cancels the dialog, and the
                                                // cancel listener takes the same normal-setup path
                                                // as the button.
                                                alertDialog.setCanceledOnTouchOutside(true);
                                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        startSetupNormalCase(updatePolicy);
                                                    }
                                                });
                                                alertDialog.show();
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else if (isResumable == 999) {
                                    // Policies 1 and 2 are photo setups, so they resume through
                                    // the photo handler, and 3 goes to the monitor-folder handler;
                                    // Handlers are used because this still runs on the worker
                                    // thread.
                                    if (updatePolicy == 1 || updatePolicy == 2) {
                                        setupAutoUploadResumeUIHandler.sendEmptyMessage(0);
                                    } else {
                                        setupMonitorFolderResumeUIHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    startSetupNormalCase(updatePolicy);
                                }
                            }
                        }).start();
                }
            });
            // Declining the saved settings continues with a fresh setup of the same kind.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startSetupNormalCase(updatePolicy);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();
        } else {
            startSetupNormalCase(updatePolicy);
        }
    }

    /**
     * Posts to a Handler instead of touching the UI directly, because the worker thread in
     * checkHasResumeData also calls it; 1 or 2 opens source selection, and anything else opens the
     * monitor folder picker.
     */
    private void startSetupNormalCase(int updatePolicy) {
        if ((updatePolicy == 1) || (updatePolicy == 2)) {
            setupAutoUploadUIHandler.sendEmptyMessage(0);
        } else {
            setupMonitorFolderUIHandler.sendEmptyMessage(0);
        }
    }

	/*Setup Auto upload: Step1 choose an album*/
	/*Setup Monitor folder auto upload : Step1  choose a folder*/

    /**
     * Method for pop-up the dialog to select an album or folder on mobile when the action of auto upload
     */
    private void showAutoUploadSelectAlbum() {
        // Runs on the UI thread because setupAutoUploadUIHandler may call it after a worker step.
        // The picked row maps to policy row+1. Row 0 (all content, 1) and row 1 (camera roll, 2)
        // clear the album list and go to server choice. Row 2 stores 3 and opens the custom album
        // dialog.
        try {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int userSelectItemDefault = 0;
                        // Reset each time, so an earlier choice does not carry over into a dialog
                        // closed with OK without a tap.
                        userSelectItem = userSelectItemDefault;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.select_source);
                        builder.setSingleChoiceItems(R.array.autouplod_source_lists, userSelectItemDefault, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int seleted) {
                                userSelectItem = seleted;
                            }
                        });

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (isNASType) {
                                    // Stored only for the current server type; onResume writes it
                                    // to auto_upload_select_source_temp when the confirm page
                                    // opens.
                                    mServerAutoUploadSelectAlbumpolicy = userSelectItem + 1;
                                } else {
                                    mQgenieAutoUploadSelectAlbumpolicy = userSelectItem + 1;
                                }

                                //check if select all content (item 0) or camera roll (item 1)
                                if(userSelectItem ==  userSelectItemDefault || userSelectItem == (userSelectItemDefault + 1)){
                                    //go to upload
                                    if (isNASType) {
                                        mNASAlbumsList.clear();
                                        //Go to step3: choose a server for auto upload
                                        gotoChoosePhotoAutoUploadServer();
                                    } else {
                                        mQgenieAlbumsList.clear();
                                        //Go to step3: choose a QGenie for auto upload
                                        gotoChoosePhotoAutoUploadQGenie();
                                    }

                                }else{
                                    //go to custom album
                                    customAutoUplodByEvent.onClick(null);
                                }

                            }
                        });
                        // Cancel, or a tap outside, closes the dialog and leaves the policy fields
                        // unchanged.
                        builder.setNegativeButton(R.string.cancel, null);
                        AlertDialog stateAlb = builder.create();
                        stateAlb.setCanceledOnTouchOutside(true);
                        stateAlb.show();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showSelectAlbum(final int upLoadType) {
        final ArrayList<Integer> folderChoiseList = new ArrayList<Integer>();
        final List<Map<String, Object>> arrayChoiceList = new ArrayList<Map<String, Object>>();

        final String strAllcontent = getResources()
                .getString(R.string.all_content_in_the_photo_library);
        Map<String, Object> Map_luk = new HashMap<String, Object>();
        Map_luk.put("item_master_info", strAllcontent);

        arrayChoiceList.add(Map_luk);
        folderChoiseList.add(1);

        final String strCameraRoll = getResources()
                .getString(R.string.only_camera_roll);
        Map_luk = new HashMap<String, Object>();
        Map_luk.put("item_master_info", strCameraRoll);

        arrayChoiceList.add(Map_luk);
        folderChoiseList.add(2);

        String strCustomFolder = getResources()
                .getString(R.string.custom_folder);
        Map_luk = new HashMap<String, Object>();
        Map_luk.put("item_master_info", strCustomFolder);

        arrayChoiceList.add(Map_luk);
        folderChoiseList.add(3);
        QBU_DialogManagerV2.showMultiItemDialog(mActivity, getResources()
                .getString(R.string.select_source), arrayChoiceList, false,
                false, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                        int position = 0;
                        if (holder != null) {
                            position = holder.position;
                        }

                        if (upLoadType == 0) {
                            mServerAutoUploadSelectAlbumpolicy = folderChoiseList
                                    .get(position);
                        } else {
                            mQgenieAutoUploadSelectAlbumpolicy = folderChoiseList
                                    .get(position);
                        }

                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }

                        if (arrayChoiceList.get(position).containsValue(strAllcontent)
                                || arrayChoiceList.get(position)
                                .containsValue(strCameraRoll)) {
                            if (upLoadType == 0) {
                                mNASAlbumsList.clear();
                                //Go to step3: choose a server for auto upload
                                gotoChoosePhotoAutoUploadServer();
                            } else {
                                mQgenieAlbumsList.clear();
                                //Go to step3: choose a QGenie for auto upload
                                gotoChoosePhotoAutoUploadQGenie();
                            }

                        } else {
                            customAutoUplodByEvent.onClick(null);
                        }
                    }
                });

    }

    /**
     * Get Album List in devices
     */
    private void detectAlbumInDevice(Cursor cursor, int type) {
        // Each cursor row is one media file. Its bucket becomes an album item whose id and
        // thumbnail path come from that file. A bucket already in the list is skipped, so the
        // first file seen supplies the thumbnail. A null cursor is ignored, and a non-null one is
        // closed after reading.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();

                String bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                item.setBucketId(bucket_id);

                String bucket_name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                item.setAlbumName(bucket_name);

                // The file's _ID, not a bucket value, becomes the album id, so it is the id of the
                // first file seen in that bucket.
                long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                item.setAlbumId(String.valueOf(photoId));
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                // DATA is the file path; it is stored as the thumbnail, and
                // showAutoUploadCustomAlbumDlg later turns it into the displayed album path
                // through CommonResource.getDeviceAlbumPath.
                String thumbnailId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                item.setThumbnailPath(thumbnailId);
                //Image and video cursors can report the same album, so skip albums already in the list
                if (type == 0) {
                    if (!hasConflictAlbum(type, item.getBucketId())) {
                        mNASAlbumsList.add(item);
                    }
                } else {
                    if (!hasConflictAlbum(type, item.getBucketId())) {
                        mQgenieAlbumsList.add(item);
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Linear scan by bucket id over the NAS list for type 0, or over the Qgenie list for any other
     * type. If the scan throws, for example on a null bucket_id, the error is printed and the
     * album counts as new.
     */
    private boolean hasConflictAlbum(int type, String bucket_id) {
        boolean isExist = false;
        try {
            if (type == 0) {
                for (int i = 0; i < mNASAlbumsList.size(); i++) {
                    if (bucket_id.equals(mNASAlbumsList.get(i).getBucketId())) {
                        isExist = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < mQgenieAlbumsList.size(); i++) {
                    if (bucket_id.equals(mQgenieAlbumsList.get(i).getBucketId())) {
                        isExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * Rebuilds the device album list for type 0 (NAS) or any other type (Qgenie) from external
     * images and then videos. The list is cleared first, and detectAlbumInDevice drops buckets it
     * has already seen, so a folder holding both photos and videos appears once.
     */
    private void getAlbumListFromDevice(int type) {
        String[] IMAGE_PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};
        Cursor mImageCursor;

        if (type == 0) {
            // Clearing also drops the database-loaded albums and their select flags, so the dialog
            // always starts from what the device holds now.
            mNASAlbumsList.clear();
        } else {
            mQgenieAlbumsList.clear();
        }
        //detect album from image
        mImageCursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null);
        this.detectAlbumInDevice(mImageCursor, type);

        /*
        * detect album from video
        */
        String VIDEO_PROJECTION[] = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATA};
        Uri content = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // As in the image query, one row per file; detectAlbumInDevice keeps the first row of each
        // bucket.
        String selection = null;
        mImageCursor = mActivity.getContentResolver().query(content, IMAGE_PROJECTION, selection, null, null);
        this.detectAlbumInDevice(mImageCursor, type);
    }

    /**
     * Scans device albums, sorts them for display and shows a multi-select dialog. Confirm copies
     * each row's selection back to the original list by its stored index on a worker thread,
     * closes the dialog, and opens server choice for type 0 (NAS) or the Qgenie chooser otherwise.
     * Any exception while building is logged and no dialog appears.
     */
    private void showAutoUploadCustomAlbumDlg(final int type) {
        try {
            getAlbumListFromDevice(type);
            mAlbumsListSort = new ArrayList<>();
            final int albumSize = (type == 0) ? mNASAlbumsList.size() : mQgenieAlbumsList.size();

            for (int i = 0; i < albumSize; i++) {
                QCL_DeviceAlbumItem mobileServerInfo = (type == 0) ? mNASAlbumsList.get(i) : mQgenieAlbumsList.get(i);
                if (mobileServerInfo != null) {
                    // i is kept as the original index, so selections can be mapped back to the
                    // source list after sorting changes the order.
                    AlbumDisplayInfo albumDisplayItem = new AlbumDisplayInfo(mobileServerInfo.getBucketId(), mobileServerInfo.getAlbumName(), CommonResource.getDeviceAlbumPath(mobileServerInfo.getThumbnailPath())
                            , i, mobileServerInfo.getThumbnailPath());

                    mAlbumsListSort.add(albumDisplayItem);
                }
            }

            // Albums named Camera sort first, then Screenshots, then the rest by
            // QCL_HelperUtil.compareString; for example Download, Screenshots, Camera becomes
            // Camera, Screenshots, Download.
            Collections.sort(mAlbumsListSort, new Comparator() {
                @Override
                public int compare(Object s1, Object s2) {
                    AlbumDisplayInfo album1 = (AlbumDisplayInfo) s1;
                    AlbumDisplayInfo album2 = (AlbumDisplayInfo) s2;
                    String B1 = album1.getAlbumName();
                    String B2 = album2.getAlbumName();
                    if (B1.equals("Camera") || B2.equals("Camera")) {
                        return B1.equals(B2) ? 0 : (B1.equals("Camera") ? -1 : 1);
                    } else if (B1.equals("Screenshots") || B2.equals("Screenshots")) {
                        return B1.equals(B2) ? 0 : (B1.equals("Screenshots") ? -1 : 1);
                    } else {
                        return QCL_HelperUtil.compareString(B1, B2);
                    }
                }
            });

            // Each dialog starts with nothing selected and, set further down, the confirm button
            // disabled.
            mIsSelectAllAlbum = false;
            mCheckAlbumSelectCount = 0;
            List<Map<String, Object>> arrayChoiceList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < mAlbumsListSort.size(); i++) {
                String title = mAlbumsListSort.get(i).getAlbumName();
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("item_master_info", title);

                // The slave line shows the album's folder path under its name; both keys match the
                // from-array passed to the adapter.
                String albumpath = mAlbumsListSort.get(i).getAlbumPath();
                map.put("item_slave_info", albumpath);
                arrayChoiceList.add(map);
            }
            View view = View.inflate(mActivity, R.layout.widget_multi_item_listview, null);
            final ListView listViewItems = (ListView) view.findViewById(com.zendavel.media.R.id.listView_Items);

            final CheckBox checkBoxSelectAll = (CheckBox) view.findViewById(R.id.checkBox_SelectAll);
            checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // A programmatic setChecked from the row listener arrives with isFromUser
                        // false and skips the mass change; it still flips mIsSelectAllAlbum, so
                        // the flag keeps matching the checkbox.
                        if (isFromUser) {
                            if (mIsSelectAllAlbum) {
                                //clear
                                for (int i = 0; i < albumSize; i++) {
                                    mAlbumsListSort.get(i).setSelect(false);
                                    listViewItems.setItemChecked(i, false);
                                }

                                if (mCheckAlbumPosButton != null) {
                                    mCheckAlbumPosButton.setEnabled(false);
                                }
                            } else {
                                //select all
                                for (int i = 0; i < albumSize; i++) {
                                    mAlbumsListSort.get(i).setSelect(true);
                                    listViewItems.setItemChecked(i, true);
                                }

                                if (mCheckAlbumPosButton != null) {
                                    // With an empty album list, confirm stays disabled even when
                                    // select all is ticked.
                                    if (albumSize > 0) {
                                        mCheckAlbumPosButton.setEnabled(true);
                                    }
                                }
                            }
                        }

                        // Restored unconditionally, so only the one programmatic change that
                        // cleared it is skipped.
                        isFromUser = true;
                        listViewItems.invalidateViews();
                        mIsSelectAllAlbum = !mIsSelectAllAlbum;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //confirm button
            mCheckAlbumPosButton = (Button) view.findViewById(R.id.button_confirm);
            mCheckAlbumPosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAlbumNoSelect = true;
                    for (int i = 0; i < albumSize; i++) {
                        if (mAlbumsListSort.get(i).isSelect()) {
                            isAlbumNoSelect = false;
                            break;
                        }
                    }

                    // Guard for confirm with nothing selected: nothing is closed or saved.
                    if (isAlbumNoSelect) {
                        return;
                    }
                    //noinspection Convert2Lambda
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (type == 0) {
                                    for (int i = 0; i < albumSize; i++) {
                                        AlbumDisplayInfo albumDisplayItem = mAlbumsListSort.get(i);

                                        if (mNASAlbumsList != null && mNASAlbumsList.size() > 0) {
                                            // An index beyond the current list size is skipped
                                            // instead of being read.
                                            if (albumDisplayItem.getAlbumOrgIdx() < mNASAlbumsList.size()) {
                                                QCL_DeviceAlbumItem mobileServerInfo = mNASAlbumsList.get(albumDisplayItem.getAlbumOrgIdx());
                                                mobileServerInfo.setSelect(albumDisplayItem.isSelect());
                                            }
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < albumSize; i++) {
                                        AlbumDisplayInfo albumDisplayItem = mAlbumsListSort.get(i);
                                        if (mQgenieAlbumsList != null && mQgenieAlbumsList.size() > 0) {
                                            if (albumDisplayItem.getAlbumOrgIdx() < mQgenieAlbumsList.size()) {
                                                QCL_DeviceAlbumItem mobileServerInfo = mQgenieAlbumsList.get(albumDisplayItem.getAlbumOrgIdx());
                                                mobileServerInfo.setSelect(albumDisplayItem.isSelect());
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    //Dismiss custom album dialog
                    autoUploadCustomAlertDialog.dismiss();
                    //Go to step3: choose the upload destination
                    if (type == 0) {
                        //Go to step3: choose a server for photo auto upload to NAS
                        gotoChoosePhotoAutoUploadServer();
                    } else {
                        //Go to step3: choose a server for photo auto upload to qgenie
                        gotoChoosePhotoAutoUploadQGenie();

                    }
                }
            });
            // Starts disabled; the row listener enables it once any album is selected.
            mCheckAlbumPosButton.setEnabled(false);

            //cancel button
            Button btnCancel = (Button) view.findViewById(com.zendavel.media.R.id.button_Cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not cancelable, so this field is the only way the cancel
                    // button can close it; no selection is copied back.
                    autoUploadCustomAlertDialog.dismiss();
                }
            });

            final SelectAlbumTwoLineAdapter arrayAdapterWithCheckbox = new SelectAlbumTwoLineAdapter(mActivity, arrayChoiceList, mAlbumsListSort,
                    R.layout.album_base_list_item, new String[]{"item_master_info", "item_slave_info"},
                    new int[]{com.zendavel.media.R.id.textView_MasterDescriptor, com.zendavel.media.R.id.textView_SlaveDescriptor});
            // Runs on a row tap: it recomputes whether anything is selected to enable or disable
            // confirm, and ticks or unticks select all to match whether every row is selected.
            arrayAdapterWithCheckbox.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                        int position = 0;
                        if (holder != null) {
                            position = holder.position;
                        }
                        // A row past the sorted list is ignored, and a view without a holder tag
                        // counts as row 0.
                        if (position < mAlbumsListSort.size()) {
                            if (mCheckAlbumPosButton != null) {
                                boolean isAlbumNoSelect = true;
                                for (int i = 0; i < albumSize; i++) {
                                    if (mAlbumsListSort.get(i).isSelect()) {
                                        isAlbumNoSelect = false;
                                        break;
                                    }
                                }
                                mCheckAlbumPosButton.setEnabled(!isAlbumNoSelect);
                            }

                            if (checkBoxSelectAll != null) {
                                boolean isAllItemSelect = true;
                                for (int i = 0; i < albumSize; i++) {
                                    if (!mAlbumsListSort.get(i).isSelect()) {
                                        isAllItemSelect = false;
                                        break;
                                    }
                                }
                                // isFromUser is cleared only when the checkbox state will really
                                // change: setChecked with the same state fires no listener, and
                                // isFromUser would then stay false and swallow the next user tap.
                                if ((checkBoxSelectAll.isChecked() && !isAllItemSelect) || (!checkBoxSelectAll.isChecked() && isAllItemSelect)) {
                                    isFromUser = false;
                                    checkBoxSelectAll.setChecked(isAllItemSelect);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            listViewItems.setAdapter(arrayAdapterWithCheckbox);
            listViewItems.setItemsCanFocus(true);
            // Multiple-choice mode lets the select-all listener tick every row through
            // setItemChecked by its sorted index.
            listViewItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listViewItems.setFocusable(true);
            listViewItems.requestFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String customTitle = mActivity.getString(R.string.custom_folder);
            if (customTitle != null && customTitle.equals("") == false) {
                builder.setTitle(customTitle);
            }
            // Not cancelable, so it closes only through the confirm or cancel button, both of
            // which use the field.
            builder.setCancelable(false);
            builder.setView(view);
            autoUploadCustomAlertDialog = builder.create();
            autoUploadCustomAlertDialog.show();

        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Method for jump to the activity of choose photo auto upload QGenie
     */
    private void gotoChoosePhotoAutoUploadQGenie(){
        // Same launcher as for monitor folders, but with the Qgenie chooseFrom value; it also does
        // nothing when no server is saved.
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        if (controller != null) {
            ArrayList<QCL_Server> serverList = controller.getServerList();
            if (serverList != null && serverList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("chooseFrom", "QGenie");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("autoLogin", true);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Method for jump to the activity of choose photo auto upload server
     */
    private void gotoChoosePhotoAutoUploadServer(){
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        if (controller != null) {
            ArrayList<QCL_Server> serverList = controller.getServerList();
            if (serverList != null && serverList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("chooseFrom", "QNAP");
                intent.putExtra("autoLogin", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A server from the setup Intent takes priority, so the chooser opens on the
                // server this screen was asked to set up.
                if(serverSetupAutoUoload != null){
                    intent.putExtra("server", serverSetupAutoUoload);
                }else{
                    intent.putExtra("server", mServer);
                }
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Stores uservalue as the subfolder option for the current server type and shows its label
     * from R.array.subfolder_lists; a value outside the array, such as -1, changes neither the
     * preference nor the text.
     */
    private void setSubfolderSettingByString(TextView tv,int uservalue) {
        String[] listString = getResources().getStringArray(R.array.subfolder_lists);
        if (uservalue >= 0 && uservalue < listString.length) {
            if (edit != null){
                if (isNASType) {
                    edit.putInt("nas_autoupload_to_single_folder", uservalue);
                } else {
                    edit.putInt("qgenie_autoupload_to_single_folder", uservalue);
                }
                edit.commit();
            }

            if (tv != null) {
                // The label is built as the subfolder title, a colon, and the array entry at
                // uservalue.
                tv.setText(getString(R.string.str_subfolder) + ": " + listString[uservalue]);
            }
        }
    }

    @Override
    public String getActionBarTitleString(){
        return getString(R.string.auto_upload);
    }

    @Override
    public String getActionBarSubtitleString(){
        return null;
    }
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_audoupload_setting;
    }
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Order matters. Pending path changes (status 3 or 4) are applied first, then a pending
     * confirm page (1 or 2) or the Intent-driven setup, and then the rename flags are refreshed
     * before the switches and layout that use them. Status 2 returns early and leaves the layout
     * refresh to the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            // 3 means the photo upload path changed and 4 the monitor-folder path; the status is
            // reset before the worker starts, so a second resume right after does not repeat it.
            if(mShowUploadAllPhotoConfirmStatus == 4 || mShowUploadAllPhotoConfirmStatus == 3){
                final boolean autoUploadOrMonitor = mShowUploadAllPhotoConfirmStatus != 4;
                mShowUploadAllPhotoConfirmStatus = 0;
                progressDialogShow();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                        QCL_Server autoUploadServer = null;
                        // iPerside selects the task kind for the path update: 0 NAS photos, 1
                        // Qgenie photos, 2 monitor folder.
                        int iPerside = 0;
                        String path = "";
                        String displayPath = "";
                        String type = "auto_upload";
                        if(autoUploadOrMonitor){
                            type = "auto_upload";
                            if (isNASType) {
                                autoUploadServer = serverController.getQsyncServer();
                            } else {
                                autoUploadServer = serverController.getQGenieAutoUploadServer();
                            }
                            if (autoUploadServer != null) {
                                // Both the real path and the display path are read from the newly
                                // chosen destination stored for this server.
                                path = CommonResource.getPhotoAutoUploadPath(getActivity(), autoUploadServer);
                                displayPath = CommonResource.getDisplayPhotoAutoUploadPath(getActivity(), autoUploadServer);
                            }
                            type = "auto_upload";
                            iPerside = isNASType == true ? 0 : 1;//server: 0,  qgenie: 1
                        }else{
                            autoUploadServer = serverController.getMonitorFolderAutoUploadServer();
                            type = "monitor_folder";

                            if (autoUploadServer != null) {
                                path = CommonResource.getMonitorFolderUploadPath(getActivity(), autoUploadServer);
                                displayPath = CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), autoUploadServer);
                            }
                            type = "monitor_folder";
                            iPerside = 2;//monitor folder: 2
                        }
                        if (autoUploadServer != null) {
                            // Rewrites the upload path of every unfinished task of this server,
                            // then stops the service; updateAutoUIHandler starts it again so the
                            // tasks run with the new path.
                            QsyncService.setAllIncompletedTaskUploadPathByServer(autoUploadServer.getUniqueID(), type, path, displayPath, iPerside);
                            Intent intent = new Intent(mActivity, QsyncService.class);
                            mActivity.stopService(intent);
                            updateAutoUIHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
            // The confirm-page check runs only when no Intent-driven setup is pending; after
            // status 3 or 4 the status is already 0, so neither branch below fires.
            if (doSetupAutoUpload == false) {
                if (mShowUploadAllPhotoConfirmStatus == UPLOAD_ALLFILE_CONFIRM_SHOW) {
                    SharedPreferences.Editor editor = preferences.edit();
                    //show select confirm for upload all photo
                    if (isNASType == false) {
                        // The album list to upload is handed over through CommonResource; an
                        // all-content or camera-roll choice passes the list that was cleared when
                        // the choice was made.
                        CommonResource.setSelectUploadAlbumList(mQgenieAlbumsList);
                        editor.putInt("auto_upload_select_source_temp", mQgenieAutoUploadSelectAlbumpolicy).commit();
                        gotoSetupComplete(1);
                    } else {
                        CommonResource.setSelectUploadAlbumList(mNASAlbumsList);
                        editor.putInt("auto_upload_select_source_temp", mServerAutoUploadSelectAlbumpolicy).commit();
                        gotoSetupComplete(0);
                    }
                    mShowUploadAllPhotoConfirmStatus = UPLOAD_ALLFILE_CONFIRM_NONE;
                }else if(mShowUploadAllPhotoConfirmStatus == MONITOR_UPLOAD_ALLFILE_CONFIRM_SHOW){
                    // Monitor folders use no source policy, so only the folder list is handed
                    // over.
                    CommonResource.setSelectUploadAlbumList(mMonitorFolderList);
                    gotoSetupComplete(2);
                    mShowUploadAllPhotoConfirmStatus = UPLOAD_ALLFILE_CONFIRM_NONE;
                    // Returns before the layout refresh while the confirm page opens.
                    return;
                }
            } else {
                // Cleared before the check, so the prompt runs once per Intent.
                doSetupAutoUpload = false;
                checkAlreadySetupAutoUpload();
            }
            // Must come before updatePhotoAutoUploadLayout, which hands the rename flags set here
            // to setFileConflictByString.
            checkOverwriteSettingValue();
            updateOtherSetting();
            updatePhotoAutoUploadLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method for jump to the activity of setup auto upload confirm page
     */
    public void gotoSetupComplete(int processType) {
        // processType tells AutoUploadConfirmActivity which setup it confirms: 0 NAS photos, 1
        // Qgenie photos, 2 monitor folder. It is committed before the activity starts, and nothing
        // happens without an activity.
        try {

            if (mActivity != null) {
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("auto_upload_process_type", processType);
                    edit.commit();
                }

                Intent userFeaturePageTempIntent = new Intent(mActivity, AutoUploadConfirmActivity.class);
                startActivity(userFeaturePageTempIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*check whether auto upload is already set up for a NAS*/
    private void checkAlreadySetupAutoUpload() {
        // Acts only for an Intent-driven setup. If a NAS auto-upload server already exists, the
        // user must confirm removing it: confirm resets it and then checks the saved servers,
        // while cancel drops the Intent server. With no existing server it goes straight to the
        // saved-server check.
        try {
            if (serverSetupAutoUoload != null) {
                QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                QCL_Server qsyncServer = controller != null ? controller.getQsyncServer() : null;
                //auto upload server already set
                if (qsyncServer != null) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.remove), getString(R.string.qfile_has_been_set_for_automatic_uploading), false, "", null, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The old setup is reset before the search, so the search and the
                            // later setup start from an empty NAS assignment.
                            resetQNAPAutoUploadSetting();
                            checkAlreadyHasThisNas();
                        }

                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // With the Intent server dropped, a later photo setup passes mServer
                            // to the chooser instead.
                            serverSetupAutoUoload = null;
                        }
                    });
                } else {
                    checkAlreadyHasThisNas();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks on a worker thread for a saved server equal to the Intent server, then continues the
     * setup on the UI thread. A match needs the same host ignoring case, the same username and SSL
     * string exactly, and the same port mode: both auto, or both manual with equal user-entered
     * internal and external ports. A match lends its unique ID; otherwise the user is asked to
     * save the connection first.
     */
    private void checkAlreadyHasThisNas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (serverSetupAutoUoload != null) {
                        QBW_ServerController controller = new QBW_ServerController(mActivity.getApplicationContext());
                        ArrayList<QCL_Server> serverList = controller.getServerList();
                        boolean hasThisNAS = false;
                        for (QCL_Server server : serverList) {
                            if (server.getHost().compareToIgnoreCase(serverSetupAutoUoload.getHost()) == 0) {
                                if (server.getUsername().compareTo(serverSetupAutoUoload.getUsername()) == 0) {
                                    if (server.getSSL().compareTo(serverSetupAutoUoload.getSSL()) == 0) {

                                        // Auto-port servers match on host, user and SSL alone; a
                                        // mixed pair of auto and manual never matches.
                                        if(server.isUseAutoPort() && serverSetupAutoUoload.isUseAutoPort()){
                                            serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                            hasThisNAS = true;
                                            break;
                                        }else if(!server.isUseAutoPort() && !serverSetupAutoUoload.isUseAutoPort()){
                                            if( server.getUserInputInternalPort()
                                                    .equals(serverSetupAutoUoload.getUserInputInternalPort())
                                                    &&  server.getUserInputExternalPort()
                                                    .equals(serverSetupAutoUoload.getUserInputExternalPort())){
                                                serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                                hasThisNAS = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Copied to a final local so the UI-thread Runnable can read the result.
                        final boolean foundNAS = hasThisNAS;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        if (foundNAS) {
                            // Starts the normal photo setup, including the permission check and
                            // checkHasResumeData.
                            setupPhotoAutoUploadEvent.onClick(null);
                        } else {
                            QBU_DialogManagerV2.showMessageDialog(mActivity, getString(R.string.save_to_nas_list), getString(R.string.do_you_want_to_save_this_connection), false, "", null, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new QBW_ServerController(mActivity.getApplicationContext());

                                    serverSetupAutoUoload.updateModifiedTime();
                                    // After saving, the newest server's unique ID becomes this
                                    // server's ID when it is non-empty, so later steps refer to
                                    // the stored entry.
                                    CommonResource.addServerAndRelateInfo(mActivity, serverSetupAutoUoload);
                                    String latestServerUniqueID = ServerRuntimeDataManager.getServerController().getLatestServerUniqueID();
                                    if (latestServerUniqueID != null && !latestServerUniqueID.equals(""))
                                        serverSetupAutoUoload.setUniqueID(latestServerUniqueID);

                                    preferences.edit().putInt("second_launch", 1).commit();
                                    setupPhotoAutoUploadEvent.onClick(null);
                                }

                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining to save ends the Intent-driven setup; no setup
                                    // step follows.
                                    serverSetupAutoUoload = null;
                                }
                            });
                        }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions, such as a null field in a saved server during matching, are
                    // printed and no dialog follows.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resyncs the shared switches from preferences on each resume, so values changed on other
     * screens or by the battery whitelist prompt show correctly; missing switches are skipped.
     */
    private void updateOtherSetting() {
        try {
            int isAutoUpload = preferences.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(mActivity));
            if(wifiOnlyBtn != null) {
                wifiOnlyBtn.setChecked(isAutoUpload == 1);
            }
            int hideStatusbar = preferences.getInt("hide_autoupload_statusbar", 0);
            if(hideStatusbarBtn != null) {
                hideStatusbarBtn.setChecked(hideStatusbar == 1);
            }

            boolean isAutoUploadBackgroundSettingEnable = CommonResource.isAutoUploadBackgroundSettingEnable(getActivity());
            if(foregroundServiceBtn != null){
                foregroundServiceBtn.setChecked(isAutoUploadBackgroundSettingEnable);
            }

            int skipDownloadFolder = preferences.getInt("skip_downloadfolder", 0);
            if(skipDownloadFolderBtn != null){
                skipDownloadFolderBtn.setChecked(skipDownloadFolder == 1);
            }

            int chargeValue = preferences.getInt("battery_charge_atuo_upload", 0);
            if(chargeOnlyBtn != null){
                chargeOnlyBtn.setChecked(chargeValue == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rule for existing files in the photo section (isPhoto) or the monitor-folder
     * section. For value 0 the text shows the date, and the row and its divider appear only when
     * prefStringValue is non-empty. Value 1 shows upload all, any other value shows the
     * compare-and-resume text, and both make the row visible. For example, (true, 0, "") hides the
     * photo rule row.
     */
    private void updateUploadRuleUI(boolean isPhoto, int prefIntValue, String prefStringValue){
        //0: upload files added from a custom date, 1: upload all files
        if(prefIntValue == 0){
            boolean showCustomDate = prefStringValue != null &&
                    !prefStringValue.isEmpty() == true ? true : false;
            if(isPhoto) {
                if(showCustomDate){
                    photoautouploadruleTextView.setText(getString(R.string.str_upload_files_added_from) + " " + prefStringValue);
                }
                if(mRootView.findViewById(R.id.auto_upload_upload_rule) != null){
                    mRootView.findViewById(R.id.auto_upload_upload_rule).setVisibility(showCustomDate == true ? View.VISIBLE : View.GONE);
                }
                if(mRootView.findViewById(R.id.divider_auto_upload_upload_rule) != null){
                    mRootView.findViewById(R.id.divider_auto_upload_upload_rule).setVisibility(showCustomDate == false ? View.GONE : View.VISIBLE);
                }
            }else {
                if(showCustomDate){
                    autouploadrulesTextViewMonitorFolder.setText(getString(R.string.str_upload_files_added_from) + " " + prefStringValue);
                }
                if(mRootView.findViewById(R.id.monitor_upload_rule) != null){
                    mRootView.findViewById(R.id.monitor_upload_rule).setVisibility(showCustomDate == true ? View.VISIBLE : View.GONE);
                }
                if(mRootView.findViewById(R.id.divider_monitor_upload_rule) != null){
                    mRootView.findViewById(R.id.divider_monitor_upload_rule).setVisibility(showCustomDate == false ? View.GONE : View.VISIBLE);
                }
            }
        }else{
            if(isPhoto) {
                photoautouploadruleTextView.setText(prefIntValue == 1 ?
                getString(R.string.upload_all_photos): getString(R.string.str_compare_destination_and_resume_upload));
            }else {
                autouploadrulesTextViewMonitorFolder.setText(prefIntValue == 1 ?
                        getString(R.string.upload_all_files) : getString(R.string.str_compare_destination_and_resume_upload));
            }
            // Row and divider ids are chosen per section, so one code path covers both.
            int ruleId = isPhoto ? R.id.auto_upload_upload_rule : R.id.monitor_upload_rule;
            int dividerId = isPhoto ? R.id.divider_auto_upload_upload_rule : R.id.divider_monitor_upload_rule;
            if(mRootView.findViewById(ruleId) != null){
                mRootView.findViewById(ruleId).setVisibility(View.VISIBLE);
            }
            if(mRootView.findViewById(dividerId) != null){
                mRootView.findViewById(dividerId).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Redraws both sections from the controller and preferences; nothing changes when no server is
     * saved or on a TAS device. A configured photo server shows its info block with switches,
     * source, server, path, rule, subfolder and conflict text, and otherwise the setup-now block
     * appears. The monitor-folder section appears only for the NAS type, with the same pattern. An
     * exception is printed and leaves the layout partly updated.
     */
    private void updatePhotoAutoUploadLayout() {
        try {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            if (controller != null) {
                ArrayList<QCL_Server> serverList = controller.getServerList();
                if (serverList != null && serverList.size() > 0 && QCL_BoxServerUtil.isTASDevice() == false) {
                    QCL_Server autoUploadServer = null;
                    if (isNASType) {
                        autoUploadServer = controller.getQsyncServer();
                    } else {
                        autoUploadServer = controller.getQGenieAutoUploadServer();
                    }
                    if (autoUploadServer != null) {

                        int isEnableAutoUpload = isNASType ? preferences.getInt("pause_photo_auto_upload", 0) : preferences.getInt("pause_qgenie_photo_auto_upload", 0);
                        enableAutoUploadBtn.setChecked(isEnableAutoUpload == 0);
                        int useOrgFileName = isNASType ? preferences.getInt("photo_upload_use_original_filename", 0) :  preferences.getInt("qgenie_photo_upload_use_original_filename", 0);
                        useOrinameAutoUploadBtn.setChecked(useOrgFileName == 1);
                        // The source default is 1 (all content); the reset handlers store 0, which
                        // getSelectAlbumString also shows as all content.
                        int defaultSelectValue = isNASType ? preferences.getInt("auto_upload_select_folder", 1):
                                preferences.getInt("auto_upload_select_folder_qgenie", 1);
                        String sourceText = getSelectAlbumString(defaultSelectValue);
                        photoautouploadselectalbumTextView.setText(getString(R.string.auto_upload_source) + ": " + sourceText);

                        photoautouploadserverTextView.setText(getString(R.string.str_nas) + " " + autoUploadServer.getName());
                        photoautouploadfolderTextView.setText(getString(R.string.str_destination_path) + ": " +   CommonResource.getDisplayPhotoAutoUploadPath(getActivity(), autoUploadServer));

                        // Date and policy keys differ per server type; together they drive the
                        // rule row through updateUploadRuleUI.
                        String strDate = preferences.getString(isNASType ? "photo_auto_upload_existing_photos_bydate" : "qgenie_photo_auto_upload_existing_photos_bydate", "");
                        int overwritePolicy =  isNASType ? preferences.getInt("photo_auto_upload_existing_photos",
                                0) : preferences.getInt("qgenie_photo_auto_upload_existing_photos",
                                0);
                        updateUploadRuleUI(true, overwritePolicy, strDate);

                        int extraValue = isNASType ? preferences.getInt("nas_autoupload_to_single_folder", 0) :
                                preferences.getInt("qgenie_autoupload_to_single_folder", 0);
                        //SubFolder(Year/Month/Date)
                        setSubfolderSettingByString((TextView) mRootView.findViewById(R.id.photoautouploadsubfolderTextView), extraValue);
                        // The conflict setting is stored 1-based, so a stored 1 is passed on as
                        // list index 0; setFileConflictByString writes it back as index plus one.
                        int prefValue = CommonResource.getUploadConflictSettingValue(mActivity, isNASType ? 0 : 1, CommonResource.supportRename(autoUploadServer));
                        setFileConflictByString((TextView) mRootView.findViewById(R.id.upload_confilc_text), prefValue - 1,
                                isNASType ? "upload_conflict_rule_nas" : "upload_conflict_rule_qgenie", supportAutoUploadRename);

                        // Exactly one of the info block and the setup-now block is visible for
                        // each section.
                        mllAutoUploadPhotosInfoAll.setVisibility(View.VISIBLE);
                        mllAutoUploadSetupNow.setVisibility(View.GONE);

                    } else {
                        mllAutoUploadPhotosInfoAll.setVisibility(View.GONE);
                        mllAutoUploadSetupNow.setVisibility(View.VISIBLE);
                    }

                    /*
                     * Monitor folder
                     */
                    if (isNASType) {
                        autoUploadServer = controller.getMonitorFolderAutoUploadServer();
                        if (autoUploadServer != null) {
                            int isEnableMonitorFile = preferences.getInt("pause_monitorfolder_auto_upload", 0);
                            enableMonitorFileBtn.setChecked(isEnableMonitorFile == 0);
                            String natmes = "";
                            // Reloaded from the helper, which may replace the list held since
                            // init.
                            mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
                            if(mMonitorFolderList != null){
                                // Folder names are joined as [A]/[B]/[C], with no slash after the
                                // last; an empty list gives an empty string.
                                for(int index = 0; index < mMonitorFolderList.size();index++){
                                    String listName = mMonitorFolderList.get(index).getAlbumName();
                                    natmes += ("[" + listName + "]");
                                    if(index != (mMonitorFolderList.size()-1)){
                                        natmes += "/";
                                    }
                                }
                            }
                            autouploadselectalbumTextViewMonitorFolderTitle.setText(getString(R.string.auto_upload_source) + ": ");
                            autouploadselectalbumTextViewMonitorFolder.setText(natmes);

                            autouploadserverTextViewMonitorFolder.setText(getString(R.string.str_nas) + " " + autoUploadServer.getName());
                            autouploadfolderTextViewMonitorFolder.setText(getString(R.string.str_destination_path) + ": " +  CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), autoUploadServer));


                            String strDate = preferences.getString("monitorfolder_auto_upload_existing_file_bydate", "");
                            int overwritePolicy = preferences.getInt("monitorfolder_auto_upload_existing_file",
                                    0);
                            updateUploadRuleUI(false, overwritePolicy, strDate);

                            // Passes 2 for the monitor folder, where the photo section passes 0
                            // for NAS or 1 for Qgenie.
                            int prefValue = CommonResource.getUploadConflictSettingValue(mActivity, 2, CommonResource.supportRename(autoUploadServer));
                            setFileConflictByString((TextView) mRootView.findViewById(R.id.monitor_confilc_text), prefValue - 1,
                                    "monitorfolder_autoupload_upload_rule", supportMonitorRename);

                            mllMonitorFilesInfoAll.setVisibility(View.VISIBLE);
                            mllMonitorFileSetupNow.setVisibility(View.GONE);
                        } else {
                            mllMonitorFilesInfoAll.setVisibility(View.GONE);
                            mllMonitorFileSetupNow.setVisibility(View.VISIBLE);
                        }
                        // The whole monitor-folder section is shown only for the NAS type and
                        // hidden for the other type.
                        mllMonitorFileAllSetting.setVisibility(View.VISIBLE);

                    } else {
                        mllMonitorFileAllSetting.setVisibility(View.GONE);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The NAS and QGenie keys map to the photo rename flag and the monitor-folder key to its own;
     * any other key gets the list without rename.
     */
    private boolean isSupportRename(String type){
        if(type == null || type.isEmpty()){
            return false;
        }
        ServerRuntimeDataManager.getServerController();
        if (type.equalsIgnoreCase("upload_conflict_rule_nas") || type.equalsIgnoreCase("upload_conflict_rule_qgenie")) {
            return supportAutoUploadRename;
        } else if (type.equalsIgnoreCase("monitorfolder_autoupload_upload_rule")) {
            return supportMonitorRename;
        }
        return false;
    }
    /**
     * Shows the conflict choices for the preference key type, preselecting the stored value minus
     * one: a stored 2 marks row 1, and the default 0 becomes -1, which marks no row. OK saves and
     * relabels user_resid only when the pick differs from that row; the list with rename is used
     * when isSupportRename says so.
     */
    private void processSelectConflict(final String type, final int user_resid) {
        final int selectItem = preferences.getInt(type, 0) - 1;//0,1,2

        final boolean supportRename = isSupportRename(type);
        final int resArray = supportRename ? R.array.fileconfict_rename_lists : R.array.fileconfict_lists;
        userSelectItem = selectItem;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.upload_confilc);
        builder.setSingleChoiceItems(resArray, selectItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected) {
                userSelectItem = selected;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Closing with OK without a tap leaves userSelectItem equal to selectItem, so
                // nothing is written.
                if (selectItem != userSelectItem) {
                    setFileConflictByString((TextView) mRootView.findViewById(user_resid), userSelectItem, type, supportRename);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialogBuilder = builder.create();
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.show();

    }

    /**
     * Picks the list with or without rename, stores uservalue plus one under type, and shows the
     * label; a value outside the chosen list, such as -1, changes nothing. For example, uservalue
     * 0 stores 1.
     */
    private void setFileConflictByString(TextView tv, int uservalue, String type, boolean supportRename) {
        String[] values = getResources().getStringArray(R.array.fileconfict_lists);
        if(supportRename){
            values = getResources().getStringArray(R.array.fileconfict_rename_lists);
        }
        if (uservalue >= 0 && uservalue < values.length) {
            if (edit != null) {
                edit.putInt(type, uservalue + 1);
                edit.commit();
            }

            if (tv != null) {
                tv.setText(values[uservalue]);
            }
        }
    }
    /**
     * 2 maps to camera roll and 3 to custom albums; 1 and every other value, including the 0
     * written on reset, map to all content.
     */
    private String getSelectAlbumString( int selectValue) {
        String selectString = "";
        switch (selectValue) {//value:1, 2, 3
            case 2: //CameraRoll
                selectString = getResources().getString(R.string.only_camera_roll);
                break;
            case 3: //custom folder(album)
                selectString = getResources().getString(R.string.custom_folder);
                break;

            default: //all photo's album
                selectString = getResources().getString(R.string.all_content_in_the_photo_library);
                break;
        }

        return selectString;
    }

    /**
     * These Handlers are built with no Looper argument, so they run on the thread that constructs
     * the fragment; worker threads send them empty messages to get back to it. This one only
     * closes the progress dialog.
     */
    public Handler dismissDialogHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
        }
    };
    /**
     * Used after a NAS photo reset: it redraws the layout, closes the progress dialog and starts
     * the sync service again, which the worker had stopped.
     */
    public Handler updateQNAPAutoUIHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
            CommonResource.startQsyncService(getActivity());
        }
    };
    /**
     * Same steps as updateQNAPAutoUIHandler with exceptions caught; used after a path change and
     * after a Qgenie or monitor-folder reset.
     */
    public Handler updateAutoUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                updatePhotoAutoUploadLayout();
                progressDialogDismiss();
                CommonResource.startQsyncService(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 *
	 * Resume dialog message and UI change
	 */
    public Handler setupAutoUploadResumeUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Applies saved photo settings under 1 for NAS or 2 for Qgenie, the numbers the
                // reset handlers saved them with, then opens the confirm page with process type 0
                // or 1.
                progressDialogDismiss();
                //resume data
                CommonResource.resumeAutouploadData(getActivity(), isNASType ? 1 : 2);
                gotoSetupComplete(isNASType == true ? 0 : 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Handler setupAutoUploadUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Normal photo setup: closes the progress dialog and asks for the upload source.
                progressDialogDismiss();
                showAutoUploadSelectAlbum();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 *
	 * Resume dialog message and UI change
	 */
    public Handler setupMonitorFolderResumeUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Applies saved monitor-folder settings under 3, the number its reset saved them
                // with, then opens the confirm page with process type 2.
                progressDialogDismiss();
                //resume data
                CommonResource.resumeAutouploadData(getActivity(), 3);
                gotoSetupComplete(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Handler setupMonitorFolderUIHandler  = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Normal monitor-folder setup: closes the progress dialog and opens the folder
                // picker.
                progressDialogDismiss();
                changeMonitorFolderPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener switchClickEvent = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                switch (buttonView.getId()) {
                    case R.id.auto_upload_charge_only_Btn:
                        chargeOnlySetting();
                        break;
                    case R.id.enable_auto_upload_Btn:
                        changeEnableAutoUploadSetting();
                        break;
                    case R.id.enable_monitor_file_Btn:
                        changeMonitorFileSetting();
                        break;
                    case R.id.hide_status_Btn:
                        hideStatusBarSetting();
                        break;
                    case R.id.skip_download_folder_Btn:
                        skipDownloadFilderSetting();
                        break;
                    case R.id.use_oriname_auto_upload_Btn:
                        changeUseOrgNameSetting();
                        break;
                    case R.id.wifi_only_Btn:
                        changeWifiOnlySetting();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Routes row taps by view id to the setting handlers; conflict rows pick the NAS or Qgenie key
     * by isNASType, breaking inside the if so only one dialog opens.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auto_upload_charge_only_area:
                    chargeOnlySetting();
                    break;
                case R.id.auto_upload_confilc_rule:
                case R.id.upload_confilc_text:
                    if (isNASType) {
                        fileConflictNASByEvent.onClick(null);
                        break;
                    }
                    fileConflictQgenieByEvent.onClick(null);
                    break;
                case R.id.enable_auto_upload:
                    changeEnableAutoUploadSetting();
                    break;
                case R.id.enable_monitor_file:
                    changeMonitorFileSetting();
                    break;
                case R.id.foreground_service_setting:
                    foregroundServiceSetting();
                    break;
                case R.id.hide_status_bar:
                    hideStatusBarSetting();
                    break;
                case R.id.info_auto_upload:
                    setupAutoUploadPath.onClick(null);
                    break;
                case R.id.info_monitor_file:
                    setupMonitorFilePath.onClick(null);
                    break;
                case R.id.monitor_confilc_rule:
                case R.id.monitor_confilc_text:
                    fileConflictMonitorByEvent.onClick(null);
                    break;
                case R.id.remove_auto_upload:
                case R.id.remove_auto_upload_text:
                    resetPhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.remove_monitor_file:
                case R.id.remove_monitor_file_text:
                    resetMonitorFileUploaEvent.onClick(null);
                    break;
                case R.id.setupnowFrameLayout:
                case R.id.setupnowbtn:
                    setupPhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowFrameLayout_monitorfolder:
                case R.id.setupnowbtn_monitorfolder:
                    setupMonitorFolderAutoUploadEvent.onClick(null);
                    break;
                case R.id.skip_download_folder_file:
                    skipDownloadFilderSetting();
                    break;
                case R.id.use_oriname_auto_upload:
                    changeUseOrgNameSetting();
                    break;
                case R.id.wifi_only_auto_upload:
                    changeWifiOnlySetting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Monitor-folder setup starts only after DynamicPermissionManager grants the permissions
     * requested with code 200; it then enters checkHasResumeData with policy 3, and a denial only
     * shows a toast.
     */
    private View.OnClickListener setupMonitorFolderAutoUploadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {

                @Override
                public void onPermissionsGranted() {
                    checkHasResumeData(3);
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                   Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }

            });
        }
    };

    /**
     * Photo setup entry, also reached from checkAlreadyHasThisNas; after the same permission check
     * it enters checkHasResumeData with 1 for NAS or 2 for Qgenie.
     */
    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {

                @Override
                public void onPermissionsGranted() {
                    checkHasResumeData(isNASType ? 1 : 2);
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }

            });
        }
    };



    /**
     * Opens the custom album dialog for type 0 (NAS) or 1 (Qgenie).
     */
    private View.OnClickListener customAutoUplodByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAutoUploadCustomAlbumDlg(isNASType ? 0 : 1);
        }
    };

    /**
     * Each conflict listener pairs a preference key, which isSupportRename recognises, with the
     * label it refreshes.
     */
    private View.OnClickListener fileConflictNASByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processSelectConflict("upload_conflict_rule_nas", R.id.upload_confilc_text);
        }
    };

    private View.OnClickListener fileConflictQgenieByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processSelectConflict("upload_conflict_rule_qgenie", R.id.upload_confilc_text);
        }
    };

    private View.OnClickListener fileConflictMonitorByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processSelectConflict("monitorfolder_autoupload_upload_rule", R.id.monitor_confilc_text);
        }
    };

    /**
     * Only when the photo server has no destination path yet, opens the server chooser with the
     * action login_with_selectserver, the server as targetServer and tasktype 0; a server that has
     * a path, or no server, does nothing.
     */
    private View.OnClickListener setupAutoUploadPath = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            QCL_Server autoUploadServer = null;
            if (isNASType) {
                autoUploadServer = controller.getQsyncServer();
            } else {
                autoUploadServer = controller.getQGenieAutoUploadServer();
            }
            if (autoUploadServer != null) {
                String path = CommonResource.getDisplayPhotoAutoUploadPath(getActivity(), autoUploadServer);
                if(path == null || path.isEmpty()){
                    Intent intent = ChoosePhotoAutoUploadServer.createIntent(getActivity());
                    intent.setAction("login_with_selectserver");

                    Bundle intentParam = new Bundle();
                    intentParam.putParcelable("targetServer", autoUploadServer);
                    intentParam.putInt("tasktype", 0);
                    intent.putExtras(intentParam);
                    getActivity().startActivity(intent);
                }
            }
        }
    };


    /**
     * Monitor-folder counterpart of setupAutoUploadPath, with tasktype 1.
     */
    private View.OnClickListener setupMonitorFilePath = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            QCL_Server autoUploadServer = controller.getMonitorFolderAutoUploadServer();
            if (autoUploadServer != null) {
                String path = CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), autoUploadServer);
                if(path == null || path.isEmpty()){
                    Intent intent = ChoosePhotoAutoUploadServer.createIntent(getActivity());
                    intent.setAction("login_with_selectserver");
                    Bundle intentParam = new Bundle();
                    intentParam.putParcelable("targetServer", autoUploadServer);
                    intentParam.putInt("tasktype", 1);
                    intent.putExtras(intentParam);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * After confirmation, removes the photo auto-upload setup of the current type on a worker
     * thread. Resume data is saved first, while the server is still assigned, under the number
     * checkHasResumeData receives for this type. Then tasks are removed, the server id cleared,
     * the reset flag set and the service stopped, before local state and database albums are
     * cleared. The Handler starts the service again and redraws.
     */
    private View.OnClickListener resetPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                if (controller != null) {
                    if (isNASType) {
                        final QCL_Server qsyncServer = controller.getQsyncServer();
                        if (qsyncServer != null) {
                            // Not cancelable, so the user must pick OK or cancel; cancel does
                            // nothing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCancelable(false)
                                    .setTitle(qsyncServer.getName())
                                    .setMessage(mActivity.getResources().getString(R.string.str_are_you_sure_to_remove_this_setting))
                                    .setPositiveButton(mActivity.getString(R.string.str_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    // The progress dialog stays up until
                                                    // updateQNAPAutoUIHandler closes it after the reset.
                                                    progressDialogShow();
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();

                                                            CommonResource.saveAutoUploadResumeData(getActivity(), 1);
                                                            QsyncService.removeTasksByServerID(controller.getQsyncServerId(),false);
                                                            // An empty id unassigns the NAS auto-upload server;
                                                            // every later read of getQsyncServerId sees it
                                                            // empty.
                                                            controller.setQsyncServerByServerID("");
                                                            SharedPreferences.Editor edit = preferences.edit();
                                                            edit.putInt("reset_photo_auto_upload", 1).commit();
                                                            Intent intent = new Intent(mActivity, QsyncService.class);
                                                            mActivity.stopService(intent);

                                                            resetAutoPhotoUploadInfo();
                                                            // Runs after the NAS id is cleared, so the check
                                                            // inside sees it empty and unregisters the observers
                                                            // when no Qgenie server remains either.
                                                            unregisterAllAutoUploadObserver();
                                                            edit.putInt("auto_upload_select_folder", 0).commit();
                                                            // Passes type 0 here, while the Qgenie reset passes
                                                            // 1 and the monitor-folder reset passes 2.
                                                            CommonResource.updateAutoUploadMonitorPath(getActivity(), 0, "", "");
                                                            mNASAlbumsList.clear();
                                                            // Removes the saved albums under key 11, the key
                                                            // init loads them from, so a later launch starts
                                                            // with none.
                                                            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 11);
                                                            updateQNAPAutoUIHandler.sendEmptyMessage(0);

                                                        }
                                                    }).start();
                                                }
                                            }).setNegativeButton(
                                            mActivity.getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                }
                                            });
                            builder.create().show();
                        }
                    } else {
                        final QCL_Server qGenieServer = controller.getQGenieAutoUploadServer();
                        if (qGenieServer != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCancelable(false)
                                    .setTitle(qGenieServer.getName())
                                    .setMessage(mActivity.getResources().getString(R.string.str_are_you_sure_to_remove_this_setting))
                                    .setPositiveButton(mActivity.getString(R.string.str_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    progressDialogShow();
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();

                                                            CommonResource.saveAutoUploadResumeData(getActivity(), 2);
                                                            // Same sequence for the Qgenie server, with resume
                                                            // number 2 and album database key 12.
                                                            QsyncService.removeTasksByServerID(controller.getQGenieAutoUploadServerId(),false);
                                                            controller.setQGenieAutoUploadServerByServerID("");
                                                            SharedPreferences.Editor edit = preferences.edit();
                                                            edit.putInt("reset_qgenie_photo_auto_upload", 1).commit();

                                                            Intent intent = new Intent(mActivity, QsyncService.class);
                                                            mActivity.stopService(intent);
                                                            resetAutoPhotoUploadInfo();
                                                            edit.putInt("auto_upload_select_folder_qgenie", 0).commit();
                                                            CommonResource.updateAutoUploadMonitorPath(getActivity(), 1, "", "");
                                                            mQgenieAlbumsList.clear();
                                                            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
                                                            // Called only after the Qgenie id is cleared, so
                                                            // both ids may now be empty.
                                                            unregisterAllAutoUploadObserver();
                                                            updateAutoUIHandler.sendEmptyMessage(0);
                                                        }
                                                    }).start();
                                                }
                                            }).setNegativeButton(
                                            mActivity.getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                }
                                            });
                            builder.create().show();
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same removal sequence for the monitor-folder setup: resume number 3, tasks removed by
     * monitor server id, and folders cleared from the list and from the helper's database key 51,
     * then QsyncService's folder state is reset before the Handler starts the service again.
     */
    private View.OnClickListener resetMonitorFileUploaEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                if (controller != null) {
                    final QCL_Server qsyncServer = controller.getMonitorFolderAutoUploadServer();
                    if (qsyncServer != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCancelable(false)
                                .setTitle(qsyncServer.getName())
                                .setMessage(mActivity.getResources().getString(R.string.str_are_you_sure_to_remove_this_setting))
                                .setPositiveButton(mActivity.getString(R.string.str_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                progressDialogShow();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //Stop Monitor Folder Service by Qsync
                                                        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
                                                        CommonResource.saveAutoUploadResumeData(getActivity(), 3);

                                                        QsyncService.removeTasksByMonitorServerID(controller.getMonitorFolderAutoUploadServerId(),false);
                                                        controller.setMonitorFolderUploadServerByServerID("");
                                                        SharedPreferences.Editor edit = preferences.edit();
                                                        edit.putInt("reset_monitorfolder_auto_upload", 1).commit();

                                                        Intent intent = new Intent(mActivity, QsyncService.class);
                                                        mActivity.stopService(intent);
                                                        resetAutoPhotoUploadInfo();
                                                        edit.putInt("auto_upload_select_monitor_folder", 0).commit();
                                                        mMonitorFolderList.clear();
                                                        CommonResource.updateAutoUploadMonitorPath(getActivity(), 2, "", "");
                                                        AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(mActivity, 51);
                                                        // Runs after the folders are removed from the
                                                        // database, so QsyncService's own folder state is
                                                        // cleared last.
                                                        resetMonitorFolderData();
                                                        updateAutoUIHandler.sendEmptyMessage(0);
                                                    }
                                                }).start();
                                            }
                                        }).setNegativeButton(
                                        mActivity.getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                            }
                                        });
                        builder.create().show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void resetAutoPhotoUploadInfo() {
        CommonResource.resetAutoPhotoUploadInfo();
    }

    /**
     * Removes the NAS photo setup on the UI thread before an Intent-driven setup. Unlike the
     * remove row's handler, it stops the service only when no other auto-upload setting remains,
     * and it redraws the layout before the shared upload info is reset.
     */
    private void resetQNAPAutoUploadSetting() {
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        controller.setQsyncServerByServerID("");
        //stop service here if not having auto upload setting anymore
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("reset_photo_auto_upload", 1).commit();
        if(!CommonResource.hasAmyAutoUplodSetting()){
            Intent intent = new Intent(mActivity, QsyncService.class);
            mActivity.stopService(intent);
        }
        updatePhotoAutoUploadLayout();
        resetAutoPhotoUploadInfo();
        unregisterAllAutoUploadObserver();
        edit.putInt("auto_upload_select_folder", 0).commit();

        mNASAlbumsList.clear();
        ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 11);
    }


    /*If server auto upload setting and qgenie auto upload setting are all removed, unregister all observer*/
    private void unregisterAllAutoUploadObserver(){
        try{
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            String nasID = serverController.getQsyncServerId();
            String qGeniID = serverController.getQGenieAutoUploadServerId();
            // A null id from the controller throws here and is only printed, so the observers stay
            // registered.
            if(nasID.equals("") && qGeniID.equals("") ){
                QsyncService.unregisterAllAutoUploadObserver();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears QsyncService's stored pre-compare file list and its monitored folders after a
     * monitor-folder reset.
     */
    private void resetMonitorFolderData(){
        QsyncService.removeBeforeCompareFileList();
        QsyncService.removeAllMonitorFolder();
    }
}
