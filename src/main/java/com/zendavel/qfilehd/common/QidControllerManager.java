package com.zendavel.qfilehd.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

/**
 * One QBW_QidController (the signed-in QIDs and their cloud devices) for the whole app, built on
 * the application context at first use.
 */
public class QidControllerManager {
    private static QBW_QidController sQidController = null;

    public static synchronized QBW_QidController getInstance(Context context) {
        if (sQidController == null && context != null) {
            sQidController = new QBW_QidController(context.getApplicationContext());
        }
        return sQidController;
    }
}
