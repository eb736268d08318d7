/*
 * Lets the user pick a saved server for an upload flow, logs in to it and hands off to the next
 * screen. On each resume an AsyncTask loads the saved servers off the main thread, drops those
 * flagged by isESNAS, filters them by the chooseFrom extra and shows them in a list. A tap, from
 * the list or from the adapter's handler, runs processLoginNas. A remembered password starts a
 * QBW_NASLoginHandler login whose AuthLoginListener posts to loginHandler, which opens
 * UploadFolderSelector or ChooseUploadPathModeActivity; otherwise ManualLogin takes over. Intent
 * actions in onResume start logout, qid or direct logins, and a logout save thread signals the
 * list task through mThreadLock.
 */
package com.zendavel.qfilehd.activity.serverlogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.chooseuploadpathmode.ChooseUploadPathModeActivity;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.QidControllerManager;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.uicomponent.ServerListAdapter;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The fields below are shared between the main thread, the login callbacks, the list-loading task
 * and the logout worker thread, so the order in which they are written matters.
 */
public class ChoosePhotoAutoUploadServer extends CommonActivity {
    /**
     * Message what codes understood by progressDialogHandler.
     */
    private final static int PROGRESS_DIALOG_SHOW = 1;
    private final static int PROGRESS_DIALOG_DISMISS = 2;
    /**
     * A RESULT_OK returned under this request code finishes this screen.
     */
    private static final int ACTIVITY_REQUEST_CODE_MANUAL_LOGIN = 0;
    /**
     * Request code for QidLoginActivity. onActivityResult then branches on the result code, and a
     * result equal to this same value retries the login.
     */
    private static final int REQUEST_CODE_QID_LOGIN = 10;
    /**
     * Compared against the result code of the qid login, not used as a request code.
     */
    private static final int REQUEST_CODE_SYSTEMSETTING = 11;
    public final int SERVER_DELETE_CONTENT = 0;
    public final int SERVER_EDIT_CONTENT = 1;
    /**
     * Server being logged in. It is set by the onResume actions, processLoginNas and
     * loginFinished, and read by loginHandler when choosing the next screen.
     */
    private QCL_Server mCurrentServer = null;
    /**
     * True while a login is in progress. The cancel dialog listener clears it so that a late
     * loginFinished posts nothing, and loginHandler resets it after every message.
     */
    private boolean logingFlag = false;
    private ListView mServerListView = null;
    private QBW_NASLoginHandler mNasLoginHandler = null;
    private ServerListAdapter mServerListAdapter;
    private Button mCancelButton;
    /**
     * Written by AsyncGetServerListTask.doInBackground and read in onPostExecute on the main
     * thread.
     */
    private ArrayList<QCL_Server> serverList = null;
    private ArrayList<QCL_Server> serverListRemoveESNAS = null;
    private Dialog progressDialog = null;
    private QCL_Session mSession = null;
    private View view = null;
    private AuthLoginListener mLoginListener = new AuthLoginListener();
    private String serverID = null;
    /**
     * Guards mLogoutSaved. The logout worker sets the flag and calls notifyAll, and the list task
     * waits on this lock.
     */
    private final Object mThreadLock = new Object();
    private Thread updateDomainListThread = null;
    /**
     * Set by the logout action so that the next server-list load first waits for the logout save
     * to finish.
     */
    private boolean mUpdateLogout = false;
    private boolean mLogoutSaved = false;
    /**
     * True only when chooseFrom equals "QGenie" ignoring case; chooseServer then keeps only
     * servers whose isQGenie() is true.
     */
    private boolean chooseQGenieAutoUploadServer = false;
    private boolean chooseOpenInUploadServer = false;
    private boolean chooseMonitorFolderServer = false;
    /**
     * When true and exactly one server is listed, the first list load logs in to that server
     * without a tap.
     */
    private boolean autoLogin = false;
    /**
     * Value -1 means no task type was given. The login_with_selectserver action sets it from
     * "tasktype", and it is forwarded to the next screen.
     */
    private int setupToSelectPathDirect = -1;
    /**
     * When set, both the cancel button and the back key report RESULT_CANCELED before finishing.
     */
    private boolean backToQfileLogin = false;
    /**
     * Forwarded as the "function" extra. onCreate may overwrite it from the intent, again with 6
     * as the fallback.
     */
    private int method = 6;
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl = new GoogleAuthenticatorAutoPasteCtrl();
    /**
     * Mirrors notifyTwoStepVerification and gates the auto-paste controller in onResume and
     * onPause.
     */
    private boolean isShowDlg = false;
    /**
     * Raw chooseFrom extra, left empty when absent; chooseServer reads it to decide whether to
     * filter.
     */
    private String chooseFrom = "";

