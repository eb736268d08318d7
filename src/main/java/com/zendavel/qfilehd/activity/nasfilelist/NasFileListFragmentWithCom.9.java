package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import org.talraren.filemanager.util.MimeTypes;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener

{
	private MimeTypes mMimeTypes;
	private FileItem currentFile;
	private QCL_Session session = null;
	private ChromeCastManager mCastManager = null;

	private UploadService mUploadService = null;
	private boolean mNeedRefresh = false;

	public static Uri outputFileUri = null;
	private View mRootView = null;
	private ActionMode mActionMode = null;
	private int mSelectCount = 0;
	private boolean mKeepCurrnetPos;
	private boolean mIsHidden;

	private static FileObserverListener currentFileObserverListener ;

	/**
	 * Requests 111 and 112 are handled identically. RESULT_CANCELED is silent, and any other
	 * non-OK result shows the upload failure toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode) {
			case 111:
				if (resultCode == Activity.RESULT_OK) {
					// Even on RESULT_OK, the upload needs both the captured file at outputFileUri
					// and a non-null upload service; otherwise the failure toast is shown.
					if (new File(QCL_Uri.getPath(outputFileUri)).exists() && mUploadService != null)
					{
						QCL_Server server = ((NasFileListActivity)mActivity).getServer();
						FileItem item = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
						String disPathroot = CommonResource.transferRealtoDispalyPath(mActivity, CommonResource.getCurrentFolderPath());
						CommonResource.addThumbnailUploadTask(mActivity, server, item, CommonResource.getCurrentFolderPath(), disPathroot);

						mUploadService.addUploadItem(server, item, CommonResource.getCurrentFolderPath(), disPathroot, true);
						Intent startIntent = new Intent();
						startIntent.setClass(mActivity, UploadService.class);
						startIntent.putExtra("server", server);
						mActivity.startService(startIntent);


						mNeedRefresh = true;

						Intent transferStatus = new Intent();
						transferStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						transferStatus.putExtra("bg_task_page_type", 2);
						transferStatus.setClass(mActivity, QfileBackgroundTaskActivity.class);
						// Request code 113 routes this page's result back into case 113 below.
						mActivity.startActivityForResult(transferStatus, 113);
					}
					else
					{
						Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
					}
				} else if (resultCode != Activity.RESULT_CANCELED) {
					Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
				}
				break;
			case 112:
				if (resultCode == Activity.RESULT_OK) {
					if (new File(QCL_Uri.getPath(outputFileUri)).exists() && mUploadService != null)
					{
						QCL_Server server = ((NasFileListActivity)mActivity).getServer();
						FileItem item = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
						String disPathroot = CommonResource.transferRealtoDispalyPath(mActivity, CommonResource.getCurrentFolderPath());
						CommonResource.addThumbnailUploadTask(mActivity, server, item, CommonResource.getCurrentFolderPath(), disPathroot);
						mUploadService.addUploadItem(server, item, CommonResource.getCurrentFolderPath(), disPathroot, true);
						Intent startIntent = new Intent();
						startIntent.setClass(mActivity, UploadService.class);
						startIntent.putExtra("server", server);
						mActivity.startService(startIntent);

						mNeedRefresh = true;

						Intent transferStatus = new Intent();
						transferStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						transferStatus.putExtra("bg_task_page_type", 2);
						transferStatus.setClass(mActivity, QfileBackgroundTaskActivity.class);
						mActivity.startActivityForResult(transferStatus, 113);
					}
					else
					{
						Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
					}
				} else if (resultCode != Activity.RESULT_CANCELED) {
					Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
				}
				break;
			// On OK the list reloads on return and keeps its scroll position.
			case 113:
				if (resultCode == Activity.RESULT_OK) {
					mNeedRefresh = true;
					mKeepCurrnetPos = true;
				}
				break;
			// The temporary contacts file is deleted whatever the result code.
			case 114:
				if(contactsImportFile != null && contactsImportFile.exists()){
					contactsImportFile.delete();
				}
				break;
		}

	}

	private File contactsImportFile;

	/**
	 * The download link is rewritten to the viewer link, replacing every "func=download", and
	 * stored back on currentFile. The MIME type comes from the file name. A missing handler app
	 * shows a toast, and other errors are only logged.
	 */
	private void streamingAudioWithOtherApps(){
		if(currentFile != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			String playPath = currentFile.getPath().replace("func=download", "func=get_viewer");
			currentFile.setHttpPath(playPath);
			Uri uri = QCL_Uri.parse(currentFile.getHttpPath(),getActivity(),intent);
			ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

			intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mActivity,R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
			} catch (Exception ne) {
				DebugLog.log(ne);
			}
		}
	}

	AdapterView.OnItemClickListener singleEvent;

	/**
	 * This only acts on to-go-box sessions, where search is hidden. Write actions are disabled
	 * when the box is not charging and its battery is 7 or less. For example, 7 uncharged disables
	 * them, 8 enables them, and charging at any level enables them. A null server counts as not
	 * low.
	 */
	private void checkFunctionEnable(){
		if(session!=null && session.isToGoBox()){

			mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);

			boolean lowPower = false;
			QCL_Server server = session.getServer();
			if (server != null)
			{
				if(!server.isCharging() && server.getBattery() <=7){
					lowPower = true;
				}
			}

			if(lowPower){
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setEnabled(false);
			}else{
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setEnabled(true);
			}
		}
	}




	/**
	 * Only one observer exists at a time, so any previous one is stopped first. The parent
	 * directory is watched, so "/x/a.txt" watches "/x". A path with no parent, such as "a.txt", is
	 * watched itself.
	 */
	public static void monitorFile(String sessionID, String monitorFilePath) {
		unmonitorFile();

		String dirPath = new File(monitorFilePath).getParent();
		if(dirPath == null || dirPath.isEmpty())
			dirPath = monitorFilePath;

		currentFileObserverListener = new FileObserverListener(sessionID, dirPath, monitorFilePath);
		currentFileObserverListener.startWatching();
	}

	/**
	 * This can be called repeatedly; it does nothing when no observer is active.
	 */
	public static void unmonitorFile() {
		if (currentFileObserverListener == null)
			return;

		currentFileObserverListener.stopWatching();
		currentFileObserverListener = null;
	}


	private boolean refreshFlag = false;
	private boolean FilterList;
	private String filter_key = "";

	private void prepareSearchViewMenuItem(Menu menu) {
		if(mCastManager != null) {
			mCastManager.addMediaRouterButton(menu,com.zendavel.qfile.R.id.action_media_route);
		}
		final MenuItem searchMenuItem = menu.findItem(com.zendavel.qfile.R.id.action_search);
		if (searchMenuItem == null)
			return;
		final SearchView searchView = (SearchView) searchMenuItem.getActionView();

		if (searchView == null)
			return;

		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setFocusable(true);

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus collapses the search field and clears its text, so a stale query is
				// not shown next time.
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(searchMenuItem);
					searchView.setQuery("", false);
				}

			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				try {
					DebugLog.log("1125 query:" + query);
					MenuItemCompat.collapseActionView(searchMenuItem);
					searchView.clearFocus();
					QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
					// The network is checked only when the server requires it. An invalid query
					// shows a warning dialog and changes no filter state.
					if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
						Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
					} else if (CommonFunctions.validateFileName(query)) {
						// The filter flag and key are set before the background reload of the
						// current folder, which lists the results.
						FilterList = true;
						filter_key = query;
						if(mActivity != null)
							((IDrawerSetInfo)mActivity).setTitle(getString(R.string.search));

						BackgroundOperationTask bkTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
						bkTask.execute("doListItemsInCurrentPath");
					} else {
						QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
					}

				} catch (Resources.NotFoundException e) {

					e.printStackTrace();
				}
				// Returning true marks the query as handled, so SearchView does not run its
				// default search action.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Nothing is filtered while typing; only a submitted query searches.
				return false;
			}
		});
	}

	private void selectCountChanged(int selectCount) {
		if (mActionMode == null)
			return;

		this.mSelectCount = selectCount;
		// A count of zero or less clears the title instead of showing "0".
		mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
		mActionMode.invalidate();
	}

	/**
	 * super runs before every guard. The request is then dropped if the window lacks focus, the
	 * fragment is hidden, advanced search is active, or this fragment is not the activity's top
	 * one. Command numbers not listed below do nothing beyond super.
	 */
	@Override
	protected void doFileDetailCommand(boolean isMultiSelect, final int pos, final int command) {
		super.doFileDetailCommand(isMultiSelect, pos,command);

		if (mActivity != null && !mActivity.hasWindowFocus()) {
			//The window is out of focus, skip the request
			return ;
		}

		if(mIsHidden == true){
			return;
		}

		if (CommonResource.isInAdvancedSearchMode()) {
			return;
		}

		if (((NasFileListActivity) mActivity).isCurrnetTopFragment(this) == false) {
			return;
		}

		switch (command) {
		// Command 0 is handled as a plain item click at pos and skips the network and position
		// checks.
		case 0:
			singleEvent.onItemClick(null, null, pos, 0);
			return;
		case 4:
		case 17:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 16:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 19:
		case 20:
		case 21:
		case 22:

			QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
			if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
				Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
				return;
			}

			FileItem selectedFile;
			// A pos at or beyond the list size is ignored without any message.
			if (mFileList != null && pos < mFileList.size())
				selectedFile = mFileList.get(pos);
			else
				selectedFile = null;

			if (selectedFile == null)
				return;

			// Favourite items resolve to their favourite sub path, search results to their search
			// path, and everything else to the current folder.
			String path = null;
			if (selectedFile.getMyFavoriteFullPath() == null || selectedFile.getMyFavoriteFullPath().isEmpty()) {
				if (selectedFile.getSearchPath() == null)
					path = CommonResource.getCurrentFolderPath();
				else
					path = selectedFile.getSearchPath();
			} else {
				path = selectedFile.getMyFavoriteSubPath();
			}

			DebugLog.log("path: "+path+", this: "+ this);

			refreshFlag = true;
			switch (command) {
			case 1:
				doShareLink(SelServer, path, selectedFile, pos);
				break;
			case 2:
				doShareFile(selectedFile);
				break;
			case 3:
					final QCL_Server finalSelServer = SelServer;
					final FileItem serverFile = selectedFile;
					final String sourcePath = path;
					// Download needs a runtime permission (request 200). The item is copied before
					// downloading, so the listed entry is not passed on.
					DynamicPermissionManager.getInstance().checkPermission(NasFileListFragmentWithCom.this.getActivity(), 200, new QBU_DynamicPermissionCallback(){
						@Override
						public void onPermissionsGranted() {
							FileItem fileItem = new FileItem(serverFile);
							doDownloadFile(finalSelServer, sourcePath, fileItem);
						}

						@Override
						public void onPermissionsDenied(ArrayList<Integer> denyPermissions) {
							Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
						}
					});
				break;
			case 4:
				doOpenInFile(SelServer, selectedFile);
				break;
			case 5:
				doRenameFile(path, selectedFile);
				break;
			case 6:
				doCopyFile(SelServer, path, selectedFile);
				break;
			case 7:
				doMoveFile(SelServer, path, selectedFile);
				break;
			case 8:
				doDeleteFile(path, selectedFile);
				break;
			case 9:
				doStreamIn(selectedFile);
				break;
			case 10:
				doAddToTranscodeQueue(SelServer, selectedFile);
				break;
			case 11:
				doRemoveFromTranscodeQueue(path, selectedFile);
				break;
			case 12:
				doFromNASToAirPlay(SelServer, selectedFile);
				break;
			case 13:
				doFromNASToDLNA(SelServer, selectedFile);
				break;
			case 14:
				doZipFile(SelServer, selectedFile);
				break;
			case 15:
				doUnZipFile(SelServer, selectedFile);
				break;
			case 16:
				doStreamingTo(SelServer, selectedFile);
				break;
			case 17:
				doShareNow(SelServer, path, selectedFile, pos);
				break;
			case 19:
				doRecover(selectedFile, path);
				break;
			case 20:
				// When isInRecycle rejects the path, the item name is appended so only that entry
				// is emptied. For example, "/a" with "b.txt" becomes "/a/b.txt".
				if (!CommonResource.isInRecycle(path))
					path = path + File.separator + selectedFile.getName();
				doEmptyRecycleBin(path);
				break;
			case 21:
				ArrayList<FileItem> list = new ArrayList<FileItem>();
				list.add(selectedFile);
				doRemoveMyFavorite(list,path);
				break;
			case 22:
				doAddMyFavorite(selectedFile,path);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * The favourites are walked backwards so that removing index i from newList, a copy in the
	 * same order, leaves every lower index still aligned with myFavoriteList. Items with no
	 * favourite path get path + "/" + name written into them, which changes the caller's items.
	 * Any exception is only printed and no reset task runs.
	 */
	private void doRemoveMyFavorite(ArrayList<FileItem> list,String path) {
		refreshFlag = true;
		mNeedRefresh = true;
		try {
			ArrayList<FileItem> myFavoriteList = CommonResource.getMyFavoriteFolderList();
			ArrayList<FileItem> newList = new ArrayList<FileItem>();
			newList.addAll(myFavoriteList);
			for (int i = myFavoriteList.size() - 1; i >= 0; i--) {
				for (int j = 0; j < list.size(); j++) {
					FileItem item = list.get(j);
					if (item.getMyFavoriteFullPath().isEmpty())
						item.setMyFavoriteFullPath(path + "/" + item.getName());
					String f1 = item.getMyFavoriteFullPath();
					String f2 = myFavoriteList.get(i).getMyFavoriteFullPath();
					if (f1.startsWith("qtf://"))
						f1 = "/home/.Qsync/.qtf_TeamFolder/" + f1;
					if (f2.startsWith("qtf://"))
						f2 = "/home/.Qsync/.qtf_TeamFolder/" + f2;
					if (f1.equals(f2)) {
						newList.remove(i);
					}
				}
			}
			new AsyncMultiResetFavoriteTask(newList, false).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The item is added and the favourites reset only if no existing entry has the same favourite
	 * full path.
	 */
	private void doAddMyFavorite(FileItem item,String path) {
		refreshFlag = true;
		mNeedRefresh = true;
		ArrayList<FileItem> myFavoriteList = CommonResource.getMyFavoriteFolderList();
		boolean dup = false;
		for (int i = 0; i < myFavoriteList.size(); i++) {
			if (item.getMyFavoriteFullPath().equals(myFavoriteList.get(i).getMyFavoriteFullPath()))
				dup = true;
		}
		if (!dup) {
			item.setMyFavoriteFullPath(path + "/" + item.getName());
			myFavoriteList.add(item);
			new AsyncMultiResetFavoriteTask(myFavoriteList, true).execute();
		}
	}

	private void doRecover(FileItem currentFile, String path) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.add(currentFile);
		doRecover(list, path);
	}

	/**
	 * A null or empty list shows no dialog. Overwrite sends mode 0 and skip sends mode 1. One item
	 * is sent by bare name, while several are sent as full paths built from each item's search
	 * path, or from path when it has none. The destination is always the single path.
	 */
	private void doRecover(final ArrayList<FileItem> list, final String path) {

		if (list == null || list.size() == 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.recover_menu);
		builder.setMessage(R.string.qcl_revocer_orginal_file);
		builder.setPositiveButton(R.string.rule_overwirte, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					refreshFlag = true;
					mKeepCurrnetPos = true;

					ArrayList<String> srcList = new ArrayList<String>();

					if (list.size() == 1)
						srcList.add(list.get(0).getName());
					else {
						for (FileItem item : list) {
							String tmpPath = path;
							if (item.getSearchPath() != null && item.getSearchPath().length()>0)
								tmpPath = item.getSearchPath();

							srcList.add(CommonResource.getAdvanceSearchCgiFilePath(tmpPath + File.separator +item.getName(), path));
						}

					}

					ArrayList<String> dstList = new ArrayList<String>();
					dstList.add(path);

					AsyncMultiRecoverTask task = new AsyncMultiRecoverTask(srcList, dstList, 0);
					task.execute();
				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
		});

		builder.setNegativeButton(R.string.rule_skip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					refreshFlag = true;
					mKeepCurrnetPos = true;

					ArrayList<String> srcList = new ArrayList<String>();

					if (list.size() == 1)
						srcList.add(list.get(0).getName());
					else {
						for (FileItem item : list) {

							String tmpPath = path;
							if (item.getSearchPath() != null && item.getSearchPath().length()>0)
								tmpPath = item.getSearchPath();

							srcList.add(CommonResource.getAdvanceSearchCgiFilePath(tmpPath + File.separator + item.getName(), path));
						}

					}

					ArrayList<String> dstList = new ArrayList<String>();
					dstList.add(path);

					AsyncMultiRecoverTask task = new AsyncMultiRecoverTask(srcList, dstList, 1);
					task.execute();

				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
		});
		builder.setNeutralButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Emptying the bin happens only after the confirm button; cancel does nothing.
	 */
	private void doEmptyRecycleBin(final String path) {
									  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

									  builder.setTitle(R.string.qcl_empty_recycle_bin);
									  builder.setMessage(R.string.areYouSure);
									  builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				refreshFlag = true;


				AsyncEmptyRecycleBinTask task = new AsyncEmptyRecycleBinTask(path);
				task.execute();


			} catch (Exception ex) {
				DebugLog.log(ex);
			}


		}
	});
									  builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	});
									  builder.show();
								  }
}
