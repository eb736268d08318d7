/*
 * Fills a background-task list row, and on request a detail dialog, for a BackgroundUnzipTask.
 * setContext and setView must be called before draw, which returns null while the context, task or
 * view is missing. setContext also loads the unzip icon once into a static drawable shared by
 * every instance. draw copies the server name, extract count, source, destination, start time and
 * a status line into the row. drawDetail shows a dialog with the same facts and one line per file.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.common.uicomponent.BackgroundTaskListItem;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundUnzipTaskItemDrawer implements BackgroundTaskItemDrawer {
    private Context mContext;
    private BackgroundTaskListItem mView;
    private BackgroundUnzipTask mTask;

    /**
     * Static, so all instances share the icon loaded from the first context given to setContext.
     */
    private static Drawable mDrawable;

    public BackgroundUnzipTaskItemDrawer(final BackgroundUnzipTask task) {
        mTask = task;
    }

    @Override
    public void setContext(final Context context) {
        mContext = context;
        if (mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_unzip_task);
        }
    }

    @Override
    public void setView(final View view) {
        // Any view that is not a BackgroundTaskListItem throws ClassCastException here.
        mView = (BackgroundTaskListItem) view;
    }

    @Override
    public View draw() {
        // check if everything is ready
        if (mContext == null) {
            return null;
        }
        if (mTask == null) {
            return null;
        }
        if (mView == null) {
            return null;
        }

        mView.setImage(mDrawable);
        mView.setData(mTask);
        mView.setNasName(mTask.getSession().getServer().getName());
        ArrayList<String> FolderArray = mTask.getFiles();
        String typeDisplay;

        // With a null or empty list the task-type text is left untouched. With 2 files it reads
        // the extract string, then " 2 ", then the items-with-parenthesis string.
        if (FolderArray != null && FolderArray.size() > 0) {
            typeDisplay = mContext.getResources().getString(com.zendavel.media.R.string.str_extract) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(com.zendavel.media.R.string.str_items_with_parenthesis);
            mView.setTaskType(typeDisplay);
        }
        mView.setFrom(mTask.getFromDisplay());
        mView.setTo(mTask.getToDisplay());
        // Source and destination are set but kept hidden in the row.
        mView.showFrom(false);
        mView.showTo(false);
        mView.setTextStartTime(mTask.getStartTime());

        // Hidden by default; only the processing branch turns it on.
        mView.showProgress(false);
        // Status -1 shows loading. Completion, which the task defines as status 1, is tested
        // before processing, so a completed state never shows a progress bar. Status 4 shows
        // folder permission denied and every other state shows failed.
        if (this.mTask.getState().getStatus() == -1) {
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.loading));
        } else if (this.mTask.hasCompleted()) {
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_succeeded));
        } else if (this.mTask.getState().isProcessing()) {
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_extracting));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        } else if (this.mTask.getState().getStatus() == 4) {
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.qcl_folder_permission_denied));
        } else {
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_failed));
        }

        return mView;
    }

    @Override
    public View drawDetail() {
        if (mContext == null) {
            return null;
        }
        if (mTask == null) {
            return null;
        }

        // A new view is inflated each time, so file lines from earlier dialogs are not carried
        // over.
        View dialogView = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if (dialogView == null) {
            return null;
        }

        ImageView imageViewListItemIcon = (ImageView) dialogView.findViewById(R.id.imageView_ListItem_Icon);
        TextView textViewTaskType = (TextView)dialogView.findViewById(R.id.textView_TaskType);
        TextView textViewNASName = (TextView)dialogView.findViewById(R.id.textView_NASName);
        TextView textViewStartTime = (TextView)dialogView.findViewById(R.id.textView_StartTime);

        TextView textViewSourceFolderTitle = (TextView)dialogView.findViewById(R.id.textView_SourceFolderTitle);
        TextView textViewSourceFolder = (TextView)dialogView.findViewById(R.id.textView_SourceFolder);
        TextView textViewDestinationFolderTitle = (TextView)dialogView.findViewById(R.id.textView_DestinationFolderTitle);
        TextView textViewDestinationFolder = (TextView)dialogView.findViewById(R.id.textView_DestinationFolder);
        LinearLayout linearLayoutDetailInfo = (LinearLayout)dialogView.findViewById(R.id.linearLayout_DetailInfo);

        imageViewListItemIcon.setImageDrawable(mDrawable);
        // A null file list is shown as a count of 0 here, whereas draw leaves the label unset.
        textViewTaskType.setText(mContext.getResources().getString(com.zendavel.media.R.string.str_extract) + " " + (mTask.getFiles() != null ? mTask.getFiles().size() : 0) + " " + mContext.getResources().getString(com.zendavel.media.R.string.str_items_with_parenthesis));
        textViewNASName.setText(mTask.getSession().getServer().getName());
        textViewStartTime.setText(mTask.getStartTime());
        textViewSourceFolder.setText(mTask.getFromDisplay());
        textViewDestinationFolder.setText(mTask.getToDisplay());

        final ArrayList<String> files = mTask.getFiles();
        // Looping over an empty list when files is null adds no lines.
        for (final String file : files != null ? files : new ArrayList<String>()) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setText(file);
            linearLayoutDetailInfo.addView(textView);
        }

        Dialog dialogDetail = new Dialog(mContext, com.zendavel.media.R.style.TransparentBackgroundDialogTheme);
        dialogDetail.setContentView(dialogView);
        dialogDetail.setCancelable(true);
        dialogDetail.setCanceledOnTouchOutside(true);
        dialogDetail.show();
        try {
            // Height is 60% of the screen in integer math, for example 2000 * 6 / 10 = 1200
            // pixels. A non-Activity context makes the cast throw, which is logged and leaves the
            // default size.
            int height = QCL_ScreenUtil.getScreenHeight((Activity) mContext) * 6 / 10;
            dialogDetail.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // The dialog is shown here; callers get null, not a view.
        return null;
    }
}
