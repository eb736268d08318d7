/*
 * Checks the listing, polling, counts and cancelling of BackgroundTaskManager using FakeTask,
 * whose queryStatus replays scripted statuses. It also checks the screens that draw a delete task.
 * The first two tests use a fresh manager; the later ones use the shared getInstance manager and
 * remove their task in finally so other tests do not meet it. Polling is driven by hand through
 * updateStatusOnce, except in the last test, which watches for queries that should have stopped.
 */
package com.zendavel.qfilehd.common.backgroundtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundTaskBase;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskManagerTest {

    /** A NAS job whose query answers the next of the given statuses. */
    static class FakeTask extends BackgroundTaskBase {
        final String name;
        final List<String> log;
        final int[] answers;
        int queries = 0;
        final CountDownLatch cancelled = new CountDownLatch(1);

        FakeTask(String name, List<String> log, int initialStatus, int... answers) {
            // An empty session is enough because queryStatus is overridden and never contacts a
            // server.
            super(new QCL_Session(), 1, "2024/01/01 00:00:00");
            this.name = name;
            this.log = log;
            this.answers = answers;
            // The state before any query comes from initialStatus, so the manager has a status to
            // judge before its first poll.
            NasDaemonTaskState state = new NasDaemonTaskState();
            state.setStatus(initialStatus);
            setState(state);
        }

        @Override
        public void queryStatus() {
            log.add(name);
            NasDaemonTaskState state = new NasDaemonTaskState();
            // queries++ walks through the answers and Math.min holds the last one. For example,
            // answers 6, 1 give 6 on the first query, then 1 on every later query.
            state.setStatus(answers[Math.min(queries++, answers.length - 1)]);
            setState(state);
        }

        @Override
        public void cancel() {
            cancelled.countDown();
        }
    }

    @Test
    public void tasksAreListedAndQueriedInOrderUntilTheyFinish() {
        BackgroundTaskManager manager = new BackgroundTaskManager();
        List<String> queried = new ArrayList<String>();
        final List<String> told = new ArrayList<String>();
        manager.setStatusUpdateListener(new StatusUpdateListener() {
            @Override
            public void onUpdate(BackgroundTask task) {
                told.add(((FakeTask) task).name);
            }
        }, true);
        // copy and zip start at -1 and delete starts at 6. The trailing numbers are what each
        // successive query answers.
        FakeTask copy = new FakeTask("copy", queried, -1, 6, 1);
        FakeTask zip = new FakeTask("zip", queried, -1, 4);
        FakeTask delete = new FakeTask("delete", queried, 6, 6, 6);
        manager.add(copy);
        manager.add(zip);
        manager.add(delete);

        // getTaskList keeps the order in which the tasks were added.
        assertEquals(Arrays.<BackgroundTask>asList(copy, zip, delete), manager.getTaskList());
        manager.updateStatusOnce(null);
        manager.updateStatusOnce(null);
        // zip failed (4) in the first round, so only copy and delete are asked again
        assertEquals(Arrays.asList("copy", "zip", "delete", "copy", "delete"), queried);
        // The listener hears of all three tasks once more than the queries show: a copy, zip,
        // delete round comes before the five queried names.
        assertEquals(Arrays.asList("copy", "zip", "delete", "copy", "zip", "delete", "copy", "delete"), told);
        // All three stay listed even though zip answered 4 and copy answered 1. One task counts as
        // running and two as incomplete.
        assertEquals(3, manager.getTotalTaskCount());
        assertEquals(1, manager.getRunningTaskCount());
        assertEquals(2, manager.getIncompleteTaskCount());
    }

    @Test
    public void removingATaskCancelsItOnlyWhileItRuns() throws Exception {
        BackgroundTaskManager manager = new BackgroundTaskManager();
        List<String> log = new ArrayList<String>();
        FakeTask running = new FakeTask("running", log, 6, 6);
        FakeTask done = new FakeTask("done", log, 1, 1);
        manager.add(running);
        manager.add(done);

        // running starts at 6 and done at 1, and removal is expected to cancel only the first.
        manager.remove(running);
        manager.remove(done);

        // The latch is awaited for up to five seconds, so the check also passes when cancel comes
        // from another thread.
        assertTrue(running.cancelled.await(5, TimeUnit.SECONDS));
        assertEquals(1, done.cancelled.getCount());
        assertEquals(0, manager.getTotalTaskCount());
        // With both tasks removed, an update round queries nothing, as the empty log shows.
        manager.updateStatusOnce(null);
        assertTrue(log.isEmpty());
    }

    @Test
    public void detailOfADeleteTaskWithoutAFileListOpens() {
        QCL_Session session = new QCL_Session();
        session.setServer(new QCL_Server());
        // The task is built with no setFileList, which is the case this test covers; drawDetail
        // must still show its dialog.
        BackgroundTask task = new BackgroundDeleteTask.Builder().setSession(session)
                .setSource("/Public").setStartTime("2024/01/01 00:00:00").build();
        BackgroundTaskItemDrawer drawer = task.getItemDrawer();
        // A dialog needs an activity as its context, so a bare activity is set up.
        drawer.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        drawer.drawDetail();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeleteStillRunningOnTheNasShowsItsProgressInTheTaskList() {
        QCL_Session session = new QCL_Session();
        session.setServer(new QCL_Server());
        NasDaemonTaskState state = new NasDaemonTaskState();
        // The status is processing at 40 percent, so the row must show the deleting text and a
        // visible bar at 40.
        state.setStatus(NasDaemonTaskState.STATUS_PROCESSING);
        state.setPercent(40);
        BackgroundTask task = new BackgroundDeleteTask.Builder().setSession(session).setSource("/Public")
                .setFileList(new ArrayList<String>(Arrays.asList("a.txt"))).setStartTime("2024/01/01 00:00:00")
                .setState(state).build();
        // The page is expected to list the shared manager's tasks, so the task is added through
        // getInstance.
        BackgroundTaskManager.getInstance().add(task);
        ActivityController<BackgroundTaskListActivity> page = Robolectric.buildActivity(BackgroundTaskListActivity.class).setup();
        try {
            ListView list = (ListView) page.get().findViewById(R.id.listView_commonlist);
            // populateItems makes the ListView create its rows without a real layout, so
            // getChildAt(0) is the delete task's row.
            shadowOf(list).populateItems();
            View row = list.getChildAt(0);
            assertEquals(page.get().getString(R.string.str_deleting), ((TextView) row.findViewById(R.id.textView_Status)).getText().toString());
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(40, progress.getProgress());
        } finally {
            // The page is taken through its full shutdown and the task removed, so neither leaks
            // into other tests.
            page.pause().stop().destroy();
            BackgroundTaskManager.getInstance().remove(task);
        }
    }

    @Test
    public void theTaskPageClosedBeforeTheTransferServicesComeUpNoLongerFollowsTheTasks() throws Exception {
        // the transfer services are not up, so the page's worker still waits for them when the page closes
        Application app = RuntimeEnvironment.getApplication();
        // Neither transfer service can be bound, so the page's worker is still waiting for them
        // when the page is destroyed.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UploadService.class));
        List<String> queried = Collections.synchronizedList(new ArrayList<String>());
        // This task keeps answering 6, so its status alone never ends the polling.
        FakeTask copy = new FakeTask("copy", queried, 6, 6);
        BackgroundTaskManager.getInstance().add(copy);
        try {
            Robolectric.buildActivity(QfileBackgroundTaskActivity.class).setup().pause().stop().destroy();
            // The first half-second lets any query already under way finish before the count is
            // taken.
            Thread.sleep(500);
            int asked = queried.size();
            // A full update interval plus one more second with no new query shows that nothing
            // still polls the task.
            Thread.sleep(BackgroundTaskManager.UPDATE_INTERVAL_MS + 1000);
            assertEquals(asked, queried.size());
        } finally {
            // Polling of the shared manager is stopped whatever the outcome, before the task is
            // removed.
            BackgroundTaskManager.getInstance().stopUpdateStatus();
            BackgroundTaskManager.getInstance().remove(copy);
        }
    }
}
