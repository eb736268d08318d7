package com.zendavel.qfile.jobs.media;


import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.controller.FileController;


import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The file list, services, and waiting for what the app's own threads do: runs the main looper until the condition holds (10 s at most), the
 * looper's clock moving with the wall clock. */
final class Jobs {
    private Jobs() {
    }

    /** Takes "key=value" without the closing ';' as the platform does (the players' audio focus sets "bgm_state=true"). */
    @Implements(AudioManager.class)
    public static class AudioParameters extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /** Logs in to the stand-in, opens the file list as QFileLogin does, and taps into the given folders. */
    static NasFileListActivity openFileList(NasFixture nas, String... folders) throws Exception {
        AppServices.bind();
        FileController.mkdir("NASFileExplorer"); // as Splash does at the app's start
        QCL_Server server = nas.server();
        CommonResource.setActiveServer(server);
        CommonResource.selectedSession = nas.login();
        NasFileListActivity list = Robolectric.buildActivity(NasFileListActivity.class, new Intent().putExtra("server", server)).setup().get();
        for (String folder : folders) {
            tap(list, folder);
        }
        return list;
    }

    /** Waits until the file list shows an item with this title, and taps it. */
    static void tap(Activity list, String title) throws Exception {
        waitFor(title + " in the list", () -> holder(list, title) != null);
        holder(list, title).itemView.performClick();
    }

    private static QBU_GraphViewHolder holder(Activity list, String title) {
        QBU_FolderView view = folderView(list.getWindow().getDecorView());
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            QBU_GraphViewHolder holder = (QBU_GraphViewHolder) view.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.titleView.getText().toString().equals(title)) {
                return holder;
            }
        }
        return null;
    }

    /** The last shown folder view (the pages of the back stack hold hidden ones). */
    private static QBU_FolderView folderView(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof QBU_FolderView) {
            return (QBU_FolderView) v;
        }
        QBU_FolderView found = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            QBU_FolderView f = folderView(((ViewGroup) v).getChildAt(i));
            found = f != null ? f : found;
        }
        return found;
    }

    /** The texts shown under a view, joined with "|". */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((android.widget.TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Taps the text shown under a view (its nearest clickable holder or list row); false when no such text shows. */
    static boolean tapText(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().equals(text)) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    return p.performClick();
                }
                if (p.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                    return list.performItemClick(p, list.getPositionForView(p), 0);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Boolean done = condition.call();
            if (done != null && done) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
