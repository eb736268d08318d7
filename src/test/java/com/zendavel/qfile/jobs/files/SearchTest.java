/*
 * Tests searching from the file list: the toolbar search view filters by name, and the advanced
 * search form (AdvancedSearchActivity) combines name, type, size and modification time and lists
 * its results in its own folder view, which also supports picking and deleting. Each test opens
 * the list with FileListScreen, opens the form from the menu by starting the intent the list
 * queued, fills its fields and presses search. Criterion dialogs are answered by position through
 * choose, so the tests depend on the order of the entries in those dialogs.
 */
package com.zendavel.qfile.jobs.files;

import android.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.AdvancedSearchActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.zendavel.qfile.jobs.files.FileListScreen.tap;
import static com.zendavel.qfile.jobs.files.FileListScreen.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @After
    public void close() {
        FileListScreen.close();
    }

    /** Picks an entry of the single-choice dialog that the criterion's row opens. */
    private void choose(AdvancedSearchActivity search, int row, int entry) {
        search.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // performItemClick fires the list's item click for that position as a tap would; the
        // dialog's list must already hold that many entries.
        shadowOf(dialog.getListView()).performItemClick(entry);
    }

    @Test
    public void searchesByNameAndByCriteria() throws Exception {
        new File(nas.folder, "Public/plans/old").mkdirs();
        Files.write(new File(nas.folder, "Public/plans/old/plan-a.txt").toPath(), new byte[3000]);
        new File(nas.folder, "Public/plans/old/plan-a.txt").setLastModified(1000000000000L);
        Files.write(new File(nas.folder, "Public/plans/plan-c.txt").toPath(), new byte[3000]);
        Files.write(new File(nas.folder, "Public/plans/plan-b.txt").toPath(), new byte[10]);
        Files.write(new File(nas.folder, "Public/plan.jpg").toPath(), new byte[5000]);
        Files.write(new File(nas.folder, "Public/other.txt").toPath(), new byte[5000]);
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        waitForTitles(screen, "plans", "other.txt", "plan.jpg");

        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.qbu_ui_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("PLAN", true);
        waitForTitles(screen, "plans", "plan-a.txt", "plan-b.txt", "plan-c.txt", "plan.jpg");

        // name with "plan", extension txt, larger than 1 KB, modified before today: only the old plan-a.txt
        shadowOf(screen).clickMenuItem(R.id.action_advance_search);
        // Both the form and its results are in this activity, so the waits below read titles from
        // search, not from screen.
        AdvancedSearchActivity search = FileListScreen.start(AdvancedSearchActivity.class, shadowOf(screen).getNextStartedActivity());
        ((TextView) search.findViewById(R.id.keyword_type)).setText("plan");
        choose(search, R.id.typeedit_order, 4);
        ((TextView) search.findViewById(R.id.typeedit_type)).setText("txt");
        // With size 1 typed below, plan-b.txt at 10 bytes drops out while plan-a.txt and
        // plan-c.txt at 3000 bytes pass.
        choose(search, R.id.size_order, 1);
        ((TextView) search.findViewById(R.id.size_type)).setText("1");
        // plan-c.txt keeps the time it was just written, so this criterion leaves only plan-a.txt,
        // whose modification time was set long ago.
        choose(search, R.id.modifytime_order, 1);
        search.findViewById(R.id.button_search).performClick();
        waitForTitles(search, "plan-a.txt");

        // name with "plan" of the photo type: only plan.jpg
        shadowOf(screen).clickMenuItem(R.id.action_advance_search);
        // A second form is started from a fresh intent; the first stays open until close.
        search = FileListScreen.start(AdvancedSearchActivity.class, shadowOf(screen).getNextStartedActivity());
        ((TextView) search.findViewById(R.id.keyword_type)).setText("plan");
        // Entry 1 of the type dialog is the photo type, which keeps plan.jpg and drops the txt
        // files.
        choose(search, R.id.typeedit_order, 1);
        search.findViewById(R.id.button_search).performClick();
        waitForTitles(search, "plan.jpg");
    }

    @Test
    public void deletesAResultPickedInTheMultiBar() throws Exception {
        AdvancedSearchActivity search = searchFormOverPlanTxt();
        ((TextView) search.findViewById(R.id.keyword_type)).setText("plan");
        search.findViewById(R.id.button_search).performClick();
        waitForTitles(search, "plan.txt");

        // the results offer no copy: its button leaves them as they are
        FileListScreen.view(search, R.id.multiCopy).performClick();
        waitForTitles(search, "plan.txt");
        // a long press starts picking, a tap ticks the file; delete asks, then removes it
        FileListScreen.holder(search, "plan.txt").itemView.performLongClick();
        tap(search, "plan.txt");
        FileListScreen.view(search, R.id.multiDel).performClick();
        // The delete prompt is polled for, since it may not exist until the app's posted work has
        // run.
        FileListScreen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting is confirmed on disk, not in the list.
        FileListScreen.waitFor(() -> !new File(nas.folder, "Public/plan.txt").exists());
    }

    @Test
    public void offersQsirchWhenTheServerHasItOff() throws Exception {
        NasFileListActivity screen = FileListScreen.open(nas);
        shadowOf(screen).clickMenuItem(R.id.action_advance_search);
        AdvancedSearchActivity search = FileListScreen.start(AdvancedSearchActivity.class, shadowOf(screen).getNextStartedActivity());
        // the form shows the Qsirch link, whose tap asks to enable Qsirch on the server
        View qsirch = search.findViewById(R.id.qsirch_select);
        // Polled rather than checked once, letting the form's work run on the main looper until
        // the link shows.
        FileListScreen.waitFor(() -> qsirch.getVisibility() == View.VISIBLE);
        qsirch.performClick();
        // The message compared is the one from the dialog opened by the tap on the link.
        assertEquals(search.getString(R.string.please_enable_qsirch),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchesASizePastTheNumberRangeAsNoSize() throws Exception {
        AdvancedSearchActivity search = searchFormOverPlanTxt();
        // larger than a size past the number range: searched as with no size typed
        ((TextView) search.findViewById(R.id.keyword_type)).setText("plan");
        // The typed size 5000000000 is beyond the int range of 2147483647; the search then runs as
        // if no size was given, so the 10-byte plan.txt still matches.
        choose(search, R.id.size_order, 1);
        ((TextView) search.findViewById(R.id.size_type)).setText("5000000000");
        search.findViewById(R.id.button_search).performClick();
        waitForTitles(search, "plan.txt");
    }

    /** A 10-byte plan.txt in Public, the folder open in the list, and the advanced search form opened from its menu. */
    private AdvancedSearchActivity searchFormOverPlanTxt() throws Exception {
        // 10 bytes, below 1 KB, so any working size filter would exclude this file.
        Files.write(new File(nas.folder, "Public/plan.txt").toPath(), new byte[10]);
        NasFileListActivity screen = FileListScreen.open(nas);
        tap(screen, "Public");
        waitForTitles(screen, "plan.txt");
        shadowOf(screen).clickMenuItem(R.id.action_advance_search);
        return FileListScreen.start(AdvancedSearchActivity.class, shadowOf(screen).getNextStartedActivity());
    }
}
