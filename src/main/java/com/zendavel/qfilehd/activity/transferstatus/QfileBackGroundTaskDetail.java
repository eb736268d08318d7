/*
 * Shows one of four task lists and lets the user act on its rows: uploads, downloads, automatic
 * photo uploads, or server-side copy, move, delete, compress and extract tasks. The list kind is
 * an int mode stored in the fragment arguments and read back in onAttach. On resume it fetches the
 * matching service or manager, rebuilds the grouped rows, and registers listeners. Those listeners
 * post to main-thread handlers, which either rebuild the whole list at a throttled rate or patch a
 * single row by item id. Row actions from the base class are dispatched by object type, command
 * number and mode to start, stop, remove, retry, open or info paths. onPause removes the listeners
 * again, and deinit drops the work still queued on the update handlers.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.ColorRes;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.nasfilelist.DownloadFolderActivityWithCom;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundCopyTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundMoveTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundTaskBase;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundUnzipTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundZipTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTask;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.zendavel.qfilehd.service.QfileDownloadTask;
import com.zendavel.qfilehd.service.QfileUploadTask;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_BGTaskStatus;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BGTaskSwipeDetailFragment;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BaseBGTask_SwipeDetailFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own action, image and status callback for the base swipe list; init registers this
 * instance for all three. It also serves as the status listener that BackgroundTaskManager calls
 * in background-task mode.
 */
