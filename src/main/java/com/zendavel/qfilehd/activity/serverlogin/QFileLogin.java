/*
 * Loads the saved servers on each resume through LoadServerListTask and shows them with a server
 * list adapter whose row taps come back through mServerClickHandler. A login runs through one
 * login handler at a time; its listener stores the session and posts to mLoginResultHandler, which
 * on the main thread either opens the file list or acts on the error code. The server controller
 * is shared through the runtime data manager and made on first use. The passcode step in onResume
 * comes before any load, and auto login runs after the first load.
 */
package com.zendavel.qfilehd.activity.serverlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.passcode.PasscodeVerifyActivity;
import com.zendavel.qfilehd.activity.searchlocalserverlist.SearchLocalServerList;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.uicomponent.ServerListAdapter;
import com.zendavel.qfilehd.controller.AuthController;

import java.util.ArrayList;

/**
 * The server list that Splash opens: the saved servers, read from the server controller. A tap
 * logs in to the server and opens its file list; in edit mode a tap opens the server's settings,
 * and a long press offers to delete it. The menu adds a server by hand or searches the local
 * network. With useAutoLogin set, the last server used is logged in to once when the list opens.
 */
public class QFileLogin extends CommonActionBarActivity {
    /**
     * Set before the list opens; autoLoginOnce clears it, and fromSplash with it, on the first
     * load.
     */
    public static boolean useAutoLogin = false;
    public static boolean fromSplash = false;

    private static final int MENU_ADD = 1;
    private static final int MENU_SEARCH = 2;
    private static final int MENU_EDIT = 3;

