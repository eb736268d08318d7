package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfilehd.Splash;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the settings job tests share: the program's start up to a saved server's file list, its slide menu, the next screen. */
final class AppStart {
    private AppStart() {
    }

    /** The program's start with this server saved: Splash, the tutorial's Start, the server list. */
    static QFileLogin serverList(QCL_Server server) throws Exception {
        new QBW_ServerController(RuntimeEnvironment.getApplication()).newServer(server);
        AppServices.bind();
        Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        next().get().findViewById(R.id.qfa_tutorial_start).performClick();
        return (QFileLogin) next().get();
    }

    /** A tap on the saved server: its login, then its file list. */
    static NasFileListActivity logIn(QFileLogin list) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.qfa_server_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        return (NasFileListActivity) next().get();
    }

    /** Opens the file list's slide menu and taps the entry with this title; gives the screen it starts. */
    static ActivityController<? extends Activity> menu(NasFileListActivity files, int title) throws Exception {
        ExpandableListView menu = (ExpandableListView) files.findViewById(R.id.qbu_ui_sm_list);
        String name = files.getString(title);
        waitFor(() -> position(menu, name) >= 0);
        files.openLeftDrawer(true);
        ShadowLooper.idleMainLooper();
        int row = position(menu, name);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        return next();
    }

    private static int position(ExpandableListView menu, String title) {
        for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
            TextView t = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.qbu_ui_sm_item_title);
            if (title.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Builds the activity that the app asks to start next, once it asks. */
    static ActivityController<? extends Activity> next() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the main looper while the code's own threads work, until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
