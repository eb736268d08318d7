package com.lanmetro.customerportallibrary.support;

import android.content.Context;
import android.content.Intent;

import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;
import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * Entry of the customer portal. With a stored cloud ID token the user's info is fetched and the
 * support page opens (QCP_GetQidInfoTask asks to sign in again when the token is refused);
 * without one the cloud ID sign-in page opens.
 */
public class QCP_CustomerPortal {

    public void start(Context context) {
        String accessToken = QCP_QIDInfoStroageUtil.getQCPAccessToken(context);
        if (!accessToken.isEmpty()) {
            QCP_GetQidInfoTask task = new QCP_GetQidInfoTask(context, QCP_QIDInfoStroageUtil.getQCPUserId(context),
                    accessToken, QCP_QIDInfoStroageUtil.getQCPRefreshToken(context));
            task.setCustomerPortal(this);
            task.execute();
        } else {
            Intent intent = new Intent(context, QCP_QidLogin.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
