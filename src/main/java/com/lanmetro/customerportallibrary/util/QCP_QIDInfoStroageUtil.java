/*
 * QCP_QidLoginFragment writes the user and token groups after a sign-in, and the portal entry and
 * support page read them back; all of them share one private preferences file. Each setter writes
 * its group through one editor and commits it synchronously, ignoring the result of commit.
 */
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in cloud ID user and its tokens for the customer portal in the app's
 * preferences. Every getter gives "" when nothing is stored.
 */
public class QCP_QIDInfoStroageUtil {
    /**
     * These names are where stored values live; changing one leaves earlier values unread, so a
     * signed-in user would get an empty access token and be sent to the sign-in page.
     */
    private static final String PREFERENCE_NAME = "QCP_QID_INFO";
    private static final String KEY_USER_ID = "qid";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * MODE_PRIVATE keeps the file to this app's own user id.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setQCPQIDUserInfo(Context context, String qid, String email, String phone, String displayName, String lastName) {
        // putString with a null value removes that key, so its getter then returns "" again.
        getPreferences(context).edit()
                .putString(KEY_USER_ID, qid)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PHONE, phone)
                .putString(KEY_DISPLAY_NAME, displayName)
                .putString(KEY_LAST_NAME, lastName)
                .commit();
    }

    public static void setQCPQIDTokenInfo(Context context, String accessToken, String refreshToken) {
        getPreferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .commit();
    }

    public static String getQCPUserId(Context context) {
        return getPreferences(context).getString(KEY_USER_ID, "");
    }

    public static String getQCPQidEmail(Context context) {
        return getPreferences(context).getString(KEY_EMAIL, "");
    }

    public static String getQCPPhone(Context context) {
        return getPreferences(context).getString(KEY_PHONE, "");
    }

    public static String getQCPDisplayName(Context context) {
        return getPreferences(context).getString(KEY_DISPLAY_NAME, "");
    }

    /**
     * QCP_CustomerPortal.start treats "" as no token and opens the sign-in page.
     */
    public static String getQCPAccessToken(Context context) {
        return getPreferences(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getQCPRefreshToken(Context context) {
        return getPreferences(context).getString(KEY_REFRESH_TOKEN, "");
    }

    /** Drops the stored user and tokens. */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
