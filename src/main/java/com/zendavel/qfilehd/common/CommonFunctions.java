package com.zendavel.qfilehd.common;

import android.app.Activity;
import android.content.Intent;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * File name rules of the app, and a small reader of a server's XML answer.
 */
public class CommonFunctions {
    /**
     * Characters that a file or folder name on the server cannot hold.
     */
    private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|";

    private Document mDoc = null;

    /**
     * Parses the given XML answer. An answer that is not XML leaves getDoc() null.
     */
    public CommonFunctions(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            mDoc = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            DebugLog.log(e);
            mDoc = null;
        }
    }

    public Document getDoc() {
        return mDoc;
    }

    /**
     * The text of the first element with this tag name, or null when there is none.
     */
    public String getTagValue(String tag) {
        if (mDoc == null) {
            return null;
        }
        NodeList nodeList = mDoc.getElementsByTagName(tag);
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        }
        return nodeList.item(0).getTextContent();
    }

    /**
     * Names that start with a dot are hidden on the server.
     */
    public static boolean isHiddenFileName(String name) {
        return name != null && name.startsWith(".");
    }

    /**
     * The name as it is sent to the server: without leading and trailing white space.
     */
    public static String getRefinedFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.trim();
    }

    /**
     * A name is valid when it is not empty once refined and holds none of \ / : * ? " < > |.
     */
    public static boolean validateFileName(String name) {
        String refined = getRefinedFileName(name);
        if (refined.length() == 0) {
            return false;
        }
        for (int i = 0; i < refined.length(); i++) {
            if (INVALID_FILE_NAME_CHARS.indexOf(refined.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called when the session of the screen is lost: returns to the server list and closes the
     * screen.
     */
    public static void backToLogin(Activity activity, QCL_Server server) {
        if (activity == null) {
            return;
        }
        DebugLog.log("backToLogin: " + (server != null ? server.getName() : ""));
        Intent intent = QFileLogin.createIntent(activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
