/*
 * Walks the file list screen against the fixture's server. It opens the share list, enters a
 * folder and goes back, and refreshes after a file appears on disk. It sorts by size, date and
 * name and toggles between list and grid view. The FileListScreen helpers open the screen and wait
 * for exact title lists, and FileListScreen.close() runs after each test.
 */
package com.zendavel.qfile.jobs.files;

import android.app.AlertDialog;

import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zendavel.qfile.jobs.files.FileListScreen.tap;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitForTitles;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The rule makes a fresh folder and starts the server before each test, and stops it after.
     */
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void close() {
        FileListScreen.close();
    }

    /**
     * The modification times only need to differ: a < c < b < d, which fixes the date order.
     */
    private void write(String path, int size, long time) throws Exception {
        File f = new File(nas.folder, path);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(time);
    }

    /** Sort by the dialog's type (0 name, 1 date, 2 size) and direction button. */
    private void sortBy(NasFileListActivity screen, int type, int button) {
        // Opens the sorting dialog from the menu, checks the type item and presses the direction
        // button.
        shadowOf(screen).clickMenuItem(R.id.action_sorting);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(type, true);
        dialog.getButton(button).performClick();
    }

    /** The view type of the last item's holder: a file in list view is 3, in grid view 2. */
    private int fileHolderType(NasFileListActivity screen) {
        QBU_FolderView view = FileListScreen.folderView(screen);
        FileListScreen.titles(screen);
        return view.findViewHolderForAdapterPosition(view.getAdapter().getItemCount() - 1).getItemViewType();
    }

    @Test
    public void browsesSharesFoldersRefreshSortingAndViews() throws Exception {
        // Multimedia and Public show up as the two entries of the top level.
        new File(nas.folder, "Multimedia").mkdirs();
        new File(nas.folder, "Public/docs").mkdirs();
        write("Public/a.txt", 10, 1000000000000L);
        write("Public/b.txt", 500, 3000000000000L);
        write("Public/c.txt", 50, 2000000000000L);
        NasFileListActivity screen = FileListScreen.open(nas);
        waitForTitles(screen, "Multimedia", "Public");

        tap(screen, "Public");
        // The folder docs stays ahead of the files in every order below, so folders are listed
        // first.
        waitForTitles(screen, "docs", "a.txt", "b.txt", "c.txt");
        screen.onBackPressed();
        waitForTitles(screen, "Multimedia", "Public");
        tap(screen, "Public");
        waitForTitles(screen, "docs", "a.txt", "b.txt", "c.txt");

        write("Public/d.txt", 1, 4000000000000L);
        FileListScreen.view(screen, R.id.refresh_button).performClick();
        waitForTitles(screen, "docs", "a.txt", "b.txt", "c.txt", "d.txt");

        // Size with the positive button lists 500, 50, 10, 1 bytes: largest first.
        sortBy(screen, 2, AlertDialog.BUTTON_POSITIVE);
        waitForTitles(screen, "docs", "b.txt", "c.txt", "a.txt", "d.txt");
        // Date with the negative button lists the times written above from oldest to newest.
        sortBy(screen, 1, AlertDialog.BUTTON_NEGATIVE);
        waitForTitles(screen, "docs", "a.txt", "c.txt", "b.txt", "d.txt");
        // Name with the positive button gives d, c, b, a, so the positive button orders from high
        // to low for both size and name.
        sortBy(screen, 0, AlertDialog.BUTTON_POSITIVE);
        waitForTitles(screen, "docs", "d.txt", "c.txt", "b.txt", "a.txt");

        // The last item is a file, since the folder comes first; view type 3 is the list view, 2
        // the grid, and a second toggle goes back to the list view.
        assertEquals(3, fileHolderType(screen));
        shadowOf(screen).clickMenuItem(R.id.action_view);
        assertEquals(2, fileHolderType(screen));
        shadowOf(screen).clickMenuItem(R.id.action_view);
        assertEquals(3, fileHolderType(screen));
    }
}
