package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.AlbumDisplayInfo;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen. Each switch listener writes its state to SharedPreferences as an int, 1 for on
 * and 0 for off, except hide_recycle_bin, which is inverted. commit() writes synchronously, so
 * each value is saved before the click handler returns.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment {
    private static final int EVENT_QNAP = 0;
    private static final int EVENT_QGENIE = 1;
    private static final int EVENT_OPENIN = 2;
    private static final int EVENT_MONITORFOLDER = 3;
    public static final int REQUEST_CODE_QID_LOGIN = 16;
    public static final int REQUEST_CODE_QID_LOGOUT = 18;
    int mLocalFolderSizeIndex = 0;
    SharedPreferences preferences, mPreferencesForQGenie;
    SwitchCompat checkBoxAutoLogin, checkBoxShowTransferStatusNotification,
            checkBoxDisplayPhotoThumbOnListing, checkBoxShowHiddenFiles,
    checkBoxShowRecycleBin, checkBoxWebDav, checkBoxEnableDebugMessage, checkBoxWifiOnly, checkBoxTextMarquee, checkBoxThumbnailUpload, checkBoxUseOriginalFilename, checkBoxUseOriginalFilenameQGenie, checkBoxViewer360Enable;
    TextView local_folder_size_text, cache_size;
    TextView autouploadfolderTextViewMonitorFolder;
    TextView autouploadserverTextViewMonitorFolder;
    TextView autouploadselectalbumTextViewMonitorFolder;
    TextView autouploadselectalbumTextViewMonitorFolderTitle;
    TextView autouploadRuleTextViewMonitorFolder;
    TextView photoautouploadfolderTextView;
    TextView photoautouploadserverTextView;
    TextView photoautouploadselectalbumTextView;
    TextView photoautouploadselectalbumTextViewQGenie;
    TextView photoautouploadserverTextViewQGenie;
    TextView photoautouploadfolderTextViewQGenie;
    TextView shareFromOtherAppserverTextView;
    TextView shareFromOtherAppfolderTextView;
    Button changeButton, changeButtonQGenie, changeButtonMonitorFolder, changeButtonOpenin;
    Button resetButton, resetButtonQGenie, resetButtonMonitorFolder, resetButtonOpenin;
    Button pauseresumeButton, pauseresumeButtonQGenie, pauseresumeButtonMonitorFolder;
    SwitchCompat mCheckBoxPinTheLeftPanel;
    View setupnowFrameLayout, setupnowFrameLayoutQGenie, setupnowFrameLayoutMonitorFolder, setupnowFrameLayoutOpenin;
    LinearLayout linearLayoutWebDav, mLinearLayoutViewer360Enable, mLinearLayoutResetAllWarningMessages;
    LinearLayout manageQIDUI = null;
    View signinQID = null;
    View mAutoUploadPhotosInfoContainer, mAutoUploadPhotosInfoContainerQGenie, mAutoUploadPhotosAllContainer, mAutoUploadPhotosFromPhotoGalleryContainer;
    View mShareFromOtherAppInfoContainer, mShareFromOtherAppContainer;
    View mAutoUploadInfoContainerMonitorFolder, mAutoUploadMonitorFolderInfoContainer, mAutoUploadFromMonitorFolder, mResetAllWarningMessages;
    boolean mPaused=false, mQGenieAutoUploadPaused=false, mMonitorFolderAutoUploadPaused=false;
    private boolean mInitFinish = false;
    private int mServerAutoUploadSelectAlbumpolicy = 0;
    private int mQgenieAutoUploadSelectAlbumpolicy = 0;
    /**
     * A forward reference to a constant declared below; it compiles because the constant is static
     * final. The field holds one of the UPDATE_OVERWRITE_POLICY_* values.
     */
    private int mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_UPLOAD;
    private static final int UPDATE_OVERWRITE_POLICY_UPLOAD = 0;
    private static final int UPDATE_OVERWRITE_POLICY_DOWNLOAD = 1;
    public static final String mQsyncDisplayPath = "/Qsync";
    public static final String mQsyncFolderPath = "/home/.Qsync";
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    private String mPrevoiusDownloadFolderPath = "";
    /**
     * Static, so it is shared across fragment instances, not per instance.
     */
    private static boolean mIsRunning = false;
    File f_local;
    private DownloadService mService = null;
    private Dialog mProcessDialog = null;
    private Thread mCheckFolderSizeThread = null;
    private String mVideoResolutionString = "";
    private String mVideoPlayerString = "";
    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<>();
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<>();
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();
    private int mCheckAlbumSelectCount = 0;
    private Button mCheckAlbumPosButton = null;
    private boolean mIsSelectAllAlbum = false;
    /**
     * Static, so a dialog shown by one instance stays reachable from the next.
     */
    private static AlertDialog autoUploadCustomAlertDialog;
    private Intent mIntent = null;
    public static final int UPLOAD_ALLFILE_CONFIRM_NONE = 0;
    public static final int UPLOAD_ALLFILE_CONFIRM_SHOW = 1;
    public static final int MONITOR_UPLOAD_ALLFILE_CONFIRM_SHOW = 2;
    /**
     * Static and public, so the value is shared by every instance of this fragment and outlives
     * any single one. It holds one of the three *_CONFIRM_* values.
     */
    public static int mShowUploadAllPhotoConfirmStatus = UPLOAD_ALLFILE_CONFIRM_NONE;

    boolean doSetupAutoUpload = false;
    QCL_Server serverSetupAutoUoload=null;

    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<>();
    private AlertDialog mQidSignoutDialog = null;
    private Thread mSignoutQidThread = null;
    private VlinkController1_1 mVlinkController = null;
    private Handler mProgressHandler = null;
    private boolean supportRename = false;

    private View.OnClickListener setupMonitorFolderAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeMonitorFolderPath();
        }
    };

    /**
     * Pairs a QID account id with the view that shows it. As a non-static inner class, each
     * instance keeps a reference to this fragment.
     */
    public class QID_AccountViewInfo {
        private String accountId = "";
        private View accountView = null;

        public QID_AccountViewInfo(String mAccountId, View mAccountView){
            this.accountId = mAccountId;
            this.accountView = mAccountView;
        }

        public String getAccountId() {
            return accountId;
        }
        public void setAccountId(String mAccountId) {
            this.accountId = mAccountId;
        }
        public View getAccountView() {
            return accountView;
        }
        public void setAccountView(View mAccountView) {
            this.accountView = mAccountView;
        }
    }

    private View.OnClickListener autoLoginCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxAutoLogin.isChecked()) {
                editor.putInt("auto_login", 1).commit();
            }else{
                editor.putInt("auto_login", 0).commit();
            }
        }
    };

    private View.OnClickListener showTransferStatusNotificationCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowTransferStatusNotification.isChecked()) {
                editor.putInt("show_transfer_status_notification", 1).commit();
            }else{
                editor.putInt("show_transfer_status_notification", 0).commit();
                NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Turning the setting off also cancels the notification already posted under id
                // 555555. NotificationManager.cancel matches by id, so this value must equal the
                // id used when posting.
                notificationManager.cancel(555555);
            }
        }
    };

    private View.OnClickListener displayPhotoThumbOnListingCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxDisplayPhotoThumbOnListing.isChecked()) {
                editor.putInt("display_photo_thumb_on_listing", 1).commit();
                // Both the stored preference and the static SystemConfig flag are updated, so
                // running code that reads the flag sees the change without re-reading preferences.
                SystemConfig.DISPLAY_PHOTO_THUMB = 1;
            }else{
                editor.putInt("display_photo_thumb_on_listing", 0).commit();
                SystemConfig.DISPLAY_PHOTO_THUMB = 0;
            }
        }
    };

    private View.OnClickListener showHiddenFilesCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowHiddenFiles.isChecked()) {
                editor.putInt("show_hidden_files", 1).commit();
            }else{
                editor.putInt("show_hidden_files", 0).commit();
            }
        }
    };

    private View.OnClickListener showRecycleBinCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowRecycleBin.isChecked()) {
                // The switch state is stored inverted under this key: showing the recycle bin
                // writes hide_recycle_bin = 0, and hiding it writes 1.
                editor.putInt("hide_recycle_bin", 0).commit();
            }else{
                editor.putInt("hide_recycle_bin", 1).commit();
            }
        }
    };

    private View.OnClickListener webDavCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWebDav.isChecked()) {
                editor.putInt("webdav_enable", 1).commit();
                // As with the thumbnail switch, the preference and the static SystemConfig flag
                // must be kept in step.
                SystemConfig.WEBDAV_TURNON = 1;
            }else{
                editor.putInt("webdav_enable", 0).commit();
                SystemConfig.WEBDAV_TURNON = 0;
            }
        }
    };

    private View.OnClickListener enableDebugMessageCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxEnableDebugMessage.isChecked()) {
                editor.putInt("debug_toast", 1).commit();
                // Preference and static flag are written together so both stay in step.
                SystemConfig.ENABLE_DEBUG_TOAST = 1;
            }else{
                editor.putInt("debug_toast", 0).commit();
                SystemConfig.ENABLE_DEBUG_TOAST = 0;
            }
        }
    };

    private View.OnClickListener wifiOnlyCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWifiOnly.isChecked()) {
                editor.putInt("wifi_only", 1).commit();
            }else{
                editor.putInt("wifi_only", 0).commit();
            }
            // The dialog is shown on every toggle, both on and off, after the new value has been
            // committed.
            showDialogWifiOnlyRuleChange();
        }
    };

    private View.OnClickListener useOriginalFilenameCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxUseOriginalFilename.isChecked()) {
                editor.putInt("photo_upload_use_original_filename", 1).commit();
            }else{
                editor.putInt("photo_upload_use_original_filename", 0).commit();
            }
        }
    };

    private View.OnClickListener useQGenieOriginalFilenameCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxUseOriginalFilenameQGenie.isChecked()) {
                editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
            }else{
                editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
            }
        }
    };

    private View.OnClickListener changePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // Unboxing cast: every view wired to this listener must carry an Integer tag. A
            // missing tag throws NullPointerException and any other type throws
            // ClassCastException.
            int tag = (int)v.getTag();
            // With no server controller, or an empty server list, the click does nothing.
            if(serverController !=null){
                final ArrayList<QCL_Server> serverList=serverController.getServerList();
                if(serverList != null && serverList.size()>0) {
                    // Built on every click, but only the OpenIn branch uses it.
                    final Intent intent = new Intent();
                    switch (tag) {
                        case EVENT_QNAP:
                        // Any unknown tag falls through to the QNAP album selection, the same as
                        // EVENT_QNAP.
                        default:
                            showSelectAlbum(0);
                            break;
                        case EVENT_QGENIE:
                            showSelectAlbum(1);
                            break;
                        case EVENT_OPENIN:
                            intent.putExtra("chooseFrom", "OpenIn");
                            // CLEAR_TOP reuses an existing ChoosePhotoAutoUploadServer in the task
                            // instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("server", mServer);
                            intent.putExtra("autoLogin", true);
                            intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                            startActivity(intent);
                            break;
                        case EVENT_MONITORFOLDER:
                            // Passes a null view; the monitor-folder listener ignores its argument
                            // and calls changeMonitorFolderPath().
                            setupMonitorFolderAutoUploadEvent.onClick(null);
                            break;
                    }
                }
            }
        }
    };

    private View.OnClickListener textMarqueeCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxTextMarquee.isChecked()) {
                editor.putInt("filelist_text_marquee", 1).commit();
            }else{
                editor.putInt("filelist_text_marquee", 0).commit();
            }
        }
    };

    private View.OnClickListener thumbnailUploadCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxThumbnailUpload.isChecked()) {
                editor.putInt("thumbnail_upload", 1).commit();
            }else{
                editor.putInt("thumbnail_upload", 0).commit();
            }
        }
    };

    private View.OnClickListener viewer360CheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxViewer360Enable.isChecked()) {
                editor.putInt("show_viewer360", 1).commit();
            }else{
                editor.putInt("show_viewer360", 0).commit();
            }
        }
    };

    /**
     * Handlers built with the no-argument constructor post to the looper of the thread that
     * constructs the fragment. That is where the dialog and layout calls below run.
     */
    public Handler updateQNAPAutoUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed before the QNAP settings are reset, whereas
            // updateAutoUIHandler refreshes the layout first and dismisses afterwards.
            progressDialogDismiss();
            resetQNAPAutoUploadSetting();
        }
    };
    public Handler updateAutoUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    public Handler removeAutoUpladHandler= new Handler(){
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // The server controller is used without a null check, unlike the click listener above.
            QsyncService.removeTasksByServerID(serverController.getQsyncServerId(), true);
            progressDialogDismiss();
            resetQNAPAutoUploadSetting();
        }
    };
    public Handler removeMoniterHandler= new Handler(){
        public void handleMessage(Message msg) {
            // Shows progress while the monitor-folder reset runs synchronously on the handler's
            // thread; it is dismissed at the end.
            progressDialogShow();
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // Tasks are removed by the current monitor-folder server id before that id is cleared
            // on the next line. In the other order the lookup would return the empty id and leave
            // the tasks queued.
            QsyncService.removeTasksByMonitorServerID(serverController.getMonitorFolderAutoUploadServerId(), true);
            serverController.setMonitorFolderUploadServerByServerID("");
            SharedPreferences.Editor editor = preferences.edit();
            // Records that the monitor-folder upload was reset. The select flag is cleared later,
            // after resetAutoPhotoUploadInfo().
            editor.putInt("reset_monitorfolder_auto_upload", 1).commit();

            // This check runs after the server id has been cleared, so the monitor-folder upload
            // no longer counts. The service is stopped only when no other auto-upload setting
            // remains.
            if (!CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(mActivity, QsyncService.class);
                mActivity.stopService(intent);
            }
            resetAutoPhotoUploadInfo();
            editor.putInt("auto_upload_select_monitor_folder", 0).commit();
            // The in-memory list is cleared before the stored monitor folders are removed and the
            // data is reset, so the layout refresh at the end shows none.
            mMonitorFolderList.clear();

            AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(mActivity, 51);
            resetMonitorFolderData();
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    public Handler removeAutoUpladQgenieHandler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialogShow();
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // Same order as the monitor-folder handler: remove the Qsync tasks for the QGenie
            // server id first, then clear the id.
            QsyncService.removeTasksByServerID(serverController.getQGenieAutoUploadServerId(), true);
            serverController.setQGenieAutoUploadServerByServerID("");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();

            // Runs after the QGenie server id is cleared; QsyncService is stopped only when no
            // other auto-upload is still configured.
            if (!CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(mActivity, QsyncService.class);
                mActivity.stopService(intent);
            }
            resetAutoPhotoUploadInfo();
            editor.putInt("auto_upload_select_folder_qgenie", 0).commit();
            // The in-memory QGenie album list is cleared along with the stored albums, then
            // observers are unregistered before the layout refresh.
            mQgenieAlbumsList.clear();
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
            unregisterAllAutoUploadObserver();
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    public Dialog loadingProgressDialog;

    public Handler updateQIDUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };

    private View.OnClickListener qidDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mAccountId = "";
            // With a null view the detail screen is opened with an empty account id. Otherwise the
            // view's tag must be a String, or the cast throws.
            if(v != null)
                mAccountId = (String)v.getTag();
            Intent intent = new Intent();
            intent.putExtra("ACCOUNT_INFO", mAccountId);
            intent.setClass(mActivity, QBW_QidDetailActivity.class);
            // Started through the activity, so the result with REQUEST_CODE_QID_LOGOUT reaches the
            // activity's onActivityResult, not this fragment's.
            mActivity.startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT);
        }
    };

    ArrayList<AlbumDisplayInfo> mAlbumsListSort = new ArrayList<>();
}
