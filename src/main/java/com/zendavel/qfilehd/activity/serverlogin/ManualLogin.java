/*
 * Shows a username and password form for an already chosen server (SelServer) and runs a NAS login
 * for it. Pressing OK copies the typed credentials into SelServer and starts a QBW_NASLoginHandler
 * login over UDP. AuthLoginListener receives the result and stores the session. It then posts to
 * loginHandler, which either opens the next activity or shows an error dialog. Cancel or Back
 * returns to the previous activity with the same routing extras. logingFlag ties these steps
 * together: a result is acted on only while it is still true.
 */
package com.zendavel.qfilehd.activity.serverlogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class ManualLogin extends CommonActivity {
    /**
     * These extra keys are read in onCreate. The two activity-class-name keys hold fully qualified
     * names that are resolved with Class.forName when the screen leaves.
     */
    public final static String BUNDLE_KEY_SERVER_ID = "serverID";
    public final static String BUNDLE_KEY_USERNAME = "userName";
    public final static String BUNDLE_KEY_PASSWORD = "password";
    public final static String BUNDLE_KEY_PREVIOUS_ACTIVITY_CLASS_NAME = "previousActivityClassName";
    public final static String BUNDLE_KEY_NEXT_ACTIVITY_CLASS_NAME = "nextActivityClassName";
    Context mContext = null;
    public Dialog loginDialog = null;
    private QCL_Session session = null;
    private String serverID = null;
    private View view = null;

    /**
     * Set true when OK starts a login. It is cleared by the cancel listener, by loginFinished on
     * result 52, and at the end of every loginHandler message. loginFinished posts the result only
     * while it is true, so a cancelled attempt is ignored.
     */
    private boolean logingFlag = false;
    EditText userNameEditText = null;
    EditText userPasswordEditText = null;
    /**
     * This is the filter buttonOnTouch puts back on a button's background when the finger lifts.
     */
    private PorterDuffColorFilter defaultfColorFilter;

    /**
     * At most one login handler is kept. doneEvent cancels and replaces any earlier one, so a
     * second OK press abandons the first attempt.
     */
    private QBW_NASLoginHandler    mNasLoginHandler                       = null;

    private String mPreviousActivityClassName = "";
    private String mNextActivityClassName = "";


    /**
     * These routing values come from the incoming extras. They are passed unchanged to whichever
     * activity is started next, whether on cancel, on Back or after a successful login.
     */
    private boolean 			isOpeninServer = false;
    private int					method;
    /**
     * Holds the domain-list thread started after a successful login, so a cancelled login can
     * interrupt it.
     */
    private Thread updateDomainListThread;

    /**
     * Filled by loginFinished and passed to CommonResource.showConfirmDialog when the same-NAS
     * check fails.
     */
    protected QBW_CommandResultController mCommandResultController = null;

    /**
     * This initial instance is replaced in onCreate by
     * GoogleAuthenticatorAutoPasteCtrl.build(this).
     */
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl = new GoogleAuthenticatorAutoPasteCtrl();
    /**
     * Set by notifyTwoStepVerification. It decides whether onResume and onPause run clipboard
     * monitoring for the two-step security code.
     */
    private boolean isShowDlg = false;
    private boolean isMonitorFolderServer = false ;
    /**
     * Stays -1 when the "tasktype" extra is absent. A value of 1 forces isMonitorFolderServer to
     * true in onCreate.
     */
    private int isSelectPathDirect = -1 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zendavel.qfile.R.layout.hd_manual_login);

        defaultfColorFilter = new PorterDuffColorFilter( Color.argb(200,44,42,45),PorterDuff.Mode.SRC_ATOP );


        // The activity expects to be started with extras. The boolean and int reads default to
        // false and 0 when a key is missing.
        Bundle bid = getIntent().getExtras();
        isOpeninServer = bid.getBoolean(  "openin" );
        method = bid.getInt( "function" );
        isMonitorFolderServer = bid.getBoolean( "monitorfolder" );
        isSelectPathDirect = bid.getInt("tasktype", -1);
        if( isSelectPathDirect == 1){
            isMonitorFolderServer = true ;
        }

        userNameEditText = (EditText)findViewById(com.zendavel.qfile.R.id.user_name_edit);
        userPasswordEditText = (EditText)findViewById(com.zendavel.qfile.R.id.userPWD_edit);

        userPasswordEditText.requestFocus();

        Button manual_loginBtn = (Button)findViewById(com.zendavel.qfile.R.id.manual_ok_button);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        // Cancel forwards the current routing state and SelServer back to the previous activity.
        // FLAG_ACTIVITY_CLEAR_TOP reuses that activity if it is already on the stack. If the class
        // cannot be loaded, the exception is only logged and this screen still finishes.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                if( mPreviousActivityClassName!=null && mPreviousActivityClassName.length()>0 ){
                    try{
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra( "openin", isOpeninServer );
                        intent.putExtra( "function", method );
                        intent.putExtra( "server", SelServer );
                        intent.putExtra("monitorfolder",isMonitorFolderServer);
                        intent.putExtra("tasktype",isSelectPathDirect);
                        intent.setClass( ManualLogin.this, Class.forName(mPreviousActivityClassName));
                        startActivity(intent);
                    }catch(ClassNotFoundException e){
                        DebugLog.log(e);
                    }
                }
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();

        // This local hides the serverID field. The field is set later, from the logged-in session,
        // in loginFinished.
        String serverID = String.valueOf(bundle.getString(BUNDLE_KEY_SERVER_ID));
        String userName = bundle.getString(BUNDLE_KEY_USERNAME, "");
        String password = bundle.getString(BUNDLE_KEY_PASSWORD, "");

        mPreviousActivityClassName = String.valueOf(bundle.getString(BUNDLE_KEY_PREVIOUS_ACTIVITY_CLASS_NAME));
        mNextActivityClassName = String.valueOf(bundle.getString(BUNDLE_KEY_NEXT_ACTIVITY_CLASS_NAME));

        // The OK button gets its listener, and the fields are prefilled, only for a non-empty
        // server id other than "UPNP". For any other id, pressing OK does nothing.
        if( !serverID.equals("") && !serverID.equals("UPNP") )
        {

            manual_loginBtn.setOnClickListener(doneEvent);

            userNameEditText.setText(userName);
            userPasswordEditText.setText(password);

            DebugLog.log("serverID: "+serverID);
        }

        mGoogleAuthenticatorAutoPasteCtrl = GoogleAuthenticatorAutoPasteCtrl.build(this);
    }

    /**
     * Starts a login. Validation runs first and returns without starting anything when the
     * username is empty. Otherwise any previous handler is cancelled and a new one is built with
     * AuthController, launch behavior 3 and redirect support. The result arrives through
     * AuthLoginListener.loginFinished.
     */
    private View.OnClickListener doneEvent =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_Server server = null;

            server = getServerEditText(SelServer);
            if( server == null )
                return;
            logingFlag = true;

            // Clears login-related lists on SelServer before the new attempt, so that this attempt
            // starts without entries left from an earlier one.
            SelServer.cleanLoginRelatedList();

            if(mNasLoginHandler != null){
                mNasLoginHandler.cancel();
                mNasLoginHandler = null;
            }

            mNasLoginHandler = new QBW_NASLoginHandler.Builder(ManualLogin.this).setQBW_AuthenticationAPI(new AuthController()).setLaunchBehavior(3).setSupportRedirect(true).create();

            AuthLoginListener loginListener = new AuthLoginListener();

            mNasLoginHandler.NASLoginWithUDP(loginListener,SelServer, new QCL_IPInfoItem());
        }
    };

    /**
     * While the two-step dialog is shown, returning to the app checks the clipboard. If it
     * changed, its text is handed to the login handler as the security code.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            DebugLog.log("isClipboardChanged = " + mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged());
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    /**
     * Back behaves like the Cancel button and consumes the key. Other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(RESULT_CANCELED);
            if( mPreviousActivityClassName!=null && mPreviousActivityClassName.length()>0 ){
                try{
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra( "openin", isOpeninServer );
                    intent.putExtra( "function", method );
                    intent.putExtra( "server", SelServer );
                    intent.putExtra("monitorfolder",isMonitorFolderServer);
                    intent.putExtra("tasktype",isSelectPathDirect);
                    intent.setClass( ManualLogin.this, Class.forName(mPreviousActivityClassName));
                    startActivity(intent);
                }catch(ClassNotFoundException e){
                    DebugLog.log(e);
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    private void alarm( String msg ,  View v )
    {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(com.zendavel.qfile.R.string.appName)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Writes the typed username and password into the given server and keeps every other setting
     * by passing its own getters back in. An empty password is accepted and stored as "". An empty
     * username returns null after an alert, and no alert appears when nothing has focus.
     */
    private QCL_Server getServerEditText(QCL_Server server){
        String message = "";
        String userName = "";
        String password = "";
        boolean validData = true;

        if(userNameEditText!=null && !String.valueOf(userNameEditText.getText()).equals("")){
            userName = String.valueOf(userNameEditText.getText());
            DebugLog.log("userName: "+userName);
        }else{
            validData = false;
            message += getString(R.string.noUsername) + "\n";
            DebugLog.log("no user name");
        }

        if(userPasswordEditText!=null && !String.valueOf(userPasswordEditText.getText()).equals("")){
            password = String.valueOf(userPasswordEditText.getText());
        }

        if(validData){
            server.setServerInfo(server.getName(), server.getHost(), userName,password, server.getDoRememberPassword()
                    ,server.getPort(), server.getSSL(), server.getLocalIP(), server.getMycloudnas() , server.getDdnsListString(), server.getExternalIP(),
                    server.getLoginRefresh(), server.isEnableAutoUpload(), server.getPhotoAutoUploadPath(),
                    server.getNASUid(), server.getFWversion(), server.getMAC0(), server.getInternalHttpPort(),
                    server.getInternalHttpsPort(), server.getExternalHttpPort(), server.getExternalHttpsPort(),
                    server.getLastConnectAddr(), server.getLastConnectPort(), server.getAlreadytryList(), server.getConnectList(), server.getLastConnectType());
            return server;
        }else{
            if( this == null || this.getCurrentFocus() == null )
                return null;
            alarm(message, getCurrentFocus());
            return null;
        }
    }

    /**
     * Tints a pressed button blue with SRC_IN and restores the default filter on release. It
     * returns false so normal click handling still runs. The cast assumes the button background is
     * a StateListDrawable.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Button btn = (Button) v.findViewById(v.getId());
            PorterDuffColorFilter pcf = new  PorterDuffColorFilter( Color.argb(255,53,146,220),PorterDuff.Mode.SRC_IN );
            switch( event.getAction() )
            {
                case MotionEvent.ACTION_DOWN:
                    ((StateListDrawable)btn.getBackground()).setColorFilter(pcf);
                    break;
                case MotionEvent.ACTION_UP:
                    ((StateListDrawable)btn.getBackground()).setColorFilter(defaultfColorFilter);
                    break;
            }
            return false;
        }
    };


    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;

    /**
     * Handler() binds to the looper of the thread that constructs the activity. Messages are also
     * acted on only when handled on the main looper, because they show and dismiss dialogs.
     */
    private Handler progressDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if( Looper.myLooper() == Looper.getMainLooper() )
            {
                try
                {
                    final int what = msg.what;
                    switch( what )
                    {
                        case PROGRESS_DIALOG_SHOW:
                            // An already visible dialog is dismissed first, so repeated SHOW
                            // messages never stack two dialogs.
                            if( loginDialog != null && loginDialog.isShowing() )
                            {
                                loginDialog.dismiss();
                                loginDialog = null;
                            }
                            loginDialog = QBU_DialogManagerV2.showTransparentDialog( ManualLogin.this , false , true ,  "" );
                            if( loginDialog != null )
                            {
                                loginDialog.setCanceledOnTouchOutside(false);
                                // Cancelling the progress dialog with Back routes to
                                // loginCancelButtonListener, which abandons the login.
                                loginDialog.setOnCancelListener( loginCancelButtonListener );
                                loginDialog.show();
                            }
                            break;
                        case PROGRESS_DIALOG_DISMISS:
                            if( loginDialog != null && loginDialog.isShowing() )
                            {
                                loginDialog.dismiss();
                            }
                            loginDialog = null;
                            break;
                        default:
                            break;
                    }
                }
                catch( Exception e )
                {
                    DebugLog.log( e );
                }
            }
        }
    };

    /**
     * Clearing logingFlag before cancelling makes any result that still arrives be dropped by
     * loginFinished, or land in loginHandler's stop branch.
     */
    private DialogInterface.OnCancelListener loginCancelButtonListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            logingFlag = false;
            if(mNasLoginHandler != null){
                mNasLoginHandler.cancel();
            }
            progressDialogHandler.sendEmptyMessage( PROGRESS_DIALOG_DISMISS );
        }
    };

    /**
     * Handles the posted login result on the activity's thread. It first hides both progress
     * dialogs. With a valid session (non-empty sid), it launches the next activity and finishes
     * with RESULT_OK. Otherwise it maps the handler's error code to a message. If logingFlag was
     * cleared meanwhile, it stops any work still in progress instead.
     */
    public Handler loginHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QBW_ServerController   controller = ServerRuntimeDataManager.getServerController();
            progressDialogHandler.sendEmptyMessage( PROGRESS_DIALOG_DISMISS );
            if(mNasLoginHandler != null){
                mNasLoginHandler.disableProgressDialog();
            }
            //login
            if (logingFlag)
            {
                if( null != session && !session.getSid().equals(""))
                {
                    // The domain list is fetched off the UI thread. If the session's server has
                    // not already passed the same-NAS check, the list is compared against the
                    // stored server. An empty error message means the server list is updated in a
                    // further thread. Any other message shows a warning confirm dialog with mode 2
                    // instead.
                    updateDomainListThread = new Thread(new Runnable() {
                        String threadServerID = serverID;
                        @Override
                        public void run() {
                            threadServerID = (String) serverID;
                            QCL_Server server = controller.getServer(threadServerID);
                            String[] domainList = ListController.getDomainList(session);
                            String errorMessage = "";
                            //check is the same nas or not.
                            if(! session.getServer().isSameNasConfirmSuccess())
                                errorMessage = CommonResource.checkIsSameNAS( ManualLogin.this, server, domainList );
                            if( errorMessage.isEmpty() )
                                new Thread( new CommonResource.updateServerList( ManualLogin.this, server, SelServer,
                                        session, serverID, domainList, null ) ).start();
                            else
                            {
                                String confirmTitle = getResources().getString( R.string.warning );
                                CommonResource.showConfirmDialog( ManualLogin.this, confirmTitle, errorMessage, server, SelServer,
                                        session, serverID, domainList, 2,
                                        mCommandResultController );
                            }
                        }
                    });
                    updateDomainListThread.start();

                    // Auto upload is cleared first and re-enabled only when the controller's Qsync
                    // server has the same unique id as the logged-in server.
                    SelServer.setEnableAutoUpload( false );

                    QCL_Server autoUploadServer = controller.getQsyncServer();
                    if(autoUploadServer != null && autoUploadServer.getUniqueID().equals(serverID)){
                        SelServer.setEnableAutoUpload( true );
                    }

                    // If the next class name cannot be resolved, the exception is only logged and
                    // startActivity is still called with an intent that has no target class.
                    Intent intent = new Intent();
                    try{
                        intent.setClass( ManualLogin.this, Class.forName(mNextActivityClassName));
                    }catch(ClassNotFoundException e){
                        DebugLog.log(e);
                    }
                    intent.putExtra( "openin", isOpeninServer );
                    intent.putExtra( "function", method );
                    intent.putExtra("monitorfolder",isMonitorFolderServer);
                    intent.putExtra("tasktype",isSelectPathDirect);
                    intent.putExtra( "server", SelServer );

                    startActivity(intent);
                    Toast.makeText(ManualLogin.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    DebugLog.log("mNasLoginHandler.getErrorCode(): "+mNasLoginHandler.getErrorCode());
                    // Error codes mapped here: 11 shows the firmware minimum (3.8.0), 2 means
                    // connection failed, 3 means bad credentials, and 1 means no network. Any
                    // other code also shows connection failed.
                    switch ( mNasLoginHandler.getErrorCode() )
                    {
                        case 11:
                            DebugLog.log("FW version error");
                            showMessageAlarm(
                                    session.getServerName(),
                                    getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "3.8.0"),
                                    view );
                            break;

                        case 2:
                            DebugLog.log("Can't connect to server");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;

                        case 3:
                            DebugLog.log("Wrong username or password");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid), view);
                            break;

                        case 1:
                            DebugLog.log("Can't access network");
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.noNetwork), view);
                            break;

                        default:
                            showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
                            break;
                    }
                }
            }
            else
            {
                DebugLog.log("stopLogin");
                if( mNasLoginHandler != null )
                    mNasLoginHandler.cancel();
                if( updateDomainListThread != null )
                    updateDomainListThread.interrupt();
            }
            // Reset in every branch, so each message ends the attempt and a new login needs
            // another OK press.
            logingFlag = false;
        }

    };

    private void showMessageAlarm( String title, String msg , View v )
    {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Forwards login events from the handler to this activity. Only loginFinished,
     * notifyTwoStepVerification and updateServerAsForceSSL act on them; the other callbacks are
     * empty.
     */
    class AuthLoginListener implements QBW_LoginStatusListener{

        @Override
        public void notifyBatteryInfo(String batteryStatus, String batteryLeft) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem connectedIP) {
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem connectedIP) {
        }

        @Override
        public void sendInformation(String securityCode) {
        }

        @Override
        public void loginFinished(int loginResult, QCL_Session session, QBW_CommandResultController cmdResult) {
            mCommandResultController = cmdResult;

            // result 52 ends the login attempt without continuing
            if( loginResult == 52 )
            {
                logingFlag   = false;
                if(mNasLoginHandler != null){
                    mNasLoginHandler.disableProgressDialog();
                }
                return;
            }
            // Results that arrive after the activity started finishing are dropped before any
            // shared state is changed.
            if(ManualLogin.this.isFinishing())
                return;
            ManualLogin.this.session = session;
            ManualLogin.this.serverID = session.getServer().getUniqueID();
            // A copy of the session is published in CommonResource.selectedSession. SelServer is
            // replaced with the session's server, so the next activity receives the server as it
            // was after login.
            CommonResource.selectedSession = new QCL_Session(ManualLogin.this.session);
            SelServer = session.getServer();
            // Posting to loginHandler moves result handling onto the handler's looper. The message
            // is posted only while the attempt has not been cancelled.
            if (logingFlag)
                loginHandler.sendEmptyMessage(0);
        }

        @Override
        public void notifyTwoStepVerification(boolean shouldShowTwoStepDialog) {
            isShowDlg = shouldShowTwoStepDialog;
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            // Only SelServer is changed. The server object passed to this callback is not used.
            SelServer.setSSL("1");
        }
    }

}
