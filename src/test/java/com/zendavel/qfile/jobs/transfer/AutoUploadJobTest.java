/*
 * Drives the auto upload feature end to end: the folder wizard and confirm screen write the
 * settings, boot() starts QsyncService through the boot receiver, and files placed on the device
 * or in the media provider are then expected to arrive under the NasFixture folder. Upload
 * progress is read through statusOf, which scans QsyncService's static upload list, and
 * Rig.waitFor polls until a condition holds. Because the service keeps static state, each test
 * that boots it is stopped in stop() so the next test starts from nothing. The last test opens an
 * older-schema database to check that the upgrade fills in the server columns.
 */
package com.zendavel.qfile.jobs.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadConfirmActivity;
import com.zendavel.qfilehd.activity.transferstatus.QsyncStatusActivity;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.broadcastreceiver.BootCompletedBroadcastReceiver;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.database.QfileDatabaseManager;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadJobTest {
    @Rule
    public NasFixture nas = new NasFixture();
    /**
     * Set only by boot(); stays null in tests that never start the service, which stop() relies
     * on.
     */
    private ServiceController<QsyncService> service;

    /** A photo the camera took a minute ago, added to the device's gallery. */
    static void takePhoto(String name, byte[] data) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), data);
        photo.setLastModified(System.currentTimeMillis() - 60000);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStoreStandIn.PHOTOS, row);
    }

    /** The phone starts: the boot receiver asks for the service, which runs as Android would run it. */
    void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service keeps its first application in a static; Robolectric makes a new one for each test
        Field appContext = QsyncService.class.getDeclaredField("mAppContext");
        appContext.setAccessible(true);
        // Passing null as the target writes the static field.
        appContext.set(null, null);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver does not start the service itself; it asks for it, and the assertion checks
        // that the request names QsyncService.
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(QsyncService.class.getName().equals(start.getComponent().getClassName()));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the sequence the
        // system follows for a started service.
        service = Robolectric.buildService(QsyncService.class, start).create().startCommand(0, 1);
        // Without this registration a bindService call for QsyncService would get no binder; with
        // it, callers bind to the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, QsyncService.class),
                new ComponentName(app, QsyncService.class), service.get().onBind(start));
        // Both static flags must be set before the test goes on; checking only one could let
        // photos be added before the service is ready to see them.
        Rig.waitFor(() -> QsyncService.isServiceStart() && QsyncService.isReady());
    }

    /** Stops the service as Android does, and waits until it has let go of its tasks. */
    void stopService() throws Exception {
        service.destroy();
        // destroy() alone returns before the service clears its started flag, so the next boot()
        // could see stale state.
        Rig.waitFor(() -> !QsyncService.isServiceStart());
    }

    /** The wizard that the auto upload settings start: the server, then a folder picked on it. */
    void chooseFolder(String folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QCL_Server server = nas.server();
        // The password flag is set before the server is stored, so the wizard's autoLogin can sign
        // in without a prompt.
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        Activity choose = Robolectric.buildActivity(ChoosePhotoAutoUploadServer.class,
                new Intent().putExtra("chooseFrom", "QNAP").putExtra("autoLogin", true)).setup().get();
        Rig.tapRow(choose, R.id.realServerListView, "NAS");
        // The server list finishes itself after the tap; only then has it started the next screen
        // that Rig.next picks up.
        Rig.waitFor(() -> choose.isFinishing());
        Activity mode = Rig.next(choose);
        mode.findViewById(R.id.buttonChooseManualPath).performClick();
        Activity folders = Rig.next(mode);
        // Two taps go down two levels, first into Public and then into the given folder.
        Rig.tapRow(folders, R.id.UploadFolderListView, "Public");
        Rig.tapRow(folders, R.id.UploadFolderListView, folder);
        // Confirming is safe only once the label reads the full path, for "Camera" that is
        // /Public/Camera.
        Rig.waitFor(() -> ((TextView) folders.findViewById(R.id.IDTV_CURRENT_FOLDER)).getText().toString().equals("/Public/" + folder));
        folders.findViewById(R.id.UploadPathConfirmButton).performClick();
    }

    @After
    public void stop() throws Exception {
        // Tests that never called boot() have no service to stop.
        if (service != null) {
            stopService();
        }
    }

    @Test
    public void uploadsANewPhotoToTheChosenFolderOnceChargingOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaStoreStandIn is registered under the "media" authority that MediaStore uris use, so
        // the app's gallery queries reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        takePhoto("IMG_0000.jpg", "taken before".getBytes());
        new File(nas.folder, "Public/Camera").mkdirs();
        chooseFolder("Camera");
        // back on the settings, which show the last step of the wizard; there "only while charging" and "Wi-Fi only"
        app.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("auto_upload_process_type", 0).commit();
        AutoUploadConfirmActivity confirm = Robolectric.buildActivity(AutoUploadConfirmActivity.class, new Intent()).setup().get();
        // The two clicks switch on the charging-only and Wi-Fi-only options that the later steps
        // test one at a time.
        confirm.findViewById(R.id.auto_upload_charge_only_area).performClick();
        confirm.findViewById(R.id.wifi_only_auto_upload).performClick();
        confirm.findViewById(R.id.doneButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> confirm.isFinishing());
        boot();

        // a new photo waits while the phone is on battery, also over a restart
        byte[] data = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run.
        new Random(4).nextBytes(data);
        takePhoto("IMG_0001.jpg", data);
        // Nothing has reported charging yet, so the task stops with the charge-only status rather
        // than uploading.
        Rig.waitFor(() -> statusOf("IMG_0001.jpg") == QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY);
        stopService();
        boot();
        // The album subfolder comes after the chosen folder: Public/Camera, then Camera, then the
        // file.
        final File uploaded = new File(nas.folder, "Public/Camera/Camera/IMG_0001.jpg");
        assertFalse(uploaded.exists());

        // plugged in, it waits for Wi-Fi (the phone is on mobile data)
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        Rig.waitFor(() -> statusOf("IMG_0001.jpg") == QsyncUploadTask.DONE_FAILED_WIFI_ONLY);
        assertFalse(uploaded.exists());

        // on Wi-Fi it goes up, into the chosen folder's subfolder named after its album (the wizard's default)
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Rig.waitFor(() -> uploaded.exists() && statusOf("IMG_0001.jpg") == QsyncUploadTask.DONE_SUCCESS);
        // The bytes must match exactly, so a partial or altered upload fails here.
        assertArrayEquals(data, Files.readAllBytes(uploaded.toPath()));

        QsyncStatusActivity status = Robolectric.buildActivity(QsyncStatusActivity.class, new Intent()).setup().get();
        ListView list = status.findViewById(R.id.listView_commonlist);
        String rows = "";
        // Each row is built fresh through the adapter, so the check does not depend on what the
        // list has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += Rig.texts(list.getAdapter().getView(i, null, list)) + "\n";
        }
        // The pattern expects the texts of a row joined by | and wants the remote folder, the
        // local name, 48.83 KB twice (50000 / 1024 = 48.828) and Uploaded.
        assertTrue(rows, rows.matches("(?s).*\\|/Public/Camera/Camera\\|[^|]*/IMG_0001.jpg\\|48.83 KB\\|48.83 KB\\|[^|]*\\|Uploaded\\|.*"));
    }

    @Test
    public void uploadsANewFileInAMonitoredFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Documents is the monitored folder; its album name becomes the subfolder under Docs.
        File watched = new File(Environment.getExternalStorageDirectory(), "Documents");
        watched.mkdirs();
        new File(nas.folder, "Public/Docs").mkdirs();
        chooseFolder("Docs");
        // the settings hand the picked folder to their last step, as for monitored folders (type 2)
        QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
        item.setAlbumName("Documents");
        item.setFullPath(watched.getAbsolutePath());
        // The confirm screen reads the chosen albums from this static list, so it must be filled
        // before the activity is built.
        CommonResource.setSelectUploadAlbumList(new ArrayList<QCL_DeviceAlbumItem>(Arrays.asList(item)));
        // Type 2 makes the confirm screen treat the list as monitored folders, as the comment
        // above says.
        app.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("auto_upload_process_type", 2).commit();
        AutoUploadConfirmActivity confirm = Robolectric.buildActivity(AutoUploadConfirmActivity.class, new Intent()).setup().get();
        confirm.findViewById(R.id.doneButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> confirm.isFinishing());
        boot();

        byte[] data = new byte[30000];
        new Random(5).nextBytes(data);
        // The file is written after boot(), so only the service's watch on the folder can pick it
        // up.
        Files.write(new File(watched, "notes.pdf").toPath(), data);
        // The album name Documents is appended to the chosen /Public/Docs, as the camera album was
        // in the first test.
        final File uploaded = new File(nas.folder, "Public/Docs/Documents/notes.pdf");
        Rig.waitFor(() -> uploaded.exists() && statusOf("notes.pdf") == QsyncUploadTask.DONE_SUCCESS);
        assertArrayEquals(data, Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void statusScreenClosedWhileAPhotoIsQueuedStillDrawsItsRows() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        takePhoto("IMG_0000.jpg", "taken before".getBytes());
        new File(nas.folder, "Public/Camera").mkdirs();
        chooseFolder("Camera");
        RuntimeEnvironment.getApplication().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("auto_upload_process_type", 0).commit();
        AutoUploadConfirmActivity confirm = Robolectric.buildActivity(AutoUploadConfirmActivity.class, new Intent()).setup().get();
        confirm.findViewById(R.id.doneButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> confirm.isFinishing());
        boot();
        // Waiting for the first photo ensures the status screen opens with one header and one row.
        Rig.waitFor(() -> statusOf("IMG_0000.jpg") == QsyncUploadTask.DONE_SUCCESS);

        // the user opens the status screen (a header and a row) and taps back; while it closes, a new photo's rows arrive and are laid out
        QsyncStatusActivity status = Robolectric.buildActivity(QsyncStatusActivity.class, new Intent()).setup().get();
        ListView list = status.findViewById(R.id.listView_commonlist);
        status.findViewById(R.id.backButton).performClick();
        // The back button finishes the screen, but the list view object stays and can still be
        // driven by hand.
        assertTrue(status.isFinishing());
        takePhoto("IMG_0001.jpg", "taken while closing".getBytes());
        Rig.waitFor(() -> {
            // A finishing activity is not laid out by anything else, so each poll measures and
            // lays out the list at 1080 by 1920 itself; this is where adding rows to a closing
            // screen would throw.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // More than 2 adapter rows means the new photo's rows were added. A child count equal
            // to the adapter count means every row was drawn in the layout.
            return statusOf("IMG_0001.jpg") == QsyncUploadTask.DONE_SUCCESS && list.getAdapter().getCount() > 2 && list.getChildCount() == list.getAdapter().getCount();
        });
    }

    @Test
    public void photoQueuedWithoutAServerKeepsItsPlaceAfterAnAppUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QBW_ServerController servers = new QBW_ServerController(app);
        // newServer returns the id that the upgrade is expected to write into each old row.
        String id = servers.newServer(nas.server());
        servers.setQsyncServerByServerID(id);
        // a photo queued by an older version of the app, whose rows carried no server
        SQLiteDatabase old = app.openOrCreateDatabase(QfileDatabaseManager.DATABASENAME, 0, null);
        // The table as the older schema had it, with no server columns.
        old.execSQL("CREATE TABLE photoautouploadtable (_id INTEGER PRIMARY KEY, upload_file_name TEXT, insert_time DATETIME)");
        old.execSQL("INSERT INTO photoautouploadtable (upload_file_name, insert_time) VALUES ('IMG_0001.jpg', '2024-05-01 10:20:30')");
        // Version 13 is set so that opening through QfileDatabaseManager runs its upgrade path on
        // this file.
        old.setVersion(13);
        old.close();
        // getReadableDatabase triggers the upgrade before the query runs; the server columns exist
        // only if it ran.
        Cursor row = new QfileDatabaseManager(app).getReadableDatabase().rawQuery("SELECT server_id, server_name, upload_file_name FROM photoautouploadtable", null);
        assertTrue(row.moveToFirst());
        // The row must gain the id and name of the server set as the Qsync server, and keep its
        // file name, for example "<id>|NAS|IMG_0001.jpg".
        assertEquals(id + "|" + servers.getQsyncServer().getName() + "|IMG_0001.jpg", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
    }

    /**
     * Returns the status of the first upload task whose local path ends in "/" + name, or -1 when
     * no task matches. The slash keeps "IMG_0001.jpg" from matching a name that merely ends with
     * it.
     */
    static int statusOf(String name) {
        for (QsyncUploadTask task : QsyncService.getUploadList()) {
            if (task.getLocalFileName().endsWith("/" + name)) {
                return task.getStatus();
            }
        }
        return -1;
    }
}
