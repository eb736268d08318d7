/*
 * Opens each activity the manifest declares and gathers every failure, so one run reports all
 * activities that crash on open. Before the loop it binds each declared service to its own onBind
 * result, logs in to the NasFixture server and starts a TogoStandIn on a free port. intentFor then
 * supplies the extras for each activity. Exceptions that kill other threads are recorded under the
 * name of the activity being opened at that moment. The finally block restores the previous
 * handler and stops the drive, and the test fails with the joined list if anything failed.
 */
package com.zendavel.qfile.jobs.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.TOGODrive.SettingActivity;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.folderdetail.FolderDetail;
import com.zendavel.qfilehd.activity.onlinetranscodemanagement.OnlineTranscodeManagementActivity;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkFileListActivity;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkUtil;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubs.togo.TogoStandIn;

/**
 * Opens every activity that the manifest declares, under QfileApplication, each with the intent the app starts it
 * with: the extras that every start of it carries (a plain intent where no extra is always given). The TOGO drive
 * screens reach the drive stand-in that SettingActivity, declared before them, records as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryActivityOpensTest {
    @Rule
    public NasFixture nas = new NasFixture();

    private Application app;
    private Activity host;
    private QCL_Server server;
    private QCL_Session session;
    /**
     * Port the drive listens on; SettingActivity's intent is built with it.
     */
    private int togoPort;

    @Test
    public void everyActivityOpens() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Binding a declared service hands back that service's binder, as Android does.
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            // The manifest's names are loaded as classes, and asSubclass throws if a declared
            // class is not a Service.
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            // Each service is created once here, and its binder is registered for that component's
            // intent, so an activity's bindService gets that binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(type, intent).create().get().onBind(intent));
        }
        // A plain activity, never set up, passed as the context to the intent helpers that take an
        // Activity.
        host = Robolectric.buildActivity(Activity.class).get();
        server = nas.server();
        session = nas.login();
        TogoStandIn togo = new TogoStandIn(Files.createTempDirectory("togo").toFile(), "00:11:22:33:44:55", "1.0.0",
                new HashMap<String, String>());
        togoPort = togo.start(0);
        // The list is synchronized because the uncaught-exception handler can add to it from other
        // threads while the loop adds from this one.
        final List<String> failed = Collections.synchronizedList(new ArrayList<String>());
        // A one-element array lets the handler lambda read the current name, which the loop
        // rewrites before each open.
        final String[] opening = new String[1];
        // A thread that an activity starts and that dies of an exception would end the app: it counts as a crash.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler labels a failure with opening[0] at the moment the thread died, which may be
        // a later activity than the one that started that thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.add(opening[0] + " (thread " + thread.getName() + "): " + e));
        ActivityInfo[] activities = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        try {
            for (ActivityInfo info : activities) {
                opening[0] = info.name;
                try {
                    Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                    // setup runs the activity to resumed; idling the main looper then runs the
                    // work it posted, so crashes in that work count too.
                    Robolectric.buildActivity(type, intentFor(type)).setup();
                    ShadowLooper.idleMainLooper();
                } catch (Throwable e) {
                    // Walks to the innermost cause. The message adds that cause and its first
                    // stack frame only when it differs from the caught throwable; for example, a
                    // RuntimeException wrapping a NullPointerException reports both, and the frame
                    // of the NullPointerException.
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    failed.add(info.name + ": " + e + (cause != e ? " (" + cause + " at " + cause.getStackTrace()[0] + ")" : ""));
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            togo.stop();
        }
        // Guards against a manifest read that lists one activity or none, which would let the loop
        // pass while opening almost nothing.
        assertTrue(activities.length > 1);
        assertTrue("activities that failed to open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    private Intent intentFor(Class<? extends Activity> type) {
        Intent intent = new Intent(app, type);
        // One video item is reused by every case that needs a file.
        FileItem video = new FileItem("sample.mp4", "mp4", "", "/Public", "", false, CommonResource.VIDEO_TYPE);
        Bundle bundle = new Bundle();
        // Matching is by simple name, so activities in different packages that share a simple name
        // get the same intent.
        switch (type.getSimpleName()) {
            case "SettingActivity":
                // SettingActivity's own factory builds the intent with the loopback host, the
                // drive's port and the MAC given to the TogoStandIn; the server entry is added on
                // top.
                intent = SettingActivity.newIntent(host, server.getName(), "127.0.0.1", togoPort, String.valueOf(togoPort), "00:11:22:33:44:55");
                return intent.putExtra("server", server);
            case "InitializePageActivity":
                intent.putStringArrayListExtra("array", new ArrayList<>(Arrays.asList("setupWiFiSecurity")));
                return intent.putExtra("server", server);
            case "EditServer":
                return EditServer.createIntent(app, null, true, EditServer.ERROR_NONE);
            case "QFileLogin":
                return QFileLogin.createIntent(app);
            case "TutorialWithCommActivity":
                return intent.setAction("welcomepage");
            case "OnlineTranscodeManagementActivity":
                return OnlineTranscodeManagementActivity.createIntent(app, session, video, new VideoInfo(0, true));
            case "VideoTranscodeSettingsActivity":
                return VideoTranscodeSettingsActivity.createIntent(host, server, session, "/Public", video);
            case "ShareLinkSettingEx":
                return ShareLinkSettingEx.createIntent(app, server, "/Public", video);
            case "SelectCopyLinkActivity":
                ArrayList<String> links = new ArrayList<>(Arrays.asList("http://127.0.0.1:" + nas.port + "/share.cgi?ssid=1"));
                return SelectCopyLinkActivity.createIntent(app, links, links, "Copy", true);
            case "ShareLinkFileListActivity":
                return ShareLinkFileListActivity.createIntent(app, server, ShareLinkUtil.LINKTYPE_BY_ME, "http://127.0.0.1:" + nas.port + "/share.cgi?ssid=1", false);
            case "FileDetail":
                // FileDetail and FolderDetail take their item through static setters, which have
                // to be called before the activity is built; the intent carries only server and
                // session.
                FileDetail.setFileItem(video);
                FileDetail.setFileImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                return intent.putExtra("server", server).putExtra("session", session);
            case "FolderDetail":
                FolderDetail.setFileItem(new FileItem("Photos", "", "", "/Public", "", true, CommonResource.FOLDER_TYPE));
                return intent.putExtra("server", server).putExtra("session", session);
            case "VideoPlayer":
                return intent.putExtra("session", session);
            case "ChooseDownloadFolderPathActivity":
                return intent.putExtra("FOLDER", app.getFilesDir().getPath()).putExtra("MODE", 5).putExtra("server", server);
            case "FileManagerActivity":
            case "UploadFilesActivity":
                return intent.putExtra("MODE", 1).putExtra("server", server);
            case "SdCardManagerActivity":
                return intent.putExtra("MODE", 5).putExtra("server", server);
            case "UploadFolderSelector":
                return intent.putExtra("server", server).putExtra("function", 1).putExtra("filename", "sample.mp4").putExtra("filepath", "/Public");
            case "ManualLogin":
                bundle.putString("serverID", server.getUniqueID());
                bundle.putString("userName", server.getUsername());
                bundle.putString("password", server.getPassword());
                // ManualLogin receives activity class names as plain strings in its bundle,
                // alongside the extras set on the intent itself.
                bundle.putString("previousActivityClassName", "com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer");
                bundle.putString("nextActivityClassName", "com.zendavel.qfilehd.activity.chooseuploadpathmode.ChooseUploadPathModeActivity");
                return intent.putExtras(bundle).putExtra("server", server).putExtra("function", 6).putExtra("openin", false)
                        .putExtra("monitorfolder", false).putExtra("tasktype", -1);
            case "ZipSettingsActivity":
                bundle.putString("zip_file_path", "/Public");
                bundle.putString("zip_file_name", "sample.zip");
                bundle.putStringArrayList("zip_content_item_list", new ArrayList<>(Arrays.asList("sample.mp4")));
                return intent.putExtras(bundle).putExtra("server", server);
            case "UnzipSettingsActivity":
                bundle.putString("unzip_file_dest_path", "/Public");
                bundle.putString("unzip_file_full_path_name", "/Public/sample.zip");
                bundle.putInt("unzip_file_type", 0);
                bundle.putStringArrayList("unzip_content_item_list", new ArrayList<>(Arrays.asList("sample.zip")));
                return intent.putExtras(bundle).putExtra("server", server);
            case "MultiMediaDeviceActivity":
                return intent.putExtra("MultiMediaDeviceType", "DLNA").putExtra("server", server);
            case "StartupWizardActivity":
                return intent.putExtra("STARTUP_SPECIAL_PAGE", new ArrayList<>(Arrays.asList(1)));
            case "QfileBackgroundTaskActivity":
                return intent.putExtra("bg_task_page_type", 0).putExtra("bg_from_summary", 0);
            case "PasscodeVerifyActivity":
            case "QBW_PasscodeSettingActivity":
                return intent.putExtra("input_mode", 2);
            case "QBW_PasscodeInputActivity":
                return intent.putExtra("input_mode", 3);
            case "QBW_QidDetailActivity":
                return intent.putExtra("ACCOUNT_INFO", "");
            case "SettingDevice":
            case "SettingAdminPassword":
            case "ContactsBackupList":
            case "ContactsBackupSetting":
            case "ContactSupportActivity":
            case "ChooseUploadPathModeActivity":
            case "GlobalSettings":
            case "GlobalSettingsActivity":
            case "AdvancedSearchActivity":
            case "DownloadFolderActivityWithCom":
            case "NasFileListActivity":
            case "UploadPhotoGalleryActivity":
            case "ShareLinkList":
            case "ShareLinkListManageActivity":
            case "DownloadCenter":
            case "UploadCenter":
            case "QsyncStatusActivity":
                // These screens get only the saved server entry.
                return intent.putExtra("server", server);
            default:
                // Any activity not listed starts with a plain intent.
                return intent;
        }
    }
}
