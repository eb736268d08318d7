package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

/**
 * Runs one login to a server on a worker thread, with a progress dialog on the screen that asked
 * for it, and tells the listener how it ended (loginFinished with a LOGIN_* code). A new
 * session is kept by QBW_SessionManager for the rest of the app.
 */
public class QBW_NASLoginHandler {
    /** The login worked: the session has its sid. */
    public static final int LOGIN_SUCCESS = 50;
    /** The user cancelled the login on its progress dialog. */
    public static final int LOGIN_CANCELLED = 52;
    /** The login failed for another reason than the user or password (getErrorCode tells). */
    public static final int LOGIN_FAILED = 53;
    /** The server refused the user or password. */
    public static final int LOGIN_AUTH_FAILED = 54;

    private final Context mContext;
    private final QBW_AuthenticationAPI mAuthenticationAPI;
    private final int mLaunchBehavior;
    private final boolean mSupportRedirect;
    private final QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private ProgressDialog mProgressDialog = null;
    private String mSecurityCode = "";
    /** Set by cancel(): the login stops and its listener hears nothing more. */
    private volatile boolean mSilentlyCancelled = false;

    private QBW_NASLoginHandler(Builder builder) {
        mContext = builder.mContext;
        mAuthenticationAPI = builder.mAuthenticationAPI;
        mLaunchBehavior = builder.mLaunchBehavior;
        mSupportRedirect = builder.mSupportRedirect;
    }

    /**
     * Logs in to the server. An ipItem with an address asks for that address (and its port);
     * an empty one leaves the server's own addresses.
     */
    public void NASLogin(final QBW_LoginStatusListener listener, final QCL_Server server, final QCL_IPInfoItem ipItem) {
        DebugLog.log("NASLogin launch behavior: " + mLaunchBehavior);
        final QCL_Server target = new QCL_Server(server);
        if (ipItem != null && ipItem.getAddress() != null && !ipItem.getAddress().isEmpty()) {
            target.setHost(ipItem.getAddress());
            if (ipItem.getPort() != null && !ipItem.getPort().isEmpty()) {
                target.setPort(ipItem.getPort());
            }
        }
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = (mContext != null) ? mContext.getApplicationContext() : null;
                QCL_Session session = QBW_SessionManager.login(context, target, mAuthenticationAPI, mSupportRedirect,
                        mSecurityCode, listener, mCommandResultController);
                int result;
                if (mCommandResultController.isCancelled()) {
                    result = LOGIN_CANCELLED;
                } else if (!session.getSid().isEmpty()) {
                    QBW_SessionManager.getSingletonObject().putSession(session);
                    result = LOGIN_SUCCESS;
                } else if (mCommandResultController.getErrorCode() == QBW_CommandResultController.ERROR_AUTH_FAILED) {
                    result = LOGIN_AUTH_FAILED;
                } else {
                    result = LOGIN_FAILED;
                }
                DebugLog.log("NASLogin result: " + result + ", error code: " + mCommandResultController.getErrorCode());
                if (mSilentlyCancelled) {
                    return;
                }
                disableProgressDialog();
                if (listener != null) {
                    listener.loginFinished(result, session, mCommandResultController);
                }
            }
        }).start();
    }

    /** The same login as NASLogin. */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem ipItem) {
        NASLogin(listener, server, ipItem);
    }

    /** Stops the login; its listener hears nothing more. */
    public void cancel() {
        mSilentlyCancelled = true;
        mCommandResultController.cancel();
        disableProgressDialog();
    }

    /** The error code of the login (a QBW_CommandResultController.ERROR_* code; 0 after success). */
    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    /** A two-step verification code, sent with the next login of this handler. */
    public void setSecurtiyCode(String securityCode) {
        mSecurityCode = (securityCode != null) ? securityCode.trim() : "";
    }

    private void showProgressDialog() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || mProgressDialog != null) {
                    return;
                }
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back on the dialog: the login ends as LOGIN_CANCELLED.
                        mCommandResultController.cancel();
                    }
                });
                mProgressDialog.show();
            }
        });
    }

    /** Closes the login's progress dialog, if it is showing. */
    public void disableProgressDialog() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private QBW_AuthenticationAPI mAuthenticationAPI = null;
        private int mLaunchBehavior = 0;
        private boolean mSupportRedirect = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authenticationAPI) {
            mAuthenticationAPI = authenticationAPI;
            return this;
        }

        /** Which screen started the login (logged with it). */
        public Builder setLaunchBehavior(int launchBehavior) {
            mLaunchBehavior = launchBehavior;
            return this;
        }

        /** Whether a redirect from HTTP to HTTPS is followed. */
        public Builder setSupportRedirect(boolean supportRedirect) {
            mSupportRedirect = supportRedirect;
            return this;
        }

        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }
}
