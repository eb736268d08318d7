package com.zendavel.qfile.jobs.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the transfer job tests share: the app's services made bindable, waiting, and the texts a screen shows. */
class Rig {
    /** Runs the main looper until the condition holds, while the app's own threads run. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs until the upload list shows the file of that name as uploaded. */
    static void waitForUploaded(final String name) throws Exception {
        waitFor(() -> {
            for (FileItem item : CommonResource.getUploadService().getUploadList()) {
                if (name.equals(item.getName()) && item.mTransferStatus == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens the activity that this one started last, with its intent. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps the row that shows this text, once the screen's list (which it may build anew) shows it. */
    static void tapRow(final Activity activity, final int listId, final String text) throws Exception {
        waitFor(() -> row(activity.findViewById(listId), text) != null);
        row(activity.findViewById(listId), text).performClick();
    }

    private static View row(ListView list, String text) {
        if (!list.isShown()) {
            return null;
        }
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The visible texts under a view, joined with "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The shown folder view of a screen. */
    private static QBU_FolderView folderView(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof QBU_FolderView) {
            return (QBU_FolderView) v;
        }
        QBU_FolderView found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++) {
                found = folderView(((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }

    /** The item holders the folder view shows, in order. */
    static List<QBU_GraphViewHolder> items(View root) {
        QBU_FolderView view = folderView(root);
        List<QBU_GraphViewHolder> items = new ArrayList<QBU_GraphViewHolder>();
        if (view == null) {
            return items;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            items.add((QBU_GraphViewHolder) view.findViewHolderForAdapterPosition(i));
        }
        return items;
    }

    /** The titles the folder view shows, in order. */
    static List<String> titles(View root) {
        List<String> titles = new ArrayList<String>();
        for (QBU_GraphViewHolder holder : items(root)) {
            titles.add(holder == null ? null : holder.titleView.getText().toString());
        }
        return titles;
    }
}