    /**
     * Last controller handed to loginFinished; it is passed on to the same-server confirm dialog.
     */
    protected QBW_CommandResultController mCommandResultController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zendavel.qfile.R.layout.hd_layout_choose_photo_auto_upload_server);
        setTitle(R.string.str_please_select_the_nas);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra is checked for null before equalsIgnoreCase is called, so a missing
            // extra simply yields false.
            boolean isQGenie = ((intent.getStringExtra("chooseFrom") != null) && intent.getStringExtra("chooseFrom").equalsIgnoreCase("QGenie"));
            chooseQGenieAutoUploadServer = isQGenie ? true : false;
            if (intent.getStringExtra("chooseFrom") != null) {
                this.chooseFrom = intent.getStringExtra("chooseFrom");
                // "OpenIn" and "OpenInManual" both select the open-in upload flow. Only the manual
                // variant also reports cancel back to the caller and reads "function" from the
                // extras bundle, where getInt yields 0 if the key is absent.
                if (intent.getStringExtra("chooseFrom").equalsIgnoreCase("OpenIn")) {
                    chooseOpenInUploadServer = true;
                } else if (intent.getStringExtra("chooseFrom").equalsIgnoreCase("OpenInManual")) {
                    chooseOpenInUploadServer = true;
                    backToQfileLogin = true;
                    method = getIntent().getExtras().getInt("function");
                } else if (intent.getStringExtra("chooseFrom").equalsIgnoreCase("MonitorFolder")) {
                    chooseMonitorFolderServer = true;
                } else {
                    chooseOpenInUploadServer = false;
                }
            } else {
                // Without chooseFrom, the flow comes from the plain "function" extra (default 6)
                // and the boolean "openin" extra.
                method = intent.getIntExtra("function", 6);
                chooseOpenInUploadServer = intent.getBooleanExtra("openin", false);
            }
            autoLogin = intent.getBooleanExtra("autoLogin", false);
        }
        getWindowManager().getDefaultDisplay();

        DebugLog.log("Locale:" + getResources().getConfiguration().locale.toString());
        // Registers a fresh controller globally; onActivityResult and the logout worker later
        // fetch it through ServerRuntimeDataManager.
        QBW_ServerController controller = new QBW_ServerController(this);
        ServerRuntimeDataManager.setServerController(controller);
        this.mServerListView = (ListView) findViewById(com.zendavel.qfile.R.id.realServerListView);
        mCancelButton = (Button) findViewById(com.zendavel.qfile.R.id.cancelButton);
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(onClickCancelButtonEvent);
        }
        // Replaces the field's default-constructed controller with one built for this activity.
        mGoogleAuthenticatorAutoPasteCtrl = GoogleAuthenticatorAutoPasteCtrl.build(this);
    }

    // -----------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Drops queued tap and login messages so that no handler touches the list or starts
        // activities after destroy.
        if (clickServerItemHandler != null) {
            clickServerItemHandler.removeCallbacksAndMessages(null);
        }
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    // -----------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("requestCode: " + requestCode + ", resultCode: " + resultCode);
        // For the qid login the result code, not the request code, selects the action. A result
        // equal to REQUEST_CODE_QID_LOGIN reloads mCurrentServer from the controller by unique id
        // and retries the login with position -1. Any exception, for example from a null
        // mCurrentServer, is only printed.
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_MANUAL_LOGIN:
                if (resultCode == RESULT_OK) {
                    DebugLog.log("finishing...");
                    finish();
                }
                break;
            case REQUEST_CODE_QID_LOGIN:
                try {
                    if (resultCode == RESULT_OK) {
                        DebugLog.log(" ServerLogin onActivityResult() Activity.RESULT_OK");
                    } else if (resultCode == REQUEST_CODE_QID_LOGIN) {
                        DebugLog.log(" ServerLogin onActivityResult() Target match");
                        mCurrentServer = ServerRuntimeDataManager.getServerController().getServer(mCurrentServer.getUniqueID());
                        serverListOnItemClickProcess(-1);//process to login
                    } else if (resultCode == REQUEST_CODE_SYSTEMSETTING) {
                        DebugLog.log(" ServerLogin onActivityResult() Target not match");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        // CLEAR_TOP makes a launch reuse a running instance of this screen and close the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, ChoosePhotoAutoUploadServer.class);
        return intent;
    }

    // ---------------------------------------------------

    private void showServerList() {
        // A new task is started on every call, from both onResume and onConfigurationChanged.
        new AsyncGetServerListTask().execute();
    }

    /*
     * Handle the click event on the Cancel Button
     */
    private View.OnClickListener onClickCancelButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Callers that started this screen with "OpenInManual" receive RESULT_CANCELED;
                // other callers get whatever result was already set.
                if (backToQfileLogin) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            } catch (Exception e) {
                DebugLog.log(e);
                finish();
            }
        }
    };

    /**
     * Returns a new list and never the input. OpenIn and OpenInManual keep every server; otherwise
     * servers are split on isQGenie(). Example: [A with isQGenie true, B with false], chooseFrom
     * "MonitorFolder", isQGenie false gives [B]. Null or empty input yields an empty list.
     */
    private ArrayList<QCL_Server> chooseServer(ArrayList<QCL_Server> serverList, boolean isQGenie) {
        ArrayList<QCL_Server> chooseServerList = new ArrayList<QCL_Server>();
        if (serverList == null || serverList.size() == 0)
            return chooseServerList;

        for (QCL_Server server : serverList) {
            if (chooseFrom != null && !chooseFrom.isEmpty() && (chooseFrom.equalsIgnoreCase("OpenInManual") || chooseFrom.equalsIgnoreCase("OpenIn"))) {
                chooseServerList.add(server);
            } else {
                if (isQGenie) {
                    if (server.isQGenie()) {
                        chooseServerList.add(server);
                    }
                } else {
                    if (server.isQGenie() == false) {
                        chooseServerList.add(server);
                    }
                }
            }
        }

        return chooseServerList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads and rebuilds the list adapter whenever the configuration changes.
        showServerList();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * targetServer is added only when non-null and assignedQid only when non-empty. The result
     * comes back to onActivityResult under REQUEST_CODE_QID_LOGIN.
     */
    private void signinQID(QCL_Server mCurrentServer, String assignedQid) {
        Intent newIntent = new Intent();
        Bundle b = new Bundle();

        if (mCurrentServer != null)
            b.putParcelable("targetServer", mCurrentServer);
        if (assignedQid != null && !assignedQid.isEmpty()) {
            b.putString("assignedQid", assignedQid);
        }
        newIntent.putExtras(b);
        newIntent.setClass(this, QidLoginActivity.class);
        startActivityForResult(newIntent, REQUEST_CODE_QID_LOGIN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Each branch clears the intent action first so that the next resume does not run it
        // again.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("connecttutk")) {
                getIntent().setAction("");
                serverLoginWithTUTK();
            } else if (intent.getAction().equals("qidlogin")) {
                getIntent().setAction("");
                // The qid login uses the server parcelled in the intent, cleaned before use, with
                // no preassigned qid.
                mCurrentServer = (QCL_Server) getIntent().getParcelableExtra("targetServer");
                mCurrentServer = QCL_QNAPCommonResource.cleanSever(mCurrentServer, this);
                signinQID(mCurrentServer, "");
            } else if (intent.getAction().equals("logout")) {
                getIntent().setAction("");
                // Logout takes the globally selected session. It reads selectedSession before the
                // null check on mSession, so that session has to be set when this action arrives.
                mSession = CommonResource.selectedSession;
                serverID = CommonResource.selectedSession.getServer().getUniqueID();
                mCurrentServer = CommonResource.selectedSession.getServer();

                if (mSession != null)
                    QBW_SessionManager.getSingletonObject().removeSession(mSession);
                // The flag is reset under the lock before the worker starts, so a waiting list
                // task cannot see a stale true from an earlier logout.
                synchronized (mThreadLock) {
                    mLogoutSaved = false;
                }
                // Cleans and saves the server off the main thread, then sets mLogoutSaved and
                // calls notifyAll to release AsyncGetServerListTask.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentServer = QCL_QNAPCommonResource.cleanSever(mCurrentServer, ChoosePhotoAutoUploadServer.this);
                        ServerRuntimeDataManager.getServerController().updateServer(mCurrentServer.getUniqueID(), mCurrentServer);
                        synchronized (ChoosePhotoAutoUploadServer.this.mThreadLock) {
                            ChoosePhotoAutoUploadServer.this.mLogoutSaved = true;
                            ChoosePhotoAutoUploadServer.this.mThreadLock.notifyAll();
                        }//synchronized
                    }
                }).start();
                // Read by the doInBackground call of the list task that showServerList below
                // starts.
                mUpdateLogout = true;
            } else if (intent.getAction().equals("login_with_selectserver")) {
                getIntent().setAction("");
                // "tasktype" defaults to 0 here, which differs from the -1 meaning unset, so this
                // action always counts as a direct path selection.
                setupToSelectPathDirect = getIntent().getIntExtra("tasktype", 0);
                mCurrentServer = (QCL_Server) getIntent().getParcelableExtra("targetServer");
                processLoginNas(mCurrentServer);
            }
        }
        // The list is reloaded on every resume, after any of the actions above has started.
        showServerList();
        // While a two-step dialog is up, resuming lets the auto-paste controller check the
        // clipboard. Changed text is handed to the login handler as the security code.
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            DebugLog.log("isClipboardChanged = " + mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged());
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    /**
     * Login for the connecttutk action. It takes the server from the selected session, removes
     * that session, cancels any earlier handler and builds a new one with launch behavior 3. On an
     * exception the handler's progress dialog is hidden on the UI thread.
     */
    private void serverLoginWithTUTK() {
        try {
            logingFlag = true;
            mSession = CommonResource.selectedSession;
            serverID = CommonResource.selectedSession.getServer().getUniqueID();
            mCurrentServer = CommonResource.selectedSession.getServer();

            if (mSession != null)
                QBW_SessionManager.getSingletonObject().removeSession(mSession);
            mCurrentServer = QCL_QNAPCommonResource.cleanSever(mCurrentServer, this);
            if (mNasLoginHandler != null) {
                mNasLoginHandler.cancel();
                mNasLoginHandler = null;
            }
            QBW_NASLoginHandler.Builder builder = new QBW_NASLoginHandler.Builder(this);
            mNasLoginHandler = builder.setQBW_AuthenticationAPI(new AuthController())
                    .setLaunchBehavior(3)
                    .setSupportRedirect(true).create();
            mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mCurrentServer, new QCL_IPInfoItem());
        } catch (Exception e) {
            DebugLog.log(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNasLoginHandler != null)
                        mNasLoginHandler.disableProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The auto-paste controller is paused only if it was resumed, which happens while the
        // two-step dialog is showing.
        if (isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key behaves like the cancel button and returns true so the event is
                // consumed.
                if (backToQfileLogin) {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing for a null server. With no network it shows a toast and returns before
     * logingFlag is set. A remembered password ("1") starts a handler login with launch behavior
     * 4; otherwise the credentials go to ManualLogin, which opens the named next activity, and
     * this screen finishes. Only Resources.NotFoundException is caught.
     */
    private void processLoginNas(QCL_Server mCurrentServer) {
        if (mCurrentServer != null) {
            try {
                this.mCurrentServer = mCurrentServer;
                // Stores the server's WebDAV port in a global setting before any login starts.
                SystemConfig.WEBDAV_PORT = mCurrentServer.getWebDavPort();
                if (QBW_NetworkUtil.needCheckNetwork(mCurrentServer)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                logingFlag = true;
                serverID = mCurrentServer.getUniqueID();
                mCurrentServer.cleanLoginRelatedList();

                // Only one login handler is live at a time; the previous one is cancelled before
                // it is replaced.
                if (mNasLoginHandler != null) {
                    mNasLoginHandler.cancel();
                    mNasLoginHandler = null;
                }
                if (this.mCurrentServer.getDoRememberPassword().equals("1")) {
                    QBW_NASLoginHandler.Builder builder = new QBW_NASLoginHandler.Builder(this);
                    mNasLoginHandler = builder.setQBW_AuthenticationAPI(new AuthController())
                            .setLaunchBehavior(4)
                            .setSupportRedirect(true).create();
                    mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mCurrentServer, new QCL_IPInfoItem());
                } else {
                    Intent newIntent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("serverID", this.mCurrentServer.getUniqueID());
                    b.putString("userName", this.mCurrentServer.getUsername());
                    b.putString("password", this.mCurrentServer.getPassword());
                    DebugLog.log("classMe.getName(): " + ChoosePhotoAutoUploadServer.class.getName());
                    b.putString("previousActivityClassName",
                            ChoosePhotoAutoUploadServer.class.getName());

                    // ManualLogin continues to the upload folder selector for open-in and to the
                    // path-mode screen otherwise.
                    if (!chooseOpenInUploadServer) {
                        b.putString("nextActivityClassName", "com.zendavel.qfilehd.activity.chooseuploadpathmode.ChooseUploadPathModeActivity");
                    } else {
                        b.putString("nextActivityClassName", "com.zendavel.qfilehd.uploadfile.UploadFolderSelector");
                    }
                    newIntent.putExtras(b);
                    newIntent.putExtra("server", this.mCurrentServer);
                    newIntent.putExtra("function", method);
                    newIntent.putExtra("openin", chooseOpenInUploadServer);
                    newIntent.putExtra("monitorfolder", chooseMonitorFolderServer);
                    newIntent.putExtra("tasktype", setupToSelectPathDirect);
                    newIntent.setClass(this, ManualLogin.class);
                    startActivity(newIntent);
                    finish();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter posts taps here with the row position in arg1.
     */
    public Handler clickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            serverListOnItemClickProcess(position);
        }
    };

    // ---------------------------------------------------

    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            mNasLoginHandler.disableProgressDialog();
            if (logingFlag) {
                if (mSession != null && !mSession.getSid().equals("") && logingFlag && mNasLoginHandler.getErrorCode() == 0) {
                    DebugLog.log("sid: " + mSession.getSid());
                    SystemConfig.UPDATE_SERVERLIST = true;

                    if (mCurrentServer != null && serverID != null) {
                        if (logingFlag) {
                            // Fetches the domain list and, unless the server has already been
                            // confirmed as the same device, asks checkIsSameNAS for an IP string.
                            // A non-empty result opens a warning confirm dialog with the current
                            // controller.
                            updateDomainListThread = new Thread(new Runnable() {
                                String threadServerID = serverID;

                                @Override
                                public void run() {
                                    threadServerID = serverID;
                                    QCL_Server server = serverController.getServer(threadServerID);
                                    String[] domainList = ListController.getDomainList(mSession);
                                    String currentIP = !mSession.getServer().isSameNasConfirmSuccess() ? CommonResource.checkIsSameNAS(ChoosePhotoAutoUploadServer.this, server, domainList) : "";
                                    if (!currentIP.isEmpty()) {
                                        String title = getResources().getString(R.string.warning);
                                        CommonResource.showConfirmDialog(ChoosePhotoAutoUploadServer.this, title, currentIP, server, mCurrentServer, mSession, serverID, domainList, 2, mCommandResultController);
                                    }
                                }
                            });
                            updateDomainListThread.start();
                            // Navigation order: open-in first, then monitor folder, then a set
                            // tasktype, else the plain path-mode screen. Every branch uses
                            // CLEAR_TOP and this screen finishes afterwards.
                            if (mCurrentServer != null) {
                                if (chooseOpenInUploadServer) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(ChoosePhotoAutoUploadServer.this, UploadFolderSelector.class);
                                    intent.putExtra("function", method);
                                    intent.putExtra("openin", true);
                                    intent.putExtra("server", mCurrentServer);
                                    startActivity(intent);
                                } else if (chooseMonitorFolderServer) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(ChoosePhotoAutoUploadServer.this, ChooseUploadPathModeActivity.class);
                                    intent.putExtra("monitorfolder", true);
                                    intent.putExtra("server", mCurrentServer);
                                    startActivity(intent);
                                } else if (setupToSelectPathDirect != -1) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(ChoosePhotoAutoUploadServer.this, ChooseUploadPathModeActivity.class);
                                    intent.putExtra("tasktype", setupToSelectPathDirect);
                                    intent.putExtra("server", mCurrentServer);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(ChoosePhotoAutoUploadServer.this, ChooseUploadPathModeActivity.class);
                                    intent.putExtra("server", mCurrentServer);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }
                    }
                } else {
                    DebugLog.log("Login failed");
                    DebugLog.log("mNasLoginHandler.getErrorCode(): " + mNasLoginHandler.getErrorCode());
                    // Codes 2, 13 and every unlisted code share the connection-failed text. Code
                    // 11 formats the firmware message with "3.8.0".
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1: {
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.noNetwork), view);
                            break;
                        }
                        case 2: {
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                        }
                        case 13: {
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                        }
                        case 3: {
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid), view);
                            break;
                        }
                        case 11: {
                            DebugLog.log("FW version error");
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "3.8.0"), view);
                            break;
                        }
                        default:
                            showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                    }
                }
            } else {
                // Reached when the flag was cleared by a cancel: the login is stopped and the
                // domain thread interrupted.
                if (mNasLoginHandler != null)
                    mNasLoginHandler.cancel();
                if (updateDomainListThread != null)
                    updateDomainListThread.interrupt();
            }
            // Cleared after every message so that a later callback cannot navigate again.
            logingFlag = false;
        }

    };

    /**
     * Alert that cannot be cancelled by back or outside taps; its single confirm button only
     * dismisses it.
     */
    private void showMessageAlarm(String header, String message, View view) {
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(header)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Clearing logingFlag before cancel makes loginFinished skip posting to loginHandler.
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            logingFlag = false;
            if (mNasLoginHandler != null)
                mNasLoginHandler.cancel();
        }
    };

    AdapterView.OnItemClickListener serverListOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            serverListOnItemClickProcess(position);
        }
    };

    /**
     * Moves focus from whichever child had it to the selected row, since setItemsCanFocus(true)
     * lets rows take focus.
     */
    AdapterView.OnItemSelectedListener serverListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // force child focusability off
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }
            // force focusability where we want it
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The count check rejects stale positions at or past the end; for example, with 3 rows,
     * position 3 is ignored. A negative position always passes it.
     */
    private void serverListOnItemClickProcess(int position) {
        DebugLog.log("position: " + position);
        DebugLog.log("position: " + position);
        if (position < mServerListView.getCount()) {
            // a negative position re-uses the current server
            processLoginNas(position >= 0 ? (QCL_Server) mServerListView.getItemAtPosition(position) : mCurrentServer);
        }
    }

    /**
     * Of the callbacks, only loginFinished, notifyTwoStepVerification and updateServerAsForceSSL
     * act; the rest are intentionally empty.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {

        @Override
        public void notifyBatteryInfo(String batteryLevel, String batteryStatus) {
        }

        @Override
        public void loginFinished(int errorCode, QCL_Session session, QBW_CommandResultController commandResultController) {
            try {
                // The controller is stored before the finishing check, so even a late result
                // updates it.
                mCommandResultController = commandResultController;
                if (isFinishing()) {
                    return;
                }
                // Code 52 stops the login, hides its progress and clears the flag without showing
                // any message.
                if (errorCode == 52) {
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    logingFlag = false;
                    return;
                }
                // Code 60: if the qid controller knows cloud devices, the server is merged with a
                // similar one and then either retried, when it carries a qid, or sent to qid
                // sign-in. Without cloud devices it always goes to qid sign-in.
                if (errorCode == 60) {
                    QBW_QidController controller = QidControllerManager.getInstance(ChoosePhotoAutoUploadServer.this);
                    if (controller != null && controller.getCloudDeviceListCount() != 0) {
                        mCurrentServer = controller.updateSimilarCloudDeviceToServer(mCurrentServer);
                        if (mCurrentServer.getQid() == null || mCurrentServer.getQid().isEmpty()) {
                            signinQID(mCurrentServer, "");
                        } else {
                            serverListOnItemClickProcess(-1);
                        }
                    } else {
                        signinQID(mCurrentServer, "");
                    }
                    return;
                }
                // Code 61 opens qid sign-in with the server's own qid preassigned.
                if (errorCode == 61) {
                    signinQID(mCurrentServer, mCurrentServer.getQid());
                    return;
                }
                // All other codes, failures included, store the session and server; loginHandler
                // then reads the real error code from mNasLoginHandler.
                mSession = session;
                serverID = session.getServer().getUniqueID();
                mCurrentServer = session.getServer();

                // The global selection gets a copy made with the session constructor, not the
                // callback's instance.
                CommonResource.selectedSession = new QCL_Session(session);
                CommonResource.checkOverwriteInfoAfterLogin(ChoosePhotoAutoUploadServer.this, mCurrentServer);
                if (logingFlag) {
                    loginHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyConnectionTypeChange(String type) {
        }

        @Override
        public void notifyTwoStepVerification(boolean isVisible) {
            isShowDlg = isVisible;
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            // Sets SSL "1" on mCurrentServer; the server argument is not read.
            mCurrentServer.setSSL("1");
        }

        @Override
        public void sendInformation(String infoName) {
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        }
    }

    /**
     * Orders servers by modified-time string in descending, case-insensitive lexicographic order.
     * Example: for "a" and "b" it returns "b".compareTo("a") > 0, so "b" sorts first.
     */
    class DateModifiedComparator implements Comparator<Object> {
        @Override
        public int compare(Object arg0, Object arg1){
            String modifyTime1 = ((QCL_Server) arg0).getModifiedTime();
            String modifyTime2 = ((QCL_Server) arg1).getModifiedTime();
            return modifyTime2.toLowerCase().compareTo(modifyTime1.toLowerCase());
        }
    }

    /**
     * Created with the default constructor while the activity field is initialised, so it is bound
     * to the main looper; the looper check makes messages handled on any other thread do nothing.
     */
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    switch (msg.what) {
                        case PROGRESS_DIALOG_SHOW: {
                            // A dialog that is already showing is kept, so repeated SHOW messages
                            // never stack dialogs.
                            if (progressDialog != null && progressDialog.isShowing()) {

                            } else {
                                progressDialog = QBU_DialogManagerV2.showTransparentDialog(ChoosePhotoAutoUploadServer.this, false, false, "");
                                if (progressDialog != null) {
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                }

                            }
                            break;
                        }
                        case PROGRESS_DIALOG_DISMISS: {
                            // Dismiss is skipped while the activity is finishing.
                            if (progressDialog != null && progressDialog.isShowing() && !ChoosePhotoAutoUploadServer.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
    };

    /**
     * Shows the progress dialog, loads and filters the saved servers in the background, then
     * builds the list on the main thread.
     */
    class AsyncGetServerListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the first load after a logout waits. The flag is checked inside the lock, so a
            // save that already finished never blocks, and the wait ends after 30000 ms, that is
            // 30 s, even with no notify.
            if (mUpdateLogout) {
                mUpdateLogout = false;
                synchronized (mThreadLock) {
                    try {
                        if (!mLogoutSaved) {
                            mThreadLock.wait(30000);
                        }
                    } catch (InterruptedException e) {
                        DebugLog.log(e);
                    }
                }
            }

            // A new controller reads the stored list, so a logout save finished above is already
            // reflected.
            QBW_ServerController controller = new QBW_ServerController(ChoosePhotoAutoUploadServer.this);
            serverList = controller.getServerList();

            serverListRemoveESNAS = new ArrayList<QCL_Server>();
            // Null entries and servers flagged by isESNAS are dropped. The list is replaced only
            // when it had entries, so an empty list stays as loaded.
            if (serverList.size() > 0) {
                for (int serverIndex = 0; serverIndex < serverList.size(); serverIndex++) {
                    QCL_Server mCurrentServer = (QCL_Server) serverList.get(serverIndex);
                    if (mCurrentServer != null) {
                        if (!QCL_QNAPCommonResource.isESNAS(mCurrentServer.getInternalModelName())) {
                            serverListRemoveESNAS.add(mCurrentServer);
                        }
                    }
                }
                serverList = null;
                serverList = serverListRemoveESNAS;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

            // With no servers the adapter is left untouched and autoLogin keeps its value for the
            // next load.
            if (serverList != null && serverList.size() > 0) {
                ArrayList<QCL_Server> chooseServerList = chooseServer(serverList, chooseQGenieAutoUploadServer);
                mServerListAdapter = new ServerListAdapter(ChoosePhotoAutoUploadServer.this, chooseServerList);
                mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
                mServerListView.setAdapter(mServerListAdapter);
                mServerListView.setVisibility(View.VISIBLE);
                mServerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mServerListView.setOnItemClickListener(serverListOnItemClick);
                mServerListView.setOnItemSelectedListener(serverListOnItemSelected);
                mServerListView.setItemsCanFocus(true);

                mServerListAdapter.setMode(0);
                // Auto-login applies only when filtering leaves exactly one server, and it is then
                // cleared so later reloads never auto-login. Example: autoLogin true with one
                // listed server logs in to position 0.
                if (autoLogin && (chooseServerList != null && chooseServerList.size() == 1)) {
                    serverListOnItemClickProcess(0);
                }
                autoLogin = false;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
