/*
 * Compresses a folder and extracts the archive through the details panel, ZipSettingsActivity and
 * UnzipSettingsActivity, checking the archive's entries on disk with java.util.zip and browsing
 * the extracted tree in the list. Each settings screen is started from the intent the file list
 * queued after the detail action, and both jobs run in the background, so results are polled.
 */
package com.zendavel.qfile.jobs.files;

import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.zendavel.qfile.jobs.files.FileListScreen.detailAction;
import static com.zendavel.qfile.jobs.files.FileListScreen.info;
import static com.zendavel.qfile.jobs.files.FileListScreen.tap;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitFor;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void close() {
        FileListScreen.close();
    }

    @Test
    public void compressesAFolderAndExtractsTheArchive() throws Exception {
        new File(nas.folder, "Public/docs/sub").mkdirs();
        Files.write(new File(nas.folder, "Public/docs/a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(nas.folder, "Public/docs/sub/b.txt").toPath(), "bravo".getBytes());
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        waitForTitles(screen, "docs");

        info(screen, "docs");
        detailAction(screen, R.id.folder_zipButton);
        ZipSettingsActivity zip = FileListScreen.start(ZipSettingsActivity.class, shadowOf(screen).getNextStartedActivity());
        // The form offers the folder's own name as the archive name before it is changed to
        // backup.
        assertEquals("docs", ((TextView) zip.findViewById(R.id.CompressFilenameEditText)).getText().toString());
        ((TextView) zip.findViewById(R.id.CompressFilenameEditText)).setText("backup");
        zip.findViewById(R.id.ConfirmButton).performClick();
        // The settings screen finishes once confirmed; the archive itself is written later, hence
        // the second wait.
        waitFor(zip::isFinishing);
        File archive = new File(nas.folder, "Public/backup.zip");
        waitFor(archive::isFile);
        List<String> entries = new ArrayList<String>();
        try (ZipFile file = new ZipFile(archive)) {
            for (ZipEntry e : Collections.list(file.entries())) {
                entries.add(e.getName());
            }
        }
        // Sorted because the order of entries in the archive is not fixed; each name starts with
        // docs/, so the folder itself is archived, and directory entries end in a slash.
        Collections.sort(entries);
        assertEquals(Arrays.asList("docs/", "docs/a.txt", "docs/sub/", "docs/sub/b.txt"), entries);
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        // backup.zip only shows after a refresh, listed after the docs folder.
        waitForTitles(screen, "docs", "backup.zip");

        // out is created straight on disk, so the list needs a refresh to show it.
        new File(nas.folder, "Public/out").mkdirs();
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        waitForTitles(screen, "docs", "out", "backup.zip");
        info(screen, "backup.zip");
        detailAction(screen, R.id.file_unzipButton);
        UnzipSettingsActivity unzip = FileListScreen.start(UnzipSettingsActivity.class, shadowOf(screen).getNextStartedActivity());
        ((TextView) unzip.findViewById(R.id.qfa_unzip_dest_path)).setText("/Public/out");
        unzip.findViewById(R.id.qfa_unzip_confirm).performClick();
        // The deepest extracted file is waited for, and by then the unzip screen must already be
        // finishing.
        waitFor(() -> new File(nas.folder, "Public/out/docs/sub/b.txt").isFile());
        assertTrue(unzip.isFinishing());
        tap(screen, "out");
        // The archive keeps its top folder, so out holds docs, with sub listed before a.txt.
        waitForTitles(screen, "docs");
        tap(screen, "docs");
        waitForTitles(screen, "sub", "a.txt");
    }
}
