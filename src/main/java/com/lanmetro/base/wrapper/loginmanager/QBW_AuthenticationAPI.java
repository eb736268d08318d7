package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * The app's part of a login, given to the session manager and the login handler: after the
 * server has accepted the user (the session has its sid), it fetches the Qsync sid into the
 * session.
 */
public interface QBW_AuthenticationAPI {
    /** Fetches the session's Qsync sid and sets it on the session; returns it ("" when none). */
    String getQsyncSid(QCL_Session session, QBW_CommandResultController commandResultController);
}
