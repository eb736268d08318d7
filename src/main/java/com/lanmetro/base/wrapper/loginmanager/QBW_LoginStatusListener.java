package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Hears the progress and the end of a login run by QBW_NASLoginHandler. The calls come from the
 * login's worker thread.
 */
public interface QBW_LoginStatusListener {
    void notifyBatteryInfo(String level, String status);

    void notifyConnectionTypeChange(String connectionType);

    /** An address of the server is about to be tried. */
    void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipItem);

    /** Trying the address has ended, answered or not. */
    void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipItem);

    void sendInformation(String text);

    /**
     * The login has ended with one of the QBW_NASLoginHandler.LOGIN_* codes. The session is never
     * null: after a failure its sid is empty and the handler's getErrorCode() tells why.
     */
    void loginFinished(int loginResult, QCL_Session session, QBW_CommandResultController commandResultController);

    void notifyTwoStepVerification(boolean showDialog);

    /** The server answered only over HTTPS, and the login went on with SSL. */
    void updateServerAsForceSSL(QCL_Server server);
}
