package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.service.UploadService;
import com.zendavel.qfilehd.uploadfile.component.CameraConfigurationManager;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * File list screen for advanced search results. It shows matching items in a list and a grid that
 * share one list, and it offers upload, DLNA casting, sorting and refresh from the options menu.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment
             implements MultiSelectAdapter.OnFileInfoClickListener, 
                        MultiSelectAdapter.OnFileItemClickListener,
                        SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Static, so it is shared by every instance of this fragment. It holds the camera output
	 * target between starting the capture and onActivityResult reading it back.
	 */
	public static Uri outputFileUri;
	private QCL_Session session = null;
	private int showUpperMenu = View.GONE;
	private String currentPath = "";
	private boolean mKeepCurrnetPos = false;
	/**
	 * Its ordinal is passed to both adapters when they are first built, so a change here does not
	 * reach adapters that already exist.
	 */
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
	private View mRootView = null;
	private ActionMode mActionMode = null;
	private boolean mMultiSelectFromLongClick = false;
	private boolean mNeedRefresh = false;
	public boolean mHasCamera = false;
	private UploadService mUploadService = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View.OnClickListener pickModeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pickModeClickProcess(false);
		}
	};

	private void updateFileListLayout() {
		// Adapters and the item list are touched only on the main thread; a call from any other
		// thread returns without doing anything, so the list is not refreshed.
		if(Looper.myLooper() == Looper.getMainLooper()){
			// Both adapters are built once over the same mFileList. Later calls only hand them the
			// current list, so listeners and the pick mode set here stay as they were.
			if(mFileListAdapter == null){
				QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
				mFileListAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.hd_listview_item,
		                  new String[] {"ItemImage","ItemTitle","ItemText", "ItemSize", "listImage"}, 
		                  new int[] { com.zendavel.qfile.R.id.ItemImage,R.id.ItemTitle,com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mListView);
				mFileListAdapter.setListViewType(true);
				mFileListAdapter.setOnFileInfoClickListener(this);
				mFileListAdapter.setOnFileItemClickListener(this);
				mFileGridAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.listview_item,
						  new String[] {"ItemImage","ItemTitle","ItemText", "ItemSize", "listImage"}, 
		                  new int[] { com.zendavel.qfile.R.id.ItemImage,R.id.ItemTitle,com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage},currentPickMode.ordinal(), mGridView);
				mFileGridAdapter.setListViewType(false);
				mFileGridAdapter.setOnFileInfoClickListener(this);
				mFileGridAdapter.setOnFileItemClickListener(this);
			}else{
				mFileListAdapter.setData(mFileList);
				mFileGridAdapter.setData(mFileList);
			}
			//  File List
			if(mFileList != null){
				mFileListGridView.dropItemList();
				if(mFileList.size()>0){
					// Folders go into group 0 and everything else into group 1. A folder named as
					// the recycle bin gets an extra false flag that no other folder gets.
					for(int index=0;index<mFileList.size();index++){
						FileItem file = mFileList.get(index);
						if(CommonResource.isFolderType(file.getType())){
							if(CommonResource.isRecycleBinFolder(file.getName())){
								mFileListGridView.addItem(0, file.getName(), true, true, false, file);								
							}else{
								mFileListGridView.addItem(0, file.getName(), true, true, file);
							}
						}else{
							mFileListGridView.addItem(1, file.getName(), true, true, file);
						}
					}
				}
				updateMarqueeDisplay();
				// The list jumps back to the top unless mKeepCurrnetPos was set. The flag is
				// cleared right after, so it holds for one refresh only.
				mFileListGridView.notifyDataSetChanged((mKeepCurrnetPos==false));
				mKeepCurrnetPos = false;
			}
			// Both adapters take the current search folder path, not currentPath, so the list and
			// the grid show the same folder.
			mFileListAdapter.setCurrentPath(CommonResource.getCurrentSearchFolderPath());
			mFileGridAdapter.setCurrentPath(CommonResource.getCurrentSearchFolderPath());
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int doItem = 0;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
		doItem = info.position;
		boolean isDirectory = false;
		// isDirectory is true only when the type equals FOLDER_TYPE exactly. This is narrower than
		// the isFolderType check used when the list is built.
		if(mFileList.get(doItem).getType().equals(CommonResource.FOLDER_TYPE)){
			isDirectory = true;
		}

		// Each context menu id 2 to 5 is passed on as a different command code: 2 gives 0, 3 gives
		// 2, 4 gives 8 and 5 gives 5. Unknown ids return false so the menu event keeps being
		// handled elsewhere.
		switch (item.getItemId()) {
		case 2:
			doFileDetailCommand(isDirectory, doItem, 0);
			break;

		case 3:
			doFileDetailCommand(isDirectory, doItem, 2);
			break;

		case 4:
			doFileDetailCommand(isDirectory, doItem, 8);
			break;
		case 5:
			doFileDetailCommand(isDirectory, doItem, 5);
			break;
		default:
			return false;
		}
		return true;
	}
	//option menu item call back function
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.zendavel.qfile.R.id.action_upload:
			enterUploadEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_add_folder:
			enterAddFolderEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_edit:
			// Edit does nothing while an action mode is open, so a second tap cannot start
			// selection twice.
			if (mActionMode != null) {
				break;
			}
			// The flag is cleared before pick mode is toggled, which marks this selection as
			// started from the menu and not from a long press.
			mMultiSelectFromLongClick = false;
			pickModeEvent.onClick(null);
			mFileListGridView.setActionMode(true);
			break;
		case com.zendavel.qfile.R.id.action_refresh:
			enterRefreshEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_empty_recycle_bin:
			doEmptyRecycleBin(currentPath);
			break;
		case com.zendavel.qfile.R.id.action_sorting:
			showSortingOptionMenu(false);
			break;
		case com.zendavel.qfile.R.id.action_view:
			viewTypeChanged(!mListViewType);
			break;
		}
		// super runs for every item, including ones handled above.
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onRefresh() {
        // The spinner is stopped before reloading, so the reload runs without the swipe indicator
        // staying on screen.
        if(mSwipeRefreshLayout.isRefreshing()){
        	mSwipeRefreshLayout.setRefreshing(false);
        }
        enterRefreshEvent.onClick(null);
    }

    //Upload option menu
    private void showUploadOptionMenu(){
        // The order of these entries is the which index in the switch below. Reorder both
        // together.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_download_folder));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                
                final QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                
                switch(which){
                case 0://from photo gallery
                    if(!CommonResource.isExternalStorageExist()){
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.noExternalStorageMounted)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadPhotoGalleryActivity.class);
                        intent.putExtra("server", server);
                        intent.putExtra("UploadFromPath", currentPath);
                        // Request code 113 makes onActivityResult reload the current search folder
                        // when the result is OK.
                        mActivity.startActivityForResult(intent, 113);
                    }
                    break;
                case 1://camera
                    // The camera is checked only after both permissions are granted. If a
                    // permission is denied, a toast is shown and nothing is launched.
                    DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>(){{add(Integer.valueOf(200));add(Integer.valueOf(130));}}, new QBU_DynamicPermissionCallback() {
					    @Override
					    public void onPermissionsGranted() {
					    	try {
								// If the check throws, mHasCamera keeps its previous value. With
								// the initial false, the user sees both the failure toast and the
								// no-camera dialog.
								mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
						  } catch (Exception e) {
								DebugLog.log(e);
								Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
						  }
						  if(mHasCamera){
					    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					    	// The target file is stored in outputFileUri before the capture
					    	// starts, because the result Intent is not used to find the file.
					    	outputFileUri = QCL_Uri.fromFile(FileUploadController.getCameraUploadFile(session, mActivity),mActivity,intent);
					        intent.putExtra("output", outputFileUri);
					        // 111 is photo capture and 112 is video capture. onActivityResult
					        // handles them the same way.
					        mActivity.startActivityForResult(intent, 111);
						  }else{
							new AlertDialog.Builder(mActivity)
							.setCancelable(false)
							.setTitle(R.string.warning)
							.setMessage(R.string.no_camera_device)
							.setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							}).create().show();
						  }
					  }

					  @Override
					  public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
						Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					  }
					});
                    
                    break;
                case 2://video camera 
                	DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>(){{add(Integer.valueOf(200));add(Integer.valueOf(130));}}, new QBU_DynamicPermissionCallback() {
					    @Override
					    public void onPermissionsGranted() {
					    	try {
								mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
						  } catch (Exception e) {
								DebugLog.log(e);
								Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
						  }
						  if(mHasCamera){
						    	Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
						    	outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(session, mActivity),mActivity,intent);
						        intent.putExtra("output", outputFileUri);
						        mActivity.startActivityForResult(intent, 112);
						  }else{
							new AlertDialog.Builder(mActivity)
							.setCancelable(false)
							.setTitle(R.string.warning)
							.setMessage(R.string.no_camera_device)
							.setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							}).create().show();
						  }
					  }

					  @Override
					  public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
						Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					  }
					});
                    break;
                case 3://download folder
                	{
                		Intent newIntent = new Intent();
                		newIntent.setClass(mActivity, UploadFilesActivity.class);
                		newIntent.putExtra("server", server);
                		newIntent.putExtra("UploadFromPath", currentPath);
                		// MODE 0 opens the file picker on the download folder. The SD card entry
                		// below sends MODE 1.
                		newIntent.putExtra("MODE", 0);
                		mActivity.startActivityForResult(newIntent, 113);
                	}
                    break;
                case 4://SD card
                	{
                		Intent newIntent = new Intent();
                		newIntent.setClass(mActivity, UploadFilesActivity.class);
                		newIntent.putExtra("MODE", 1);
                		newIntent.putExtra("server", server);
                		newIntent.putExtra("UploadFromPath", currentPath);
                		mActivity.startActivityForResult(newIntent, 113);
                	}
                    
                    break;
                }
                
                // Closes the chooser in every case, including when a warning dialog or a
                // permission request was started.
                dialog.dismiss();
            }
            
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch( requestCode ) {
    	case 111:
    	case 112:
            if(resultCode == Activity.RESULT_OK){
                // The upload is skipped with an error toast if the captured file is not on disk or
                // the upload service is not bound yet.
                if(!(new File(QCL_Uri.getPath(outputFileUri)).exists()) || mUploadService == null){
                	Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                    break;
                }
    		
                QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                FileItem uploadItem = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
                String realFolderPath = currentPath;
                String displayFolderPath = CommonResource.transferRealtoDispalyPath(mActivity, realFolderPath);
                
                // The thumbnail task is queued before the upload item for the same file and target
                // folder.
                CommonResource.addThumbnailUploadTask(mActivity, server, uploadItem, realFolderPath, displayFolderPath);
                mUploadService.addUploadItem(server,	uploadItem, realFolderPath, displayFolderPath, true);
                
                Intent mIntent = new Intent();
            	mIntent.setClass(mActivity, UploadService.class);
            	mIntent.putExtra("server", server);
                // Starting the service with the server keeps the upload going after this screen
                // leaves.
                mActivity.startService(mIntent);
                
                mNeedRefresh = true;
                
                // open the upload page of the background task list
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 2);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // It is started with code 113, so coming back with OK from the task page reloads
                // this list.
                mActivity.startActivityForResult(intent, 113);
    		}else if(resultCode != Activity.RESULT_CANCELED){
    			Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
    		}
    		break;
    	case 113:
            if( resultCode == Activity.RESULT_OK ){
                // The reload is silent and keeps the scroll position. mKeepCurrnetPos is cleared
                // again by the next layout update.
                BackgroundOperationTask bt = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
                bt.mSilentMode = true;
                mKeepCurrnetPos = true;
                bt.execute("doListItemsInCurrentPath");
            }
    		break;
    	}
    }
	@Override
	protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int sortingType, int sortingDirection, boolean openSortingOptionMenu) {
		
		// Preferences are written and the list reloaded only when the type or the direction
		// actually changed. commit writes synchronously, so the reload sees the new values.
		if(oldSortingType != sortingType || oldSortingDirection != sortingDirection){
        	SharedPreferences.Editor setting = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", android.content.Context.MODE_PRIVATE).edit();
        	setting.putInt("file_list_sorting_type", sortingType);
        	setting.putInt("file_list_sorting_direction", sortingDirection);
        	setting.commit();	
			enterRefreshEvent.onClick(null);
		}
	}
    
	//default dlna option menu
    private void showDLNAOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_dlna_control));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                
                ArrayList<FileItem> mediaList = new ArrayList<FileItem>(); 
                final QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(bundle);
                intent.putExtra("server", server);

                switch(which){
                case 0://photo file
                    // Only items of the chosen media type in the current result list are sent.
                    // With none, a warning is shown and no device screen opens.
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case 1://audio file
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                                        
                    break;
                case 2://video file
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case 3://DLNA control
                    // Device control opens with an empty list, because mediaList is still the new
                    // empty list from above.
                    MultiMediaDeviceActivity.setFileList(mediaList);
                    startActivity(intent);
                    
                    break;
                }
                
                dialog.dismiss();
            }
            
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * ShowUp is a View visibility value. It is also kept in showUpperMenu, which starts as GONE.
     */
    public void ShowHideUpperMene(int ShowUp){
        FrameLayout UpperObj = (FrameLayout)mRootView.findViewById(com.zendavel.qfile.R.id.UpperLayout);
        UpperObj.setVisibility(ShowUp);
        showUpperMenu = ShowUp;
    }
}
