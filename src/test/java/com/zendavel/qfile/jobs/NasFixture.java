package com.zendavel.qfile.jobs;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.nas.NasStandIn;

/**
 * The server stand-in on loopback for the job tests: a fresh folder (its top-level folders are the shares), user
 * admin with password secret, and the saved-server entry and session the app would use for it.
 */
public class NasFixture extends ExternalResource {
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    private final List<String> mRenderers = new ArrayList<>();
    private String mFirmware = NasStandIn.FIRMWARE;
    private int mTranscodeLimit = 8;
    private boolean mRealTimeTranscode;
    private NasStandIn mNas;
    public File folder;
    public int port;

    /** Renderers (as "Name=media types") that the stand-in is started with. */
    public NasFixture withRenderer(String renderer) {
        mRenderers.add(renderer);
        return this;
    }

    /** The firmware version the stand-in reports, e.g. "3.9.0". */
    public NasFixture withFirmware(String version) {
        mFirmware = version;
        return this;
    }

    /** How many real-time transcode streams the stand-in holds before it answers that it is full. */
    public NasFixture withTranscodeLimit(int limit) {
        mTranscodeLimit = limit;
        return this;
    }

    /** The stand-in transcodes videos in real time (on the fly). */
    public NasFixture withRealTimeTranscode() {
        mRealTimeTranscode = true;
        return this;
    }

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("nas").toFile();
        new File(folder, "Public").mkdirs();
        mNas = new NasStandIn(folder, USER, PASSWORD, mRenderers);
        mNas.setFirmware(mFirmware);
        mNas.setTranscodeLimit(mTranscodeLimit);
        mNas.setRealTimeTranscode(mRealTimeTranscode);
        port = mNas.start(0);
    }

    @Override
    protected void after() {
        mNas.stop();
    }

    /** A server entry for the stand-in, as EditServer would save it. */
    public QCL_Server server() {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("standin-" + port);
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername(USER);
        server.setPassword(PASSWORD);
        return server;
    }

    /** Logs in as the app does, through QBW_SessionManager. */
    public QCL_Session login() {
        return QBW_SessionManager.getSingletonObject().acquireSession(server(), new QBW_CommandResultController());
    }
}
