package com.lanmetro.base.wrapper.qid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;

/**
 * Signs cloud IDs in and keeps what the device knows of them: the account (in
 * QCL_QidInfoDatabaseManager), its tokens, its cloud devices (QBW_QidController) and those
 * devices in the saved server list, marked with the cloud ID.
 */
public class QBW_QidHelper {
    private static final String TOKEN_PREFERENCE_NAME = "QBW_QID_TOKEN";
    private static final String KEY_ACCESS_TOKEN = "_access_token";
    private static final String KEY_REFRESH_TOKEN = "_refresh_token";

    /**
     * Signs in with the cloud ID's email and password and stores the account. Returns the
     * signed-in controller, or null when the service refuses the account.
     */
    public static VlinkController1_1 signIn(Context context, String email, String password) {
        VlinkController1_1 vlinkController = new VlinkController1_1(context);
        if (!vlinkController.signInQid(email, password)) {
            return null;
        }
        storeAccount(context, vlinkController);
        return vlinkController;
    }

    /** Fetches again, on a worker thread, the info and devices of every signed-in cloud ID. */
    public static void updateAllQIDInfoByThread(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String qid : getSignedInQids(appContext)) {
                    SharedPreferences tokens = appContext.getSharedPreferences(TOKEN_PREFERENCE_NAME, Context.MODE_PRIVATE);
                    VlinkController1_1 vlinkController = new VlinkController1_1(appContext);
                    if (vlinkController.fetchQidMeInfo(qid, tokens.getString(qid + KEY_ACCESS_TOKEN, ""),
                            tokens.getString(qid + KEY_REFRESH_TOKEN, ""))) {
                        storeAccount(appContext, vlinkController);
                    } else {
                        DebugLog.log("QID info not updated, token refused: " + qid);
                    }
                }
            }
        }).start();
    }

    private static ArrayList<String> getSignedInQids(Context context) {
        ArrayList<String> qids = new ArrayList<String>();
        QCL_QidInfoDatabaseManager qidDb = new QCL_QidInfoDatabaseManager(context);
        Cursor cursor = null;
        try {
            cursor = qidDb.query();
            while (cursor != null && cursor.moveToNext()) {
                qids.add(cursor.getString(cursor.getColumnIndex(QCL_QidInfoDatabaseManager.COLUMNNAME_QID)));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            qidDb.close();
        }
        return qids;
    }

    private static void storeAccount(Context context, VlinkController1_1 vlinkController) {
        String qid = vlinkController.getQid();
        String nickName = !vlinkController.getQIDDisplayName().isEmpty() ? vlinkController.getQIDDisplayName() : vlinkController.getQIDEmail();
        QCL_QidInfoDatabaseManager qidDb = new QCL_QidInfoDatabaseManager(context);
        qidDb.insert(qid, nickName, vlinkController.getQIDEmail(), "");
        qidDb.close();
        context.getSharedPreferences(TOKEN_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(qid + KEY_ACCESS_TOKEN, vlinkController.getAccessToken())
                .putString(qid + KEY_REFRESH_TOKEN, vlinkController.getRefreshToken())
                .commit();

        ArrayList<QCL_Server> devices = vlinkController.getCloudDeviceList();
        if (devices == null) {
            return;
        }
        QBW_QidController.setCloudDeviceList(qid, devices);
        // Each device joins the saved server list: a saved entry of the same server is marked
        // with the cloud ID, any other device is added.
        QBW_ServerController serverController = new QBW_ServerController(context);
        ArrayList<QCL_Server> savedServers = serverController.getServerList();
        for (QCL_Server device : devices) {
            QCL_Server same = null;
            for (QCL_Server saved : savedServers) {
                if (QBW_QidController.isSameServer(device, saved)) {
                    same = saved;
                    break;
                }
            }
            if (same == null) {
                serverController.newServer(device);
            } else if (!qid.equalsIgnoreCase(same.getQid())) {
                same.setQid(qid);
                serverController.updateServerNoChangeOrderToDB(same.getUniqueID(), same);
            }
        }
    }
}
