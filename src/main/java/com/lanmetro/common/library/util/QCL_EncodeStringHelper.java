package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;

/**
 * Encoding of text put into request URLs.
 */
public class QCL_EncodeStringHelper {
    /**
     * URLEncoder turns a blank into '+', which the server's CGI would read as a plus sign in a
     * path; this puts "%20" in its place.
     */
    public static String replaceBlank(String encoded) {
        if (encoded == null) {
            return "";
        }
        return encoded.replace("+", "%20");
    }

    /** UTF-8 URL encoding with blanks as "%20". */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return replaceBlank(URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            DebugLog.log(e);
            return text;
        }
    }
}
