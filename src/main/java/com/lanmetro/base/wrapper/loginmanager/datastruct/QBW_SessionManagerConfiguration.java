/*
 * An immutable set of login settings made through its nested Builder: the app makes a Builder with
 * a context, calls the chained setters in any order, then build() copies the builder's current
 * values once into the final fields. A configuration already built therefore keeps its values even
 * if the same builder is changed and built again.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;

/**
 * What QBW_SessionManager logs in with: the context, the app's authentication part, who hears the
 * logins, and whether a redirect from HTTP to HTTPS is followed.
 */
public class QBW_SessionManagerConfiguration {
    private final Context mContext;
    private final QBW_AuthenticationAPI mAuthenticationAPI;
    private final QBW_LoginStatusListener mLoginStatusListener;
    private final boolean mSupportRedirect;

    /**
     * Private, so build() is the only way to make one; each value is taken as the builder holds it
     * at that moment.
     */
    private QBW_SessionManagerConfiguration(Builder builder) {
        mContext = builder.mContext;
        mAuthenticationAPI = builder.mAuthenticationAPI;
        mLoginStatusListener = builder.mLoginStatusListener;
        mSupportRedirect = builder.mSupportRedirect;
    }

    public Context getContext() {
        return mContext;
    }

    public QBW_AuthenticationAPI getAuthenticationAPI() {
        return mAuthenticationAPI;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return mLoginStatusListener;
    }

    public boolean isSupportRedirect() {
        return mSupportRedirect;
    }

    /**
     * Each setter returns the same builder so calls can be chained, and one builder can build
     * several configurations.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * Left unset, the authentication part and the listener stay null and redirect support
         * stays false, so the getters return null and false.
         */
        private QBW_AuthenticationAPI mAuthenticationAPI = null;
        private QBW_LoginStatusListener mLoginStatusListener = null;
        private boolean mSupportRedirect = false;

        /** Only the application context is kept. */
        public Builder(Context context) {
            // Falls back to the given context itself when it has no application context.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setAuthenticationAPI(QBW_AuthenticationAPI authenticationAPI) {
            mAuthenticationAPI = authenticationAPI;
            return this;
        }

        public Builder seLoginStatusListener(QBW_LoginStatusListener listener) {
            mLoginStatusListener = listener;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            mSupportRedirect = supportRedirect;
            return this;
        }

        public QBW_SessionManagerConfiguration build() {
            return new QBW_SessionManagerConfiguration(this);
        }
    }
}
