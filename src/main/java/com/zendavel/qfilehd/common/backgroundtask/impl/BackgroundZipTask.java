/*
 * Describes one background compress job. A Builder collects the session, process id, start time,
 * source, destination, display labels and file list, and build() passes them to the constructor.
 * The task polls its progress through ZipController into the inherited state field, but only when
 * every required value is present. It can also cancel the job on the server. A
 * BackgroundZipTaskItemDrawer, created in the constructor, renders the task from its getters and
 * that state.
 */
package com.zendavel.qfilehd.common.backgroundtask.impl;

import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qfilehd.controller.ZipController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundZipTask extends BackgroundTaskBase
{

	/*
	 * constructor
	 */
	public BackgroundZipTask(Builder builder)
	{
		super(builder.session, builder.pid, builder.startTime);
		from = builder.from;
		to = builder.to;
		fromDisplay = builder.fromDisplay;
		toDisplay = builder.toDisplay;
		// The task keeps the builder's own list object, so calling setFileList on the same builder
		// after build() would clear and refill this task's files too.
		files = builder.files;

		mDrawer = new BackgroundZipTaskItemDrawer(this);
	}

	/*
	 * member variables
	 */
	private String from = "";
	private String to = "";
	private String fromDisplay = "";
	private String toDisplay = "";
	private ArrayList<String> files;
	private BackgroundZipTaskItemDrawer mDrawer;

	/*
	 * static classes
	 */
	public static class Builder
	{
		/*
		 * constructor
		 */
		public Builder()
		{
		}

		/*
		 * member variables
		 */
		private QCL_Session session = null;
		private int pid = -1;
		private String startTime = "";
		private String from = "";
		private String to = "";
		private String fromDisplay = "";
		private String toDisplay = "";
		private ArrayList<String> files;

		/*
		 * member functions
		 */
		public Builder setSession(QCL_Session session)
		{
			// Stores a new QCL_Session built from the argument rather than the caller's instance.
			this.session = new QCL_Session(session);
			return this;
		}

		public Builder setPid(int pid)
		{
			this.pid = pid;
			return this;
		}

		public Builder setSource(String src)
		{
			this.from = src;
			return this;
		}

		public Builder setDestination(String dst)
		{
			this.to = dst;
			return this;
		}

		public Builder setSourceDisplay(String fromDisplay)
		{
			this.fromDisplay = fromDisplay;
			return this;
		}

		public Builder setDestinationDisplay(String toDisplay)
		{
			this.toDisplay = toDisplay;
			return this;
		}

		public Builder setStartTime(String startTime)
		{
			this.startTime = startTime;
			return this;
		}

		public Builder setFileList(ArrayList<String> files)
		{
			// Copies the entries into a list the builder owns and reuses that list on repeat
			// calls; a null argument makes addAll throw a NullPointerException.
			if (this.files == null)
			{
				this.files = new ArrayList<>();
			} else
			{
				this.files.clear();
			}
			this.files.addAll(files);
			return this;
		}

		public BackgroundZipTask build()
		{
			return new BackgroundZipTask(this);
		}
	}

	/*
	 * member functions
	 */
	@Override
	public void queryStatus()
	{
		if (!checkPrecondition())
		{
			DebugLog.log("~NO!!!");
			return;
		}

		// The process id is sent as its decimal string, e.g. pid 42 becomes "42".
		state = ZipController.getCompressStatus(session, String.valueOf(pid), from, to);
	}

	@Override
	public void cancel()
	{
		// Unlike queryStatus, this sends the cancel request without checking the preconditions.
		ZipController.cancelCompressTask(session, String.valueOf(pid), from, to);
	}

	@Override
	public BackgroundTaskItemDrawer getItemDrawer()
	{
		return mDrawer;
	}

	public boolean hasCompleted()
	{
		// Only status code 1 counts as completed; the drawer tests -1 and 4 separately.
		return state.getStatus() == 1;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public String getFromDisplay()
	{
		// Falls back to the raw path when no display label was set, e.g. an empty fromDisplay with
		// from "/Public" returns "/Public".
		return fromDisplay.isEmpty()? from : fromDisplay;
	}

	public String getToDisplay()
	{
		return toDisplay.isEmpty()? to: toDisplay;
	}

	public ArrayList<String> getFiles()
	{
		return files;
	}

	/*
	 * private functions
	 */
	private boolean checkPrecondition()
	{
		// Every required value must be set: a session, a non-negative pid, a non-empty source,
		// destination and start time, and at least one file. An empty file list fails just like a
		// null one.
		if (session == null)
		{
			return false;
		}

		if (pid < 0)
		{
			return false;
		}

		if (from.isEmpty())
		{
			return false;
		}

		if (to.isEmpty())
		{
			return false;
		}

		if (files == null || files.size() == 0)
		{
			return false;
		}

		if (startTime.isEmpty())
		{
			return false;
		}

		return true;
	}

}
