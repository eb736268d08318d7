/*
 * Lets the user browse a local folder tree and pick files or folders to queue for upload to the
 * server passed in the launching intent; the tree is either one download folder or the device's
 * storage volumes. mCurrentPath holds a display path such as "/<root label>/sub", and
 * getRealCurrentPath maps it to a real directory. refreshList lists that directory: the
 * storage-volume top level is built directly, and anything else goes through a DirectoryScanner
 * whose result returns as a Handler message to showDirectoryContents, which sorts and renders it.
 * In single-pick mode a tap opens a folder or uploads a file at once, while multi-pick mode runs
 * an action mode with a checked selection. uploadFilesToServer queues the selection on a worker
 * thread, then a main-thread handler starts the upload service and the transfer status screen.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talraren.filemanager.DirectoryContents;
import org.talraren.filemanager.DirectoryScanner;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.IconifiedTextListAdapter;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class UploadFilesListFragment extends Fragment implements AdapterView.OnItemLongClickListener
{
	/**
	 * Intent extra holding one of the two MODE_PATH values below; init reads it to choose the root
	 * folders and the root label.
	 */
	public static final String PARAM_MODE = "MODE";
	public static final int MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER = 0;
	public static final int MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER = 1;
	/**
	 * Intent extra with the remote destination folder; when it is absent or empty, init falls back
	 * to CommonResource.getCurrentFolderPath().
	 */
	public static final String KEY_UPLOAD_FROM_PATH = "UploadFromPath";
	private Activity mActivity = null;

	private View mRootView = null;

	private UploadService mUploadService = null;

	/**
	 * Created in init; receives DirectoryScanner messages and forwards them to handleMessage.
	 */
	private Handler currentHandler = null;

	private MimeTypes mMimeTypes = null;

	private int mMode = MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER;

	/**
	 * Real root directories for the current mode: the single download path, or each storage path.
	 * resetRootFoldersList rebuilds it before every listing, and an empty list makes
	 * getRealCurrentPath return null.
	 */
	private List<String> mRootFoldersList = new ArrayList<String>();

	/**
	 * Display label that forms the first segment of mCurrentPath, taken from string resources
	 * according to the mode.
	 */
	private String mRootPathName = null;

	/**
	 * Display path shown in the breadcrumb, such as "/Root/a/b". Null or empty means the root, and
	 * setPath then fills it in as "/" + mRootPathName.
	 */
	private String mCurrentPath = null;

	/**
	 * Scan in progress. Its cancel flag is raised before a new scan starts or on back, and the
	 * field is cleared when results are shown.
	 */
	private DirectoryScanner mDirectoryScanner = null;

	/**
	 * Flat list the adapter shows: storage volumes first, then folders, then files.
	 */
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();

	/**
	 * Current listing split by kind. showDirectoryContents replaces these with each scan's lists,
	 * and re-sorting reuses them without rescanning.
	 */
	List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
	List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();

	private boolean mNoMedia = false;

	private boolean mWritableOnly = false;

	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

	private ActionMode mActionMode = null;
	/**
	 * Number of selected items in multi-pick mode; reset to 0 when multi-pick starts and shown as
	 * the action mode title.
	 */
	private int mSelectCount = 0;
	
	/**
	 * Non-null while an upload batch is being queued, so a second request is ignored until the
	 * finish handler clears it.
	 */
	private Thread multiUploadInitialThread = null;

	private Dialog loadingProgressDialog = null;
	
	/**
	 * Storage paths tested by isRootFolder; init appends to this list on every start.
	 */
	private List<String> mSdCardsPathList = new ArrayList<String>();
	/**
	 * Remote destination folder handed to the upload service for each queued file.
	 */
	private String uploadFrom = "";
	protected QCL_Server SelServer = null;
	
	/**
	 * Set when the selected server is a share link. Folders then can't be selected or uploaded,
	 * and an upload policy dialog is shown first.
	 */
	private boolean fromShareLink = false;
	
	private enum PickMode
	{
		MODE_SINGLE_PICK,
		MODE_MULTI_PICK
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
		// fragment.
		setHasOptionsMenu(true);

		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.hd_upload_file_list, container, false);

		return mRootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// init runs on every start, so intent values, listeners and root folders are read again
		// each time the fragment returns.
		init();

		getRefreshList();
	}
	
	protected void getRefreshList()
	{
		// Listing only proceeds once the permission check with request code 200 passes; a denial
		// shows a toast and closes the host activity.
		DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback()
		{
			@Override
			public void onPermissionsGranted()
			{
				refreshList();
			}

			@Override
			public void onPermissionsDenied(ArrayList<Integer> deniedPermissions)
			{
				Toast.makeText(getActivity(), getResources().getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		DebugLog.log("onDestroy");

		if (this.mActionMode != null)
			this.mActionMode.finish();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.activity_upload_files_list_actions, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (mActivity == null)
			return;
		
		if (((AbstractFileDetailsDrawerLayoutActivity)mActivity).isDrawersOpen())
		{
			((CommonActionBarActivity) mActivity).hideAllMenuItems(menu);
		}
		else
		{
			// Inside multi-pick the action mode supplies its own menu, so these items are left
			// untouched.
			if (this.mActionMode == null)
			{
				// Edit is offered only when a real directory is shown and holds at least one
				// folder or file. At the storage-volume top level the path is null, so Edit stays
				// hidden.
				boolean enable = (getRealCurrentPath() != null) && (((mListFile != null && mListFile.size() > 0)) || (mListDir != null && mListDir.size() > 0));
				int []supportvisibleId = new int[] { R.id.action_edit };
	
				for (int i = 0; i < supportvisibleId.length; i++)
				{
					MenuItem menuItem = menu.findItem(supportvisibleId[i]);
					if (menuItem != null)
					{
						menuItem.setVisible(enable);
					}
				}
				
				// Sorting is also hidden at that top level, because showDirectoryContents does not
				// sort there.
				if (getRealCurrentPath() == null)
					menu.findItem(R.id.action_sorting).setVisible(false);
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	public String getUploadFrom() {
		return uploadFrom;
	}

	public void setUploadFrom(String uploadFrom) {
		this.uploadFrom = uploadFrom;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemid = item.getItemId();

		if (itemid == R.id.action_edit)
		{
			changePickMode(PickMode.MODE_MULTI_PICK);
		}
		
		else if (itemid == R.id.action_refresh)
		{
			getRefreshList();
		}
		
		else if (itemid == R.id.action_sorting)
		{
			showSortingOptionMenu();
		}

		return super.onOptionsItemSelected(item);
	}

	protected void showSortingOptionMenu()
	{
		// Sort settings live in a private preferences file and both default to 0, which
		// sortingFile treats as by name, not reversed.
		final int sortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("sdcard_file_list_sorting_type", 0);
		final int sortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("sdcard_file_list_sorting_direction", 0);

		QBU_DialogManagerV2.showSortingDialog(mActivity, R.array.sdcard_sorting_type_name_lists, sortingType, sortingDirection, new QBU_SortingDialogOnClickListener()
		{
			@Override
			public void onDirectionButtonClick(String folderPath, int newSortingType, int newSortingDirection)
			{
				// The values captured when the dialog opened let sortingTypeChanged skip all work
				// if nothing changed.
				sortingTypeChanged(sortingType, sortingDirection, newSortingType, newSortingDirection);
			}
		});
	}

	protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int newSortingType, int newSortingDirection)
	{
		if ((oldSortingType != newSortingType) || (oldSortingDirection != newSortingDirection))
		{
			if (mActivity == null)
				return;

			SharedPreferences.Editor editor = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit();
			editor.putInt("sdcard_file_list_sorting_type", newSortingType);
			editor.putInt("sdcard_file_list_sorting_direction", newSortingDirection);
			// commit writes synchronously, so sortingFile reads the new values right away.
			editor.commit();

			// Rebuilds the view from the lists already loaded instead of rescanning.
			// directoryEntries is cleared first because showDirectoryContents appends to it.
			DirectoryContents contents = new DirectoryContents();
			
			contents.listDir = mListDir;
			contents.listFile = mListFile;
			contents.listSdCard = mListSdCard;
			contents.noMedia = mNoMedia;
			
			directoryEntries.clear();
			
			showDirectoryContents(contents);
		}
	}
	
	protected void sortingFile(List<IconifiedText> siteList)
	{
		if (siteList == null || siteList.size() <= 1)
			return;
		
		final int sortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("sdcard_file_list_sorting_type", 0);
		final int sortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("sdcard_file_list_sorting_direction", 0);
		
		try
		{
			// Sorts in place, so mListDir and mListFile change order directly.
			Collections.sort(siteList, new Comparator<Object>() 
			{
				@Override
				public int compare(Object lhs, Object rhs)
				{
					IconifiedText file1 = (IconifiedText)lhs;	
					IconifiedText file2 = (IconifiedText)rhs;

					boolean file1IsFolder = file1.isDirectory();
					boolean file2IsFolder = file2.isDirectory();

					int result = 0;

					// Type 0 compares names, type 1 compares time strings, and type 2 compares
					// file lengths converted to strings.
					switch (sortingType)
					{
						case 0:
							result = QCL_HelperUtil.compareString(file1.getText(), file2.getText());
							break;
						case 1:
						{
							result = QCL_HelperUtil.compareString(file1.getTime(), file2.getTime());
							break;
						}
						case 2:
							// When either item is a folder, this case returns 1 at once and skips
							// both the name tie-break and the direction flip below.
							if (file1IsFolder || file2IsFolder)
								return 1;
							else
								result = QCL_HelperUtil.compareString(String.valueOf(file1.getFileLength()), String.valueOf(file2.getFileLength()));
					}
					
					// Equal keys fall back to name order; for example, two files with the same
					// time are ordered by name.
					if (result == 0)
					{
						result = QCL_HelperUtil.compareString(file1.getText(), file2.getText());
					}

					// Any non-zero direction reverses the result.
					if (sortingDirection != 0)
						return result * -1;

					return result;
				}
				
			});
		}
		catch (Exception e)
		{
			// A failed sort is only logged, and the listing still goes on.
			DebugLog.log("Exception: " +e.toString());
		}
	}
	
	/**
	 * Called by the host activity for key presses; returns true when this fragment consumed the
	 * back press.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent keyEvent)
	{
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (((AbstractFileDetailsDrawerLayoutActivity)mActivity).isDrawersOpen())
			{
				((AbstractFileDetailsDrawerLayoutActivity)mActivity).closeDrawers();
				return true;
			}
			
			// Stops a running scan so that its result does not arrive after navigation.
			if (mDirectoryScanner != null)
			{
				mDirectoryScanner.cancel = true;
				mDirectoryScanner = null;
			}
	
			if (currentPickMode != PickMode.MODE_SINGLE_PICK)
			{
				changePickMode(PickMode.MODE_SINGLE_PICK);
			}
			
			// Moves up one level unless already at the root label; for example, "/Root/a/b"
			// becomes "/Root/a". At the root this returns false so the activity handles back. In
			// storage mode, going up from "/Root/vol" gives "/Root", whose real path is null, so
			// the volume list is shown.
			if (mCurrentPath != null && mCurrentPath.length() > 0 && !mCurrentPath.equals("/" + mRootPathName))
			{
				mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
	
				refreshList();
				
				ret = true;
			}
		}
		
		return ret;
	}

	private void init()
	{

		try
		{
			// Starts the upload service when none is registered yet; uploadFilesToServer looks it
			// up again if it is still null here.
			mUploadService = CommonResource.getUploadService();
			
			if (mUploadService == null)
				CommonResource.startUploadService(getActivity());

			// Lets the DirectoryScanner post its results back to the thread that ran init.
			this.currentHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					UploadFilesListFragment.this.handleMessage(msg);
				}
			};

			getMimeTypes();
					
			Intent intent = mActivity.getIntent();
			if (intent != null)
			{
				// Bundle.getInt returns 0, the download-folder mode, when PARAM_MODE is absent.
				this.mMode = intent.getExtras().getInt(PARAM_MODE);
				
				this.SelServer = (QCL_Server)intent.getParcelableExtra("server");
				if(intent.getExtras().getString(KEY_UPLOAD_FROM_PATH) != null)
				uploadFrom = intent.getExtras().getString(KEY_UPLOAD_FROM_PATH);
				// A server registered as a share link switches selection and upload to the
				// share-link rules.
				if (this.SelServer != null && CommonResource.isFromSharelink(this.SelServer.getUniqueID()))
				{
					this.fromShareLink = true;
				}
				
				// Without an explicit destination, the path that CommonResource reports as current
				// is used.
				if(uploadFrom == null || uploadFrom.isEmpty())
					uploadFrom = CommonResource.getCurrentFolderPath();
			}

			this.resetRootFoldersList();

			switch (this.mMode)
			{
			case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
				this.mRootPathName = mActivity.getString(com.zendavel.media.R.string.qbu_download_folder);
				break;

			case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
				this.mRootPathName = mActivity.getString(com.zendavel.media.R.string.str_sd_card);
				break;
			}

			int[] pathsRes =
			{ R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };

			for (int pathId : pathsRes)
			{
				View pathCmp = mRootView.findViewById(pathId);
				if (pathCmp != null)
					pathCmp.setOnClickListener(this.pathEvent);
			}

			ListView listView = getListView();

			if (listView != null)
			{
				listView.setOnItemLongClickListener(this);
			}

			GridView gridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
			if (gridView != null)
			{
				gridView.setOnItemLongClickListener(this);
			}

			// Starts in single-pick mode, which ends any action mode left over from before.
			changePickMode(PickMode.MODE_SINGLE_PICK);
			
			QCL_StorageHelper.determineStorageOptions(getActivity());
			
			// Paths are appended on every init, so the list can repeat entries. isRootFolder only
			// tests prefixes, so repeats don't change its answer.
			if(QCL_StorageHelper.getPaths() != null){
				for (int i =0; i < QCL_StorageHelper.getPaths().length; i++){
					mSdCardsPathList.add(QCL_StorageHelper.getPaths()[i]);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure skips the rest of the setup and is only printed.
			e.printStackTrace();
		}
	}

	private void getMimeTypes()
	{
		MimeTypeParser mtp = new MimeTypeParser();
		// The MIME table from this XML resource is passed to every DirectoryScanner; parse errors
		// become unchecked exceptions.
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try
		{
			this.mMimeTypes = mtp.fromXmlResource(in);
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		}
		catch (IOException e)
		{
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
		finally
		{
			in.close();
		}
	}

	private void refreshList()
	{
		try{
			DebugLog.log("++++++");
			// Cancels the previous scan so that a late result cannot overwrite this listing.
			if (mDirectoryScanner != null)
				mDirectoryScanner.cancel = true;
	
			DebugLog.log("directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
			// Old entries and adapters are dropped first, so the list stays empty until the new
			// contents arrive.
			directoryEntries.clear();
			mListDir.clear();
			mListFile.clear();
			mListSdCard.clear();
			
			mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
			
			setListAdapter(null);
			setGridAdapter(null);
	
			resetRootFoldersList();
	
			File currentDirectory = null;
			String realCurrentPath = this.getRealCurrentPath();
	
			// At the storage-volume top level, the volumes themselves are listed synchronously,
			// without a scanner.
			if (realCurrentPath == null && mMode == MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER)
			{
				currentDirectory = null;
	
				Drawable foldericon = getResources().getDrawable(com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
	
				ArrayList<IconifiedText> sdCardList = new ArrayList<IconifiedText>();
				List<IconifiedText> dirList = new ArrayList<IconifiedText>();
				ArrayList<IconifiedText> fileList = new ArrayList<IconifiedText>();
	
				QCL_StorageHelper.determineStorageOptions(mActivity);
	
				File sdCards = null;
	
				for (int i = 0; i < QCL_StorageHelper.getPaths().length; i++)
				{
					sdCards = new File(QCL_StorageHelper.getPaths()[i]);
					if (!sdCards.exists())
						continue;
	
					String SDcardPath = sdCards.getAbsolutePath();
					// Each entry stores the volume's parent directory as its absolute path. For
					// example, "/storage/ABCD-1234" becomes name "ABCD-1234" under "/storage", so
					// the click handlers can rebuild the volume path while getRealCurrentPath is
					// null.
					SDcardPath = SDcardPath.substring(0, SDcardPath.lastIndexOf("/"));
	
					IconifiedText sdCardDirMap = new IconifiedText(sdCards.getName(), "", foldericon, new Date(sdCards.lastModified()), sdCards.isDirectory(), SDcardPath);
	
					// Volumes go into the folder list, so they are shown and counted as folders.
					dirList.add(sdCardDirMap);
				}
	
				DirectoryContents contents = new DirectoryContents();
				contents.listSdCard = sdCardList;
				contents.listDir = dirList;
				contents.listFile = fileList;
	
				showDirectoryContents(contents);
				
				return;
			}
	
			// In download mode the root maps to the download path itself, so the scan gets a
			// directory unless the root list is empty.
			if (realCurrentPath != null)
				currentDirectory = new File(realCurrentPath);
	
			String filterFileName = "";
	
			DebugLog.log("mDirectoryScanner = new DirectoryScanner()");
			DebugLog.log("currentDirectory: " + currentDirectory);
			DebugLog.log("mSdCardPath: " + "");
			DebugLog.log("directoriesOnly: " + false);
			DebugLog.log("mWritableOnly: " + mWritableOnly);
			// The scanner is started with start() and reports back through currentHandler, where
			// message 500 carries a DirectoryContents.
			this.mDirectoryScanner = new DirectoryScanner(currentDirectory, mActivity, this.currentHandler, this.mMimeTypes, filterFileName, this.mWritableOnly, false);
	
			DebugLog.log("mDirectoryScanner.start()");
			this.mDirectoryScanner.start();
			
			DebugLog.log("------");
		}catch(Exception e){
			DebugLog.log(e);
		}
	}

	private void handleMessage(Message msg)
	{
		switch (msg.what)
		{

			// directory scan finished
			case 500:
			{
				DirectoryContents contents = (DirectoryContents) msg.obj;

				showDirectoryContents(contents);

				break;
			}
			// icon updated
			case 502:
			{
				// Only icon updates that carry a payload refresh the rows.
				if (msg.obj != null)
				{
					notifyIconChanged();
				}
				break;
			}
		}
	}

	/**
	 * Appends src to dest in order; src must not be null.
	 */
	private void addAllElements(List<IconifiedText> dest, List<IconifiedText> src)
	{
		int size = src.size();
		for (int i = 0; i < size; i++)
		{
			dest.add(src.get(i));
		}
	}

	private void showDirectoryContents(DirectoryContents contents)
	{

		try
		{
			mDirectoryScanner = null;

			if (contents.listDir != null)
				DebugLog.log("contents.listDir.size(): " + contents.listDir.size());
			
			// The result's lists are kept as they are, so later sorting changes them in place.
			mListSdCard = contents.listSdCard;
			mListDir = contents.listDir;
			mListFile = contents.listFile;

			mNoMedia = contents.noMedia;

			directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size() + mListFile.size());
			
			// Below the top level, folders and files are sorted separately and added in that
			// order, so folders come before files whatever the sort settings.
			if (getRealCurrentPath() != null)
			{
				sortingFile(mListDir);
				sortingFile(mListFile);
			}

			addAllElements(directoryEntries, mListSdCard);
			addAllElements(directoryEntries, mListDir);
			addAllElements(directoryEntries, mListFile);

			// Refreshes the options menu so that Edit and Sorting match the new contents.
			mActivity.invalidateOptionsMenu();

			// setPath also sets mCurrentPath to the root label when it is empty.
			this.setPath();

			mRootView.findViewById(R.id.MediaCenterListLayout).setVisibility(directoryEntries.size() > 0 ? View.VISIBLE : View.GONE);
			mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(directoryEntries.size() > 0 ? View.GONE : View.VISIBLE);
			// An empty listing shows the notice instead and returns before any new adapter is set.
			if (directoryEntries.size() <= 0)
				return;

			String countString = "";

			// Builds a summary such as "3 folders, 1 file"; a count of 1 uses the singular string.
			if (mListDir.size() > 0)
			{
				countString = mListDir.size() + " " + this.getString(mListDir.size() > 1 ? com.zendavel.media.R.string.folders : com.zendavel.media.R.string.folder);
			}

			if (mListFile.size() > 0)
			{
				countString = countString + ((countString.length() > 0) ? ", " : "") + mListFile.size() + " " + this.getString(mListFile.size() > 1 ? com.zendavel.media.R.string.files : com.zendavel.media.R.string.file);
			}

			((TextView) mRootView.findViewById(R.id.FileNumbers)).setText(countString);

			IconifiedTextListAdapter itla = new IconifiedTextListAdapter(mActivity);
			itla.setListItems(directoryEntries, this.hasListTextFilter());
			setListAdapter(itla);
			
			
		}catch(Exception e){
			DebugLog.log(e);
		}
	}

	/**
	 * Queues every selected item of the current listing for upload. policy is only forwarded in
	 * share-link mode; other callers pass -1. A call made while a batch is still being queued is
	 * ignored.
	 */
	public void uploadFilesToServer(final int policy)
	{
		// upload file
		if (this.multiUploadInitialThread == null)
		{
			// showLoadingDialog does nothing when called off the main thread.
			showLoadingDialog(true);
			this.multiUploadInitialThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Looked up again in case it was still null when init ran.
						if (mUploadService == null)
							mUploadService = CommonResource.getUploadService();

						String path = getRealCurrentPath();

						ArrayList<String> files = new ArrayList<String>();

						IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();

						int count = adapter == null ? 0 : adapter.getCount();

						// Selection is read from the adapter items' flags, not from the ListView's
						// checked state.
						for (int i = 0; i < count; i++)
						{
							IconifiedText item = (IconifiedText) adapter.getItem(i);

							// Hidden-name folders, and any folder in share-link mode, are never
							// queued, even if flagged as selected.
							if (item.isDirectory() && (CommonFunctions.isHiddenFileName(item.getText()) || fromShareLink))
								continue;
							
							if (item.isSelected())
							{
								files.add(path + "/" + item.getText());
							}
						}

						// Returning here still runs the finally block, which closes the dialog and
						// frees the thread slot.
						if (files.size() == 0)
							return;

						for (int idx = 0 ; idx < files.size() ; idx++)
						{
							String FilePath = files.get(idx);
							File UploadFile = new File(FilePath);
							
							if (UploadFile.isDirectory() && (CommonFunctions.isHiddenFileName(UploadFile.getName()) || fromShareLink))
								continue;

							FileItem fileItem = FileItem.valueOf(UploadFile);
							
							// reset Upload List
							if(mUploadService.getUploadList().size() == 0)
								mActivity.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE).edit().clear().commit();

							// Share-link uploads use uploadFrom as both the real and the display
							// path and pass the chosen policy.
							if (UploadFilesListFragment.this.fromShareLink)
							{
								mUploadService.addUploadItem(((CommonActionBarActivity) mActivity).getServer(), fileItem, UploadFilesListFragment.this.uploadFrom, UploadFilesListFragment.this.uploadFrom, true, policy);
							}
							else
							{							
								// Otherwise a display path is derived from uploadFrom, a thumbnail
								// task is added, and the item is queued with that display path.
								String displayPath = CommonResource.transferRealtoDispalyPath(mActivity , UploadFilesListFragment.this.uploadFrom);
								CommonResource.addThumbnailUploadTask(mActivity, ((CommonActionBarActivity) mActivity).getServer() , fileItem , UploadFilesListFragment.this.uploadFrom , displayPath);
								
								mUploadService.addUploadItem(((CommonActionBarActivity) mActivity).getServer(), fileItem, UploadFilesListFragment.this.uploadFrom, displayPath, true);
							}
						}
						
					}
					catch (Exception e)
					{
						DebugLog.log(e);
					}
					finally
					{
						// Signals the main-thread handler whether queuing succeeded, found nothing
						// or threw.
						mMultiUploadInitializeFinishHandler.sendEmptyMessage(0);
					}
				}
			});
			
			this.multiUploadInitialThread.start();
		}
	}

	/**
	 * Created during field initialisation, so it runs on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mMultiUploadInitializeFinishHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			try{
				multiUploadInitialThread = null;

				showLoadingDialog(false);

				// Only a non-empty queue does anything here. It starts the service with the
				// server, opens background task page type 2 with FLAG_ACTIVITY_CLEAR_TOP, and
				// finishes this activity with RESULT_OK. Otherwise the user stays on the list.
				if (mUploadService.getUploadList().size() > 0)
				{
					Intent i = new Intent();

					i.putExtra("server", ((CommonActionBarActivity) mActivity).getServer());
					i.setClass(mActivity, UploadService.class);

					mActivity.startService(i);

					Intent uploadPage = new Intent();
					uploadPage.putExtra("bg_task_page_type", 2);
					uploadPage.setClass(mActivity, QfileBackgroundTaskActivity.class);
					uploadPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(uploadPage);

					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			}
			catch (Exception localException)
			{
				DebugLog.log(localException);
			}
		}
	};

	private void showLoadingDialog(boolean enable)
	{
		// Off the main thread this returns silently, because dialogs must be touched on the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper())
			return;
		
		try
		{
			if (enable)
			{
				// The dialog is created once and then reused.
				if (this.loadingProgressDialog == null)
				{
					this.loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				}
				
				if (this.loadingProgressDialog != null && !this.loadingProgressDialog.isShowing())
				{
					Log.i("showLoadingDialog()", "showing loadingProgressDialog");
					this.loadingProgressDialog.show();
				}
			}
			else
			{
				if (this.loadingProgressDialog != null && this.loadingProgressDialog.isShowing())
				{
					Log.i("showLoadingDialog()", "dismissing loadingProgressDialog");
					this.loadingProgressDialog.dismiss();
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	
	private void notifyIconChanged()
	{
		notifyListDataSetChanged();
	}

	/**
	 * Switches the ListView between plain taps and checkbox selection and updates the adapter to
	 * match; any other mode is ignored.
	 */
	private void setListChoiceMode(int choiceMode)
	{
		ListView listView = getListView();

		if (listView == null)
			return;

		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) listView.getAdapter();

		switch (choiceMode)
		{

			// In single pick, long press stays enabled so that it can start multi-pick, taps go to
			// singleEvent, and folders can be opened.
			case ListView.CHOICE_MODE_NONE:
				listView.setChoiceMode(choiceMode);
				listView.setAdapter(listView.getAdapter());
				listView.setLongClickable(true);
				listView.setOnItemClickListener(this.singleEvent);

				if (adapter != null)
				{
					adapter.enableCheckBox(false);
					adapter.enableFolderSelect(true);
					adapter.checkFolderName(true);
				}
				break;
			// In multi pick, long press is off and taps toggle selection; folder selection is
			// disabled in share-link mode.
			case ListView.CHOICE_MODE_MULTIPLE:
				listView.setChoiceMode(choiceMode);
				listView.setLongClickable(false);
				listView.setOnItemClickListener(this.updateItemCheckedStatusEvent);

				if (adapter != null)
				{
					adapter.enableCheckBox(true);
					adapter.enableFolderSelect(!fromShareLink);
					adapter.checkFolderName(true);
				}
				break;
			default:
				return;
		}

		this.notifyListDataSetChanged();
	}

	private ListView getListView()
	{
		return (ListView) mRootView.findViewById(R.id.MediaCenterListView);
	}

	private ListAdapter getListAdapter()
	{
		ListView listView = getListView();

		return listView != null ? listView.getAdapter() : null;
	}

	private void setListAdapter(ListAdapter adapter)
	{
		ListView listView = getListView();

		if (listView != null)
			listView.setAdapter(adapter);
	}

	private void setListItemChecked(int position, boolean value)
	{
		ListView listView = getListView();

		if (listView != null)
			listView.setItemChecked(position, value);
	}

	private void notifyListDataSetChanged()
	{
		if (getListAdapter() != null)
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	private boolean hasListTextFilter()
	{
		ListView listView = getListView();

		return listView != null ? listView.hasTextFilter() : false;
	}

	private CharSequence getListTextFilter()
	{
		ListView listView = getListView();

		return listView != null ? listView.getTextFilter() : null;
	}

	private ListAdapter getGridAdapter()
	{
		GridView gridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

		return gridView != null ? gridView.getAdapter() : null;
	}

	/**
	 * Only ever set to null, in refreshList; listings are shown in the ListView.
	 */
	private void setGridAdapter(ListAdapter adapter)
	{
		GridView gridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

		if (gridView != null)
			gridView.setAdapter(adapter);
	}

	/**
	 * Download mode has one root, the download path. Storage mode has one root per reported
	 * storage path, or none if no paths are reported.
	 */
	private void resetRootFoldersList()
	{
		this.mRootFoldersList.clear();

		switch (this.mMode)
		{
			case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
				this.mRootFoldersList.add(SystemConfig.getDownloadPath(mActivity));
				break;

			case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
				QCL_StorageHelper.determineStorageOptions(mActivity);

				if (QCL_StorageHelper.getPaths() == null)
				{
					break;
				}

				for (int i = 0; i < QCL_StorageHelper.getPaths().length; i++)
				{
					String sdCardPath = QCL_StorageHelper.getPaths()[i];

					this.mRootFoldersList.add(sdCardPath);
				}
				break;
		}
	}

	private String getRealCurrentPath()
	{
		if (this.mRootFoldersList.size() <= 0)
			return null;

		String realPath = null;

		switch (this.mMode)
		{
			case MODE_PATH_QFILE_UPLOAD_FROM_DOWNLOAD_FOLDER:
				// Replaces the leading "/" + label with the download path as literal text, since
				// quote and quoteReplacement disable regex characters in both. For example, with
				// label "Downloads" and root "/data/dl", "/Downloads/a" becomes "/data/dl/a", and
				// an empty path gives the root itself.
				realPath = (this.mCurrentPath != null && this.mCurrentPath.length() > 0) ? this.mCurrentPath.replaceFirst(Pattern.quote("/" + this.mRootPathName), Matcher.quoteReplacement(this.mRootFoldersList.get(0))) : this.mRootFoldersList.get(0);
				break;

			case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
				// At the top level the result stays null, which tells refreshList to list the
				// volumes.
				if (mCurrentPath == null || mCurrentPath.length() <= 0 || (mCurrentPath.equals("/" + mRootPathName)))
				{
				}
				else
				{
					QCL_StorageHelper.determineStorageOptions(mActivity);
					String tempRootPath = null;
					for (int i = 0; i < QCL_StorageHelper.getPaths().length; i++)
					{
						tempRootPath = QCL_StorageHelper.getPaths()[i];

						// Each volume's display path is the label plus the volume's last segment.
						// For example, root "/storage/ABCD-1234" with label "SD" gives
						// "/SD/ABCD-1234", so "/SD/ABCD-1234/DCIM" maps to
						// "/storage/ABCD-1234/DCIM".
						realPath = "/" + mRootPathName + tempRootPath.substring(tempRootPath.lastIndexOf("/"));
						// Requiring equality or a following "/" stops "/SD/ABC" from matching the
						// current path "/SD/ABCD".
						if (mCurrentPath.equals(realPath) || mCurrentPath.startsWith(realPath + "/"))
						{
							realPath = tempRootPath + mCurrentPath.substring(realPath.length());
							break;
						}
						else
						{
							// fail to get the Real Path if the sd card has been removed.
							realPath = null;
						}
					}
					
					
					// initialize the CurrentPath if the sd card has been removed.
					if (realPath == null)
					{
						// The next setPath then resets the path to the root label.
						mCurrentPath = null;
					}
				}
				break;
		}

		return realPath;
	}

	/**
	 * Shows at most the last four segments of mCurrentPath in the four breadcrumb labels and hides
	 * unused labels.
	 */
	private void setPath()
	{
		int[] pathsRes =
		{ R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };

		this.mCurrentPath = (this.mCurrentPath == null || this.mCurrentPath.length() <= 0) ? "/" + this.mRootPathName : this.mCurrentPath;

		String tempCurrentPath = this.mCurrentPath;
		
		DebugLog.log("tempCurrentPath = " + tempCurrentPath);
		
		// Splitting on "/" gives an empty first element; for example, "/Root/a/b" becomes ["",
		// "Root", "a", "b"].
		String[] pathsPars = tempCurrentPath.split("/");

		for (int i = pathsRes.length; i >= 1; --i)
		{
			TextView pathCmp = (TextView) mRootView.findViewById(pathsRes[i - 1]);
			// Label i (counting from 1) is visible when segment i exists. In the example, labels 1
			// to 3 show Root, a and b, and label 4 is hidden.
			if (pathsPars.length > 1 && i < pathsPars.length)
			{
				pathCmp.setVisibility(View.VISIBLE);
				// Only labels before the last two segments become focusable; in the example, just
				// the first.
				if (i < pathsPars.length - 2)
				{
					pathCmp.setFocusable(true);
				}
				else
				{
					pathCmp.setFocusable(false);
				}
				// With more than four segments the text shifts to the last four; for example,
				// "/Root/a/b/c/d" shows a, b, c and d.
				if(pathsRes.length >= pathsPars.length - 1)
					pathCmp.setText(pathsPars[i]);
				else
					pathCmp.setText(pathsPars[i + (pathsPars.length - pathsRes.length) - 1]);
			}
			else
			{
				pathCmp.setVisibility(View.INVISIBLE);
				pathCmp.setFocusable(false);
			}
		}
	}

	/**
	 * currentPickMode changes only after the switch, so onDestroyActionMode still sees
	 * MODE_MULTI_PICK when it calls back here.
	 */
	private void changePickMode(PickMode pickMode)
	{
		switch (pickMode)
		{
			case MODE_SINGLE_PICK:
				// Finishing the action mode also clears the selection, in onDestroyActionMode.
				if (this.mActionMode != null)
					this.mActionMode.finish();
	
				setListChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			case MODE_MULTI_PICK:
				// Multi-pick begins with zero selected; callers that select an item report the new
				// count afterwards.
				this.mSelectCount = 0;
	
				this.mActionMode = ((UploadFilesActivity) mActivity).startSupportActionMode(mActionModeCallback);
	
				setListChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				break;
			default:
				return;
		}
	
		currentPickMode = pickMode;
	}

	/**
	 * Long press starts multi-pick with the pressed item selected, and the event is consumed in
	 * every case.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
		
		if (adapter == null)
			return true;
		
		boolean isRoot = false;
		IconifiedText it = (IconifiedText) adapter.getItem(position);

		String realPath = getRealCurrentPath();

		// A null real path means the volume list, where each item carries its parent directory.
		if (realPath == null)
			realPath = it.getAbsolutePath();

		File sel = new File(realPath, it.getText());
		
		// Items whose parent lies outside every known storage path, such as the volumes at the top
		// level, ignore long press.
		isRoot = isRootFolder(sel.getParent());
		if (isRoot)
			return true;

		// Folders with hidden names, and any folder in share-link mode, get a toast instead of
		// being selected.
		if (sel.isDirectory() && (CommonFunctions.isHiddenFileName(sel.getName()) || this.fromShareLink))
		{
			if (this.fromShareLink)
			{
				Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.qcl_cannot_support_beginning_char), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			changePickMode(PickMode.MODE_MULTI_PICK);

			it.setSelected(true);
			this.setListItemChecked(position, true);

			// The count is 1 because changePickMode has just reset it to 0.
			this.selectCountChanged(1);
			this.notifyListDataSetChanged();
		}
		return true;
	}

	/**
	 * A breadcrumb click rebuilds mCurrentPath from the segments up to the clicked label and lists
	 * it again; clicking the label for the current folder does nothing.
	 */
	private View.OnClickListener pathEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			if (currentPickMode != PickMode.MODE_SINGLE_PICK)
				changePickMode(PickMode.MODE_SINGLE_PICK);

			if (mCurrentPath == null || mCurrentPath.length() <= 0)
			{
				mCurrentPath = "/" + mRootPathName;
			}

			String current = mCurrentPath;

			int[] pathsRes =
			{ R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };

			String[] pathsPars = current.split("/");

			int clickPath = 0;
			// Finds which label was clicked; after the increment, clickPath is its position
			// counting from 1.
			for (; clickPath < pathsRes.length && id != pathsRes[clickPath]; ++clickPath)
			{

			}

			clickPath = clickPath + 1;

			// The fourth label, and any view that isn't a label, stop here.
			if (clickPath >= pathsRes.length)
			{
				// clicked on currentPath
				return;
			}

			String current_tmp = "";
			if (pathsRes.length >= pathsPars.length - 1)
			{
				// With four or fewer segments, the last visible label is the current folder. For
				// "/Root/a/b", label 3 returns, label 2 gives "/Root/a" and label 1 gives "/Root".
				if (clickPath == pathsPars.length - 1)
					return;

				for (int i = 0; i <= clickPath - 1; ++i)
				{
					current_tmp = current_tmp + "/" + pathsPars[i + 1];
				}
			}
			else
			{
				// With more segments the labels show the last four, so the rebuilt prefix is one
				// segment longer. For "/Root/a/b/c/d", label 1, which shows a, gives "/Root/a".
				for (int i = 0; i <= pathsPars.length - 1 - pathsRes.length + clickPath - 1; ++i)
				{

					current_tmp = current_tmp + "/" + pathsPars[i + 1];
				}
			}

			mCurrentPath = current_tmp;

			refreshList();
		}

	};

	/**
	 * In single pick, tapping a file marks it selected and uploads it at once, and tapping a
	 * folder opens it.
	 */
	private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> svp, View v, int position, long duration)
		{

			IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();

			if (adapter == null)
				return;

			IconifiedText it = (IconifiedText) adapter.getItem(position);

			String realPath = getRealCurrentPath();

			if (realPath == null)
				realPath = it.getAbsolutePath();

			File sel = new File(realPath, it.getText());

			if (!sel.isDirectory())
			{
				// Marking the item lets uploadFilesToServer find it among the adapter items.
				it.setSelected(true);
				if (fromShareLink)
				{
					// Share links first ask for an upload policy, and the upload starts only once
					// one is chosen.
					CommonResource.showShareLinkUploadDownloadPolicyDlg(mActivity, true,new ShareLinkActionListener.OnPolicySelectListener()
					{
						@Override
						public void OnPolicySelect(int policy)
						{
							uploadFilesToServer(policy);
						}
					});
				}
				else
				{
					uploadFilesToServer(-1);
				}
			}
			else
			{
				// Opening a folder appends its name to the display path; for example, "/Root" plus
				// "a" gives "/Root/a".
				mCurrentPath = mCurrentPath + "/" + it.getText();

				refreshList();
			}
		}

	};

	/**
	 * In multi pick, a tap toggles the item and keeps mSelectCount in step.
	 */
	private AdapterView.OnItemClickListener updateItemCheckedStatusEvent = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
			
			if (adapter == null)
				return;
			
			IconifiedText it = (IconifiedText) adapter.getItem(position);
			String realPath = getRealCurrentPath();
			if (realPath == null)
			{
				realPath = it.getAbsolutePath();
			}
			File sel = new File(realPath, it.getText());
			
			if (sel.isDirectory() && (CommonFunctions.isHiddenFileName(sel.getName()) || fromShareLink))
			{
				if (fromShareLink)
				{
					Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.qcl_cannot_support_beginning_char), Toast.LENGTH_SHORT).show();
				}
				// The ListView already checked the row on tap, so it is unchecked again here.
				setListItemChecked(position, false);
			}
			else
			{
				it.setSelected(!it.isSelected());

				// Adjusts the count by one from the previous state; for example, 2 selected plus
				// one more tap gives 3.
				mSelectCount = mSelectCount + (it.isSelected() ? 1 : -1);

				selectCountChanged(mSelectCount);
			}
			
			notifyListDataSetChanged();
		}
	};

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
	{

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_upload_files_list_actions, menu);
			return true;
		}

		// Called each time the action mode is about to be displayed
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Upload is shown only once something is selected; selectCountChanged invalidates the
			// mode so this runs again after each change.
			int[] supportvisibleId = new int[] { R.id.action_upload };

			for (int i = 0; i < supportvisibleId.length; i++)
			{
				MenuItem menuItem = menu.findItem(supportvisibleId[i]);
				if (menuItem != null)
				{
					menuItem.setVisible((mSelectCount > 0));
				}
			}
			return true;
		}

		// Called when the user selects a contextual menu item.
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			int ItemId = item.getItemId();

			if (ItemId == R.id.action_select_all)
			{

				IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();

				int count = (adapter == null) ? 0 : adapter.getCount();

				// If any eligible item is unselected, all eligible items are selected; otherwise
				// all are deselected. For example, 2 of 3 selected selects the third (count 3),
				// and 3 of 3 clears them all (count 0).
				boolean setSelect = false;

				for (int i = 0; i < count; i++)
				{
					IconifiedText item1 = (IconifiedText) adapter.getItem(i);
					if (item1.isDirectory() && (CommonFunctions.isHiddenFileName(item1.getText()) || fromShareLink))
						continue;

					if (!item1.isSelected())
					{
						setSelect = true;
						break;
					}
				}

				int selectCount = 0;

				for (int i = 0; i < count; i++)
				{
					IconifiedText item1 = (IconifiedText) adapter.getItem(i);
					
					if (item1.isDirectory() && (CommonFunctions.isHiddenFileName(item1.getText()) || fromShareLink))
						continue;

					item1.setSelected(setSelect);
					setListItemChecked(i, setSelect);

					if (setSelect)
						selectCount++;
				}

				selectCountChanged(selectCount);

				notifyListDataSetChanged();
			}
			else if (ItemId == R.id.action_upload)
			{
				if (fromShareLink)
				{
					CommonResource.showShareLinkUploadDownloadPolicyDlg(mActivity, true,new ShareLinkActionListener.OnPolicySelectListener()
					{
						@Override
						public void OnPolicySelect(int policy)
						{
							uploadFilesToServer(policy);
						}
					});
				}
				else
				{
					uploadFilesToServer(-1);
				}
			}
			else
			{
				return false;
			}
			
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Ignores the end of an older action mode that is no longer the current one.
			if (UploadFilesListFragment.this.mActionMode != mode)
				return;
			
			UploadFilesListFragment.this.mActionMode = null;
			
			IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();

			int count = (adapter == null) ? 0 : adapter.getCount();

			for (int i = 0; i < count; i++)
			{
				IconifiedText item1 = (IconifiedText) adapter.getItem(i);

				// Clears both the item flags and the ListView checks, so nothing stays selected
				// after leaving multi-pick.
				item1.setSelected(false);

				setListItemChecked(i, false);
			}
			
			// Closing the mode with its own close button also returns to single pick.
			if (currentPickMode == PickMode.MODE_MULTI_PICK)
				changePickMode(PickMode.MODE_SINGLE_PICK);
		}
	};

	/**
	 * Returns true when folderPath is not inside any known storage path, and false for null or
	 * empty input. A trailing separator is added before the prefix test, so with storage
	 * "/storage/emulated/0", "/storage" gives true and "/storage/emulated/0" gives false.
	 */
	private boolean isRootFolder(String folderPath)
	{
		if (this.mSdCardsPathList == null ||
				folderPath == null ||
				folderPath.isEmpty())
			return false;
		
		if (!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		
		for (int idx = 0 ; idx < this.mSdCardsPathList.size() ; idx++)
		{
			if (folderPath.startsWith(this.mSdCardsPathList.get(idx) + File.separator))
				return false;
		}
		
		return true;
	}

	/**
	 * Stores the count and shows it as the action mode title, with no title at 0; without an
	 * action mode nothing changes.
	 */
	private void selectCountChanged(int selectCount)
	{
		if (this.mActionMode == null)
			return;
		
		mSelectCount = selectCount;

		this.mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));

		this.mActionMode.invalidate();
	}
	
}
