package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.TOGODrive.SettingActivity;
import com.zendavel.qfilehd.TOGODrive.initializepage.InitializePageActivity;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.togo.TogoStandIn;

@RunWith(RobolectricTestRunner.class)
public class TogoDriveTest {
    private TogoStandIn drive;

    @After
    public void stop() {
        drive.stop();
    }

    @Test
    public void devicePagesReadAndWriteTheDrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("togo").toFile();
        new File(folder, "sd").mkdirs();
        drive = new TogoStandIn(folder, "00:08:9B:AA:BB:CC", "1.0.0", Collections.singletonMap("Cafe", "WPA2PSK/AES"));
        int port = drive.start(0);
        QCL_Server server = new QCL_Server();
        server.setName("TOGO");
        server.setHost("127.0.0.1");
        server.setPassword("admin");
        QBW_ServerController controller = new QBW_ServerController(app);
        ServerRuntimeDataManager.setServerController(controller);
        controller.newServer(server);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SettingActivity.newIntent(from, "TOGO", "127.0.0.1", 8080, String.valueOf(port), "00:08:9B:AA:BB:CC").putExtra("server", server);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) settings.findViewById(R.id.listView);
        assertTrue(list.isEnabled());

        // status
        Activity status = open(settings, list, 4);
        waitFor(() -> text(status, R.id.tvStatusFirmware).equals("1.0.0"));
        assertTrue(text(status, R.id.tvStatusBattery).startsWith("80%"));
        assertTrue(text(status, R.id.tvStatusInternetConnection).endsWith("(dhcp)"));

        // device name
        Activity device = open(settings, list, 0);
        waitFor(() -> text(device, com.zendavel.media.R.id.tvName).startsWith("TOGO-"));
        device.findViewById(R.id.layout_deviceName).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Trip");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Trip".equals(Device.getWLANInfo().get("wl_ssid")));

        // admin password
        Activity admin = open(settings, list, 1);
        ((EditText) admin.findViewById(R.id.password)).setText("n3wSecret");
        ((EditText) admin.findViewById(R.id.retypePassword)).setText("n3wSecret");
        admin.findViewById(R.id.doneButton).performClick();
        waitFor(() -> "n3wSecret".equals(drive.getAdminPassword()));

        // internet: a static wired address, a phone on USB, a wireless network
        Activity internet = open(settings, list, 3);
        ListView types = (ListView) internet.findViewById(R.id.listView);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        Activity wired = open(internet, types, 0);
        wired.findViewById(R.id.btnStatic).performClick();
        String[] values = {"192.168.5.9", "255.255.255.0", "192.168.5.1", "8.8.8.8", "8.8.4.4"};
        int[] fields = {R.id.edtIPAddress, R.id.edtNetmask, R.id.edtGateway, R.id.edtDNS1, R.id.edtDNS2};
        for (int i = 0; i < fields.length; i++) ((EditText) wired.findViewById(fields[i])).setText(values[i]);
        wired.findViewById(R.id.btnSave).performClick();
        confirm();
        waitFor(() -> "192.168.5.9".equals(Device.getWANInfo().get("wan_ip")) && "static".equals(Device.getWANInfo().get("wan_prototype")));

        Activity usb = open(internet, types, 2);
        ((android.widget.Spinner) usb.findViewById(R.id.spDevice)).setSelection(1);
        usb.findViewById(R.id.btConnectUSB).performClick();
        confirm();
        waitFor(() -> "htc".equals(Device.getWANInfo().get("wan_prototype")));

        Activity wisp = open(internet, types, 1);
        ListView networks = (ListView) wisp.findViewById(R.id.lvWireless);
        waitFor(() -> networks.getAdapter().getCount() == 1);
        shadowOf(networks).performItemClick(0);
        AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(key).getView()).setText("cafe-pass-1");
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm();
        waitFor(() -> "Cafe".equals(Device.getWANInfo().get("wan_wisp_ssid")));

        // the first-connection page: a Wi-Fi key, then the admin password
        Intent init = new Intent(app, InitializePageActivity.class).putExtra("server", server)
                .putStringArrayListExtra("array", new ArrayList<>(Arrays.asList("setupWiFiSecurity", "setupAdminPw")));
        Activity page = Robolectric.buildActivity(InitializePageActivity.class, init).setup().get();
        for (String step : new String[]{"0", "1"}) {
            ((EditText) page.findViewById(R.id.viewPager).findViewWithTag(step + "_edit")).setText("secret-" + step + "-key");
            ((EditText) page.findViewById(R.id.viewPager).findViewWithTag(step + "_reEdit")).setText("secret-" + step + "-key");
            page.findViewById(R.id.doneButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> "secret-1-key".equals(drive.getAdminPassword()) && "psk2".equals(Device.getWLANInfo().get("wl_security_mode")));
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity open(Activity parent, ListView list, int row) {
        shadowOf(list).performItemClick(row);
        Intent next = shadowOf(parent).getNextStartedActivity();
        if (next == null) next = shadowOf(parent).getNextStartedActivityForResult().intent;
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    interface Check { boolean ok() throws Exception; }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
