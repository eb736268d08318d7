/*
 * Checks what the app shows about a file and a folder in two places. One is the details panel
 * opened by FileListScreen.info; the other is the FileDetail and FolderDetail screens opened as
 * the list adapter's info button opens them. It compares name, size, date and path text, and which
 * action buttons are visible. It also checks that FileDetail's rename opens a rename dialog and
 * FolderDetail's open lists the folder on the list screen. The item and index reach the detail
 * screens through CommonResource and the static setters of the detail classes.
 */
package com.zendavel.qfile.jobs.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.folderdetail.FolderDetail;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.zendavel.qfile.jobs.files.FileListScreen.detailAction;
import static com.zendavel.qfile.jobs.files.FileListScreen.info;
import static com.zendavel.qfile.jobs.files.FileListScreen.tap;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitFor;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void close() {
        FileListScreen.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Which of these actions the details show, as "+" (shown) or "-" per action. */
    private static String offered(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return s.toString();
    }

    /** Opens a detail activity as the list adapter's info button does, for the listed item with this name. */
    private static <T extends Activity> T openDetail(Class<T> type, NasFileListActivity screen, String name) {
        // Looks up the name in CommonResource's file list; the name must be listed, or get throws
        // once the index passes the end.
        int index = 0;
        while (!CommonResource.getFileList().get(index).getName().equals(name)) {
            index++;
        }
        FileItem item = CommonResource.getFileList().get(index);
        // The item and its index are set through static setters before the activity starts, since
        // the intent carries only the server and the session.
        if (type == FileDetail.class) {
            FileDetail.setListItemIndex(index);
            FileDetail.setFileItem(item);
        } else {
            FolderDetail.setListItemIndex(index);
            FolderDetail.setFileItem(item);
        }
        // The session passed is a QCL_Session constructed from CommonResource.selectedSession.
        Intent intent = new Intent(screen, type).putExtra("server", screen.getServer())
                .putExtra("session", new QCL_Session(CommonResource.selectedSession));
        return FileListScreen.start(type, intent);
    }

    @Test
    public void showsSizeDatesPathAndTheActionsOfFilesAndFolders() throws Exception {
        new File(nas.folder, "Public/docs").mkdirs();
        Files.write(new File(nas.folder, "Public/docs/x.bin").toPath(), new byte[1536]);
        // Two 1536-byte files make docs 3072 bytes, which shows as 3 KB.
        Files.write(new File(nas.folder, "Public/docs/y.bin").toPath(), new byte[1536]);
        File a = new File(nas.folder, "Public/a.txt");
        // 3000 / 1024 = 2.929..., shown as 2.93 KB.
        Files.write(a.toPath(), new byte[3000]);
        a.setLastModified(1000000000000L);
        // Formatted with this pattern in the default time zone, the form in which the modify date
        // is expected to appear.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1000000000000L));
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        waitForTitles(screen, "docs", "a.txt");

        // the details panel (FileDetailsFragment) of a file and of a folder
        info(screen, "a.txt");
        assertEquals("a.txt|2.93 KB|" + date + "|/Public", text(screen, R.id.file_name_text) + "|" + text(screen, R.id.file_size_text)
                + "|" + text(screen, R.id.modify_date_text) + "|" + text(screen, R.id.textView_Path));
        // For a.txt every listed file action is shown except unzip.
        assertEquals("++++++-+", offered(screen, R.id.file_downloadButton, R.id.file_renameButton, R.id.file_copyButton,
                R.id.file_moveButton, R.id.file_deleteButton, R.id.file_zipButton, R.id.file_unzipButton, R.id.file_sharelinkButton));
        info(screen, "docs");
        // The folder size appears later than the other fields, so the test waits until it reads 3
        // KB.
        waitFor(() -> text(screen, R.id.file_size_text).equals("3 KB"));
        assertEquals("docs|/Public", text(screen, R.id.file_name_text) + "|" + text(screen, R.id.textView_Path));
        // For a folder every listed action is shown except recover.
        assertEquals("+++++++-", offered(screen, R.id.folder_openButton, R.id.folder_renameButton, R.id.folder_copyButton,
                R.id.folder_moveButton, R.id.folder_deleteButton, R.id.folder_zipButton, R.id.folder_downloadButton, R.id.folder_recoverButton));

        // the detail screens: FileDetail's rename and FolderDetail's open act on the list
        FileDetail file = openDetail(FileDetail.class, screen, "a.txt");
        assertEquals("a.txt|2.93 KB|" + date + "|/Public", text(file, R.id.file_name_text) + "|" + text(file, R.id.file_size_text)
                + "|" + text(file, R.id.modify_date_text) + "|" + text(file, R.id.textView_Path));
        file.findViewById(R.id.renameButton).performClick();
        // Runs the main-looper work posted by the click, so the dialog exists before
        // getLatestAlertDialog.
        ShadowLooper.idleMainLooper();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the string resource, not with fixed text.
        assertEquals(screen.getString(R.string.rename), shadowOf(rename).getTitle().toString());
        rename.dismiss();
        FolderDetail folder = openDetail(FolderDetail.class, screen, "docs");
        waitFor(() -> text(folder, R.id.file_size_text).equals("3 KB"));
        assertEquals("docs|/Public", text(folder, R.id.file_name_text) + "|" + text(folder, R.id.textView_Path));
        folder.findViewById(R.id.openButton).performClick();
        // FolderDetail's open acts on the list screen, which now lists the contents of docs.
        waitForTitles(screen, "x.bin", "y.bin");
    }
}
