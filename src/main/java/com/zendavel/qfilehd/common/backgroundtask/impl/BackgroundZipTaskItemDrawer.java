/*
 * Renders a BackgroundZipTask both as a list row and as a detail dialog. setContext loads the zip
 * icon once into a field shared by all drawers, and setView supplies the BackgroundTaskListItem to
 * fill. draw() needs both and returns null until they are set. It maps the task's state code to a
 * status text and shows a progress bar only while processing. drawDetail() builds its own view
 * from a layout, lists every file path, and shows that view in a Dialog instead of returning it.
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

public class BackgroundZipTaskItemDrawer implements BackgroundTaskItemDrawer
{
	/**
	 * Static, so the first context given to any drawer decides which resources the icon is loaded
	 * from.
	 */
	private static Drawable mDrawable;
	private BackgroundZipTask mTask;
	private Context mContext;
	private BackgroundTaskListItem mView;

	public BackgroundZipTaskItemDrawer(BackgroundZipTask task)
	{
		mTask = task;
	}

	@Override
	public void setContext(Context context)
	{
		mContext = context;
		if (mDrawable == null)
		{
			mDrawable = mContext.getResources().getDrawable(R.drawable.icon_zip_task);
		}
	}

	@Override
	public void setView(View view)
	{
		mView = (BackgroundTaskListItem) view;
	}

	@Override
	public View draw()
	{
		if (mContext == null)
		{
			return null;
		}

		if (mTask == null)
		{
			return null;
		}

		if (mView == null)
		{
			return null;
		}

		mView.setImage(mDrawable);
		mView.setData(mTask);
		mView.setNasName(mTask.getSession().getServer().getName());
		ArrayList<String> files = mTask.getFiles();

		if (files != null && files.size() > 0)
		{
			// For 3 files this reads str_compress, then " 3 ", then str_items_with_parenthesis;
			// with no files the row's task type text is left as it was.
			String taskTypeText = mContext.getResources().getString(com.zendavel.media.R.string.str_compress) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString
					(com.zendavel.media.R.string.str_items_with_parenthesis);
			mView.setTaskType(taskTypeText);
		}

		mView.setFrom(mTask.getFromDisplay());
		mView.setTo(mTask.getToDisplay());

		mView.showFrom(false);
		mView.showTo(false);

		mView.setTextStartTime(mTask.getStartTime());

		// Hidden first so that only the processing branch below turns the bar back on; a row drawn
		// earlier while processing does not keep showing its bar.
		mView.showProgress(false);

		// The checks run in order: -1 shows loading, 1 (hasCompleted) shows succeeded,
		// isProcessing() shows compressing with the percent, 4 shows permission denied, and
		// anything else shows failed.
		if (mTask.getState().getStatus() == -1)
		{
			mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.loading));
		} else if (mTask.hasCompleted())
		{
			mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_succeeded));
		} else if (mTask.getState().isProcessing())
		{
			mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_compressing));
			mView.setProgress(mTask.getState().getPercent());
			mView.showProgress(true);
		} else if (mTask.getState().getStatus() == 4)
		{
			mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.qcl_folder_permission_denied));
		} else
		{
			mView.setTextStatus(mContext.getResources().getString(com.zendavel.media.R.string.str_message_failed));
		}

		return mView;
	}

	/*
	 * draw detail in a Dialog
	 */
	@Override
	public View drawDetail()
	{
		if (mContext == null)
		{
			return null;
		}

		if (mTask == null)
		{
			return null;
		}

		View detailView = View.inflate(mContext, R.layout.widget_background_task_detail, null);

		if (detailView == null)
		{
			return null;
		}

		ImageView imageView_Icon = (ImageView)detailView.findViewById(R.id.imageView_ListItem_Icon);
		TextView textView_TaskType = (TextView) detailView.findViewById(R.id.textView_TaskType);
		TextView textView_NASName = (TextView) detailView.findViewById(R.id.textView_NASName);
		TextView textView_StartTime = (TextView) detailView.findViewById(R.id.textView_StartTime);
		TextView textView_SourceFolderTitle = (TextView) detailView.findViewById(R.id.textView_SourceFolderTitle);
		TextView textView_SourceFolder = (TextView) detailView.findViewById(R.id.textView_SourceFolder);
		TextView textView_DestinationFolderTitle = (TextView) detailView.findViewById(R.id.textView_DestinationFolderTitle);
		TextView textView_DestinationFolder = (TextView) detailView.findViewById(R.id.textView_DestinationFolder);

		LinearLayout linearLayout_DetailInfo = (LinearLayout) detailView.findViewById(R.id.linearLayout_DetailInfo);

		imageView_Icon.setImageDrawable(mDrawable);
		// Unlike draw(), a null file list still yields a count, shown as 0.
		textView_TaskType.setText(mContext.getResources().getString(com.zendavel.media.R.string.str_compress) + " " + (mTask.getFiles() != null ? mTask.getFiles().size() : 0) + " " + mContext.getResources().getString(com.zendavel.media.R.string
				.str_items_with_parenthesis));
		textView_NASName.setText(mTask.getSession().getServer().getName());
		textView_StartTime.setText(mTask.getStartTime());
		textView_SourceFolder.setText(mTask.getFromDisplay());
		textView_DestinationFolder.setText(mTask.getToDisplay());
		// Adds one black TextView per file path under the detail info area; a null list adds none.
		for (String path : mTask.getFiles() != null ? mTask.getFiles() : new ArrayList<String>())
		{
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.BLACK);
			textView.setText(path);

			linearLayout_DetailInfo.addView(textView);
		}

		// show detailView in a Dialog
		try
		{
			final Dialog dialog = new Dialog(mContext, com.zendavel.media.R.style.TransparentBackgroundDialogTheme);

			dialog.setContentView(detailView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			// The dialog is shown before its size is set, so if the cast below fails the dialog
			// stays open at its default size and the exception is only logged.
			dialog.show();

			// Height is 60% of the screen: integer multiply then divide, e.g. 1920 px gives 1152.
			// mContext must be an Activity for this cast.
			int layoutHeight = QCL_ScreenUtil.getScreenHeight((Activity)mContext) * 6 /10;
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight);

		} catch (Exception exc)
		{
			DebugLog.log(exc);
		}

		// Always null, since the detail is presented by the dialog itself rather than by the
		// caller.
		return null;
	}
}
