/*
 * Lets the user add a new NAS server entry or edit an existing one, optionally logging in right
 * after saving, and deletes entries on request. initMainFrameControl fills the form from
 * SelServer, or from defaults when it is null. It keeps mServer as the working copy and
 * mOriginalServer as an untouched snapshot, and wires listeners that keep the simple and advanced
 * port fields, the SSL switch and the auto-port switch consistent. Done, from the button or the
 * menu item, runs doAddEvent or doEditEvent, which call getServerEditText to validate the form
 * into plain string fields and then post to handDone; onDone writes those strings into mServer,
 * compares it with mOriginalServer and either starts serverlogin or saves through
 * updateServerAndCloseActivity. Login results come back through AuthLoginListener.loginFinished
 * and continue in loginHandler on the main thread, while saving, deleting and task cleanup run on
 * worker threads that report back through Handlers and one shared progress dialog.
 */
package com.zendavel.qfilehd.activity.editserver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackgroundTask;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.QidControllerManager;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditServer extends CommonActionBarActivity {

    /**
     * When the launching Intent carries this action, the form opens with the login-immediately
     * switch off, so pressing Done only saves; any other or missing action leaves it on.
     */
    public static final String ACTION_EDITSERVER = "editserver";


    /**
     * Error codes passed in the errorCode extra and in updateErrorIconHandler messages;
     * setErrorMark marks the host, user and password titles for ERROR_UNKNOWN, only user and
     * password for ERROR_USERNAME_PASSWORD, and clears the marks for anything else.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_USERNAME_PASSWORD = 2;

    /**
     * Message.what values understood by progressDialogHandler; sending SHOW while a dialog is up
     * replaces it instead of stacking a second one.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    private static final String requestOFF = "0";
    private static final String requestON = "1";
    /**
     * Default WebDAV port text for the plain connection, also used when the WebDAV field is empty
     * and WebDAV is off, and as the replacement for an unset web port in checkPortInitPort;
     * WEBDAV_SSLON fills an unset web SSL port.
     */
    private static final String WEBDAV_SSLOFF = "80";
    private static final String WEBDAV_SSLON = "8081";
    /**
     * Request code for QidLoginActivity; onActivityResult ignores results carrying any other code.
     */
    private static final int REQUEST_CODE_QID_LOGIN = 1;
    /**
     * Worker started by loginHandler after a successful login to fetch the domain list and refresh
     * the stored server; it is neither joined nor cancelled.
     */
    private Thread updateDomainListThread;
    private Context currentContext = null;
    private EditText serverNameEditText = null;
    private EditText serverHostEditText = null;
    private EditText userNameEditText = null;
    private EditText userPasswordEditText = null;
    private LinearLayout domainLinearLayout = null;
    private TextView serverLocalEditText = null;
    private TextView serverMycloudEditText = null;
    private TextView serverDDNSEditText = null;
    private TextView serverExternalEditText = null;
    private TextView mTextViewSSL = null;
    private TextView mTextViewGuestLogin = null;
    private SwitchCompat rememberPasswordBox = null;
    private EditText webdavPort = null;
    private SwitchCompat useSSLBox = null;
    private SwitchCompat mCheckBoxGuestLogin = null;
    private LinearLayout linearLayoutWebDav = null;
    private Dialog progressDialog = null;
    /**
     * Set by serverlogin; loginFinished forwards a success to loginHandler only while it is true,
     * and loginHandler resets it to false at the end of every message. The failure branch of
     * loginFinished and the credential-prompt path in onDone also clear it.
     */
    private boolean logingFlag = false;

    /**
     * Session of the last successful login, stored by loginFinished before it posts to
     * loginHandler, which reads it for the domain list, the active server and shared-file uploads.
     */
    private QCL_Session session = null;
    /**
     * Host as loaded into the form; getServerEditText compares the current host text with it to
     * decide whether the old domain and address info may be kept.
     */
    private String serverHostOrig = "";
    /**
     * Working copy edited by the form and written back to storage. It starts as an empty object
     * and is replaced by a clone of SelServer during init when one is given; later it may be
     * replaced by the result of cleanSever, by a newly added server after login, or by a reloaded
     * server after the ID login screen returns.
     */
    private QCL_Server mServer = new QCL_Server();
    /**
     * Snapshot of the server as it was when the form opened; onDone compares mServer against it to
     * decide on session logout, cache cleanup and the task dialog, and deletion and the guest
     * switch read their values from it.
     */
    private QCL_Server mOriginalServer = new QCL_Server();
    /**
     * True when Done adds a server; set from the intent extra and again by doAddEvent or
     * doEditEvent. In add mode onDone stores the server at once, and a failed or cancelled login
     * removes it again.
     */
    private boolean mAddServer = false;
    /**
     * Validation result of the latest getServerEditText run; any missing required field sets it
     * false and stops the save.
     */
    private boolean checkFlag = true;
    /**
     * Form values captured by getServerEditText and consumed by one setServerInfo call in onDone;
     * they keep their last values between Done presses.
     */
    private String serverName = "";
    private String serverHost = "";
    private String userName = "";
    private String userPassword = "";
    private String rememberPassword = "";
    private String port = "";
    private String useSSL = "";
    /**
     * Domain details passed to setServerInfo. getServerEditText refills them from mOriginalServer
     * only while the host text is unchanged; with a new host the local IP map and the DDNS list
     * are emptied, so the saved server carries none of the old addresses.
     */
    private HashMap<String, String> local_ips = new HashMap<String, String>();
    private String mycloudnas = "";
    private ArrayList<String> ddns_ips = new ArrayList<String>();
    private String external_ip = "";
    /**
     * Empty when the host text is unchanged and "1" when it changed; passed to setServerInfo with
     * the other form values.
     */
    private String loginRefresh = "";
    private String webDavport = "";
    private boolean oldServerHost = true;
    /**
     * Command controller handed over by loginFinished; loginHandler cancels it when a result
     * arrives after logging was turned off, and it is passed on to the same-NAS confirmation
     * dialog.
     */
    private QBW_CommandResultController mCommandResultController = null;

    private SwitchCompat checkBoxLoginImmediately = null;
    private QBW_NASLoginHandler mNasLoginHandler = null;

    /**
     * Shared by the three port fields: while a field has focus its hint is cleared and the cursor
     * jumps to the end; on losing focus the hint returns, chosen from mUseSSLConnect at that
     * moment so it follows the SSL switch.
     */
    private View.OnFocusChangeListener mPortFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v instanceof EditText) {
                final String hint = QCL_QNAPCommonResource.getHintPortText(v.getContext(), mUseSSLConnect);
                final EditText editText = (EditText)v;
                editText.setHint(hasFocus ? "" : hint);
                if(hasFocus) {
                    editText.setSelection(editText.length());
                }
            }
        }
    };

    /**
     * Timestamps taken around serverlogin and the loginHandler result, used only to log and
     * debug-toast the login duration.
     */
    private long startTime = 0;
    private long endTime = 0;

    private TextView mMyqnapcloudText = null;

    private LinearLayout mAutoportLinearLayout = null;

    private LinearLayout mNicknameLinearLayout = null;

    private SwitchCompat mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;

    private FrameLayout mGotoAdvancedFrame = null;

    private String mMyQNAPcloudTemp = "";
    private boolean mFirstChange = true;

    private ScrollView mEditNasWidget = null;
    /**
     * Auto-port switch state captured by getServerEditText; onDone stores it on mServer and, when
     * true, also copies the chosen port into the system port of the current SSL mode.
     */
    private boolean mUseAutoPort = true;
    /**
     * Mirror of the SSL switch kept by portChange; it selects the port hint text, including the
     * hint used by the port focus listener.
     */
    private boolean mUseSSLConnect = false;
    /**
     * Port priority picked in the spinner, following the adapter order in initUserPortPriority: 0
     * LAN port first, 1 Internet port first, 2 LAN port only, 3 Internet port only.
     * getServerEditText takes the internal port for 0 and 2 and the external port for 1 and 3, and
     * onDone stores the value as the host input-port mode.
     */
    private int mUserUseInputPortMode = 0;

    /**
     * Advanced-area port texts captured on each Done; onDone saves them on mServer as the
     * user-entered internal and external ports, even when auto port is on.
     */
    private String mUserInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String mUserInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;

    /**
     * Blocking, non-cancelable dialog shown by handDone while onDone runs; onDone dismisses it
     * before it branches into login or save.
     */
    private Dialog mDoneDialog = null;

    private Button mBtnDone = null;

    /**
     * True when SelServer is given together with addServer, so an existing server object is being
     * added rather than edited; it pre-fills the username with "admin", enables the show-password
     * toggle and prefills ports when the advanced settings open.
     */
    private boolean mAddServerFromAutoSearch = false;

    private Button mBtnGotoAdvanceSetting = null;

    private Button mBtnGotoSimpleSetting = null;

    private TextView mServerNameEditTitle = null;

    private TextView mServerHostEditTitle = null;

    private TextView mUserNameEditTitle = null;

    private TextView mUserPasswordEditTitle = null;

    private TextView mShowPasswordDetail = null;

    private EditText mPortSimple = null;

    private String mTempPasswrd = "";

    private LinearLayout mHostTitleAllAreaLinearLayout = null;

    private LinearLayout mUsernameTitleAllAreaLinearLayout = null;

    private LinearLayout mUserpdTitleAllAreaLinearLayout = null;

    private Spinner mHostUsePortBySpinner = null;

    /**
     * True while the password field has focus; the password watcher acts only then, and clears it
     * after the first edit so its own replacement text is not processed again.
     */
    private boolean mPasswordGetFocus = false;

    private TextView mUseAutoPortText = null;

    /**
     * Last single character typed into the password field, or empty after a one-character delete,
     * captured by onTextChanged while the show toggle is disabled; afterTextChanged then replaces
     * the whole field with it.
     */
    private String mPasswordTemp = "";

    private LinearLayout mHostSelectPortAllAreaLinearLayout = null;

    private TextView mMoreDetail = null;

    private LinearLayout mAutoPortSimpleArea = null;

    private LinearLayout mAutoPortAdvanceArea = null;

    private boolean mInitCompleted = false;

    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl = new GoogleAuthenticatorAutoPasteCtrl();

    /**
     * Set from notifyTwoStepVerification; while true, onPause and onResume let the auto-paste
     * controller watch the clipboard for a verification code.
     */
    private boolean isShowDlg = false;

    /**
     * Preference file and key under which checkAutoBackupContacts stores the BSSID of the current
     * Wi-Fi network.
     */
    private final String CONNECTED_WIFI_MAC = "connected_wifi_mac";
    private final String LAST_WIFI_MAC = "last_wifi_mac";

    private boolean mIsTASServer = false;

    /**
     * When true, updateServerAndCloseActivity deletes this server's pre-download list entries;
     * onDone and the task dialog set it when the host or other saved data changed, and it is
     * cleared after the delete or by the dialog's cancel button.
     */
    private boolean mNeedDeleteCache = false;

    /**
     * True when no SelServer was given and the server is typed in by hand; onDone then marks the
     * new server to try the default port.
     */
    private boolean mManualAdd = false;

    /**
     * Snapshot of the simple, internal and external port texts and the SSL switch, taken once by
     * changeInternalExternalPortInfo during init. When auto port is switched off, or SSL ends up
     * in the same mode as the snapshot, these texts are restored instead of the server's stored
     * ports.
     */
    private String mPrevPortSimple = "";

    private String mPrevInternalPort = "";

    private String mPrevExternalPort = "";

    private boolean mPrevIsSSL = false;

    /**
     * Builds the Intent that opens this screen; initMainFrameControl reads addServer, true when
     * absent, and errorCode, ERROR_NONE when absent.
     */
    public static Intent createIntent(Context context, QCL_Server server, boolean addServer, int errorCode) {
        Intent intent = new Intent();
        intent.setClass(context, EditServer.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", addServer);
        intent.putExtra("errorCode", errorCode);
        return intent;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_activity_edit_server;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    /**
     * Builds the form in a fixed order: find the views and attach listeners, normalize SelServer's
     * ports, fill the fields from SelServer or from defaults, choose the add or edit layout,
     * settle the port fields and their snapshot, then attach the text watchers and set focus and
     * error marks. Listeners attached early fire on the later setChecked calls, so moving those
     * calls changes which side effects run. It returns true on every path.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

        serverNameEditText = findViewById(R.id.server_name_edit);
        mServerNameEditTitle = findViewById(R.id.server_name_title);
        serverHostEditText = findViewById(R.id.server_host_edit);
        mServerHostEditTitle = findViewById(R.id.server_host_title);

        mNicknameLinearLayout = findViewById(R.id.layout_server_name_edit);

        mUserNameEditTitle = findViewById(R.id.textView_UserNameElementTitle);
        mUserPasswordEditTitle = findViewById(R.id.textView_UserPasswordElementTitle);
        userNameEditText = findViewById(R.id.user_name_edit);
        userPasswordEditText = findViewById(R.id.user_password_edit);
        rememberPasswordBox = findViewById(R.id.remember_password_checkbox);
        // A tap anywhere on the remember-password row flips the switch through
        // toggleCheckBoxItemEvent; a row missing from the layout is skipped by the null check.
        View view = findViewById(R.id.remember_password);
        if (view != null) {
            view.setOnClickListener(toggleCheckBoxItemEvent);
        }
        webdavPort = findViewById(R.id.webdav_port_edit);
        linearLayoutWebDav = findViewById(R.id.linearLayout_WebDavPort);
        useSSLBox = findViewById(R.id.safe_connection_checkbox);
        // portChange is attached before the form is filled, so the setChecked on this switch later
        // in init already refills the port fields for the chosen SSL mode.
        useSSLBox.setOnCheckedChangeListener(portChange);
        view = findViewById(R.id.safe_connection);
        if (view != null) {
            view.setOnClickListener(toggleCheckBoxItemEvent);
        }
        domainLinearLayout = findViewById(R.id.linearlayout_domain);
        serverLocalEditText = findViewById(R.id.localEdit);
        serverMycloudEditText = findViewById(R.id.mycloudEdit);
        serverDDNSEditText = findViewById(R.id.ddnsEdit);
        serverExternalEditText = findViewById(R.id.externalEdit);

        serverLocalEditText.setSelected(true);
        serverMycloudEditText.setSelected(true);
        serverDDNSEditText.setSelected(true);
        serverExternalEditText.setSelected(true);

        mAutoportLinearLayout = findViewById(R.id.layout_AutoPort);
        mUseAutoPortBox = findViewById(R.id.autoport_checkbox);

        // Attached before setChecked is called with mServer.isUseAutoPort(), so those calls run
        // useAutoPortChange and enable or disable the port fields whenever the value actually
        // changes.
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);
        view = findViewById(R.id.AutoPort);
        if (view != null) {
            view.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mMyqnapcloudText = findViewById(R.id.server_myqnapcloud_info);
        mInternalPortEditText = findViewById(R.id.internal_port_edit);
        mExternalPortEditText = findViewById(R.id.external_port_edit);
        mGotoAdvancedFrame = findViewById(R.id.gotoAdvancedSettings);
        mEditNasWidget = findViewById(R.id.editserver_widget);

        mUserInputInternalPortInfo = findViewById(R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = findViewById(R.id.external_port_edit_description);
        mHostUsePortBySpinner = findViewById(R.id.host_port_mode_order);
        mUseAutoPortText = findViewById(R.id.textView_AutoPort);

        mHostTitleAllAreaLinearLayout = findViewById(R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = findViewById(R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = findViewById(R.id.server_userpassword_title_allarea);

        mTextViewSSL = findViewById(R.id.textView_SSL);
        mTextViewGuestLogin = findViewById(R.id.textView_Guest);

        mAutoPortSimpleArea = findViewById(R.id.port_simple_display);
        mAutoPortAdvanceArea = findViewById(R.id.advance_area);
        checkBoxLoginImmediately = findViewById(R.id.checkBox_LoginImmediately);
        view = findViewById(R.id.LoginImmediately);
        if (view != null) {
            view.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mHostSelectPortAllAreaLinearLayout = findViewById(R.id.host_select_port_all);

        mCheckBoxGuestLogin = findViewById(R.id.checkBox_GuestLogin);
        // Attached before the isQGenie() branch below checks this switch, so those
        // setChecked(true) calls run guestLoginChange at once, and its username, password and
        // remember-switch values replace the ones written just before.
        mCheckBoxGuestLogin.setOnCheckedChangeListener(guestLoginChange);

        view = findViewById(R.id.safe_connection);
        if (view != null) {
            view.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mPortSimple = findViewById(R.id.port_simple);
        // The simple port field's TextWatcher is attached much later, so this default text does
        // not reach mServer or the advanced fields.
        mPortSimple.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);

        // mUseSSLConnect is still false here, so the plain-connection hint is shown until the SSL
        // switch changes.
        String hint = QCL_QNAPCommonResource.getHintPortText(this, mUseSSLConnect);
        mPortSimple.setHint(hint);
        mInternalPortEditText.setHint(hint);
        mExternalPortEditText.setHint(hint);

        mShowPasswordDetail = findViewById(R.id.showpassword_toggle);
        mShowPasswordDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current state is read from the toggle's own label: "show" switches the field
                // to visible text and the other label switches it back to a masked password field.
                // The cursor is put back at the end after the input type changes.
                if (mShowPasswordDetail.getText().equals(getString(R.string.show))) {
                    userPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPasswordDetail.setText(R.string.hide);
                } else {
                    userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordDetail.setText(R.string.show);
                }
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
            }
        });

        mMoreDetail = findViewById(R.id.more_toggle);
        mMoreDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the advanced area seeds both port fields with the simple port, so they
                // start from the port in use; mPortSimple keeps its text.
                mInternalPortEditText.setText("" + mPortSimple.getText());
                mExternalPortEditText.setText("" + mPortSimple.getText());

                mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
                mAutoPortSimpleArea.setVisibility(View.GONE);
                mInternalPortEditText.requestFocus();
            }
        });

        currentContext = this;
        view = findViewById(R.id.backButton);
        view.setOnClickListener(backEvent);

        Button button = findViewById(R.id.button_DeleteServer);
        button.setOnTouchListener(buttonOnTouch);
        button.setOnClickListener(deleteEvent);

        button.setLongClickable(false);

        mBtnGotoAdvanceSetting = (Button) findViewById(R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);

        mBtnGotoSimpleSetting = (Button) findViewById(R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);

        mBtnDone = (Button) findViewById(R.id.doneButton);
        mBtnDone.setOnTouchListener(buttonOnTouch);
        // For D-pad navigation, moving down from Done goes to the nickname field when it is
        // visible and to the host field otherwise; this is decided each time the button gains
        // focus because the settings buttons show and hide the nickname row.
        mBtnDone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (serverNameEditText != null && serverNameEditText.getVisibility() == View.VISIBLE) {
                        mBtnDone.setNextFocusDownId(R.id.server_name_edit);
                    } else {
                        mBtnDone.setNextFocusDownId(R.id.server_host_edit);
                    }
                }
            }
        });

        // Replaces any port still holding the "-1" sentinel on SelServer itself with its default
        // before SelServer is cloned below; a null server is ignored.
        checkPortInitPort(SelServer);

        webdavPort.setText(WEBDAV_SSLOFF);

        if (SystemConfig.WEBDAV_TURNON == 0) {
            linearLayoutWebDav.setVisibility(View.GONE);
        }
        rememberPasswordBox.setChecked(true);
        // Defaults when the screen is opened without an Intent: add mode with no error mark.
        boolean addServer = true;
        int errorCode = ERROR_NONE;

        Intent intent = getIntent();
        if (intent != null) {
            addServer = intent.getBooleanExtra("addServer", true);
            errorCode = intent.getIntExtra("errorCode", ERROR_NONE);
        }

        // With a server given, the form is filled from a clone of it; otherwise the manual-add
        // defaults in the else branch apply.
        if (SelServer != null) {
            if (addServer) {
                mAddServerFromAutoSearch = true;
            }
            mIsTASServer = SelServer.isTVRemoteByAuto()?QCL_BoxServerUtil.isTASDevice():false;

            // Read from SelServer before cloning; for servers where isQGenie() is false, a
            // non-empty password here takes priority over the remember-password rule.
            String userPasswordFromServerList = SelServer.getPassword();
            QCL_Server clonedServer = new QCL_Server(SelServer);
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();

            // Both auto-upload roles are matched by unique ID; if this server holds either one,
            // the clone gets auto upload enabled so the form agrees with the controller.
            QCL_Server qsyncServer = serverController.getQsyncServer();
            if (qsyncServer != null && clonedServer != null && qsyncServer.getUniqueID().equals(clonedServer.getUniqueID())) {
                clonedServer.setEnableAutoUpload(true);
            }

            QCL_Server qGenieAutoUploadServer = serverController.getQGenieAutoUploadServer();
            if (qGenieAutoUploadServer != null && clonedServer != null && qGenieAutoUploadServer.getUniqueID().equals(clonedServer.getUniqueID())) {
                clonedServer.setEnableAutoUpload(true);
            }

            // With neither a username nor a Qid, the name defaults to "admin" when adding and
            // stays empty when editing.
            if (clonedServer.getUsername().length() == 0 && (clonedServer.getQid() == null || clonedServer.getQid().length() == 0)) {
                if (mAddServerFromAutoSearch) {
                    clonedServer.setUsername("admin");
                } else {
                    clonedServer.setUsername("");
                }
            }

            serverNameEditText.setText(clonedServer.getName());
            processEditText(serverNameEditText);
            serverHostEditText.setText(clonedServer.getHost());
            processEditText(serverHostEditText);
            serverHostOrig = clonedServer.getHost();
            userNameEditText.setText(clonedServer.getUsername());
            processEditText(userNameEditText);

            // Opening with ACTION_EDITSERVER makes Done save without logging in; every other
            // launch logs in right after saving.
            if (getIntent().getAction() != null &&
                    getIntent().getAction().equals(ACTION_EDITSERVER)) {
                checkBoxLoginImmediately.setChecked(false);
            } else {
                checkBoxLoginImmediately.setChecked(true);
            }

            // An empty remember flag is stored as "1", so an unset flag behaves as remembering the
            // password.
            if (clonedServer.getDoRememberPassword().isEmpty()) {
                clonedServer.setRememberPassword("1");
            }

            boolean doRememberPassword = clonedServer.getDoRememberPassword().equals("1");
            rememberPasswordBox.setChecked(doRememberPassword);
            // Servers for which isQGenie() is true show the guest-login switch in place of SSL and
            // lock the username field; the name then comes from the guest switch, "guest" or
            // "admin".
            if(clonedServer.isQGenie()) {
                mTextViewSSL.setVisibility(View.GONE);
                mTextViewGuestLogin.setVisibility(View.VISIBLE);

                useSSLBox.setVisibility(View.GONE);
                mCheckBoxGuestLogin.setVisibility(View.VISIBLE);

                userNameEditText.setEnabled(false);
                ((TextView) findViewById(R.id.textView_UserNameElementTitle)).setEnabled(false);

                // When adding, a non-guest server starts with the password "admin", and a guest
                // one gets "guest" for both fields with the password field disabled; the final
                // setChecked(true) then runs guestLoginChange, as noted where that listener is
                // attached.
                if(addServer) {
                    if(!clonedServer.isGuestLogin()) {
                        userPasswordEditText.setText("admin");
                        processEditText(userPasswordEditText);

                        clonedServer.setPassword("admin");
                    } else {
                        userNameEditText.setText("guest");
                        processEditText(userNameEditText);

                        clonedServer.setUsername("guest");

                        userPasswordEditText.setText("guest");
                        userPasswordEditText.setEnabled(false);

                        clonedServer.setPassword("guest");
                        ((TextView) findViewById(R.id.textView_UserPasswordElementTitle)).setEnabled(false);

                        mCheckBoxGuestLogin.setChecked(true);
                    }
                } else {
                    // When editing, user "admin" gets the saved password back only if it is
                    // remembered; otherwise both the field and the clone's password are emptied.
                    // Any other username is treated as a guest login, so the remember switch is
                    // locked and the guest switch is checked.
                    if(clonedServer.getUsername().equals("admin")) {
                        if (clonedServer.getDoRememberPassword().equals("1"))
                            userPasswordEditText.setText(clonedServer.getPassword());
                        else {
                            clonedServer.setPassword("");
                            userPasswordEditText.setText("");
                        }
                        processEditText(userPasswordEditText);
                    } else {
                        rememberPasswordBox.setEnabled(false);
                        mCheckBoxGuestLogin.setChecked(true);
                    }
                }
            } else {
                // Other servers show the SSL switch instead of guest login. The password field
                // takes SelServer's password when it is non-empty, else the clone's password if it
                // is remembered; if neither applies, the clone's password is cleared.
                mTextViewSSL.setVisibility(View.VISIBLE);
                mTextViewGuestLogin.setVisibility(View.GONE);

                useSSLBox.setVisibility(View.VISIBLE);
                mCheckBoxGuestLogin.setVisibility(View.GONE);

                //check password
                if (!userPasswordFromServerList.equals(""))
                    userPasswordEditText.setText(userPasswordFromServerList);
                else {
                    if (clonedServer.getDoRememberPassword().equals("1"))
                        userPasswordEditText.setText(clonedServer.getPassword());
                    else
                        clonedServer.setPassword("");
                }
                processEditText(userPasswordEditText);
                // Checking the SSL switch fires portChange only when the value changes from
                // unchecked, which refills the port fields; they are set again once mServer is
                // assigned and changeInternalExternalPortInfo runs.
                boolean useSSL = clonedServer.getSSL().equals("1");
                useSSLBox.setChecked(useSSL);
            }

            DebugLog.log("QCL_Server for edit: " + clonedServer.getUniqueID());

            // Two independent copies of the prepared clone: mServer receives the edits and
            // mOriginalServer stays as loaded for later comparisons.
            mServer = new QCL_Server(clonedServer);
            mOriginalServer = new QCL_Server(clonedServer);

            // The show-password toggle is usable only when adding a passed-in server, or when the
            // server has a Qid but an empty password. While the toggle is disabled, the password
            // watcher below replaces a stored password on the first keystroke.
            if (mAddServerFromAutoSearch) {
                mShowPasswordDetail.setEnabled(true);
            } else {
                mShowPasswordDetail.setEnabled(false);
            }
            mShowPasswordDetail.setVisibility(mAddServerFromAutoSearch ? View.VISIBLE : View.GONE);
            if(mServer.getQid() != null && !mServer.getQid().isEmpty()) {
                if(mServer.getPassword() != null && mServer.getPassword().isEmpty()) {
                    mShowPasswordDetail.setEnabled(true);
                    mShowPasswordDetail.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Manual add: username "admin", remembered password, toolbar and domain info hidden,
            // login after saving, and the show-password toggle available.
            mManualAdd = true;
            userNameEditText.setText("admin");
            rememberPasswordBox.setChecked(true);
            ((FrameLayout) (findViewById(R.id.ToolBar))).setVisibility(View.GONE);
            domainLinearLayout.setVisibility(View.GONE);
            checkBoxLoginImmediately.setChecked(true);
            mShowPasswordDetail.setEnabled(true);
            mShowPasswordDetail.setVisibility(View.VISIBLE);
        }
        processEditText(userNameEditText);

        // Add mode shows only the basic fields plus the advanced-settings button and routes Done
        // to doAddEvent; edit mode shows the nickname, auto port and toolbar, and routes Done to
        // doEditEvent.
        if (addServer) {
            domainLinearLayout.setVisibility(View.GONE);
            mAutoportLinearLayout.setVisibility(View.GONE);
            mNicknameLinearLayout.setVisibility(View.GONE);
            mBtnDone.setOnClickListener(doAddEvent);
            mGotoAdvancedFrame.setVisibility(View.VISIBLE);
            ((FrameLayout) (findViewById(R.id.ToolBar))).setVisibility(View.GONE);
        } else {
            mAutoportLinearLayout.setVisibility(View.VISIBLE);
            mNicknameLinearLayout.setVisibility(View.VISIBLE);
            mBtnDone.setOnClickListener(doEditEvent);
            mGotoAdvancedFrame.setVisibility(View.GONE);
            ((FrameLayout) (findViewById(R.id.ToolBar))).setVisibility(View.VISIBLE);
            checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
            checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
            // The domain info row appears only when the server has at least one local IP, a cloud
            // name, a DDNS entry or an external IP.
            boolean isServerHostEmpty = mServer.getLocalIP().size() == 0 && mServer.getMycloudnas().isEmpty() && mServer.getDdnsList().isEmpty() && mServer.getExternalIP().isEmpty();
            if (isServerHostEmpty) {
                domainLinearLayout.setVisibility(View.GONE);
            } else {
                domainLinearLayout.setVisibility(View.VISIBLE);
                String joinString = "";
                // Local IPs are joined in the map's iteration order; a ", " separator follows
                // every entry that has a successor, whether or not that entry's value was empty.
                Iterator iterator_local_ips = mServer.getLocalIP().entrySet().iterator();
                while (iterator_local_ips.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator_local_ips.next();
                    if (!((String) entry.getValue()).isEmpty()) {
                        joinString = joinString + ((String) entry.getValue());
                    }
                    if (iterator_local_ips.hasNext()) {
                        joinString = joinString + ", ";
                    }
                }
                // Each DDNS name is prefixed with ", " and the first separator is then removed;
                // for ["a", "b"] this builds ", a, b" and then "a, b", while an empty list stays
                // empty.
                String ddnsList = "";
                Iterator iteratorDdnsList = mServer.getDdnsList().iterator();
                while (iteratorDdnsList.hasNext()) {
                    ddnsList = ddnsList + ", " + ((String) iteratorDdnsList.next());
                }
                if (!ddnsList.isEmpty()) {
                    ddnsList = ddnsList.replaceFirst(", ", "");
                }

                DebugLog.log("localips: " + joinString);

                serverLocalEditText.setText(joinString);
                serverMycloudEditText.setText(mServer.getMycloudnas());
                serverDDNSEditText.setText(ddnsList);
                serverExternalEditText.setText(mServer.getExternalIP());
            }
        }

        // Stored only after the layout choice; from here on the Done handlers and the menu item
        // read or overwrite it.
        mAddServer = addServer;

        //support auto port setting
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
        if (!mServer.isQGenie()) {
            // A "-1" user-input port means none was saved. For servers where isQGenie() is false,
            // an empty port then defaults by the SSL flag, and "1" gives the SSL default. Both
            // user-input ports take that port, auto port is turned on, and the port becomes the
            // system port of the mode the SSL switch shows. For isQGenie() servers the user-input
            // ports are always copied from the port.
            if (mServer.getUserInputInternalPort().equals("-1") || mServer.getUserInputExternalPort().equals("-1")) {
                if (mServer.getPort().equals("")) {
                    if (mServer.getSSL().equals("1")) {
                        mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                    } else {
                        mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    }
                }
                mServer.setUserInputInternalPort(mServer.getPort());
                mServer.setUserInputExternalPort(mServer.getPort());
                mServer.setUseAutoPort(true);
                mUseAutoPortBox.setChecked(true);
                if (useSSLBox.isChecked()) {
                    mServer.setSystemSSLPort(mServer.getPort());
                } else {
                    mServer.setSystemPort(mServer.getPort());
                }
            }
        } else {
            mServer.setUserInputInternalPort(mServer.getPort());
            mServer.setUserInputExternalPort(mServer.getPort());
        }

        // With initView true and auto port off, the fields come from the user-input ports; in both
        // cases the resulting texts become the mPrev snapshot. When SelServer is null, the
        // auto-port path uses the add-mode defaults.
        changeInternalExternalPortInfo(true, mUseAutoPortBox.isChecked(), useSSLBox.isChecked(), (SelServer == null) ? true : false, mServer);

        initUserPortPriority();

        setClickArea();

        //keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Set again after all the port work so the switch matches mServer, which the block above
        // may have switched to auto port.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        mTempPasswrd = String.valueOf(userPasswordEditText.getText());
        // The hint is cleared while the field is focused and the keyboard is shown explicitly;
        // mPasswordGetFocus tracks focus for the watcher below.
        userPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userPasswordEditText.setHint(R.string.hint_userpassword);
                    mPasswordGetFocus = false;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                    userPasswordEditText.setHint("");
                    mPasswordGetFocus = true;
                }
            }
        });
        // While the show toggle is disabled, a stored password is replaced on the first change
        // instead of being edited in place. Example: a masked six-character saved password, the
        // user types x at the end; onTextChanged sees before 0 and count 1 and keeps "x";
        // afterTextChanged enables the toggle and the field becomes "x". Deleting one character
        // keeps "" instead, and the field is emptied.
        userPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (mShowPasswordDetail.isEnabled() == false) {
                    if (mPasswordGetFocus) {
                        // before 0 with count 1 is a one-character insert, before 1 with count 0 a
                        // one-character delete, and before above 0 with count above 0 a
                        // replacement whose first new character is kept; other shapes, such as a
                        // multi-character paste, leave mPasswordTemp unchanged.
                        if (before == 0 && count == 1) {
                            mPasswordTemp = temp.substring(start, start + 1);
                        } else if (before == 1 && count == 0) {
                            mPasswordTemp = "";
                        } else if (before > 0 && count > 0) {
                            mPasswordTemp = temp.substring(start, start + 1);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (mPasswordGetFocus && temp != null) {
                    if (temp.length() > 0) {
                        if (mShowPasswordDetail.isEnabled() == false) {
                            mShowPasswordDetail.setEnabled(true);
                            mShowPasswordDetail.setVisibility(View.VISIBLE);
                            mPasswordGetFocus = false;
                            // The focus flag is cleared and the toggle enabled before the
                            // replacement, so the setText below does not run this logic again;
                            // posting makes the replacement run after the current text-change
                            // callbacks return.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userPasswordEditText.setText(mPasswordTemp);
                                    userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                                }
                            }, 1L);
                        }
                    }
                }

            }
        });

        // Every change to the simple port, typed or set by code, is copied into both advanced
        // fields and into both user-input ports of mServer; code that needs different internal and
        // external values must set the simple field first.
        mPortSimple.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                if (mServer != null) {
                    mServer.setUserInputInternalPort(temp);
                    mServer.setUserInputExternalPort(temp);
                }

                mInternalPortEditText.setText(temp);
                mExternalPortEditText.setText(temp);
            }
        });


        // Chooses the simple or advanced display from whether the two advanced fields now hold the
        // same text.
        updatePortArea();


        //update the default focus
        setDefaultFocus();
        //update the error mark
        setErrorMark(errorCode);

        // When mServer is isTVRemoteByAuto() and QCL_BoxServerUtil.isTASDevice() is true, the
        // advanced button, toolbar, domain info, host, user, password, remember, WebDAV and
        // auto-port rows are all hidden; setFocusUI adjusts the D-pad chain for this case.
        if (mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
            ((FrameLayout) (findViewById(R.id.gotoAdvancedSettings))).setVisibility(View.GONE);
            ((FrameLayout) (findViewById(R.id.ToolBar))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.linearlayout_domain))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.server_host_title_allarea))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.server_username_title_allarea))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.server_userpassword_title_allarea))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.remember_password))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.linearLayout_WebDavPort))).setVisibility(View.GONE);
            ((LinearLayout) (findViewById(R.id.layout_AutoPort))).setVisibility(View.GONE);
        }

        // Both arguments equal addServer here because mAddServer was assigned from it above.
        setFocusUI(mAddServer, addServer);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }

        mInitCompleted = true;

        // Replaces the instance from the field initializer with one built for this activity;
        // onResume and onPause use it during two-step verification.
        mGoogleAuthenticatorAutoPasteCtrl = GoogleAuthenticatorAutoPasteCtrl.build(this);

        return true;
    }

    /**
     * Mutates the given server in place: each of the four ports still at the "-1" sentinel gets
     * its default, the system plain and SSL ports from the shared port constants and the web ports
     * from the WebDAV constants. Other values are left as they are, and a null server is ignored.
     */
    public void checkPortInitPort(QCL_Server server) {
        if (server == null) {
            return;
        }

        if (server.getSystemPort().equals("-1")) {
            server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        }

        if (server.getSystemSSLPort().equals("-1")) {
            server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
        }

        if (server.getWebPort().equals("-1")) {
            server.setWebPort(WEBDAV_SSLOFF);
        }

        if (server.getWebSSLPort().equals("-1")) {
            server.setWebSSLPort(WEBDAV_SSLON);
        }
    }

    /**
     * D-pad routing: down from the auto-port switch enters the internal port field when the
     * advanced area is visible, and up from login-immediately goes to whichever settings button is
     * visible. Handled moves return true; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (mUseAutoPortBox != null) {
                    if (mUseAutoPortBox.isFocused()) {
                        if (mAutoPortAdvanceArea != null && mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {
                            mInternalPortEditText.requestFocus();
                            return true;
                        }
                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (checkBoxLoginImmediately != null) {
                    if (checkBoxLoginImmediately.isFocused()) {
                        if (mBtnGotoAdvanceSetting != null && mBtnGotoAdvanceSetting.getVisibility() == View.VISIBLE) {
                            mBtnGotoAdvanceSetting.requestFocus();
                            return true;
                        } else if (mBtnGotoSimpleSetting != null && mBtnGotoSimpleSetting.getVisibility() == View.VISIBLE) {
                            mBtnGotoSimpleSetting.requestFocus();
                            return true;
                        }
                    }
                }
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * addServerExtra is the intent's add flag and addServer the current mAddServer. Adding focuses
     * the password field if the host is prefilled, else the host; an edit with the add flag
     * scrolls to the top and focuses the nickname; plain edit mode only wires D-pad neighbours
     * around the remember and login switches. A TV-remote server on a TAS device then replaces the
     * chain around the nickname, SSL and login switches and leaves focus on the nickname.
     */
    private void setFocusUI(boolean addServer, boolean addServerExtra) {
        if (addServerExtra) {
            if (addServer) {
                //default focus is server host
                if (serverHostEditText != null) {
                    int count = String.valueOf(serverHostEditText.getText()).length();
                    if (count > 0) {
                        processEditText(userPasswordEditText);
                    } else {
                        processEditText(serverHostEditText);
                    }
                }

                useSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
                useSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
            } else {
                ScrollView scrollView = (ScrollView) findViewById(R.id.editserver_widget);
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
                processEditText(serverNameEditText);
                serverHostEditText.setNextFocusUpId(R.id.server_name_edit);
                serverHostEditText.setNextFocusLeftId(R.id.server_name_edit);
            }
        } else {
            rememberPasswordBox.setNextFocusUpId(R.id.user_password_edit);
            rememberPasswordBox.setNextFocusLeftId(R.id.user_password_edit);
            checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
            checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
        }

        if (mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
            useSSLBox.setNextFocusDownId(R.id.checkBox_LoginImmediately);
            useSSLBox.setNextFocusRightId(R.id.checkBox_LoginImmediately);
            useSSLBox.setNextFocusUpId(R.id.server_name_edit);
            useSSLBox.setNextFocusLeftId(R.id.server_name_edit);

            serverNameEditText.setNextFocusDownId(R.id.safe_connection_checkbox);
            serverNameEditText.setNextFocusRightId(R.id.safe_connection_checkbox);
            checkBoxLoginImmediately.setNextFocusLeftId(R.id.safe_connection_checkbox);
            checkBoxLoginImmediately.setNextFocusUpId(R.id.safe_connection_checkbox);

            //default focus is server host name
            serverNameEditText.requestFocus();
        }
    }

    /**
     * Hides the keyboard using the given field's window token, but only while the focused view is
     * an EditText.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (EditServer.this != null && EditServer.this.getCurrentFocus() != null && EditServer.this.getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Focus goes to the first empty visible field among the nickname and the host; when both are
     * filled or hidden, it goes to the username with the cursor at its end.
     */
    private void setDefaultFocus() {
        if (mNicknameLinearLayout != null && mNicknameLinearLayout.getVisibility() == View.VISIBLE && serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() == 0) {
            serverNameEditText.requestFocus();
        } else if (serverHostEditText != null && serverHostEditText.getVisibility() == View.VISIBLE && String.valueOf(serverHostEditText.getText()).length() == 0) {
            serverHostEditText.requestFocus();
        } else {
            userNameEditText.requestFocus();
            userNameEditText.setSelection(userNameEditText.getText().length());
        }
    }

    /**
     * Example: internal "5000" and external "5000" give the simple area showing "5000"; internal
     * "5000" and external "6000" give the advanced area. Setting mPortSimple here also copies its
     * text into both advanced fields through the watcher, which leaves them unchanged because they
     * are already equal.
     */
    private void updatePortArea() {
        if (String.valueOf(mExternalPortEditText.getText()).equals(String.valueOf(mInternalPortEditText.getText()))) {
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(View.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(View.GONE);
        } else {
            mAutoPortSimpleArea.setVisibility(View.GONE);
            mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or clears the error icons on field titles and moves focus to the field to fix. For
     * ERROR_UNKNOWN the auto-port title is marked too, unless the server has a cloud name or its
     * host is a device name. Both error branches reset the remember switch from mServer, which
     * loginFinished updates from the session just before it posts the code.
     */
    private void setErrorMark(int errorCode) {
        // Show Error Icon
        if (errorCode == ERROR_UNKNOWN) {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            if (mServer.getMycloudnas().isEmpty() && !CommonResource.checkHostIsDeviceName(mServer)) {
                mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            }
            serverHostEditText.requestFocus();
            serverHostEditText.setSelection(serverHostEditText.getText().length());
            if (mServer != null) {
                boolean newDoRemeberPassword = mServer.getDoRememberPassword().equals("1");
                rememberPasswordBox.setChecked(newDoRemeberPassword);
            }

        } else if (errorCode == ERROR_USERNAME_PASSWORD) {
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
            userNameEditText.requestFocus();
            userNameEditText.setSelection(userNameEditText.getText().length());
            if (mServer != null) {
                boolean newDoRemeberPassword = mServer.getDoRememberPassword().equals("1");
                rememberPasswordBox.setChecked(newDoRemeberPassword);
            }

        } else {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Taps on titles and title rows focus the related field with the cursor at the end, and each
     * text field hides its hint while focused; the three port fields share
     * mPortFocusChangeListener.
     */
    private void setClickArea() {
        mServerNameEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serverNameEditText.setSelection(serverNameEditText.getText().length());
                serverNameEditText.requestFocus();
            }
        });

        mHostTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();
            }
        });
        mServerHostEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.getText().length());
                serverHostEditText.requestFocus();
            }
        });
        mUserNameEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();
            }
        });
        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditText.requestFocus();
            }
        });
        mUserPasswordEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();
            }
        });
        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.getText().length());
                userPasswordEditText.requestFocus();
            }
        });
        mPortSimple.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPortSimple.setSelection(mPortSimple.getText().length());
                mPortSimple.requestFocus();
            }
        });
        mInternalPortEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mInternalPortEditText.requestFocus();
            }
        });

        mExternalPortEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mExternalPortEditText.requestFocus();
            }
        });

        serverHostEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverHostEditText.setHint(R.string.hint_hostip);
                } else {
                    serverHostEditText.setHint("");
                }
            }
        });

        serverNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverNameEditText.setHint(R.string.hint_servername);
                } else {
                    serverNameEditText.setHint("");
                }
            }
        });

        userNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userNameEditText.setHint(R.string.hint_user_name);
                } else {
                    userNameEditText.setHint("");
                }
            }
        });

        mExternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mInternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mPortSimple.setOnFocusChangeListener(mPortFocusChangeListener);

    }

    /**
     * Owns progressDialog: SHOW replaces any visible dialog with a new transparent one unless the
     * activity is finishing, and DISMISS always drops the reference. Work is done only on the main
     * looper, which this Handler uses because it is created with the activity; exceptions are
     * logged and not rethrown.
     */
    private Handler progressDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    switch (msg.what) {
                        case PROGRESS_DIALOG_SHOW:
                            DebugLog.log("PROGRESS_DIALOG_SHOW");
                            if (!isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = QBU_DialogManagerV2.showTransparentDialog(EditServer.this, false, true, "");
                                if (progressDialog != null) {
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.show();
                                }
                            }
                            break;
                        case PROGRESS_DIALOG_DISMISS:
                            DebugLog.log("PROGRESS_DIALOG_DISMISS");
                            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            break;
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        }
    };

    /**
     * Delete first asks for confirmation; nothing is removed until the dialog's confirm button is
     * pressed.
     */
    private View.OnClickListener deleteEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteServerConfirm();
        }
    };

    /**
     * Hides the keyboard for the tapped view, then expands the form to the advanced settings.
     */
    private View.OnClickListener advancedSettingsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoAdvancedSetting();
        }
    };

    private View.OnClickListener simpleSettingsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoSimpleSetting();
        }
    };

    /**
     * Runs onDone on the main thread after getServerEditText posts message 0; a non-cancelable
     * dialog blocks the form meanwhile, and onDone dismisses it. Exceptions from onDone are only
     * logged.
     */
    private Handler handDone = new Handler() {
        public void handleMessage(Message msg) {
            try {
                mDoneDialog = QBU_DialogManagerV2.showTransparentDialog(EditServer.this, false, false, "");

                if (mDoneDialog != null) {
                    mDoneDialog.setCanceledOnTouchOutside(false);
                    mDoneDialog.setCancelable(false);
                    mDoneDialog.show();
                }
                onDone();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };



    /**
     * Add path: hides the keyboard if a view has focus, forces add mode and validates;
     * getServerEditText posts the save only when the form is complete.
     */
    private View.OnClickListener doAddEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm1 != null) {
                try {
                    if (getCurrentFocus() != null) {
                        imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }

            mAddServer = true;
            getServerEditText();
        }
    };

    /**
     * Edit path: like doAddEvent, but it also re-reads both auto-upload assignments from a new
     * controller and sets auto upload on mServer when this server holds either, so the flag is
     * carried by setServerInfo in onDone when the host is unchanged.
     */
    private View.OnClickListener doEditEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // With mAddServer false, onDone does not store the server itself; saving happens on
            // the login or update path.
            mAddServer = false;
            QBW_ServerController serverController = new QBW_ServerController(EditServer.this);

            QCL_Server qsyncServer = serverController.getQsyncServer();
            if (qsyncServer != null && mServer != null && qsyncServer.getUniqueID().equals(mServer.getUniqueID())) {
                mServer.setEnableAutoUpload(true);
            }

            QCL_Server qGenieAutoUploadServer = serverController.getQGenieAutoUploadServer();
            if (qGenieAutoUploadServer != null && mServer != null && qGenieAutoUploadServer.getUniqueID().equals(mServer.getUniqueID())) {
                mServer.setEnableAutoUpload(true);
            }
            getServerEditText();
        }
    };

    //set the text color when the button is touched
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Button b = (Button) v.findViewById(v.getId());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    b.setTextColor(Color.WHITE);
                    break;

                default:
                    b.setTextColor(Color.WHITE);
                    break;
            }
            // Returning false leaves the touch event unconsumed, so the button's click listener
            // still fires.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_server_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar done item reuses the same click handlers with a null view, which neither handler
     * reads; exceptions are logged and the item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {
            try {
                if (mAddServer) {
                    doAddEvent.onClick(null);
                } else {
                    doEditEvent.onClick(null);
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaves without saving and reports RESULT_CANCELED.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    //to process the editView when get the focus
    protected void processEditText(EditText editText) {
        // Only requests focus, and a null field is ignored; when several calls run in a row, focus
        // stays on the last field passed.
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Drops pending messages of every Handler the screen owns so none runs against the destroyed
     * activity, and cancels a login still in progress together with its progress dialog.
     */
    @Override
    protected void onDestroy() {
        if (progressDialogHandler != null) {
            progressDialogHandler.removeCallbacksAndMessages(null);
        }
        if (handDone != null) {
            handDone.removeCallbacksAndMessages(null);
        }
        if (updateServerAndFinishHandler != null) {
            updateServerAndFinishHandler.removeCallbacksAndMessages(null);
        }
        if (updateServerListHandler != null) {
            updateServerListHandler.removeCallbacksAndMessages(null);
        }
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        if (updateServerAndFinishHandler != null) {
            updateServerAndFinishHandler.removeCallbacksAndMessages(null);
        }
        if (updateErrorIconHandler != null) {
            updateErrorIconHandler.removeCallbacksAndMessages(null);
        }
        if (updateServerListHandler != null) {
            updateServerListHandler.removeCallbacksAndMessages(null);
        }

        if(mNasLoginHandler != null) {
            mNasLoginHandler.cancel();
            mNasLoginHandler.disableProgressDialog();
        }

        super.onDestroy();
    }

    //to show the Alram dialog
    private void alarm(String msg, View v) {
        // Non-cancelable message box with a single confirm button; getServerEditText uses it to
        // list the missing fields.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.appName)
                .setMessage(msg)
                .setPositiveButton(
                        getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    //get Editeditext view info
    private QCL_Server getServerEditText() {
        // Validates the form into the string fields used by onDone. Host and username are
        // required, and the host has all whitespace removed, so " nas 1 " becomes "nas1". A blank
        // nickname becomes the host, and the password may be empty. Each missing item adds one
        // line to the alert. On success it posts handDone and returns mServer; otherwise it shows
        // the alert, only when some view has focus, and returns null.
        String msg = "";
        checkFlag = true;

        if (serverHostEditText != null && String.valueOf(serverHostEditText.getText()).length() > 0) {
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
        } else {
            msg += getString(R.string.noServerHost) + "\n";
            DebugLog.log("No serverHost");
            checkFlag = false;
        }

        if (serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() > 0) {
            serverName = String.valueOf(serverNameEditText.getText());
        } else {
            serverName = serverHost;
            DebugLog.log("No server name,set with serverHost name");
        }
        if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
            userName = String.valueOf(userNameEditText.getText());
        } else {
            msg += getString(R.string.noUsername) + "\n";
            DebugLog.log("No userName");
            checkFlag = false;
        }
        // The remember and SSL switches become the "1" or "0" strings that mServer stores.
        if (rememberPasswordBox != null) {
            if (rememberPasswordBox.isChecked())
                rememberPassword = "1";
            else
                rememberPassword = "0";
        }
        // This check fails only when the field itself is null; an empty password is saved as "",
        // and onDone then opens the credential dialog if remembering is off.
        if (userPasswordEditText != null) {
            if (String.valueOf(userPasswordEditText.getText()).length() > 0) {
                userPassword = String.valueOf(userPasswordEditText.getText());
            } else {
                userPassword = "";
            }
        } else {
            msg += getString(R.string.noPassword) + "\n";
            DebugLog.log("No userPassword");
            checkFlag = false;
        }

        if (useSSLBox != null) {
            if (useSSLBox.isChecked())
                useSSL = "1";
            else
                useSSL = "0";
        }
        // A missing auto-port switch counts as off.
        if(mUseAutoPortBox != null) {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        } else {
            mUseAutoPort = false;
        }

        if (mUseAutoPortBox != null) {
            // With auto port on, the port is taken from the simple field's text.
            if (mUseAutoPort) {
                if (useSSL == "1") {
                    port = mPortSimple.getText().equals("") ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : String.valueOf(mPortSimple.getText());
                } else {
                    port = mPortSimple.getText().equals("") ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF : String.valueOf(mPortSimple.getText());
                }
            } else {

                // Manual port with the advanced area open: both fields are required, and the port
                // follows the priority mode. Example: internal "5000" and external "6000" give
                // port "6000" in mode 1 and "5000" in mode 2. With the simple area showing, only
                // the simple field is required and used.
                if(mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {
                    if (mInternalPortEditText != null && String.valueOf(mInternalPortEditText.getText()).length() > 0) {
                        if (mUserUseInputPortMode == 0 || mUserUseInputPortMode == 2) {
                            port = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else {
                        msg += getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }

                    if (mExternalPortEditText != null && String.valueOf(mExternalPortEditText.getText()).length() > 0) {
                        if (mUserUseInputPortMode == 1 || mUserUseInputPortMode == 3) {
                            port = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else {
                        msg += getString(R.string.nointernetport) + "\n";
                        checkFlag = false;
                    }
                } else {
                    if (mPortSimple != null && String.valueOf(mPortSimple.getText()).length() > 0) {
                        port = String.valueOf(mPortSimple.getText());
                    } else {
                        msg += getString(R.string.nolanport) + "\n";
                        checkFlag = false;
                    }
                }
            }
        }

        // Recorded on every Done, whichever port area is visible.
        if (mInternalPortEditText != null) {
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }

        if (mExternalPortEditText != null) {
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        // The WebDAV port is required only when WebDAV is turned on; otherwise an empty field
        // falls back to the plain default.
        if (webdavPort != null && String.valueOf(webdavPort.getText()).length() > 0) {
            webDavport = String.valueOf(webdavPort.getText());
        } else {
            if (SystemConfig.WEBDAV_TURNON == 1) {
                msg += "No WebDav port\n";
                DebugLog.log("No WebDav Port");
                checkFlag = false;
            } else {
                webDavport = WEBDAV_SSLOFF;
            }
        }

        // Compares the raw field text, before whitespace removal, with the host loaded into the
        // form.
        if (String.valueOf(serverHostEditText.getText()).equals(serverHostOrig))
            oldServerHost = true;
        else
            oldServerHost = false;

        // Domain info is kept only when the displayed row has text and the host is unchanged:
        // local IPs and DDNS names are copied from mOriginalServer, and the cloud name and
        // external IP from the displayed text. A changed host empties the two collections.
        if (serverLocalEditText != null && String.valueOf(serverLocalEditText.getText()).length() > 0) {
            local_ips.clear();
            if (oldServerHost) {
                HashMap<String, String> temp = mOriginalServer.getLocalIP();
                if (temp != null) {
                    local_ips.putAll(temp);
                }
            }
        }
        if (serverMycloudEditText != null && String.valueOf(serverMycloudEditText.getText()).length() > 0) {
            if (oldServerHost)
                mycloudnas = String.valueOf(serverMycloudEditText.getText());
        }

        if (serverDDNSEditText != null && String.valueOf(serverDDNSEditText.getText()).length() > 0) {
            ddns_ips.clear();
            if (oldServerHost) {
                if (mOriginalServer.getDdnsList() != null)
                    ddns_ips.addAll(mOriginalServer.getDdnsList());
            }
        }
        if (serverExternalEditText != null && String.valueOf(serverExternalEditText.getText()).length() > 0) {
            if (oldServerHost)
                external_ip = String.valueOf(serverExternalEditText.getText());
        }

        // loginRefresh becomes "1" only when the host changed.
        if (checkFlag) {
            //to check if the host is the same host
            if (oldServerHost)
                loginRefresh = "";
            else
                loginRefresh = "1";
        } else {
            if (EditServer.this != null && EditServer.this.getCurrentFocus() != null) {
                alarm(msg, EditServer.this.getCurrentFocus());
            }
            return null;
        }

        // onDone runs from handDone's message on a later pass of the main loop, after its blocking
        // dialog is shown.
        handDone.sendEmptyMessage(0);

        return mServer;
    }

    /**
     * Applies the validated form to mServer and decides what happens next: a login when
     * login-immediately is on, a task-handling dialog when a changed server has transfers or sync
     * work, or a plain save and close. Runs on the main thread from handDone.
     */
    private void onDone() {
        SystemConfig.UPDATE_SERVERLIST = true;

        mNeedDeleteCache = false;

        mShowPasswordDetail.setText(R.string.show);
        // Auto-upload settings are captured before setServerInfo, which clears them when the host
        // changed; the keep button of the task dialog puts them back.
        boolean enableAutoUpload = mServer.isEnableAutoUpload();
        String autoPath = mServer.getPhotoAutoUploadPath();
        String autoDisplayPath = mServer.getPhotoAutoUploadDisplayPath();

        // The password field returns to masked input, matching the toggle label reset above.
        userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // A new host starts with no connection history: auto upload off, empty paths and IDs, -1
        // for all four discovered ports and empty address lists; the domain row is hidden. The
        // same host keeps all of these from mServer.
        if(!serverHost.equals(mServer.getHost())) {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword, port, useSSL, local_ips, mycloudnas, ddns_ips, external_ip, loginRefresh, false, "","", "", "", -1,-1,-1,-1, "", "", new HashMap<String, String>(),new ArrayList<String>(),-1);
            domainLinearLayout.setVisibility(View.GONE);
        } else {
            mServer.setServerInfo(serverName, serverHost, userName, userPassword, rememberPassword, port, useSSL, local_ips, mycloudnas, ddns_ips, external_ip, loginRefresh, mServer.isEnableAutoUpload(),
                    mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(),
                    mServer.getFWversion(),
                    mServer.getMAC0(),
                    mServer.getInternalHttpPort(),
                    mServer.getInternalHttpsPort(),
                    mServer.getExternalHttpPort(),
                    mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(),
                    mServer.getLastConnectPort(),
                    mServer.getAlreadytryList(),
                    mServer.getConnectList(),
                    mServer.getLastConnectType()
            );
        }

        mServer.setUseAutoPort(mUseAutoPort);
        // with auto port on, the saved port is also the system port of its SSL mode, which the edit form shows
        if (mUseAutoPort) {
            if (useSSLBox.isChecked()) {
                mServer.setSystemSSLPort(mServer.getPort());
            } else {
                mServer.setSystemPort(mServer.getPort());
            }
        }

        // The user-entered ports and the priority mode are saved even with auto port on, so the
        // next time the form opens in manual mode it shows them again.
        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);

        if(mAddServer && !mMyQNAPcloudTemp.isEmpty()) {
            mServer.setMycloudnas(mMyQNAPcloudTemp);
        }

        // Any change to the host, username or password, or turning remembering off, clears the
        // stored token and marks the old sessions for logout.
        boolean isNeedLogoutLastSession = false;
        if (!mServer.getHost().equals(mOriginalServer.getHost())
                || !mServer.getUsername().equals(mOriginalServer.getUsername())
                || !mServer.getPassword().equals(mOriginalServer.getPassword())
                || mServer.getDoRememberPassword().equals("0")) {
            mServer.setQtoken("");
            isNeedLogoutLastSession = true;
        }

        // A new host also drops the last connection info, passes the server through cleanSever,
        // whose result replaces mServer, resets the ID info and schedules deletion of the
        // pre-download cache.
        if (!mServer.getHost().equals(mOriginalServer.getHost())) {
            mServer.resetLastConnectionInfo();
            mServer = QCL_QNAPCommonResource.cleanSever(mServer, this);
            mNeedDeleteCache = true;
            mServer.resetQIDInfo();
        }

        // In add mode the server is stored now, before any login, so a failed login can remove it
        // by its unique ID. A server without an ID is added and takes the newest ID from the
        // shared controller; one that already has an ID is updated.
        if (mAddServer) {

            QBW_ServerController serverController = new QBW_ServerController(this);

            if(mManualAdd) {
                mServer.setTryDefaultPort(true);
            }

            if (mServer.getUniqueID().equals("")) {
                mServer.updateModifiedTime();
                CommonResource.addServerAndRelateInfo(this, mServer);

                String serverID = ServerRuntimeDataManager.getServerController().getLatestServerUniqueID();
                if (serverID != null && !serverID.equals("")) {
                    mServer.setUniqueID(serverID);
                }
            } else {
                serverController.updateServer(mServer.getUniqueID(), mServer);
            }
        }

        // Dismisses handDone's blocking dialog and clears the error marks before leaving or
        // logging in.
        if(mDoneDialog != null) {
            mDoneDialog.dismiss();
        }
        setErrorMark(0);

        // Login path: when a network check applies to this server and no network is available,
        // Done is disabled, the login screen opens with the saved server, and this screen
        // finishes; the credentials go along as extras only when remembering is off.
        if (checkBoxLoginImmediately != null && checkBoxLoginImmediately.isChecked()) {
            mServer.updateModifiedTime();

            //check if need to check network is available
            if (QBW_NetworkUtil.needCheckNetwork(mServer)) {
                //if nas can be connected
                if (!QCL_NetworkCheck.networkIsAvailable(this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();

                            mBtnDone.setEnabled(false);

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(EditServer.this, QFileLogin.class);
                            intent.putExtra("server", mServer);
                            QFileLogin.useAutoLogin = false;
                            if (mServer.getDoRememberPassword().equals("0")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("serverID", mServer.getUniqueID());
                                bundle.putString("userName", mServer.getUsername());
                                bundle.putString("password", mServer.getPassword());
                                intent.putExtras(bundle);
                            }

                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    return;
                }
            }

            // Sessions of the old server are removed before the new login when the host or
            // credentials changed.
            if (isNeedLogoutLastSession) {
                QBW_SessionManager.getSingletonObject().removeAllSession(mOriginalServer);
            }

            // With remembering off and no password typed, a credential dialog collects them and
            // starts the login; otherwise the login starts at once.
            if (mServer.getDoRememberPassword().equals("0") && userPassword.isEmpty()) {
                logingFlag = false;
                showDialogIsRemeberPasswordOFF();
            } else {
                logingFlag = true;
                serverlogin();
            }
        } else if(!mServer.equals(mOriginalServer)){

            // Reached when login-immediately is off and the server changed: with transfer tasks or
            // the sync service tied to the old server, the user chooses how to handle them;
            // without them the server logs out if needed, has its cache cleared, and is saved.
            if (CommonResource.hasTransferTasks(mOriginalServer) || CommonResource.isQsyncServiceServer(mOriginalServer)) {
                showCustomizedModifyTaskSelectMenu(isNeedLogoutLastSession, enableAutoUpload, autoPath, autoDisplayPath);
            } else {
                if (isNeedLogoutLastSession) {
                    QBW_SessionManager.getSingletonObject().removeAllSession(mOriginalServer);
                }
                mNeedDeleteCache = true;
                updateServerAndCloseActivity();
            }

        } else {
            // An unchanged server is saved and the screen closes.
            updateServerAndCloseActivity();
        }
    }

    /**
     * Three-way choice, shown only when called on the main thread. Left keeps the tasks: it logs
     * out if needed, restores the auto-upload settings captured in onDone and saves. Center
     * removes the server's certificates, sessions, transfer tasks and auto-upload assignments on a
     * worker thread, then saves through updateServerAndFinishHandler. Right only closes the dialog
     * and leaves the form open.
     */
    private void showCustomizedModifyTaskSelectMenu(final boolean isLogoutLastSession, final boolean autoUploadEnable, final String autoUploadPath, final String autoDisplayUploadPath) {

        if (Looper.myLooper() == Looper.getMainLooper()) {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.widget_modify_server_task_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setTitle(getResources().getString(R.string.appName));

            TextView messageTextView = (TextView) dialog.findViewById(R.id.textview_disclaimer);
            final Button btnLeft = (Button) dialog.findViewById(R.id.btn_left);
            final Button btnCenter = (Button) dialog.findViewById(R.id.btn_center);
            final Button btnRight = (Button) dialog.findViewById(R.id.btn_right);

            // Message choice: transfers plus sync give the combined text, transfers only the
            // upload/download text, and sync only the auto-upload text; onDone opens this dialog
            // only when at least one of the two holds.
            if (CommonResource.hasTransferTasks(mOriginalServer)) {
                if (CommonResource.isQsyncServiceServer(mOriginalServer)) {
                    messageTextView.setText(R.string.str_edit_server_prompt_all_message_title);
                } else {
                    messageTextView.setText(R.string.str_edit_server_prompt_upload_download_message_title);
                }
            } else {
                if (CommonResource.isQsyncServiceServer(mOriginalServer)) {
                    messageTextView.setText(R.string.str_edit_server_prompt_autoupload_message_title);
                }
            }

            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isLogoutLastSession) {
                        QBW_SessionManager.getSingletonObject().removeAllSession(mServer);
                    }
                    mServer.setEnableAutoUpload(autoUploadEnable);
                    mServer.setPhotoAutoUploadAllPath(autoUploadPath, autoDisplayUploadPath);
                    mNeedDeleteCache = true;
                    updateServerAndCloseActivity();
                }
            });
            btnCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The progress dialog is shown first and is dismissed by
                    // updateServerAndFinishHandler once the worker posts back.
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                    final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Certificates stored for this server are removed first.
                            CertificateHelper.removeCertification(mServer.getUniqueID(), EditServer.this);

                            if (isLogoutLastSession) {
                                QBW_SessionManager.getSingletonObject().removeAllSession(mServer);
                            }

                            DownloadService downloadService = CommonResource.getDownloadService();
                            if (downloadService != null) {
                                downloadService.removeAllServerTasks(mServer);
                            }

                            UploadService uploadService = CommonResource.getUploadService();
                            if (uploadService != null) {
                                uploadService.removeAllServerTasks(mServer);
                            }

                            //remove auto upload settings of this server
                            if (CommonResource.isAutoUploadServer(mServer)) {
                                // For each auto-upload role this server holds, the role is cleared
                                // in mServer, unassigned in the controller and flagged by setting
                                // its reset preference to 1, and its monitor path is emptied; the
                                // integer passed to updateAutoUploadMonitorPath differs per role.
                                mServer.setEnableAutoUpload(false);
                                mServer.setPhotoAutoUploadAllPath("", "");
                                serverController.setQsyncServerByServerID("");
                                SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("reset_photo_auto_upload", 1).commit();
                                CommonResource.updateAutoUploadMonitorPath(EditServer.this, 0, "", "");
                            }

                            if (CommonResource.isMonitorFolderAutoUploadServer(mServer)) {
                                mServer.setMonitorFolderServer(false);
                                mServer.setMonitorFolderUploadAllPath("", "");
                                serverController.setMonitorFolderUploadServerByServerID("");
                                SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("reset_monitorfolder_auto_upload", 1).commit();
                                CommonResource.updateAutoUploadMonitorPath(EditServer.this, 2, "", "");
                            }

                            if(CommonResource.isQGenieAutoUploadServer(mServer)) {
                                mServer.setEnableAutoUpload(false);
                                mServer.setPhotoAutoUploadAllPath("", "");
                                serverController.setQGenieAutoUploadServerByServerID("");
                                SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("reset_qgenie_photo_auto_upload", 1).commit();
                                CommonResource.updateAutoUploadMonitorPath(EditServer.this, 1, "", "");
                            }

                            // The sync service is stopped only when no auto-upload setting remains
                            // for any server.
                            if (!CommonResource.hasAmyAutoUplodSetting()) {
                                Intent intent = new Intent(EditServer.this, QsyncService.class);
                                stopService(intent);
                            }

                            mNeedDeleteCache = true;
                            updateServerAndFinishHandler.sendEmptyMessage(0);
                        }
                    });
                    thread.start();

                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling keeps the user on the form and drops the cache deletion that
                    // onDone scheduled.
                    mNeedDeleteCache = false;
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from worker threads, so the UI work is posted to the main thread: a success toast,
     * then the login screen opened with CLEAR_TOP and the saved server, with auto login off and
     * the username and password added as extras only when remembering is off; the screen finishes
     * with RESULT_OK.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditServer.this, getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(EditServer.this, QFileLogin.class);
                intent.putExtra("server", mServer);
                QFileLogin.useAutoLogin = false;
                if (mServer.getDoRememberPassword().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("serverID", mServer.getUniqueID());
                    bundle.putString("userName", mServer.getUsername());
                    bundle.putString("password", mServer.getPassword());
                    intent.putExtras(bundle);
                }

                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Main-thread continuation of the center button: hides the progress dialog and starts the
     * save, which shows its own progress dialog again.
     */
    private Handler updateServerAndFinishHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

            updateServerAndCloseActivity();
        }
    };

    /**
     * Saves mServer on a worker thread and then closes. Running transfers of this server are
     * stopped, and when a stop happened every incomplete, not-stopped task is started again; the
     * sync thread restarts if this server is its target and the service is ready. The pre-download
     * cache is deleted once when mNeedDeleteCache is set, with the flag cleared before the delete.
     */
    private void updateServerAndCloseActivity() {
        DebugLog.log("updateServerAndCloseActivity() called");
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);

        //update server first
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                serverController.updateServer(mServer.getUniqueID(), mServer);

                UploadService uploadService = CommonResource.getUploadService();
                if (uploadService != null) {
                    if (uploadService.stopCurrentRunningTaskAndThread(mServer)) {
                        uploadService.startAllIncompletedNotStopTasksAndThread();
                    }
                }
                DownloadService downloadService = CommonResource.getDownloadService();
                if (downloadService != null) {
                    if (downloadService.stopCurrentRunningTaskAndThread(mServer)) {
                        downloadService.startAllIncompletedNotStopTasksAndThread();
                    }
                }

                //update qsync/auto upload monitor path
                if (CommonResource.isQsyncServiceServer(mServer)) {
                    //if this server is Auto upload server
                    if (QsyncService.isReady()) {
                        QsyncService.cancelCurrentRunningTaskAndRestartThread();
                    }
                }

                if (mNeedDeleteCache) {
                    QCL_PreDownloadListController preDownloadListController = QCL_PreDownloadListController.getInstance(EditServer.this);
                    if (preDownloadListController != null) {
                        mNeedDeleteCache = false;
                        preDownloadListController.deleteByServer(mServer.getUniqueID());
                    }
                }

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                closeActivity();
            }
        });
        thread.start();
    }

    /**
     * Keeps mUseSSLConnect in step and refills all port fields for the new SSL mode; the add-mode
     * defaults are used only when SelServer is null.
     */
    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mUseSSLConnect = isChecked;
            fillPortInfo(mUseSSLConnect, (SelServer == null) ? true : false, mServer);
        }
    };

    /**
     * Turning auto port on disables every port field and label and wires D-pad focus from the
     * switch to whichever of the simple-settings or delete button is visible, and from there to
     * login-immediately. Turning it off enables the fields and sends focus toward the more toggle.
     * Both cases call changeInternalExternalPortInfo with initView false to refill the port texts.
     */
    private CompoundButton.OnCheckedChangeListener useAutoPortChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (mBtnGotoSimpleSetting.getVisibility() == View.VISIBLE) {
                    mUseAutoPortBox.setNextFocusRightId(R.id.button_goto_simple);
                    mUseAutoPortBox.setNextFocusDownId(R.id.button_goto_simple);

                    mBtnGotoSimpleSetting.setNextFocusLeftId(R.id.autoport_checkbox);
                    mBtnGotoSimpleSetting.setNextFocusUpId(R.id.autoport_checkbox);
                    mBtnGotoSimpleSetting.setNextFocusRightId(R.id.checkBox_LoginImmediately);
                    mBtnGotoSimpleSetting.setNextFocusDownId(R.id.checkBox_LoginImmediately);

                    checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_goto_simple);
                    checkBoxLoginImmediately.setNextFocusUpId(R.id.button_goto_simple);
                } else {
                    Button buttonDeleteServer = findViewById(R.id.button_DeleteServer);

                    mUseAutoPortBox.setNextFocusRightId(R.id.button_DeleteServer);
                    mUseAutoPortBox.setNextFocusDownId(R.id.button_DeleteServer);

                    buttonDeleteServer.setNextFocusLeftId(R.id.autoport_checkbox);
                    buttonDeleteServer.setNextFocusUpId(R.id.autoport_checkbox);
                    buttonDeleteServer.setNextFocusRightId(R.id.checkBox_LoginImmediately);
                    buttonDeleteServer.setNextFocusDownId(R.id.checkBox_LoginImmediately);

                    checkBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
                    checkBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);
                }

                mInternalPortEditText.setEnabled(false);
                mExternalPortEditText.setEnabled(false);
                mHostUsePortBySpinner.setEnabled(false);
                mUserInputInternalPortInfo.setEnabled(false);
                mUserInputExternalPortInfo.setEnabled(false);
                mPortSimple.setEnabled(false);
                ((TextView)findViewById(R.id.internal_port_edit_title)).setEnabled(false);
                ((TextView)findViewById(R.id.external_port_edit_title)).setEnabled(false);
                ((TextView)findViewById(R.id.useinternalport_title)).setEnabled(false);
                ((TextView)findViewById(R.id.host_port_mode_description)).setEnabled(false);
                ((TextView)findViewById(R.id.port_simple_title)).setEnabled(false);
                ((TextView)findViewById(R.id.more_toggle)).setEnabled(false);

                changeInternalExternalPortInfo(false, isChecked, useSSLBox.isChecked(), (SelServer == null) ? true : false, mServer);
            } else {
                mUseAutoPortBox.setNextFocusRightId(R.id.more_toggle);
                mUseAutoPortBox.setNextFocusDownId(R.id.more_toggle);

                mInternalPortEditText.setEnabled(true);
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mExternalPortEditText.setEnabled(true);
                mHostUsePortBySpinner.setEnabled(true);
                mUserInputInternalPortInfo.setEnabled(true);
                mUserInputExternalPortInfo.setEnabled(true);
                mPortSimple.setEnabled(true);
                mPortSimple.setSelection(mPortSimple.getText().length());
                ((TextView)findViewById(R.id.internal_port_edit_title)).setEnabled(true);
                ((TextView)findViewById(R.id.external_port_edit_title)).setEnabled(true);
                ((TextView)findViewById(R.id.useinternalport_title)).setEnabled(true);
                ((TextView)findViewById(R.id.host_port_mode_description)).setEnabled(true);
                ((TextView)findViewById(R.id.port_simple_title)).setEnabled(true);
                ((TextView)findViewById(R.id.more_toggle)).setEnabled(true);
                changeInternalExternalPortInfo(false, isChecked, useSSLBox.isChecked(), (SelServer == null) ? true : false, mServer);
            }
        }
    };

    /**
     * Taps on whole rows flip their switch; the SSL row flips the SSL switch when it is shown and
     * the guest switch otherwise, since only one of the two is visible for a given server type.
     */
    private View.OnClickListener toggleCheckBoxItemEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.LoginImmediately:
                    if (checkBoxLoginImmediately != null) {
                        checkBoxLoginImmediately.setChecked(!checkBoxLoginImmediately.isChecked());
                    }
                    break;
                case R.id.remember_password:
                    if (rememberPasswordBox != null) {
                        rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
                    }
                    break;
                case R.id.safe_connection: {
                    if (useSSLBox != null && useSSLBox.isShown()) {
                        useSSLBox.setChecked(!useSSLBox.isChecked());
                    } else if(mCheckBoxGuestLogin != null && mCheckBoxGuestLogin.isShown()) {
                        mCheckBoxGuestLogin.setChecked(!mCheckBoxGuestLogin.isChecked());
                    }
                }
                break;
                case R.id.AutoPort: {
                    if (mUseAutoPortBox != null) {
                        mUseAutoPortBox.setChecked(!mUseAutoPortBox.isChecked());
                    }
                }
                break;
            }
        }
    };

    /**
     * Guest on: username "guest", password emptied and locked, remember forced on and locked, and
     * mServer flagged as guest. Guest off: username "admin", remember unlocked, and the password
     * taken from mOriginalServer: remembered with user "admin" gives the saved password,
     * remembered with another user leaves "admin", and not remembered gives an empty field.
     */
    private CompoundButton.OnCheckedChangeListener guestLoginChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                userNameEditText.setText("guest");

                rememberPasswordBox.setEnabled(false);
                rememberPasswordBox.setChecked(true);

                userPasswordEditText.setText("");
                userPasswordEditText.setEnabled(false);
                userPasswordEditText.setHint("");

                mServer.setIsGuestLogin(true);
                ((TextView) findViewById(R.id.textView_UserPasswordElementTitle)).setEnabled(false);
            } else {
                userNameEditText.setText("admin");

                rememberPasswordBox.setEnabled(true);

                userPasswordEditText.setText("admin");
                userPasswordEditText.setEnabled(true);
                userPasswordEditText.setHint(R.string.hint_userpassword);

                mServer.setIsGuestLogin(false);
                ((TextView) findViewById(R.id.textView_UserPasswordElementTitle)).setEnabled(true);

                if (mOriginalServer.getDoRememberPassword().equals("1")) {
                    if (mOriginalServer.getUsername().equals("admin")) {
                        userPasswordEditText.setText(mOriginalServer.getPassword());
                    }
                } else {
                    userPasswordEditText.setText("");
                }
            }
        }
    };

    /**
     * Runs setErrorMark with the code in msg.what on this handler's main thread, so login
     * callbacks can report errors without touching views themselves.
     */
    public Handler updateErrorIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setErrorMark(msg.what);
        }
    };

    /**
     * Shows the multimedia notice unless its don't-show-again preference is 1; the checkbox writes
     * 1 or 0 as soon as it is toggled, before the dialog is closed.
     */
    public void SelectSSLPromptingMsg() {
        final SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
        if (sharedPreferences.getInt("ssl_playback_dont_show_again", 0) == 0) {
            View checkBoxView = View.inflate(this, R.layout.checkbox_framelayout, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setText(R.string.str_do_not_show_this_message_again);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugLog.log("isChecked: " + isChecked);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (isChecked) {
                        edit.putInt("ssl_playback_dont_show_again", 1).commit();
                    } else {
                        edit.putInt("ssl_playback_dont_show_again", 0).commit();
                    }
                }
            });
            new AlertDialog.Builder(this)
                    .setMessage(R.string.some_versions_of_android_may_have_multimedia)
                    .setView(checkBoxView)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    private void deleteServerConfirm() {
        showDeleteServerConfirmAlarm();
    }

    /**
     * Expands the add form: swaps the two settings buttons, scrolls to the top, fills a blank
     * nickname with the host and shows the nickname and auto-port rows. For a server being added
     * from SelServer with auto port on, the ports are prefilled: with SSL, internal from
     * SelServer's system SSL port and external from the SSL default; without SSL, internal from
     * its system port and external from its user-input external port.
     */
    private void gotoAdvancedSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);

        mEditNasWidget = findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        if (serverHostEditText != null && String.valueOf(serverHostEditText.getText()).length() > 0) {
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
        }
        if (serverNameEditText != null && String.valueOf(serverNameEditText.getText()).length() > 0) {
            serverName = String.valueOf(serverNameEditText.getText());
        } else {
            serverName = serverHost;
            serverNameEditText.setText(serverName);
        }

        mNicknameLinearLayout.setVisibility(View.VISIBLE);
        // Autport check box
        if (SelServer != null && mAddServerFromAutoSearch == true) {
            if (mUseAutoPortBox.isChecked()) {
                if (useSSLBox.isChecked()) {
                    mInternalPortEditText.setText(SelServer.getSystemSSLPort());
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mInternalPortEditText.setText(SelServer.getSystemPort());
                    mExternalPortEditText.setText(SelServer.getUserInputExternalPort());
                }
            }
        }

        mAutoportLinearLayout.setVisibility(View.VISIBLE);

        setDefaultFocus();

        useSSLBox.setNextFocusDownId(R.id.autoport_checkbox);
        useSSLBox.setNextFocusRightId(R.id.autoport_checkbox);
    }

    /**
     * Collapses back to the basic form; values already typed in the hidden rows stay and are still
     * read by getServerEditText.
     */
    private void gotoSimpleSetting() {
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);

        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);
        mEditNasWidget = findViewById(R.id.editserver_widget);
        if (mEditNasWidget != null) {
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        setDefaultFocus();

        useSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
        useSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
    }

    /**
     * Deletion works on a copy of mOriginalServer, so unsaved edits do not matter. The worker
     * removes the certificates, the transfer tasks if any exist, and each auto-upload assignment
     * together with its reset preference, then deletes the server, stops the sync service when no
     * auto upload remains, and posts to updateServerListHandler.
     */
    private void showDeleteServerConfirmAlarm() {
        //to show the Alram dialog
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(mServer.getName())
                .setMessage(getResources().getString(R.string.confrimDelete))
                .setPositiveButton(
                        getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);

                                // The copy is made on the main thread before the worker starts, so
                                // the ID and roles it uses are fixed at confirmation time.
                                final QCL_Server serverToBeDeleted = new QCL_Server(mOriginalServer);
                                final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), EditServer.this);

                                        if (CommonResource.hasTransferTasks(serverToBeDeleted)) {
                                            DownloadService downloadService = CommonResource.getDownloadService();
                                            if (downloadService != null) {
                                                downloadService.removeAllServerTasks(serverToBeDeleted);
                                            }

                                            UploadService uploadService = CommonResource.getUploadService();
                                            if (uploadService != null) {
                                                uploadService.removeAllServerTasks(serverToBeDeleted);
                                            }
                                        }


                                        if (CommonResource.isAutoUploadServer(serverToBeDeleted)) {
                                            serverController.setQsyncServerByServerID("");
                                            SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                            SharedPreferences.Editor edit = sharedPreferences.edit();
                                            edit.putInt("reset_photo_auto_upload", 1).commit();
                                        }

                                        if (CommonResource.isMonitorFolderAutoUploadServer(serverToBeDeleted)) {
                                            serverController.setMonitorFolderUploadServerByServerID("");
                                            SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                            SharedPreferences.Editor edit = sharedPreferences.edit();
                                            edit.putInt("reset_monitorfolder_auto_upload", 1).commit();
                                        }

                                        if(CommonResource.isQGenieAutoUploadServer(serverToBeDeleted)) {
                                            serverController.setQGenieAutoUploadServerByServerID("");
                                            SharedPreferences sharedPreferences = getSharedPreferences("fujitsunasexplorer_preferences", MODE_PRIVATE);
                                            SharedPreferences.Editor edit = sharedPreferences.edit();
                                            edit.putInt("reset_qgenie_photo_auto_upload", 1).commit();
                                        }

                                        CommonResource.deleteServerAndRelateInfo(EditServer.this, serverToBeDeleted.getUniqueID());
                                        if (!CommonResource.hasAmyAutoUplodSetting()) {
                                            //stop qsync service when no auto upload setting remains
                                            Intent intent = new Intent(EditServer.this, QsyncService.class);
                                            stopService(intent);
                                        }

                                        // Posted so that the toast and finish happen on the main
                                        // thread.
                                        updateServerListHandler.sendEmptyMessage(0);
                                    }
                                });
                                thread.start();

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Main-thread end of a deletion: marks the server list for update, hides the progress dialog,
     * shows the toast and closes with RESULT_OK.
     */
    private Handler updateServerListHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemConfig.UPDATE_SERVERLIST = true;

            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

            Toast.makeText(EditServer.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Refills the port fields for the current auto-port and SSL state; auto port delegates to
     * fillPortInfo. Manual mode uses the saved user-input ports on init; later it restores the
     * snapshot when SSL matches mPrevIsSSL, and otherwise uses the server's system port for the
     * new mode plus its user-input ports. Example: snapshot taken with SSL off, SSL switched on,
     * then auto port off gives the system SSL port. The port field is overwritten in manual mode.
     */
    private void changeInternalExternalPortInfo(boolean initView, boolean isautoport, boolean useSSL, boolean addServer, QCL_Server server) {
        String internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        String externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

        if (useSSL) {
            internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
        }
        if (useSSL) {
            externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
        }

        if (isautoport) {
            fillPortInfo(useSSL, addServer, server);
        } else {
            if(initView) {
                internalPort = server.getUserInputInternalPort();
                externalPort = server.getUserInputExternalPort();
            } else {
                if (useSSL) {
                    if (mPrevIsSSL) {
                        port = mPrevPortSimple;
                        internalPort = mPrevInternalPort;
                        externalPort = mPrevExternalPort;
                    } else {
                        port = server.getSystemSSLPort();
                        internalPort = server.getUserInputInternalPort();
                        externalPort = server.getUserInputExternalPort();
                    }
                } else {
                    if (!mPrevIsSSL) {
                        port = mPrevPortSimple;
                        internalPort = mPrevInternalPort;
                        externalPort = mPrevExternalPort;
                    } else {
                        port = server.getSystemPort();
                        internalPort = server.getUserInputInternalPort();
                        externalPort = server.getUserInputExternalPort();
                    }

                }
            }

            // The simple field is written first because its watcher copies its text into both
            // advanced fields; the next two lines then set the separate values.
            mPortSimple.setText(port);
            mInternalPortEditText.setText(internalPort);
            mExternalPortEditText.setText(externalPort);

            mInternalPortEditText.setSelection(mInternalPortEditText.length());
        }

        // Each call requests focus, so the external port field ends up focused.
        processEditText(mInternalPortEditText);
        processEditText(mExternalPortEditText);

        // On init the snapshot is taken. Setting the simple field to the internal text also runs
        // its watcher, so both advanced fields and mServer's user-input ports hold the internal
        // value by the time the snapshot reads them.
        if (initView) {
            mPrevIsSSL = useSSLBox.isChecked();
            mPortSimple.setText(mInternalPortEditText.getText());
            mPrevPortSimple = mPortSimple.getText().toString();
            mPrevInternalPort = mInternalPortEditText.getText().toString();
            mPrevExternalPort = mExternalPortEditText.getText().toString();
        }
    }

    /**
     * Chooses port texts for auto port or an SSL change. Adding uses the defaults for the mode.
     * Editing uses the server's discovered internal and external ports for that mode when above 0,
     * else its system port for the mode; only with auto port off and SSL already matching
     * mPrevIsSSL does it restore the snapshot. Example: SSL on, discovered internal 0 and external
     * 6001 give internal from the system SSL port and external "6001". The WebDAV field and hints
     * follow.
     */
    private void fillPortInfo(boolean isSSLOn, boolean addServer, QCL_Server server) {
        String internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        String externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
        if (isSSLOn) {
            if (!addServer) {
                if (mPrevIsSSL == false || mUseAutoPortBox.isChecked()) {
                    if (server.getInternalHttpsPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpsPort());
                    } else {
                        internalPort = server.getSystemSSLPort();
                    }

                    if (server.getExternalHttpsPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpsPort());
                    } else {
                        externalPort = server.getSystemSSLPort();
                    }
                } else {
                    port = mPrevPortSimple;
                    externalPort = mPrevExternalPort;
                    internalPort = mPrevInternalPort;
                }
            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
            }
        } else {
            if (!addServer) {
                if (mPrevIsSSL == true || mUseAutoPortBox.isChecked()) {
                    if (server.getInternalHttpPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpPort());
                    } else {
                        internalPort = server.getSystemPort();
                    }

                    if (server.getExternalHttpPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpPort());
                    } else {
                        externalPort = server.getSystemPort();
                    }
                } else {
                    port = mPrevPortSimple;
                    internalPort = mPrevInternalPort;
                    externalPort = mPrevExternalPort;
                }
            } else {
                internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
            }
        }

        // [WebDAV port]
        webdavPort.setText(internalPort);

        // The simple field goes first since its watcher overwrites both advanced fields; the
        // external field then gets its own value.
        mPortSimple.setText(internalPort);
        mInternalPortEditText.setText(internalPort);
        mExternalPortEditText.setText(externalPort);

        String hint = QCL_QNAPCommonResource.getHintPortText(this, isSSLOn);
        webdavPort.setHint(hint);
        mPortSimple.setHint(hint);
        mInternalPortEditText.setHint(hint);
        mExternalPortEditText.setHint(hint);
    }

    /**
     * Credential prompt, posted to the main thread, for a login without a remembered password. OK
     * copies the username, the password (empty fields become "") and the remember choice into
     * mServer, sets the guest flag for isQGenie() servers by whether the name is "guest", and
     * starts serverlogin. Cancel in add mode deletes the server stored by onDone on a worker
     * thread and clears its ID, so another Done adds it again.
     */
    private void showDialogIsRemeberPasswordOFF() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Dialog dialog = new Dialog(EditServer.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.hd_dialog_username_or_password);
                    dialog.setCancelable(false);

                    final EditText editTextUsername = (EditText) dialog.findViewById(R.id.editText_username);
                    final EditText editTextUserpassword = (EditText) dialog.findViewById(R.id.editText_userpassword);
                    final CheckBox checkBoxRememberPassword = (CheckBox) dialog.findViewById(R.id.checkBox_RememberPassword);
                    final TextView showPassword = (TextView) dialog.findViewById(R.id.showpassword_toggle);
                    showPassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (showPassword.getText().equals(getString(R.string.show))) {
                                editTextUserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                showPassword.setText(R.string.hide);
                            } else {
                                editTextUserpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                showPassword.setText(R.string.show);
                            }
                            editTextUserpassword.setSelection(editTextUserpassword.getText().length());
                        }
                    });

                    // The guest option appears only for isQGenie() servers, whose username field
                    // is then locked and set by the guest checkbox.
                    View guestLoginLayout = dialog.findViewById(R.id.linearlayout_GuestLogin);
                    CheckBox checkBoxGuestLogin = (CheckBox)dialog.findViewById(R.id.checkBox_GuestLogin);
                    if(checkBoxGuestLogin != null) {
                        checkBoxGuestLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    editTextUsername.setText("guest");
                                    checkBoxRememberPassword.setEnabled(false);
                                    checkBoxRememberPassword.setChecked(true);
                                    editTextUserpassword.setText("");
                                    editTextUserpassword.setEnabled(false);
                                    editTextUserpassword.setHint("");
                                } else {
                                    editTextUsername.setText("admin");
                                    checkBoxRememberPassword.setEnabled(true);
                                    editTextUserpassword.setText("");
                                    editTextUserpassword.setEnabled(true);
                                    editTextUserpassword.setHint(R.string.hint_userpassword);
                                }
                            }
                        });
                    }
                    if(mServer.isQGenie()) {
                        guestLoginLayout.setVisibility(View.VISIBLE);
                        editTextUsername.setEnabled(false);
                    } else {
                        guestLoginLayout.setVisibility(View.GONE);
                        editTextUsername.setEnabled(true);
                    }

                    String username = mServer.getUsername();
                    boolean isRememberPassword = mServer.getDoRememberPassword().equals("1");
                    DebugLog.log("isRememberPassword = " + isRememberPassword);
                    editTextUsername.setText(username);
                    checkBoxRememberPassword.setChecked(isRememberPassword);

                    Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

                    btnOK.setText(getResources().getString(R.string.login));
                    btnOK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String username = "";
                            String password = "";
                            boolean isRememberPassword = false;

                            if (editTextUsername != null && editTextUsername.length() > 0) {
                                username = editTextUsername.getText().toString();
                            }

                            if (editTextUserpassword != null && editTextUserpassword.length() > 0) {
                                password = editTextUserpassword.getText().toString();
                            }

                            if (checkBoxRememberPassword != null) {
                                isRememberPassword = checkBoxRememberPassword.isChecked();
                            }

                            mServer.setUsername(username);
                            mServer.setPassword(password);
                            mServer.setRememberPassword(isRememberPassword ? "1" : "0");

                            if (mServer.isQGenie()) {
                                if (username.equals("guest")) {
                                    mServer.setIsGuestLogin(true);
                                } else {
                                    mServer.setIsGuestLogin(false);
                                }
                            }
                            QCL_ScreenUtil.hideSoftInput(EditServer.this, editTextUsername.getWindowToken());
                            dialog.cancel();
                            serverlogin();
                        }
                    });

                    final String serverUniqueID = mServer.getUniqueID();
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QCL_ScreenUtil.hideSoftInput(EditServer.this, editTextUsername.getWindowToken());
                            dialog.cancel();

                            if (mAddServer) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        if (serverUniqueID != null && !serverUniqueID.equals("")) {
                                            ServerRuntimeDataManager.getServerController().deleteServer(serverUniqueID);
                                            mServer.setUniqueID("");
                                        }
                                    }
                                }).start();
                            }
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * The adapter order defines the mode numbers 0 to 3 that getServerEditText reads; the spinner
     * starts at the server's saved mode, and each selection copies its position into
     * mUserUseInputPortMode.
     */
    private void initUserPortPriority() {
        if (mHostUsePortBySpinner != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(EditServer.this, android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spinnerArrayAdapter.add(getString(R.string.lan_port_first));
            spinnerArrayAdapter.add(getString(R.string.internet_port_first));
            spinnerArrayAdapter.add(getString(R.string.lan_port_only));
            spinnerArrayAdapter.add(getString(R.string.internet_port_only));
            mHostUsePortBySpinner.setAdapter(spinnerArrayAdapter);

            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());

            mHostUsePortBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mHostUsePortBySpinner.getSelectedItemPosition() == 0) {
                        mUserUseInputPortMode = 0;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 1) {
                        mUserUseInputPortMode = 1;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 2) {
                        mUserUseInputPortMode = 2;
                    } else if (mHostUsePortBySpinner.getSelectedItemPosition() == 3) {
                        mUserUseInputPortMode = 3;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    //serverlogin
    private void serverlogin() {
        // Starts a login for mServer with a fresh login handler; results arrive at
        // AuthLoginListener. An exception while starting is logged and only hides the handler's
        // progress dialog.
        try {
            startTime = System.currentTimeMillis();
            logingFlag = true;
            mServer.cleanLoginRelatedList();
            if (mNasLoginHandler != null) {
                mNasLoginHandler = null;
            }
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(new AuthController())
                    .setLaunchBehavior(2)
                    .setSupportRedirect(true)
                    .create();
            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mServer, new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.disableProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Runs only for isQGenie() servers: starts the contacts auto-backup check for this server and
     * records the current Wi-Fi BSSID; a null connection info or BSSID writes nothing.
     */
    private void checkAutoBackupContacts() {
        if (!mServer.isQGenie()) {
            return;
        }
        //Download contacts backup config from nas
        ContactsBackgroundTask contactsBackgroundTask = new ContactsBackgroundTask(EditServer.this, mServer, false);
        contactsBackgroundTask.checkAutoBackupContacts();

        //save the BSSID of the connected Wifi
        WifiManager wifiMgr = (WifiManager) EditServer.this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String bssid = wifiInfo.getBSSID();
            if (bssid != null) {
                SharedPreferences prefSetting = getSharedPreferences(CONNECTED_WIFI_MAC, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefSetting.edit();
                editor.putString(LAST_WIFI_MAC, bssid);
                editor.commit();
            }
        }
    }

    /**
     * While a two-step verification prompt is active, returning to the screen checks the clipboard
     * and, if it changed, passes its text to the login handler as the security code.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            DebugLog.log("isClipboardChanged = " + mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged());
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    /**
     * During two-step verification the auto-paste controller is told the screen is leaving, so
     * onResume can compare the clipboard afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    /**
     * Main-thread end of a login. It first replaces the shared server controller with a new one.
     * While logingFlag is true, a session with a non-empty SID is handled as a success and
     * anything else as a failure, and either way the screen finishes with RESULT_OK; if the flag
     * was already off, it only cancels the pending command. The flag is cleared at the end.
     */
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServerRuntimeDataManager.setServerController(new QBW_ServerController(EditServer.this));
            final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            if (logingFlag == true) {
                if (session != null && !session.getSid().equals("")) {
                    final String serverID = session.getServer().getUniqueID();
                    DebugLog.log("session established");
                    //check if the NAS supports this app
                    CommonResource.checkServer(EditServer.this, session.getServer());

                    // A server with a cloud name but no Qid is merged with a matching cloud device
                    // record when any such records exist, and is then saved.
                    if (mServer.getQid().isEmpty() && !mServer.getMycloudnas().isEmpty()) {
                        QBW_QidController lCloudQidController = QidControllerManager.getInstance(EditServer.this);
                        int lCloudQidCount = lCloudQidController.getCloudDeviceListCount();
                        if (lCloudQidCount != 0) {
                            mServer = lCloudQidController.updateSimilarCloudDeviceToServer(mServer);
                            serverController.updateServer(mServer.getUniqueID(), mServer);
                        }
                    }

                    // The domain list and server refresh run off the main thread; when the server
                    // has not been confirmed as the same NAS, a non-empty prompt from
                    // checkIsSameNAS opens a confirmation dialog instead of updating the list
                    // directly.
                    updateDomainListThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                QCL_Server existServer = serverController.getServer(serverID);
                                String domainListStrings[] = ListController.getDomainList(session);
                                String promptString = "";
                                if (!session.getServer().isSameNasConfirmSuccess()) {
                                    promptString = CommonResource.checkIsSameNAS(EditServer.this, existServer, domainListStrings);
                                }
                                if (promptString.isEmpty()) {
                                    Thread updateServerListThread = new Thread(new CommonResource.updateServerList(EditServer.this, existServer, existServer, session, serverID, domainListStrings, null));
                                    updateServerListThread.start();
                                } else {
                                    String title = getResources().getString(R.string.warning);
                                    CommonResource.showConfirmDialog(EditServer.this, title, promptString, existServer, existServer, session, serverID, domainListStrings, 1, mCommandResultController);
                                }
                            } catch (Exception e) {
                                DebugLog.log("Exception: " + e.toString());
                            }
                        }
                    });
                    updateDomainListThread.start();

                    // Records the logged-in server as the active server.
                    CommonResource.setActiveServer(session.getServer());

                    endTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: " + (endTime - startTime) + "ms");
                    DebugToast.show(EditServer.this, "Login time: " + (endTime - startTime) + "ms", Toast.LENGTH_LONG);

                    // A pending share from another app is uploaded to the server's open-in upload
                    // folder with this session, and processActionSend then opens the transfer
                    // screen; without a pending share the file list opens.
                    if (SystemConfig.ACTION_SEND == 1 || SystemConfig.ACTION_SEND_MULTIPLE == 1) {
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                        Thread sendFileThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                QCL_Server tempServer = serverController.getServer(mServer.getUniqueID());
                                if (SystemConfig.ACTION_SEND == 1) {
                                    Uri uri = CommonResource.getSharingUri();
                                    CommonResource.saveFileToNas(EditServer.this, tempServer.getOpeninUploadPath(), tempServer.getOpeninUploadDisplayPath(), uri, getContentResolver(), session);
                                } else if (SystemConfig.ACTION_SEND_MULTIPLE == 1) {
                                    ArrayList<Uri> array = CommonResource.getSharingUris();
                                    CommonResource.saveFilesToNas(EditServer.this, tempServer.getOpeninUploadPath(), tempServer.getOpeninUploadDisplayPath(), array, getContentResolver(), session);
                                }
                                processActionSend.sendEmptyMessage(0);
                            }
                        });
                        sendFileThread.start();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(EditServer.this, NasFileListActivity.class);
                        intent.putExtra("server", mServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        // The login toast is skipped when debug toasts are enabled.
                        if (DebugToast.getEnable() == false) {
                            Toast.makeText(EditServer.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                        }

                        checkAutoBackupContacts();
                    }
                } else {
                    // Failure: the partial session is removed and the handler's error code picks
                    // the toast; codes 1, 2, 3 and 11 have their own messages, and any other code
                    // shows the connection-failed text.
                    if (session != null) {
                        QBW_SessionManager sessionMgr = QBW_SessionManager.getSingletonObject();
                        sessionMgr.removeSession(session);
                    }

                    endTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login failed time: " + (endTime - startTime) + "ms");
                    DebugToast.show(EditServer.this, "Login time failed: " + (endTime - startTime) + "ms", Toast.LENGTH_LONG);

                    int errorCode = mNasLoginHandler.getErrorCode();
                    switch (errorCode) {
                        case 1:
                            DebugLog.log("Can't access network");
                            Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            DebugLog.log("Wrong username or password");
                            Toast.makeText(EditServer.this, R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid, Toast.LENGTH_LONG).show();
                            break;
                        case 11:
                            DebugLog.log("FW support version error");
                            Toast.makeText(EditServer.this, getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "3.8.0"), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
            else {
                logingFlag = false;
                if (mCommandResultController != null) {
                    mCommandResultController.cancel();
                }
            }


            logingFlag = false;

        }
    };

    /**
     * Clears both share flags so that later logins do not upload again, then opens the
     * background-task screen for the reloaded server.
     */
    private Handler processActionSend = new Handler() {
        public void handleMessage(Message msg) {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server tempServer = serverController.getServer(mServer.getUniqueID());
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            SystemConfig.ACTION_SEND = 0;
            SystemConfig.ACTION_SEND_MULTIPLE = 0;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("server", tempServer);
            intent.putExtra("bg_task_page_type", 2);
            intent.setClass(EditServer.this, QfileBackgroundTaskActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Receives the callbacks of the login handler; only loginFinished, notifyTwoStepVerification
     * and updateServerAsForceSSL act, and the others are empty.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem successIPItem) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem successIPItem) {

        }

        /**
         * Routes the login status. 52, 53 and 54 are failures: in add mode the stored server is
         * deleted on a worker and its ID cleared, the login is cancelled, and the error mark is
         * posted, 53 as ERROR_UNKNOWN, 54 as ERROR_USERNAME_PASSWORD and 52 as none. 60 and 61
         * open the ID login screen, 61 also passing the assigned Qid. 55 saves and closes without
         * a session. Any other status is a success.
         */
        @Override
        public void loginFinished(int statusCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            mCommandResultController = commandResultController;

            if (EditServer.this.isFinishing()) {
                return;
            }
            if (statusCode == 52 || statusCode == 53 || statusCode == 54) {
                final String serverID = mServer.getUniqueID();
                if (mAddServer) {
                    new Thread(new Runnable() {
                        public void run() {
                            if (serverID != null && !serverID.equals("")) {
                                ServerRuntimeDataManager.getServerController().deleteServer(serverID);
                                mServer.setUniqueID("");
                            }
                        }
                    }).start();
                }

                if (mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler.disableProgressDialog();
                }

                logingFlag = false;

                Message msg = new Message();
                if (statusCode == 53) {
                    msg.what = ERROR_UNKNOWN;
                } else if (statusCode == 54) {
                    msg.what = ERROR_USERNAME_PASSWORD;
                } else {
                    msg.what = ERROR_NONE;
                }

                if(mServer != null && session != null && session.getServer() != null) {
                    // The remember flag is copied from the session's server before the error mark
                    // is posted, because setErrorMark reads it from mServer to reset the checkbox.
                    // It is copied only when a session with a server is present.
                    mServer.setRememberPassword(session.getServer().getDoRememberPassword());
                }

                // Posted so the error icons change on the main thread.
                updateErrorIconHandler.sendMessage(msg);

            } else if (statusCode == 60) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("targetServer", mServer);
                intent.putExtras(bundle);
                intent.setClass(EditServer.this, QidLoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
            } else if (statusCode == 61) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("assignedQid", mServer.getQid());
                bundle.putParcelable("targetServer", mServer);
                intent.putExtras(bundle);
                intent.setClass(EditServer.this, QidLoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
            } else if (statusCode == 55) {
                updateServerAndCloseActivity();
            } else {
                // Success: keeps the session, updates the stored server or, when the update finds
                // none, adds it and adopts the newest server, applies the overwrite checks, and
                // hands off to loginHandler only while logging is still wanted.
                EditServer.this.session = session;
                CommonResource.selectedSession = new QCL_Session(session);
                QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                boolean isUpdate = serverController.updateServer(session.getServer().getUniqueID(), session.getServer());
                if (!isUpdate) {
                    CommonResource.addServerAndRelateInfo(EditServer.this, session.getServer());
                    String latestServerUniqueID = serverController.getLatestServerUniqueID();
                    // An empty ID means nothing new was stored, so the session and mServer keep
                    // their current server.
                    if (!latestServerUniqueID.isEmpty()) {
                        QCL_Server newAddedServer = serverController.getServer(latestServerUniqueID);
                        EditServer.this.session.setServer(newAddedServer);
                        mServer = newAddedServer;
                    }
                }
                CommonResource.checkOverwriteInfoAfterLogin(EditServer.this, session.getServer());

                if (logingFlag == true) {
                    loginHandler.sendEmptyMessage(0);
                }
            }
        }

        /**
         * Stores whether a two-step dialog is up, which gates the clipboard watching in onPause
         * and onResume.
         */
        @Override
        public void notifyTwoStepVerification(boolean needCloseLoadingDialog) {
            isShowDlg = needCloseLoadingDialog;
        }

        @Override
        public void sendInformation(String text) {

        }

        /**
         * The server requires SSL: mServer is switched to "1", and checking the switch runs
         * portChange, which refills the port fields for SSL.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server newServerInfo) {
            mServer.setSSL("1");
            if (useSSLBox != null)
                useSSLBox.setChecked(true);
        }

        @Override
        public void notifyBatteryInfo(String level, String status) {

        }

        @Override
        public void notifyConnectionTypeChange(String conn) {

        }
    }

    /**
     * Only the ID-login request is handled; on result code 10 the server is reloaded from storage
     * by its ID and the login is retried, and any other result leaves the form as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_QID_LOGIN) {
            return;
        }
        if (resultCode == 10) {
            QBW_ServerController serverController = new QBW_ServerController(EditServer.this);
            QCL_Server server = serverController.getServer(mServer.getUniqueID());
            mServer = server;
            serverlogin();
        }
    }
}
