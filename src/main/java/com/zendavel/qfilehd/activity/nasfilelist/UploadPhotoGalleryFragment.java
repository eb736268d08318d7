/*
 * Lists the device's media from MediaStore and lets the user pick items to queue for upload to the
 * current server. There are two modes. In the album view, image and video rows are merged into one
 * entry per bucket, and tapping an entry asks the host to open that bucket. In the photo view, the
 * files of one bucket are listed and multi-select action mode starts at once. The list is built
 * once, after the storage permission is granted in onStart, using the grid that init set up.
 * mAlbumsList is the shared model: its indices match grid positions and its selection flags drive
 * the action-mode count and the upload. Upload preparation runs on a worker thread that queues
 * each selected item with UploadService, then posts to a handler that opens the transfer status
 * screen and finishes the activity.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class UploadPhotoGalleryFragment extends QBU_BaseFragment {

	/**
	 * Toggled only by pickModeClickProcess and resetToSinglePickMode; multi pick is paired with an
	 * open ActionMode, and onDestroyActionMode flips it back when the user closes that mode.
	 */
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

	private Activity mActivity = null;
	private QCL_Server mServer = null;
	private View mRootView = null;

	/**
	 * Holds albums in the album view and single photos or videos in the photo view; each entry's
	 * index equals its grid position because every entry is added in list order to a single header
	 * group.
	 */
	private ArrayList<QCL_DeviceAlbumItem> mAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();

	private QBU_HeaderGridListViewV2 mGridListView;
	private RelativeLayout noticeTextViewLayout = null;
	private LinearLayout listViewLayout = null;

	/**
	 * Set from the "GetGalleryList" argument; it stays true when the fragment has no arguments.
	 */
	private boolean isGalleryListView = true;

	private Intent mIntent = null;

	private String bucketId = "";

	/**
	 * When set, showMultiSelectMode starts the action-mode count at 1 instead of 0.
	 */
	private boolean mMultiSelectFromLongClick = false;

	private ActionMode mActionMode = null;
	/**
	 * Last count passed to selectCountChanged; onPrepareActionMode reads it to show or hide the
	 * upload action.
	 */
	private int mSelectCount = 0;

	private Dialog mDialog = null;
	/**
	 * Non-null while an upload preparation exists; processUpload starts nothing while it is set.
	 */
	private Thread multiUploadInitialThread = null;

	private UploadService mUploadService = null;
	private QBU_DisplayConfig mConfig = new QBU_DisplayConfig(false, true);

	/**
	 * Server destination folder for queued uploads; init falls back to
	 * CommonResource.getCurrentFolderPath() when the argument is absent or empty.
	 */
	private String uploadFrom = "";
	/**
	 * onStart can run many times during the fragment's life, so this flag limits the MediaStore
	 * load and the grid fill to the first granted permission check.
	 */
	private boolean firstInit = true;

	/**
	 * Mapping id returned by registerViewModeLayoutMapping; setPhotoList and setAlbumList pass it
	 * to addHeaderGroup so items use the registered layout pair.
	 */
	private int itemViewType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
    @Override
    public void onStart() {
        super.onStart();
        // Request code 200 identifies this permission check. On grant the list loads once. On
        // denial a toast is shown and the host activity finishes, because nothing can be listed
        // without media access.
        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
				if (firstInit) {
					firstInit = false;
					// Album view: the grid is filled with one entry per bucket and stays out of
					// action mode, so taps open albums instead of selecting them.
					if (isGalleryListView) {
						mGridListView.setDisPlayMode(1);
						setAlbumList();
						mGridListView.setActionMode(false);
					} else {
						mGridListView.setDisPlayMode(0);
						// Photo view: the list must be filled first, because pickModeClickProcess
						// returns without starting an ActionMode when mAlbumsList is empty.
						setPhotoList();
						mMultiSelectFromLongClick = false;
						pickModeEvent.onClick(null);
						mGridListView.setActionMode(true);
					}
				}
            }
            @Override
            public void onPermissionsDenied(ArrayList<Integer> unGrantedPermissions) {
                Toast.makeText(getActivity(), getResources().getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });

    }

    @Override
	protected boolean init(ViewGroup rootView) {
		try {
			mRootView = rootView;
			mActivity = getActivity();

			// The host must be an UploadPhotoGalleryActivity; any other host throws here, and the
			// catch below ends init early.
			mServer = ((UploadPhotoGalleryActivity) mActivity).getServer();

			Bundle bundle = getArguments();
			if (bundle == null) {
				DebugLog.log("0930 bundle == null");
			} else {
				// Fragment arguments choose the mode, the MediaStore bucket to list in the photo
				// view, and the upload destination.
				isGalleryListView = bundle.getBoolean("GetGalleryList", true);
				bucketId = bundle.getString("GetGalleryBUCKETID", "");
				uploadFrom = bundle.getString("UploadFromPath","");

			}
			if (uploadFrom == null || uploadFrom.isEmpty()) {
				uploadFrom = CommonResource.getCurrentFolderPath();
			}

			// When the service is not running yet, it is started here but mUploadService stays
			// null; processUpload fetches it again from CommonResource when it queues items.
			mUploadService = CommonResource.getUploadService();
			if (mUploadService == null) {
				CommonResource.startUploadService(mActivity);
			}

			// -----QBU_HeaderGridListviewV2 init-----
			mGridListView = (QBU_HeaderGridListViewV2) rootView
					.findViewById(R.id.photoGridListView);
			mGridListView.prepare();

			noticeTextViewLayout = (RelativeLayout) mRootView
					.findViewById(R.id.NoSuchTypeFileNoticeLayout);

			mGridListView.enableTouchDrag(true);

			if (mGridListView != null) {
				// The column count comes from a resource; landscape adds two columns, as
				// getFolderViewColumns shows.
				mGridListView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
				mGridListView.setVisibility(View.VISIBLE);

				// Both layouts are registered with GridListHolder, and the returned ids are
				// combined into one view-mode mapping whose id is kept in itemViewType.
				int holderLayoutID = mGridListView.registerLayoutPair(GridListHolder.class,
						R.layout.qfile_base_graph_media_item);
				int contentLayoutId = mGridListView.registerLayoutPair(GridListHolder.class,
						com.zendavel.media.R.layout.qbu_base_list_file_item);
				itemViewType = mGridListView.registerViewModeLayoutMapping(holderLayoutID, contentLayoutId);
				mGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
					@Override
					public void onItemLongClick(int i, Object object) {
					}
				});
				mGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
					
					@Override
					public void onImageLoadingRequest(int position, ImageView provider, Object holderData) {
						QCL_DeviceAlbumItem imageObj = null;
						if (holderData != null) {
							imageObj = (QCL_DeviceAlbumItem) holderData;
						}
						if (imageObj != null) {
	
							DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
									.showStubImage(com.zendavel.media.R.drawable.qbu_ic_default_image)
									.showImageForEmptyUri(com.zendavel.media.R.drawable.qbu_ic_default_image)
									.showImageOnFail(com.zendavel.media.R.drawable.qbu_ic_default_image).cacheInMemory(true)
									.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
									.bitmapConfig(Bitmap.Config.RGB_565).build();
	
							CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage("file://"+imageObj.getThumbnailPath(), provider, imageOptions);
						} else {
							provider.setImageResource(com.zendavel.media.R.drawable.qbu_ic_default_image);
						}
					}
				});
				// A selection change is passed on with id 1 for selected and 0 for cleared, and
				// the whole list is recounted.
				mGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
					
					@Override
					public void onItemSelect(int i, boolean selected, Object obj) {
						onUpdateItemCheckedStatusEvent.onItemClick(null,null,i,selected?1:0);
					}
				});
				mGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
					@Override
					public void OnItemInfoClick(int i, View view, Object object) {
					}
				});

				// A tap is passed to singleEvent with the grid position, which is also the index
				// into mAlbumsList.
				mGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
					@Override
					public void onItemClick(int i, Object object) {
						if (object != null) {
							QCL_DeviceAlbumItem item = (QCL_DeviceAlbumItem) object;
							if (item != null) {
								singleEvent.onItemClick(null, null, i, 0);
							}
						}
					}
				});

				mGridListView.setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
					@Override
					public void OnDataEndReached(int i) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Returns true even when setup threw; the exception is only printed.
		return true;
	}
	
	// id carries the new checked state: 1 = selected, otherwise not selected
	AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
		// The list is recounted on every event instead of adjusting a counter, so repeated events
		// for the same position cannot skew the total. Example: 5 items with 2 selected, then
		// position 3 reported with id 1, gives cnt 3. A position at or past the end changes no
		// flag and only recounts.
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			int cnt = 0;
			if (mAlbumsList != null) {
				int size = mAlbumsList.size();
				if (position < size) {
					if (id == 1)
						mAlbumsList.get(position).setSelect(true);
					else
						mAlbumsList.get(position).setSelect(false);
				}

				for (int i = 0; i < size; i++) {
					if (mAlbumsList.get(i).isSelect()) {
						cnt++;
					}
				}
				selectCountChanged(cnt);
			}
		}
	};

	private View.OnClickListener pickModeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each call flips between single and multi pick.
			pickModeClickProcess(false);
		}
	};
	/**
	 * The Handler takes the looper of the thread that constructs the fragment, so handleMessage
	 * does not run on the upload worker thread. It hides the progress dialog and opens the
	 * transfer status page for the same server. It then finishes this activity.
	 */
	private Handler PrepareUploadCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				showProgressDialog(false, true, false);

				Intent mIntent = new Intent();
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("server", mServer);
				mIntent.putExtra("bg_task_page_type", 2);
				mIntent.setClass(mActivity, QfileBackgroundTaskActivity.class);
				// The result must be set before finish() so that the caller receives RESULT_OK.
				mActivity.setResult(Activity.RESULT_OK);
				startActivity(mIntent);

				mActivity.finish();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was
		// called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_upload_files_list_actions, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			try {

				// menu.getItem(i) reads by position, so the menu resource must list select-all
				// first and upload second. Select-all is always visible; upload shows only while
				// mSelectCount is above 0.
				int[] menuItemIds = { R.id.action_select_all,
						R.id.action_upload };

				for (int i = 0; i < menuItemIds.length; i++) {
					MenuItem item = menu.getItem(i);
					switch (menuItemIds[i]) {
					case R.id.action_select_all:
						break;
					default:
						item.setVisible(mSelectCount > 0);
						break;
					}

				}

			} catch (Exception e) {
				DebugLog.log(e);
			}

			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_select_all:
				multi_allEvent.onClick(null);
				return true;

			case R.id.action_upload:
				// Share-link servers first show a dialog that picks an overwrite policy; other
				// servers queue at once with policy -1.
				if (CommonResource.isFromSharelink(mServer.getUniqueID())) {
					CommonResource.showShareLinkUploadDownloadPolicyDlg(mActivity, true, new ShareLinkActionListener.OnPolicySelectListener() {
						
						@Override
						public void OnPolicySelect(int overwritePolicy) {
							processUpload(overwritePolicy);
						}
					});
				} else {
					processUpload(-1);
				}
				return true;
			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Callbacks from an action mode that is no longer the current one are ignored, so they
			// cannot clear the current selection.
			if (mActionMode != mode) {
				return;
			}
			mMultiSelectFromLongClick = false;
			// Selection flags are cleared so that a later upload does not include items from the
			// closed mode.
			int size = mAlbumsList == null ? 0:mAlbumsList.size();
			for (int i = 0; i < size; i++) {
				mAlbumsList.get(i).setSelect(false);
			}
			mGridListView.setActionMode(false);
			// When the user closes the mode, currentPickMode is still multi pick, so it is toggled
			// back to single. When showSingleSelectMode or resetToSinglePickMode closes it, the
			// mode is already single and nothing toggles.
			if (currentPickMode == PickMode.MODE_MULTI_PICK) {
				pickModeFromMultiSelectEvent.onClick(null);
			}
			mActionMode = null;
			// In the photo view, leaving selection mode also asks the host to navigate through
			// jumpToSelectFolder(1).
			if(!isGalleryListView){
				((IDrawerSetInfo) mActivity).jumpToSelectFolder(1);
			}
		}
	};
	private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pickModeClickProcess(true);
		}
	};

	private View.OnClickListener multi_allEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles all items: if every item is selected, all are cleared and the count is 0;
			// otherwise all are selected and the count is the list size. Example: 4 items with 3
			// selected gives all 4 selected and count 4; pressing again clears them and gives 0.
			// For an empty list isAllSelectNow stays true, so the count is 0.
			if (mAlbumsList == null) {
				return;
			}
			int cnt = 0;
			boolean isAllSelectNow = true;
			for (int i = 0; i < mAlbumsList.size(); i++) {
				if (!mAlbumsList.get(i).isSelect()) {
					isAllSelectNow = false;
				}
			}
			if (!isAllSelectNow) {
				cnt = mAlbumsList.size();
			}
			for (int i = 0; i < mAlbumsList.size(); i++) {
				mAlbumsList.get(i).setSelect(!isAllSelectNow);
			}
			if (mGridListView != null){
				// The grid keeps its own check state, so it must be told too, or the shown checks
				// would differ from the flags in mAlbumsList.
				mGridListView.selectAll(!isAllSelectNow);
			}
			selectCountChanged(cnt);
		}
	};
	private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
		// In the album view, the tapped bucket id is sent to the host as a one-element path so it
		// can open that album. In the photo view, only the item's flag is set and no recount
		// happens.
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			try {
				if (mAlbumsList != null && mAlbumsList.size() > 0 && position < mAlbumsList.size()) {
					QCL_DeviceAlbumItem item = mAlbumsList.get(position);
					if (mActivity != null) {

						if (isGalleryListView) {

							LinkedList<String> curPath = new LinkedList<String>();
							curPath.add(item.getBucketId());
							((IDrawerSetInfo) mActivity).goToSelectFolder(curPath, 0,"");
						} else {
							mAlbumsList.get(position).setSelect(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// ================/Listener====================//
	private void pickModeClickProcess(boolean multiSelectFromLongClick) {
		// With no items there is nothing to select, so the mode stays as it is.
		if (mAlbumsList == null || mAlbumsList.size() < 1) {
			return;
		}
		switch (currentPickMode) {
		case MODE_SINGLE_PICK:
			currentPickMode = PickMode.MODE_MULTI_PICK;
			showMultiSelectMode();
			break;
		case MODE_MULTI_PICK:
			currentPickMode = PickMode.MODE_SINGLE_PICK;
			showSingleSelectMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs its work on the UI thread, so the upload worker thread can call it. Showing dismisses
	 * any visible dialog first; a dialog that exists but is not showing is kept. Hiding dismisses
	 * the dialog and drops the reference.
	 */
	public void showProgressDialog(final boolean isShow, final boolean cancelByTouchOutside, final boolean cancelByKeyEvent) {
		if (mActivity == null) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					if (mDialog == null) {
						mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelByTouchOutside,
								cancelByKeyEvent, "");
					}
				} else {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			}
		});
	}

	/**
	 * overwritePolicy is only used for share-link servers; other servers pass -1 and the policy is
	 * not forwarded.
	 */
	private void processUpload(final int overwritePolicy) {
		if (mAlbumsList == null) {
			return;
		}

		// The thread field is only cleared when preparation fails or queues nothing, so otherwise
		// upload preparation runs at most once per fragment instance and later taps are ignored.
		if (multiUploadInitialThread == null) {
			// The dialog cannot be closed by touching outside it, but it can be closed with a key
			// event.
			showProgressDialog(true, false, true);
			multiUploadInitialThread = new Thread(
					new Runnable() {
						@Override
						public void run() {
							try {
								// Only items that were actually queued go into selectedItems, so a
								// selected item is skipped when no UploadService is available.
								ArrayList<QCL_DeviceAlbumItem> selectedItems = new ArrayList<QCL_DeviceAlbumItem>();
								for (int i = 0; i < mAlbumsList.size(); i++) {
									QCL_DeviceAlbumItem item = mAlbumsList.get(i);
									if (item.isSelect()) {
										if (mUploadService == null) {
											mUploadService = CommonResource.getUploadService();
										}
										if (mUploadService != null) {

											// The local file path stored as the item's thumbnail
											// path is the source file for the upload.
											FileItem uFileItem = FileUploadController
													.getGalleryMediaFileItem(item.getThumbnailPath());

											// For share-link servers the same path serves as real
											// and display destination. Other servers get a display
											// path converted from uploadFrom and a thumbnail
											// upload task added before the file is queued.
											if (CommonResource.isFromSharelink(mServer.getUniqueID())) {
												mUploadService.addUploadItem(mServer, uFileItem, uploadFrom, uploadFrom,
														true, overwritePolicy);
											} else {

												String displayDestinationPath = CommonResource.transferRealtoDispalyPath(
														mActivity, uploadFrom);
												CommonResource.addThumbnailUploadTask(mActivity, mServer, uFileItem, uploadFrom, displayDestinationPath);
												mUploadService.addUploadItem(mServer, uFileItem, uploadFrom, displayDestinationPath, true);	
											}
											selectedItems.add(item);
										}
									}
								}
								// The completion handler, which closes this screen, is only
								// triggered when at least one item was queued.
								if (selectedItems.size() != 0) {
									// The completion handler runs on its own looper thread and
									// closes this screen.
									PrepareUploadCompleteHandler.sendEmptyMessage(0);
								} else {
									showProgressDialog(false, true, false);
									// Clearing the field lets the user tap upload again after
									// nothing was queued or preparation failed.
									multiUploadInitialThread = null;
								}
							} catch (Exception e) {
								DebugLog.log(e);
								showProgressDialog(false, true, false);
								multiUploadInitialThread = null;
							}
						}
					});

			multiUploadInitialThread.start();
		}
	}

	// =======/Mode change==================//
	private void showMultiSelectMode() {
		int cnt = 0;
		if (mMultiSelectFromLongClick) {
			cnt = 1;
		}

		// The mode must be stored before selectCountChanged, which does nothing while mActionMode
		// is null.
		mActionMode = ((UploadPhotoGalleryActivity) mActivity).startSupportActionMode(mActionModeCallback);
		selectCountChanged(cnt);
	}

	/**
	 * The parameter shadows the field of the same name. A count of 0 or less leaves the title
	 * empty, and invalidate() re-runs onPrepareActionMode so the upload action follows the new
	 * count.
	 */
	private void selectCountChanged(int mSelectCount) {
		if (mActionMode == null)
			return;

		this.mSelectCount = mSelectCount;
		mActionMode.setTitle(this.mSelectCount <= 0 ? null : String.valueOf(this.mSelectCount));
		mActionMode.invalidate();
	}

	private void showSingleSelectMode() {
		if (mActionMode != null) {
			// Finishing the mode leads to onDestroyActionMode, which clears all selection flags.
			mActionMode.finish();
		}
	}

	// =========/Mode change==============//
	// =========findview=============//
	private void initNoFileNoticeView() {
		try {
			// Called when the loaded list is empty; it shows the notice layout with the "no files
			// or folders" text.
			listViewLayout = (LinearLayout) mRootView
					.findViewById(R.id.MediaCenterListLayout);
			noticeTextViewLayout = (RelativeLayout) mRootView
					.findViewById(R.id.NoSuchTypeFileNoticeLayout);

			TextView noticeTextView = (TextView) mRootView
					.findViewById(R.id.NoSuchTypeofFileTextView);
			noticeTextView.setText(com.zendavel.media.R.string.no_files_or_folders);

			if (noticeTextViewLayout != null) {
				noticeTextViewLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========/findview=============//
	private void setPhotoList() {
		try {
			// The label is the file name without its extension; all items go into one header
			// group, which keeps grid positions equal to list indices.
			getPhotoListFromDevice();

			if (mAlbumsList == null || mAlbumsList.size() == 0) {
				initNoFileNoticeView();
				return;
			}

			if (mGridListView != null) {
				int groupID = mGridListView.addHeaderGroup("", itemViewType, new QBU_DisplayConfig(false,false), null);
				for (int i = 0; i < mAlbumsList.size(); i++) {
					QCL_DeviceAlbumItem sAlbum = (QCL_DeviceAlbumItem) mAlbumsList.get(i);

					String displayName = CommonResource.getNoExtentionName(CommonResource.getFileName(sAlbum
							.getThumbnailPath()));
					mGridListView.addItem(displayName, false, sAlbum,mConfig, groupID);
				}

				mGridListView.notifyDataSetChanged(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setAlbumList() {
		try {
			// Albums are labelled with their bucket display name, taken from the first row seen
			// for that bucket.
			getAlbumListFromDevice();

			if (mAlbumsList == null || mAlbumsList.size() == 0) {
				initNoFileNoticeView();
				return;
			}

			if (mGridListView != null) {
				int groupID = mGridListView.addHeaderGroup("", itemViewType, new QBU_DisplayConfig(false,false), null);
				for (int i = 0; i < mAlbumsList.size(); i++) {
					QCL_DeviceAlbumItem sAlbum = mAlbumsList.get(i);
					String displayName = sAlbum.getAlbumName();
					mGridListView.addItem(displayName, false, sAlbum,mConfig, groupID);
				}

				mGridListView.notifyDataSetChanged(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Images of the bucket are read first as item type 1, then videos as type 2, and the combined
	 * list is sorted newest first. detectPhotoInDevice closes each cursor, and the finally block
	 * closes the last one again.
	 */
	private void getPhotoListFromDevice() {
		Cursor cursor = null;

		try {
			mAlbumsList.clear();

			String column[] = new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.ImageColumns.DATE_MODIFIED };

			cursor = mActivity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
					"bucket_id = ?", new String[] { bucketId }, "_id");

			detectPhotoInDevice(cursor, 1);

			column = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DATE_MODIFIED };

			cursor = mActivity.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column,
					"bucket_id = ?", new String[] { bucketId }, "_id");

			detectPhotoInDevice(cursor, 2);

			sortPhotos();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Each row is one file; images are scanned first, then videos, so a bucket's thumbnail comes
	 * from its first image when it has any.
	 */
	private void getAlbumListFromDevice() {
		Cursor cursor = null;
		try {

			mAlbumsList.clear();

			String column[] = new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DATA };

			// one row per file; rows are merged by bucket while they are read
			cursor = mActivity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
					null,
					null, "");

			detectAlbumInDevice(cursor);

			column = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.BUCKET_ID,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DATE_TAKEN,
					MediaStore.Video.Media.DATA };

			cursor = mActivity.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column,
					null, null,
					"");

			detectAlbumInDevice(cursor);

			sortAlbum();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// "Camera" first, then "Screenshots", then the rest by name
	private void sortAlbum() {
		// Example: Download, Screenshots, Camera and Alpha sort to Camera, Screenshots, then Alpha
		// and Download in compareString order. A name equal to "Camera" wins over any other before
		// the "Screenshots" check is made.
		if (mAlbumsList == null || mAlbumsList.size() <= 0) {
			return;
		}

		Collections.sort(mAlbumsList, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				QCL_DeviceAlbumItem sidea = (QCL_DeviceAlbumItem) arg0;
				QCL_DeviceAlbumItem sideb = (QCL_DeviceAlbumItem) arg1;
				String tstra = sidea.getAlbumName();
				String tstrb = sideb.getAlbumName();
				if (tstra.equals("Camera") != tstrb.equals("Camera")) {
					if (tstra.equals("Camera")) {
						return -1;
					} else {
						return 1;
					}
				}
				if (tstra.equals("Screenshots") != tstrb.equals("Screenshots")) {
					if (tstra.equals("Screenshots")) {
						return -1;
					} else {
						return 1;
					}
				}
				return QCL_HelperUtil.compareString(sidea.getAlbumName(), sideb.getAlbumName());
			}

		});

	}

	// newest first
	private void sortPhotos() {
		if (mAlbumsList == null || mAlbumsList.size() <= 0) {
			return;
		}

		Collections.sort(mAlbumsList, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				QCL_DeviceAlbumItem sidea = (QCL_DeviceAlbumItem) arg0;
				QCL_DeviceAlbumItem sideb = (QCL_DeviceAlbumItem) arg1;
				String tstra = sidea.getDate();
				String tstrb = sideb.getDate();
				// Dates are compared as strings with compareString, and the result is multiplied
				// by -1, which turns ascending order into descending.
				return QCL_HelperUtil.compareString(tstra, tstrb) * -1;
			}
		});

	}

	private void detectPhotoInDevice(Cursor cursor, int itemType) {
		try {
			if (cursor == null) {
				return;

			}

			// The video cursor is read with Images column constants; this works because DATA and
			// DATE_MODIFIED come from MediaStore.MediaColumns and have the same names for videos.
			while (cursor.moveToNext()) {

				QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String data = cursor.getString(index);
				index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
				String modifyDate = cursor.getString(index);

				item.setThumbnailPath(data);
				item.setItemType(itemType);
				item.setDate(modifyDate);
				mAlbumsList.add(item);

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void detectAlbumInDevice(Cursor cursor) {
		try {
			if (cursor == null) {
				return;

			}

			// Each row is one file; rows of the same bucket_id are merged into one album.
			while (cursor.moveToNext()) {

				QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
				// Images bucket constants also match the video columns, since both tables name
				// them bucket_id and bucket_display_name.
				int index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				item.setBucketId(cursor.getString(index));
				index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				item.setAlbumName(cursor.getString(index));
				index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				item.setAlbumId(String.valueOf(cursor.getLong(index)));
				index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				String thumbname = cursor.getString(index);
				index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String data = cursor.getString(index);
				index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				String modifyDate = cursor.getString(index);
				// each row counts as one file
				int countNumber = 1;

				item.setThumbnailPath(data);

				item.setCount(countNumber);
				// An album already added from an earlier row only gains the count. For example,
				// 10 images and 3 videos in the same bucket give a count of 13. The thumbnail and
				// name of the first row are kept.
				int index2 = conflictAlbumIdx(item.getBucketId());
				if (index2 == -1) {
					// Item type 0 marks an album; GridListHolder shows a folder path for type 0
					// and may show a play icon for other types.
					item.setItemType(0);
					mAlbumsList.add(item);
				} else {
					if (index2 < mAlbumsList.size()) {
						int c = mAlbumsList.get(index2).getCount()
								+ countNumber;
						mAlbumsList.get(index2).setCount(c);

					}
				}

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private int conflictAlbumIdx(String bucketId) {
		// Linear search that returns the first index with an equal bucket id, or -1 when there is
		// none; a new album is only added on -1.
		for (int i = 0; i < mAlbumsList.size(); i++) {
			if (bucketId.equals(mAlbumsList.get(i).getBucketId())) {
				return i;
			}
		}
		return -1;
	}

	private int getFolderViewColumns(boolean forLandscape) {
		// Example: a resource value of 3 gives 3 columns in portrait and 5 in landscape.
		int columnSize = getResources().getInteger(R.integer.album_view_grid_span_count);
		if (forLandscape) {
			return (columnSize + 2);
		}
		return columnSize;
	}

	@Override
    public String getActionBarTitleString() {
        return getString(com.zendavel.media.R.string.selectPhoto);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_photo_gallery_list;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if(mActivity == null)
            return;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Edit enters multi pick only when no action mode is open, so a second press
                    // does not toggle the mode off.
                    if (mActionMode == null) {
                        mMultiSelectFromLongClick = false;
                        pickModeEvent.onClick(null);
                        mGridListView.setActionMode(true);
                    }
                    break;
                	
                case R.id.action_refresh:{
                	enterRefreshEvent.onClick(null);
                	break;
                }    
             
                default:
                    // Unhandled items return false so that other handlers can process them.
                    return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
     return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed(){
        // Always returns false, so this method never reports the back press as consumed.
        return false;
    }
    @Override
    protected void deinit() {

    }
	
	private static enum PickMode {
		MODE_SINGLE_PICK, MODE_MULTI_PICK
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public String getActionBarSubtitleString() {
		return null;
	}
	public int needProecessInBasUI() {
		// Returns 0 after leaving multi pick in the album view, meaning the press was used here;
		// otherwise returns 1.
		if (currentPickMode == PickMode.MODE_MULTI_PICK && isGalleryListView) {
			resetToSinglePickMode();
			return 0;
		}
		return 1;
	}
	private void resetToSinglePickMode() {
		if (mAlbumsList == null || mAlbumsList.size() < 1) {
			return;
		}
		// The mode is set to single before the action mode finishes, so onDestroyActionMode sees
		// single pick and does not toggle it again.
		currentPickMode = PickMode.MODE_SINGLE_PICK;
		if (mActionMode != null) {
			mGridListView.setActionMode(false);
		}
		showSingleSelectMode();
	}

	/**
	 * Binds the extra views of a grid or list cell: for an album (type 0) it shows a folder path
	 * derived from the album's thumbnail file; for a file it shows the play icon only when the
	 * file's extension is a key in CommonResource.VIDEO_TYPE_LIST.
	 */
	public static class GridListHolder extends QBU_GraphViewHolder {

		public ImageView mPlayIcon;
		public TextView mExtraInfoText;

		public GridListHolder(View itemView) {
			super(itemView);

			mPlayIcon = (ImageView) itemView.findViewById(com.zendavel.media.R.id.qbu_base_item_play);
			mExtraInfoText = (TextView) itemView.findViewById(com.zendavel.media.R.id.qbu_base_item_media_extra_info);

		}

		@Override
		public void extraDataBind(Object data) {
			if (data != null && data instanceof QCL_DeviceAlbumItem) {
				QCL_DeviceAlbumItem item = (QCL_DeviceAlbumItem) data;
				if (item != null) {
					// item type 0 is an album
					if (item.getItemType() == 0) {
						String path = CommonResource.getDeviceAlbumPath(item.getThumbnailPath());
						// The text is only set when a non-empty path is found; otherwise the view
						// keeps its current text.
						if (path != null && !path.isEmpty() && mExtraInfoText != null) {
							mExtraInfoText.setText(path);
						}

					} else {
						if (mPlayIcon != null) {
							String extension = CommonResource.getExtention(item.getThumbnailPath());
							// The icon is set to visible or gone in both branches, so its state
							// always comes from the item being bound.
							if (CommonResource.VIDEO_TYPE_LIST.get(extension) != null) {
								mPlayIcon.setVisibility(View.VISIBLE);
							} else {
								mPlayIcon.setVisibility(View.GONE);
							}
						}
					}
				}
			}

		}

	}
}
