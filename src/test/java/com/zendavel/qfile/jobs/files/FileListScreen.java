package com.zendavel.qfile.jobs.files;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.common.CommonResource;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;


/** The file list after login, as QFileLogin opens it, and what its folder view shows. */
class FileListScreen {
    private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

    /** Logs in to the stand-in and opens NasFileListActivity on the root shares. */
    static NasFileListActivity open(NasFixture nas) throws Exception {
        AppServices.bind();
        QCL_Server server = nas.server();
        CommonResource.setActiveServer(server);
        CommonResource.selectedSession = nas.login();
        final NasFileListActivity activity = start(NasFileListActivity.class, new Intent().putExtra("server", server));
        STARTED.get(STARTED.size() - 1).windowFocusChanged(true);
        waitFor(() -> titles(activity).size() > 0);
        return activity;
    }

    /** Starts an activity of the app with this intent (null for none), to be closed by close(). */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /**
     * Destroys what start() started, so that its fragments leave the app-wide receivers (a detail action is broadcast
     * to every list fragment) before the next test.
     */
    static void close() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already paused or destroyed by the app
            }
        }
        STARTED.clear();
    }

    /** Runs the main looper until the condition holds (the app's own threads run meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the list shows exactly these titles. */
    static void waitForTitles(Activity activity, String... titles) throws Exception {
        try {
            waitFor(() -> titles(activity).equals(Arrays.asList(titles)));
        } catch (AssertionError e) {
            throw new AssertionError("list shows " + titles(activity) + ", expected " + Arrays.asList(titles));
        }
    }

    /** The shown folder view (the pages of the back stack below it are hidden). */
    static QBU_FolderView folderView(Activity activity) {
        List<View> found = views(activity.getWindow().getDecorView(), v -> v instanceof QBU_FolderView);
        return found.isEmpty() ? null : (QBU_FolderView) found.get(found.size() - 1);
    }

    /** The shown views under root that match, in layout order. */
    private static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<View>();
        if (root.getVisibility() == View.VISIBLE) {
            if (match.test(root)) {
                found.add(root);
            } else if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(views(((ViewGroup) root).getChildAt(i), match));
                }
            }
        }
        return found;
    }

    /** The titles the folder view shows, in order. */
    static List<String> titles(Activity activity) {
        QBU_FolderView view = folderView(activity);
        List<String> titles = new ArrayList<String>();
        if (view == null) {
            return titles;
        }
        layout(view);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            QBU_GraphViewHolder holder = (QBU_GraphViewHolder) view.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : holder.titleView.getText().toString());
        }
        return titles;
    }

    /** Taps the item with this title. */
    static void tap(Activity activity, String title) {
        holder(activity, title).itemView.performClick();
    }

    static QBU_GraphViewHolder holder(Activity activity, String title) {
        QBU_FolderView view = folderView(activity);
        layout(view);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            QBU_GraphViewHolder holder = (QBU_GraphViewHolder) view.findViewHolderForAdapterPosition(i);
            if (holder.titleView.getText().toString().equals(title)) {
                return holder;
            }
        }
        throw new AssertionError(title + " not in " + titles(activity));
    }

    /** Taps the info button of the item with this title, which opens its details (FileDetailsFragment). */
    static void info(Activity activity, String title) {
        holder(activity, title).infoView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an action of the details panel (it ignores taps within 800 ms of the previous one). */
    static void detailAction(Activity activity, int id) {
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view with this id on the shown folder's page (hidden pages of the back stack hold one too). */
    static View view(Activity activity, int id) {
        View v = folderView(activity);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** The texts of the shown views with this id (the screen laid out tall enough for every row). */
    static List<String> texts(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        List<String> texts = new ArrayList<String>();
        for (View v : views(root, v -> v.getId() == id && v instanceof TextView)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }
}
