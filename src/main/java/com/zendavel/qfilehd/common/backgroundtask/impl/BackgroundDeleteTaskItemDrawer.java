/*
 * Renders a BackgroundDeleteTask as a list row and as a detail dialog. setContext and setView must
 * both come before draw, because draw returns null without a context, a task or a row view;
 * setContext also loads the delete icon into a static Drawable. draw fills the
 * BackgroundTaskListItem with the NAS name, item count, hidden paths and start time, then maps the
 * task's state to a status line and a progress bar. drawDetail builds a separate view with no
 * destination rows, shows it in a dialog and returns null.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.common.uicomponent.BackgroundTaskListItem;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundDeleteTaskItemDrawer implements BackgroundTaskItemDrawer{
    private BackgroundDeleteTask mTask;

    private Context mContext;
    private BackgroundTaskListItem mView;

    /**
     * Static, so it is loaded once from the first context given to setContext and then shared by
     * every delete drawer.
     */
    private static Drawable mDrawable;

    public BackgroundDeleteTaskItemDrawer(BackgroundDeleteTask task) {
        mTask = task;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        if(mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_delete);
        }
    }

    @Override
    public void setView(View view) {
        // The cast throws ClassCastException unless the view is a BackgroundTaskListItem.
        mView = (BackgroundTaskListItem) view;
    }

    @Override
    public View draw() {
        if(mContext == null) {
            return null;
        }
        if(mTask == null) {
            return null;
        }
        if(mView == null) {
            return null;
        }
        mView.setImage(mDrawable);
        mView.setData(mTask);
        mView.setNasName(mTask.getSession().getServer().getName());

        ArrayList<String> files = mTask.getFiles();
        // Set only when there are files; otherwise the row keeps its earlier task type text. With
        // 2 files it reads the delete string, then " 2 ", then the items string.
        if(files != null && files.size() > 0) {
            String taskType = mContext.getResources().getString(com.zendavel.media.R.string.delete) +
                    " " + mTask.getFiles().size() + " " + mContext.getResources().getString(com.zendavel.media.R.string.str_items_with_parenthesis);
            mView.setTaskType(taskType);
        }

        mView.setFrom(mTask.getFromDisplay());
        mView.setTo(mTask.getToDisplay());

        // Both paths are written into the row but stay hidden.
        mView.showFrom(false);
        mView.showTo(false);

        mView.setTextStartTime(mTask.getStartTime());

        // Hidden up front so that only the processing branch shows the bar again.
        mView.showProgress(false);

        // The -1 check must stay first, and processing comes before the completed and failed
        // statuses.
        if(mTask.getState().getStatus() == -1) { //wait for first query
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.loading));
        }else if(mTask.getState().isProcessing()) { //processing
            mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_deleting));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        }else{
            // Completion is read here as status 1 directly, not through hasCompleted(). Status 4
            // maps to permission denied, and any other value that is neither -1 nor processing
            // maps to failed.
            if(mTask.getState().getStatus() == 1) { //completed
                mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_succeeded));
            }else{
                if(mTask.getState().getStatus() == 4) { //no permission
                    mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.qcl_folder_permission_denied));
                }else{ //error
                    mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_failed));
                }
            }
        }

        return mView;
    }

    @Override
    public View drawDetail() {
        if(mContext == null) {
            return null;
        }
        if(mTask == null) {
            return null;
        }

        // Inflated without a parent, then set as the dialog's content below.
        View detail = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if(detail == null){
            return null;
        }

        ImageView imageviewIcon = (ImageView) detail.findViewById(R.id.imageView_ListItem_Icon);
        TextView textviewTaskType = (TextView) detail.findViewById(R.id.textView_TaskType);
        TextView textviewNASName = (TextView) detail.findViewById(R.id.textView_NASName);
        TextView textviewStartTime = (TextView) detail.findViewById(R.id.textView_StartTime);
        TextView textviewSourceFolderTitle = (TextView) detail.findViewById(R.id.textView_SourceFolderTitle);
        TextView textviewSourceFolder = (TextView) detail.findViewById(R.id.textView_SourceFolder);
        TextView textviewDestinationFolderTitle = (TextView) detail.findViewById(R.id.textView_DestinationFolderTitle);
        TextView textviewDestinationFolder = (TextView) detail.findViewById(R.id.textView_DestinationFolder);
        LinearLayout filesView = (LinearLayout) detail.findViewById(R.id.linearLayout_DetailInfo);

        imageviewIcon.setImageDrawable(mDrawable);

        // A null list is treated as empty, giving a count of 0 and no file rows.
        ArrayList<String> files = mTask.getFiles();
        if(files == null) {
            files = new ArrayList<String>();
        }
        String taskType = mContext.getResources().getString(com.zendavel.media.R.string.delete) +
                " " + files.size() + " " + mContext.getResources().getString(com.zendavel.media.R.string.str_items_with_parenthesis);
        textviewTaskType.setText(taskType);
        textviewNASName.setText(mTask.getSession().getServer().getName());
        textviewStartTime.setText(mTask.getStartTime());
        textviewSourceFolder.setText(mTask.getFromDisplay());

        // A delete has no destination, so both the destination title and its value are removed
        // from the layout.
        textviewDestinationFolderTitle.setVisibility(View.GONE);
        textviewDestinationFolder.setVisibility(View.GONE);

        // Appends one black TextView per file name, in list order.
        for(final String file : files) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setText(file);
            filesView.addView(textView);
        }

        Dialog dialog = new Dialog(mContext, com.zendavel.media.R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(detail);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        try {
            // Sets the dialog height to 60% of the screen height after show(), e.g. 1920 * 6 / 10
            // = 1152 in int arithmetic. A non-Activity context makes the cast throw, which is
            // logged, and the dialog keeps the size its theme gives it.
            int windowHeight = QCL_ScreenUtil.getScreenHeight((Activity)mContext)*6/10;
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, windowHeight);
        }catch (Exception e) {
            DebugLog.log(e);
        }

        // Callers always get null; the dialog is the only output.
        return null;
    }
}
