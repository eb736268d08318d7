package com.lanmetro.common.library.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The password form that the server's login (authLogin.cgi pwd=) and share links (ep=) take:
 * standard Base64 (RFC 4648, with padding, no line breaks) of the password's UTF-8 bytes. It is
 * an encoding the protocol asks for, not a protection.
 */
public class QCL_PasswordEncode {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String ezEncode(String password) {
        if (password == null) {
            return "";
        }
        return Base64.encodeToString(password.getBytes(UTF8), Base64.NO_WRAP);
    }
}