    private ListView mListView = null;
    private View mEmptyView = null;
    private ServerListAdapter mAdapter = null;
    private ArrayList<QCL_Server> mServerList = new ArrayList<QCL_Server>();
    /**
     * Chooses what a row tap does and the label of the edit menu item; it outlasts reloads of the
     * list.
     */
    private boolean mEditMode = false;
    /**
     * The login under way, if any; login cancels it before starting another, and onDestroy cancels
     * it.
     */
    private QBW_NASLoginHandler mNasLoginHandler = null;
    /**
     * Server of the last login started; the result handler falls back to it and the SSL callback
     * changes it.
     */
    private QCL_Server mLoginServer = null;
    /**
     * Written by the login listener just before it posts to mLoginResultHandler, which reads it.
     */
    private QCL_Session mLoginSession = null;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, QFileLogin.class);
        // With CLEAR_TOP a list already lower in the task is brought up and what lies above it is
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qfa_activity_server_list;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.appName);
        }
        mListView = (ListView) findViewById(R.id.qfa_server_list);
        mEmptyView = findViewById(R.id.qfa_server_list_empty);
        findViewById(R.id.qfa_button_add_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addServer();
            }
        });
        findViewById(R.id.qfa_button_search_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchServer();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app's foreground check skips a start from the splash, so the page it opens asks
        // for the passcode, before the list and its auto login.
        if (getIntent().getBooleanExtra("fromeSplash", false) && getSharedPreferences("QBW_PASSCODE_INFO", MODE_PRIVATE).getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
            // Removed so that the return from the passcode page, which resumes this screen, goes
            // on to load the list instead of asking again.
            getIntent().removeExtra("fromeSplash");
            startActivity(new Intent(this, PasscodeVerifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("input_mode", 2));
            return;
        }
        // Reloaded on every resume, so servers added or edited on other screens show up on return.
        new LoadServerListTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (mNasLoginHandler != null) {
            // Stops a pending login so no result arrives for a closed screen.
            mNasLoginHandler.cancel();
            mNasLoginHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.add_nas);
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.qfa_search_lan);
        // Built again after supportInvalidateOptionsMenu, so this item's label follows mEditMode.
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, mEditMode ? R.string.qfa_done_editing : R.string.qfa_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD:
                addServer();
                return true;
            case MENU_SEARCH:
                searchServer();
                return true;
            case MENU_EDIT:
                setEditMode(!mEditMode);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean processBackPressed() {
        if (mEditMode) {
            setEditMode(false);
            // Back only leaves edit mode; false lets the usual back handling run.
            return true;
        }
        return false;
    }

    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (mAdapter != null) {
            mAdapter.setMode(editMode ? ServerListAdapter.MODE_EDIT : ServerListAdapter.MODE_NORMAL);
        }
        supportInvalidateOptionsMenu();
    }

    private QBW_ServerController getServerController() {
        // Shared with other screens through the runtime data manager; the first caller makes it
        // from the application context.
        QBW_ServerController controller = ServerRuntimeDataManager.getServerController();
        if (controller == null) {
            controller = new QBW_ServerController(getApplicationContext());
            ServerRuntimeDataManager.setServerController(controller);
        }
        return controller;
    }

    private void addServer() {
        // A null server with true asks for an empty form for a new server.
        startActivity(EditServer.createIntent(this, null, true, EditServer.ERROR_NONE));
    }

    private void searchServer() {
        Intent intent = new Intent();
        intent.setClass(this, SearchLocalServerList.class);
        startActivity(intent);
    }

    private void editServer(QCL_Server server, int errorCode) {
        Intent intent = EditServer.createIntent(this, server, false, errorCode);
        intent.setAction(EditServer.ACTION_EDITSERVER);
        startActivity(intent);
    }

    private void confirmDelete(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= mServerList.size()) {
            return;
        }
        final QCL_Server server = mServerList.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.qfa_delete_server_confirm, server.getName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleted by unique id, then the whole list is loaded again so rows and
                        // positions match the controller.
                        getServerController().deleteServer(server.getUniqueID());
                        new LoadServerListTask().execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Row taps of the list: login, or in edit mode the server's settings.
     */
    private final Handler mServerClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The adapter puts the row position in arg1 and its mode in what; only MODE_EDIT opens
            // the settings, any other mode logs in.
            int position = msg.arg1;
            if (position < 0 || position >= mServerList.size()) {
                return;
            }
            QCL_Server server = mServerList.get(position);
            if (msg.what == ServerListAdapter.MODE_EDIT) {
                editServer(server, EditServer.ERROR_NONE);
            } else {
                login(server);
            }
        }
    };

    private class LoadServerListTask extends AsyncTask<Void, Void, ArrayList<QCL_Server>> {
        @Override
        protected ArrayList<QCL_Server> doInBackground(Void... params) {
            QBW_ServerController controller = getServerController();
            // The controller reads the saved servers only while its status is STATUS_NONE; this
            // runs off the main thread.
            if (controller.getStatus() == QBW_ServerController.STATUS_NONE) {
                controller.init();
            }
            return controller.getServerList();
        }

        @Override
        protected void onPostExecute(ArrayList<QCL_Server> servers) {
            if (isFinishing()) {
                return;
            }
            mServerList = servers != null ? servers : new ArrayList<QCL_Server>();
            // A new adapter on each load, with the current mode set again, so a reload keeps edit
            // mode.
            mAdapter = new ServerListAdapter(QFileLogin.this, mServerList);
            mAdapter.setClickItemNotifyHandler(mServerClickHandler);
            mAdapter.setMode(mEditMode ? ServerListAdapter.MODE_EDIT : ServerListAdapter.MODE_NORMAL);
            mListView.setAdapter(mAdapter);
            mEmptyView.setVisibility(mServerList.isEmpty() ? View.VISIBLE : View.GONE);
            // Runs after every load, but acts only once, since useAutoLogin is cleared there.
            autoLoginOnce();
        }
    }

    /**
     * With auto login on, the last server used is logged in to the first time the list is shown.
     */
    private void autoLoginOnce() {
        if (!useAutoLogin) {
            return;
        }
        // Cleared before the lookup, so a missing or deleted last server doesn't make a later load
        // try again.
        useAutoLogin = false;
        fromSplash = false;
        String latestId = getServerController().getLatestServerUniqueID();
        if (latestId == null || latestId.length() == 0) {
            return;
        }
        for (QCL_Server server : mServerList) {
            if (latestId.equals(server.getUniqueID())) {
                login(server);
                return;
            }
        }
    }

    private void login(QCL_Server server) {
        if (mNasLoginHandler != null) {
            // One login at a time: a later tap cancels the earlier login, and a result marked
            // LOGIN_CANCELLED is dropped by the listener.
            mNasLoginHandler.cancel();
        }
        mLoginServer = server;
        mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                .setQBW_AuthenticationAPI(new AuthController())
                .setSupportRedirect(true)
                .create();
        mNasLoginHandler.NASLoginWithUDP(new LoginListener(), server, new QCL_IPInfoItem());
    }

    private class LoginListener implements QBW_LoginStatusListener {
        /**
         * The progress callbacks are not used by this screen.
         */
        @Override
        public void notifyBatteryInfo(String level, String status) {
        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipItem) {
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipItem) {
        }

        @Override
        public void sendInformation(String text) {
        }

        @Override
        public void loginFinished(int loginResult, QCL_Session session, QBW_CommandResultController commandResultController) {
            // A cancelled login, or one that ends after the screen is closing, is dropped.
            if (loginResult == QBW_NASLoginHandler.LOGIN_CANCELLED || isFinishing()) {
                return;
            }
            // The session is passed through a field, and the handler moves the work to the main
            // thread, where the screen may be changed.
            mLoginSession = session;
            Message msg = Message.obtain();
            msg.what = loginResult;
            mLoginResultHandler.sendMessage(msg);
        }

        @Override
        public void notifyTwoStepVerification(boolean showDialog) {
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if (mLoginServer != null) {
                // The flag is set on mLoginServer, the object the result handler falls back to;
                // the server passed in is not read.
                mLoginServer.setSSL("1");
            }
        }
    }

    /**
     * On the main thread: a session with a sid opens the server's file list; a refused user or
     * password opens the server's settings; other failures are told in a toast.
     */
    private final Handler mLoginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            QCL_Session session = mLoginSession;
            // A session counts only with a non-empty sid; anything else is a failed login.
            if (session != null && session.getSid().length() > 0) {
                // Prefers the server the session holds, and uses mLoginServer when it holds none.
                QCL_Server server = session.getServer() != null ? session.getServer() : mLoginServer;
                CommonResource.checkServer(QFileLogin.this, server);
                CommonResource.setActiveServer(server);
                // A copy is kept as the app's selected session.
                CommonResource.selectedSession = new QCL_Session(session);
                Intent intent = new Intent();
                intent.setClass(QFileLogin.this, NasFileListActivity.class);
                intent.putExtra("server", server);
                // CLEAR_TOP reuses a file list already in the task and closes what sits above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(QFileLogin.this, R.string.loginOK, Toast.LENGTH_SHORT).show();
                return;
            }
            // With the handler gone, as after onDestroy, the failure is treated as a failed
            // connection.
            int errorCode = mNasLoginHandler != null ? mNasLoginHandler.getErrorCode() : QBW_CommandResultController.ERROR_CONNECT_FAILED;
            DebugLog.log("QFileLogin login failed, error code: " + errorCode);
            switch (errorCode) {
                case QBW_CommandResultController.ERROR_NO_NETWORK:
                    Toast.makeText(QFileLogin.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                case QBW_CommandResultController.ERROR_AUTH_FAILED:
                    Toast.makeText(QFileLogin.this, R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid, Toast.LENGTH_LONG).show();
                    if (mLoginServer != null) {
                        // A wrong user or password opens the server's form marked with that error,
                        // so it can be corrected there.
                        editServer(mLoginServer, EditServer.ERROR_USERNAME_PASSWORD);
                    }
                    break;
                case QBW_CommandResultController.ERROR_FIRMWARE_NOT_SUPPORTED:
                    Toast.makeText(QFileLogin.this, getString(R.string.str_only_support_nas_firmware_version_and_above, "3.8.0"), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(QFileLogin.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
