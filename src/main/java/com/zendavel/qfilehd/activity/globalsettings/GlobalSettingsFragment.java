/*
 * Builds and runs a settings screen. startInit, which runs on every onStart, opens two preference
 * stores, looks up the views and wires their listeners. init then copies each stored value into
 * its switch or label, and onResume refreshes the download folder, cache size, upload, passcode
 * and region rows. Most rows route through listItemClickEvent: a switch row flips its switch and
 * calls that switch's listener, and any other row opens a single-choice dialog whose answer is
 * committed as an int. Upload setup is a chain of dialogs and activity launches. Removing a
 * setting runs on a worker thread that hands back to a Handler for the UI.
 */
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
import android.content.DialogInterface;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.qsync.QsyncUploadTaskManager;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.qfilehd.activity.startupwizard.StartupWizardActivity;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.zendavel.qfilehd.activity.Interface.IServer;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import java.util.List;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.debugtools.LogReporter;
import android.provider.MediaStore;
import java.util.Map;
import android.widget.ListView;
import com.zendavel.qfilehd.common.component.ServerExtraInfo;
import com.zendavel.qfilehd.common.uicomponent.SelectAlbumTwoLineAdapter;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import java.util.Collections;
import java.util.Comparator;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.zendavel.qfilehd.service.DownloadDatabaseManager;
import com.zendavel.qfilehd.service.UploadDatabaseManager;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import org.talraren.util.UtilString;

