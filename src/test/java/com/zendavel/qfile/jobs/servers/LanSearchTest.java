/*
 * Finds the NAS on the LAN and adds it as a server. The NAS is started directly, with HTTP and the
 * UDP search listener on free ports, and a system property aims the search controller at loopback.
 * The search screen must list exactly one server with the NAS hostname. Tapping it opens the edit
 * screen with the host filled in, and saving without logging in returns to a list that shows the
 * server with its port.
 */
package com.zendavel.qfile.jobs.servers;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.search.udpsearch.QCL_SearchController;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.searchlocalserverlist.SearchLocalServerList;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;

import stubs.nas.NasStandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {
    /**
     * Kept in a field so the cleanup can stop it.
     */
    private NasStandIn nas;

    @After
    public void stop() {
        // Clearing the property lets later tests search as they otherwise would.
        System.clearProperty(QCL_SearchController.TARGET_PROPERTY);
        nas.stop();
    }

    @Test
    public void theStandInIsFoundOnLoopbackAndAdded() throws Exception {
        nas = new NasStandIn(Files.createTempDirectory("nas").toFile(), NasFixture.USER, NasFixture.PASSWORD, new ArrayList<String>());
        // Port 0 lets the system pick a free port; the returned port is checked against the saved
        // server at the end.
        int port = nas.start(0);
        // the search goes to the stand-in's UDP port on loopback only, not to the broadcast addresses
        System.setProperty(QCL_SearchController.TARGET_PROPERTY, "127.0.0.1:" + nas.startLanSearch(0));

        QFileLogin list = Screens.startServerList();
        list.findViewById(R.id.qfa_button_search_server).performClick();
        final Activity search = Screens.next(list);
        final ListView found = (ListView) search.findViewById(R.id.AutoSearchedServerListView);
        // The adapter may be missing until the search finishes, so it is tested for null before
        // its count.
        Screens.waitFor("the found server", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        TextView name = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_name_autoscan);
        assertEquals(NasStandIn.HOSTNAME, name.getText().toString());

        // The row view is rebuilt from the adapter and clicked, as a tap on that row would be.
        found.getAdapter().getView(0, null, found).performClick();
        EditServer add = (EditServer) Screens.next(search);
        assertEquals("127.0.0.1", ((EditText) add.findViewById(R.id.server_host_edit)).getText().toString());
        ((EditText) add.findViewById(R.id.user_password_edit)).setText(NasFixture.PASSWORD);
        ((CompoundButton) add.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        // Turning off immediate login makes saving lead back to the server list instead of logging
        // in.
        Screens.done(add);
        final QFileLogin saved = (QFileLogin) Screens.next(add);
        Screens.waitFor("the added server", () -> NasStandIn.HOSTNAME.equals(Screens.names(saved)));
        // The saved port is a string, so the number is compared in that form.
        assertEquals(String.valueOf(port), ServerRuntimeDataManager.getServerController().getServerList().get(0).getPort());
    }
}
