package com.lanmetro.base.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.nas.NasStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The login rules against the server stand-in (stubs/nas) on loopback, started with admin / secret. */
@RunWith(RobolectricTestRunner.class)
public class QBW_LoginTest {
    private NasStandIn mNas;
    private int mPort;

    @Before
    public void startServer() throws Exception {
        // A new temporary folder for each test is handed to NasStandIn.
        File folder = Files.createTempDirectory("nas").toFile();
        mNas = new NasStandIn(folder, "admin", "secret", Collections.<String>emptyList());
        // Port 0 lets the system pick a free port. start returns the port actually used, and
        // server() builds addresses from it.
        mPort = mNas.start(0);
    }

    @After
    public void stopServer() {
        // Stopping after every test releases the port before the next test starts its own server.
        mNas.stop();
    }

    @Test
    public void rightPasswordGivesSessionWithSid() {
        QBW_CommandResultController result = new QBW_CommandResultController();
        QCL_Session session = QBW_SessionManager.getSingletonObject()
                .acquireSession(server(mPort, "secret"), result);
        assertFalse(session.getSid().isEmpty());
        assertEquals(0, result.getErrorCode());
        // With SSL "0", the session's three parts join into the plain loopback address checked
        // here.
        assertEquals("http://127.0.0.1:" + mPort,
                session.getSSL() + session.getServerHost() + session.getPort());
        assertEquals("4.3.6", session.getFirmwareVersion());
        // the server still accepts the sid, so the kept session is handed out again
        assertEquals(session.getSid(), QBW_SessionManager.getSingletonObject()
                .acquireSession(server(mPort, "secret"), result).getSid());
    }

    @Test
    public void wrongPasswordIsRefusedAsTheCallersCheck() throws Exception {
        QBW_CommandResultController result = new QBW_CommandResultController();
        QCL_Session session = QBW_SessionManager.getSingletonObject()
                .acquireSession(server(mPort, "wrong"), result);
        // A refused login gives a session whose sid is empty, not null, and sets code 3 on the
        // result controller.
        assertEquals("", session.getSid());
        assertEquals(3, result.getErrorCode());

        // through the login handler, as the login screens run it
        Finished finished = loginWithHandler(server(mPort, "wrong"));
        // The handler maps the same refusal to LOGIN_AUTH_FAILED and keeps code 3 in its own error
        // code.
        assertEquals(QBW_NASLoginHandler.LOGIN_AUTH_FAILED, finished.result);
        assertEquals("", finished.session.getSid());
        assertEquals(3, finished.handler.getErrorCode());
    }

    @Test
    public void noAnswerGivesConnectionError() throws Exception {
        // Opening and then closing a socket yields a port number with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        QBW_CommandResultController result = new QBW_CommandResultController();
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server(port, "secret"), result);
        assertEquals("", session.getSid());
        // Code 2 here, compared with 3 for a wrong password, shows that the two failures are kept
        // apart.
        assertEquals(2, result.getErrorCode());

        Finished finished = loginWithHandler(server(port, "secret"));
        // With no answer, the handler reports LOGIN_FAILED rather than LOGIN_AUTH_FAILED.
        assertEquals(QBW_NASLoginHandler.LOGIN_FAILED, finished.result);
        assertEquals(2, finished.handler.getErrorCode());
    }

    private static QCL_Server server(int port, String password) {
        QCL_Server server = new QCL_Server();
        // The unique id is built from the port, so servers in different tests get different ids.
        server.setUniqueID("test-" + port);
        server.setName("nas");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        // SSL "0" gives a plain http login, matching the address checked in the first test.
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword(password);
        return server;
    }

    /**
     * Holds what loginFinished delivered, plus the handler so its error code can be read
     * afterwards.
     */
    private static class Finished {
        QBW_NASLoginHandler handler;
        int result;
        QCL_Session session;
    }

    private static Finished loginWithHandler(QCL_Server server) throws Exception {
        final Finished finished = new Finished();
        // loginFinished counts the latch down once. The test thread waits up to 30 seconds for it,
        // and assertTrue fails if the callback never comes.
        final CountDownLatch done = new CountDownLatch(1);
        // The handler is built on the Robolectric application context.
        finished.handler = new QBW_NASLoginHandler.Builder(RuntimeEnvironment.getApplication()).setSupportRedirect(true).create();
        finished.handler.NASLogin(new QBW_LoginStatusListener() {
            // Only loginFinished matters to these tests, so every other listener callback does
            // nothing.
            public void notifyBatteryInfo(String level, String status) { }
            public void notifyConnectionTypeChange(String connectionType) { }
            public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipItem) { }
            public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipItem) { }
            public void sendInformation(String text) { }
            public void notifyTwoStepVerification(boolean showDialog) { }
            public void updateServerAsForceSSL(QCL_Server server) { }
            public void loginFinished(int loginResult, QCL_Session session, QBW_CommandResultController result) {
                finished.result = loginResult;
                finished.session = session;
                done.countDown();
            }
        }, server, new QCL_IPInfoItem());
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return finished;
    }
}
