/*
 * Drives the file list through copy, move, new folder, rename, delete and recover, checking both
 * the rows the list shows and the files under nas.folder on disk. Each test opens the list with
 * FileListScreen.open, taps into Public, then opens an item's details with info and fires one
 * action with detailAction. Dialogs are answered through Robolectric's latest AlertDialog (answer,
 * message), and copy or move targets are picked in UploadFolderSelector by chooseFolder. The
 * @After close must run after every test, because FileListScreen keeps the activities it started
 * in one static list shared by all tests.
 */
package com.zendavel.qfile.jobs.files;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.zendavel.qfile.jobs.files.FileListScreen.detailAction;
import static com.zendavel.qfile.jobs.files.FileListScreen.info;
import static com.zendavel.qfile.jobs.files.FileListScreen.tap;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    /**
     * The rule provides nas.folder, the local directory whose Public subfolder the list shows, so
     * tests create files there before opening the list and check results there directly.
     */
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void close() {
        // JUnit runs this after each test, passed or failed, so no started activity carries over
        // into the next test.
        FileListScreen.close();
    }

    /** Types the name into the dialog's field and confirms. */
    private static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // getView returns the custom view set on the dialog, which for the name prompts is the
        // EditText; the cast fails if the latest dialog has a different view.
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(name);
        // The main looper is idled after the tap so that whatever the app posts in reply (a new
        // listing, an error dialog, a toast) has run before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message() {
        // Reads the most recent dialog, so it has to be called right after the action whose error
        // dialog is expected.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** In the folder selector that the action opened, ticks the folder, confirms and answers "overwrite". */
    private static Intent chooseFolder(NasFileListActivity screen, String folder) throws Exception {
        // getNextStartedActivity removes the intent from the list activity's queue, so each
        // action's selector intent is read exactly once.
        UploadFolderSelector selector = FileListScreen.start(UploadFolderSelector.class, shadowOf(screen).getNextStartedActivity());
        // each listing sets the content view anew
        FileListScreen.waitFor(() -> ((ListView) selector.findViewById(R.id.UploadFolderListView)).getCount() > 0);
        ListView list = (ListView) selector.findViewById(R.id.UploadFolderListView);
        // populateItems makes the ListView create its rows without a real layout pass, so
        // getChildAt can reach them.
        shadowOf(list).populateItems();
        // Every row whose title equals folder gets its checkbox tapped; if no row matches, nothing
        // is ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.ItemTitle)).getText().toString().equals(folder)) {
                list.getChildAt(i).findViewById(R.id.multiSelect_cb).performClick();
            }
        }
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
        // Confirming opens a dialog whose view holds, as its first child, the list of rules for
        // names that already exist; position 0 of that list is tapped.
        AlertDialog policy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rules = (ListView) ((ViewGroup) shadowOf(policy).getView()).getChildAt(0);
        shadowOf(rules).populateItems();
        shadowOf(rules).performItemClick(0);
        // The intent read after the selector finishes is the task page it opened, which the first
        // test later starts.
        FileListScreen.waitFor(selector::isFinishing);
        return shadowOf(selector).getNextStartedActivity();
    }

    private static List<String> last(List<String> list, int n) {
        // Returns the last n items, or all of them when there are fewer; for example size 5 and n
        // 2 give subList(3, 5), size 1 and n 2 give subList(0, 1).
        return list.subList(Math.max(0, list.size() - n), list.size());
    }

    @Test
    public void copiesAndMovesToAChosenFolderWithTasksThatShowAndCancel() throws Exception {
        new File(nas.folder, "Public/docs").mkdirs();
        Files.write(new File(nas.folder, "Public/a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(nas.folder, "Public/b.txt").toPath(), "bravo".getBytes());
        File pipe = new File(nas.folder, "Public/pipe");
        // mkfifo creates a named pipe, so a copy of "pipe" blocks reading its source until the
        // test writes into it, keeping that task in the copying state; the assertion fails if
        // mkfifo exits with an error.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        // Folders are listed before files, and the pipe shows up as an ordinary item.
        waitForTitles(screen, "docs", "a.txt", "b.txt", "pipe");

        info(screen, "a.txt");
        detailAction(screen, R.id.file_copyButton);
        // The task page intent from this first copy is kept for the check further down.
        Intent tasks = chooseFolder(screen, "docs");
        // Copies run in the background, so the result is polled on disk rather than checked once.
        FileListScreen.waitFor(() -> new File(nas.folder, "Public/docs/a.txt").isFile());
        info(screen, "b.txt");
        detailAction(screen, R.id.file_moveButton);
        chooseFolder(screen, "docs");
        FileListScreen.waitFor(() -> new File(nas.folder, "Public/docs/b.txt").isFile() && !new File(nas.folder, "Public/b.txt").exists());
        // The list is reloaded through its refresh button before checking that the moved b.txt has
        // left Public.
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        waitForTitles(screen, "docs", "a.txt", "pipe");
        tap(screen, "docs");
        waitForTitles(screen, "a.txt", "b.txt");

        // the task page that the selector opens shows both tasks done
        QfileBackgroundTaskActivity page = FileListScreen.start(QfileBackgroundTaskActivity.class, tasks);
        String done = page.getString(R.string.str_message_succeeded);
        // Only the last two status rows, the copy and the move, are compared, so earlier rows on
        // the page don't matter.
        FileListScreen.waitFor(() -> last(FileListScreen.texts(page, R.id.qbu_ui_task_status), 2).equals(Arrays.asList(done, done)));

        // a copy still reading its source shows as copying and is cancelled from the task list
        screen.onBackPressed();
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        waitForTitles(screen, "docs", "a.txt", "pipe");
        info(screen, "pipe");
        detailAction(screen, R.id.file_copyButton);
        chooseFolder(screen, "docs");
        BackgroundTaskListActivity list = FileListScreen.start(BackgroundTaskListActivity.class, null);
        String copying = list.getString(R.string.str_copying);
        // The newest task is the last row; the wait ends once it reads as copying.
        FileListScreen.waitFor(() -> last(FileListScreen.texts(list, R.id.textView_Status), 1).equals(Arrays.asList(copying)));
        int rows = FileListScreen.texts(list, R.id.textView_Status).size();
        ListView taskList = (ListView) list.findViewById(R.id.listView_commonlist);
        // Row index rows - 1 is the pipe copy; getChildAt can reach it because texts laid the
        // screen out 20000 pixels tall, tall enough for every row.
        taskList.getChildAt(rows - 1).findViewById(R.id.imageview_Remove).performClick();
        FileListScreen.waitFor(() -> FileListScreen.texts(list, R.id.textView_Status).size() == rows - 1);
        // the stand-in stops reading the source at its next chunk and drops the partial copy
        try (FileOutputStream source = new FileOutputStream(pipe)) {
            // Writes up to 200 chunks of 64 KiB, 13,107,200 bytes in all; once the reading side
            // has closed the pipe a write throws IOException, so reaching fail means the copy kept
            // reading.
            for (int i = 0; i < 200; i++) {
                source.write(new byte[65536]);
            }
            fail("the copy went on after it was cancelled");
        } catch (IOException brokenPipe) {
            // The cancelled copy must leave no partial file in docs.
            assertFalse(new File(nas.folder, "Public/docs/pipe").exists());
        }
    }

    @Test
    public void createsRenamesDeletesAndRestoresRefusingEmptyAndClashingNames() throws Exception {
        new File(nas.folder, "Public/docs").mkdirs();
        Files.write(new File(nas.folder, "Public/a.txt").toPath(), "alpha".getBytes());
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        waitForTitles(screen, "docs", "a.txt");

        shadowOf(screen).clickMenuItem(R.id.action_add_folder);
        // An empty name is refused with an error dialog instead of creating anything.
        answer("");
        assertEquals(screen.getString(R.string.str_folder_name_is_empty), message());
        shadowOf(screen).clickMenuItem(R.id.action_add_folder);
        answer("New");
        // The expected order puts docs before New, so folders are not ordered by raw character
        // codes, where upper case would come first.
        waitForTitles(screen, "docs", "New", "a.txt");
        assertTrue(new File(nas.folder, "Public/New").isDirectory());
        shadowOf(screen).clickMenuItem(R.id.action_add_folder);
        answer("docs");
        // A name that clashes with an existing folder is reported with a toast, polled since the
        // check answers asynchronously.
        FileListScreen.waitFor(() -> screen.getString(R.string.str_file_exists).equals(ShadowToast.getTextOfLatestToast()));

        info(screen, "a.txt");
        detailAction(screen, R.id.file_renameButton);
        answer("b.txt");
        waitForTitles(screen, "docs", "New", "b.txt");
        assertTrue(new File(nas.folder, "Public/b.txt").isFile());

        info(screen, "b.txt");
        detailAction(screen, R.id.file_deleteButton);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // @Recycle is created by the delete and, being a folder whose name starts with @, is
        // listed first.
        waitForTitles(screen, "@Recycle", "docs", "New");
        assertTrue(new File(nas.folder, "Public/@Recycle/b.txt").isFile());
        tap(screen, "@Recycle");
        waitForTitles(screen, "b.txt");
        info(screen, "b.txt");
        detailAction(screen, R.id.file_recoverButton);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FileListScreen.waitFor(() -> new File(nas.folder, "Public/b.txt").isFile());
        screen.onBackPressed();
        // Back in Public, a refresh is needed before the recovered b.txt shows.
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        waitForTitles(screen, "@Recycle", "docs", "New", "b.txt");
    }
}
