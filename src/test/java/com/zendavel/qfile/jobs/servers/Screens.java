package com.zendavel.qfile.jobs.servers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.Splash;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Walks the app's screens for the server jobs: start, follow the started activities, wait for the code's threads. */
class Screens {
    /** The program's start: Splash, the first-run tutorial's Start, then the server list. */
    static QFileLogin startServerList() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Activity tutorial = next(splash);
        tutorial.findViewById(R.id.qfa_tutorial_start).performClick();
        return (QFileLogin) next(tutorial);
    }

    /** Waits for the activity that the app asks to start next, and builds it. */
    static Activity next(Activity from) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and lets the code's own threads work until the condition holds (at most 15 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The Done action of the edit screen. Robolectric's activity answers getCurrentFocus from its own field, so the
     * window's focus (where the screen put it) is handed on first, as a device would report it.
     */
    static void done(Activity edit) {
        shadowOf(edit).setCurrentFocus(edit.getWindow().getCurrentFocus());
        shadowOf(edit).clickMenuItem(R.id.action_done);
    }

    /** Binding a declared service hands back that service's binder, as Android does (Robolectric binds nothing). */
    static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(type, intent).create().get().onBind(intent));
        }
    }

    /** The titles that the file list's folder view shows. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        QBU_FolderView view = folderView(activity.getWindow().getDecorView());
        if (view == null) {
            return titles;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            QBU_GraphViewHolder holder = (QBU_GraphViewHolder) view.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : holder.titleView.getText().toString());
        }
        return titles;
    }

    private static QBU_FolderView folderView(View v) {
        if (v instanceof QBU_FolderView) {
            return (QBU_FolderView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            QBU_FolderView found = child.getVisibility() == View.VISIBLE ? folderView(child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The server names that the server list shows. */
    static String names(QFileLogin list) {
        ListView view = (ListView) list.findViewById(R.id.qfa_server_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            TextView name = (TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.qfa_server_name);
            names.append(names.length() > 0 ? "," : "").append(name.getText());
        }
        return names.toString();
    }
}
