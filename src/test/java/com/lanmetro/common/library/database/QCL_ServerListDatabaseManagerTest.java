/*
 * Round-trips QCL_Server records through the server list database. Two rows are inserted and one
 * is read back field by field. The test then updates a row, inserts again under an existing ID and
 * deletes, checking the row count after each change.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class QCL_ServerListDatabaseManagerTest {

    /**
     * Fills every field the test reads back, so a column that is not stored or not restored shows
     * up as a mismatch; only the ID and name vary between calls.
     */
    private static QCL_Server server(String id, String name) {
        QCL_Server s = new QCL_Server();
        s.setUniqueID(id);
        s.setName(name);
        s.setHost("192.168.1.10");
        s.setPort("8080");
        s.setSSL("1");
        s.setUsername("admin");
        s.setPassword("secret");
        s.setRememberPassword("1");
        HashMap<String, String> ips = new HashMap<String, String>();
        ips.put("10.0.0.2", "10.0.0.2");
        s.setLocalIP(ips);
        s.setDdnsListString("a.example.org,b.example.org");
        s.setInternalHttpsPort(443);
        s.setEnableAutoUpload(true);
        s.setPhotoAutoUploadAllPath("/home/Camera Uploads", "Home/Camera Uploads");
        return s;
    }

    @Test
    public void savedServersLoadBackNewestFirstAndCanBeUpdatedAndDeleted() {
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(RuntimeEnvironment.getApplication());
        // The test treats -1 from insert as a failed write.
        assertTrue(db.insert(server("id-1", "first")) != -1);
        assertTrue(db.insert(server("id-2", "second")) != -1);

        QCL_Server loaded = db.query("id-1");
        assertEquals("first", loaded.getName());
        assertEquals("8080", loaded.getPort());
        // SSL is saved as the string "1" and comes back as isSSL() true.
        assertTrue(loaded.isSSL());
        assertEquals("secret", loaded.getPassword());
        assertEquals("1", loaded.getDoRememberPassword());
        assertEquals("10.0.0.2", loaded.getLocalIP().get("10.0.0.2"));
        assertEquals(2, loaded.getDdnsList().size());
        assertEquals(443, loaded.getInternalHttpsPort());
        assertTrue(loaded.isEnableAutoUpload());
        // Of the two auto-upload paths set above, only the display path is checked.
        assertEquals("Home/Camera Uploads", loaded.getPhotoAutoUploadDisplayPath());

        QCL_Server changed = server("id-1", "renamed");
        // The update is expected to change exactly one row, the one with ID id-1.
        assertEquals(1, db.update(changed, true));
        ArrayList<QCL_Server> all = db.queryAll();
        assertEquals(2, all.size());
        // After the update, queryAll is expected to list id-1 first, even though id-2 was inserted
        // after it.
        assertEquals("renamed", all.get(0).getName());

        // saving a server again under the same id replaces its row
        db.insert(server("id-2", "again"));
        // Two rows, not three, shows the second id-2 insert did not add a row.
        assertEquals(2, db.getCount());

        // One row is removed; the deleted ID then queries as null and one row remains.
        assertEquals(1, db.delete("id-2"));
        assertNull(db.query("id-2"));
        assertEquals(1, db.queryAll().size());
        db.close();
    }
}
