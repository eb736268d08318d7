/*
 * Backs up and restores contacts through a drive served by TogoStandIn on top of the NAS fixture,
 * with the device's address book answered by the Contacts provider below. The test fills the
 * provider with two cards, reaches the backup screen through AppStart and the file list's menu,
 * and backs them up to Qsync/Phonebook in the NAS folder. It then removes one card and checks that
 * the restore offers a vCard holding only that contact. The drive started in the test is stopped
 * after it by stop.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.TOGODrive.initializepage.InitializePageActivity;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackupList;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackupSetting;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.togo.TogoStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {
    @Rule
    public NasFixture nas = new NasFixture();
    /**
     * Created inside the test and stopped by stop after each test.
     */
    private TogoStandIn drive;

    @After
    public void stop() {
        drive.stop();
    }

    /** The device's address book: lookup key to vCard. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates share one map, and
         * insertion order keeps rows in the order the cards were put. Because static state
         * outlives a single test, the test clears it before filling it.
         */
        static final Map<String, String> cards = new LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A phone-lookup URI filters by number: a card matches when it contains ':' + the last
            // path segment + CRLF, e.g. a lookup of 0922222222 matches Bob's
            // "TEL;CELL:0922222222\r\n" line. Any other URI lists every card.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            // Both columns are filled with the card's key, so each row's display name equals its
            // lookup key (ann, bob).
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (Map.Entry<String, String> card : cards.entrySet()) {
                if (!lookup || card.getValue().contains(":" + uri.getLastPathSegment() + "\r\n")) cursor.addRow(new Object[]{card.getKey(), card.getKey()});
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                // Each open writes the card for the URI's last segment, its lookup key, to a new
                // temp file; a key not in the map makes cards.get return null, and the resulting
                // exception is rethrown as IllegalStateException.
                File f = File.createTempFile("card", ".vcf");
                Files.write(f.toPath(), cards.get(uri.getLastPathSegment()).getBytes("UTF-8"));
                // closing a real descriptor needs java.io opened to Robolectric; the file is only read
                ParcelFileDescriptor pfd = new ParcelFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY)) {
                    @Override public void close() { }
                };
                // The descriptor spans the whole temp file, from offset 0 to its length.
                return new AssetFileDescriptor(pfd, 0, f.length());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String card(String name, String tel) {
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + ";;;;\r\nFN:" + name + "\r\nTEL;CELL:" + tel + "\r\nEND:VCARD\r\n";
    }

    @Test
    public void contactsAreBackedUpAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries and card
        // reads to the Contacts provider above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Contacts.cards.clear();
        Contacts.cards.put("ann", card("Ann", "0911111111"));
        Contacts.cards.put("bob", card("Bob", "0922222222"));
        // The backup is checked in Qsync/Phonebook below, so Qsync is made in the NAS folder
        // before the app starts.
        new File(nas.folder, "Qsync").mkdirs();
        File folder = Files.createTempDirectory("togo").toFile();
        drive = new TogoStandIn(folder, TogoDriveTest.MAC, "1.0.0", Collections.emptyMap());
        // The server list starts with one entry: the NAS server turned into a drive entry by
        // TogoDriveTest.asDrive, given what drive.start(0) returns.
        QFileLogin servers = AppStart.serverList(TogoDriveTest.asDrive(nas.server(), drive.start(0)));

        // the drive's Wi-Fi is open: the app asks for a key first, which the user leaves for now
        NasFileListActivity fileList = AppStart.logIn(servers);
        // Logging in to the drive starts the initialize page, and backing out of it leaves the
        // file list for the menu to open from.
        Activity page = AppStart.next().get();
        assertTrue(page instanceof InitializePageActivity);
        page.onBackPressed();
        Activity setting = AppStart.menu(fileList, R.string.contacts_menu).get();
        assertTrue(setting instanceof ContactsBackupSetting);
        setting.findViewById(R.id.contacts_backup_button).performClick();
        // The dialog that the backup button shows is answered with its negative button; the
        // last-backup label changing from its earlier text is then taken as the sign that the
        // backup ended.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView last = (TextView) setting.findViewById(R.id.last_backup_time);
        String never = last.getText().toString();
        waitFor(() -> !never.equals(last.getText().toString()));
        File phonebook = new File(nas.folder, "Qsync/Phonebook");
        // Exactly one backup file is expected, and it holds both cards.
        assertEquals(1, phonebook.list().length);
        String saved = new String(Files.readAllBytes(phonebook.listFiles()[0].toPath()), "UTF-8");
        assertTrue(saved.contains("FN:Ann") && saved.contains("FN:Bob"));

        // Bob is gone from the device; the restore offers only him
        Contacts.cards.remove("bob");
        setting.findViewById(R.id.contacts_restore_button).performClick();
        // The intent that the restore button starts is built into the backup list activity by
        // hand.
        Activity list = Robolectric.buildActivity(ContactsBackupList.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView files = (ListView) list.findViewById(R.id.MediaCenterListView);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        shadowOf(files).performItemClick(0);
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. Intents that are not
        // ACTION_VIEW are consumed, and polling goes on.
        waitFor(() -> (view[0] = shadowOf(list).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("text/x-vcard", view[0].getType());
        // The \A delimiter makes the scanner return the whole stream as one token.
        String offered = new java.util.Scanner(app.getContentResolver().openInputStream(view[0].getData()), "UTF-8").useDelimiter("\\A").next();
        assertTrue(offered.contains("FN:Bob") && !offered.contains("FN:Ann"));
    }

    interface Check { boolean ok() throws Exception; }

    /**
     * Checks the condition before each idle and fails with "timed out" once 10 s have passed,
     * polling every 50 ms.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
