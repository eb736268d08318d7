/*
 * Exercises the TOGO drive settings screens end to end against a TogoStandIn drive and a
 * NasStandIn file server on loopback ports. startAtSettings builds both, saves the server entry
 * with the drive's MAC and web port, completes the first-connection page that sets a Wi-Fi key and
 * an admin password, and logs in again to reach the settings list. Each test then opens list rows
 * by index through open or start and polls drive state through waitFor. Several tests stop the
 * drive, or hold its port without answering, to check that taps return at once and the right
 * dialog appears later.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.initializepage.InitializePageActivity;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.nas.NasStandIn;
import stubs.togo.TogoStandIn;

@RunWith(RobolectricTestRunner.class)
public class TogoDriveTest {
    /**
     * The same MAC is given to the drive in startAtSettings and to the saved server entry through
     * asDrive.
     */
    static final String MAC = "00:08:9B:AA:BB:CC";
    private TogoStandIn drive;
    private NasStandIn nas;
    private File folder;
    private int nasPort;
    private int drivePort;

    /**
     * Both servers are created in startAtSettings, which every test here calls first; stopping
     * them here frees their ports after each test.
     */
    @After
    public void stop() {
        drive.stop();
        nas.stop();
    }

    @Test
    public void devicePagesReadAndWriteTheDrive() throws Exception {
        Activity settings = startAtSettings();
        ListView list = (ListView) settings.findViewById(R.id.listView);
        assertTrue(list.isEnabled());

        // status
        Activity status = open(settings, list, 4);
        // Row 4 opens the status page, which fills in only after the drive answers, so waitFor
        // polls until the firmware field shows 1.0.0, the version the drive was started with.
        waitFor(() -> text(status, R.id.tvStatusFirmware).equals("1.0.0"));
        assertTrue(text(status, R.id.tvStatusBattery).startsWith("80%"));
        assertTrue(text(status, R.id.tvStatusInternetConnection).endsWith("(dhcp)"));

        // device name
        Activity device = open(settings, list, 0);
        waitFor(() -> text(device, com.zendavel.media.R.id.tvName).startsWith("TOGO-"));
        device.findViewById(R.id.layout_deviceName).performClick();
        // The rename dialog's view is the EditText itself, so the new name is typed straight into
        // it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Trip");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name is read back as the drive's Wi-Fi SSID through Device's WLAN info.
        waitFor(() -> "Trip".equals(Device.getWLANInfo().get("wl_ssid")));

        // internet: a static wired address, a phone on USB, a wireless network
        Activity internet = open(settings, list, 3);
        ListView types = types(internet);
        // Row 0 of the connection types is the wired page. Static switches it to the five address
        // fields, which are filled from values and fields in matching order.
        Activity wired = open(internet, types, 0);
        wired.findViewById(R.id.btnStatic).performClick();
        String[] values = {"192.168.5.9", "255.255.255.0", "192.168.5.1", "8.8.8.8", "8.8.4.4"};
        int[] fields = {R.id.edtIPAddress, R.id.edtNetmask, R.id.edtGateway, R.id.edtDNS1, R.id.edtDNS2};
        for (int i = 0; i < fields.length; i++) ((EditText) wired.findViewById(fields[i])).setText(values[i]);
        wired.findViewById(R.id.btnSave).performClick();
        // Saving asks for confirmation; confirm idles the looper so that dialog exists before its
        // positive button is clicked.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "192.168.5.9".equals(Device.getWANInfo().get("wan_ip")) && "static".equals(Device.getWANInfo().get("wan_prototype")));

        Activity usb = open(internet, types, 2);
        ((android.widget.Spinner) usb.findViewById(R.id.spDevice)).setSelection(1);
        usb.findViewById(R.id.btConnectUSB).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "htc".equals(Device.getWANInfo().get("wan_prototype")));

        joinCafe(open(internet, types, 1));

        // admin password: OK on "Restart needed", and the saved entry logs in with the new one
        Activity admin = open(settings, list, 1);
        ((EditText) admin.findViewById(R.id.password)).setText("n3wSecret");
        ((EditText) admin.findViewById(R.id.retypePassword)).setText("n3wSecret");
        admin.findViewById(R.id.doneButton).performClick();
        waitFor(() -> "n3wSecret".equals(drive.getAdminPassword()));
        // Advances 15 seconds of looper time so the delayed restart dialog appears before confirm
        // clicks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // The file server restarts with the new password, and the saved entry must log in with it,
        // which shows the entry was updated.
        relogin(folder, nasPort, "n3wSecret");
    }

    /** The drive does not answer the admin password change: after OK the saved entry keeps the password it logs in with. */
    @Test
    public void adminPasswordTheDriveDidNotTakeIsNotSaved() throws Exception {
        Activity settings = startAtSettings();
        Activity admin = open(settings, (ListView) settings.findViewById(R.id.listView), 1);
        // The drive is stopped after the admin page is open, so the password change has nothing to
        // answer it.
        drive.stop();
        ((EditText) admin.findViewById(R.id.password)).setText("n3wSecret");
        ((EditText) admin.findViewById(R.id.retypePassword)).setText("n3wSecret");
        // The dialog current before the tap is kept so that waitFor can tell a newly shown dialog
        // from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        admin.findViewById(R.id.doneButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Both buttons are checked by their label, and only the one reading OK is clicked, so the
        // test does not depend on which position holds OK.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (shown.getButton(button).getText().toString().equals(admin.getString(R.string.ok))) {
                shown.getButton(button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The entry still holds secret-1-key, the admin password set during startAtSettings.
        assertEquals("secret-1-key", new QBW_ServerController(admin).getServerList().get(0).getPassword());
    }

    /** The connected network, tapped while the drive does not answer: the screen stays free, and the details show once it answers. */
    @Test
    public void connectedNetworkTappedWhileTheDriveIsAwayLeavesTheScreenFree() throws Exception {
        Activity settings = startAtSettings();
        Activity internet = open(settings, (ListView) settings.findViewById(R.id.listView), 3);
        ListView types = types(internet);
        joinCafe(open(internet, types, 1));
        Activity joined = open(internet, types, 1);
        ListView list = (ListView) joined.findViewById(R.id.lvWireless);
        // The joined network is the list's only row once the page has loaded.
        waitFor(() -> list.getAdapter().getCount() == 1);

        drive.stop();
        AtomicBoolean answersAgain = new AtomicBoolean();
        // The drive comes back on the same port after 2 s, on its own thread, so the test thread
        // is free to make the tap meanwhile.
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                drive.start(drivePort);
                answersAgain.set(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        shadowOf(list).performItemClick(0);
        // If the tap blocked until the drive answered, answersAgain would already be true when
        // performItemClick returns.
        assertFalse("the tap held the screen until the drive answered", answersAgain.get());
        // The dialog, its view and the WAN address field can appear at different moments, so each
        // is checked for being present before the address is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.txt_wan_address) != null);
        assertEquals("192.168.1.20", ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.txt_wan_address)).getText().toString());
    }

    /** Reboot tapped on the status page while the drive does not answer: the screen stays free, then "cannot communicate" shows. */
    @Test
    public void rebootTappedWhileTheDriveIsSilentLeavesTheScreenFree() throws Exception {
        Activity settings = startAtSettings();
        Activity status = open(settings, (ListView) settings.findViewById(R.id.listView), 4);
        waitFor(() -> text(status, R.id.tvStatusFirmware).equals("1.0.0"));

        // the drive's port takes the connection but never answers; 2 s later it closes
        drive.stop();
        // A ServerSocket that is bound but never accepts still lets connections complete into its
        // backlog, yet nothing is read or sent, so requests hang until it closes. setReuseAddress
        // lets it bind right after the drive released the port.
        ServerSocket silent = new ServerSocket();
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), drivePort));
        AtomicBoolean gaveUp = new AtomicBoolean();
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                gaveUp.set(true);
                silent.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        status.findViewById(R.id.btnReboot).performClick();
        // If the tap blocked until the socket closed, gaveUp would already be true here.
        assertFalse("the tap held the screen until the drive gave up", gaveUp.get());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Once the socket closes, the request fails and the page reports it with the
        // cannot-communicate message.
        assertEquals(status.getString(com.zendavel.media.R.string.cannot_communicate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Backing out of the wireless page while it waits after joining a network: no dialog of the closed page shows. */
    @Test
    public void leavingTheWirelessPageDuringTheWaitShowsNoDialog() throws Exception {
        Activity settings = startAtSettings();
        Activity internet = open(settings, (ListView) settings.findViewById(R.id.listView), 3);
        ListView types = types(internet);
        // start is used here instead of open because it returns the controller, which the test
        // needs to pause, stop and destroy the page.
        ActivityController<? extends Activity> wisp = start(internet, types, 1);
        joinCafe(wisp.get());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        // a few seconds into the wait the user goes back
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        wisp.get().onBackPressed();
        wisp.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The test passes only if no newer dialog was created and the earlier one is no longer
        // showing after 15 more seconds of looper time.
        assertTrue("a dialog of the closed page showed", ShadowAlertDialog.getLatestAlertDialog() == before && !before.isShowing());
    }

    /**
     * The program's start with the drive's file server saved, up to the drive's settings screen: the first connection, with
     * the factory password and open Wi-Fi, asks for a Wi-Fi key and an admin password, then the entry logs in again.
     */
    private Activity startAtSettings() throws Exception {
        // Both servers are built on the same temporary folder, and an sd subfolder is created
        // before either starts.
        folder = Files.createTempDirectory("togo").toFile();
        new File(folder, "sd").mkdirs();
        // The drive offers one network, Cafe, secured with WPA2PSK/AES; joinCafe relies on it
        // being the only row.
        drive = new TogoStandIn(folder, MAC, "1.0.0", Collections.singletonMap("Cafe", "WPA2PSK/AES"));
        nas = new NasStandIn(folder, "admin", "admin", Collections.emptyList());
        // Starting on port 0 takes a free port; relogin later binds the same number again so the
        // saved entry still points to it.
        nasPort = nas.start(0);
        QCL_Server server = new QCL_Server();
        server.setName("TOGO");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(nasPort));
        server.setUsername("admin");
        server.setPassword("admin");
        // The drive's port is separate from the file server's and reaches the entry only as its
        // web port through asDrive.
        drivePort = drive.start(0);
        QFileLogin servers = AppStart.serverList(asDrive(server, drivePort));

        // the first connection, with the factory password and open Wi-Fi: the app asks for a Wi-Fi key and an admin password
        AppStart.logIn(servers);
        Activity page = AppStart.next().get();
        assertTrue(page instanceof InitializePageActivity);
        // The two first-connection pages are tagged 0 and 1, and each gets secret-<step>-key typed
        // twice. So step 0 sets secret-0-key and step 1 sets secret-1-key, which is the admin
        // password checked below.
        for (String step : new String[]{"0", "1"}) {
            ((EditText) page.findViewById(R.id.viewPager).findViewWithTag(step + "_edit")).setText("secret-" + step + "-key");
            ((EditText) page.findViewById(R.id.viewPager).findViewWithTag(step + "_reEdit")).setText("secret-" + step + "-key");
            page.findViewById(R.id.doneButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both settings must have reached the drive: the admin password from step 1 and psk2 as
        // its Wi-Fi security mode.
        waitFor(() -> "secret-1-key".equals(drive.getAdminPassword()) && "psk2".equals(Device.getWLANInfo().get("wl_security_mode")));
        // The confirmation dialog appears after a delay, so 15 seconds of looper time pass before
        // confirm clicks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        confirm(DialogInterface.BUTTON_POSITIVE);

        // The file server still has the factory password, so relogin restarts it with the new one
        // before the saved entry logs in and the settings row is opened.
        Activity settings = AppStart.menu(relogin(folder, nasPort, "secret-1-key"), R.string.qgenie_settings).get();
        // Settings is returned only after the last dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    /** The drive restarts with its new admin password; on the server list the app went back to, the saved entry logs in. */
    private NasFileListActivity relogin(File folder, int port, String password) throws Exception {
        // Stopping first frees the port, which the new server binds again, so the saved entry's
        // host and port stay valid.
        nas.stop();
        nas = new NasStandIn(folder, "admin", password, Collections.emptyList());
        nas.start(port);
        return AppStart.logIn((QFileLogin) AppStart.next().get());
    }

    /** The file server's entry as the LAN search finds a TOGO drive: a QGenie model, its MAC and the web port of its settings. */
    static QCL_Server asDrive(QCL_Server server, int webPort) {
        // The same entry is changed and returned. The web port set here is the drive's port, not
        // the file server's.
        server.setModelName("QGenie");
        server.setMAC0(MAC);
        server.setWebPort(String.valueOf(webPort));
        return server;
    }

    /** The internet page's list of connection types, once its three rows are in. */
    private static ListView types(Activity internet) throws Exception {
        ListView types = (ListView) internet.findViewById(R.id.listView);
        // While the page loads, the adapter can be null or still filling, so both its presence and
        // its three rows are checked.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        return types;
    }

    /** On the wireless page, the drive joins its one network, Cafe, with the key the user types. */
    private static void joinCafe(Activity wisp) throws Exception {
        ListView networks = (ListView) wisp.findViewById(R.id.lvWireless);
        waitFor(() -> networks.getAdapter().getCount() == 1);
        // Tapping the network opens a key dialog whose view is the EditText; after its OK, confirm
        // accepts the dialog that follows.
        shadowOf(networks).performItemClick(0);
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(key).getView()).setText("cafe-pass-1");
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The join counts as done only when the drive reports Cafe as its wireless WAN SSID.
        waitFor(() -> "Cafe".equals(Device.getWANInfo().get("wan_wisp_ssid")));
    }

    private static void confirm(int button) {
        // Idling first lets the dialog queued by the last click be built, so getLatestAlertDialog
        // returns it and not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static Activity open(Activity parent, ListView list, int row) {
        return start(parent, list, row).get();
    }

    private static ActivityController<? extends Activity> start(Activity parent, ListView list, int row) {
        // Under Robolectric the row click only records the intent it starts; the activity is built
        // from that intent below.
        shadowOf(list).performItemClick(row);
        Intent next = shadowOf(parent).getNextStartedActivity();
        // Activities started for a result are recorded in a separate queue, so the plain queue is
        // tried first and the result queue only when it is empty.
        if (next == null) next = shadowOf(parent).getNextStartedActivityForResult().intent;
        try {
            // The class is loaded by the name in the intent's component, and setup takes the
            // activity through create, start and resume.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    interface Check { boolean ok() throws Exception; }

    private static void waitFor(Check check) throws Exception {
        // Polls for up to 10 seconds of wall time. Between checks it sleeps 50 ms so worker
        // threads can progress, then advances the main looper one second of fake time so posted
        // and delayed UI work runs. A dialog delayed 15 seconds is therefore reached after about
        // 15 rounds, well inside the limit.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            // Fails the test once the deadline passes with the check still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