public class QfileBackGroundTaskDetail extends QBU_BGTaskSwipeDetailFragment implements
		QBU_TransferActionNotifyListenerV2,
		QBU_BaseBGTask_SwipeDetailFragment.OnImageLoadingListener,
		QBU_BaseBGTask_SwipeDetailFragment.OnTransferStatusChangeCallback,
		StatusUpdateListener
{
	/**
	 * Delay in milliseconds for the onResume runnable. The list build and listener registration
	 * therefore run as a later main-thread message, not inside onResume itself.
	 */
	public static final int DELAY_TIME 	= 5;
	private static final int MSG_REFRESH_ITEM 			= -1;
	/**
	 * Delay in milliseconds for a deferred refresh. A refresh request that arrives inside the
	 * updateDuration window is retried after this delay.
	 */
	private static final int TIMER_UPDATE_UI = 800;//ms
	/**
	 * Group keys for the completed and incomplete headers. 10E6 is the double 10,000,000 and 20E6
	 * is 20,000,000. Both are non-zero, and the list builders rely on that, because zero there
	 * means no header has been seen yet.
	 */
	protected int GroupCompleteTaskGroupId   			= (int)10E6;
	protected int GroupIncompleteTaskGroupId 			= (int)20E6;
	/**
	 * Bundle key under which newInstance stores the mode and onAttach reads it back.
	 */
	public static final String BACKGROUND_TASK_TYPE_STRING = "back_groupd_task_type";
	/**
	 * Mode values. OnAcquireStatusString compares the raw numbers 0 and 1 directly, so UPLOAD and
	 * DOWNLOAD must keep these values.
	 */
	public static final int BACKGROUND_TASK_NONE = -1;
	public static final int BACKGROUND_TASK_UPLOAD = 0;
	public static final int BACKGROUND_TASK_DOWNLOAD = 1;
	public static final int BACKGROUND_TASK_AUTOUPLOAD = 2;
	public static final int BACKGROUND_TASK_BACKGROUND = 3;
	/**
	 * Filled by getMimeTypes during init. The open paths use it to pick the MIME type for
	 * ACTION_VIEW intents.
	 */
	private MimeTypes mMimeTypes;
	/**
	 * Stays BACKGROUND_TASK_NONE when no argument is supplied. In that case most mode branches do
	 * nothing, and the int status overload falls back to its default pair.
	 */
	private int mTaskMode = BACKGROUND_TASK_NONE;
	/**
	 * Both services stay null until the delayed onResume runnable fetches them from CommonResource
	 * for the matching mode. Paths that can run before that check them for null; other paths
	 * assume they are set.
	 */
	private DownloadService mDownloadService = null;
	private UploadService mUploadService = null;
	/**
	 * Transparent busy dialog owned by mProcessListener. It is created lazily on the first
	 * onProcessingStarted and reused after that.
	 */
	private Dialog mProcessDialog = null;
	/**
	 * Item remembered by HandleDownloadRetry, so that processListener can retry it after the
	 * download-path dialog finishes in whatever way.
	 */
	private FileItem mCurrentRetryDownloadFileItem=null;
	/**
	 * Icons loaded once in init. iconfilter returns these shared instances, so every row showing
	 * the same file type uses the same Drawable object.
	 */
	private volatile Drawable mDocDrawable, mXlsDrawable, mHtmlDrawable, 
							  mPdfDrawable, mPptDrawable, mTxtDrawable, 
							  mPhotoDrawable, mAudioDrawable, mVideoDrawable, 
							  mUndefinedDrawable, mFolderDrawable,
							  mZipDrawable, mSubtitleDrawable
					;

	/**
	 * Static, so all instances share the loader. It is refreshed from CommonResource in every
	 * onAttach.
	 */
	static ImageLoader mImageLoader;
	DisplayImageOptions displayImageOptions;
	/**
	 * Set only in background-task mode by the onResume runnable. startUpdateProgress and the
	 * action paths for that mode use it.
	 */
	private BackgroundTaskManager mBackgroundTaskManager;

	/**
	 * Create a new instance for the given background task type.
	 */
	public static QfileBackGroundTaskDetail newInstance(int backgroupdtask_type) 
	{
		// The mode is put in the arguments Bundle so that it survives the framework recreating the
		// fragment. onAttach reads it back from there.
		QfileBackGroundTaskDetail f = new QfileBackGroundTaskDetail();
	    // Supply num input as an argument.
	    Bundle args = new Bundle();
	    args.putInt(BACKGROUND_TASK_TYPE_STRING, backgroupdtask_type);
	    f.setArguments(args);

	    return f;
	}

	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		// Without arguments the mode stays NONE. A missing key also yields NONE through the
		// default value.
		if(getArguments()!=null)
			mTaskMode=getArguments().getInt(BACKGROUND_TASK_TYPE_STRING,BACKGROUND_TASK_NONE);
		
		// The image loader is set here so it is ready before any row asks for a thumbnail.
		mImageLoader = CommonResource.getImageLoaderInstance(context);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected boolean init(ViewGroup contentView)
	{
		// A base init failure aborts setup, leaving the drawables, MIME table and callbacks unset.
		if(!super.init(contentView))
			return false;

		enableAnimatior(false);

		// This runs first because a parse or I/O failure in it throws. init then ends before
		// loading the drawables or registering the callbacks.
		getMimeTypes();
		// The icons are cached in fields so that iconfilter can return them cheaply for every row
		// bind.
		mDocDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
		mXlsDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
		mHtmlDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
		mPdfDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
		mPptDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
		mTxtDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
		mPhotoDrawable = 	getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
		mAudioDrawable = 	getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
		mVideoDrawable = 	getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
		mSubtitleDrawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
		mUndefinedDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
		mFolderDrawable = 	getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
		mZipDrawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_zip);
		// Rows get stable ids. The ids passed to addGroupChild here are the same ids that
		// updateGroupChild later receives from the by-item handlers.
		setUseStableID(true);

		// Passing this for all three hooks routes row actions, icon requests and status text
		// requests from the base list back into this class.
		setTransferActionNotifyListener(this);
		setImageLoadingListener(this);
		setTransferStatusResponseInterface(this);
		setActionBarDisplayHomeAsUpEnabled(true);
		Log.i("QphotoBGTaskDetail","init()");
		return true;
	}

	@Override
	protected QBU_BGTaskStatus OnAcquireUIStatusItem(int group, Object obj)
	{
        // The status pair for a row depends on the object type. FileItem and QsyncUploadTask go
        // through the mode-dependent int table, and BackgroundTask goes through the per-class
        // overload. Anything else, or null, is left to the base class.
        if(obj != null)
        {
            if(obj instanceof FileItem)
				return getTaskStatusByStatusCode(((FileItem)obj).mTransferStatus);

			if(obj instanceof QsyncUploadTask)
				return getTaskStatusByStatusCode(((QsyncUploadTask)obj).getStatus());

			if(obj instanceof BackgroundTask)
				return getTaskStatusByStatusCode((BackgroundTask)obj);
        }
		return super.OnAcquireUIStatusItem(group, obj);
	}
	
	private void getMimeTypes()
	{
		// Parses the bundled mimetypes XML resource into mMimeTypes. XML and I/O errors are logged
		// and rethrown as RuntimeException, which fails init. Any other exception is only logged,
		// leaving mMimeTypes unset. The parser is closed in every case.
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = null;
		try {
			in = getActivity().getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		} catch(Exception e){
			DebugLog.log(e);
		} finally {
			if (in != null)
				in.close();
		}
	}

	/**
	 * Rebuilds all rows from a flat list in which the list type marks each entry: 1 is the
	 * incomplete header, 2 the completed header, and 0 a task row under the most recent header.
	 * For example, [type 1, A, type 2, B] adds the incomplete header, then A under 20,000,000,
	 * then the completed header, then B under 10,000,000. Header counts come from CommonResource,
	 * not from counting the list.
	 */
	protected void updateUIByItemList(ArrayList<FileItem> ItemList)
	{
		try{
			int completeTaskGroup = 0;
			String serverName ="", folderPath ="";
			int progress=0;
			long totalFileSize=0, currentSize=0;
			float speed=0.0f;

			// Checked before clearAllData so that a detached fragment keeps its rows and never
			// reaches getActivity() while it returns null.
			if(checkPage() == false) return;

			// Every call starts from an empty list and re-adds every header and row, so the row
			// order always follows the order of the given list.
			clearAllData();

			if(ItemList != null)
			{
				for (FileItem fileItem : ItemList)
				{
					switch(fileItem.getListType())
					{
						case 0 :
							// Checked again before each entry because every branch calls
							// getActivity() for strings.
							if(checkPage() == false) return;
							// Rows that come before any header are skipped, because
							// completeTaskGroup is still zero then.
							if(completeTaskGroup != 0)
							{
								folderPath = getDisplayPathByMode(fileItem);
								// Values are reset for each row so that server name, progress and
								// speed from the previous row never carry over when a task lookup
								// fails.
								serverName = "";
								progress = 0;
								totalFileSize = 0;
								currentSize = 0;
								speed = 0.0f;

								if( mTaskMode == BACKGROUND_TASK_UPLOAD )
								{
									// The service maps the FileItem to its live task. If it finds
									// none, the row keeps an empty server name and zero progress.
									QfileUploadTask task = mUploadService.getTask(fileItem);
									if(task != null) {
										serverName = task.getServerName();

										// Progress figures are read only for code 1, the code
										// OnAcquireStatusString labels as uploading. Rows with
										// other codes show zero progress and speed.
										if(fileItem.mTransferStatus == 1)
										{
											progress = task.getProgress();
											totalFileSize = task.getTotalFileLengthBytes();
											currentSize = task.getTransferedFileLengthInBytes();
											speed = task.getAverageSpeed();
										}

										// For share-link servers, the folder text gets the
										// shared-link label as a prefix. The server's unique id is
										// stored on the item, where HandleItemInfo later reads it
										// back through getSharelinkPrefixUrl.
										if(task.getServer()!=null)
										{
											if(CommonResource.isFromSharelink(task.getServer().getUniqueID()))
											{
												folderPath = getActivity().getString(com.zendavel.qfile.R.string.manage_shared_link) + folderPath;
												fileItem.setSharelinkPrefixUrl(task.getServer().getUniqueID());
											}
										}
									}
								}
								else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD)
								{
									QfileDownloadTask task = mDownloadService.getTask(fileItem);
									if( task != null) {
										serverName = task.getServerName();

										// Downloads read live progress only for code 4, which
										// OnAcquireStatusString labels as downloading.
										if(fileItem.mTransferStatus == 4)
										{
											progress = task.getProgress();
											totalFileSize = task.getTotalFileLengthBytes();
											currentSize = task.getTransferedFileLengthInBytes();
											speed = task.getAverageSpeed();
										}

										if(task.getServer()!=null)
										{
											if(CommonResource.isFromSharelink(task.getServer().getUniqueID()))
											{
												folderPath = getActivity().getString(com.zendavel.qfile.R.string.manage_shared_link) + folderPath;
												fileItem.setSharelinkPrefixUrl(task.getServer().getUniqueID());
											}
										}
									}
								}

								// The long item id is narrowed to int. The by-item handler casts
								// the id it receives the same way, so both refer to the same row
								// key. The file name is the title, and server name and folder path
								// fill the two detail slots.
								addGroupChild((long) completeTaskGroup, (int) fileItem.getItemId(),
										fileItem.getName(), "", serverName, folderPath,
										fileItem.mTransferStatus,
										getTaskStatusByStatusCode(fileItem.mTransferStatus),
										progress, currentSize, totalFileSize, speed, true, fileItem
								);
							}
							break;
						case 1 :
							if(checkPage() == false) return;
							// The header text is the label, the comma string, a space and the
							// count. For example, a count of 7 gives the incomplete label followed
							// by ", 7" in the form the resources define.
							addGroupParent(getActivity().getString(R.string.str_incomplete_tasks) + getActivity().getString(R.string.comma) + " " + getIncompleteCount(), GroupIncompleteTaskGroupId);
							completeTaskGroup = GroupIncompleteTaskGroupId;
							break;
						case 2:
							if(checkPage() == false) return;
							addGroupParent(getActivity().getString(R.string.str_completed_tasks) + getActivity().getString(R.string.comma) + " " + getCompletedCount(), GroupCompleteTaskGroupId);
							completeTaskGroup = GroupCompleteTaskGroupId;
							break;
						default:
							break;
					}
				}
			}

			// Notified once after the whole rebuild, not once per row.
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Background tasks get a single incomplete header, and every BackgroundTaskBase becomes a row
	 * under it. Tasks of any other BackgroundTask type are skipped. The server name is the row
	 * title, the type label from getTaskTypeByStatusCode is the subtitle, and the start time takes
	 * the folder slot.
	 */
	protected void updateUIByBackGroudTaskItemList(ArrayList<BackgroundTask> ItemList)
	{
		try {
			int progress;
			long totalFileSize = 0, currentSize = 0;
			float speed = 0.0f;

			if(checkPage() == false) return;

			clearAllData();

			if (ItemList != null) {
				addGroupParent(getActivity().getString(R.string.str_incomplete_tasks) + getActivity().getString(R.string.comma) + " " + getIncompleteCount(), GroupIncompleteTaskGroupId, false);

				for (BackgroundTask sTaskItem : ItemList) {
					if(checkPage() == false) return;

					if (sTaskItem instanceof BackgroundTaskBase) {
						BackgroundTaskBase task = (BackgroundTaskBase) sTaskItem;
						// This chains through the session and server. A null anywhere in the chain
						// throws, and the outer catch then ends the rebuild early.
						String backgroundTaskServerName = task.getSession().getServer().getName();

						String backgroundTaskStartTime = task.getStartTime();
						QBU_BGTaskStatus taskStatus = this.getTaskStatusByStatusCode(sTaskItem);
						progress = 0;
						// Percent progress is read only when the status pair has status 3. The
						// per-class overload builds that pair for tasks whose state reports
						// isProcessing.
						if (taskStatus.status == 3) {
							progress = task.getState().getPercent();
						}

						String backGroundTaskTitle = this.getTaskTypeByStatusCode(sTaskItem);

						currentSize = 0;
						totalFileSize = 0;
						speed = 0.0f;

						// The raw state status is passed as the status code.
						// OnAcquireStatusString, in background mode, reads the pair instead of
						// that code.
						addGroupChild(GroupIncompleteTaskGroupId, task.getItemId(), backgroundTaskServerName, "", backGroundTaskTitle, backgroundTaskStartTime, task.getState().getStatus(), taskStatus, progress, currentSize, totalFileSize, speed, true, sTaskItem);
					}
				}
			}

			notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Same header scheme as updateUIByItemList, but each row takes its progress, sizes and speed
	 * straight from the QsyncUploadTask whatever its status. The title is the real upload file
	 * name, not a FileItem name.
	 */
	protected void updateUIByAutoUploadItemList(ArrayList<QsyncUploadTask> ItemList)
	{
		try {
			int completeTaskGroup=0;
			String serverName="",folderPath="";
			int progress=0;
			long totalFileSize=0,currentSize=0;
			float speed=0.0f;

			if(checkPage() == false) return;

			clearAllData();

			if(ItemList!=null)
			{
				// new item showing
				for (QsyncUploadTask uploadTask : ItemList)
				{
					switch(uploadTask.getListType())
					{
						case 0:
							if(checkPage() == false) return;
							// Tasks listed before the first header are skipped, because no group
							// has been chosen yet.
							if(completeTaskGroup!=0)
							{
								serverName = "";
								// The server name is filled only in auto-upload mode. It stays
								// empty if this builder runs in any other mode.
								if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
									serverName = uploadTask.getServer().getName();

								folderPath = uploadTask.getDisplayRemoteFolderPath();

								progress =  uploadTask.getProgress();
								String title=uploadTask.getRealUploadFileName();
								totalFileSize = uploadTask.getTotalFileLengthInBytes();
								currentSize =  uploadTask.getTransferedFileLengthInBytes();
								speed =  uploadTask.getAverageSpeed();

								addGroupChild(completeTaskGroup, (int)uploadTask.getItemId(), title, "", serverName, folderPath, uploadTask.getStatus(),  this.getTaskStatusByStatusCode(uploadTask.getStatus()), progress, currentSize, totalFileSize, speed, true ,uploadTask);
							}
							break;
						case 1:
							if(checkPage() == false) return;
							addGroupParent(getActivity().getString(R.string.str_incomplete_tasks) + getActivity().getString(R.string.comma) + " " + getIncompleteCount(), GroupIncompleteTaskGroupId);
							completeTaskGroup = GroupIncompleteTaskGroupId;
							break;
						case 2:
							if(checkPage() == false) return;
							addGroupParent(getActivity().getString(R.string.str_completed_tasks) + getActivity().getString(R.string.comma) + " " + getCompletedCount(), GroupCompleteTaskGroupId);
							completeTaskGroup = GroupCompleteTaskGroupId;
							break;
						default:
							break;
					}
				}
			}
			// One notify after the full rebuild.
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * False while the fragment is detached, being removed, or has no activity. Every UI path
	 * checks this before touching getActivity(), which returns null once the fragment is detached.
	 */
	private boolean checkPage()
	{
		if(isAdded() == false || isRemoving()== true || getActivity() == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Builds a label made of the verb, the file count and the items string. For example, a copy
	 * task with 3 files gives the copy string, then " 3 ", then the items string. The result is an
	 * empty string for a null task, a null or empty file list, or a type not listed here.
	 */
	public String getTaskTypeByStatusCode(BackgroundTask sTaskItem) {
		String type = "";
		if (sTaskItem != null) {
			if (sTaskItem instanceof BackgroundCopyTask) {
				BackgroundCopyTask task = (BackgroundCopyTask) sTaskItem;
				ArrayList<String> fileList = task.getFiles();
				if (fileList != null && fileList.size() > 0) {
					type = getActivity().getResources().getString(R.string.copy) + " " + task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis);
				}
			} else if (sTaskItem instanceof BackgroundMoveTask) {
				BackgroundMoveTask task = (BackgroundMoveTask) sTaskItem;
				ArrayList<String> fileList = task.getFiles();
				if (fileList != null && fileList.size() > 0) {
					type = getActivity().getResources().getString(R.string.move) + " " + task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis);
				}
			} else if (sTaskItem instanceof BackgroundDeleteTask) {
				BackgroundDeleteTask task = (BackgroundDeleteTask) sTaskItem;
				ArrayList<String> fileList = task.getFiles();
				if (fileList != null && fileList.size() > 0) {
					type = getActivity().getResources().getString(R.string.delete) + " " + task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis);
				}
			} else if (sTaskItem instanceof BackgroundZipTask) {
				BackgroundZipTask task = (BackgroundZipTask) sTaskItem;
				ArrayList<String> fileList = task.getFiles();
				if (fileList != null && fileList.size() > 0) {
					type = getActivity().getResources().getString(R.string.str_compress) + " " + task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis);
				}
			} else if (sTaskItem instanceof BackgroundUnzipTask) {
				BackgroundUnzipTask task = (BackgroundUnzipTask) sTaskItem;
				ArrayList<String> fileList = task.getFiles();
				if (fileList != null && fileList.size() > 0) {
					type = getActivity().getResources().getString(R.string.str_extract) + " " + task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis);
				}
			}
		}
		return type;
	}

	/**
	 * Maps a background task to a status pair. The first argument varies by task class and the
	 * second by task state. Checks run in order: status -1 first, then in-progress or completion,
	 * then the raw codes 4 and 46, and anything left gets the last pair. Zip and unzip test the
	 * task's own hasCompleted before isProcessing. Delete compares the raw status to 1 instead of
	 * calling hasCompleted.
	 */
	public QBU_BGTaskStatus getTaskStatusByStatusCode(BackgroundTask sTaskItem) {
		QBU_BGTaskStatus status = null;

		if (sTaskItem != null) {
			if (sTaskItem instanceof BackgroundCopyTask) {
				BackgroundCopyTask task = (BackgroundCopyTask) sTaskItem;
				if (task.getState().getStatus() == -1) {
					status = new QBU_BGTaskStatus(1, 21);
				} else if (task.getState().isProcessing()) {
					status = new QBU_BGTaskStatus(9, 3);
				} else if (task.getState().hasCompleted()) {
					status = new QBU_BGTaskStatus(9, 1);
				} else if (task.getState().getStatus() == 4) {
					status = new QBU_BGTaskStatus(9, 9);
				} else if (task.getState().getStatus() == 46) {
					status = new QBU_BGTaskStatus(9, 25);
				} else {
					status = new QBU_BGTaskStatus(9, 6);
				}
			} else if (sTaskItem instanceof BackgroundMoveTask) {
				BackgroundMoveTask task = (BackgroundMoveTask) sTaskItem;
				if (task.getState().getStatus() == -1) {
					status = new QBU_BGTaskStatus(1, 21);
				} else if (task.getState().isProcessing()) {
					status = new QBU_BGTaskStatus(7, 3);
				} else if (task.getState().hasCompleted()) {
					status = new QBU_BGTaskStatus(7, 1);
				} else if (task.getState().getStatus() == 4) {
					status = new QBU_BGTaskStatus(7, 9);
				} else if (task.getState().getStatus() == 46) {
					status = new QBU_BGTaskStatus(7, 25);
				} else {
					status = new QBU_BGTaskStatus(7, 6);
				}
			} else if (sTaskItem instanceof BackgroundDeleteTask) {
				BackgroundDeleteTask task = (BackgroundDeleteTask) sTaskItem;
				if (task.getState().getStatus() == -1) {
					status = new QBU_BGTaskStatus(1, 21);
				} else if (task.getState().isProcessing()) {
					status = new QBU_BGTaskStatus(6, 3);
				} else if (task.getState().getStatus() == 1) {
					status = new QBU_BGTaskStatus(6, 1);
				} else if (task.getState().getStatus() == 4) {
					status = new QBU_BGTaskStatus(6, 9);
				} else if (task.getState().getStatus() == 46) {
					status = new QBU_BGTaskStatus(6, 25);
				} else {
					status = new QBU_BGTaskStatus(6, 6);
				}
			} else if (sTaskItem instanceof BackgroundZipTask) {
				BackgroundZipTask task = (BackgroundZipTask) sTaskItem;
				if (task.getState().getStatus() == -1) {
					status = new QBU_BGTaskStatus(1, 21);
				} else if (task.hasCompleted()) {
					status = new QBU_BGTaskStatus(10, 1);
				} else if (task.getState().isProcessing()) {
					status = new QBU_BGTaskStatus(10, 3);
				} else if (task.getState().getStatus() == 4) {
					status = new QBU_BGTaskStatus(10, 9);
				} else if (task.getState().getStatus() == 46) {
					status = new QBU_BGTaskStatus(10, 25);
				} else {
					status = new QBU_BGTaskStatus(10, 6);
				}
			} else if (sTaskItem instanceof BackgroundUnzipTask) {
				BackgroundUnzipTask task = (BackgroundUnzipTask) sTaskItem;
				if (task.getState().getStatus() == -1) {
					status = new QBU_BGTaskStatus(1, 21);
				} else if (task.hasCompleted()) {
					status = new QBU_BGTaskStatus(11, 1);
				} else if (task.getState().isProcessing()) {
					status = new QBU_BGTaskStatus(11, 3);
				} else if (task.getState().getStatus() == 4) {
					status = new QBU_BGTaskStatus(11, 9);
				} else if (task.getState().getStatus() == 46) {
					status = new QBU_BGTaskStatus(11, 25);
				} else {
					status = new QBU_BGTaskStatus(11, 6);
				}
			}
		}
		// A null task or an unlisted subclass gets the same pair as status -1.
		if (status == null) {
			status = new QBU_BGTaskStatus(1, 21);
		}
		return status;
	}

	/**
	 * The same raw code means different things per mode. For example, code 1 gives (2,3) for
	 * uploads and downloads but (1,1) for auto-upload, while code 3 gives (1,6) and (1,3). Codes
	 * missing from a table, such as 16 for uploads and downloads or 6 for auto-upload, and any
	 * call in NONE or background mode, fall back to (1,2), the same pair as code 0.
	 */
	public QBU_BGTaskStatus getTaskStatusByStatusCode(int iStatusCode)
	{
		QBU_BGTaskStatus qbu_status = null;
		if(mTaskMode == BACKGROUND_TASK_UPLOAD || mTaskMode == BACKGROUND_TASK_DOWNLOAD)
		{
			switch (iStatusCode)
			{
				case 0:
					qbu_status = new QBU_BGTaskStatus(1, 2);
					break;
				case 1:
					qbu_status = new QBU_BGTaskStatus(2, 3);
					break;
				case 2:
					qbu_status = new QBU_BGTaskStatus(1, 1);
					break;
				case 3:
					qbu_status = new QBU_BGTaskStatus(1, 6);
					break;
				case 4:
					qbu_status = new QBU_BGTaskStatus(4, 3);
					break;
				case 5:
					qbu_status = new QBU_BGTaskStatus(1, 5);
					break;
				case 6:
					qbu_status = new QBU_BGTaskStatus(1, 4);
					break;
				case 7:
					qbu_status = new QBU_BGTaskStatus(1, 10);
					break;
				case 8:
					qbu_status = new QBU_BGTaskStatus(1, 9);
					break;
				case 9:
					qbu_status = new QBU_BGTaskStatus(1, 8);
					break;
				case 10:
					qbu_status = new QBU_BGTaskStatus(1, 12);
					break;
				case 11:
					qbu_status = new QBU_BGTaskStatus(1, 11);
					break;
				case 12:
					qbu_status = new QBU_BGTaskStatus(1, 13);
					break;
				case 13:
					qbu_status = new QBU_BGTaskStatus(1, 18);
					break;
				case 14:
					qbu_status = new QBU_BGTaskStatus(1, 14);
					break;
				case 15:
					qbu_status = new QBU_BGTaskStatus(1, 19);
					break;
				case 17:
					qbu_status = new QBU_BGTaskStatus(1, 25);
					break;
				case 18:
					qbu_status = new QBU_BGTaskStatus(1, 27);
					break;
				case 19:
					qbu_status = new QBU_BGTaskStatus(1, 16);
					break;
				case 20:
					qbu_status = new QBU_BGTaskStatus(1, 28);
					break;
			}
		}
		else if(mTaskMode == BACKGROUND_TASK_AUTOUPLOAD)
		{
			switch (iStatusCode)
			{
				case 0:
					qbu_status = new QBU_BGTaskStatus(1, 2);
					break;
				case 1:
					qbu_status = new QBU_BGTaskStatus(1, 1);
					break;
				case 2:
					qbu_status = new QBU_BGTaskStatus(1, 6);
					break;
				case 3:
					qbu_status = new QBU_BGTaskStatus(1, 3);
					break;
				case 4:
					qbu_status = new QBU_BGTaskStatus(4, 5);
					break;
				case 5:
					qbu_status = new QBU_BGTaskStatus(1, 4);
					break;
				case 7:
					qbu_status = new QBU_BGTaskStatus(1, 10);
					break;
				case 8:
					qbu_status = new QBU_BGTaskStatus(1, 9);
					break;
				case 9:
					qbu_status = new QBU_BGTaskStatus(1, 8);
					break;
				case 10:
					qbu_status = new QBU_BGTaskStatus(1, 12);
					break;
				case 11:
					qbu_status = new QBU_BGTaskStatus(1, 11);
					break;
				case 12:
					qbu_status = new QBU_BGTaskStatus(1, 13);
					break;
				case 13:
					qbu_status = new QBU_BGTaskStatus(1, 20);
					break;
				case 14:
					qbu_status = new QBU_BGTaskStatus(1, 25);
					break;
				case 15:
					qbu_status = new QBU_BGTaskStatus(1, 27);
					break;
				case 16:
					qbu_status = new QBU_BGTaskStatus(1, 16);
					break;
				case 17:
					qbu_status = new QBU_BGTaskStatus(1, 28);
					break;
			}
		}
		if(qbu_status == null)
		{
			qbu_status = new QBU_BGTaskStatus(1, 2);
		}
		return qbu_status;
	}

	/**
	 * Count strings come from CommonResource for the current mode. They stay empty in NONE and
	 * background modes, and changeUpdateDuration then leaves the throttle interval unchanged.
	 */
	protected String getTotalCount()
	{
		String count="";
        if( mTaskMode == BACKGROUND_TASK_UPLOAD )
        	count=CommonResource.getUploadTotalCount();
        else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD )
        	count=CommonResource.getDownloadTotalCount();
        else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
        	count=CommonResource.getAutoPhotoUploadTotalCount();
		
		return count;
	}

	protected String getIncompleteCount()
	{
		String count="";
        if( mTaskMode == BACKGROUND_TASK_UPLOAD )
        	count=CommonResource.getUploadIncompleteCount();
        else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD)
        	count=CommonResource.getDownloadIncompleteCount();
        else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
        	count=CommonResource.getAutoPhotoUploadIncompleteCount();
		
		return count;
	}

	protected String getCompletedCount()
	{
		String count="";
        if( mTaskMode == BACKGROUND_TASK_UPLOAD )
        	count=CommonResource.getUploadAllCompletedCount();
        else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD)
        	count=CommonResource.getDownloadAllCompletedCount();
        else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
        	count=CommonResource.getAutoPhotoUploadAllCompletedCount();
		
		return count;
	}
	/**
	 * Uploads show the remote target path, and downloads show the local display destination.
	 * Auto-upload and other modes get an empty string; the auto-upload builder uses the task's own
	 * remote folder path instead.
	 */
	protected String getDisplayPathByMode(FileItem fileItem)
	{
		String folderPath="";
		if(mTaskMode == BACKGROUND_TASK_UPLOAD){
			folderPath = fileItem.getTargetPathDisplay();
		}else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD){
			folderPath = fileItem.getDownloadDisplayDestPath();
		}else if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD){
			// DO Nothing
		}
		return folderPath;
	}
	@Override
	public void onResume() {

		super.onResume();
		try {
			// Pending runnables from an earlier resume are dropped so that quick pause and resume
			// cycles never stack several rebuilds.
			if (updateUIDelay != null)
				updateUIDelay.removeCallbacksAndMessages(null);
			else
				updateUIDelay = new Handler();

			// Fetching the services, rebuilding the list and registering listeners all run in this
			// one delayed runnable. startUpdateProgress is therefore always called after the
			// matching service field has been assigned.
			updateUIDelay.postDelayed(new Runnable() {
				@Override
				public void run() {
					switch (mTaskMode){
						case BACKGROUND_TASK_UPLOAD:
							mUploadService = CommonResource.getUploadService();
							if(mUploadService != null)
							{
								// Completion of a service-side item process calls
								// startUpdateProgress again through itemActionProcessListener.
								mUploadService.setItemProcessListener(itemActionProcessListener);
								updateUIByItemList(mUploadService.getUploadList());
							}
							break;
						case BACKGROUND_TASK_DOWNLOAD:
							mDownloadService = CommonResource.getDownloadService();
							if(mDownloadService!=null)
							{
								mDownloadService.setItemProcessListener(itemActionProcessListener);
								updateUIByItemList(mDownloadService.getDownloadList());
							}
							break;
						case BACKGROUND_TASK_AUTOUPLOAD:
							try{
								// If the sync service is not running but an auto-upload setting
								// exists, the service is started on a worker thread. The worker
								// waits one second, closes the spinner, and asks a main-thread
								// handler to rebuild from the static upload list. Otherwise the
								// list is rebuilt at once.
								if(!QsyncService.isServiceStart() && CommonResource.hasAmyAutoUplodSetting())
								{
									progressDialogShow();
									new Thread(new Runnable() {
										@Override
										public void run() {
											DebugLog.log("0503 !QsyncService.isServiceStart()");
											try{
												Intent qsyncService = new Intent(getActivity(), QsyncService.class);
												getActivity().startService(qsyncService);
												// The upload list is read only after this fixed
												// one-second pause that follows startService.
												Thread.sleep(1 * 1000);

												progressDialogDismiss();
												// The rebuild is posted to a handler so that it runs
												// on the main thread, not on this worker.
												mUpdateAutoUploasListHandler.sendEmptyMessage(0);
											}catch(InterruptedException e){
												e.printStackTrace();
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}else{
									updateUIByAutoUploadItemList(QsyncService.getUploadList());
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							break;

						case BACKGROUND_TASK_BACKGROUND:
							// The manager is a singleton. Its task list is read here, and
							// startUpdateProgress then subscribes to it.
							mBackgroundTaskManager = BackgroundTaskManager.getInstance();
							updateUIByBackGroudTaskItemList(mBackgroundTaskManager.getTaskList());
							break;
					}

					startUpdateProgress();
				}
			}, DELAY_TIME);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Listeners are removed on every pause, so no list refreshes happen while the fragment is
		// paused. The next onResume registers them again.
		stopUpdateProgress();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Registers this fragment's listeners for the current mode with the true flag and queues a
	 * refresh of the totals text. It returns early when the fragment is detached. Remove and retry
	 * paths also call it, sometimes from worker threads; the UI work itself reaches the main
	 * thread through mUpdateTotalHandler.
	 */
	public void startUpdateProgress(){
		mStopUpdateProgress = false;
		if(isAdded() == false || isRemoving()== true || getActivity() == null)
		{
			return;
		}
		try {
			if(mTaskMode == BACKGROUND_TASK_UPLOAD)
			{
				CommonResource.setOnUploadListener(mOnUploadListener, true);
				mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, true);
			}else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD){
				CommonResource.setOnDownloadListener(mOnDownloadListener, true);
				mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener, true);
			} else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
				CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, true);
				CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, true);
			}else if(mTaskMode == BACKGROUND_TASK_BACKGROUND){
				// In background mode the manager both notifies onUpdate and is told to start its
				// own status updates. stopUpdateProgress undoes both.
				mBackgroundTaskManager.setStatusUpdateListener(this,true);
				mBackgroundTaskManager.startUpdateStatus();
			}
			// One message refreshes the bottom total text, recalculates the throttle interval and
			// re-prepares the options menu.
			mUpdateTotalHandler.sendEmptyMessage(0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void stopUpdateProgress(){
		try {
			// The queued totals refresh is dropped first, so it cannot run after the listeners are
			// gone.
			mUpdateTotalHandler.removeMessages(0);
			if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
				CommonResource.setOnUploadListener(mOnUploadListener, false);
				// The null checks matter because onPause can arrive before the delayed onResume
				// runnable has assigned the services or the manager.
				if (mUploadService != null)
					mUploadService.setOnUploadTransferListener(mOnUploadTransferListener, false);
			}else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD){
				CommonResource.setOnDownloadListener(mOnDownloadListener, false);
				if(mDownloadService!=null)
					mDownloadService.setOnDownloadTransferListener(mOnDownloadTransferListener,false);
			} else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
				CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener, false);
				CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener, false);
			}else if(mTaskMode == BACKGROUND_TASK_BACKGROUND){
				if(mBackgroundTaskManager!=null)
				{
					mBackgroundTaskManager.setStatusUpdateListener(this,false);
					mBackgroundTaskManager.stopUpdateStatus();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The handlers below are created when the fragment is constructed, so they deliver on that
	 * thread's looper.
	 */
	private boolean mStopUpdateProgress=false;
	private Handler handlerUpdateAutouploadList = new Handler();
	private Handler handlerUpdateUploadDownloadList = new Handler();

	protected Handler updateUIDelay = null;
	private Handler mMainThreadHandler = new Handler();
	/**
	 * Shared by both throttled rebuild paths. -1 means no rebuild has happened yet, so the first
	 * request always runs at once.
	 */
	private long lastUpdateTime = -1;
	private long lastUpdateSeekBarTime = -1;
	/**
	 * Last totals seen from the service listeners. Starting at -1 means the first callback always
	 * counts as a change.
	 */
	private int  mTotalCount=-1;
	private int  mImcompleteCount=-1;
	/**
	 * Minimum milliseconds between full rebuilds. changeUpdateDuration raises it for long lists.
	 */
	private int updateDuration = 1000;
	private long mLastUpdateAutoUploadId=-1;

	/**
	 * Refreshes the totals text and then rebuilds the auto-upload rows from the static service
	 * list.
	 */
	private void UpdateAutoUploadList()
	{
		if(checkPage() == false) return;

		try {
			mUpdateTotalHandler.sendEmptyMessage(0);
			updateUIByAutoUploadItemList(QsyncService.getUploadList());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Picks the throttle interval from the total task count. Above 3000 tasks gives 3000 ms, above
	 * 2000 gives 2000 ms, above 1000 gives 1500 ms, and anything else gives 1000 ms. For example,
	 * a count of "2500" gives 2000 ms, and "3000" also gives 2000 ms because the test is strictly
	 * greater. An empty or non-numeric count leaves the previous value.
	 */
	private void changeUpdateDuration(){
		String totalCount = getTotalCount();
		int count;
		if(totalCount!=null && !totalCount.isEmpty()) {
			try{

				count = Integer.parseInt(totalCount);
				if (count > 3000) {
					updateDuration = 3000;
				} else if (count > 2000) {
					updateDuration = 2000;
				} else if (count > 1000) {
					updateDuration = 1500;
				} else {
					updateDuration = 1000;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();

			}

		}
	}
	/**
	 * Throttles full auto-upload rebuilds. The first request, or one arriving more than
	 * updateDuration after the last rebuild, rebuilds at once. Any other request becomes a single
	 * retry 800 ms later, which re-enters this method. For example, with a 1000 ms interval and a
	 * rebuild at t=0, a request at t=600 is retried at t=1400 and then rebuilds.
	 */
	private void UpdateAutoUploadListProcess(boolean bSeek)
	{
		if(checkPage() == false) return;

		try {
			// Removing the pending retry first collapses a burst of requests into at most one
			// waiting retry.
			handlerUpdateAutouploadList.removeCallbacks(updateAutoUploadRunnable);

			if (lastUpdateTime == -1) {// first time
				lastUpdateTime = SystemClock.uptimeMillis();
				UpdateAutoUploadList();
			} else if (SystemClock.uptimeMillis() - lastUpdateTime > updateDuration) {
				lastUpdateTime = SystemClock.uptimeMillis();
				UpdateAutoUploadList();
			} else {
				handlerUpdateAutouploadList.postDelayed(updateAutoUploadRunnable, TIMER_UPDATE_UI);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The upload/download counterpart of the auto-upload throttle. It shares lastUpdateTime, so a
	 * rebuild on one path also delays the other.
	 */
	private void UpdateUploadDownloadListProcess(boolean bSeek)
	{
		if(checkPage() == false) return;
		try {
			handlerUpdateUploadDownloadList.removeCallbacks(updateUploadDownloadRunnable);

			if (lastUpdateTime == -1) {// first time
				lastUpdateTime = SystemClock.uptimeMillis();
				UpdateUploadDownloadList();
			} else if (SystemClock.uptimeMillis() - lastUpdateTime > updateDuration) {
				lastUpdateTime = SystemClock.uptimeMillis();
				UpdateUploadDownloadList();
			} else {
				handlerUpdateUploadDownloadList.postDelayed(updateUploadDownloadRunnable, TIMER_UPDATE_UI);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds from a new ArrayList filled from the service list. Outside upload and download modes
	 * the list stays empty, and the rebuild then only clears the rows.
	 */
	private void UpdateUploadDownloadList()
	{
		if(checkPage() == false) return;
		try {

			mUpdateTotalHandler.sendEmptyMessage(0);
			ArrayList<FileItem> list = new ArrayList<FileItem>();
			if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
				list.addAll(mUploadService.getUploadList());
			}else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD){
				list.addAll(mDownloadService.getDownloadList());
			}
			updateUIByItemList(list);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Retitles both headers with fresh counts without rebuilding the rows. It is used when a
	 * single row reaches a finished or skipped state.
	 */
	private void updateAllDisplayCount(){
		// Update GroupTitle
		try {
			updateGroupTitle(getActivity().getString(R.string.str_incomplete_tasks) + getActivity().getString(R.string.comma) + " " + getIncompleteCount(), GroupIncompleteTaskGroupId);
			updateGroupTitle(getActivity().getString(R.string.str_completed_tasks) + getActivity().getString(R.string.comma) + " " + getCompletedCount(), GroupCompleteTaskGroupId);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void deinit()
	{
		// Every handler that can still hold list or total refresh work is cleared here, so none of
		// them runs after the fragment's views are torn down.
		try {
			if (handlerUpdateAutouploadList != null)
				handlerUpdateAutouploadList.removeCallbacksAndMessages(null);

			if (handlerUpdateUploadDownloadList != null)
				handlerUpdateUploadDownloadList.removeCallbacksAndMessages(null);

			if (mMainThreadHandler != null)
				mMainThreadHandler.removeCallbacksAndMessages(null);

			if (updateUIDelay != null)
				updateUIDelay.removeCallbacksAndMessages(null);

			if (mNotifyAutoUploadDataSetChangedHandler != null)
				mNotifyAutoUploadDataSetChangedHandler.removeCallbacksAndMessages(null);

			if (mNotifyAutoUploadDataSetChangedByItemHandler != null)
				mNotifyAutoUploadDataSetChangedByItemHandler.removeCallbacksAndMessages(null);

			if (mNotifyDataSetChangedHandler != null)
				mNotifyDataSetChangedHandler.removeCallbacksAndMessages(null);

			if (mUpdateTotalHandler != null)
				mUpdateTotalHandler.removeCallbacksAndMessages(null);

			if (mNotifyDataSetChangedByItemHandler != null)
				mNotifyDataSetChangedByItemHandler.removeCallbacksAndMessages(null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public String getActionBarTitleString()
	{
		// The action bar title follows the mode. NONE gets an empty string.
		if( mTaskMode == BACKGROUND_TASK_UPLOAD)
			return getResources().getString(R.string.upload_center);
		else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD)
			return getResources().getString(R.string.downloadList);
		else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD)
			return getResources().getString(R.string.str_auto_upload_status);
		else if( mTaskMode == BACKGROUND_TASK_BACKGROUND)
			return getResources().getString(R.string.str_operation_task);
		return "";
	}

	@Override
	public String getActionBarSubtitleString()
	{
		return null;
	}


	@Override
	protected boolean hasFragmentOptionsMenu()
	{
		return true;
	}
	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Background-task mode inflates no menu.
		if( mTaskMode == BACKGROUND_TASK_UPLOAD){
			inflater.inflate(com.zendavel.qfile.R.menu.activity_upload_center_actions, menu);
		}else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD){
			inflater.inflate(com.zendavel.qfile.R.menu.activity_download_center_actions, menu);
		}else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
			inflater.inflate(com.zendavel.qfile.R.menu.activity_qsync_status_actions, menu);
		}
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu)
	{
		try {
			// The count string starts as "0", so modes without a count, such as background mode,
			// end up with every menu item hidden.
			String sCount = "0";
			boolean visibility = true;
			if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
				sCount = CommonResource.getUploadTotalCount();
			} else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
				sCount = CommonResource.getDownloadTotalCount();
			} else if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
				sCount = CommonResource.getAutoPhotoUploadTotalCount();
			}

			// Items are hidden when the total is null or exactly "0" and shown otherwise. For
			// example, "0" hides the start, stop and remove actions, and "5" shows them.
			if (sCount == null || "0".equals(sCount)){
				visibility = false;
			}

			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(visibility);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
			case com.zendavel.qfile.R.id.action_start_all_incomplete:
				// Request code 200 is passed to the permission manager, and the chosen action runs
				// only after permissions are granted.
				DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						// Picks the confirmation dialog: the no-charge one when the device is not
						// charging and the battery-charge setting is 1, then the mobile-data one
						// when the network is available with connective type 3 and wifi-only set
						// to 1, and otherwise the plain start-all confirmation. The checks run the
						// same way in every mode.
						if(CommonResource.isChargingForAutoUpload() == false && CommonResource.getAutoBatteryChargeValue(getActivity()) == 1) {
							showStartAllForceNoChargeConfirm();
						}else if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == true && QCL_NetworkCheck.getConnectiveType() == 3 &&
								CommonResource.getAutoWifiOnlyValue(getActivity()) == 1) {
							showStartAllForce3GConfirm();
						}else{
							showStartAllConfirmDB();
						}
					}

					@Override
					public void onPermissionsDenied(ArrayList<Integer> list) {
						Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					}
				});

				return true;

			case com.zendavel.qfile.R.id.action_overwrite_all_skipped:

				showOverwriteAllSkippedConfirmDB();

				return true;

			case com.zendavel.qfile.R.id.action_stop_all:

				showStopAllConfirmDB();

				return true;

			case com.zendavel.qfile.R.id.action_remove_all:

				showRemoveAllConfirmDB();

				return true;

			case com.zendavel.qfile.R.id.action_remove_completed:

				showRemoveCompleteConfirmDB();

				return true;

			case com.zendavel.qfile.R.id.action_scan_and_upload_new_photo_now:
				DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						showRescanConfirmDB();
					}

					@Override
					public void onPermissionsDenied(ArrayList<Integer> list) {
						Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					}
				});

				return true;

			default:
				break;
		}
		// Menu ids not handled here go to the framework's onOptionsItemSelected.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row commands arrive as ints and are handled by object type. For FileItem, command 4 retries
	 * a download or starts an upload, 2 stops, 1 and 3 start, 5 removes, and 8 shows the info
	 * dialog. QsyncUploadTask uses the same command numbers for auto-upload. A BackgroundTask
	 * handles only 5, which removes it, and 8, which opens its detail dialog.
	 */
	@Override
	public void actionDelayExecuted(int command, Object obj) {
		if (obj instanceof FileItem)
		{
			if( command == 4 )
			{
				DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						if( mTaskMode == BACKGROUND_TASK_UPLOAD )
						{
							HandleUploadTaskStart((FileItem) obj);
						}else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD && command == 4) {
							HandleDownloadRetry((FileItem)obj);
						}
					}

					@Override
					public void onPermissionsDenied(ArrayList<Integer> list) {
						Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if( command == 2 )
			{
				if( mTaskMode == BACKGROUND_TASK_UPLOAD )
				{
					FileItem fileItem = (FileItem)obj;
					long objectId = fileItem.getItemId();
					// After stopping, a transfer callback is faked with the item id as position.
					// The by-item handler then refreshes that row at once instead of waiting for
					// the service.
					mUploadService.stopItem(fileItem);
					mOnUploadTransferListener.onUploadTransfer(0, 0.0f, objectId);

				}else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD)
				{
					FileItem fileItem = (FileItem)obj;
					long objectId = fileItem.getItemId();
					mDownloadService.stopItem(fileItem);
					mOnDownloadTransferListener.onDownloadTransfer(0, 0.0f, objectId);
				}
			}else if( command == 1 || command == 3)
			{
				DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						if( mTaskMode == BACKGROUND_TASK_UPLOAD){
							HandleUploadTaskStart((FileItem)obj);
						}else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD){
							HandleDownloadStart((FileItem)obj);
						}
					}

					@Override
					public void onPermissionsDenied(ArrayList<Integer> list) {
						Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					}
				});

			}else if( command == 5 )
			{
				if( mTaskMode == BACKGROUND_TASK_UPLOAD )
				{
					// Removal runs on a worker thread, and startUpdateProgress is then called from
					// that thread. Its totals message carries the UI work back to the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mUploadService.removeItem((FileItem)obj);
							startUpdateProgress();
						}
					}).start();

				}else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD)
				{
					new Thread(new Runnable() {
						@Override
						public void run() {
							mDownloadService.removeItem((FileItem)obj);
							startUpdateProgress();
						}
					}).start();
				}
			}else if( command == 8)
			{
				HandleItemInfo(obj);
			}
		}
		else if (obj instanceof QsyncUploadTask)
		{
			if( command == 4
					|| command == 1 || command == 3)
			{
				DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback() {
					@Override
					public void onPermissionsGranted() {
						if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD){
							HandleAutoUploadTaskStart((QsyncUploadTask)obj);
						}
					}

					@Override
					public void onPermissionsDenied(ArrayList<Integer> list) {
						Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					}
				});

			}else if( command == 2 )
			{
				if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
					QsyncService.stopTask((QsyncUploadTask) obj);
				}
			}else if( command == 5 )
			{
				if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD ) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							QsyncService.removeTask((QsyncUploadTask) obj);
							startUpdateProgress();
						}
					}).start();
				}
			}else if( command == 8)
			{
				HandleItemInfo(obj);
			}
		}else if(obj instanceof BackgroundTask)
		{
			if( command == 5 )
			{
				// The manager removes the task only in background mode, but listeners and totals
				// are refreshed either way.
				if( mTaskMode == BACKGROUND_TASK_BACKGROUND ) {
					mBackgroundTaskManager.remove((BackgroundTask) obj);
				}
				startUpdateProgress();
			}else if( command == 8)
			{
				HandleItemOpen(obj);
			}
		}
	}

	@Override
	public void actionExecuted(int command, Object obj) {

		// Command 7 opens the row's item. For FileItem this happens only in upload or download
		// mode.
		if (obj instanceof FileItem)
		{
			if( command == 7 )
			{
				if( mTaskMode == BACKGROUND_TASK_UPLOAD || mTaskMode == BACKGROUND_TASK_DOWNLOAD)
				{
					HandleItemOpen(obj);
				}
			}
		}else if (obj instanceof QsyncUploadTask) {
			if (command == 7) {
				HandleItemOpen(obj);
			}
		}else if(obj instanceof BackgroundTask){
			if (command == 7) {
				HandleItemOpen(obj);
			}
		}
	}
	
	/**
	 * Opens what a row refers to. An upload opens the local source file. A download opens only at
	 * code 2, which is labelled downloaded; a folder is browsed in-app and a file opens through
	 * ACTION_VIEW. An auto-upload opens the local file. A background task shows a detail dialog.
	 */
	private void HandleItemOpen(Object obj)
	{
		if(obj == null)
		{
			return;
		}

		if (obj instanceof FileItem)
		{
			try {
				FileItem fileItem = (FileItem) obj;
				if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
					File localFile = new File(fileItem.getPath());

					if (localFile == null)
						return;
					if (localFile.exists() == false) {
						Toast.makeText(getActivity(), R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
					} else if (localFile.isDirectory() == false) {
						try {
							// The MIME type comes from the file name. QCL_Uri builds the data Uri
							// for the intent.
							String addRequestString = mMimeTypes.getMimeType(localFile.getName());
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(QCL_Uri.fromFile(localFile, getActivity(), intent), addRequestString);
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							// Only the failure whose message says no activity handles the intent
							// gets a toast. Any other failure is only printed.
							if (e.getMessage().contains("No Activity found to handle Intent")) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
							}
						}
					}
				} else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
					// Downloads open only at code 2. Other states return without feedback.
					if (fileItem.mTransferStatus != 2) {
						return;
					} else {
						File localFile = new File(fileItem.getDownloadDestPath() + fileItem.getName());

						if (localFile == null)
							return;
						if (localFile.exists() == false) {
							Toast.makeText(getActivity(), R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
						} else if (localFile.isDirectory() == true) {
							// Folders are browsed in the app instead of through an intent
							Intent intent = new Intent();
							intent.setClass(getActivity(), DownloadFolderActivityWithCom.class);
							String folder = fileItem.getDownloadDestPath();

							// Exactly one separator is placed before the name. For example,
							// "/sdcard/Dl" becomes "/sdcard/Dl/" before the name is appended,
							// while "/sdcard/Dl/" is kept as is.
							if(folder!=null && folder.lastIndexOf("/")!=folder.length()-1)
								folder+="/";

							folder+=fileItem.getName();

							intent.putExtra("BrowseFolder", folder);
							// The browse activity receives the folder path and an empty QCL_Server
							// object.
							intent.putExtra("server", new QCL_Server());
							getActivity().startActivity(intent);

						} else {
							try {
								String addRequestString = mMimeTypes.getMimeType(fileItem.getName());
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(QCL_Uri.fromFile(localFile, getActivity(), intent), addRequestString);
								getActivity().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								if (e.getMessage().contains("No Activity found to handle Intent")) {
									Toast.makeText(getActivity(), getActivity().getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (obj instanceof QsyncUploadTask)
		{
			try {
				QsyncUploadTask uploadTask = (QsyncUploadTask) obj;
				if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
					File localFile = new File(uploadTask.getLocalFileName());

					if (localFile == null)
						return;
					if (localFile.exists() == false) {
						Toast.makeText(getActivity(), R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
					} else if (localFile.isDirectory() == false) {
						try {
							String addRequestString = mMimeTypes.getMimeType(localFile.getName());
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(QCL_Uri.fromFile(localFile, getActivity(), intent), addRequestString);
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage().contains("No Activity found to handle Intent")) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (obj instanceof BackgroundTask){
			// The background-task detail dialog. Each task class fills the same labels with its
			// verb and count, server name, start time, source and destination, and status. Then
			// one black TextView per file name is appended to the detail area.
			final View view = View.inflate(getActivity(), com.zendavel.qfile.R.layout.widget_background_task_detail, null);
			if (view == null)
				return;
			try {
				ImageView	imageView_ListItem_Icon = (ImageView) view.findViewById(com.zendavel.qfile.R.id.imageView_ListItem_Icon);
                TextView  textView_TaskType 		= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_TaskType);
				TextView   textView_NASName 			= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_NASName);
				TextView    textView_StartTime 			= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_StartTime);
                TextView     textView_SourceFolderTitle 	= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_SourceFolderTitle);
				TextView      textView_SourceFolder 		= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_SourceFolder);
                TextView    textView_DestinationFolderTitle = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_DestinationFolderTitle);
				TextView      textView_DestinationFolder 	= (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_DestinationFolder);
                TextView      textView_StatusInfo = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_StatusInfo);
				TextView          textView_Status = (TextView) view.findViewById(R.id.textView_Status);
                textView_Status.setText(getActivity().getString(R.string.status) + getActivity().getString(R.string.qbu_colon));
				LinearLayout linearLayout_DetailInfo = (LinearLayout) view.findViewById(com.zendavel.qfile.R.id.linearLayout_DetailInfo);

				BackgroundTask task = (BackgroundTask) obj;
				imageView_ListItem_Icon.setImageDrawable(this.getBackgroundTaskDrawable(task));
				if (task instanceof BackgroundCopyTask) {
					BackgroundCopyTask  cp_task = (BackgroundCopyTask) task;
					textView_TaskType.setText(getActivity().getResources().getString(R.string.copy) + " " + cp_task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis));
					textView_NASName.setText(cp_task.getSession().getServer().getName());
					textView_StartTime.setText(cp_task.getStartTime());
					textView_SourceFolder.setText(cp_task.getFromDisplay());
					textView_DestinationFolder.setText(cp_task.getToDisplay());
					// Status text comes from OnAcquireStatusString with an empty default.
					// covertError46String may then swap the permission-denied text for
					// CommonResource's remote folder or permission message.
					textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("", cp_task.getState().getStatus(), this.getTaskStatusByStatusCode(task), task)));
					for (String fileNmae : cp_task.getFiles()) {
						TextView textView = new TextView(getActivity());
						textView.setTextColor(Color.BLACK);
						textView.setText(fileNmae);
						linearLayout_DetailInfo.addView(textView);
					}
				} else if (task instanceof BackgroundMoveTask) {
					BackgroundMoveTask mv_task = (BackgroundMoveTask) task;
					textView_TaskType.setText(getActivity().getResources().getString(R.string.move) + " " + mv_task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis));
					textView_NASName.setText(mv_task.getSession().getServer().getName());
					textView_StartTime.setText(mv_task.getStartTime());
					textView_SourceFolder.setText(mv_task.getFromDisplay());
					textView_DestinationFolder.setText(mv_task.getToDisplay());
					textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("", mv_task.getState().getStatus(), this.getTaskStatusByStatusCode(task), task)));
					for (String fileNmae : mv_task.getFiles()) {
						TextView textView = new TextView(getActivity());
						textView.setTextColor(Color.BLACK);
						textView.setText(fileNmae);
						linearLayout_DetailInfo.addView(textView);
					}
				} else if (task instanceof BackgroundDeleteTask) {
					BackgroundDeleteTask del_task = (BackgroundDeleteTask) task;
					textView_TaskType.setText(getActivity().getResources().getString(R.string.delete) + " " + del_task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis));
					textView_NASName.setText(del_task.getSession().getServer().getName());
					textView_StartTime.setText(del_task.getStartTime());
					textView_SourceFolder.setText(del_task.getFromDisplay());
					// A delete task has no destination, so both the destination title and its
					// value are hidden.
					textView_DestinationFolderTitle.setVisibility(View.GONE);
					textView_DestinationFolder.setVisibility(View.GONE);
					textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("", del_task.getState().getStatus(), this.getTaskStatusByStatusCode(task), task)));
					for (String fileNmae : del_task.getFiles()) {
						TextView textView = new TextView(getActivity());
						textView.setTextColor(Color.BLACK);
						textView.setText(fileNmae);
						linearLayout_DetailInfo.addView(textView);
					}
				} else if (task instanceof BackgroundZipTask) {
					BackgroundZipTask zip_task = (BackgroundZipTask) task;
					textView_TaskType.setText(getActivity().getResources().getString(R.string.str_compress) + " " + zip_task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis));
					textView_NASName.setText(zip_task.getSession().getServer().getName());
					textView_StartTime.setText(zip_task.getStartTime());
					textView_SourceFolder.setText(zip_task.getFromDisplay());
					textView_DestinationFolder.setText(zip_task.getToDisplay());
					textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("", zip_task.getState().getStatus(), this.getTaskStatusByStatusCode(task), task)));
					for (String fileNmae : zip_task.getFiles()) {
						TextView textView = new TextView(getActivity());
						textView.setTextColor(Color.BLACK);
						textView.setText(fileNmae);
						linearLayout_DetailInfo.addView(textView);
					}
				} else if (task instanceof BackgroundUnzipTask) {
					BackgroundUnzipTask unzip_task = (BackgroundUnzipTask) task;
					textView_TaskType.setText(getActivity().getResources().getString(R.string.str_extract) + " " + unzip_task.getFiles().size() + " " + getActivity().getResources().getString(R.string.str_items_with_parenthesis));
					textView_NASName.setText(unzip_task.getSession().getServer().getName());
					textView_StartTime.setText(unzip_task.getStartTime());
					textView_SourceFolder.setText(unzip_task.getFromDisplay());
					textView_DestinationFolder.setText(unzip_task.getToDisplay());
					textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("", unzip_task.getState().getStatus(), this.getTaskStatusByStatusCode(task), task)));
					for (String fileNmae : unzip_task.getFiles()) {
						TextView textView = new TextView(getActivity());
						textView.setTextColor(Color.BLACK);
						textView.setText(fileNmae);
						linearLayout_DetailInfo.addView(textView);
					}
				}
				Dialog builder = new Dialog(getActivity(), R.style.TransparentBackgroundDialogTheme);
				builder.setContentView(view);
				builder.setCancelable(true);
				builder.setCanceledOnTouchOutside(true);
				builder.show();
				// The dialog is sized after show(). The width wraps its content, and the height is
				// 60% of the screen height in integer math: for example, 1920 pixels gives 1152.
				int hight = QCL_ScreenUtil.getScreenHeight(getActivity()) * 6 / 10;
				builder.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, hight);

			}catch (Exception e){
				DebugLog.log(e);
			}
		}
	}
	/**
	 * Text equal to the permission-denied string, ignoring case, is replaced by CommonResource's
	 * remote folder or permission message. Any other text, including null, is returned unchanged.
	 */
	private String covertError46String(String srcStatusString){
		try{
			if(srcStatusString!=null && srcStatusString.equalsIgnoreCase(getString(R.string.str_permission_denied))){
				return CommonResource.getRemoteFolderorPermissionError(getActivity());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
        return srcStatusString;
    }
	/**
	 * Shows a file-level info dialog for a FileItem or QsyncUploadTask row, using a separate
	 * layout. The icon comes from onImageLoadingRequest and the status from OnAcquireStatusString.
	 * The file size is formatted by QCL_FileSizeConvert. The dialog is sized to 60% of the screen
	 * height like the background-task detail dialog.
	 */
	private void HandleItemInfo(Object obj)
	{
		if(obj == null)
		{
			return;
		}
		final View view = View.inflate(getActivity(),com.zendavel.qfile.R.layout.hd_widget_background_task_detail, null);
		if(view == null)
		{
			return;
		}
		ImageView	imageView_ListItem_Icon = (ImageView) view.findViewById(com.zendavel.qfile.R.id.imageView_ListItem_Icon);
		TextView textView_TaskType = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_TaskType);
		TextView textView_NASName = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_NASName);
		TextView textView_StartTime = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_StartTime);
		TextView textView_SizeInfo = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_SizeInfo);
		TextView textView_StatusInfo = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_StatusInfo);
		TextView textView_Size = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_Size);
		textView_Size.setText(getActivity().getString(R.string.sorting_by_size) + getActivity().getString(R.string.qbu_colon));
		TextView textView_Status =(TextView)view.findViewById(R.id.textView_Status);
		textView_Status.setText(getActivity().getString(R.string.status) + getActivity().getString(R.string.qbu_colon));
		TextView textView_SourceFolderTitle = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_SourceFolderTitle);
		TextView textView_SourceFolder = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_SourceFolder);
		TextView textView_DestinationFolderTitle = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_DestinationFolderTitle);
		TextView textView_DestinationFolder = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_DestinationFolder);
		TextView textView_ItemTitle = (TextView) view.findViewById(com.zendavel.qfile.R.id.textView_ItemTitle);
		LinearLayout linearLayout_DetailInfo = (LinearLayout) view.findViewById(com.zendavel.qfile.R.id.linearLayout_DetailInfo);

		try {

			onImageLoadingRequest(imageView_ListItem_Icon, obj);

			if (obj instanceof FileItem)
			{
				FileItem fileItem = (FileItem) obj;
				textView_TaskType.setText(fileItem.getName());
				if(mTaskMode == BACKGROUND_TASK_UPLOAD){
					// Upload rows take the server name, insert time and total size from the upload
					// service. The source is the parent folder of the local path, and the
					// destination is the remote target.
					textView_NASName.setText(mUploadService.getServerName(fileItem));
					textView_StartTime.setText(mUploadService.getInsertTime(fileItem));
					textView_SourceFolder.setText(CommonResource.getFolderPath(fileItem.getPath()));
					String remoteFolderPath = fileItem.getTargetPathDisplay();
					// The share-link id stored during the list build decides whether the
					// shared-link label prefixes the remote path.
					if(CommonResource.isFromSharelink(fileItem.getSharelinkPrefixUrl())){
						textView_DestinationFolder.setText(getActivity().getString(com.zendavel.qfile.R.string.manage_shared_link) + remoteFolderPath);
					}else{
						textView_DestinationFolder.setText(remoteFolderPath);
					}


					textView_SizeInfo.setText(QCL_FileSizeConvert.convertToStringRepresentation(getActivity(),mUploadService.getTotalFileLengthInBytes(fileItem)));
				}else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD){
					// Download rows show the remote display path as the source and the local
					// destination path as the destination, the reverse of upload rows.
					textView_NASName.setText(mDownloadService.getServerName(fileItem));
					textView_StartTime.setText(mDownloadService.getInsertTime(fileItem));
					String downloadPath = fileItem.getDownloadDisplayDestPath();
					if(CommonResource.isFromSharelink(fileItem.getSharelinkPrefixUrl())){
						textView_SourceFolder.setText(getActivity().getString(com.zendavel.qfile.R.string.manage_shared_link) + downloadPath);
					}else{
						textView_SourceFolder.setText(downloadPath);
					}

					textView_DestinationFolder.setText(fileItem.getDownloadDestPath());
					textView_SizeInfo.setText(QCL_FileSizeConvert.convertToStringRepresentation(getActivity(),mDownloadService.getTotalFileLengthInBytes(fileItem)));
				}
				textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("",fileItem.mTransferStatus,this.getTaskStatusByStatusCode(fileItem.mTransferStatus),fileItem)));

			}
			else if (obj instanceof QsyncUploadTask)
			{
				QsyncUploadTask task = (QsyncUploadTask) obj;
				textView_TaskType.setText(task.getRealUploadFileName());
				// For auto-upload the source title is relabelled to the auto-upload source string.
				textView_SourceFolderTitle.setText(getActivity().getString(R.string.auto_upload_source) + getActivity().getString(R.string.qbu_colon));
				textView_NASName.setText(task.getServer().getName());
				textView_StartTime.setText(task.getInsertTime());

				String sourceFileName;

				// Image types above 1 show the task's temporary source file name. All others show
				// the display file name.
				if(task.getImageType()>1){
					sourceFileName=task.getTempSourceFileName();
				}else {
					sourceFileName=task.getDisplayFileName();
				}
				File localFile = new File(sourceFileName);

				textView_SourceFolder.setText(sourceFileName);
				textView_DestinationFolder.setText(task.getDisplayRemoteFolderPath());
				String errorString = "";
				if(localFile!=null && localFile.exists()==false){
					errorString="("+getActivity().getString(R.string.error_file_does_not_exists)+")";
				}

				textView_SizeInfo.setText(QCL_FileSizeConvert.convertToStringRepresentation(getActivity(),task.getTotalFileLengthInBytes()));
				textView_StatusInfo.setText(covertError46String(OnAcquireStatusString("",task.getStatus(),this.getTaskStatusByStatusCode(task.getStatus()),task)));
			}

			// The item title view is hidden whenever the layout provides one.
			if(textView_ItemTitle != null)
			{
				textView_ItemTitle.setVisibility(View.GONE);
			}


			Dialog builder = new Dialog(getActivity(),R.style.TransparentBackgroundDialogTheme);
			builder.setContentView(view);
			builder.setCancelable(true);
			builder.setCanceledOnTouchOutside(true);
			builder.show();
			int hight = QCL_ScreenUtil.getScreenHeight(getActivity()) * 6 / 10;
			builder.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, hight);

		}catch (Exception e){
			DebugLog.log(e);
		}
	}

	@Override
	public void onImageLoadingRequest(ImageView imageView, Object obj)
	{
		if (obj instanceof FileItem)
		{
			if(mTaskMode == BACKGROUND_TASK_UPLOAD)
			{
				FileItem item = (FileItem) obj;
				String extension = item.getName().substring(item.getName().lastIndexOf(".") + 1);
				File f = new File(item.getPath());

				if (f != null && f.isDirectory())
				{
					imageView.setImageDrawable(mFolderDrawable);
				}
				else if (f.exists() == true && CommonResource.isMultimediaType(item.getPath()))
				{
					// Options are built per request with the type icon's resource id. Images are
					// cached in memory only and decoded as RGB_565.
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
							.showStubImage(iconFilterResourceId(extension.toLowerCase()))
							.showImageForEmptyUri(iconFilterResourceId(extension.toLowerCase()))
							.showImageOnFail(iconFilterResourceId(extension.toLowerCase()))
							.cacheInMemory(true)
							.cacheOnDisc(false)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					mImageLoader.displayImage("file://" + item.getPath(), imageView, displayImageOptions);
				}
				else
				{
					imageView.setImageDrawable(iconfilter(extension.toLowerCase()));
				}
			}
			else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD)
			{
				FileItem item = (FileItem) obj;
				String extension = item.getName().substring(item.getName().lastIndexOf(".") + 1);
				File f = new File(item.getDownloadDestPath() + item.getName());
				
				// Download folders are recognised by the item type string, because the local
				// destination may not exist yet.
				if(item.getType().equals(CommonResource.FOLDER_TYPE))
				{
					imageView.setImageDrawable(mFolderDrawable);
				}
				else if (f.exists() == true && CommonResource.isMultimediaType(f.getAbsolutePath()))
				{
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
							.showStubImage(iconFilterResourceId(extension.toLowerCase()))
							.showImageForEmptyUri(iconFilterResourceId(extension.toLowerCase()))
							.showImageOnFail(iconFilterResourceId(extension.toLowerCase()))
							.cacheInMemory(true)
							.cacheOnDisc(false)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					mImageLoader.displayImage("file://" + f.getAbsolutePath(), imageView, displayImageOptions);
				}
				else
				{
					imageView.setImageDrawable(iconfilter(extension.toLowerCase()));
				}
			}
		}
		else if (obj instanceof QsyncUploadTask)
		{
			if(mTaskMode == BACKGROUND_TASK_AUTOUPLOAD)
			{
				QsyncUploadTask uploadTask = (QsyncUploadTask) obj;
				String extension = uploadTask.getLocalFileName().substring(uploadTask.getLocalFileName().lastIndexOf(".") + 1);
				File f =new File(uploadTask.getLocalFileName());
				// Auto-upload folders are recognised by the string "1" from getIsFolder.
				if(uploadTask.getIsFolder().equals("1"))
				{
					imageView.setImageDrawable(mFolderDrawable);
				}
				else if (f.exists() == true && CommonResource.isMultimediaType(uploadTask.getLocalFileName()))
				{
					DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
							.showStubImage(iconFilterResourceId(extension.toLowerCase()))
							.showImageForEmptyUri(iconFilterResourceId(extension.toLowerCase()))
							.showImageOnFail(iconFilterResourceId(extension.toLowerCase()))
							.cacheInMemory(true)
							.cacheOnDisc(false)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					mImageLoader.displayImage("file://" + f.getAbsolutePath(), imageView, displayImageOptions);
				}
				else
				{
					imageView.setImageDrawable(iconfilter(extension.toLowerCase()));
				}
			}
		}
		else if(obj instanceof BackgroundTask){
			imageView.setImageDrawable(this.getBackgroundTaskDrawable((BackgroundTask)obj));
		}
	}

	/**
	 * Starts from the unknown-type icon and replaces it for each of the five task classes. Any
	 * other BackgroundTask keeps the unknown icon.
	 */
	private Drawable getBackgroundTaskDrawable(BackgroundTask sTaskItem) {
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
		if(sTaskItem instanceof BackgroundCopyTask){
			drawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.icon_copy);
		}else if(sTaskItem instanceof BackgroundMoveTask){
			drawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.icon_move);
		}else if(sTaskItem instanceof BackgroundDeleteTask){
			drawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.icon_delete);
		}else if(sTaskItem instanceof BackgroundZipTask){
			drawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.icon_zip_task);
		}else if(sTaskItem instanceof BackgroundUnzipTask){
			drawable = getActivity().getResources().getDrawable(com.zendavel.qfile.R.drawable.icon_unzip_task);
		}
		return drawable;
	}

	/**
	 * Fixed office, web and text extensions are matched first. After that come the CommonResource
	 * maps in this order: archive, photo, audio, video and subtitle. The first match wins, and
	 * anything unmatched gets the unknown icon. iconFilterResourceId uses the same order, so the
	 * image loader's stub and the static icon agree.
	 */
	public Drawable iconfilter(String _extent)
	{
		String extent = _extent.toLowerCase();
		if(extent.equals("doc") || extent.equals("docx")){
			return mDocDrawable;
		}else if(extent.equals("xls") || extent.equals("xlsx") || extent.equals("xlsm")){
			return mXlsDrawable;
		}else if(extent.equals("htm") || extent.equals("html")){
			return mHtmlDrawable;
		}else if(extent.equals("pdf")){
			return mPdfDrawable;
		}else if(extent.equals("ppt") || extent.equals("pptx")){
			return mPptDrawable;
		}else if(extent.equals("txt")){
			return mTxtDrawable;
		}else if(CommonResource.ARCHIVE_TYPE_LIST.get(extent) != null){
			return mZipDrawable;
		}else if(CommonResource.PHOTO_TYPE_LIST.get(extent) != null){
			return mPhotoDrawable;
		}else if(CommonResource.AUDIO_TYPE_LIST.get(extent) != null){
			return mAudioDrawable;
		}else if(CommonResource.VIDEO_TYPE_LIST.get(extent) != null){
			return mVideoDrawable;
		}else if(CommonResource.SUBTITLE_TYPE_LIST.get(extent) != null){
			return mSubtitleDrawable;
		}else{
			return mUndefinedDrawable;
		}
	}

	/**
	 * Turns a status into row text. In upload and download modes the raw code is switched on, with
	 * some codes worded per mode. Auto-upload uses its own code table. Background mode uses the
	 * status pair. While the activity is finishing, or if anything throws, the title argument is
	 * returned, which the callers here pass as "".
	 */
	@Override
	public String OnAcquireStatusString(String title, int status_code, QBU_BGTaskStatus task_status, Object obj)
	{
		try {
			if(getActivity().isFinishing())
				return title;

			if (mTaskMode == 0 || this.mTaskMode == 1) {
				switch (status_code) {
					case 0:
						return getActivity().getString(R.string.wating);
					case 1:
						return getActivity().getString(R.string.uploading);
					case 2:
						if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
							return getActivity().getString(R.string.downloaded);
						} else if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
							return getActivity().getString(R.string.uploaded);
						}
					case 6:
						if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
							// Code 6 is worded as skipped in download or upload mode.
							return getActivity().getString(R.string.str_download_skipped);
						} else if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
							return getActivity().getString(R.string.str_upload_skipped);
						}
						break;
					case 3:
						if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
							return getActivity().getString(R.string.str_download_failed_waiting_for_retry);
						} else if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
							return getActivity().getString(R.string.str_upload_failed_waiting_for_retry);
						}
					case 7:
						return getActivity().getString(R.string.str_pause_will_automatically_resume_connect_to_wifi);
					case 4:
						// For a FileItem at code 4 whose detail status is 0, the size-limit
						// message replaces the downloading text.
						if (obj instanceof FileItem) {
							FileItem mFileItem = (FileItem) obj;
							if (mFileItem != null && mFileItem.mDownloadDetailStatus == 0) {
								return getActivity().getString(R.string.str_check_file_size_limit);
							}
						}

						return getActivity().getString(R.string.downloading);
					case 5:
						return getActivity().getString(R.string.str_stopped);
					case 8:
						return getActivity().getString(R.string.qcl_folder_permission_denied);
					case 9:
						return getActivity().getString(R.string.str_failed_authentication_failure);
					case 10:
						return getActivity().getString(R.string.str_failed_sslcertificate_failure);
					case 11:
						return getActivity().getString(R.string.str_failed_two_step_failure);
					case 12:
						return getActivity().getString(R.string.str_failed_authentication_no_remember_password_failure);
					case 14:
						return getActivity().getString(R.string.str_failed_download_folder_no_space);
					case 15:
						return getActivity().getString(R.string.str_failed_over_system_size_limit);
					case 17:
						return getActivity().getString(R.string.str_permission_denied);
					// Code 18 leaves the switch and gets the permission-denied text below. Codes
					// not listed, such as 13 and 16, return the title.
					case 18:
						break;
					case 19:
						return getActivity().getString(R.string.noNetwork);
					case 20:
						return getActivity().getString(R.string.str_paused_charge_only);
					default:
						return title;
				}
				return getActivity().getString(R.string.str_permission_denied);
			}
            else if(mTaskMode == BACKGROUND_TASK_AUTOUPLOAD)
            {
				switch (status_code)
                {
					case 0:
						return getActivity().getString(R.string.wating);
					case 1:
						// A finished auto-upload whose task has a non-empty old folder name
						// reports a successful rename instead of uploaded.
						if((obj instanceof QsyncUploadTask)){
							QsyncUploadTask task=(QsyncUploadTask)obj;
							if(task.getOldFolderName()!=null && task.getOldFolderName().length()>0){
								String sRenamedmodel=getActivity().getString(R.string.renameSuccessful);
								return sRenamedmodel;
							}else{
								return getActivity().getString(R.string.uploaded);
							}
						}else{
							return getActivity().getString(R.string.uploaded);
						}
					case 2:
						return getActivity().getString(R.string.str_upload_failed_waiting_for_retry);
					case 3:
						return getActivity().getString(R.string.uploading);
					case 4:
						return getActivity().getString(R.string.str_stopped);
					case 5:
						return getActivity().getString(R.string.str_upload_skipped);
					case 7:
						return getActivity().getString(R.string.str_pause_will_automatically_resume_connect_to_wifi);
					case 8:
						return getActivity().getString(R.string.qcl_folder_permission_denied);
					case 9:
						return getActivity().getString(R.string.str_failed_authentication_failure);
					case 10:
						return getActivity().getString(R.string.str_failed_sslcertificate_failure);
					case 11:
						return getActivity().getString(R.string.str_failed_two_step_failure);
					case 12:
						return getActivity().getString(R.string.str_failed_authentication_no_remember_password_failure);
					case 13:
						return getActivity().getString(R.string.qcl_fail_to_rename);
					case 14:
					case 15:
						return getActivity().getString(R.string.str_permission_denied);
					case 16:
						return getActivity().getString(R.string.noNetwork);
					case 17:
						return getActivity().getString(R.string.str_paused_charge_only);
					// In auto-upload mode, codes not listed here, such as 6, read as waiting.
					default:
						return getActivity().getString(R.string.wating);
				}
            }
			else if(mTaskMode == BACKGROUND_TASK_BACKGROUND){

				// Background text is chosen from the status pair, not the raw code. For status 3
				// the verb depends on the action value, and an action not matched falls back to
				// the succeeded text. Status 21 and any other value not listed read as loading.
				switch(task_status.status){
					case 1:
						return getActivity().getString(R.string.str_message_succeeded);
					case 6:
						return getActivity().getString(R.string.str_message_failed);
					case 3:
						if(task_status.action == 9) {
							return getActivity().getString(R.string.str_copying);
						}else if(task_status.action == 7){
							return getActivity().getString(R.string.str_moving);
						}else if(task_status.action == 10){
							return getActivity().getString(R.string.str_compressing);
						}else if(task_status.action == 11){
							return getActivity().getString(R.string.str_extracting);
						}else if(task_status.action == 6){
							return getActivity().getString(R.string.str_deleting);
						}
						return getActivity().getString(R.string.str_message_succeeded);
					case 9:
						return getActivity().getString(R.string.qcl_folder_permission_denied);
					case 25:
						return getActivity().getString(R.string.str_permission_denied);
					case 21:
					default:
						return getActivity().getString(R.string.loading);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return title;
	}

	public int iconFilterResourceId(String _extent)
	{
		String extent = _extent.toLowerCase();
		if(extent.equals("doc") || extent.equals("docx")){
			return R.drawable.qbu_ic_filetype_word;
		}else if(extent.equals("xls") || extent.equals("xlsx") || extent.equals("xlsm")){
			return R.drawable.qbu_ic_filetype_excel;
		}else if(extent.equals("htm") || extent.equals("html")){
			return R.drawable.qbu_ic_filetype_html;
		}else if(extent.equals("pdf")){
			return R.drawable.qbu_ic_filetype_pdf;
		}else if(extent.equals("ppt") || extent.equals("pptx")){
			return R.drawable.qbu_ic_filetype_ppt;
		}else if(extent.equals("txt")){
			return R.drawable.qbu_ic_filetype_text;
		}else if(CommonResource.ARCHIVE_TYPE_LIST.get(extent) != null){
			return R.drawable.qbu_ic_filetype_zip;
		}else if(CommonResource.PHOTO_TYPE_LIST.get(extent) != null){
			return R.drawable.qbu_ic_filetype_image;
		}else if(CommonResource.AUDIO_TYPE_LIST.get(extent) != null){
			return R.drawable.qbu_ic_filetype_audio;
		}else if(CommonResource.VIDEO_TYPE_LIST.get(extent) != null){
			return R.drawable.qbu_ic_filetype_video;
		}else if(CommonResource.SUBTITLE_TYPE_LIST.get(extent) != null){
			return com.zendavel.qfile.R.drawable.ico_file_subtitle;
		}else{
			return R.drawable.qbu_ic_filetype_unknow;
		}
	}
	
	@Override
	public int OnAcquireStatusColor(@ColorRes int color, int status_code, QBU_BGTaskStatus task_status)
	{
		// The color is passed through unchanged, so every status uses the base class color.
		return color;
	}


	/**
	 * Returning false leaves every key event unconsumed, so the waiting dialog handles keys the
	 * default way.
	 */
	public class ProgressDlgOnKeyListener implements Dialog.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
							 KeyEvent event) {
			return false;

		}

	}

	/**
	 * Given to both services in onResume. Only completion acts: it re-registers the listeners and
	 * queues a totals refresh.
	 */
	private ItemProcessListenerInterface itemActionProcessListener = new ItemProcessListenerInterface(){

		@Override
		public void onProcessingStarted() {


		}

		@Override
		public void onProcessingFailed(FailedReason failedReason) {
		}

		@Override
		public void onProcessingComplete() {
			startUpdateProgress();
		}

		@Override
		public void onProcessingCancelled() {

		}
	};

	/**
	 * Confirms and then starts all incomplete tasks on a worker thread. No spinner is shown on
	 * this path, and the close message it posts does nothing when no waiting-dialog handler is
	 * held. In download mode, if any item's folder differs from the settings path, the path-change
	 * flow runs with mProcessListener instead of starting directly.
	 */
	protected void showStartAllConfirmDB() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_start_all_incomplete); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								try {
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											if( mTaskMode == BACKGROUND_TASK_UPLOAD )
											{
												if(mUploadService != null)
												{
													mUploadService.startAllIncompletedTasks();
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD )
											{
												if(isDownloadFolderPathChanged()){
													QCL_Server svr = null;
													// The server is passed as null, and the trailing
													// true flag goes to the path-change process.
													// mProcessListener shows and dismisses the busy
													// dialog around it.
													AlertDialogProcess.changeAllIncompletedTaskDownloadPath(getActivity(), SystemConfig.getDownloadPath(getActivity()),
															svr, mDownloadService, mProcessListener, true);
												}else{
													mDownloadService.startAllIncompletedTasks();
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
											{
												QsyncService.startAllIncompleteTasks();
											}
											closeProgressDlgUIHandler.sendEmptyMessage(0);
										}
									}).start();
								}catch (Exception e){
									DebugLog.log(e);
									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}	
							}
						}
                    );
			
			// Cancel only closes the dialog.
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{

							}
						}
                    );
			
			builder.show();
	}
	/**
	 * Reports whether any queued download lives outside the current download folder. Each
	 * destination is split on "/" and its last segment dropped: "/sdcard/Dl/NAS1" gives
	 * "/sdcard/Dl/". String.split drops trailing empty parts, so "/sdcard/Dl/NAS1/" gives the same
	 * result. A destination with no "/" gives "" and is ignored. The first mismatch returns true.
	 */
	private boolean isDownloadFolderPathChanged(){
		if( mDownloadService == null )
			return false;
		ArrayList<FileItem> list = mDownloadService.getDownloadList();
		FileItem fileItem;
		int i=0;
		//request that it is not the same with setting download path
		String currentDlPath=SystemConfig.getDownloadPath(getActivity());
		while(i < list.size())
		{
			fileItem = list.get(i);
			if(fileItem!=null){
				String []filePath = fileItem.getDownloadDestPath().split("/");
				String compPath="";
				for(int j=0;j<filePath.length-1;j++){
					compPath+=filePath[j]+"/";
				}
				compPath=compPath.trim();
				if(compPath.equals("")==false && currentDlPath.equals(compPath)==false)
					return true;
			}
			i++;
		}
		return false;
	}
	/**
	 * Confirms starting all incomplete auto-uploads without the charging requirement. The worker
	 * calls the service only in auto-upload mode; in other modes it just closes the spinner.
	 */
	protected void showStartAllForceNoChargeConfirm()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.str_start_all_incomplete);
		builder.setMessage(R.string.str_dialog_message_no_charge);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							progressDialogShow();
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
										QsyncService.startAllIncompleteTasksForceNoCharge();
									}

									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}).start();

						}catch(Exception e){
							DebugLog.log(e);
							closeProgressDlgUIHandler.sendEmptyMessage(0);
						}
					}
				}
		);

		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{

					}
				}
		);

		builder.show();
	}

	/**
	 * Confirms starting all incomplete tasks over mobile data. The mode decides whether the upload
	 * service, the download service or the static sync service gets the forced call.
	 */
	protected void showStartAllForce3GConfirm()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.str_start_all_incomplete);
		builder.setMessage(R.string.str_dialog_message_use_3G);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							progressDialogShow();
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
										if (mUploadService != null) {
											mUploadService.startAllIncompletedTasksForce3G();
										}
									} else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
										if (mDownloadService != null) {
											mDownloadService.startAllIncompletedTasksForce3G();
										}
									} else if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
										QsyncService.startAllIncompleteTasksForce3G();
									}

									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}).start();
						}catch(Exception e){
							DebugLog.log(e);
							closeProgressDlgUIHandler.sendEmptyMessage(0);
						}
					}
				}
		);

		builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{

					}
				}
		);

		builder.show();
	}

	/**
	 * Confirms re-running all skipped tasks with overwrite. The spinner is shown before the worker
	 * starts and closed through closeProgressDlgUIHandler when it ends.
	 */
	protected void showOverwriteAllSkippedConfirmDB() 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_overwrite_all_skipped); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								try {
									progressDialogShow();
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (mTaskMode == BACKGROUND_TASK_UPLOAD) {
												if (mUploadService != null) {
													mUploadService.startAllOverwriteSkippedTasks();
												}
											} else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD) {
												if (mDownloadService != null) {
													mDownloadService.startAllOverwriteSkippedTasks();
												}
											} else if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
												QsyncService.startAllOverwriteSkippedTasks();
											}

											closeProgressDlgUIHandler.sendEmptyMessage(0);
										}
									}).start();
								}catch(Exception e){
									DebugLog.log(e);
									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}
						}
                    );
			
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{

							}
						}
                    );
			
			builder.show();
	}

	/**
	 * Handler returned by QBU_DialogManagerV2 for its waiting dialog. progressDialogShow sends it
	 * message 1, and progressDialogDismiss sends message 2.
	 */
	private Handler mProgressHandler;
	public void progressDialogShow(){
		try{
			// Any existing spinner is dismissed first, so only one waiting-dialog handler is held
			// at a time.
			progressDialogDismiss();
			mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(),"", false, new ProgressDlgOnKeyListener());

			if(!getActivity().isFinishing() && mProgressHandler!=null)
				mProgressHandler.sendEmptyMessage(1);
		}catch(Exception e){
			DebugLog.log(e);
		}
	}
	public void progressDialogDismiss(){
		try {
			// The handler is cleared after sending, so a second dismiss, for example from both a
			// worker and a catch block, sends nothing.
			if (mProgressHandler != null && !getActivity().isFinishing()) {
				mProgressHandler.sendEmptyMessage(2);
				mProgressHandler = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms stopping all incomplete tasks for the current mode. The stop runs on a worker
	 * thread behind the spinner.
	 */
	protected void showStopAllConfirmDB() 
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_stop_all); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								try{
										progressDialogShow();
										new Thread(new Runnable()
										{
											@Override
											public void run() 
											{
												if( mTaskMode == BACKGROUND_TASK_UPLOAD )
												{
													if(mUploadService != null)
													{
														mUploadService.stopAllTasks();
														mUploadService.stopAllTasks();
													}
												}
												else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD )
												{
													if(mDownloadService != null)
													{
														mDownloadService.stopAllTasks();
														mDownloadService.stopAllTasks();
													}
												}
												else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
												{
													QsyncService.stopAllTasks();
												}
												closeProgressDlgUIHandler.sendEmptyMessage(0);
											}
										}).start();
									}catch (Exception e){
										DebugLog.log(e);
										closeProgressDlgUIHandler.sendEmptyMessage(0);
									}
							}
						}
                    );
			
			
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{

							}
						}
                    );
			
			builder.show();
	}
	
	/**
	 * Confirms removing every task for the current mode on a worker thread. The list then
	 * refreshes through the service listeners.
	 */
	protected void showRemoveAllConfirmDB() 
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_remove_all); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
			
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								try{
									progressDialogShow();
									new Thread(new Runnable() 
									{
										@Override
										public void run() 
										{
											if( mTaskMode == BACKGROUND_TASK_UPLOAD )
											{
												if(mUploadService != null)
												{
													mUploadService.removeAllTasks();	
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD )
											{
												if(mDownloadService != null)
												{
													mDownloadService.removeAllTasks();
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
											{
												QsyncService.removeAllTasks();
											}
											closeProgressDlgUIHandler.sendEmptyMessage(0);
										}
									}).start();
								}catch (Exception e){
									DebugLog.log(e);
									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}
						}
                    );
			
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								// NO-op.
							}
						}
                    );
			
			builder.show();
	}

	/**
	 * Confirms removing only the completed tasks for the current mode on a worker thread.
	 */
	protected void showRemoveCompleteConfirmDB() 
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_remove_completed); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
			
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {

							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								try{
									progressDialogShow();
									new Thread(new Runnable() 
									{
										@Override
										public void run() 
										{
											if( mTaskMode == BACKGROUND_TASK_UPLOAD )
											{
												if(mUploadService != null)
												{
													mUploadService.removeAllCompletedTasks();	
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_DOWNLOAD )
											{
												if(mDownloadService != null)
												{
													mDownloadService.removeAllCompletedTasks();
												}
											}
											else if( mTaskMode == BACKGROUND_TASK_AUTOUPLOAD )
											{
												QsyncService.removeAllCompletedTasks();
											}
											closeProgressDlgUIHandler.sendEmptyMessage(0);
										}
									}).start();
								}catch (Exception e){
									DebugLog.log(e);
									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}
						}
                    );
			
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								
							}
						}
                    );
			
			builder.show();		
	}
	
	/**
	 * Confirms a rescan by starting the sync service with the boolean extra "rescan" set. The
	 * start is made from a worker thread behind the spinner.
	 */
	protected void showRescanConfirmDB() 
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setTitle(R.string.str_scan_and_upload_new_photo_now); 
			builder.setMessage(R.string.str_are_you_sure_you_want_to_scan_and_upload_new_photo_now);
			
			builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								try {
									progressDialogShow();
									new Thread(new Runnable() {
										@Override
										public void run() {
											Intent qsyncService = new Intent(getActivity(), QsyncService.class);
											qsyncService.putExtra("rescan", true);

											getActivity().startService(qsyncService);

											closeProgressDlgUIHandler.sendEmptyMessage(0);
										}
									}).start();
								}catch(Exception e){
									DebugLog.log(e);
									closeProgressDlgUIHandler.sendEmptyMessage(0);
								}
							}
						}
                    );
			
			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
                        new DialogInterface.OnClickListener() 
                        {
							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								
							}
						}
                    );
			
			builder.show();
	}
	/**
	 * Main-thread target that workers post to when they finish. It only dismisses the waiting
	 * dialog.
	 */
	public Handler closeProgressDlgUIHandler = new Handler()
	{		
		@Override
		public void handleMessage(Message msg) 
		{			
			progressDialogDismiss();

		}
	};

	/**
	 * Rebuilds the auto-upload list on the main thread once the service-start worker in onResume
	 * is done.
	 */
	private Handler mUpdateAutoUploasListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateUIByAutoUploadItemList(QsyncService.getUploadList());
		}
	};

    /**
     * A change in the incomplete count refreshes the totals. A change in the total, or any call
     * with zero incomplete, queues a throttled full rebuild. For example, totals going from 10 to
     * 11 trigger a rebuild, and with zero incomplete every call triggers one.
     */
    private OnAutoPhotoUploadListener mOnAutoPhotoUploadListener = new OnAutoPhotoUploadListener()
	{
		@Override
		public void onAutoPhotoUpload(int total, int task, int imcomplete) {

			if(mImcompleteCount!=imcomplete){
				mImcompleteCount = imcomplete;
				mUpdateTotalHandler.sendEmptyMessage(0);
			}

			Message message = Message.obtain();
			if(mTotalCount!=total || imcomplete == 0 )
			{
				mTotalCount = total;
				mNotifyAutoUploadDataSetChangedHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Position -1 asks for a full, throttled list refresh. Any other position is boxed as a Long
	 * and sent to the by-item handler to patch that single row.
	 */
	private OnAutoPhotoUploadTransferListener mOnAutoPhotoUploadTransferListener = new OnAutoPhotoUploadTransferListener()
	{
		
		@Override
		public void onAutoPhotoUploadTransfer(int count, float speed, long position)
		{
			Message message = Message.obtain();
			if(message != null)
			{
				if(position == -1){
					mNotifyAutoUploadDataSetChangedHandler.sendMessage(message);
				}else{
					message.obj = position;
					mNotifyAutoUploadDataSetChangedByItemHandler.sendMessage(message);
				}
			}
		}
	};
	
	private Handler mNotifyAutoUploadDataSetChangedHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (isAdded() == false || isRemoving()== true || getActivity() == null)
			{
				return;
			}
			UpdateAutoUploadListProcess(false);

		}
	};
	
	/**
	 * Patches one auto-upload row in place by id. The row's status, progress, sizes and speed come
	 * from QsyncService.getTask.
	 */
	private Handler mNotifyAutoUploadDataSetChangedByItemHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(isAdded() == false || isRemoving()== true || getActivity() == null)
			{
				return;
			}
			try
			{

				long index = -1;
				if(msg.obj != null)
					index = ((Long)msg.obj).longValue();
				
				// A message without an object, or with -1, skips the patch and only notifies the
				// adapter.
				if ( index != -1 )
				{
					
					QsyncUploadTask task = QsyncService.getTask(index);
					long totalFileSize=0;
					long currentSize=0;
					float speed=0;
					int progress=0;
					if(task != null)
					{
						totalFileSize = task.getTotalFileLengthInBytes();
						currentSize = task.getTransferedFileLengthInBytes();
						speed = task.getAverageSpeed();
						progress = task.getProgress();
					}
					
					if(task != null)
					{
						// The row is always addressed in the incomplete group, using the same
						// int-narrowed id that the list build used.
						updateGroupChild(GroupIncompleteTaskGroupId, (int)index, task.getStatus(), progress, currentSize, totalFileSize, speed);
						try {
							// At 100% with code 3, which reads as uploading in auto-upload mode,
							// the same id is posted again, so the row is refreshed on each pass of
							// the queue until the code changes. At code 1, which reads as
							// uploaded, the header counts are retitled.
							if(progress ==100 && task.getStatus()==3)
							{
								mLastUpdateAutoUploadId=index;
								Message message = Message.obtain();
								message.obj=index;
								mNotifyAutoUploadDataSetChangedByItemHandler.sendMessage(message);
							}else if(task.getStatus()==1){
								updateAllDisplayCount();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}

				notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Routes list-level upload and download notifications into the throttled rebuild. It does
	 * nothing once the fragment is detached.
	 */
	private Handler mNotifyDataSetChangedHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(isAdded() == false || isRemoving()== true || getActivity() == null)
			{
				return;
			}
			UpdateUploadDownloadListProcess(false);
		}
	};

	/**
	 * Deferred retries posted by the two throttles. Each retry re-enters its throttle instead of
	 * rebuilding directly.
	 */
	private Runnable updateAutoUploadRunnable = new Runnable()
	{
		@Override
		public void run() {
			UpdateAutoUploadListProcess(false);
		}
	};
	private Runnable updateUploadDownloadRunnable = new Runnable()
	{
		@Override
		public void run() {
			UpdateUploadDownloadListProcess(false);
		}
	};
	/**
	 * Posted by onUpdate, so background-task rebuilds always run on mMainThreadHandler.
	 */
	private Runnable updateUiTaskListRunnable = new Runnable()
	{
		@Override
		public void run() {
			updateBackgroundTaskList();
		}
	};

	/**
	 * Patches one upload or download row in place. Item, sizes, speed and progress are all looked
	 * up by the int-narrowed id through the mode's service.
	 */
	private Handler mNotifyDataSetChangedByItemHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(isAdded() == false || isRemoving()== true || getActivity() == null)
			{
				return;
			}
			try
			{

				long index = -1;
				if(msg.obj != null)
					index = ((Long)msg.obj).longValue();

				if ( index != -1 )
				{
					FileItem fileItem = null;
					long totalFileSize = 0;
					long currentSize = 0;
					float speed = 0.0f;
					int progress=0;
					if(mTaskMode == BACKGROUND_TASK_UPLOAD)
					{
						fileItem = mUploadService.getFileItemByItemId((int)index);
						totalFileSize = mUploadService.getTotalFileLengthInBytes(fileItem);
						currentSize = mUploadService.getTransferedFileLengthInBytes(fileItem);
						speed = mUploadService.getAverageSpeed(fileItem);
						progress = mUploadService.getProgress(fileItem);
					}
					else if(mTaskMode == BACKGROUND_TASK_DOWNLOAD)
					{
						fileItem = mDownloadService.getFileItemByItemId((int)index);
						totalFileSize = mDownloadService.getTotalFileLengthInBytes(fileItem);
						currentSize = mDownloadService.getTransferedFileLengthInBytes(fileItem);
						speed = mDownloadService.getAverageSpeed(fileItem);
						progress = mDownloadService.getProgress(fileItem);
					}

					if(fileItem != null)
					{
						updateGroupChild(GroupIncompleteTaskGroupId, (int)index, fileItem.mTransferStatus, progress, currentSize, totalFileSize, speed);
						// At 100% while still at code 1 or 4, the two transferring codes, the same
						// id is posted again until the status moves on. Reaching code 2, which
						// reads as done, or code 6, which reads as skipped, retitles the header
						// counts.
						if(progress ==100 &&
								(fileItem.mTransferStatus == 1 || fileItem.mTransferStatus == 4)){
							Message message = Message.obtain();
							message.obj=index;
							mNotifyDataSetChangedByItemHandler.sendMessage(message);
						}else if(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6){
							updateAllDisplayCount();
						}
					}
				}

				notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

    /**
     * A change in the total refreshes the totals text. Every call, changed or not, queues a
     * throttled list rebuild.
     */
    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {

        @Override
        public void onDoanload(int total, int task, int skipped, int imcomplete) {
        	if(mTotalCount!=total)
            {
            	mTotalCount = total;
            	mUpdateTotalHandler.sendEmptyMessage(0);
            }

            Message message = Message.obtain();
            if (message != null){
                mNotifyDataSetChangedHandler.sendMessage(message);
            }
        }
    };

    private OnUploadListener mOnUploadListener = new OnUploadListener() {

        @Override
        public void onUpload(int total, int task, int skipped, int imcomplete) {
            if(mTotalCount!=total)
            {
            	mTotalCount = total;
            	mUpdateTotalHandler.sendEmptyMessage(0);
            }

            Message message = Message.obtain();
            if (message != null) {
                mNotifyDataSetChangedHandler.sendMessage(message);
            }
        }

    };
    
    /**
     * The download and upload transfer listeners share one rule: position -1 means refresh the
     * whole list, and any other value is the item id of one row to patch.
     */
    private DownloadService.OnDownloadTransferListener mOnDownloadTransferListener = new DownloadService.OnDownloadTransferListener()
    {
		@Override
		public void onDownloadTransfer(int count, float speed, long position) 
		{
			Message message = Message.obtain();
			if(message != null)
			{
				if(position == -1){
					mNotifyDataSetChangedHandler.sendMessage(message);
				}else{
					message.obj = position;
					mNotifyDataSetChangedByItemHandler.sendMessage(message);
				}
			}
		}
    };
    
	private UploadService.OnUploadTransferListener mOnUploadTransferListener = new UploadService.OnUploadTransferListener() 
	{
		@Override
		public void onUploadTransfer(int count, float speed, long position) 
		{
			Message message = Message.obtain();
			if(message != null) 
			{
				if(position == -1){
					mNotifyDataSetChangedHandler.sendMessage(message);
				}else{
					message.obj = position;
					mNotifyDataSetChangedByItemHandler.sendMessage(message);
				}
			}
		}		
	};
	
	/**
	 * Rebuilds the bottom text as the total label, the comma string and the count for the mode. It
	 * also retunes the throttle interval and invalidates the options menu, so doPrepareOptionsMenu
	 * reruns with the new counts.
	 */
	private Handler mUpdateTotalHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(isAdded() == false || isRemoving()== true || getActivity() == null)
			{
				return;
			}

			try {
				String sString = "";
				if (mTaskMode == BACKGROUND_TASK_UPLOAD){
					sString = getActivity().getString(R.string.str_total_task) + getActivity().getString(R.string.comma) + CommonResource.getUploadTotalCount();
				}
				else if (mTaskMode == BACKGROUND_TASK_DOWNLOAD){
					sString = getActivity().getString(R.string.str_total_task) + getActivity().getString(R.string.comma) + CommonResource.getDownloadTotalCount();
				}
				else if (mTaskMode == BACKGROUND_TASK_AUTOUPLOAD) {
					sString = getActivity().getString(R.string.str_total_task) + getActivity().getString(R.string.comma) + CommonResource.getAutoPhotoUploadTotalCount();
				}
				else if (mTaskMode == BACKGROUND_TASK_BACKGROUND){
					sString = getActivity().getString(R.string.str_total_task) + getActivity().getString(R.string.comma) + mBackgroundTaskManager.getTotalTaskCount();
				}
				changeUpdateDuration();
				getActivity().invalidateOptionsMenu();
				setBottomText(sString);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	};
	/**
	 * Listener for the download-path change started from start-all. Each callback hops to the UI
	 * thread. Started shows the transparent busy dialog, failure or completion hides it, and
	 * cancellation hides it and then starts all incomplete downloads with their existing paths.
	 */
	private ItemProcessListenerInterface mProcessListener =new ItemProcessListenerInterface() {

		@Override
		public void onProcessingStarted() {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The dialog is created once and reused. It is shown again only if it is
						// not already showing.
						if (mProcessDialog == null)
							mProcessDialog = QBU_DialogManagerV2.showTransparentDialog(getActivity(), false, true, "");

                        if (mProcessDialog != null && !mProcessDialog.isShowing()) {
                            mProcessDialog.show();
                        }
					}catch (Exception e){
						DebugLog.log(e);
					}
				}
			});
		}
		@Override
		public void onProcessingFailed(final FailedReason failedReason) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProcessDialog != null)
						mProcessDialog.dismiss();
				}
			});
		}

		@Override
		public void onProcessingComplete() {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProcessDialog != null)
						mProcessDialog.dismiss();
				}
			});
		}

		@Override
		public void onProcessingCancelled() {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProcessDialog != null)
						mProcessDialog.dismiss();

					try{
						progressDialogShow();
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{

								if(mDownloadService != null)
								{
									mDownloadService.startAllIncompletedTasks();
								}
								closeProgressDlgUIHandler.sendEmptyMessage(0);
							}
						}).start();
					}catch (Exception e){
						e.printStackTrace();
						closeProgressDlgUIHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	};

	/**
	 * Listener for the single-item path change. Every outcome, including failure and cancel, goes
	 * on to retry the remembered item.
	 */
	private ItemProcessListenerInterface processListener=new ItemProcessListenerInterface() {

		@Override
		public void onProcessingStarted() {
		}

		@Override
		public void onProcessingFailed(FailedReason failedReason) {
			retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
		}

		@Override
		public void onProcessingComplete() {
			retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
		}

		@Override
		public void onProcessingCancelled() {
			//Do retry if user give up the file more confirm.
			retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
		}
	};
	/**
	 * Retries one download according to its code. Code 7, read as paused until Wi-Fi, asks before
	 * forcing mobile data with network policy 0. Code 6, read as skipped, asks before overwriting.
	 * Code 10, read as a certificate failure, starts the item on either button, marking the
	 * certificate as passed only on confirm. Any other code starts at once on a worker thread.
	 */
	private void retryDownloadItemProcess(final FileItem fileItem){
		if(fileItem.mTransferStatus == 7)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(com.zendavel.qfile.R.string.appName);
			builder.setMessage(R.string.str_dialog_message_use_3G);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try {
								QfileDownloadTask task = mDownloadService.getTask(fileItem);
								if(task!=null)
								{
									// The policy is changed only when the service still has a task
									// for the item. The item is started in both cases.
									task.setNetworkPolicy(0);
									task.setForce3GTransfer(true);
									mDownloadService.startItem(fileItem);
								}else
								{
									mDownloadService.startItem(fileItem);
								}
							}catch (Exception e){
								DebugLog.log(e);
							}
						}
					}
			);

			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
						}
					}
			);

			builder.show();
		}
		else if(fileItem.mTransferStatus == 6)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(com.zendavel.qfile.R.string.appName);
			builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try {
								QfileDownloadTask task = mDownloadService.getTask(fileItem);
								if (task != null) {
									task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
									mDownloadService.startItem(fileItem);
								} else {
									mDownloadService.startItem(fileItem);
								}
							}catch (Exception e){
								DebugLog.log(e);
							}
						}
					}
			);

			builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}
			);

			builder.show();
		}
		else if(fileItem.mTransferStatus == 10)
		{
			String sMessageString = String.format(getActivity().getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName));
			QBU_DialogManagerV2.showMessageDialog2(getActivity(), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName), sMessageString, false, "", null, getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					QfileDownloadTask task = mDownloadService.getTask(fileItem);
					if(task!=null )
					{
						task.setSSLCertificatePass(true);
					}
					if(mDownloadService!=null)
						mDownloadService.startItem(fileItem);
				}
			}, getActivity().getResources().getString(com.zendavel.qfile.R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					if(mDownloadService!=null)
						mDownloadService.startItem(fileItem);
				}
			});
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					mDownloadService.startItem(fileItem);
				}
			}).start();
		}
	}
	/**
	 * Splits the item's destination into a parent folder and a last segment: "/sdcard/Dl/NAS1"
	 * gives the parent "/sdcard/Dl/" and the server name "NAS1". If the parent is non-empty and
	 * differs from the settings path, the path-change flow starts with processListener and the
	 * method returns true. The caller then leaves the retry to that listener.
	 */
	private boolean checkDownloadPathAndChange(FileItem fileItem){
		boolean bchange=false;
		if(fileItem!=null){
			//request that it is not the same with setting download path
			String currentDlPath=SystemConfig.getDownloadPath(getActivity());
			String []filePath = fileItem.getDownloadDestPath().split("/");

			String compPath="";
			for(int j=0;j<filePath.length-1;j++){
				compPath+=filePath[j]+"/";
			}

			QCL_Server svr = new QCL_Server();
			if(filePath!=null && filePath.length>0){
				svr.setName(filePath[filePath.length-1]);
			}
			compPath=compPath.trim();
			if(compPath.equals("")==false && currentDlPath.equals(compPath)==false)
			{
				AlertDialogProcess.changeAllIncompletedTaskDownloadPath(getActivity(), currentDlPath,svr, mDownloadService,processListener,false);
				bchange=true;
			}
		}
		return bchange;
	}
	/**
	 * Starts one auto-upload according to its code. Code 17, read as paused until charging, asks
	 * before forcing the charge rule, mobile data and network policy 0. Code 7 asks before forcing
	 * mobile data, and code 5 before overwriting. Code 10 starts on either button, passing the
	 * certificate only on confirm. Any other code starts on a worker thread.
	 */
	protected void HandleAutoUploadTaskStart(final QsyncUploadTask task)
	{
		if(task != null)
		{
			if(task.getStatus() == 17)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_no_charge);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try{
									task.setNetworkPolicy(0);
									task.setForce3GTransfer(true);
									task.setForceChargeTransfer(true);
									QsyncService.startTask(task);
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(task.getStatus() == 7)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_use_3G);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try {
									task.setNetworkPolicy(0);
									task.setForce3GTransfer(true);
									QsyncService.startTask(task);
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);
				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(task.getStatus() == 5)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try{
									task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
									QsyncService.startTask(task);
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(task.getStatus() == 10)
			{
				String sMessageString = String.format(getActivity().getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName));
				QBU_DialogManagerV2.showMessageDialog2(getActivity(),
						getActivity().getResources().getString(com.zendavel.qfile.R.string.appName),
						sMessageString,
						false,
						"",
						null,
						getActivity().getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								if (task != null)
								{
									task.setSSLCertificatePass(true);
								}
								QsyncService.startTask(task);
							}
						},
						getActivity().getResources().getString(com.zendavel.qfile.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								QsyncService.startTask(task);
							}
						}
				);
			}
			else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						QsyncService.startTask(task);
					}
				}).start();
			}
		}
	}
    /**
     * The item is remembered first so that processListener can retry it if a path change is
     * needed. The retry runs at once only when the path matches. Listeners are re-registered
     * either way.
     */
    protected void HandleDownloadRetry(final FileItem fileItem)
	{
		if(fileItem != null)
		{
			mCurrentRetryDownloadFileItem=fileItem;
			if(checkDownloadPathAndChange(fileItem)==false){
				retryDownloadItemProcess(fileItem);
			}
		}
		startUpdateProgress();
	}
    /**
     * Same code-based handling as retryDownloadItemProcess, but with no download-path check. Only
     * the worker-thread start and the certificate path check that the service is set.
     */
    protected void HandleDownloadStart(final FileItem fileItem)
	{
		if(fileItem != null)
		{
			if(fileItem.mTransferStatus == 7)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_use_3G);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try {
									QfileDownloadTask task = mDownloadService.getTask(fileItem);
									if (task != null) {
										task.setNetworkPolicy(0);
										task.setForce3GTransfer(true);
										mDownloadService.startItem(fileItem);
									} else {
										mDownloadService.startItem(fileItem);
									}
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(fileItem.mTransferStatus == 6)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try {
									QfileDownloadTask task = mDownloadService.getTask(fileItem);
									if (task != null) {
										task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
										mDownloadService.startItem(fileItem);
									} else {
										mDownloadService.startItem(fileItem);
									}
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(fileItem.mTransferStatus == 10)
			{
				String sMessageString = String.format(getActivity().getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName));
				QBU_DialogManagerV2.showMessageDialog2(getActivity(), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName), sMessageString, false, "", null, getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						QfileDownloadTask task = mDownloadService.getTask(fileItem);
						if(task!=null)
						{
							task.setSSLCertificatePass(true);
						}
						if(mDownloadService!=null)
							mDownloadService.startItem(fileItem);
					}
				}, getActivity().getResources().getString(com.zendavel.qfile.R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						if(mDownloadService!=null)
							mDownloadService.startItem(fileItem);
					}
				});
			}
			else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if(mDownloadService!=null)
							mDownloadService.startItem(fileItem);
					}
				}).start();
			}
		}
	}
	/**
	 * Upload counterpart of the download start. It branches on codes 7, 6 and 10 with the same
	 * confirmations, and starts other codes on a worker thread. It ends by re-registering
	 * listeners and refreshing totals.
	 */
	protected void HandleUploadTaskStart(final FileItem fileItem)
	{
		if(fileItem != null)
		{
			if(fileItem.mTransferStatus == 7)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_use_3G);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try{
									QfileUploadTask task = mUploadService.getTask(fileItem);
									if(task!=null)
									{
										task.setNetworkPolicy(0);
										task.setForce3GTransfer(true);
										mUploadService.startItem(fileItem);
									}else
									{
										mUploadService.startItem(fileItem);
									}
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(fileItem.mTransferStatus == 6)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(com.zendavel.qfile.R.string.appName);
				builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try{
									QfileUploadTask task = mUploadService.getTask(fileItem);
									if(task!=null)
									{
										task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
										mUploadService.startItem(fileItem);
									}else
									{
										mUploadService.startItem(fileItem);
									}
								}catch (Exception e){
									DebugLog.log(e);
								}
							}
						}
				);

				builder.setNegativeButton(com.zendavel.qfile.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
							}
						}
				);

				builder.show();
			}
			else if(fileItem.mTransferStatus == 10)
			{
				String sMessageString = String.format(getActivity().getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName));
				QBU_DialogManagerV2.showMessageDialog2(getActivity(), getActivity().getResources().getString(com.zendavel.qfile.R.string.appName), sMessageString, false, "", null, getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						QfileUploadTask task = mUploadService.getTask(fileItem);
						if(task!=null)
						{
							task.setSSLCertificatePass(true);
						}

						mUploadService.startItem(fileItem);
					}
				}, getActivity().getResources().getString(com.zendavel.qfile.R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						mUploadService.startItem(fileItem);
					}
				});
			}
			else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if(mUploadService!=null)
							mUploadService.startItem(fileItem);
					}
				}).start();
			}
		}
		startUpdateProgress();
	}

	/**
	 * The manager may call this on any thread. Posting the runnable makes the rebuild run on
	 * mMainThreadHandler's thread.
	 */
	@Override
	public void onUpdate(BackgroundTask sTaskItem) {
		mMainThreadHandler.post(updateUiTaskListRunnable);
	}
	/**
	 * Rebuilds the background rows from a fresh copy of the manager's task list. Then it writes
	 * the total label, the comma string and the manager's task count to the bottom text.
	 */
	private void updateBackgroundTaskList(){
		ArrayList<BackgroundTask> list = new ArrayList<BackgroundTask>();
		list.addAll(mBackgroundTaskManager.getTaskList());
		updateUIByBackGroudTaskItemList(list);
		String sString = getActivity().getString(R.string.str_total_task) + getActivity().getString(R.string.comma) + mBackgroundTaskManager.getTotalTaskCount();
		setBottomText(sString);
	}

	@Override
	public boolean processBackPressed()
	{
		// Returns false for every back press without doing anything else.
		return false;
	}

}
