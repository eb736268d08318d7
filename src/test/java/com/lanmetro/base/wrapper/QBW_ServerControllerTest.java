/*
 * Checks that the saved server list outlives each QBW_ServerController: every new controller built
 * on the same Context reads what an earlier one wrote, so a fresh instance acts as a restart. The
 * test adds a server, then edits it, marks it as the Qsync server and deletes it, and after each
 * change checks the result through a new controller.
 */
package com.lanmetro.base.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved server list: what one controller saves, another (a restart) loads. */
@RunWith(RobolectricTestRunner.class)
public class QBW_ServerControllerTest {

    @Test
    public void serverListIsSavedAndLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        QCL_Server server = new QCL_Server();
        server.setName("office");
        server.setHost("192.168.0.2");
        server.setPort("8080");
        server.setUsername("admin");
        new QBW_ServerController(context).newServer(server);

        // The server was added without a unique ID, so its ID is read back as the latest one.
        QBW_ServerController reloaded = new QBW_ServerController(context);
        String id = reloaded.getLatestServerUniqueID();
        assertEquals(1, reloaded.getServerList().size());
        assertEquals("192.168.0.2", reloaded.getServer(id).getHost());

        QCL_Server edited = reloaded.getServer(id);
        edited.setName("home");
        assertTrue(reloaded.updateServer(id, edited));
        // updateServer reports false for an ID that is not in the list.
        assertFalse(reloaded.updateServer("no-such-id", edited));
        // A fresh controller is used so the rename is seen as stored, not only in the memory of
        // reloaded.
        assertEquals("home", new QBW_ServerController(context).getServer(id).getName());

        reloaded.setQsyncServerByServerID(id);
        // The chosen server is read back with its new name, so the choice is stored by ID and
        // follows the edited entry.
        assertEquals("home", new QBW_ServerController(context).getQsyncServer().getName());

        assertTrue(reloaded.deleteServer(id));
        // After the delete, a fresh controller finds no server for the ID and an empty list.
        assertNull(new QBW_ServerController(context).getServer(id));
        assertTrue(new QBW_ServerController(context).getServerList().isEmpty());
    }
}
