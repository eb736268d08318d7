/*
 * Registers a cloud account whose one device points at the NAS fixture's port, then signs in from
 * the settings screen. An unknown email is refused with a message while the screen stays open, and
 * the registered email signs in and finishes it. After sign-in the device shows up in a newly
 * built server list and on the account's detail page. Accounts live in a static registry, so they
 * are cleared after each test.
 */
package com.zendavel.qfile.jobs.servers;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.standin.cloudid.CloudIdService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudIdTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void forget() {
        // Without clearing, the static account list would carry over into later tests and their
        // server lists.
        CloudIdService.clearAccounts();
    }

    @Test
    public void aGivenAccountSignsInAndShowsItsDevicesAnotherIsRefused() throws Exception {
        CloudIdService.Account account = new CloudIdService.Account();
        account.email = "ann@example.com";
        account.password = "cloud-pw";
        account.displayName = "Ann";
        CloudIdService.Device device = new CloudIdService.Device();
        device.name = "Ann's NAS";
        device.host = "127.0.0.1";
        // The device's port is the fixture's, so the server entry it produces reaches the running
        // NAS.
        device.port = nas.port;
        account.devices.add(device);
        CloudIdService.addAccount(account);

        final QFileLogin list = Screens.startServerList();
        // The list is empty before sign-in, which shows that the device seen later comes from the
        // account.
        Screens.waitFor("the empty list", () -> Screens.names(list).isEmpty());
        // the settings screen's "sign in with cloud ID" row
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        settings.findViewById(com.zendavel.media.R.id.signin_qid).performClick();
        final Activity signIn = Screens.next(settings);
        assertTrue(signIn instanceof QidLoginActivity);

        // Only the email differs from the registered account, so the refusal depends on the email
        // alone.
        signIn(signIn, "bob@example.com", "cloud-pw");
        final TextView message = (TextView) signIn.findViewById(R.id.qbw_qid_message);
        // The result arrives asynchronously; a non-empty message marks the refusal.
        Screens.waitFor("the refusal", () -> message.getText().length() > 0);
        assertEquals(signIn.getString(R.string.qbw_qid_signin_failed), message.getText().toString());
        assertFalse(signIn.isFinishing());

        signIn(signIn, "ann@example.com", "cloud-pw");
        Screens.waitFor("the sign-in", signIn::isFinishing);
        // A freshly built list loads its servers after the sign-in, so it can show the account's
        // device.
        final QFileLogin again = Robolectric.buildActivity(QFileLogin.class).setup().get();
        Screens.waitFor("the account's device in the server list", () -> "Ann's NAS".equals(Screens.names(again)));

        // the settings list the account; its page lists the devices
        settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        settings.findViewById(com.zendavel.media.R.id.qid_account_area).performClick();
        Activity detail = Screens.next(settings);
        // Each device is listed as "name (host)" followed by a newline.
        assertEquals("Ann's NAS (127.0.0.1)\n", ((TextView) detail.findViewById(R.id.qbw_qid_detail_devices)).getText().toString());
    }

    /**
     * Fills both fields and taps sign-in without waiting; callers wait for the outcome.
     */
    private static void signIn(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.qbw_qid_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.qbw_qid_password)).setText(password);
        signIn.findViewById(R.id.qbw_qid_signin).performClick();
    }
}
