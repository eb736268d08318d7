/*
 * Saves three servers and taps each one from the list: one with nothing listening on its port, one
 * with a wrong password, and the NAS fixture itself. The first shows a connection-failed toast.
 * The second shows a credentials toast and opens the edit screen, while the list stays open. The
 * third opens the file list, which must show the two root shares in order.
 */
package com.zendavel.qfile.jobs.servers;

import android.app.Activity;
import android.widget.ListView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void rightPasswordOpensTheRootFoldersWrongOneOrNoServerShowsItsError() throws Exception {
        // Together with Public, this gives the two root shares expected at the end.
        new File(nas.folder, "Multimedia").mkdirs();
        // Lets the app's service bindings return real binders during login.
        Screens.bindServices();
        QCL_Server wrong = nas.server();
        wrong.setName("Wrong");
        wrong.setPassword("not-" + NasFixture.PASSWORD);
        QCL_Server silent = nas.server();
        silent.setName("Silent");
        // The socket only reserves a free port and closes at once, so nothing is listening there
        // when the server is tapped.
        try (ServerSocket free = new ServerSocket(0)) {
            silent.setPort(String.valueOf(free.getLocalPort()));
        }
        QBW_ServerController saved = new QBW_ServerController(RuntimeEnvironment.getApplication());
        for (QCL_Server server : new QCL_Server[]{silent, wrong, nas.server()}) {
            saved.newServer(server);
        }
        final QFileLogin list = Screens.startServerList();
        // The list shows the servers in the reverse of their saving order, so row 0 is the NAS,
        // row 1 Wrong and row 2 Silent.
        Screens.waitFor("the saved servers", () -> Screens.names(list).equals("NAS,Wrong,Silent"));

        tap(list, 2);
        Screens.waitFor("the connection error", () -> list.getString(R.string.str_connection_failed).equals(Screens.toast()));

        tap(list, 1);
        Screens.waitFor("the login error", () -> list.getString(
                R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid).equals(Screens.toast()));
        // The failed login starts the edit screen for that server.
        Activity settings = Screens.next(list);
        assertTrue(settings instanceof EditServer);
        assertFalse(list.isFinishing());

        tap(list, 0);
        final Activity files = Screens.next(list);
        assertTrue(files instanceof NasFileListActivity);
        // The titles are read only after both shares have loaded, so the order check sees the
        // complete list.
        Screens.waitFor("the shares", () -> Screens.titles(files).size() == 2);
        assertEquals(Arrays.asList("Multimedia", "Public"), Screens.titles(files));
    }

    /**
     * Builds the row's view from the adapter and clicks it; rows are indexed as the list shows
     * them.
     */
    private static void tap(QFileLogin list, int row) {
        ListView rows = (ListView) list.findViewById(R.id.qfa_server_list);
        rows.getAdapter().getView(row, null, rows).performClick();
    }
}
