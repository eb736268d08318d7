/*
 * Base fragment for the file-list screens: it shows the current folder's files as a list, a grid
 * or a folder view, saves the chosen view mode and sort order in shared preferences, and sorts the
 * file list. In onCreate it registers a local broadcast receiver and reads the grid column count
 * and multi-zone manager from the host activity. File-detail commands travel from
 * sendFileDetailCommandBroadcast through FileDetailCommandReceiver into doFileDetailCommand, which
 * subclasses extend. Subclasses also override updateUIList, and they must set mActivity before any
 * of the preference or menu methods run.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaseFileListFragment extends Fragment
{

	/**
	 * Request codes for activity results. They sit above this base, so the four values are 111 to
	 * 114.
	 */
	public static final int REQ_ACTION_BASE = 100;
	public static final int REQ_ACTION_TAKE_PICTURE = REQ_ACTION_BASE + 11;
	public static final int REQ_ACTION_TAKE_VIDEO = REQ_ACTION_BASE + 12;
	public static final int REQ_ACTION_REFRESH_UI = REQ_ACTION_BASE + 13;
	public static final int REQ_ACTION_RESULT_VCARD = REQ_ACTION_BASE + 14;

	/**
	 * Most methods here use this without a null check (for example viewTypeChanged and
	 * sortingFile), so it must be set before they are called.
	 */
	protected Activity mActivity = null;

	/**
	 * True shows the list and false shows the grid. It is saved under "is list view" by
	 * viewTypeChanged.
	 */
	protected boolean mListViewType = true;
	protected ListView mListView = null;
	protected GridView mGridView = null;
	protected QBU_FolderView mFileListGridView = null;
	protected int mGridViewNumColumns = 0;
	protected MultiSelectAdapter mFileListAdapter = null;
	protected MultiSelectAdapter mFileGridAdapter = null;
	protected ArrayList<FileItem> mFileList = null;
	protected MultiZoneManager mMultiZoneManager = null;
	protected FileDetailCommandReceiver mFileDetailCommandReceiver = null;
	protected MediaPlayerManager mAudioPlayerManager = null;
	protected MediaPlayerManager mVideoPlayerManager = null;
	protected MediaPlayerManager mPhotoPlayerManager = null;
	protected ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<QCL_RenderDeviceInfo>();

	/**
	 * Keys and action for the local broadcast that carries a file-detail command. The sender and
	 * the receiver must use the same strings.
	 */
	public static final String FILE_DETAIL_COMMAND_BROADCAST_ACTION = "FileDetailCommandBroadcastAction";
	public static final String FILE_DETAIL_FOLDER_TYPE = "FileDetailFolderType";
	public static final String FILE_DETAIL_INDEX = "FileDetailIndex";
	public static final String FILE_DETAIL_COMMAND = "FileDetailCommand";

	/**
	 * Command codes carried in the FILE_DETAIL_COMMAND extra. 0 also happens to be the value the
	 * receiver uses when the extra is missing.
	 */
	public static final int FILE_DETAIL_CMD_OPEN = 0;
	public static final int FILE_DETAIL_CMD_SHARE_LINK = 1;
	public static final int FILE_DETAIL_CMD_SHARE_FILE = 2;
	public static final int FILE_DETAIL_CMD_DOWNLOAD = 3;
	public static final int FILE_DETAIL_CMD_OPEN_IN = 4;
	public static final int FILE_DETAIL_CMD_RENAME = 5;
	public static final int FILE_DETAIL_CMD_COPY = 6;
	public static final int FILE_DETAIL_CMD_MOVE = 7;
	public static final int FILE_DETAIL_CMD_DELETE = 8;
	public static final int FILE_DETAIL_CMD_STREAM_IN = 9;
	public static final int FILE_DETAIL_CMD_ADD_TO_TRANSCODE_QUEUE = 10;
	public static final int FILE_DETAIL_CMD_REMOVE_FROM_TRANSCODE_QUEUE = 11;
	public static final int FILE_DETAIL_CMD_FROM_NAS_TO_AIRPLAY = 12;
	public static final int FILE_DETAIL_CMD_FROM_NAS_TO_DLNA = 13;
	public static final int FILE_DETAIL_CMD_ZIP = 14;
	public static final int FILE_DETAIL_CMD_UNZIP = 15;
	public static final int FILE_DETAIL_CMD_STREAMING_TO = 16;
	public static final int FILE_DETAIL_CMD_SHARE_NOW = 17;
	public static final int FILE_DETAIL_CMD_SHARE_NOW_MULTIPLE = 18;
	public static final int FILE_DETAIL_CMD_RECOVER = 19;
	public static final int FILE_DETAIL_CMD_EMPTY_RECYCLE_BIN = 20;
	public static final int FILE_DETAIL_CMD_REMOVE_MY_FAVORITE = 21;
	public static final int FILE_DETAIL_CMD_ADD_MY_FAVORITE = 22;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// The receiver is registered before the host-type casts. Because of this order it
			// stays registered even if a cast below throws.
			Activity activity = getActivity();

			mFileDetailCommandReceiver = new FileDetailCommandReceiver();
			LocalBroadcastManager.getInstance(activity).registerReceiver(mFileDetailCommandReceiver, new IntentFilter(FILE_DETAIL_COMMAND_BROADCAST_ACTION));

			mRenderDeviceList.clear();
			// The column count and the manager come from whichever known host activity holds the
			// fragment. Any host that matches none of the first three is cast to
			// AdvancedSearchActivity. If it is not one, the ClassCastException is logged and both
			// fields keep their defaults.
			if (activity instanceof DownloadFolderActivity)
			{
				mGridViewNumColumns = ((DownloadFolderActivity) activity).getGridViewNumColumns();
				mMultiZoneManager = MultiZoneManager.getInstance(activity, null, ((DownloadFolderActivity) activity).getServer());
			}
			else if (activity instanceof DownloadFolderActivityWithCom)
			{
				mGridViewNumColumns = ((DownloadFolderActivityWithCom) activity).getGridViewNumColumns();
				mMultiZoneManager = MultiZoneManager.getInstance(activity, null, ((DownloadFolderActivityWithCom) activity).getServer());
			}
			else if(activity instanceof NasFileListActivity)
			{
				mGridViewNumColumns = ((NasFileListActivity) activity).getGridViewNumColumns();
				mMultiZoneManager = MultiZoneManager.getInstance(activity, null, ((NasFileListActivity) activity).getServer());
			}
			else
			{
				mGridViewNumColumns = ((AdvancedSearchActivity) activity).getGridViewNumColumns();
				mMultiZoneManager = MultiZoneManager.getInstance(activity, null, ((AdvancedSearchActivity) activity).getServer());
			}
		}
		catch (Exception ex)
		{
			DebugLog.log(ex);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The receiver is only unregistered when it was created, which pairs this with the
		// registration in onCreate.
		if (mFileDetailCommandReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileDetailCommandReceiver);
		}
	}

	protected boolean isCanShowChromecastIcon()
	{
		// This needs mMultiZoneManager to be non-null. The icon is hidden only while the manager's
		// output mode counts as a network media device.
		boolean isSessionTransfer = CommonResource.isNetworkMediaDevice(mMultiZoneManager.getRenderDeviceOutputMode());

		return !isSessionTransfer;
	}

	protected void viewTypeChanged(boolean isList)
	{
		// The new mode is committed to preferences before the redraw, so it is kept even if the
		// display step fails.
		mListViewType = isList;
		SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("is list view", mListViewType);
		editor.commit();

		displayFilesByViewType();
	}

	protected void displayFilesByViewType()
	{
		// When the folder view is visible it takes over and only switches its own mode. Otherwise
		// the list and the grid are shown one at a time, never both.
		if (mFileListGridView != null && mFileListGridView.getVisibility() == View.VISIBLE)
		{
			// 1 = list mode, 0 = grid mode
			mFileListGridView.setDisPlayMode(mListViewType ? 1 : 0);
		}
		else
		{
			if (mListView != null)
				mListView.setVisibility(mListViewType ? View.VISIBLE : View.GONE);

			if (mGridView != null)
				mGridView.setVisibility(mListViewType ? View.GONE : View.VISIBLE);
		}
		// The options menu is rebuilt so that mode-dependent items match the new view type.
		mActivity.invalidateOptionsMenu();
	}

	protected void showSortingOptionMenu(final boolean manualSort)
	{
		// The stored type and direction are captured when the dialog opens. They become the "old"
		// values that sortingTypeChanged compares against, to spot a choice that changed nothing.
		final int compareType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_type", 0);
		final int compareDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_direction", 0);
		QBU_DialogManagerV2.showSortingDialog(mActivity, R.array.sorting_type_name_lists, compareType, compareDirection, new QBU_SortingDialogOnClickListener()
		{
			@Override
			public void onDirectionButtonClick(String actionStr, int type, int dir)
			{
				sortingTypeChanged(compareType, compareDirection, type, dir, manualSort);
			}
		});
	}

	protected void sortingTypeChanged(int oldType, int oldDirection, int newType, int newDirection, boolean manualSort)
	{
		// If the user picked the same type and direction, nothing is written or redrawn.
		if (oldType == newType && oldDirection == newDirection)
			return;

		if (mActivity == null)
			return;

		SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("file_list_sorting_type", newType);
		editor.putInt("file_list_sorting_direction", newDirection);
		editor.commit();

		if (mFileList != null)
		{
			// When manualSort is false, the list is only redrawn here and is not reordered
			// locally.
			if (manualSort)
				sortingFile(mFileList);
			updateUIList();
		}
	}

	protected void sortingFile(final ArrayList<FileItem> fileList)
	{
		// Lists of zero or one item are left alone. The sort settings are read once per sort, not
		// once per comparison.
		if (fileList != null && fileList.size() > 1)
		{
			final int compareType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_type", 0);
			final int compareDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("file_list_sorting_direction", 0);

			try
			{
				Collections.sort(fileList, new Comparator<FileItem>()
				{
					@Override
					public int compare(FileItem fileItem1, FileItem fileItem2)
					{
						// An item of the sync-folder type returns 1 whenever it is the first
						// argument, so it ends up after everything else. These early returns and
						// the folder check below come before the direction flip, so descending
						// order does not move them.
						if (fileItem1.getType().equals(CommonResource.QSYNC_FOLDER_TYPE))
							return (1);
						if (fileItem2.getType().equals(CommonResource.QSYNC_FOLDER_TYPE))
							return (-1);

						boolean isFolder = fileItem1.getType().equals(CommonResource.FOLDER_TYPE);
						boolean isFolder2 = fileItem2.getType().equals(CommonResource.FOLDER_TYPE);
						if (isFolder != isFolder2)
						{
							// 將資料夾排序於最前面
							return (isFolder ? -1 : 1);
						}

						// sort by the selected type: 0 name, 1 time, 2 size, 3 extension
						int comp = 0;
						switch (compareType)
						{
							case 0:
								comp = QCL_HelperUtil.compareString(fileItem1.getName(), fileItem2.getName());
								break;
							case 1:
								comp = QCL_HelperUtil.compareString(fileItem1.getTime(), fileItem2.getTime());
								break;
							case 2:
								comp = QCL_HelperUtil.compareString(fileItem1.getSize(), fileItem2.getSize());
								break;
							case 3:
							{
								// When both items are folders, the extension comparison is skipped
								// and the name tie-break below decides.
								if (isFolder && isFolder2)
								{
									break;
								}
								else
								{
									String strFileName1 = fileItem1.getName();
									String strFileName2 = fileItem2.getName();
									int comp1 = strFileName1.lastIndexOf('.');
									int comp2 = strFileName2.lastIndexOf('.');
									// Names with no dot and names ending in a dot both count as
									// having no extension. In ascending order such a file comes
									// first: for "a.txt" against "b", comp2 is -1, so comp is 1
									// and "b" sorts before "a.txt".
									if (comp1 == -1 && comp2 == -1)
									{
										break;
									}
									else if (comp1 + 1 == strFileName1.length() && comp2 + 1 == strFileName2.length())
									{
										break;
									}
									else if (comp1 == -1 || comp1 + 1 == strFileName1.length())
									{
										comp = -1;
									}
									else if (comp2 == -1 || comp2 + 1 == strFileName2.length())
									{
										comp = 1;
									}
									else
									{
										// When both names have an extension, the text after the
										// last dot is compared, for example "txt" against "pdf".
										comp = QCL_HelperUtil.compareString(strFileName1.substring(comp1 + 1), strFileName2.substring(comp2 + 1));
									}
									break;
								}
							}
							default:
								break;
						}
						// Equal keys fall back to the name, which gives time, size and extension
						// ties a stable order.
						if (comp == 0)
						{
							comp = QCL_HelperUtil.compareString(fileItem1.getName(), fileItem2.getName());
						}
						// Any nonzero direction reverses the result, including the name tie-break.
						if (compareDirection != 0)
							comp *= -1;
						return (comp);
					}
				});
			}
			catch (Exception ex)
			{
				DebugLog.log("Exception: " + ex.toString());
			}
		}
	}

	/**
	 * This hook does nothing here. Subclasses override it to refresh their adapters after a sort.
	 */
	protected void updateUIList()
	{
	}

	/**
	 * Any context can send this broadcast. Every fragment of this type that has a live receiver
	 * gets the command, not just the one that owns the file.
	 */
	public static void sendFileDetailCommandBroadcast(Context context, boolean isFolder, int index, int command)
	{
		Intent intent = new Intent(FILE_DETAIL_COMMAND_BROADCAST_ACTION);
		intent.putExtra(FILE_DETAIL_FOLDER_TYPE, isFolder);
		intent.putExtra(FILE_DETAIL_INDEX, index);
		intent.putExtra(FILE_DETAIL_COMMAND, command);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The base behaviour only closes the drawers. This requires mActivity to implement
	 * IDrawerSetInfo, or the cast throws.
	 */
	protected void doFileDetailCommand(boolean isFolder, int index, int command)
	{
		((IDrawerSetInfo) mActivity).closeDrawers();
	}

	public void updateActionbarIcon()
	{
		if (mActivity != null)
			mActivity.invalidateOptionsMenu();
	}

	protected class FileDetailCommandReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Missing extras fall back to false, index 0 and command 0.
			if (FILE_DETAIL_COMMAND_BROADCAST_ACTION.equalsIgnoreCase(action))
			{
				boolean isFolder = intent.getBooleanExtra(FILE_DETAIL_FOLDER_TYPE, false);
				int index = intent.getIntExtra(FILE_DETAIL_INDEX, 0);
				int command = intent.getIntExtra(FILE_DETAIL_COMMAND, 0);
				doFileDetailCommand(isFolder, index, command);
			}
		}
	}

}
