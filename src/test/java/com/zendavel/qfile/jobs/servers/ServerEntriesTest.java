package com.zendavel.qfile.jobs.servers;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerEntriesTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void addEditDeleteByHandAndKeepTheListOverARestart() throws Exception {
        Screens.bindServices();
        final QFileLogin list = Screens.startServerList();
        Screens.waitFor("the empty list", () -> Screens.names(list).isEmpty());
        list.findViewById(R.id.qfa_button_add_server).performClick();
        final EditServer add = (EditServer) Screens.next(list);

        // no host: refused with the code's message, nothing saved
        Screens.done(add);
        assertEquals(add.getString(R.string.noServerHost) + "\n", Screens.dialogMessage());

        // no name: the code names the server after its host; its own port is typed in the advanced part with
        // auto port off (auto port keeps the port field disabled), and "login immediately" is off
        text(add, R.id.server_host_edit, "127.0.0.1");
        ((CompoundButton) add.findViewById(R.id.safe_connection_checkbox)).setChecked(false);
        add.findViewById(R.id.button_goto_advanced).performClick();
        add.findViewById(R.id.autoport_checkbox).performClick();
        text(add, R.id.port_simple, String.valueOf(nas.port));
        text(add, R.id.user_name_edit, NasFixture.USER);
        text(add, R.id.user_password_edit, NasFixture.PASSWORD);
        ((CompoundButton) add.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        Screens.done(add);
        final QFileLogin saved = (QFileLogin) Screens.next(add);
        Screens.waitFor("the list with the server", () -> "127.0.0.1".equals(Screens.names(saved)));

        // edit: the list's edit mode, the row's edit button; the form shows the saved port, only the name changes,
        // and "login immediately" logs in with the port kept, which opens the shares
        shadowOf(saved).clickMenuItem(3);
        ListView rows = (ListView) saved.findViewById(R.id.qfa_server_list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.qfa_server_edit).performClick();
        final EditServer edit = (EditServer) Screens.next(saved);
        assertEquals(String.valueOf(nas.port), ((EditText) edit.findViewById(R.id.port_simple)).getText().toString());
        text(edit, R.id.server_name_edit, "Stand-in");
        ((CompoundButton) edit.findViewById(R.id.checkBox_LoginImmediately)).setChecked(true);
        edit.findViewById(R.id.doneButton).performClick();
        assertTrue(Screens.next(edit) instanceof NasFileListActivity);

        // a restart: a new controller and a new list read the device's database
        ServerRuntimeDataManager.setServerController(null);
        final QFileLogin restarted = Robolectric.buildActivity(QFileLogin.class).setup().get();
        Screens.waitFor("the list after a restart", () -> "Stand-in".equals(Screens.names(restarted)));
        QCL_Server entry = ServerRuntimeDataManager.getServerController().getServerList().get(0);
        assertEquals("127.0.0.1:" + nas.port + " ssl 0 admin/secret", entry.getHost() + ":" + entry.getPort() + " ssl "
                + entry.getSSL() + " " + entry.getUsername() + "/" + entry.getPassword());

        // delete: a long press on the row and the confirmation
        rows = (ListView) restarted.findViewById(R.id.qfa_server_list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the empty list", () -> Screens.names(restarted).isEmpty());
        ServerRuntimeDataManager.setServerController(null);
        final QFileLogin again = Robolectric.buildActivity(QFileLogin.class).setup().get();
        Screens.waitFor("no server after a restart", () -> ((ListView) again.findViewById(R.id.qfa_server_list)).getAdapter() != null);
        assertEquals("", Screens.names(again));
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
