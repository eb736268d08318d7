package com.zendavel.qfilehd.controller;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.CommonFunctions;

import org.json.JSONObject;

/**
 * The app's part of a login: the Qsync sid that the NAS gives for a logged-in session (the sid
 * that Qsync folders are addressed with), and the File Station version of the server.
 *
 * Calls: GET /cgi-bin/qsync/qsyncsrv.cgi?func=get_qsync_sid&sid=S answers JSON with "status" 1
 * and "qsync_sid"; GET /cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting&sid=S tells in
 * "show_qsync" (1) whether the server runs Qsync and in "filestation_app_version" the version;
 * GET /cgi-bin/authLogin.cgi?sid=Q answers authPassed 1 while a sid is valid.
 */
public class AuthController implements QBW_AuthenticationAPI {
    private static Context sContext = null;

    /**
     * The context that the call analytics are recorded with.
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Fetches the session's Qsync sid and sets it on the session; returns it, "" when the server
     * gives none.
     */
    @Override
    public String getQsyncSid(QCL_Session session, QBW_CommandResultController commandResultController) {
        if (session == null || session.getSid().length() == 0) {
            return "";
        }
        long startTime = System.currentTimeMillis();
        String qsyncSid = "";
        String url = session.getSSL() + session.getServerHost() + session.getPort()
                + "/cgi-bin/qsync/qsyncsrv.cgi?func=get_qsync_sid&sid=" + session.getSid();
        try {
            String response = ListController.getRequest(url, session, 30, commandResultController);
            if (response != null && response.length() > 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status", 0) == 1) {
                    qsyncSid = json.optString("qsync_sid", "");
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        session.setQsyncSid(qsyncSid);
        addAnalytics(session, "Get Qsync Sid", startTime, qsyncSid.length() > 0);
        return qsyncSid;
    }

    /**
     * Returns 1 when the server runs Qsync, 0 otherwise (then the session's Qsync sid is
     * cleared). A Qsync sid that the server no longer accepts is cleared too, so the caller can
     * fetch a new one.
     */
    public static int verifyQsyncSid(QCL_Session session, QBW_CommandResultController commandResultController) {
        if (session == null) {
            return 0;
        }
        JSONObject setting = getSysSetting(session, commandResultController);
        if (setting == null || setting.optInt("show_qsync", 0) != 1) {
            session.setQsyncSid("");
            return 0;
        }
        String qsyncSid = session.getQsyncSid();
        if (qsyncSid.length() > 0) {
            String url = session.getSSL() + session.getServerHost() + session.getPort()
                    + "/cgi-bin/authLogin.cgi?sid=" + qsyncSid;
            String response = ListController.getRequest(url, session, 30, commandResultController);
            String passed = null;
            if (response != null && response.length() > 0) {
                passed = new CommonFunctions(response).getTagValue("authPassed");
            }
            if (!"1".equals(passed)) {
                session.setQsyncSid("");
            }
        }
        return 1;
    }

    /**
     * The File Station version that the server reports, or null when it reports none.
     */
    public static String getFileStationAppVersion(QCL_Session session, QBW_CommandResultController commandResultController) {
        JSONObject setting = getSysSetting(session, commandResultController);
        if (setting == null) {
            return null;
        }
        String version = setting.optString("filestation_app_version", "");
        return version.length() > 0 ? version : null;
    }

    private static JSONObject getSysSetting(QCL_Session session, QBW_CommandResultController commandResultController) {
        if (session == null || session.getSid().length() == 0) {
            return null;
        }
        String url = session.getSSL() + session.getServerHost() + session.getPort()
                + "/cgi-bin/filemanager/utilRequest.cgi?func=get_sys_setting&sid=" + session.getSid();
        try {
            String response = ListController.getRequest(url, session, 30, commandResultController);
            if (response != null && response.length() > 0) {
                return new JSONObject(response);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    private static void addAnalytics(QCL_Session session, String action, long startTime, boolean success) {
        if (sContext == null) {
            return;
        }
        try {
            String connectType = QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost()));
            String serverId = session.getServer() != null ? session.getServer().getUniqueID() : "";
            QCL_PrivacyUtil.addCgiAnalytics(sContext, "File Station", action, startTime, connectType,
                    success ? "Success" : "Failure", success ? "" : "No Qsync Sid", serverId);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
