/*
 * Tests downloading from the NasFixture server through the app's download service, and what the
 * download list, summary and download folder screens then show. Each test lists a server folder
 * with ListController, queues items as the file list would (queue, or addDownloadItem directly),
 * then polls an item's mTransferStatus with Rig.waitFor. startDownloads binds the services and
 * gives the device free space. Tests that queue downloads end with removeAllTasks on the shared
 * download service. The last two tests use only local files and openServerFolder to drive the
 * download folder screen.
 */
package com.zendavel.qfile.jobs.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.DownloadFolderActivityWithCom;
import com.zendavel.qfilehd.activity.transferstatus.DownloadCenter;
import com.zendavel.qfilehd.activity.transferstatus.TransferStatusSummary;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.service.DownloadDatabaseManager;
import com.zendavel.qfilehd.service.QfileDownloadTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void downloadsFilesListsThemAndDeletesThemLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        Files.write(new File(nas.folder, "Public/report.pdf").toPath(), data);
        Files.write(new File(nas.folder, "Public/gone.txt").toPath(), "soon gone".getBytes());
        // Services must be bound before queueing, because queue reaches the service through
        // CommonResource.
        String downloadPath = startDownloads();

        // queued as the file list does (processDownloadFile); gone.txt leaves the server after it was listed
        QCL_Session session = nas.login();
        final ArrayList<FileItem> files = ListController.getFileListInFolder(session, "/Public", app, 0, 100, null, true, 0, 0, null, false);
        // Deleting after the listing means gone.txt is queued with its listed size but cannot be
        // fetched.
        new File(nas.folder, "Public/gone.txt").delete();
        for (FileItem item : files) {
            queue(session, downloadPath, item);
        }
        // The statuses are checked by index in the listing order; each test waits for a specific
        // pair rather than a single end state.
        Rig.waitFor(() -> files.get(0).mTransferStatus == 3 && files.get(1).mTransferStatus == 2);
        // Same destination that queue set: the download folder, the server name, then the file
        // name.
        File local = new File(downloadPath + session.getServerName() + "/report.pdf");
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        // the download list: the failure with its reason, the finished file in full
        DownloadCenter center = Robolectric.buildActivity(DownloadCenter.class, new Intent().putExtra("server", nas.server())).setup().get();
        ListView list = center.findViewById(R.id.listView_commonlist);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += Rig.texts(list.getAdapter().getView(i, null, list)) + "\n";
        }
        // gone.txt shows 0 B received of the 9 B listed ("soon gone" is 9 bytes).
        assertTrue(rows, rows.contains("gone.txt|0 B|9 B|") && rows.contains("|Download failed, waiting to retry|"));
        // 300000 / 1024 = 292.97, shown as both received and total.
        assertTrue(rows, rows.contains("report.pdf|292.97 KB|292.97 KB|") && rows.contains("|Downloaded|"));

        // the summary counts the one unfinished download
        TransferStatusSummary summary = Robolectric.buildActivity(TransferStatusSummary.class, new Intent()).setup().get();
        // Lets delayed main-thread work run for one second before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View row = summary.findViewById(R.id.include_summary_info_download);
        assertEquals("1", ((TextView) row.findViewById(R.id.textView_IncompleteCount)).getText().toString());

        // the download folder lists the file; its details delete it
        DownloadFolderActivityWithCom folder = Robolectric.buildActivity(DownloadFolderActivityWithCom.class,
                new Intent().putExtra("server", nas.server())).setup().get();
        final View root = folder.getWindow().getDecorView();
        // The first level of the download folder lists one folder per server; the test waits for
        // this one and opens it.
        Rig.waitFor(() -> Rig.titles(root).contains(session.getServerName()));
        Rig.items(root).get(0).itemView.performClick();
        // beside it only the partial file that a retry of gone.txt resumes from
        Rig.waitFor(() -> Rig.titles(root).equals(Arrays.asList("gone.txt.download", "report.pdf")));
        // a tap opens the file in another app, by its type
        Rig.items(root).get(1).itemView.performClick();
        Intent view = shadowOf(folder).getNextStartedActivity();
        // The view intent must point at the downloaded file itself and carry the PDF type taken
        // from its extension.
        assertEquals(local.getPath() + "|application/pdf", QCL_Uri.getPath(view.getData()) + "|" + view.getType());
        for (QBU_GraphViewHolder holder : Rig.items(root)) {
            if (holder.titleView.getText().toString().equals("report.pdf")) {
                // Only the report.pdf row's info button is clicked, opening the details that hold
                // the delete button.
                holder.infoView.performClick();
            }
        }
        folder.findViewById(R.id.file_deleteButton).performClick();
        // Running the looper lets the confirmation dialog be shown before the test reads the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rig.waitFor(() -> !Rig.titles(root).contains("report.pdf"));
        assertFalse(local.exists());
        // The download service is shared through CommonResource, so queued tasks would otherwise
        // carry over to later tests.
        CommonResource.getDownloadService().removeAllTasks();
    }

    @Test
    public void cutShortDownloadKeepsTheLocalFileItWouldOverwrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(nas.folder, "Public/gone.txt").toPath(), "soon gone".getBytes());
        String downloadPath = startDownloads();

        // the user's own gone.txt is already in the download folder; the server copy shrinks after listing
        QCL_Session session = nas.login();
        ArrayList<FileItem> files = ListController.getFileListInFolder(session, "/Public", app, 0, 100, null, true, 0, 0, null, false);
        // The server copy drops from 9 to 4 bytes after listing, so the transfer ends short of the
        // listed size.
        Files.write(new File(nas.folder, "Public/gone.txt").toPath(), "soon".getBytes());
        File local = new File(downloadPath + session.getServerName() + "/gone.txt");
        local.getParentFile().mkdirs();
        // The user's own file already sits where the download would write.
        Files.write(local.toPath(), "my copy".getBytes());
        final FileItem item = named(files, "gone.txt");
        queue(session, downloadPath, item);
        Rig.waitFor(() -> item.mTransferStatus == 3);
        // The cut-short download must leave the existing contents, "my copy", unchanged.
        assertEquals("my copy", new String(Files.readAllBytes(local.toPath())));
        CommonResource.getDownloadService().removeAllTasks();
    }

    @Test
    public void fileWithATimeInAnotherFormatEndsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(nas.folder, "Public/notes.txt").toPath(), "notes".getBytes());
        String downloadPath = startDownloads();

        // a server that writes its dates day first
        QCL_Session session = nas.login();
        ArrayList<FileItem> files = ListController.getFileListInFolder(session, "/Public", app, 0, 100, null, true, 0, 0, null, false);
        final FileItem item = named(files, "notes.txt");
        // A day-first time replaces the one the listing gave, so the task must cope with a format
        // it may not parse.
        item.setTime("02.01.2024 10:00");
        queue(session, downloadPath, item);
        // The wait stops at either status 2 or 3, so the assertion below fails at once instead of
        // timing out on a 3.
        Rig.waitFor(() -> item.mTransferStatus == 2 || item.mTransferStatus == 3);
        assertEquals(2, item.mTransferStatus);
        assertEquals("notes", new String(Files.readAllBytes(new File(downloadPath + session.getServerName() + "/notes.txt").toPath())));
        CommonResource.getDownloadService().removeAllTasks();
    }

    @Test
    public void storesBothQueuedFilesOfOneNameFromTwoServerFoldersForTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(nas.folder, "Public/old").mkdirs();
        Files.write(new File(nas.folder, "Public/notes.txt").toPath(), "new notes".getBytes());
        Files.write(new File(nas.folder, "Public/old/notes.txt").toPath(), "old notes".getBytes());
        String downloadPath = startDownloads();

        // notes.txt queued from /Public, then the one of the same name from /Public/old
        QCL_Session session = nas.login();
        FileItem first = named(ListController.getFileListInFolder(session, "/Public", app, 0, 100, null, true, 0, 0, null, false), "notes.txt");
        FileItem second = named(ListController.getFileListInFolder(session, "/Public/old", app, 0, 100, null, true, 0, 0, null, false), "notes.txt");
        queue(session, downloadPath, first);
        // The second file is queued with /Public/old as its folders; queue() would give it
        // /Public.
        second.setDownloadDestPath(downloadPath + session.getServerName() + "/");
        CommonResource.getDownloadService().addDownloadItem(nas.server(), second, "/Public/old", "/Public/old", true);
        final FileItem[] items = {first, second};
        // Each file must settle at status 2 or 6 before the stored queue is read.
        Rig.waitFor(() -> (items[0].mTransferStatus == 2 || items[0].mTransferStatus == 6)
                && (items[1].mTransferStatus == 2 || items[1].mTransferStatus == 6));

        // the queue that the service reloads at its next start (its INIT reads queryAll): both files, each from its folder
        DownloadDatabaseManager db = new DownloadDatabaseManager(app);
        List<String> folders = new ArrayList<String>();
        for (QfileDownloadTask task : db.queryAll(app)) {
            folders.add(task.getFileItem().getPath());
        }
        db.close();
        // The order in the database is not checked, only that both folders are present.
        Collections.sort(folders);
        assertEquals(Arrays.asList("/Public", "/Public/old"), folders);
        CommonResource.getDownloadService().removeAllTasks();
    }

    @Test
    public void copyButtonOnAFilePickedInTheDownloadFolderDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServices.bind();
        // The file is written directly into the server's download folder; no download takes place.
        File local = new File(SystemConfig.getDownloadPath(app) + nas.login().getServerName() + "/report.pdf");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "report".getBytes());
        DownloadFolderActivityWithCom folder = openServerFolder("report.pdf");
        final View root = folder.getWindow().getDecorView();
        // a long press starts picking, a tap ticks the file, then the copy button of the multi bar
        Rig.items(root).get(0).itemView.performLongClick();
        Rig.items(root).get(0).itemView.performClick();
        folder.findViewById(R.id.multiCopy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy must not delete the file or end the screen.
        assertTrue(local.exists() && !folder.isFinishing());
    }

    @Test
    public void filterInTheDownloadFolderListsOnlyTheMatchingFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServices.bind();
        File dir = new File(SystemConfig.getDownloadPath(app) + nas.login().getServerName());
        dir.mkdirs();
        Files.write(new File(dir, "Report.pdf").toPath(), "report".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes());
        DownloadFolderActivityWithCom folder = openServerFolder("notes.txt", "Report.pdf");
        final View root = folder.getWindow().getDecorView();
        // the search button opens the filter bar; part of one name, in other case, then the filter button
        folder.findViewById(R.id.searchButton).performClick();
        ((EditText) folder.findViewById(R.id.filter_edit)).setText("repo");
        folder.findViewById(R.id.filter_button).performClick();
        Rig.waitFor(() -> Rig.titles(root).equals(Arrays.asList("Report.pdf")));
    }

    /** The download folder screen, with the server's folder tapped open once it lists these names. */
    private DownloadFolderActivityWithCom openServerFolder(String... names) throws Exception {
        DownloadFolderActivityWithCom folder = Robolectric.buildActivity(DownloadFolderActivityWithCom.class,
                new Intent().putExtra("server", nas.server())).setup().get();
        final View root = folder.getWindow().getDecorView();
        // The first level must show just the one server folder before it is tapped.
        Rig.waitFor(() -> Rig.titles(root).size() == 1);
        Rig.items(root).get(0).itemView.performClick();
        // The names must match exactly and in the given order, so callers pass them sorted as the
        // screen lists them.
        Rig.waitFor(() -> Rig.titles(root).equals(Arrays.asList(names)));
        return folder;
    }

    /** The app's services bound as at its start, with room on the device; gives the download folder. */
    private static String startDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        AppServices.bind();
        CommonResource.bindToDownloadService(app);
        // Running the looper lets the service connection finish before anything is queued.
        shadowOf(Looper.getMainLooper()).idle();
        String downloadPath = SystemConfig.getDownloadPath(app);
        // ShadowStatFs reports 100000 blocks with 50000 free and available for this path, so space
        // checks before a download pass.
        ShadowStatFs.registerStats(new File(downloadPath), 100000, 50000, 50000);
        return downloadPath;
    }

    /** Queues a listed file as the file list does (processDownloadFile). */
    private void queue(QCL_Session session, String downloadPath, FileItem item) {
        // The destination ends in "/" so the service can append the file name.
        item.setDownloadDestPath(downloadPath + session.getServerName() + "/");
        // Both folder arguments are /Public, so queue() only fits files listed in /Public.
        CommonResource.getDownloadService().addDownloadItem(nas.server(), item, "/Public", "/Public", true);
    }

    private static FileItem named(ArrayList<FileItem> files, String name) {
        for (FileItem item : files) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError(name + " not listed");
    }
}