/**
 * Settings screen. Each switch listener writes its state to SharedPreferences as an int, 1 for on
 * and 0 for off, except hide_recycle_bin, which is inverted. commit() writes synchronously, so
 * each value is saved before the click handler returns.
 *
 * Global settings screen. Each setting row routes through listItemClickEvent, and choices are
 * written straight to shared preferences.
 *
 * Fragment for global settings that guides the user through auto-upload setup. Each dialog's
 * answer is stored in SharedPreferences before the next step opens.
 *
 * Settings screen fragment. It mirrors stored int flags into its switches and shows the dialogs
 * that confirm auto-upload setup and changes to transfer rules.
 *
 * Settings screen for duplicate-file rules, passcode, region, cache size and the download folder
 * limit. Views are looked up in mRootView, and null views are skipped.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment {
    /**
     * Tags carried by the change, reset and pause buttons. changePhotoAutoUploadEvent switches on
     * them, and because EVENT_QNAP shares its case with default, any unknown tag takes the same
     * path as tag 0. The reset and pause listeners use the same numbers as plain literals.
     */
    private static final int EVENT_QNAP = 0;
    private static final int EVENT_QGENIE = 1;
    private static final int EVENT_OPENIN = 2;
    private static final int EVENT_MONITORFOLDER = 3;
    /**
     * Request code for the account sign-in screen. manageQIDEvent passes the literal 16, which
     * equals this value. The call goes through mActivity.startActivityForResult, so the result is
     * delivered to the hosting activity and not to this fragment.
     */
    public static final int REQUEST_CODE_QID_LOGIN = 16;
    /**
     * Request code used by qidDetailClickListener when it opens the account detail screen. As with
     * the sign-in code, the result goes to the hosting activity.
     */
    public static final int REQUEST_CODE_QID_LOGOUT = 18;
    int mLocalFolderSizeIndex = 0;
    /**
     * Every listener reads and writes its reset and pause flags through this instance, so it must
     * be set before any of them fires.
     *
     * Two separate stores; the QGenie warning flags live only in mPreferencesForQGenie.
     */
    SharedPreferences preferences, mPreferencesForQGenie;
    /**
     * Every switch here is looked up again in startInit on each start. init copies the stored flag
     * into it, and its listener writes the flag back, so the switch and the stored int stay in
     * step.
     */
    SwitchCompat checkBoxAutoLogin, checkBoxShowTransferStatusNotification,
            checkBoxDisplayPhotoThumbOnListing, checkBoxShowHiddenFiles,
    checkBoxShowRecycleBin, checkBoxWebDav, checkBoxEnableDebugMessage, checkBoxWifiOnly, checkBoxTextMarquee, checkBoxThumbnailUpload, checkBoxUseOriginalFilename, checkBoxUseOriginalFilenameQGenie, checkBoxViewer360Enable;
    /**
     * cache_size is filled in by startGetCacheSizeThread on the UI thread. local_folder_size_text
     * holds text of the form "<limit> / <used label> <size>". checkDownloadFolderSelectedSize and
     * the out-of-space listener rely on that first slash when they swap the limit part.
     */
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
    /**
     * The change, reset and pause buttons each carry an Integer tag (0, 1, 2 or 3) set in
     * startInit. The shared listeners read that tag to know which upload row was pressed. The
     * open-in row has change and reset buttons but no pause button.
     */
    Button changeButton, changeButtonQGenie, changeButtonMonitorFolder, changeButtonOpenin;
    Button resetButton, resetButtonQGenie, resetButtonMonitorFolder, resetButtonOpenin;
    Button pauseresumeButton, pauseresumeButtonQGenie, pauseresumeButtonMonitorFolder;
    SwitchCompat mCheckBoxPinTheLeftPanel;
    /**
     * The set-up-now frames are shown when a row has no server configured.
     * updatePhotoAutoUploadLayout toggles setupnowFrameLayoutOpenin against the open-in info
     * container.
     */
    View setupnowFrameLayout, setupnowFrameLayoutQGenie, setupnowFrameLayoutMonitorFolder, setupnowFrameLayoutOpenin;
    LinearLayout linearLayoutWebDav, mLinearLayoutViewer360Enable, mLinearLayoutResetAllWarningMessages;
    /**
     * Container that updateQidAccountUI rebuilds. It removes old rows and the sign-in item, adds
     * one row per stored account, and adds signinQID back last so the sign-in item stays at the
     * bottom. signinQID is inflated once and then reused.
     */
    LinearLayout manageQIDUI = null;
    View signinQID = null;
    View mAutoUploadPhotosInfoContainer, mAutoUploadPhotosInfoContainerQGenie, mAutoUploadPhotosAllContainer, mAutoUploadPhotosFromPhotoGalleryContainer;
    View mShareFromOtherAppInfoContainer, mShareFromOtherAppContainer;
    View mAutoUploadInfoContainerMonitorFolder, mAutoUploadMonitorFolderInfoContainer, mAutoUploadFromMonitorFolder, mResetAllWarningMessages;
    /**
     * Hold the state computed by the most recent pause or resume click for each row. The next
     * click decides what to do from the stored pause flags, not from these fields.
     */
    boolean mPaused=false, mQGenieAutoUploadPaused=false, mMonitorFolderAutoUploadPaused=false;
    /**
     * Set true at the end of startInit. checkEvent ignores radio changes until then, so setting
     * the initial checked state of a radio group does not raise the transfer-rule dialog.
     */
    private boolean mInitFinish = false;
    /**
     * Hold the source chosen in showSelectAlbum for each target: 1 for all content, 2 for camera
     * roll and 3 for custom folder. The value is taken from folderChoiseList by the position of
     * the tapped row.
     */
    private int mServerAutoUploadSelectAlbumpolicy = 0;
    private int mQgenieAutoUploadSelectAlbumpolicy = 0;
    /**
     * A forward reference to a constant declared below; it compiles because the constant is static
     * final. The field holds one of the UPDATE_OVERWRITE_POLICY_* values.
     *
     * Set to 0 when the pending-transfer warning was raised by an upload choice and to 1 for a
     * download choice, just before showDialogTransferRuleChange runs.
     *
     * Read by showDialogTransferRuleChange: 1 applies the overwrite-policy change to download
     * tasks, and any other value applies it to upload tasks.
     *
     * Set to 0 by the upload rule and to 1 by the download rule before incomplete tasks are
     * updated.
     */
    private int mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_UPLOAD;
    private static final int UPDATE_OVERWRITE_POLICY_UPLOAD = 0;
    private static final int UPDATE_OVERWRITE_POLICY_DOWNLOAD = 1;
    /**
     * Pair of paths for the same server folder. The first is what the screen shows and the second
     * is the real path. updatePhotoAutoUploadLayout makes the same swap with literal strings when
     * it draws the open-in destination.
     */
    public static final String mQsyncDisplayPath = "/Qsync";
    public static final String mQsyncFolderPath = "/home/.Qsync";
    /**
     * Set in init from getActivity() and from the host's IServer. mServer may be null. In that
     * case the per-server settings group is hidden, and the per-server rule getters return their
     * default values.
     */
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    /**
     * Starts empty, so the first updateDownloadFolderPathLayout call after creation only records
     * the path. A later call that sees a different path moves the pending download tasks to the
     * new folder.
     */
    private String mPrevoiusDownloadFolderPath = "";
    /**
     * Static, so it is shared across fragment instances, not per instance.
     *
     * Shared by every instance, so it reflects the most recent onStart or onStop across all of
     * them; a second instance stopping clears it even while another is still started.
     */
    private static boolean mIsRunning = false;
    File f_local;
    /**
     * Taken from CommonResource at the end of startInit. It is passed to
     * changeAllIncompletedTaskDownloadPath when the download folder changes, and may be null if
     * the service is not running.
     */
    private DownloadService mService = null;
    /**
     * Created the first time processListener reports that processing started, then reused and
     * shown again on later starts.
     */
    private Dialog mProcessDialog = null;
    /**
     * Guards against overlapping free-space checks. A new check starts only when no earlier check
     * thread is alive, so a request made during a running check is dropped rather than queued.
     */
    private Thread mCheckFolderSizeThread = null;
    private String mVideoResolutionString = "";
    private String mVideoPlayerString = "";
    /**
     * Device albums for the two upload targets. startInit loads the saved selections (helper list
     * ids 11 and 12), getAlbumListFromDevice refills a list from MediaStore, and the custom-album
     * dialog writes selection flags back into it by original index.
     */
    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<>();
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<>();
    /**
     * This list is cleared on the worker thread when the monitor-folder setting is removed.
     *
     * Replaced every time the monitor-folder confirmation dialog is built.
     */
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();
    /**
     * mCheckAlbumPosButton is the confirm button of the current custom-album dialog. It is enabled
     * only while at least one album is checked. The two other fields are reset each time that
     * dialog is built.
     */
    private int mCheckAlbumSelectCount = 0;
    private Button mCheckAlbumPosButton = null;
    private boolean mIsSelectAllAlbum = false;
    /**
     * Static, so a dialog shown by one instance stays reachable from the next.
     *
     * Static, so the field holds the most recently shown dialog across instances. Both button
     * handlers dismiss whatever dialog it holds.
     */
    private static AlertDialog autoUploadCustomAlertDialog;
    /**
     * The Intent passed as the "Intent" fragment argument. startInit reads its action and extras
     * to decide whether a pending upload setup was requested.
     */
    private Intent mIntent = null;
    public static final int UPLOAD_ALLFILE_CONFIRM_NONE = 0;
    public static final int UPLOAD_ALLFILE_CONFIRM_SHOW = 1;
    public static final int MONITOR_UPLOAD_ALLFILE_CONFIRM_SHOW = 2;
    /**
     * Public static status with three values. Nothing in this class changes it from its initial
     * NONE.
     */
    public static int mShowUploadAllPhotoConfirmStatus = UPLOAD_ALLFILE_CONFIRM_NONE;

    /**
     * startInit fills these when the argument Intent carries the setup-upload action.
     * serverSetupAutoUoload is the server built from the extras, and checkAlreadySetupAutoUpload,
     * checkAlreadyHasThisNas and gotoChoosePhotoAutoUploadServer all read it. onResume clears
     * doSetupAutoUpload.
     */
    boolean doSetupAutoUpload = false;
    QCL_Server serverSetupAutoUoload=null;

    /**
     * One entry per account row currently in manageQIDUI. updateQidAccountUI uses it to remove the
     * old rows before inflating new ones, then clears and refills it.
     */
    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<>();
    private AlertDialog mQidSignoutDialog = null;
    private Thread mSignoutQidThread = null;
    /**
     * Created lazily in startInit and, if still null, again on the sign-out thread. It performs
     * the sign-out call.
     */
    private VlinkController1_1 mVlinkController = null;
    private Handler mProgressHandler = null;
    /**
     * Set true in startInit when the current server supports rename, and never set back to false.
     * It decides whether the upload and copy/move dialogs offer a rename row, and which row means
     * "always ask" for copy/move.
     */
    private boolean supportRename = false;

    /**
     * Ignores its view argument, so listItemClickEvent and changePhotoAutoUploadEvent can call it
     * directly with null.
     */
    private View.OnClickListener setupMonitorFolderAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeMonitorFolderPath();
        }
    };

    /**
     * Pairs a QID account id with the view that shows it. As a non-static inner class, each
     * instance keeps a reference to this fragment.
     *
     * Pairs an account id with the view that shows it.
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

    /**
     * Reads the switch itself rather than the view argument. That is why listItemClickEvent can
     * flip the switch first and then call this listener, and the stored value ends up matching the
     * new state.
     */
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

    /**
     * When the switch is turned off, this also cancels the notification posted under id 555555, so
     * an already visible transfer notification goes away at once instead of staying until the next
     * update.
     */
    private View.OnClickListener showTransferStatusNotificationCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowTransferStatusNotification.isChecked()) {
                editor.putInt("show_transfer_status_notification", 1).commit();
            }else{
                editor.putInt("show_transfer_status_notification", 0).commit();
                NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(555555);
            }
        }
    };

    /**
     * Besides the stored flag, it updates the static SystemConfig.DISPLAY_PHOTO_THUMB. Code that
     * reads that static sees the change without reloading preferences.
     */
    private View.OnClickListener displayPhotoThumbOnListingCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxDisplayPhotoThumbOnListing.isChecked()) {
                editor.putInt("display_photo_thumb_on_listing", 1).commit();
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

    /**
     * Checked means the recycle bin is shown, so a checked switch stores 0 and an unchecked one
     * stores 1. init applies the same inversion when it reads the flag back.
     */
    private View.OnClickListener showRecycleBinCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxShowRecycleBin.isChecked()) {
                editor.putInt("hide_recycle_bin", 0).commit();
            }else{
                editor.putInt("hide_recycle_bin", 1).commit();
            }
        }
    };

    /**
     * Mirrors the choice into SystemConfig.WEBDAV_TURNON as well as into preferences, in the same
     * way as the thumbnail and debug-toast switches.
     */
    private View.OnClickListener webDavCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWebDav.isChecked()) {
                editor.putInt("webdav_enable", 1).commit();
                SystemConfig.WEBDAV_TURNON = 1;
            }else{
                editor.putInt("webdav_enable", 0).commit();
                SystemConfig.WEBDAV_TURNON = 0;
            }
        }
    };

    /**
     * Keeps SystemConfig.ENABLE_DEBUG_TOAST equal to the stored flag, so the change applies
     * without a restart.
     */
    private View.OnClickListener enableDebugMessageCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxEnableDebugMessage.isChecked()) {
                editor.putInt("debug_toast", 1).commit();
                SystemConfig.ENABLE_DEBUG_TOAST = 1;
            }else{
                editor.putInt("debug_toast", 0).commit();
                SystemConfig.ENABLE_DEBUG_TOAST = 0;
            }
        }
    };

    /**
     * The flag is committed before showDialogWifiOnlyRuleChange runs, because that method reads
     * wifi_only back from preferences to decide whether to pause or restart transfers.
     */
    private View.OnClickListener wifiOnlyCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWifiOnly.isChecked()) {
                editor.putInt("wifi_only", 1).commit();
            }else{
                editor.putInt("wifi_only", 0).commit();
            }
            showDialogWifiOnlyRuleChange();
        }
    };

    /**
     * The same key is written by the checkbox inside the first target's existing-photos dialog.
     * The switch and that dialog therefore edit one shared value.
     */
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

    /**
     * Same pattern as the first target. The second target's confirm dialog writes the same key
     * through its own checkbox.
     */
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

    /**
     * Acts only when the shared controller has at least one saved server. The view's Integer tag
     * picks the flow: 0 and unknown tags open the source picker for the first target, 1 opens it
     * for the second target, 2 launches the server chooser for open-in uploads, and 3 starts the
     * monitor-folder picker.
     */
    private View.OnClickListener changePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // The unboxing cast requires every view wired to this listener to carry an Integer
            // tag. startInit sets one on each such button before attaching the listener.
            int tag = (int)v.getTag();
            if(serverController !=null){
                final ArrayList<QCL_Server> serverList=serverController.getServerList();
                if(serverList != null && serverList.size()>0) {
                    // Only the EVENT_OPENIN branch uses this intent. It marks the chooser as
                    // coming from open-in and passes the current server with autoLogin true.
                    final Intent intent = new Intent();
                    switch (tag) {
                        case EVENT_QNAP:
                        default:
                            showSelectAlbum(0);
                            break;
                        case EVENT_QGENIE:
                            showSelectAlbum(1);
                            break;
                        case EVENT_OPENIN:
                            intent.putExtra("chooseFrom", "OpenIn");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("server", mServer);
                            intent.putExtra("autoLogin", true);
                            intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                            startActivity(intent);
                            break;
                        case EVENT_MONITORFOLDER:
                            // Calls the monitor-folder listener directly with null, which that
                            // listener ignores.
                            setupMonitorFolderAutoUploadEvent.onClick(null);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Same read-the-switch pattern as the other toggles. Only the stored int changes, and no
     * SystemConfig static is touched.
     */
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

    /**
     * Stores whether the 360 viewer option is enabled. init shows this row only when the device
     * does not report x86_64 support.
     */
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
     *
     * This handler is built without a Looper, so it belongs to the thread that creates the
     * fragment. The worker threads below post to it so that dialog and setting updates run on that
     * thread, not on the worker.
     */
    public Handler updateQNAPAutoUIHandler = new Handler(){
        // Runs after the worker in resetPhotoAutoUploadEvent tag 0 has removed the tasks. It
        // dismisses the spinner first, then clears the stored server and album selection on this
        // handler's thread.
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            resetQNAPAutoUploadSetting();
        }
    };
    /**
     * Posted by the removal workers for tags 1 and 3 once their background work is done. It
     * redraws the upload rows and then drops the spinner.
     */
    public Handler updateAutoUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    /**
     * Reaches the same end state as the tag-0 handler, but removes the first target's tasks itself
     * on the handler's thread instead of expecting a worker to have done so.
     */
    public Handler removeAutoUpladHandler= new Handler(){
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QsyncService.removeTasksByServerID(serverController.getQsyncServerId(), true);
            progressDialogDismiss();
            resetQNAPAutoUploadSetting();
        }
    };
    /**
     * Performs the whole monitor-folder removal on the handler's thread, in the same order as the
     * tag-3 worker: remove tasks, clear the server id, flag the reset, stop the service if no
     * setting remains, then clear the stored folders.
     */
    public Handler removeMoniterHandler= new Handler(){
        public void handleMessage(Message msg) {
            progressDialogShow();
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QsyncService.removeTasksByMonitorServerID(serverController.getMonitorFolderAutoUploadServerId(), true);
            serverController.setMonitorFolderUploadServerByServerID("");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("reset_monitorfolder_auto_upload", 1).commit();

            // hasAmyAutoUplodSetting is asked after this target's server id was cleared, so the
            // sync service is stopped only when no other upload setting still needs it.
            if (!CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(mActivity, QsyncService.class);
                mActivity.stopService(intent);
            }
            resetAutoPhotoUploadInfo();
            // The selection flag, the in-memory list and the stored list (id 51) are cleared
            // together, so they cannot disagree when the screen starts again.
            editor.putInt("auto_upload_select_monitor_folder", 0).commit();
            mMonitorFolderList.clear();

            AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(mActivity, 51);
            // resetMonitorFolderData clears the service's static monitor and comparison lists. It
            // runs after the stored folders are removed.
            resetMonitorFolderData();
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    public Handler removeAutoUpladQgenieHandler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialogShow();
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            // Tasks are removed while the second target's server id is still set, because the id
            // is what selects them. It is cleared on the next line.
            QsyncService.removeTasksByServerID(serverController.getQGenieAutoUploadServerId(), true);
            serverController.setQGenieAutoUploadServerByServerID("");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();

            if (!CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(mActivity, QsyncService.class);
                mActivity.stopService(intent);
            }
            resetAutoPhotoUploadInfo();
            editor.putInt("auto_upload_select_folder_qgenie", 0).commit();
            mQgenieAlbumsList.clear();
            // Clears the stored album selection for the second target (id 12) after the in-memory
            // list.
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
            // Unregisters the observers only if the first target is also empty. It must run after
            // this target's id was cleared, or the check would still see it set.
            unregisterAllAutoUploadObserver();
            updatePhotoAutoUploadLayout();
            progressDialogDismiss();
        }
    };

    /**
     * At most one spinner at a time. progressDialogShow reuses it while it is showing, and
     * progressDialogDismiss nulls it after dismissing.
     */
    public Dialog loadingProgressDialog;

    /**
     * getQidIconThread posts here after its downloads, so the account rows are rebuilt with the
     * new icons on the handler's thread.
     */
    public Handler updateQIDUIHandler = new Handler(){
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };

    /**
     * Each account row carries its account id as a String tag, and that id is passed as
     * ACCOUNT_INFO. A null view sends an empty id.
     */
    private View.OnClickListener qidDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mAccountId = "";
            if(v != null)
                mAccountId = (String)v.getTag();
            Intent intent = new Intent();
            intent.putExtra("ACCOUNT_INFO", mAccountId);
            intent.setClass(mActivity, QBW_QidDetailActivity.class);
            mActivity.startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT);
        }
    };

    /**
     * Sorted display copy of the current target's album list. Each entry keeps its index in the
     * source list, so the user's selection can be written back after sorting.
     */
    ArrayList<AlbumDisplayInfo> mAlbumsListSort = new ArrayList<>();

    /**
     * Confirms removal of one upload setting, chosen by the button tag (0, 1, 2 or 3). It returns
     * with no dialog when that setting has no server. For tags 0, 1 and 3 the removal runs on a
     * new thread with a spinner shown first, and a Handler message finishes the work. Tag 2 clears
     * the open-in server inline.
     */
    private View.OnClickListener resetPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            int process = (int) v.getTag();
            if (controller != null) {
                QCL_Server server;
                switch (process) {
                    case 0:
                        server = controller.getQsyncServer();
                        if (server == null) return;

                        // Not cancelable, so the user must press OK or Cancel. Cancel does
                        // nothing.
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
                                                // The worker only removes the tasks. Resetting the
                                                // stored server, flags and album list is left to the
                                                // handler after the message arrives, so that work
                                                // runs off the worker thread.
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
                                                QsyncService.removeTasksByServerID(controller.getQGenieAutoUploadServerId(),
                                                        true);
                                                // The id is cleared before hasAmyAutoUplodSetting is
                                                // asked, so this setting no longer counts as active
                                                // and the service can be stopped when nothing else
                                                // remains.
                                                controller.setQGenieAutoUploadServerByServerID("");
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();

                                                if (!CommonResource.hasAmyAutoUplodSetting()) {
                                                    Intent intent = new Intent(mActivity, QsyncService.class);
                                                    mActivity.stopService(intent);
                                                }
                                                resetAutoPhotoUploadInfo();
                                                editor.putInt("auto_upload_select_folder_qgenie", 0).commit();
                                                // Clears the in-memory list and then the stored
                                                // selection (id 12), so a restart does not reload
                                                // the albums that were just removed.
                                                mQgenieAlbumsList.clear();
                                                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
                                                unregisterAllAutoUploadObserver();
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
                                        // This branch does no task removal. It runs inline on the
                                        // dialog callback without a spinner: it clears the server,
                                        // flags the reset and redraws.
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
                                                // Monitor-folder tasks are looked up by a separate
                                                // monitor server id, unlike the two photo targets,
                                                // which use removeTasksByServerID.
                                                QsyncService.removeTasksByMonitorServerID(controller.getMonitorFolderAutoUploadServerId(),
                                                        true);
                                                controller.setMonitorFolderUploadServerByServerID("");
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putInt("reset_monitorfolder_auto_upload", 1).commit();

                                                if (!CommonResource.hasAmyAutoUplodSetting()) {
                                                    {
                                                        Intent intent = new Intent(mActivity, QsyncService.class);
                                                        mActivity.stopService(intent);
                                                    }
                                                }
                                                resetAutoPhotoUploadInfo();
                                                editor.putInt("auto_upload_select_monitor_folder", 0).commit();
                                                mMonitorFolderList.clear();
                                                // Removes the stored monitor folders (id 51) before
                                                // resetMonitorFolderData clears the service's
                                                // copies, and then posts the redraw.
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
    /**
     * Toggles one upload row between paused and running. Incomplete tasks for that row's server
     * are stopped or set back to waiting on a short-lived thread, while the flag and button label
     * change immediately. Tags 0 and 1 use the task tag auto_upload, and tag 3 uses
     * monitor_folder.
     */
    private View.OnClickListener pauseresumePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int process = (int) v.getTag();
            // Holds the new paused state; the notice dialog is shown when upload is not paused.
            boolean isShowDialog = false;
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            switch (process) {
                case 0:
                    // The new state is the opposite of the stored one, and the rest of this branch
                    // acts on the new value.
                    mPaused = preferences.getInt("pause_photo_auto_upload", 0) != 1;
                    isShowDialog = mPaused;
                    if (mPaused) {
                        // The task update runs off the UI thread. The flag is committed right
                        // away, so the next click sees the new state even if this thread has not
                        // finished.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(mActivity, controller.getQsyncServerId(), "auto_upload");
                            }
                        }).start();
                        preferences.edit().putInt("pause_photo_auto_upload", 1).commit();
                        pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_resume));
                    } else {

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
                    mQGenieAutoUploadPaused = preferences.getInt("pause_qgenie_photo_auto_upload", 0) != 1;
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
                    // Same inversion for the monitor folder. Example: a stored 0 gives true, so
                    // tasks are stopped, 1 is committed and the button reads resume.
                    mMonitorFolderAutoUploadPaused = preferences.getInt("pause_monitorfolder_auto_upload", 0) != 1;
                    isShowDialog = mMonitorFolderAutoUploadPaused;
                    if (mMonitorFolderAutoUploadPaused) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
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
                    // The notice text depends on the stored wifi_only flag. A value of 1 chooses
                    // the message that upload starts once Wi-Fi connects, and any other value
                    // chooses the upload-is-active note.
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
    /**
     * Opens the background task screen with page type 3, which is the same page the setup-complete
     * dialogs open after existing files were queued.
     */
    private View.OnClickListener uploadDetailEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("server", mServer);
            intent.putExtra("bg_task_page_type", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            startActivity(intent);

        }
    };
    /**
     * Starts the first target's setup at the source picker. checkAlreadyHasThisNas also calls it
     * with null once the pending server is known.
     */
    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSelectAlbum(0);
        }
    };
    /**
     * Opens the custom album picker for the first target (device type 0).
     * customAutoUplodQGenieByEvent does the same with type 1.
     */
    private View.OnClickListener customAutoUplodByEvent = new android.view.View.OnClickListener() {
        public void onClick(View v) {

            showAutoUploadCustomAlbumDlg(0);

        }
    };

    private View.OnClickListener customAutoUplodQGenieByEvent = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            showAutoUploadCustomAlbumDlg(1);

        }
    };

    private View.OnClickListener setupQGeniePhotoAutoUploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSelectAlbum(1);
        }
    };
    /**
     * Same launch as the EVENT_OPENIN branch, reached from the open-in set-up frame. Nothing
     * happens when no server is saved.
     */
    private View.OnClickListener setupShareFromOtherAppEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
            if (controller != null) {
                ArrayList<QCL_Server> servers = controller.getServerList();
                if (servers != null && servers.size() > 0) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("server", mServer);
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
        public void onClick(View view) {
        }
    };

    /**
     * Deletes the cache on the click thread, then recomputes the size on a worker so the label
     * shows the new total.
     */
    private View.OnClickListener clearEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            CacheParse.deleteCache(mActivity);
            startGetCacheSizeThread();
        }
    };

    /**
     * Uses the activity's startActivityForResult with 16 (REQUEST_CODE_QID_LOGIN), so the result
     * is delivered to the activity, not to this fragment.
     */
    private View.OnClickListener manageQIDEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, QidLoginActivity.class);
            mActivity.startActivityForResult(intent, 16);
        }
    };


    private View.OnClickListener videoResolutionByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // The 12 labels are built in the same order as in setVideoResolutionByString, so a row
            // index also indexes that array. Rows 5 to 9 repeat rows 0 to 4 with the transcoding
            // suffix.
            String[] qualityArray = new String[12];
            qualityArray[0] = getString(R.string.rule_video_quality_240p);
            qualityArray[1] = getString(com.zendavel.media.R.string.str_rule_video_quality_360p);
            qualityArray[2] = getString(R.string.rule_video_quality_480p);
            qualityArray[3] = getString(com.zendavel.media.R.string.str_rule_video_quality_720p);
            qualityArray[4] = getString(R.string.rule_video_quality_1080p);
            qualityArray[5] = getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[6] = getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[7] = getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[8] = getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[9] = getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[10] = getString(com.zendavel.media.R.string.str_rule_video_quality_original);
            qualityArray[11] = getString(com.zendavel.media.R.string.always_ask_me);

            // Index 11 ("always ask me") unless a resolution is remembered
            int value = 11;
            if (preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue()) == 1)
            {
                value = preferences.getInt("video_playback_resolution", 0);
                value = convertResolutionToIndex(value);
            }
            AlertDialog.Builder localDialog = new AlertDialog.Builder(mActivity);
            localDialog.setTitle(com.zendavel.media.R.string.video_playback_resolution);
            // A tap on the already selected row does nothing and leaves the dialog open. Only a
            // different row saves and dismisses.
            int prevSelected = value;
            localDialog.setSingleChoiceItems(qualityArray, value, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (prevSelected != which) {
                        setVideoResolutionByString((TextView) mRootView.findViewById(R.id.video_resolution_text), which);

                        // Row 11 maps to -1, which clears the remember flag instead of storing a
                        // resolution. Example: row 7 stores 4099, which is 0x1003, so
                        // initVideoPlaybackResolution later reads resolution 3 (480P) with
                        // transcoding, and the remember flag becomes 1.
                        int res = convertIndexToResolution(which);
                        if( res >= 0 ) {
                            preferences.edit().putInt("video_playback_resolution", res).commit();
                            preferences.edit().putInt("remember_video_playback_resolution", 1).commit();
                        } else {
                            preferences.edit().putInt("remember_video_playback_resolution", 0).commit();
                        }
                        dialog.dismiss();
                    }

                }
            });
            localDialog.setNegativeButton(R.string.cancel, null);
            AlertDialog localAlertDialog = localDialog.create();
            localAlertDialog.setCanceledOnTouchOutside(true);
            localAlertDialog.show();
        }
    };

    private View.OnClickListener videoPlayerByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Stores the row index itself, so the order of video_player_lists must match
        // initVideoPlaybackPlayer: 0 is the app's own player, 1 the system player, 2 another
        // player, and any other value means always ask.
        int prevSelected = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());
        AlertDialog.Builder localDialog = new AlertDialog.Builder(mActivity);
        localDialog.setTitle(com.zendavel.media.R.string.video_playback_player);
        localDialog.setSingleChoiceItems(R.array.video_player_lists, prevSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (prevSelected != which) {
                    setVideoPlayerByString((TextView) mRootView.findViewById(R.id.video_playback_player_text), which);
                    preferences.edit().putInt("video_playback_player", which).commit();
                    dialog.dismiss();
                }

            }
        });
        localDialog.setNegativeButton(R.string.cancel, null);
        AlertDialog localAlertDialog = localDialog.create();
        localAlertDialog.setCanceledOnTouchOutside(true);
        localAlertDialog.show();
    }
    };

    /**
     * Dispatches on the clicked view's id. The ids are wired in startInit. A switch row flips its
     * switch and then calls that switch's listener, which reads isChecked, so the stored value
     * follows the new state. Dialog rows call their listener with null, and each of those
     * listeners ignores the argument.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener(){

        @Override
        public void onClick(View paramView) {
            switch(paramView.getId()){
                case com.zendavel.media.R.id.signin_qid:
                    manageQIDEvent.onClick(null);
                    break;
                case R.id.auto_upload_photos_use_original_filename:

                    if(checkBoxUseOriginalFilename!=null) {
                        checkBoxUseOriginalFilename.setTag(0);
                        checkBoxUseOriginalFilename.setChecked(!checkBoxUseOriginalFilename.isChecked());
                        useOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilename);
                    }
                    break;
                case R.id.auto_upload_photos_use_original_filename_qgenie:
                    if(checkBoxUseOriginalFilenameQGenie!=null) {
                        checkBoxUseOriginalFilenameQGenie.setTag(1);
                        checkBoxUseOriginalFilenameQGenie.setChecked(!checkBoxUseOriginalFilenameQGenie.isChecked());
                        useQGenieOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilenameQGenie);
                    }
                    break;
                case R.id.TextMarquee_setting:
                    if(checkBoxTextMarquee!=null) {
                        checkBoxTextMarquee.setChecked(!checkBoxTextMarquee.isChecked());
                        textMarqueeCheckBoxEvent.onClick(null);
                    }
                    break;

                case R.id.Thumbnail_upload_setting:
                    if(checkBoxThumbnailUpload!=null) {
                        checkBoxThumbnailUpload.setChecked(!checkBoxThumbnailUpload.isChecked());
                        thumbnailUploadCheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.viewer360_setting:
                    if(checkBoxViewer360Enable!=null) {
                        checkBoxViewer360Enable.setChecked(!checkBoxViewer360Enable.isChecked());
                        viewer360CheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.upload_after_edit:
                    uploadPolicyAfterEditEvent.onClick(null);
                    break;
                case R.id.video_quality:
                    videoQualityEvent.onClick(null);
                    break;
                case R.id.photo_display_with_thumbnail_lists:
                    if(checkBoxDisplayPhotoThumbOnListing!=null) {
                        checkBoxDisplayPhotoThumbOnListing.setChecked(!checkBoxDisplayPhotoThumbOnListing.isChecked());
                        displayPhotoThumbOnListingCheckBoxEvent.onClick(checkBoxDisplayPhotoThumbOnListing);
                    }
                    break;
                case R.id.wifi_only:
                    if(checkBoxWifiOnly!=null){
                        checkBoxWifiOnly.setChecked(!checkBoxWifiOnly.isChecked());
                        wifiOnlyCheckBoxEvent.onClick(checkBoxWifiOnly);
                    }
                    break;
                case R.id.setupnowbtn_monitorfolder:
                    setupMonitorFolderAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowbtn:
                    setupPhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowbtn_qgenie:
                    setupQGeniePhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.autoupload_nas_area:
                // The area and its set-up button open the same screen for the first target. The
                // second target's pair below works the same way.
                case R.id.setupnowNas:
                    nasAutoUploadSetting.onClick(null);
                    break;
                case R.id.autoupload_qgenie_area:
                case R.id.setupnowqgenie:
                    qgenieAutoUploadSetting.onClick(null);
                    break;
                case R.id.setupnowFrameLayout_openin:
                    setupShareFromOtherAppEvent.onClick(null);
                    break;
                case R.id.folder_size:
                    folderSizeEvent.onClick(null);
                    break;
                // The shared-settings and per-server rows open the same dialog, because the
                // duplicate rule is stored per current server either way.
                case R.id.for_uploads_nas:
                case R.id.for_uploads:
                    chooseForUploads();
                    break;
                case R.id.for_downloads_nas:
                case R.id.for_downloads:
                    chooseForDownloads();
                    break;
                case R.id.for_copymove_nas:
                    chooseForCopyMove();
                    break;
                case R.id.file_sort_by:
                    fileSortByEvent.onClick(null);
                    break;
                case R.id.sort_order:
                    sortOrderEvent.onClick(null);
                    break;
                case R.id.clear_cache:
                    clearEvent.onClick(null);
                    break;
                case R.id.privacy_setting:
                    privacyByEvent.onClick(null);
                    break;
                case R.id.region_setting:
                    regionByEvent.onClick(null);
                    break;
                case R.id.playback_resolution:
                    videoResolutionByEvent.onClick(null);
                    break;
                case R.id.playback_player:
                    videoPlayerByEvent.onClick(null);
                    break;
                case com.zendavel.media.R.id.tv_DEVELOPER_SECTION:
                    logByEvent.onClick(null);
                    break;
                case R.id.linearLayout_Webdav:
                    if(checkBoxWebDav!=null) {
                        checkBoxWebDav.setChecked(!checkBoxWebDav.isChecked());
                        webDavCheckBoxEvent.onClick(checkBoxWebDav);
                    }
                    break;
                case R.id.linearLayout_ShowDebugMessage:
                    if(checkBoxEnableDebugMessage!=null){
                        checkBoxEnableDebugMessage.setChecked(!checkBoxEnableDebugMessage.isChecked());
                        enableDebugMessageCheckBoxEvent.onClick(checkBoxEnableDebugMessage);
                    }
                    break;

                // Re-enables every suppressed warning. The three main flags go back to 1 (show),
                // and the two flags in the second preference store go back to 0. The row then
                // hides itself because nothing is left to reset.
                case R.id.linearLayout_ResetAllWarningMessages:
                    mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
                    preferences.edit().putInt("show_realtime_transcode_warning_message", 1).commit();
                    preferences.edit().putInt("show_open_video_message", 1).commit();
                    preferences.edit().putInt("show_add_white_message", 1).commit();
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_wifi", 0).commit();
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_admin", 0).commit();

                    QBU_DialogManagerV2.showMessageDialog(mActivity, "",
                            getString(com.zendavel.media.R.string.setup_is_complete));
                    break;

                case R.id.auto_login:
                    if(checkBoxAutoLogin!=null){
                        checkBoxAutoLogin.setChecked(!checkBoxAutoLogin.isChecked());
                        autoLoginCheckBoxEvent.onClick(checkBoxAutoLogin);
                    }
                    break;

                case R.id.browsing_photo_size:
                    chooseBrowsingPhotoSize();
                    break;
                case R.id.display_tansfer_notification_bar:
                    if(checkBoxShowTransferStatusNotification!=null) {
                        checkBoxShowTransferStatusNotification.setChecked(!checkBoxShowTransferStatusNotification.isChecked());
                        showTransferStatusNotificationCheckBoxEvent.onClick(checkBoxShowTransferStatusNotification);
                    }
                    break;
                case R.id.pinLeftPanel:
                    // Called with null because that listener toggles from
                    // SystemConfig.PIN_THE_LEFT_PANEL rather than from the switch.
                    pinTheLeftPanelEvent.onClick(null);
                    break;
                case R.id.show_hidden_files:
                    if(checkBoxShowHiddenFiles!=null){
                        checkBoxShowHiddenFiles.setChecked(!checkBoxShowHiddenFiles.isChecked());
                        showHiddenFilesCheckBoxEvent.onClick(checkBoxShowHiddenFiles);
                    }
                    break;
                case R.id.show_recycle_bin:
                    if(checkBoxShowRecycleBin!=null){
                        checkBoxShowRecycleBin.setChecked(!checkBoxShowRecycleBin.isChecked());
                        showRecycleBinCheckBoxEvent.onClick(checkBoxShowRecycleBin);
                    }
                    break;
                case R.id.passcode_setting:
                    gotoPasscodeSetting();
                    break;
                case R.id.folder_path:
                    changeFolderPath();
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Opens the startup wizard outside the first-run flow (STARTUP_IS_INIT false), limited to page
     * 1. privacyByEvent does the same with page 2.
     */
    private View.OnClickListener regionByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("STARTUP_IS_INIT", false);
            ArrayList<Integer> pages = new ArrayList<>();
            pages.add(1);
            intent.putExtra("STARTUP_SPECIAL_PAGE", pages);
            intent.setClass(mActivity, StartupWizardActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener privacyByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("STARTUP_IS_INIT", false);
            ArrayList<Integer> pages = new ArrayList<>();
            pages.add(2);
            intent.putExtra("STARTUP_SPECIAL_PAGE", pages);
            intent.setClass(mActivity, StartupWizardActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Adds the developer fragment to whichever of the two known host activities holds this
     * fragment. With any other host it does nothing.
     */
    private View.OnClickListener logByEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FragmentActivity activity = getActivity();

            if( activity instanceof NasFileListActivity) {
                ((NasFileListActivity) activity).addFragmentToMainContainer(new QBU_DevelopFragment(), true);
            } else if( activity instanceof GlobalSettingsActivity) {
                ((GlobalSettingsActivity) activity).addFragmentToMainContainer(new QBU_DevelopFragment(), true);
            }
        }
    };
    /**
     * Closes the host activity instead of popping the fragment.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mActivity.finish();
        }
    };

    // Warns only when the changed overwrite policy would affect transfers that are still pending
    private RadioGroup.OnCheckedChangeListener checkEvent = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Stays false when init is not finished or no pending transfers exist, so a plain
            // radio change never shows the dialog.
            boolean isShowDialog = false;

            if(mInitFinish)
            {
                if(checkedId == R.id.uploadOverwrite || checkedId == R.id.uploadSkip)
                {
                    // The counts arrive as strings and are parsed with Integer.valueOf, and a null
                    // count is skipped. Example: an upload count of "0" and an auto-upload count
                    // of "3" raise the dialog in upload mode.
                    if( (CommonResource.getUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getUploadIncompleteCount()) > 0) ||
                            (CommonResource.getAutoPhotoUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getAutoPhotoUploadIncompleteCount()) > 0)) {

                        isShowDialog = true;
                        mOverwritePolicyUpdateMode = 0;
                    }
                }else if(checkedId == R.id.downloadOverwrite || checkedId == R.id.downloadSkip)
                {
                    if(CommonResource.getDownloadIncompleteCount()!=null && Integer.valueOf(CommonResource.getDownloadIncompleteCount())>0)
                    {
                        isShowDialog = true;
                        mOverwritePolicyUpdateMode = 1;
                    }
                }
            }

            if( isShowDialog ){
                showDialogTransferRuleChange();
            }
        }
    };

    /**
     * Recolours a button's text while it is pressed or moved, then restores it on any other
     * action. Buttons whose label contains the welcome-page string go back to black. Returning
     * false lets the click listener still fire.
     */
    private View.OnTouchListener touchEvent = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            Button button = (Button) v.findViewById(v.getId());
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    button.setTextColor(getResources().getColor(R.color.btnPublicTextColor_Press));
                    break;
                default:
                    if( button.getText().toString().contains(getResources().getString(com.zendavel.media.R.string.btn_welcomepage)))
                    {
                        button.setTextColor(Color.BLACK);
                    }else
                    {
                        button.setTextColor(getResources().getColor(R.color.btnPublicTextColor));
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Progress callbacks used while pending downloads are moved to a new folder. Each callback may
     * arrive off the UI thread, so all dialog work is posted through runOnUiThread. The
     * transparent dialog is built once and shown again on later starts.
     */
    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface()
    {
        @Override
        public void onProcessingStarted()
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Created lazily and kept in the field, so the failed, complete and
                        // cancelled callbacks can dismiss the same dialog.
                        if (mProcessDialog == null)
                            mProcessDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");


                        if (mProcessDialog != null && mProcessDialog.isShowing() == false)
                            mProcessDialog.show();
                    }
                    catch (Exception ex)
                    {
                        DebugLog.log(ex);
                    }
                }
            });
        }

        @Override
        public void onProcessingFailed(FailedReason reason)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingComplete()
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingCancelled()
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Reads the Intent stored as the "Intent" Parcelable argument. A missing bundle leaves
        // mIntent null, and any exception is only logged.
        super.onCreate(savedInstanceState);

        try {
            Bundle  argumentBundle = getArguments();

            mIntent = (argumentBundle == null)? null : (Intent)argumentBundle.getParcelable("Intent");
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Called by the base fragment with the inflated root. The host activity must implement IServer
     * or the cast fails. mServer may still be null.
     */
    @Override
    protected boolean init(ViewGroup rootView)
    {
        mRootView = rootView;
        mActivity = getActivity();
        mServer = ((IServer) mActivity).getServer();

        setHasOptionsMenu(true);

        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(com.zendavel.media.R.string.settings);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mIsRunning = false;
    }

    /**
     * startInit runs on every start, so views are looked up and listeners wired again each time
     * the user returns from another screen.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        mIsRunning = true;
        startInit();
    }

    /**
     * Tells the upload settings screen which target to edit through auto_upload_server_type: 0
     * here and 1 in qgenieAutoUploadSetting. The value is committed before startActivity, so the
     * new screen reads the current one.
     */
    private View.OnClickListener nasAutoUploadSetting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if( preferences != null )
            {
                SharedPreferences.Editor editor = preferences.edit();
                if( editor != null )
                {
                    editor.putInt("auto_upload_server_type", 0);
                    editor.commit();
                }
            }
            Intent intent = new Intent(mActivity,AutoUploadSettingsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener qgenieAutoUploadSetting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if( preferences != null )
            {
                SharedPreferences.Editor editor = preferences.edit();
                if( editor != null )
                {
                    editor.putInt("auto_upload_server_type", 1);
                    editor.commit();
                }
            }
            Intent intent = new Intent(mActivity,AutoUploadSettingsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener folderSizeEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Shows the limit_droplist choices. A different choice goes through
            // checkDownloadFolderSelectedSize, which stores it and checks free space against it.
            final int prevSelected = preferences.getInt(
                    "folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.folder_size);
            builder.setSingleChoiceItems(R.array.limit_droplist,
                    prevSelected, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                checkDownloadFolderSelectedSize(whichButton);
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener fileSortByEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The row index is stored as the sort type, and setFileSortByString reads the same
            // array, so the label and the value always refer to the same index.
            final int prevSelected = preferences.getInt("file_list_sorting_type", 0);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.file_sort_by);
            builder.setSingleChoiceItems(R.array.sorting_type_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setFileSortByString(((TextView)mRootView.findViewById(R.id.file_sort_by_text)), whichButton);
                                preferences.edit().putInt("file_list_sorting_type", whichButton).commit();
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener sortOrderEvent  = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final int prevSelected = preferences.getInt("file_list_sorting_direction", 0);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.sort_order);
            builder.setSingleChoiceItems(R.array.sorting_direction_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setSortOrderString(((TextView) mRootView.findViewById(R.id.sort_order_text)), whichButton);
                                preferences.edit().putInt("file_list_sorting_direction", whichButton).commit();

                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener uploadPolicyAfterEditEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            // Defaults to row 2 when nothing is stored, matching the default startInit uses for
            // the label.
            final int prevSelected = preferences.getInt("upload_after_edit", 2);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.always_upload_the_modified_file_to_nas);
            builder.setSingleChoiceItems(R.array.upload_after_edit_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setUploadAfterEditString(((TextView) mRootView.findViewById(R.id.upload_after_edit_text)), whichButton);
                                preferences.edit().putInt("upload_after_edit", whichButton).commit();

                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener videoQualityEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Default row 2 here matches the default in init. setVideoQualityString also updates
            // SystemConfig.VIDEO_QUALITY_RULE.
            final int prevSelected = preferences.getInt(
                    "video_quality_rule", 2);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.str_rule_video_quality);
            builder.setSingleChoiceItems(R.array.video_quality_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setVideoQualityString(((TextView) mRootView.findViewById(R.id.video_quality_text)), whichButton);
                                preferences.edit().putInt("video_quality_rule",whichButton).commit();
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener pinTheLeftPanelEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Toggles from the static SystemConfig value, not from the switch, then sets the
            // switch to match. Called from listItemClickEvent with null.
            if (SystemConfig.PIN_THE_LEFT_PANEL == true) {
                SystemConfig.PIN_THE_LEFT_PANEL = false;
                preferences.edit().putBoolean("pin_the_left_panel", false).commit();
            } else {
                SystemConfig.PIN_THE_LEFT_PANEL = true;
                preferences.edit().putBoolean("pin_the_left_panel", true).commit();
            }
            mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);

            // Lets the host redraw its side menu at once when the host is the file list activity.
            if( mActivity instanceof NasFileListActivity) {
                ((NasFileListActivity)mActivity).updateSlideMenuStatus();
            }
        }
    };

    public static boolean isRunning(){
        return mIsRunning;
    }

    /**
     * Runs on every onStart. It opens both preference stores, looks up and wires the views,
     * reloads the saved album and monitor-folder lists, starts the account-icon download and calls
     * init. An exception inside that block is logged and the rest of the block is skipped, but
     * mInitFinish is still set and the row listeners are still attached. Last, a setup-upload
     * action in the argument Intent builds a pending server.
     */
    private void startInit(){
        try{
            // Opened with MODE_PRIVATE here. Other methods open the same store with mode 0, which
            // is the same constant, so all of them read one file.
            preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            mPreferencesForQGenie = mActivity.getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE);
            cache_size = (TextView) mRootView.findViewById(R.id.cache_size);
            if( mVlinkController == null ){
                mVlinkController = new VlinkController1_1( mActivity );
            }
            // A new waiting-dialog handler is made on every start and replaces the previous one.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity,"",false,null);
            checkBoxAutoLogin = (SwitchCompat)mRootView.findViewById(R.id.checkBoxAutoLogin);
            checkBoxShowHiddenFiles = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowHiddenFiles);
            checkBoxShowRecycleBin = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowRecycleBin);
            checkBoxDisplayPhotoThumbOnListing = (SwitchCompat)mRootView.findViewById(R.id.checkBox_DisplayPhotoThumbOnListing);
            checkBoxShowTransferStatusNotification = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowTransferStatusNotification);
            checkBoxWebDav = (SwitchCompat) mRootView.findViewById(R.id.checkBoxWebDav);
            checkBoxEnableDebugMessage = (SwitchCompat) mRootView.findViewById(R.id.checkBoxEnableDebugMessage);

            // Rename support is taken from the current server once per start and decides whether
            // the duplicate-rule dialogs offer a rename row.
            if(mServer != null && CommonResource.supportRename(mServer)){
                supportRename = true;
            }

            TextView title_text = (TextView) mRootView.findViewById(R.id.qfile_setting_title);
            if(title_text != null)
                title_text.setText(getString(R.string.appName) + " " + getString(R.string.qbu_settings));

            title_text = (TextView) mRootView.findViewById(R.id.for_copymove_title);
            if(title_text != null)
                title_text.setText((getString( com.zendavel.media.R.string.copy)) + "/" + (getString(com.zendavel.media.R.string.move)));

            title_text = (TextView) mRootView.findViewById(R.id.nas_setting_title);
            // The per-server header is filled only when there is a server with a host. With no
            // server, the whole per-server group is hidden below.
            if(mServer!=null && title_text!=null && mServer.getHost() != null) {
                title_text.setText(String.format(getString(R.string.str_nas_setting_header), getString(R.string.qbu_settings), mServer.getName()));
            }
            LinearLayout nas_setting_group = (LinearLayout) mRootView.findViewById(R.id.nas_setting_group);
            if(mServer == null && nas_setting_group != null)
                nas_setting_group.setVisibility(View.GONE);

            setFileSortByString((TextView) mRootView.findViewById(R.id.file_sort_by_text), preferences.getInt("file_list_sorting_type", 0));
            setSortOrderString((TextView) mRootView.findViewById(R.id.sort_order_text), preferences.getInt("file_list_sorting_direction", 0));

            setUploadAfterEditString((TextView) mRootView.findViewById(R.id.upload_after_edit_text), preferences.getInt("upload_after_edit", 2));

            //pin the panel
            mCheckBoxPinTheLeftPanel = (SwitchCompat) mRootView.findViewById(R.id.checkBox_pinTheLeftPanel);
            mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);


            checkBoxWifiOnly = (SwitchCompat)mRootView.findViewById(R.id.checkBoxWifiOnly);
            checkBoxUseOriginalFilename = (SwitchCompat) mRootView.findViewById(R.id.checkBoxUseOriginalFilename);

            mAutoUploadPhotosFromPhotoGalleryContainer = mRootView.findViewById(R.id.auto_upload_photos_from_photo_gallery_container);
            mAutoUploadPhotosInfoContainer = mRootView.findViewById(R.id.auto_upload_photos_info_container);
            mAutoUploadPhotosAllContainer = mRootView.findViewById(R.id.auto_upload_container);
            mAutoUploadFromMonitorFolder = mRootView.findViewById(R.id.auto_upload_from_monitor_folder);

            mAutoUploadMonitorFolderInfoContainer = mRootView.findViewById(R.id.auto_upload_info_container_monitorfolder);

            photoautouploadserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView);
            photoautouploadfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView);
            photoautouploadselectalbumTextView = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView);

            mAutoUploadPhotosInfoContainerQGenie = mRootView.findViewById(R.id.auto_upload_photos_info_container_qgenie);
            photoautouploadfolderTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_qgenie);
            photoautouploadserverTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_qgenie);
            checkBoxUseOriginalFilenameQGenie = (SwitchCompat) mRootView.findViewById(R.id.checkBoxUseOriginalFilename_qgenie);
            photoautouploadselectalbumTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView_qgenie);
            
            mAutoUploadInfoContainerMonitorFolder = mRootView.findViewById(R.id.auto_upload_info_container_monitorfolder);
            autouploadfolderTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadfolderTextView_monitorfolder);
            autouploadserverTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadserverTextView_monitorfolder);
            autouploadselectalbumTextViewMonitorFolderTitle = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder_title);
            autouploadselectalbumTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder);
            autouploadRuleTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadruleTextView_monitorfolder);
            // Selecting a TextView is what lets a marquee-ellipsized label scroll its text.
            if(autouploadselectalbumTextViewMonitorFolder != null)
            	autouploadselectalbumTextViewMonitorFolder.setSelected(true);
            changeButton = (Button) mRootView.findViewById(R.id.changeButton);
            checkBoxTextMarquee = (SwitchCompat)mRootView.findViewById(R.id.checkBox_TextMarquee);
            checkBoxThumbnailUpload = (SwitchCompat)mRootView.findViewById(R.id.checkBox_ThumbnailUpload);
            checkBoxViewer360Enable = (SwitchCompat) mRootView.findViewById(R.id.checkBox_viewer360);
            mLinearLayoutViewer360Enable = (LinearLayout) mRootView.findViewById(R.id.viewer360_setting);
            /**share from other app*/
            mShareFromOtherAppContainer = mRootView.findViewById(R.id.share_from_other_app_container);
            mShareFromOtherAppInfoContainer = mRootView.findViewById(R.id.share_from_other_app_info_container);
            shareFromOtherAppserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_openin);
            shareFromOtherAppfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_openin);
            changeButtonOpenin = (Button) mRootView.findViewById(R.id.changeButton_openin);
            // button tags: 0 = NAS, 1 = Qgenie, 2 = open-in, 3 = monitor folder
            if (changeButtonOpenin != null) {
                changeButtonOpenin.setTag(Integer.valueOf(2));
                changeButtonOpenin.setOnClickListener(changePhotoAutoUploadEvent);
            }
            resetButtonOpenin = (Button) mRootView.findViewById(R.id.resetButton_openin);
            if (resetButtonOpenin != null) {
                resetButtonOpenin.setTag(Integer.valueOf(2));
                resetButtonOpenin.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            setupnowFrameLayoutOpenin = mRootView.findViewById(R.id.setupnowFrameLayout_openin);
            /* end share from other app */
            if (changeButton != null) {
                changeButton.setTag(Integer.valueOf(0));
                changeButton.setOnClickListener(changePhotoAutoUploadEvent);
            }
            changeButtonQGenie = (Button) mRootView.findViewById(R.id.changeButton_qgenie);
            if (changeButtonQGenie != null) {
                changeButtonQGenie.setTag(Integer.valueOf(1));
                changeButtonQGenie.setOnClickListener(changePhotoAutoUploadEvent);
            }
            changeButtonMonitorFolder = (Button) mRootView.findViewById(R.id.changeButton_monitorfolder);
            if (changeButtonMonitorFolder != null) {
                changeButtonMonitorFolder.setTag(Integer.valueOf(3));
                changeButtonMonitorFolder.setOnClickListener(changePhotoAutoUploadEvent);
            }
            resetButton = (Button) mRootView.findViewById(R.id.resetButton);
            if (resetButton != null) {
                resetButton.setTag(Integer.valueOf(0));
                resetButton.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            resetButtonQGenie = (Button) mRootView.findViewById(R.id.resetButton_qgenie);
            if (resetButtonQGenie != null) {
                resetButtonQGenie.setTag(Integer.valueOf(1));
                resetButtonQGenie.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            resetButtonMonitorFolder = (Button) mRootView.findViewById(R.id.resetButton_monitorfolder);
            if (resetButtonMonitorFolder != null) {
                resetButtonMonitorFolder.setTag(Integer.valueOf(3));
                resetButtonMonitorFolder.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            pauseresumeButton = (Button) mRootView.findViewById(R.id.pauseresumeButton);
            if (pauseresumeButton != null) {
                pauseresumeButton.setTag(Integer.valueOf(0));
                pauseresumeButton.setOnClickListener(pauseresumePhotoAutoUploadEvent);
                // The label is changed to resume only when the stored flag shows the row is
                // paused. Otherwise the layout's own text stays.
                if (preferences.getInt("pause_photo_auto_upload", 0) == 1)
                    pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_resume));
            }
            pauseresumeButtonQGenie = (Button) mRootView.findViewById(R.id.pauseresumeButton_qgenie);
            if (pauseresumeButtonQGenie != null) {
                pauseresumeButtonQGenie.setTag(Integer.valueOf(1));
                pauseresumeButtonQGenie.setOnClickListener(pauseresumePhotoAutoUploadEvent);
                if (preferences.getInt("pause_qgenie_photo_auto_upload", 0) == 1)
                    pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_resume));
            }
            pauseresumeButtonMonitorFolder = (Button) mRootView.findViewById(R.id.pauseresumeButton_monitorfolder);
            if (pauseresumeButtonMonitorFolder != null) {
                pauseresumeButtonMonitorFolder.setTag(Integer.valueOf(3));
                pauseresumeButtonMonitorFolder.setOnClickListener(pauseresumePhotoAutoUploadEvent);
                if (preferences.getInt("pause_monitorfolder_auto_upload", 0) == 1)
                    pauseresumeButtonMonitorFolder.setText(getString(com.zendavel.media.R.string.str_resume));
            }
            setupnowFrameLayout = mRootView.findViewById(R.id.setupnowFrameLayout);
            setupnowFrameLayoutQGenie = mRootView.findViewById(R.id.setupnowFrameLayout_qgenie);
            setupnowFrameLayoutMonitorFolder = mRootView.findViewById(R.id.setupnowFrameLayout_monitorfolder);

            manageQIDUI = (LinearLayout) mRootView.findViewById(R.id.manage_qid);
            local_folder_size_text = (TextView) mRootView.findViewById(R.id.Local_folder_size_text);
            Button setting = (Button) mRootView.findViewById(R.id.SettingButton);

            View back = mRootView.findViewById(R.id.backButton);
            back.setOnClickListener(backEvent);

            setting.setOnTouchListener(touchEvent);
            setting.setOnClickListener(doneEvent);
            initVideoPlaybackResolution();
            initVideoPlaybackPlayer();
            
            // The saved selections are reloaded on every start. The monitor list must be loaded
            // from the database before getMonitorFolderList(51) can return it.
            mNASAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
            mQgenieAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
            AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(mActivity, 51);
            mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);

            // getQidIconThread downloads missing icons and rebuilds the rows when done.
            // updateQidAccountUI draws them now with whatever icons already exist on disk.
            getQidIconThread();
            updateQidAccountUI();
            
            // init must run after the lookups above, because it sets the checked state and labels
            // of those views.
            init();
            mService = CommonResource.getDownloadService();
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.log(e);
        }catch(Error e){
            DebugLog.log(e);
        }
        // Set outside the try, so radio changes are handled from here on even if part of the setup
        // failed.
        mInitFinish = true;
        SharedPreferences.Editor editor = preferences.edit();
        preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());

        // Views that the current layout lacks come back null and are skipped, so one id list
        // serves layouts that omit some rows.
        int[] idItems = {
                com.zendavel.media.R.id.signin_qid,
                R.id.folder_size,
                R.id.folder_path,
                R.id.clear_cache,
                R.id.passcode_setting,
                R.id.region_setting,
                R.id.privacy_setting,
                R.id.auto_login,
                R.id.browsing_photo_size,
                R.id.TextMarquee_setting,
                R.id.Thumbnail_upload_setting,
                R.id.viewer360_setting,
                R.id.show_hidden_files,
                R.id.show_recycle_bin,
                R.id.photo_display_with_thumbnail_lists,
                R.id.file_sort_by,
                R.id.sort_order,
                R.id.upload_after_edit,
                R.id.linearLayout_Webdav,
                R.id.video_quality,
                R.id.linearLayout_VideoPlaybackResolution,
                R.id.linearLayout_ShowDebugMessage,
                R.id.for_uploads,
                R.id.for_downloads,
                R.id.for_uploads_nas,
                R.id.for_downloads_nas,
                R.id.for_copymove_nas,
                R.id.display_tansfer_notification_bar,
                R.id.wifi_only,
                R.id.playback_resolution,
                R.id.playback_player,
                R.id.setupnowbtn,
                R.id.setupnowbtn_qgenie,
                R.id.setupnowbtn_monitorfolder,
                R.id.setupnowFrameLayout_openin,
                R.id.auto_upload_photos_use_original_filename,
                R.id.auto_upload_photos_use_original_filename_qgenie,
                R.id.linearLayout_ResetAllWarningMessages,
                R.id.pinLeftPanel,
                R.id.autoupload_nas_area,
                R.id.autoupload_qgenie_area,
                com.zendavel.media.R.id.tv_DEVELOPER_SECTION,
        };
        for( int i=0; i<idItems.length; i++ ){
        	View v = mRootView.findViewById( idItems[i] );
        	if( v!= null ){
        		v.setOnClickListener(listItemClickEvent);
        	}
        }

        try {
            Intent intent = mIntent;
            String action = intent.getAction();
            // Both fields are reset first, so a start without the setup action keeps no server
            // from an earlier intent.
            doSetupAutoUpload = false;
            serverSetupAutoUoload = null;
            if( (action != null) && (action.compareTo("com.zendavel.common.intent.action.SETUP_AUTOUPLOAD") == 0) ){
                Bundle bundle = intent.getExtras();

                if( bundle != null ){

                    String serverName = bundle.getString("server_name");
                    String serverHost = bundle.getString("server_host");
                    String serverPort = bundle.getString("server_port");
                    String username = bundle.getString("username");
                    String password = bundle.getString("password");
                    // use_ssl defaults to "0" and use_auto_port to true when absent. The int ports
                    // default to 0 through getInt.
                    String ssl_use = bundle.getString("use_ssl", "0");
                    String rememberpassword = bundle.getString("remember_password");
                    boolean use_auto_port = bundle.getBoolean("use_auto_port", true);
                    int lan_port = bundle.getInt("lan_port");
                    int lan_ssl_port = bundle.getInt("lan_ssl_port");
                    int internet_port = bundle.getInt("internet_port");
                    int internet_ssl_port = bundle.getInt("internet_ssl_port");
                    String user_input_lan_port = bundle.getString("user_input_lan_port");
                    String user_input_internet_port = bundle.getString("user_input_internet_port");
                    HashMap local_ips = (HashMap) bundle.getSerializable("lan_ip_list" );
                    String myqnapcloud = bundle.getString("myqnapcloud");
                    String ddns = bundle.getString("ddns");

                    String external_ip = bundle.getString("external_ip");
                    String mac0 = bundle.getString("mac0");

                    serverSetupAutoUoload = new QCL_Server( );
                    serverSetupAutoUoload.setName(serverName);
                    serverSetupAutoUoload.setHost(serverHost);
                    serverSetupAutoUoload.setPort(serverPort);
                    serverSetupAutoUoload.setUsername(username);
                    serverSetupAutoUoload.setPassword(password);
                    serverSetupAutoUoload.setRememberPassword(rememberpassword);
                    serverSetupAutoUoload.setInternalHttpPort( lan_port );
                    serverSetupAutoUoload.setInternalHttpsPort( lan_ssl_port );
                    serverSetupAutoUoload.setExternalHttpPort( internet_port );
                    serverSetupAutoUoload.setExternalHttpsPort( internet_ssl_port );

                    serverSetupAutoUoload.setSSL(ssl_use);

                    serverSetupAutoUoload.setMAC0(mac0);
                    serverSetupAutoUoload.setExternalIP(external_ip);
                    serverSetupAutoUoload.setDdnsListString(ddns);
                    serverSetupAutoUoload.setMycloudnas(myqnapcloud);
                    serverSetupAutoUoload.setLocalIP(local_ips);

                    // A host equal to QCL_Server.QTS_HOST marks the pending server as a TV remote
                    // server.
                    if( (serverHost != null) && ( !serverHost.isEmpty() ) ){
                        if( serverHost.equals( QCL_Server.QTS_HOST )){
                            serverSetupAutoUoload.setTVRemoteServer(true);
                        }
                    }

                    serverSetupAutoUoload.setUserInputInternalPort(user_input_lan_port);
                    serverSetupAutoUoload.setUserInputExternalPort(user_input_internet_port);

                    serverSetupAutoUoload.setUseAutoPort(use_auto_port);

                    doSetupAutoUpload = true;

                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }// try...catch end...
    }
    /**
     * Queries the stored accounts. With at least one row, it hands the open cursor and database to
     * a worker that walks every row and downloads each avatar file that is not on disk yet. The
     * worker stops early if the activity is finishing or the network is down, and in every case it
     * closes the cursor and database and posts to updateQIDUIHandler. With zero rows or a null
     * cursor, both are closed at once and nothing is posted.
     */
    public void getQidIconThread(){
        try{
            QCL_QidInfoDatabaseManager qidDb = new QCL_QidInfoDatabaseManager(getActivity(), "qfile_universal_db", null, 4);
            final Cursor cursor = qidDb.query();
            if(cursor !=null){
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if(count>0){


                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        File fileIcon = null;
                            try {

                                if(count>0){
                                    do{
                                        // Checked per row, so a lost connection or a closing
                                        // screen ends the loop before the next download, and the
                                        // finally block still closes everything.
                                        if(getActivity().isFinishing() == true || QCL_NetworkCheck.networkIsAvailable(getActivity()) == false)
                                            break;
                                        String qid =cursor.getString(cursor.getColumnIndex("qid"));
                                        String strIconUrl = QCL_CloudUtil.getQIDAvatarLink(getActivity(), qid);
                                        fileIcon = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                        if(fileIcon!=null && fileIcon.exists() == false){
                                            QCL_HelperUtil.getFileFromServer(fileIcon, strIconUrl, false);
                                        }
                                        cursor.moveToNext();
                                    }while(cursor.isAfterLast()==false);
                                }

                            } catch (Exception asyn) {
                                asyn.printStackTrace();

                            } finally {
                                if(cursor !=null)
                                    cursor.close();
                                qidDb.close();

                            }
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    });
                    t1.start();

                }else{
                    cursor.close();
                    qidDb.close();
                }


            }else{
                qidDb.close();
            }

           }catch(Exception e){
               e.printStackTrace();
           }

    }
    /**
     * Rebuilds the account list from scratch. It removes the sign-in item and every row added
     * before, clears mQIDAccountListMap, inflates one row per stored account and puts the sign-in
     * item back at the end. It returns early when the container is missing or the activity is
     * finishing.
     */
    public void updateQidAccountUI(){
        QCL_QidInfoDatabaseManager qidDb = null;
        Cursor cursor = null;
        try{
            if(manageQIDUI == null || getActivity().isFinishing())
                return;
            qidDb = new QCL_QidInfoDatabaseManager(getActivity(), "qfile_universal_db", null, 4);
            if(signinQID == null) {
                signinQID = View.inflate(mActivity,com.zendavel.media.R.layout.qbu_custom_setting_signin_qid_item, null);
            }
            if (manageQIDUI != null){
                manageQIDUI.removeView(signinQID);
            }
            if(mQIDAccountListMap == null)
                mQIDAccountListMap = new ArrayList<>();
            cursor = qidDb.query();
            if(cursor!=null) {
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if(mQIDAccountListMap != null && mQIDAccountListMap.size()>0){
                     for(int i = 0;i<mQIDAccountListMap.size();i++){
                            View view = mQIDAccountListMap.get(i).accountView;
                            if(view != null)
                            {
                                if(manageQIDUI != null)
                                    manageQIDUI.removeView(view);
                            }
                     }
                    mQIDAccountListMap.clear();
                }
                if(count>0) {
                    do {
                        String qid = cursor.getString(cursor.getColumnIndex("qid"));
                        View qid_account_item_layout = View.inflate(mActivity, com.zendavel.media.R.layout.qbu_custom_setting_qid_account_item, null);
                        QID_AccountViewInfo qidAccountViewInfo = new QID_AccountViewInfo(qid,qid_account_item_layout);
                        mQIDAccountListMap.add(qidAccountViewInfo);

                        TextView qid_account_info = (TextView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.qid_account_info);
                        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(),qid);
                        // Falls back to the account id when no nickname is stored. The first
                        // character becomes the short-name badge, so a nickname "alice" shows "a".
                        if(nickInfo==null || nickInfo.isEmpty()==true)
                            nickInfo = qid;
                        if (qid_account_info != null)
                            qid_account_info.setText(nickInfo);
                        StringBuffer nickSB = new StringBuffer(nickInfo);
                        TextView shoet_nick_name = (TextView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.short_nickname);
                        if(shoet_nick_name!=null) {
                            shoet_nick_name.setText(String.valueOf(nickSB.charAt(0)));
                        }
                        ImageView accout =  (ImageView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.accout_img);
                        ImageView accout_img_transparent = (ImageView) qid_account_item_layout.findViewById(com.zendavel.media.R.id.accout_img_transparent);
                        if(accout != null){
                            File fileIcon = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                            // When a downloaded icon exists it replaces the initial: the badge is
                            // hidden and the transparent overlay shown. Otherwise only the overlay
                            // is hidden and the initial stays.
                            if(fileIcon!=null && fileIcon.exists()){
                                accout.setImageBitmap(BitmapFactory.decodeFile(fileIcon.getAbsolutePath()));
                                if(shoet_nick_name!=null)
                                    shoet_nick_name.setVisibility(View.GONE);
                                if(accout_img_transparent != null)
                                    accout_img_transparent.setVisibility(View.VISIBLE);
                            }else{
                                if(accout_img_transparent != null)
                                    accout_img_transparent.setVisibility(View.GONE);
                            }
                        }
                        LinearLayout qid_account_area = (LinearLayout)qid_account_item_layout.findViewById(com.zendavel.media.R.id.qid_account_area);
                        if(qid_account_area != null){
                            // The row's tag is the account id that qidDetailClickListener passes
                            // to the detail screen.
                            qid_account_area.setTag(qid);
                            qid_account_area.setOnClickListener(qidDetailClickListener);
                        }
                        manageQIDUI.addView(qid_account_item_layout);

                        cursor.moveToNext();
                    }while(cursor.isAfterLast()==false);
                }
            }
            if(manageQIDUI !=null)
            manageQIDUI.addView(signinQID);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            if(qidDb != null)
            qidDb.close();
        }
    }
    /**
     * Three buttons. DeleteDevice signs out and removes the account's servers (KeepDevice false),
     * KeepDevice signs out but keeps the servers with their account info cleared, and Cancel only
     * closes. Releasing the back key also closes the dialog.
     */
    private void createQidSignoutDialog(final String QidAccount) {
        View view = View.inflate(mActivity, com.zendavel.media.R.layout.qbu_qid_logout_dialog, null);
        TextView qidAccountTextView = (TextView) view.findViewById(com.zendavel.media.R.id.textView_Qid_Account);
        String qidAccountInfo = String.format(getResources().getString(com.zendavel.media.R.string.qid_signout_title), QidAccount);
        qidAccountTextView.setText(qidAccountInfo);
        mQidSignoutDialog = new AlertDialog.Builder(mActivity).setView(view).create();
        mQidSignoutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeQidSignoutDialog();
                    return true;
                }
                return false;
            }
        });
        Button deleteAllDev_button = (Button) view.findViewById(com.zendavel.media.R.id.button_DeleteDevice);
        deleteAllDev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog();
                signoutQidAccount(QidAccount,false);
            }
        });
        Button keepDev_button = (Button) view.findViewById(com.zendavel.media.R.id.button_KeepDevice);
        keepDev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog();
                signoutQidAccount(QidAccount,true);
            }
        });
        Button cancel_button = (Button) view.findViewById(com.zendavel.media.R.id.button_Cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeQidSignoutDialog();
            }
        });
        mQidSignoutDialog.show();
    }
    /**
     * Signs the QID out on a worker thread. It returns early on an empty qid, or when there is no
     * network (after showing a toast). Nothing happens unless mProgressHandler is set. Message 1
     * is sent before the work and message 2 after it finishes, whether or not it succeeds.
     */
    public void signoutQidAccount(final String qid,final boolean KeepDevice){
        if(qid == null || qid.equals(""))
            return;
        if(QCL_NetworkCheck.networkIsAvailable(mActivity) == false){
            Toast.makeText(mActivity, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        if(mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(1);
            mSignoutQidThread = new Thread(){
                         @Override
                         public void run() {
                             super.run();
                             try {
                                 if(mVlinkController == null)
                                     mVlinkController = new VlinkController1_1(mActivity);
                                 final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                                 // The server list is read before anything is deleted, so the
                                 // cloud link info for these servers can still be cleared at the
                                 // end on either path.
                                 ArrayList<QCL_Server> removeServers = serverController.getServerList(qid);
                                 // On the delete path each server loses its certificate, its
                                 // queued transfers, any upload role it had (with the matching
                                 // reset flag set) and finally its stored record. The sync service
                                 // is stopped afterward when no upload setting remains.
                                 if (KeepDevice == false) {
                                     for (int i = 0; i < removeServers.size(); i++) {
                                         QCL_Server server = removeServers.get(i);
                                         //cleanup ssl certificate
                                         CertificateHelper.removeCertification(server.getUniqueID(), getActivity());

                                         if (CommonResource.hasTransferTasks(server)) {
                                             DownloadService downloadService = CommonResource.getDownloadService();
                                             if (downloadService != null) {
                                                 downloadService.removeAllServerTasks(server);
                                             }

                                             UploadService uploadService = CommonResource.getUploadService();
                                             if (uploadService != null) {
                                                 uploadService.removeAllServerTasks(server);
                                             }
                                         }
                                         if ((CommonResource.isAutoUploadServer(server))) {
                                             serverController.setQsyncServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_photo_auto_upload", 1).commit();
                                         }

                                         if (CommonResource.isMonitorFolderAutoUploadServer(server)) {
                                             serverController.setMonitorFolderUploadServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_monitorfolder_auto_upload", 1).commit();
                                         }

                                         if(CommonResource.isQGenieAutoUploadServer(server)){
                                             serverController.setQGenieAutoUploadServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_qgenie_photo_auto_upload", 1).commit();
                                         }

                                         CommonResource.deleteServerAndRelateInfo(getActivity(), server.getUniqueID());
                                     }

                                     if (CommonResource.hasAmyAutoUplodSetting() == false) {
                                         Intent Qsyncs = new Intent(getActivity(), QsyncService.class);
                                         getActivity().stopService(Qsyncs);
                                     }
                                 }else{
                                     // The keep path leaves the servers in place but strips their
                                     // account info through clearCloudDeviceBelongType.
                                     clearCloudDeviceBelongType(qid);
                                 }
                                 if(qid != null && qid.isEmpty() == false){
                                     QCL_CloudInfo cloudInfo = new QCL_CloudInfo("",qid, "");
                                     mVlinkController.signOutQid(cloudInfo,true);
                                     QBW_CloudLinkInfoManager.getInstance().clearServerCloudLinkInfoByQid(removeServers);
                                 }
                                 // Runs on both paths after the sign-out call, so the stored
                                 // device list for the account is always dropped.
                                 QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(),qid);
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                             // The layouts are refreshed on the UI thread because this code
                             // runs on the worker thread, whether or not the sign-out succeeded.
                             mActivity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     updatePhotoAutoUploadLayout();
                                     updateQidAccountUI();
                                     if(mProgressHandler != null)
                                         mProgressHandler.sendEmptyMessage(2);
                                 }
                             });
                         }
                     };
                     mSignoutQidThread.start();
        }
    }
    /**
     * Keeps every server of the account but resets its account info, and saves each one without
     * changing the list order.
     */
    private void clearCloudDeviceBelongType(String qid){
        final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        ArrayList<QCL_Server> serverList = serverController.getServerList(qid);
        for(int i =0;i<serverList.size();i++){
            serverList.get(i).resetQIDInfo();
            serverController.updateServerNoChangeOrderToDB(serverList.get(i).getUniqueID(),serverList.get(i));
        }
    }

    /**
     * Nulls the field only when the dialog was showing, so a dialog that is already hidden stays
     * referenced.
     */
    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    /**
     * Handles the result of the storage-access folder picker. It accepts an external-storage
     * document on removable storage whose path equals the current download path, and then persists
     * the folder permission. A cancel, or a folder on no listed storage, shows the other-path
     * toast. A non-external document or non-removable storage returns silently, and a different
     * folder shows a mismatch dialog.
     */
    public void chooseDocumentFolder(int resultCode, Intent resultData){
        Uri uri = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
            toast.show();
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            uri = resultData.getData();
            if(QCL_SAFFunc.isExternalStorageDocument(uri) == false){
                return;
            }

            String folderPath = QCL_SAFFunc.getAbsolutePath(mActivity, uri, true);
            List<QCL_StorageInfo> list = QCL_SAFFunc.getStorageInfo(mActivity);
            boolean isCurrent = false;
            // The first storage that contains the chosen folder decides
            for (int i = 0; i< list.size(); i++)
            {
                if(QCL_StorageHelper.isHasSubPath(folderPath, list.get(i).mAbsolutePath))
                {
                    if(list.get(i).mIsRemovable.equals("Yes")) isCurrent = true;
                    else return;
                    break;
                }
            }
            if(isCurrent == false)
            {
                Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                // The path is compared with and without a trailing slash, so a chosen folder "X"
                // matches a stored download path "X/".
                if(!SystemConfig.getDownloadPath(mActivity).equals(folderPath) && !SystemConfig.getDownloadPath(mActivity).equals(folderPath+"/"))
                {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(getString(com.zendavel.media.R.string.folder_mismatch))
                            .setMessage(String.format(getString(com.zendavel.media.R.string.please_select_the_same_folder_as_below), SystemConfig.getDownloadPath(mActivity)))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            })
                            .show();
                }
                else
                {
                    QCL_SAFFunc.setDocumentFolderPermission(mActivity, uri);
                }
            }
        }
    }

    /**
     * doSetupAutoUpload is cleared on every resume. The refreshes share one try, so an exception
     * in one of them skips those after it and is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            doSetupAutoUpload = false;

            updateDownloadFolderPathLayout();
            startGetCacheSizeThread();

            updatePhotoAutoUploadLayout();
            updateLogUI();
            updatePasscodeUI();
            updateRegionUI();
        } catch (Exception e) {
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
    }

    /**
	 * Check if already set up auto upload to other NAS
	 */
	private void checkAlreadySetupAutoUpload(){
		// Does nothing unless startInit built a pending server from the setup intent. When a
		// server already holds the first upload target, the user must confirm replacing it:
		// confirm resets that setting and moves on to the duplicate check, and cancel drops the
		// pending server.
		if(serverSetupAutoUoload!=null){
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server qsyncServer = serverController.getQsyncServer();
			if(qsyncServer!=null) {
                QBU_DialogManagerV2.showMessageDialog(
                        mActivity,
                        getString(com.zendavel.media.R.string.remove),
                        getString(R.string.qfile_has_been_set_for_automatic_uploading),
                        false,
                        "",
                        null,
                        com.zendavel.media.R.string.confirm,
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.dismiss();
                                resetQNAPAutoUploadSetting();
                                //Check already has this NAS
                                checkAlreadyHasThisNas();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.dismiss();
                                serverSetupAutoUoload = null;
                            }
                        }
                );

			}else{
                //Check already has this NAS
                checkAlreadyHasThisNas();
			}
		}
	}

    /**
     * Check already has this NAS
     */
    private void checkAlreadyHasThisNas(){
        // Runs on a worker because it reads the saved server list through a new controller. A
        // saved server counts as the same when the host (ignoring case), username and SSL flag
        // match, and either both use auto port or neither does and both user-entered ports are
        // equal. Its unique id is then copied to the pending server. A match goes straight to
        // setup; otherwise the user is asked to save the connection first.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(serverSetupAutoUoload!=null) {
                        QBW_ServerController savedController = new QBW_ServerController(mActivity
                                .getApplicationContext());
                        ArrayList<QCL_Server> tmpList = savedController.getServerList();
                        boolean isAlreadyHasThisNas = false;
                        for (QCL_Server server : tmpList) {
                            if (server.getHost().compareToIgnoreCase(serverSetupAutoUoload.getHost()) == 0
                                    && server.getUsername().compareTo(serverSetupAutoUoload.getUsername()) == 0
                                    && server.getSSL().compareTo(serverSetupAutoUoload.getSSL()) == 0) {
                                if (server.isUseAutoPort() && serverSetupAutoUoload.isUseAutoPort()) {
                                    isAlreadyHasThisNas = true;
                                    serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                    break;
                                }else if(!server.isUseAutoPort()
                                        && !serverSetupAutoUoload.isUseAutoPort()
                                        && server.getUserInputInternalPort().equals(serverSetupAutoUoload.getUserInputInternalPort())
                                        && server.getUserInputExternalPort().equals(serverSetupAutoUoload.getUserInputExternalPort())){
                                    isAlreadyHasThisNas = true;
                                    serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                    break;
                                }
                            }
                        }


                        if (isAlreadyHasThisNas) {
                            setupPhotoAutoUploadEvent.onClick(null);
                        } else {
                            QBU_DialogManagerV2.showMessageDialog(
                                    mActivity,
                                    getString(com.zendavel.media.R.string.save_to_nas_list),
                                    getString(com.zendavel.media.R.string.do_you_want_to_save_this_connection),
                                    false,
                                    "",
                                    null,
                                    com.zendavel.media.R.string.confirm,
                                    R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int arg1) {
                                            dialogInterface.dismiss();
                                            QBW_ServerController savedController = new QBW_ServerController(mActivity
                                                    .getApplicationContext());
                                            // After saving, the newest unique id from the runtime
                                            // controller is copied to the pending server, so later
                                            // steps refer to the stored record. second_launch is
                                            // also set to 1.
                                            serverSetupAutoUoload.updateModifiedTime();
                                            savedController.newServer(serverSetupAutoUoload);
                                            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                                            String resultServerUniqueID = serverController.getLatestServerUniqueID();
                                            if (resultServerUniqueID != null && !resultServerUniqueID.equals("")) {
                                                serverSetupAutoUoload.setUniqueID(resultServerUniqueID);
                                            }
                                            //Set SharedPreferences
                                            preferences.edit().putInt("second_launch", 1).commit();
                                            setupPhotoAutoUploadEvent.onClick(null);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int arg1) {
                                            dialogInterface.dismiss();
                                            serverSetupAutoUoload = null;
                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
	 * Show dialog to ask if callback single folder as upload rule
	 */
	private void showDialogMonitorFolderToSingleFolder() {
		// Offers "yes" or "no, create subfolders". The choice is matched by its label text: yes
		// stores 1 and the other row 0 in monitorfolder_autoupload_to_single_folder, and then the
		// upload-rule dialog follows. A tap with no view holder counts as row 0, the yes row.
		final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("item_master_info",getString(com.zendavel.media.R.string.yes));
		choiceList.add(item);
		item = new HashMap<String, String>();
		item.put("item_master_info",getString(com.zendavel.media.R.string.no_create_subfolder_auto));
		choiceList.add(item);

		QBU_DialogManagerV2.showMultiItemDialog(
				mActivity, 
				getString(com.zendavel.media.R.string.do_you_want_to_upload_all_of_the_photos_to_a_single_folder), 
				choiceList, 
				null,
				false,
				false,
				null, 
				null,
				false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
						int selectIndex = 0;
						QBU_UtilViewHolder viewHolder = (QBU_UtilViewHolder) view.getTag();
						if (viewHolder != null) {
							selectIndex = viewHolder.position;
						}

						if (QBU_DialogMgr.getInstance() != null) {
							QBU_DialogMgr.getInstance().closeDialog();
						}
						SharedPreferences.Editor editor = preferences.edit();
						if(choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))){
							editor.putInt("monitorfolder_autoupload_to_single_folder",1).commit();
						}else{
							editor.putInt("monitorfolder_autoupload_to_single_folder",0).commit();
						}
						showDialogMonitorFolderRule();
                    }
                }
		);
	}
    
    /**
	 * Show dialog to ask if callback monitor folder rule
	 */
	private void showDialogMonitorFolderRule() {
		// Clears the service's monitor state and stops the service before asking, so it is not
		// running while the rule is chosen. showDialogMonitorFolderAutoUploadConfirm starts it
		// again. The dialog is posted through runOnUiThread.
		resetMonitorFolderData();
		Intent intentHaveFile = new Intent(mActivity, QsyncService.class);
		mActivity.stopService(intentHaveFile);

		
		final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
		try{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final SharedPreferences.Editor editor = preferences.edit();
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
					String title = getString(com.zendavel.media.R.string.upload_method);
					// Drops the final character of the upload_method string and uses the rest as
					// the title.
					title = title.substring(0,title.length()-1);
					
					builder.setTitle(title).setCancelable(false);
					builder.setPositiveButton(getString(com.zendavel.media.R.string.rule_overwirte), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
							// Overwrite stores rule 0 and skip stores 1.
							// showDialogMonitorFolderAutoUploadSetupSuccess reads the same key to
							// label the chosen rule.
							editor.putInt("monitorfolder_autoupload_upload_rule",0).commit();
							showDialogMonitorFolderAutoUploadConfirm();
						}
					}); 
			        builder.setNegativeButton(getString(com.zendavel.media.R.string.rule_skip), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();	
			            	editor.putInt("monitorfolder_autoupload_upload_rule",1).commit();
			            	showDialogMonitorFolderAutoUploadConfirm();
			            }
			        }); 
			        AlertDialog alertDialog = builder.create();
			        alertDialog.setCanceledOnTouchOutside(false);
			        alertDialog.show();
				}
			});
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

    /**
     * Show dialog to ask if callback single folder as upload rule,this is for QNAP or QGenie
     */
    private void showDialogAutoUploadToSingleFolder(boolean isNAS) {
        // Same two-choice dialog as the monitor-folder version, but isNAS picks both the key and
        // the next step. True writes nas_autoupload_to_single_folder and goes to the first
        // target's confirm dialog; false writes the second target's key and goes to its confirm
        // dialog.
        final boolean tempNas = isNAS;
        final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("item_master_info", getString(com.zendavel.media.R.string.yes));
        choiceList.add(item);
        item = new HashMap<String, String>();
        item.put("item_master_info", getString(com.zendavel.media.R.string.no_create_subfolder_auto));
        choiceList.add(item);

        QBU_DialogManagerV2.showMultiItemDialog(
                mActivity,
                getString(com.zendavel.media.R.string.do_you_want_to_upload_all_of_the_photos_to_a_single_folder),
                choiceList,
                null,
                false,
                false,
                null,
                null,
                false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        int selectIndex = 0;
                        QBU_UtilViewHolder viewHolder = (QBU_UtilViewHolder) view.getTag();
                        if (viewHolder != null) {
                            selectIndex = viewHolder.position;
                        }

                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        if (tempNas) {
                            if (choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))) {
                                editor.putInt("nas_autoupload_to_single_folder", 1).commit();
                            } else {
                                editor.putInt("nas_autoupload_to_single_folder", 0).commit();
                            }
                            showDialogNASAutoUploadConfirm();
                        }else{
                            if (choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))) {
                                editor.putInt("qgenie_autoupload_to_single_folder", 1).commit();
                            } else {
                                editor.putInt("qgenie_autoupload_to_single_folder", 0).commit();
                            }
                            showDialogQgenieAutoUploadConfirm();
                        }
                    }
                }
        );
    }

    /**
     * Show dialog to ask if callback photo upload for QGenie
     */
    private void showDialogQgenieAutoUploadConfirm(){
        // Stops the sync service, then asks whether existing photos should be uploaded too. Either
        // answer stores the flag, restarts the service with the same intent, redraws the layout
        // and shows the success dialog. The embedded checkbox writes the original-filename flag as
        // soon as it is toggled, whichever button is pressed afterward.
        final SharedPreferences.Editor editor = preferences.edit();
        final Intent intentNotHaveFile = new Intent(mActivity,
                QsyncService.class);
        mActivity.stopService(intentNotHaveFile);
        View checkBoxView = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(com.zendavel.media.R.id.checkbox);
        checkBox.setText(com.zendavel.media.R.string.str_use_original_filename);
        if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked)
                    editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
                else
                    editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
            }
        });

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
                .setMessage(
                        mActivity
                                .getResources()
                                .getString(
                                        com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
                .setView(checkBoxView)
                .setPositiveButton(
                        mActivity.getString(com.zendavel.media.R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                editor.putInt(
                                        "qgenie_photo_auto_upload_existing_photos",
                                        1).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        })
                .setNegativeButton(
                        mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                preferences
                                        .edit()
                                        .putInt(
                                                "qgenie_photo_auto_upload_existing_photos",
                                                0).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        }).create().show();
    }

    /**
     * Show dialog to ask if callback photo upload for QNAP
     */
    private void showDialogNASAutoUploadConfirm(){
        // Same flow as the second target's confirm dialog, with the first target's keys:
        // photo_upload_use_original_filename for the checkbox and
        // photo_auto_upload_existing_photos for the answer.
        final SharedPreferences.Editor editor = preferences.edit();
        final Intent intentNotHaveFile = new Intent(mActivity,
                QsyncService.class);
        mActivity.stopService(intentNotHaveFile);
        View checkBoxView = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(com.zendavel.media.R.id.checkbox);
        checkBox.setText(com.zendavel.media.R.string.str_use_original_filename);
        if (preferences.getInt("photo_upload_use_original_filename", 0) == 1)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked)
                    editor.putInt("photo_upload_use_original_filename", 1).commit();
                else
                    editor.putInt("photo_upload_use_original_filename", 0).commit();
            }
        });

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
                .setMessage(
                        mActivity
                                .getResources()
                                .getString(
                                        com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
                .setView(checkBoxView)
                .setPositiveButton(
                        mActivity.getString(com.zendavel.media.R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                editor.putInt(
                                        "photo_auto_upload_existing_photos",
                                        1).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        })
                .setNegativeButton(
                        mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                preferences
                                        .edit()
                                        .putInt(
                                                "photo_auto_upload_existing_photos",
                                                0).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        }).create().show();
    }

    /**
     * Clears the comparison list and the monitor folders held statically by the sync service.
     * Called before the monitor rule is chosen and after the setting is removed.
     */
    private void resetMonitorFolderData(){
		QsyncService.removeBeforeCompareFileList();
		QsyncService.removeAllMonitorFolder();

    }
    
    
    /**
     * Unregisters the observers only when both photo targets' server ids are empty strings. Both
     * getters must return non-null values, since equals is called on them.
     */
    private void unregisterAllAutoUploadObserver(){
    	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
    	
    	String serverUniqueId = serverController.getQsyncServerId();
    	String qGenieServerUniqueId = serverController.getQGenieAutoUploadServerId();
    	
    	if(serverUniqueId.equals("") && qGenieServerUniqueId.equals("")){
    		QsyncService.unregisterAllAutoUploadObserver();
    	}
    }
    
    /**
     * Asks whether files already in the monitored folders should be uploaded. Either answer stores
     * monitorfolder_auto_upload_existing_file, starts the sync service, redraws and shows the
     * summary dialog.
     */
    private void showDialogMonitorFolderAutoUploadConfirm() {
		final SharedPreferences.Editor editor = preferences.edit();
		final Intent intentHaveFile = new Intent(mActivity,QsyncService.class);
		
		try{
			new AlertDialog.Builder(mActivity)
			.setCancelable(false)
			.setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
			.setMessage(
					mActivity
					.getResources()
					.getString(
							com.zendavel.media.R.string.qcl_str_upload_existing_file_prompt_message))
							.setPositiveButton(
									mActivity.getString(com.zendavel.media.R.string.str_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											editor.putInt(
													"monitorfolder_auto_upload_existing_file",
													1).commit();
											mActivity.startService(intentHaveFile);
											updatePhotoAutoUploadLayout();
											showDialogMonitorFolderAutoUploadSetupSuccess();
										}
									})
									.setNegativeButton(
											mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													preferences
													.edit()
													.putInt(
															"monitorfolder_auto_upload_existing_file",
															0).commit();
													mActivity.startService(intentHaveFile);
													updatePhotoAutoUploadLayout();
													showDialogMonitorFolderAutoUploadSetupSuccess();
												}
											}).create().show();	
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DebugLog.log("onPause");
	}

    /**
     * Fills a summary view with one line per saved monitor folder (re-read from list 51), the
     * destination path, the rule label and a note that depends on Wi-Fi only. On confirm, if
     * existing files were chosen for upload, it opens the background task page and closes a
     * GlobalSettingsActivity host.
     */
    private void showDialogMonitorFolderAutoUploadSetupSuccess() {
        View view = View.inflate(mActivity, R.layout.hd_widget_moniter_confirm, null);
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
        if (mMonitorFolderList != null) {
            for (int i = 0; i < mMonitorFolderList.size(); i++) {
                TextView textFolder = new TextView(mActivity);
                textFolder.setTextColor(getResources().getColor(R.color.color_text_secondary));
                textFolder.setText(mMonitorFolderList.get(i).getFullPath());
                mLayout.addView(textFolder);
            }
        }

        textViewDestinationFolder.setText(CommonResource.getDisplayMonitorFolderUploadPath(getActivity(), server));

        // Rule 0 shows overwrite and any other value skip. Example: after skip was chosen, 1 is
        // stored, so the summary shows skip.
        int overwritePolicy = preferences.getInt("monitorfolder_autoupload_upload_rule", 0);
        boolean isOverwritePolicy = (overwritePolicy == 0);
        textViewUploadRule.setText(isOverwritePolicy ? com.zendavel.media.R.string.rule_overwirte : com.zendavel.media.R.string.rule_skip);

        if (CommonResource.getAutoWifiOnlyValue(mActivity) == 1) {
            textViewNote.setText(mActivity.getString(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_note) +
                    mActivity.getString(com.zendavel.media.R.string.str_auto_upload_will_be_active_when_wifi_connect));
        } else {
            textViewNote.setText(mActivity.getString(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_note) +
                    mActivity.getString(com.zendavel.media.R.string.str_auto_upload_is_active_please_note));
        }

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(getString(com.zendavel.media.R.string.setup_completed)).setView(view).setCancelable(false)
                    .setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Reads the flag through a fresh lookup of the main store with mode 0,
                            // which is MODE_PRIVATE, so it is the same file as the field.
                            SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                            int autoUploadExistingFile = preferences.getInt("monitorfolder_auto_upload_existing_file", 0);
                            if (autoUploadExistingFile == 1) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the Wi-Fi note to the success text. On confirm, if either target's existing-photos
     * flag is 1, the task page opens. Example: answering yes for the second target opens the page
     * even when the first target's flag is 0.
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
     * The update runs on a new thread so the dialog callback returns at once, and a missing
     * service is skipped. "No" only closes the dialog and leaves queued tasks with their old
     * policy.
     */
    private void showDialogTransferRuleChange() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(com.zendavel.media.R.string.str_transfer_tasks_rule_change_message)
                .setCancelable(false)
                .setPositiveButton(com.zendavel.media.R.string.str_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (mOverwritePolicyUpdateMode == 1) {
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
     * Reads wifi_only once, before the thread starts. With Wi-Fi only on and connection type 2,
     * tasks paused for Wi-Fi restart; on any other connection all tasks pause; with no network
     * nothing changes. With Wi-Fi only off, paused-for-Wi-Fi tasks restart whenever a network is
     * up. The notice dialog shows without waiting for the thread.
     */
    private void showDialogWifiOnlyRuleChange() {
        int wifi_only = preferences.getInt("wifi_only", 0);
        new Thread(new Runnable() {
            public void run() {
                UploadService uploadservice = CommonResource.getUploadService();
                DownloadService downloadservice = CommonResource.getDownloadService();
                boolean hasNetwork = QCL_NetworkCheck.networkIsAvailable(mActivity);
                if (wifi_only == 1) {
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
                            if (uploadservice != null) {
                                uploadservice.pauseAllTasks();
                            }
                            if (downloadservice != null) {
                                downloadservice.pauseAllTasks();
                            }
                        }
                    }
                } else {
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
     * Refreshes the duplicate-rule, photo-size and copy/move labels, then copies each stored flag
     * into its switch using the default given in each getInt. It installs a new server controller
     * before any rule is read, hides rows that do not apply, and shows the reset-warnings row only
     * when some warning is turned off.
     */
    private void init() {
        int defaultvalue = CommonResource.getDownloadFolderSizeDefaultValue();
        int folder_size = preferences.getInt("folder_size", defaultvalue);
        // A new controller replaces the shared one on every start, so later lookups in this screen
        // go through an instance created now.
        ServerRuntimeDataManager.setServerController(new QBW_ServerController(getActivity().getApplicationContext()));
        // Passing the stored rule makes changeForUploads and changeForCopyMove take their
        // unchanged branch and only set labels. changeForDownloads(false) and
        // changeBrowsingPhotoSize(false) likewise only refresh.
        changeForUploads(getLastUploadSelect());
        changeForDownloads(false);
        changeBrowsingPhotoSize(false);
        changeForCopyMove(getLastCopyMoveSelect());

        TextView video_quality = (TextView) mRootView.findViewById(R.id.video_quality_text);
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
        // The static is set from storage here, so it matches the switch before any click.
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

        // The three main flags count as suppressed at 0, and the two flags in the second store
        // count as suppressed at 1. Example: show_open_video_message at 0 makes the reset row
        // visible.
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
     * The developer section follows LogReporter's decision on every call, so onResume can hide or
     * show it again.
     */
    private void updateLogUI(){
        ((LinearLayout) mRootView.findViewById(com.zendavel.media.R.id.DevelopLayout)).setVisibility(LogReporter.isShowLogReportUI(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the current path. If an earlier call recorded a different non-empty path, all
     * incomplete download tasks are moved to the new one through processListener. Example: the
     * first call records "/a/"; after the user picks "/b/", the next call moves the pending tasks
     * and records "/b/". Last, it redraws the size label and stores and checks the current limit
     * again.
     */
    private void updateDownloadFolderPathLayout() {
        String downloadPath = SystemConfig.getDownloadPath(mActivity);
        ((TextView) mRootView.findViewById(R.id.textView_DownloadFolderPath)).setText(downloadPath);
        ((TextView) mRootView.findViewById(R.id.textView_DownloadFolderPath)).setSelected(true);

        if (mPrevoiusDownloadFolderPath != null && !mPrevoiusDownloadFolderPath.equals("") && !downloadPath.equals(mPrevoiusDownloadFolderPath)) {
            AlertDialogProcess.changeAllIncompletedTaskDownloadPath(mActivity, downloadPath, mServer, mService, processListener, true);
        }
        mPrevoiusDownloadFolderPath = downloadPath;

        showDownloadFolderSize();
        int defaultvalue = CommonResource.getDownloadFolderSizeDefaultValue();
        int folder_size = preferences.getInt("folder_size", defaultvalue);
        checkDownloadFolderSelectedSize(folder_size);
    }


    /**
     * With at least one saved server it shows the outer upload container, keeps the gallery and
     * monitor-folder sections hidden, and shows either the open-in server details or its set-up
     * frame. With no controller or no servers, all sections are hidden. Any exception is printed
     * and ignored.
     */
    private void updatePhotoAutoUploadLayout() {
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            if (serverController != null) {
                ArrayList<QCL_Server> svrList = serverController.getServerList();
                if (svrList != null && svrList.size() > 0) {
                    mAutoUploadPhotosAllContainer.setVisibility(View.VISIBLE);
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                    mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                    QCL_Server server = serverController.getOpenInUploadServer();
                    if(null!=server){
                        mShareFromOtherAppInfoContainer.setVisibility(View.VISIBLE);
                        shareFromOtherAppserverTextView.setText(getString(com.zendavel.media.R.string.str_nas)+ " " +server.getName());
                        String upload_path = server.getDisplayOpeninUploadPath();
                        // Shows the destination under its display prefix. replace swaps every
                        // occurrence of the server folder string, not only the leading one.
                        if("/home/.Qsync".length()>0&&upload_path.startsWith("/home/.Qsync")){
                            upload_path = upload_path.replace("/home/.Qsync", "/Qsync");
                        }
                        shareFromOtherAppfolderTextView.setText(getString(com.zendavel.media.R.string.str_destination_folder)+" "+ upload_path);
                        setupnowFrameLayoutOpenin.setVisibility(View.GONE);
                    }else{
                        mShareFromOtherAppInfoContainer.setVisibility(View.GONE);
                        setupnowFrameLayoutOpenin.setVisibility(View.VISIBLE);
                    }
                }else{
                    mAutoUploadPhotosAllContainer.setVisibility(View.GONE);
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                    mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                    mShareFromOtherAppContainer.setVisibility(View.GONE);
                }
            }else{
                mAutoUploadPhotosAllContainer.setVisibility(View.GONE);
                mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                mShareFromOtherAppContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showResetToDefaultDownloadFolderPathDialog(){
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(com.zendavel.media.R.string.qbu_download_folder)
                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor editor = preferences.edit();
                        String path  = SystemConfig.getDefaultDownloadPath(mActivity);
                        editor.putString("download_folder_path", path);
                        editor.commit();
                        updateDownloadFolderPathLayout();
                        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(com.zendavel.qfile.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
    }
    /**
     * Clears the first upload target: it empties the server id, flags reset_photo_auto_upload,
     * stops the sync service when no setting remains, redraws, resets the shared upload info,
     * drops the observers when the second target is also empty, and clears both the in-memory and
     * stored album lists (id 11).
     */
    private void resetQNAPAutoUploadSetting(){
        ServerRuntimeDataManager.getServerController().setQsyncServerByServerID("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("reset_photo_auto_upload", 1).commit();
        if(!CommonResource.hasAmyAutoUplodSetting()){
            Intent serviceIntent = new Intent(mActivity, QsyncService.class);
            mActivity.stopService(serviceIntent);
        }
        updatePhotoAutoUploadLayout();
        resetAutoPhotoUploadInfo();
        unregisterAllAutoUploadObserver();
        editor.putInt("auto_upload_select_folder", 0).commit();
        mNASAlbumsList.clear();
        ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 11);
    }

    /**
     * Keeps a single spinner. A dialog that is already showing is reused. Otherwise any old one is
     * dismissed and a non-cancelable transparent dialog replaces it, shown only while the activity
     * is not finishing.
     */
    public void progressDialogShow() {
        try {
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                return;
            }
            progressDialogDismiss();
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(getActivity(), false, true,"");
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity().isFinishing() == false) {
                loadingProgressDialog.show();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * The reference is kept while the activity is finishing, so a later show call will try to
     * dismiss the same dialog again.
     */
    public void progressDialogDismiss() {
        if (loadingProgressDialog == null) {
            return;
        }

        if (getActivity().isFinishing() == false) {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    /**
     * Clears the list for deviceType and fills it with one item per MediaStore bucket, first from
     * images and then from videos. detectAlbumInDevice drops later rows of a bucket that is
     * already listed, so a bucket holding both kinds appears once.
     */
    private void getAlbumListFromDevice(int deviceType) {
        if(deviceType == 0){
            mNASAlbumsList.clear();
        }else{
            mQgenieAlbumsList.clear();
        }
        Uri photoFileUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] photoProjection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA};
        // One row per file; detectAlbumInDevice keeps the first row of each bucket, so the _ID,
        // DATA and DATE_TAKEN values come from that row.
        String photoSelection = null;
        Cursor cursor = mActivity.getContentResolver().query(photoFileUrl,
                photoProjection, photoSelection, null, null);
        detectAlbumInDevice(cursor, deviceType);

        Uri videoFileUrl = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] videoProjection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
        cursor = mActivity.getContentResolver().query(videoFileUrl,
                photoProjection, photoSelection, null, null);
        detectAlbumInDevice(cursor, deviceType);

    }
    /**
     * Reads every row and adds it only when its bucket is new to the target list, so the list is
     * unique by bucket id. The cursor is closed after the loop, and a null cursor is skipped.
     */
    private void detectAlbumInDevice(Cursor c, int deviceType){
        if(c!=null){
            while(c.moveToNext()){
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                String bucket_id = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String album_name = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String album_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID)));
                String album_latest_taken_date = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                String thumbnail_path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                item.setBucketId(bucket_id);
                item.setAlbumName(album_name);
                item.setAlbumId(album_id);
                item.setThumbnailPath(thumbnail_path);
                if(deviceType == 0){
                    if(!hasConflictAlbum(deviceType, item.getBucketId())){
                        mNASAlbumsList.add(item);
                    }
                }else{
                    if(!hasConflictAlbum(deviceType, item.getBucketId())){
                        mQgenieAlbumsList.add(item);
                    }
                }
            }
            c.close();
        }
    }
    /**
     * Linear scan of the target list by bucket id. A null bucket_id ends in the catch, so the
     * method returns false and the item is added.
     */
    private boolean hasConflictAlbum(int deviceType, String bucket_id){
        boolean result = false;
        try{
            if(deviceType == 0){
                for(int i=0; i<mNASAlbumsList.size(); i++){
                    String nasBucketId = mNASAlbumsList.get(i).getBucketId();
                    if(bucket_id.equals(nasBucketId)){
                        result = true;
                        break;
                    }
                }
            }else{
                for(int i=0; i<mQgenieAlbumsList.size(); i++){
                    String qgenieBucketId = mQgenieAlbumsList.get(i).getBucketId();
                    if(bucket_id.equals(qgenieBucketId)){
                        result = true;
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes the server built from the setup intent when one is pending, otherwise the current
     * server. Nothing starts when no server is saved.
     */
    private void gotoChoosePhotoAutoUploadServer() {
        QBW_ServerController mServerController =  ServerRuntimeDataManager.getServerController();
        if(mServerController!=null){
            ArrayList<QCL_Server> svrList = mServerController.getServerList();
            if(svrList!=null&&svrList.size()>0){
                Intent intent = new Intent();
                intent.putExtra("chooseFrom", "QNAP");
                intent.putExtra("autoLogin",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(serverSetupAutoUoload!=null){
                    intent.putExtra("server", serverSetupAutoUoload);
                }else{
                    intent.putExtra("server", mServer);
                }
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }
    private String getSelectAlbumString(int select_policy){

        String choose_string = "";
        switch(select_policy){
            case 2:
                choose_string = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
                break;
            case 3:
                choose_string = getResources().getString(com.zendavel.media.R.string.custom_folder);
                break;
            default:
                choose_string = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
                break;
        }
        return choose_string;

    }
    /**
     * Shows three sources and records the policy (1 all, 2 camera roll, 3 custom) in the field for
     * deviceType. Custom opens the album picker. The other two clear that target's album list and
     * go straight to the server chooser. The first listener only closes the dialog.
     */
    private void showSelectAlbum(final int deviceType){
        final ArrayList<Integer> folderChoiseList = new ArrayList<Integer>();
        final ArrayList<Map<String, String>> arrayChoiceList = new ArrayList<Map<String, String>>();
        String str_all_content_in_the_photo_library = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_all_content_in_the_photo_library);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(1);

        String str_camera_roll = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
        valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_camera_roll);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(2);

        String str_custom_folder = getResources().getString(com.zendavel.media.R.string.custom_folder);
        valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_custom_folder);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(3);

        QBU_DialogManagerV2.showMultiItemDialog(mActivity,
                getResources().getString(com.zendavel.media.R.string.select_source),
                arrayChoiceList, false, false, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(QBU_DialogMgr.getInstance()!=null){
                            QBU_DialogMgr.getInstance().closeDialog();
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = 0;
                        QBU_UtilViewHolder viewHolder =(QBU_UtilViewHolder)view.getTag();
                        if(null !=viewHolder){
                            position =  viewHolder.position;
                        }
                        if(deviceType == 0){
                            mServerAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                        }else{
                            mQgenieAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                        }
                        if(QBU_DialogMgr.getInstance()!=null){
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                        // The branch is chosen by comparing the row's label, not its index, and
                        // the third row is the only one that matches neither label.
                        if(!arrayChoiceList.get(position).containsValue(str_all_content_in_the_photo_library)&&
                                !arrayChoiceList.get(position).containsValue(str_camera_roll)){
                            if(deviceType == 0){
                                customAutoUplodByEvent.onClick(null);
                            }else{
                                customAutoUplodQGenieByEvent.onClick(null);
                            }
                        }else{
                            if(deviceType == 0){
                                mNASAlbumsList.clear();
                                gotoChoosePhotoAutoUploadServer();
                            }else{
                                mQgenieAlbumsList.clear();
                                gotoChoosePhotoAutoUploadQGenie();
                            }
                        }

                    }
                });

    }

    /**
     * Reloads the device albums for deviceType, builds a sorted display list and shows a
     * multi-select list whose confirm button is enabled only while some album is checked. Confirm
     * copies each entry's selection back to the source list by its original index on a worker,
     * closes the dialog and opens the server chooser.
     */
    private void showAutoUploadCustomAlbumDlg(final int deviceType){
        try {
            getAlbumListFromDevice(deviceType);

            mAlbumsListSort = new ArrayList<AlbumDisplayInfo> ();
            final int albumSize;
            if(deviceType == 0){ //From NAS
                albumSize  =  mNASAlbumsList.size();
            }else{
                albumSize  =  mQgenieAlbumsList.size();
            }
            for(int j=0; j<albumSize; j++){
                QCL_DeviceAlbumItem subAlbum;
                if(deviceType == 0) {
                    subAlbum = mNASAlbumsList.get(j);
                }else {
                    subAlbum = mQgenieAlbumsList.get(j);
                }

                if(subAlbum == null)
                    continue;
                AlbumDisplayInfo mAlbumDisplayInfo = new AlbumDisplayInfo(subAlbum.getBucketId(),
                        subAlbum.getAlbumName(),
                        CommonResource.getDeviceAlbumPath(subAlbum.getThumbnailPath()),
                        j,
                        subAlbum.getThumbnailPath());
                mAlbumsListSort.add(mAlbumDisplayInfo);
            }

            //Sort Camera & Screenshots first
            Collections.sort(mAlbumsListSort, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    AlbumDisplayInfo p1 = (AlbumDisplayInfo) o1;
                    AlbumDisplayInfo p2 = (AlbumDisplayInfo) o2;
                    String album1 = p1.getAlbumName();
                    String album2 = p2.getAlbumName();
                    if (album1.equals("Camera") != album2.equals("Camera")) {
                        if (album1.equals("Camera")) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }else if(album1.equals("Screenshots") != album2.equals("Screenshots")){
                        if (album1.equals("Screenshots")) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return QCL_HelperUtil.compareString(album1, album2);
                }
            });

            this.mIsSelectAllAlbum = false;
            mCheckAlbumSelectCount = 0;

            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            for(int i = 0; i < mAlbumsListSort.size(); i++)
            {
                String folderName = mAlbumsListSort.get(i).getAlbumName();
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("item_master_info", folderName);
                String path = mAlbumsListSort.get(i).getAlbumPath();
                item.put("item_slave_info", path);
                data.add(item);
            }

            View mainView = View.inflate(mActivity, R.layout.widget_multi_item_listview, null);
            ListView mItemLsitView = (ListView) mainView.findViewById(com.zendavel.media.R.id.listView_Items);


            //For action for PositiveButtonEvent
            mCheckAlbumPosButton = (Button) mainView.findViewById(R.id.button_confirm);
            mCheckAlbumPosButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasCheckedAlbum = false;
                    for (int i = 0; i < albumSize; i++) {
                        if (mAlbumsListSort.get(i).isSelect()) {
                            hasCheckedAlbum = true;
                            break;
                        }
                    }
                    // Returns without closing when nothing is checked, although the button is
                    // disabled in that state anyway.
                    if (!hasCheckedAlbum)
                        return;

                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (deviceType == 0) {
                                    for (int j = 0; j < albumSize; j++) {
                                        // The write-back maps each sorted entry through
                                        // getAlbumOrgIdx, so sorting does not change which source
                                        // album gets marked. An index past the end of the list is
                                        // skipped.
                                        AlbumDisplayInfo displayInfo = mAlbumsListSort.get(j);
                                        if(mNASAlbumsList != null && mNASAlbumsList.size()>0) {
                                            if(displayInfo.getAlbumOrgIdx() < mNASAlbumsList.size()) {
                                                mNASAlbumsList.get(displayInfo.getAlbumOrgIdx()).setSelect(displayInfo.isSelect());
                                            }
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < albumSize; j++) {
                                        AlbumDisplayInfo displayInfo = mAlbumsListSort.get(j);
                                        if(mQgenieAlbumsList != null && mQgenieAlbumsList.size()>0) {
                                            if(displayInfo.getAlbumOrgIdx() < mQgenieAlbumsList.size()) {
                                                mQgenieAlbumsList.get(displayInfo.getAlbumOrgIdx()).setSelect(displayInfo.isSelect());
                                            }
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                    autoUploadCustomAlertDialog.dismiss();
                    if (deviceType == 0) {
                        gotoChoosePhotoAutoUploadServer();
                    }else{
                        gotoChoosePhotoAutoUploadQGenie();
                    }
                }
            });
            // Disabled at first, because a new dialog starts with no album selected.
            mCheckAlbumPosButton.setEnabled(false);

            //For action for NegativeButtonEvent
            Button hCheckAlbumNegButton = (Button) mainView.findViewById(com.zendavel.media.R.id.button_Cancel);
            hCheckAlbumNegButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view){
                   autoUploadCustomAlertDialog.dismiss();
                }
            });


            SelectAlbumTwoLineAdapter aAdapter = new SelectAlbumTwoLineAdapter(
                    mActivity,
                    data,
                    mAlbumsListSort,
                    R.layout.album_base_list_item,
                    new String[]{"item_master_info", "item_slave_info"},
                    new int[]{com.zendavel.media.R.id.textView_MasterDescriptor, com.zendavel.media.R.id.textView_SlaveDescriptor});

            // Called after the adapter handles a row tap. It rescans all entries and enables
            // confirm when any entry is selected.
            aAdapter.setClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int position = 0;
                        QBU_UtilViewHolder tag = (QBU_UtilViewHolder)v.getTag();
                        if(tag!=null){
                            position = tag.position;
                        }

                        if(position < mAlbumsListSort.size()){
                            boolean isAllNotSelect = true;
                            for(int k=0; k<albumSize; k++){
                                if(mAlbumsListSort.get(k).isSelect()){
                                    isAllNotSelect = false;
                                    break;
                                }
                            }
                            if(mCheckAlbumPosButton!=null){
                                mCheckAlbumPosButton.setEnabled(!isAllNotSelect);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            mItemLsitView.setAdapter(aAdapter);
            mItemLsitView.setItemsCanFocus(true);
            mItemLsitView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mItemLsitView.setFocusable(true);
            mItemLsitView.requestFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String title = mActivity.getString(com.zendavel.media.R.string.custom_folder);
            if(title != null && !title.equals("")){
                builder.setTitle(title);
            }
            builder.setCancelable(false);

            autoUploadCustomAlertDialog = builder.setView(mainView).create();
            autoUploadCustomAlertDialog.show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Launches the server chooser for the second target with the current server. As with the other
     * choosers, it acts only when at least one server is saved.
     */
    private void gotoChoosePhotoAutoUploadQGenie()
    {
        Intent intent = new Intent();
        QBW_ServerController hServerController = ServerRuntimeDataManager.getServerController();
        if (hServerController != null) {
            ArrayList<QCL_Server> serverList = hServerController.getServerList();
            if (serverList != null && serverList.size() > 0)
            {
                intent.putExtra("chooseFrom","QGenie");
                intent.putExtra("autoLogin", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    private void gotoChooseMonitorFolderAutoUploadServer()
    {
        Intent intent = new Intent();
        QBW_ServerController hServerController = ServerRuntimeDataManager.getServerController();
        if (hServerController != null) {
            ArrayList<QCL_Server> serverList = hServerController.getServerList();
            if (serverList != null && serverList.size() > 0)
            {
                intent.putExtra("chooseFrom","MonitorFolder");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("autoLogin", true);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Stores the first chosen folder with a trailing slash added, so "/sdcard/Dl" becomes
     * "/sdcard/Dl/", then redraws the path row and checks the limit again. A null or empty result
     * changes nothing.
     */
    private void changeFolderPath()
    {
        String defaultPath = SystemConfig.getDefaultDownloadPath(mActivity);
        String currentPath = SystemConfig.getDownloadPath(mActivity);
        ChooseSDCardSubFolderDialog.showWithStoragePermission(mActivity, currentPath, defaultPath, new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(List<String> folder) {
                if (folder == null || folder.size() == 0) return;
                String path = folder.get(0);

                if(path.charAt(path.length() - 1) != '/') {
                    path = path + "/";
                }

                preferences.edit().putString("download_folder_path", path).commit();
                updateDownloadFolderPathLayout();
                checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
            }
        });

    }

    /**
     * Replaces mMonitorFolderList with the folders chosen from the root, each named after its last
     * path element, and then opens the server chooser. The list is not stored by this method.
     */
    private void changeMonitorFolderPath()
    {
        ChooseSDCardSubFolderDialog.showWithStoragePermission(mActivity, "/", new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(List<String> folder) {
                if (folder == null || folder.size() == 0) return;
                mMonitorFolderList.clear();
                for(int i = 0; i < folder.size(); i++) {
                    QCL_DeviceAlbumItem subAlbum;
                    subAlbum = new QCL_DeviceAlbumItem();
                    subAlbum.setFullPath(folder.get(i));
                    subAlbum.setAlbumName(CommonResource.getFileName(folder.get(i)));
                    mMonitorFolderList.add(subAlbum);
                }
                gotoChooseMonitorFolderAutoUploadServer();
            }
        });
    }

    /**
     * With isSet true it flips the stored rule between 0 and 1 instead of taking a chosen value.
     * This works because the picker has two rows and calls it only on a change.
     */
    private void changeBrowsingPhotoSize(boolean isSet){

        // 0 = thumbnail, 1 = original
        int value = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());
        if(isSet){
            value = (value == 0)? 1: 0;
            preferences.edit().putInt("view_photo_rule", value).commit();
        }
        TextView tv = (TextView) mRootView.findViewById(R.id.browsing_photo_size_text);
        if(tv != null) {
            tv.setText((value == 0)?R.string.thumbnail: R.string.original);
        }
        SystemConfig.VIEW_PHOTO_RULE = value;
    }

    private void chooseBrowsingPhotoSize()
    {
        final String []photoSize = {getString(R.string.thumbnail), getString(R.string.original)};
        final int prevSelected = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.browsing_photo_size);
        builder.setSingleChoiceItems(photoSize, prevSelected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(prevSelected != which) {
                    changeBrowsingPhotoSize(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * An out-of-range index leaves the label unchanged.
     */
    private void setVideoResolutionByString(TextView txtView, int tempSelection){
        String[] mVideoQuality = {
                getString(R.string.rule_video_quality_240p),
                getString(com.zendavel.media.R.string.str_rule_video_quality_360p),
                getString(R.string.rule_video_quality_480p),
                getString(com.zendavel.media.R.string.str_rule_video_quality_720p),
                getString(R.string.rule_video_quality_1080p),
                getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_original),
                getString(com.zendavel.media.R.string.always_ask_me)
        };
        if(tempSelection >= 0 && tempSelection < mVideoQuality.length){
            if(txtView != null)
                txtView.setText(mVideoQuality[tempSelection]);
        }
    }

    /**
     * Example: a stored 4100 is 0x1004, so the lower bits give 4 (720P) and the transcoding suffix
     * is added. A stored 0, or any value whose lower bits are not 1 to 5, shows the original label
     * with no suffix.
     */
    private void initVideoPlaybackResolution()
    {
        boolean isUseTranscoding = false;
        boolean isRememberPlaybackResolution = preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue()) == 1;

        if(isRememberPlaybackResolution) {
            int playbackResolution = preferences.getInt("video_playback_resolution", 0);
            // Bit 0x1000 marks on-the-fly transcoding; the lower bits hold the resolution
            isUseTranscoding = (playbackResolution & 0x1000) > 0;
            switch((playbackResolution | 0x1000) - 0x1000) {
                case 1:
                    mVideoResolutionString = "240P";
                    break;
                case 2:
                    mVideoResolutionString = "360P";
                    break;
                case 3:
                    mVideoResolutionString = "480P";
                    break;
                case 4:
                    mVideoResolutionString = "720P";
                    break;
                case 5:
                    mVideoResolutionString = "1080P";
                    break;
                default:
                    mVideoResolutionString = getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original);
                    break;
            }

            if(!mVideoResolutionString.equals(getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original)) && isUseTranscoding){
                mVideoResolutionString = mVideoResolutionString + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            }

            TextView videoResolutionTextView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if(videoResolutionTextView != null) {
                videoResolutionTextView.setText(mVideoResolutionString);
            }
        } else {
            TextView videoResolutionTextView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if(videoResolutionTextView != null) {
                videoResolutionTextView.setText(getString(com.zendavel.media.R.string.always_ask_me));
            }
        }
    }

    private void setVideoPlayerByString(TextView txtView, int tempSelection){
        final String[] mVideoPlayer = getResources().getStringArray(R.array.video_player_lists);
        if(tempSelection >= 0 && tempSelection < mVideoPlayer.length){
            if(txtView != null)
                txtView.setText(mVideoPlayer[tempSelection]);
        }
    }

    /**
     * Values 0, 1 and 2 pick fixed labels, and anything else, including values outside the list,
     * shows "always ask".
     */
    private void initVideoPlaybackPlayer()
    {
        int videoPlaybackPlayer = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());

        TextView videoPlaybackPlayerTextView = (TextView) mRootView.findViewById(R.id.video_playback_player_text);

        if(videoPlaybackPlayer == 0) {
            mVideoPlayerString = getResources().getString(R.string.appName);
        } else if(videoPlaybackPlayer == 1) {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.android_system_native_player);
        } else if(videoPlaybackPlayer == 2) {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.other_video_player);
        } else {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.always_ask_me);
        }

        if(videoPlaybackPlayerTextView != null) {
            videoPlaybackPlayerTextView.setText(mVideoPlayerString);
        }
    }

    /**
     * 0 is overwrite, 1 skip, 2 rename and 999 always ask. Any other value keeps the initial
     * overwrite label.
     */
    private String getDuplicateFileRuleString(int duplicate_mode){
        String dupFileRuleStr = getString(com.zendavel.media.R.string.rule_overwirte);
        switch(duplicate_mode){
            case 0:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rule_overwirte);
                break;
            case 1:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rule_skip);
                break;
            case 2:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rename);
                break;
            case 999:
                dupFileRuleStr = getString(com.zendavel.media.R.string.always_ask_me);
                break;
        }
        return dupFileRuleStr;
    }

    /**
     * Returns the per-server rule of type upload, download or copymove (case-insensitive) from
     * ServerExtraInfoController. def is returned unchanged when there is no current server, no
     * record, an unknown type or an exception.
     */
    private int getLastSelect(String type,int def){
        try {
            if(mServer!=null) {
                ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(getActivity());
                if (serverExtraInfoController != null) {
                    ServerExtraInfo serverExtraInfo = serverExtraInfoController.getServerExtraInfo(mServer.getUniqueID());
                    if (serverExtraInfo != null && type != null && !type.isEmpty()) {
                        if (type.equalsIgnoreCase("upload")) {
                            int overwriteSelection = serverExtraInfo.getUploadPolicy();
                            def = overwriteSelection;
                        } else if (type.equalsIgnoreCase("download")) {
                            int overwriteSelection = serverExtraInfo.getDownloadPolicy();
                            def = overwriteSelection;
                        }else if (type.equalsIgnoreCase("copymove")) {
                            int overwriteSelection = serverExtraInfo.getCopymovePolicy();
                            def = overwriteSelection;
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Does nothing without a current server or with an unknown type, so rule choices made then are
     * not kept.
     */
    private void setSelect(String type,int select){
        if(mServer!=null) {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(getActivity());
            if(serverExtraInfoController != null){
                if(type != null && !type.isEmpty()) {
                    if (type.equalsIgnoreCase("upload")) {
                        serverExtraInfoController.insertUploadPolicy(mServer.getUniqueID(), select);
                    } else if (type.equalsIgnoreCase("download")) {
                        serverExtraInfoController.insertDownloadPolicy(mServer.getUniqueID(), select);
                    }else if (type.equalsIgnoreCase("copymove")) {
                        serverExtraInfoController.insertCopymovePolicy(mServer.getUniqueID(), select);
                    }
                }
            }
        }
    }

    private int getLastUploadSelect(){
        return getLastSelect("upload",1);
    }

    private void setUploadSelect(int select){
        setSelect("upload",select);
    }

    /**
     * Saves uploadSelect only when it differs from the stored rule, and always refreshes the
     * label. If the rule changed and the current server has incomplete uploads, it asks the upload
     * service on a worker to update their overwrite policy. Example: stored 0, user picks 2, so 2
     * is saved, the label shows rename and pending tasks are updated.
     */
    private void changeForUploads(int uploadSelect) {
        boolean selectChanged = false;
        String duplicateFileRuleString = "";
        int lastSelect = getLastUploadSelect();

        if (uploadSelect != lastSelect) {
            setUploadSelect(uploadSelect);
            selectChanged = true;
        } else {
            uploadSelect = lastSelect;
        }
        TextView for_uploads_text2 = (TextView) mRootView.findViewById(R.id.for_uploads_text2);
        if(for_uploads_text2 != null){
            duplicateFileRuleString = getDuplicateFileRuleString(uploadSelect);
            for_uploads_text2.setText(duplicateFileRuleString);
        }

        if (selectChanged) {
            if (mServer != null) {
                int incompletedTaskCount = 0;
                UploadDatabaseManager uploadDatabaseManager = new UploadDatabaseManager(getActivity());
                if (uploadDatabaseManager != null) {
                    incompletedTaskCount = uploadDatabaseManager.queryIncompletedTaskCountByServer(mServer.getUniqueID());
                }
                if (incompletedTaskCount > 0) {
                    mOverwritePolicyUpdateMode = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UploadService uploadService = CommonResource.getUploadService();
                            if (uploadService != null) {
                                uploadService.updateAllIncompletedTaskOverwritePolicy();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Saves only a changed rule, then sets the label. A stored 999 shows "always ask".
     */
    private void changeForCopyMove(int copySelect) {
        String duplicateFileRuleString = "";
        int lastSelect = getLastCopyMoveSelect();
        if (lastSelect != copySelect) {
            setCopyMoveSelect(copySelect);
        } else {
            copySelect = lastSelect;
        }
        TextView for_copymove_text2 = (TextView) mRootView.findViewById(R.id.for_copymove_text2);
        if(for_copymove_text2 != null){
            duplicateFileRuleString = getDuplicateFileRuleString(copySelect);
            for_copymove_text2.setText(duplicateFileRuleString);
        }
    }

    private void setCopyMoveSelect(int select) {
        setSelect("copymove", select);
    }

    // 999 is the stored value for "always ask me"
    private int getLastCopyMoveSelect() {
        return getLastSelect("copymove", 999);
    }

    /**
     * Maps the stored 999 to the last row and back. With rename support "always ask" is row 3,
     * without it row 2. Choosing that row stores 999, and any other row stores its index. Example:
     * without rename, a stored 999 preselects row 2.
     */
    private void chooseForCopyMove() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String title = "";

        int lastSelect = getLastCopyMoveSelect();

        // "always ask me" is the last item of the list
        final int alwaysAskMeIndex;
        if (supportRename) {
            alwaysAskMeIndex = 3;
        } else {
            alwaysAskMeIndex = 2;
        }
        if (lastSelect == 999) {
            lastSelect = alwaysAskMeIndex;
        }

        String[] item_list_rule_item_no_rename= new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.always_ask_me) };

        String[] item_list_rule_item_with_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.rename),
                getString(com.zendavel.media.R.string.always_ask_me) };

        String[] item_list_rule_item;
        if(supportRename){
            item_list_rule_item =item_list_rule_item_with_rename;
        }else{
            item_list_rule_item = item_list_rule_item_no_rename;
        }
        title = getString(com.zendavel.media.R.string.copy) + "/" + getString(com.zendavel.media.R.string.move);
        builder = new AlertDialog.Builder(mActivity);

        final int select = lastSelect;
        builder.setTitle(title).setSingleChoiceItems(item_list_rule_item, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(select != which){
                    if(alwaysAskMeIndex == which){
                        changeForCopyMove(999);
                    }else {
                        changeForCopyMove(which);
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Offers overwrite and skip, plus rename when the server supports it. The stored rule is used
     * directly as the row index, and a new row goes through changeForUploads.
     */
    private void chooseForUploads() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String[] item_list_rule_item_no_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip) };

        String[] item_list_rule_item_with_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.rename)};

        String[] item_list_rule_item;
        if(supportRename){
            item_list_rule_item =item_list_rule_item_with_rename;
        }else{
            item_list_rule_item = item_list_rule_item_no_rename;
        }

        int select = getLastUploadSelect();

        builder = new AlertDialog.Builder(mActivity);
        final int lastSelect = select;
        builder.setTitle(R.string.for_uploads).setSingleChoiceItems(item_list_rule_item, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(lastSelect != which){
                    changeForUploads(which);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * 999 is the value returned when no rule is stored. changeForDownloads shows it as skip.
     */
    private int getLastDownloadSelect() {
        return getLastSelect("download", 999);
    }

    private void setDownloadSelect(int select) {
        setSelect("download", select);
    }

    /**
     * With userClicked it inverts the stored rule and saves it: 0 becomes 1, and any other value,
     * including 999, becomes 0. The label shows overwrite for 0 and skip otherwise. After a click
     * with incomplete downloads, the download service updates their policy on a worker.
     */
    private void changeForDownloads(boolean userClicked) {
        int select = getLastDownloadSelect();
        if (userClicked) {
            if (select == 0) {
                select = 1;
            } else {
                select = 0;
            }
            setDownloadSelect(select);
        }

        TextView for_downloads_text2 = (TextView) mRootView.findViewById(R.id.for_downloads_text2);
        if(for_downloads_text2 != null){
            if(select == 0){
                for_downloads_text2.setText(com.zendavel.media.R.string.rule_overwirte);
            }else{
                for_downloads_text2.setText(com.zendavel.media.R.string.rule_skip);
            }

        }

        if (userClicked) {
            if (mServer != null) {
                int incompletedTaskCount = 0;
                DownloadDatabaseManager downloadDatabaseManager = new DownloadDatabaseManager(getActivity());
                if (downloadDatabaseManager != null) {
                    incompletedTaskCount = downloadDatabaseManager.queryIncompletedTaskCountByServer(mServer.getUniqueID());
                }
                if (incompletedTaskCount > 0) {
                    mOverwritePolicyUpdateMode = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadService downloadService = CommonResource.getDownloadService();
                            if (downloadService != null) {
                                downloadService.updateAllIncompletedTaskOverwritePolicy();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Writes the opposite of the chosen row, then calls changeForDownloads(true), which flips it
     * back, so the stored value ends up equal to the row. Example: row 1 stores 0, which is then
     * flipped to 1 (skip). A stored 999 matches no row, so none is preselected.
     */
    private void chooseForDownloads() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String[] item_list_download_duplicate = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip) };

        int lastSelect = getLastDownloadSelect();

        builder = new AlertDialog.Builder(mActivity);
        final int select = lastSelect;
        builder.setTitle(com.zendavel.media.R.string.for_downloads).setSingleChoiceItems(item_list_download_duplicate, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(select != which){
                    setDownloadSelect(which == 0 ? 1 : 0);
                    changeForDownloads(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The enable flag lives in its own preference file. When a passcode is enabled, the input
     * screen opens in mode 3; otherwise the setting screen opens in mode 2.
     */
    private void gotoPasscodeSetting() {
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("QBW_PASSCODE_INFO", 0);
            boolean isSettingEnable = false;
            if (preferences != null && sharedPreferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
                isSettingEnable = true;
            } else {
                isSettingEnable = false;
            }

            Intent intent = null;
            if (isSettingEnable) {
                intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
                intent.putExtra("input_mode", 3);
                startActivity(intent);
            } else {
                intent = new Intent(mActivity, QBW_PasscodeSettingActivity.class);
                intent.putExtra("input_mode", 2);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows on or off from the same passcode flag that gotoPasscodeSetting reads. onResume calls
     * it, so the row updates after returning from the passcode screens.
     */
    private void updatePasscodeUI() {
        try {
            boolean isSettingEnable = false;
            TextView passcode_enable_text = (TextView) mRootView.findViewById(R.id.passcode_enable_text);
            if(passcode_enable_text != null){
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("QBW_PASSCODE_INFO", 0);
                if (sharedPreferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
                    isSettingEnable = true;
                } else {
                    isSettingEnable = false;
                }

                if (isSettingEnable) {
                    passcode_enable_text.setText(com.zendavel.media.R.string.abc_capital_on);
                } else {
                    passcode_enable_text.setText(com.zendavel.media.R.string.abc_capital_off);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the region label chosen by QCL_RegionUtil.isInChina. Called on resume, so it follows
     * changes made in the wizard.
     */
    private void updateRegionUI(){
        try {
            boolean isInChina = false;
            TextView txtView = (TextView) mRootView.findViewById(R.id.region_text);
            if (txtView != null) {
                isInChina = QCL_RegionUtil.isInChina(getActivity());
                if (isInChina) {
                    txtView.setText(com.zendavel.media.R.string.qbu_region_china);
                } else {
                    txtView.setText(com.zendavel.media.R.string.qbu_region_global);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so other screens can label a folder limit. Type 0 reads folder_size, type 1 reads
     * sync_size, and other types use index 0. Example: folder_size 3 returns the fourth
     * limit_droplist entry.
     */
    public static String getFolderSize(Context mcontext,int folder_type) {
        SharedPreferences pref = mcontext.getSharedPreferences("fujitsunasexplorer_preferences", 0);
        int sizeindex = 0;
        switch(folder_type)
        {
            case 0:
            {
                sizeindex = pref.getInt("folder_size",CommonResource.getDownloadFolderSizeDefaultValue());
            }
                break;
            case 1:
            {
                sizeindex = pref.getInt("sync_size", 0);
            }
                break;
            default:
                break;
        }
        return mcontext.getResources().getStringArray(R.array.limit_droplist)[sizeindex];
    }

    /**
     * Measures the caches off the UI thread, then posts the formatted total to cache_size.
     */
    private void startGetCacheSizeThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long cacheSize = getCacheSize();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cache_size.setText(mActivity.getString(com.zendavel.media.R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getActivity(), cacheSize));
                    }
                });
            }
        }).start();
    }

    /**
     * Sums only the files directly inside the internal cache, the external cache and the temp
     * folder. A subfolder counts by its own length, not by its contents. Each folder has its own
     * try, so a failure in one still counts the others.
     */
    private long getCacheSize() {
        long size = 0L;
        try {
            File appFile = mActivity.getCacheDir();
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }

        try{
            File appFile = mActivity.getApplicationContext().getExternalCacheDir();
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
        try {
            File appFile = new File(UtilString.getTempFolderFullPath(mActivity));
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
        return size;
    }

    private void resetAutoPhotoUploadInfo(){
        CommonResource.resetAutoPhotoUploadInfo();
    }

    /**
     * Label setters share a rule: an index outside the array leaves the label unchanged, and a
     * null view is skipped.
     */
    private void setFileSortByString(TextView textView,int type){
        String[] array = getResources().getStringArray(R.array.sorting_type_name_lists);
        if(type >= 0 && type <array.length ){
            if (textView != null) {
                textView.setText(array[type]);
            }
        }
    }

    private void setSortOrderString(TextView textView,int order){
        String[] array = getResources().getStringArray(R.array.sorting_direction_name_lists);
        if(order >= 0 && order <array.length ){
            if (textView != null) {
                textView.setText(array[order]);
            }
        }
    }

    private void setUploadAfterEditString(TextView textView,int type){
        String[] array = getResources().getStringArray(R.array.upload_after_edit_lists);
        if(type >= 0 && type <array.length ){
            if (textView != null) {
                textView.setText(array[type]);
            }
        }
    }

    /**
     * Also updates SystemConfig.VIDEO_QUALITY_RULE, but only for an index inside the array.
     */
    private void setVideoQualityString(TextView textView,int quality){
        String[] array = getResources().getStringArray(R.array.video_quality_name_lists);
        if(quality >= 0 && quality <array.length ){
            if (textView != null) {
                textView.setText(array[quality]);
            }
            SystemConfig.VIDEO_QUALITY_RULE = quality;
        }
    }

    /**
     * Builds "<limit> / <used label> <size>", the format the limit updates depend on when they
     * replace the part before the slash.
     */
    private void showDownloadFolderSize(){
        String dir_path = SystemConfig.getDownloadPath(mActivity);
        File appFile = new File(dir_path);
        try {
            String usedsize = getFolderSize(mActivity, 0)+ " / "+ getString(com.zendavel.media.R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getActivity(), QCL_FileSizeConvert.getFileListSize(appFile));
            local_folder_size_text.setText(usedsize);
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Stores the new limit before checking, and remembers the old one so the out-of-space dialog
     * can restore it. Example: "1 GB / Used 200 MB" becomes "<new limit> / Used 200 MB".
     */
    private void checkDownloadFolderSelectedSize(int type){
        SharedPreferences.Editor editor = preferences.edit();
        int previousSelection = preferences.getInt("folder_size",CommonResource.getDownloadFolderSizeDefaultValue());
        editor.putInt("folder_size", type).commit();
        String text = local_folder_size_text.getText().toString();
        int index = text.indexOf("/");
        if(index > 0){
            text = text.substring(index,text.length());
            text = getFolderSize(mActivity,0)+" "+text;
            local_folder_size_text.setText(text);
        }
        startCheckDownloadFolderAvailableSizeThread(previousSelection);
    }

    /**
     * Checks free space with a zero-byte request off the UI thread. A result of 1 shows the
     * out-of-space warning on the UI thread. A call made while an earlier check is still running
     * is ignored.
     */
    private void startCheckDownloadFolderAvailableSizeThread(final int previousSelection){
        if(mCheckFolderSizeThread == null || !mCheckFolderSizeThread.isAlive()) {
            mCheckFolderSizeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    int ret = CommonResource.checkDownloadFolderAvailableSize(mActivity, 0L);
                    if (ret == 1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QBU_MessageDialog.show(mActivity, com.zendavel.media.R.string.warning, com.zendavel.media.R.string.str_out_of_space, com.zendavel.media.R.string.confirm, new OutOfSpaceClickPositiveButtonListener(previousSelection));
                            }
                        });
                    }
                }
            });
            mCheckFolderSizeThread.start();
        }
    }

    /**
     * On confirm, if the previous limit also fails the space check, it stores the smallest larger
     * limit that passes, or the last limit_value index if none does, and updates the label.
     * Otherwise it restores the previous limit. Example: previous 2 fails, 3 fails, 4 passes, so 4
     * is stored.
     */
    class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener{
        int mPreviousSelection = 0;
        public OutOfSpaceClickPositiveButtonListener(int previousSelection){
            mPreviousSelection = previousSelection;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(!CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, mPreviousSelection)){
                int newMinMatchSelection = getResources().getStringArray(R.array.limit_value).length-1;
                for(int i = mPreviousSelection+1 ; i < getResources().getStringArray(R.array.limit_value).length ; i++ ){
                    if(CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, i)){
                        newMinMatchSelection = i;
                        break;
                    }
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", newMinMatchSelection);
                editor.commit();
                String text = local_folder_size_text.getText().toString();
                int index = text.indexOf("/");
                if(index > 0){
                    text = text.substring(index,text.length());
                    text = getFolderSize(mActivity,0)+" "+text;
                    local_folder_size_text.setText(text);
                }
            }else{
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", mPreviousSelection);
                editor.commit();
            }
        }
    }

    /**
     * Inverse of convertResolutionToIndex. Rows 0 to 4 map to 1 to 5, rows 5 to 9 to the same
     * values plus 0x1000 (4097 to 4101), row 10 to 0, and any other row to -1.
     */
    private int convertIndexToResolution(int index){
        int resolution = -1;
        switch(index){
            case 0:
                resolution = 1;
                break;
            case 1:
                resolution = 2;
                break;
            case 2:
                resolution = 3;
                break;
            case 3:
                resolution = 4;
                break;
            case 4:
                resolution = 5;
                break;
            case 5:
                resolution = 4097;
                break;
            case 6:
                resolution = 4098;
                break;
            case 7:
                resolution = 4099;
                break;
            case 8:
                resolution = 4100;
                break;
            case 9:
                resolution = 4101;
                break;
            case 10:
                resolution = 0;
                break;
            default:
                resolution = -1;
        }
        return resolution;
    }

    /**
     * Any value outside the table maps to 11, the "always ask" row.
     */
    private int convertResolutionToIndex(int resolution){
        int index = 11;
        switch(resolution){
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 4097:
                index = 5;
                break;
            case 4098:
                index = 6;
                break;
            case 4099:
                index = 7;
                break;
            case 4100:
                index = 8;
                break;
            case 4101:
                index = 9;
                break;
            case 0:
                index = 10;
                break;
            default:
                index = 11;
        }
        return index;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * The layout the base fragment inflates and passes to init as rootView.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_activity_global_settings;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
