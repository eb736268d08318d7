package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.firmware.FirmwareUpdate;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
                                                                    , SwipeRefreshLayout.OnRefreshListener  {
    /**
     * Static, so it is shared by every instance. -1 means there is no position to resume.
     */
    public static int resumePosition=-1;

    private FileItem currentFile;
    private QCL_Session session = null;
    InputMethodManager imm;

    public interface FinishFirmwareCheckListener {
        public void didFinishFirmwareCheck(HashMap<String,String> response);
    }

    private void firmwareCheck() {
        final String currentFirmware = Device.getFirmwareVersion();

        new FirmwareUpdate(mActivity, true, new FinishFirmwareCheckListener() {
            @Override
            public void didFinishFirmwareCheck(final HashMap<String,String> response) {
                if(response == null) {
                    return;
                }

                try{
                    String firmwareVersionAtCheck = response.get("version");
                    if(currentFirmware == null || currentFirmware.length() == 0
                            || firmwareVersionAtCheck == null || firmwareVersionAtCheck.length() == 0) {
                        return;
                    }

                    // The dialog appears only when the reported version compares above the
                    // installed one. A null response or an empty version on either side ends
                    // silently.
                    if(Utilities.compareFirmwareVersion(firmwareVersionAtCheck, currentFirmware) > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        // The dialog cannot be dismissed without a choice. The download action
                        // sits on the negative slot labelled "yes", and the positive slot labelled
                        // "no" just closes it.
                        builder.setCancelable(false);
                        builder.setMessage(String.format(getResources().getString(com.zendavel.qfile.R.string.download_new_fw), currentFirmware, firmwareVersionAtCheck));
                        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadFw(response);
                            }
                        });
                        builder.setPositiveButton(R.string.no, null);
                        builder.show();
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        }).startAutoFirmwareCheck();
    }

    private void startDownloadFw(final HashMap<String, String> fwInfo) {
        FirmwareUpdate firmwareUpdate = new FirmwareUpdate(mActivity);
        firmwareUpdate.startDownloadFw(fwInfo);
    }

    private MimeTypes mMimeTypes;

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    private int  showUpperMenu = View.GONE;
    private String currentPath = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    public int totalItem = 0;
    public int showStart = 0; 
    public int showCount = 500;
    public int cacheCount = 0;

	private boolean mMultiSelectFromLongClick=false;
	private int mDoFilterList = 0;
	private View mRootView=null;
	private ActionMode mActionMode = null;
	private String mParentPath;
    private boolean mKeepCurrnetPos;
    private ActionMode.Callback mActionModeCallback;
    
    public void ShowHideUpperMene(int showFlag)
    {
    	FrameLayout view = (FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.UpperLayout);
    	view.setVisibility(showFlag);
    	// The flag is stored so updateUpperMenuStatus can toggle from the last state.
    	showUpperMenu = showFlag;
    }
    
	private void showMultiSelectMode()
	{
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        }
        if (mGridView == null) {
            mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        }
        listViewForMultiParameterSetting();
		
		footerMenu.setVisibility(View.GONE);
		multiMenu.setVisibility(View.VISIBLE);
		
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
		setFilterLayoutEnable(false);
		((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
		
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
	    ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);

        // The counter starts at 1 when multi-select was entered by a long press, even though every
        // adapter selection flag is cleared below.
        int selectCount = (mMultiSelectFromLongClick)?1:0;

        if (mFileListAdapter != null) {
            int adapterCount = mFileListAdapter.getCount();
            for(int i=0; i<adapterCount; i++) {
                mFileListAdapter.isSelected.put(i, false);
            }
        }
        if (mFileGridAdapter != null) {
            int adapterCount = mFileGridAdapter.getCount();
            for(int i=0; i<adapterCount; i++) {
                mFileGridAdapter.isSelected.put(i, false);
            }
        }

        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

		ShowHideUpperMene(View.GONE);	
		((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.GONE);
		((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.VISIBLE);
		// Action mode starts only after the multi-select views are in place. showSingleSelectMode
		// finishes it again.
		mActionMode = ((NasFileListActivity)mActivity).startSupportActionMode(mActionModeCallback);
		selectCountChanged(selectCount);
	}
	
	private void showSingleSelectMode()
	{
	    // Finish the action mode before the single-pick views are restored.
	    if(mActionMode != null)
		    mActionMode.finish();

		try{
		    if (mListView == null) {
		        mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
		    }
		    if (mGridView == null) {
		        mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
		    }
		    listViewForSingleParameterSetting();
		    
			multiMenu.setVisibility(View.GONE);
			footerMenu.setVisibility(View.VISIBLE);
			
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
            ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
	        
            ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_edit);
            
			// At the root ("/" or empty) neither search nor multi-select is offered.
			if(currentPath.equals("/")||currentPath.equals(""))
			{
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
			}
			else
			{
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
			}
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
			ShowHideUpperMene(View.GONE);	
			((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.VISIBLE);
			((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.GONE);

			// ToGo box sessions never offer search. This runs after the root check so it overrides
			// it.
			if(	session != null && session.isToGoBox())
			{
				mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
            DebugLog.log(e);
        }
	    
	}
	
	/**
	 * Does nothing when there is no list view, the file list is empty or the adapter for the
	 * current view type is null.
	 */
	private void pickModeClickProcess(boolean isMultiPickButton) {
        if (mListView == null) {
            return;
        }

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }

        int currentPosition = 0;
        if (resumePosition >= 0) {
            currentPosition = resumePosition;
        }
        
        MultiSelectAdapter currentAdapter = (mListViewType) ? mFileListAdapter : mFileGridAdapter;
        if (currentAdapter == null) {
            return;
        }

        // Toggles between pick modes. Thumbnails load only in single pick mode and are stopped
        // while selecting.
        switch (currentPickMode) {
        case MODE_MULTI_PICK:
            currentPickMode = PickMode.MODE_SINGLE_PICK;
            showSingleSelectMode();

            startLoadingThumbnail();
            break;
        case MODE_SINGLE_PICK:
            currentPickMode = PickMode.MODE_MULTI_PICK;
            showMultiSelectMode();
        	
            stopLoadingThumbnail();
            break;
        default:
            break;
        }
        try {
            // The adapter receives the enum ordinal: 0 for single pick and 1 for multi pick.
            // Reordering PickMode changes the value the adapter sees.
            currentAdapter.setMode(currentPickMode.ordinal());
        } catch (Exception e) {
            DebugLog.log(e);
        }
        
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
        }
    }

    /**
     * Uses the same guards as pickModeClickProcess, but always lands in single pick mode and
     * refreshes the adapter.
     */
    private void resetToSinglePickMode() {
        if (mListView == null) {
            return;
        }

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }

        MultiSelectAdapter currentAdapter = (mListViewType) ? mFileListAdapter : mFileGridAdapter;
        if (currentAdapter == null) {
            return;
        }
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        if (mActionMode!=null) {
            mFileListGridView.setActionMode(false);
        }

        showSingleSelectMode();
        
        try {
            currentAdapter.setMode(currentPickMode.ordinal());
            currentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
	
	private void setFilterLayoutEnable(boolean enable)
	{
		// The keyboard is hidden together with the filter bar, and is only requested when the
		// input method is active.
		if(!enable)
		{
			((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
			}
		}
		else
		{
			((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.VISIBLE);
			if (imm.isActive()) {
				// The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
				imm.showSoftInput(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)), 1);
            }
		}
	}


	private void updateUpperMenuStatus() {
		if(showUpperMenu == View.VISIBLE)
		{
			showUpperMenu = View.GONE;
		}
		else
		{
			showUpperMenu = View.VISIBLE;
		}
		
		ShowHideUpperMene(showUpperMenu);
	}

	private void startOpenThread() {
        // Request code 200 is handed to the permission manager with the callback. If the
        // permission is denied, only a toast is shown.
        DynamicPermissionManager.getInstance().checkPermission(mActivity,
                200,
                new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // The dialog, progress and flags are reset before the thread starts,
                        // because updateProgress keeps polling only while downloadFlag is true. A
                        // Thread can be started once, so the same openThread must not reach here
                        // twice.
                        fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                        fileName.setText(currentFile.getName());
                        progress.setProgress(0);
                        dialog.show();
                        downloadFlag = true;
                        ListController.isloading = true;
                        if (openThread != null) {
                            openThread.start();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void startOpenIn() {
        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        boolean needDownload = false;
        boolean isTAS = false;
        // The activity's server takes precedence; the session's server is the fallback.
        if (server != null) {
            isTAS = server.isTVRemoteByAuto();
        } else if (session != null && session.getServer() != null) {
            isTAS = session.getServer().isTVRemoteByAuto();
            server = session.getServer();
        }

        // For a TAS server an existing local copy is opened directly. Any other server, or a
        // missing copy, goes through the download thread.
        if (isTAS) {
            String downloadPath;
            if (!CommonResource.getCurrentRealLoaclPath().isEmpty()) {
                downloadPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            } else {
                downloadPath = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            }
            downloadFile = new File(downloadPath);

            if (downloadFile == null || !downloadFile.exists()) {
                needDownload = true;
            }
        } else {
            needDownload = true;
        }

        if (needDownload) {
            startOpenThread();
        } else {
            openWithOtherAPP();
        }

    }
	
	private void openWithOtherAPP() {
        // Nothing opens until a download target has been set.
        if(downloadFile==null) return;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(QCL_Uri.fromFile(downloadFile, getContext(), intent), mMimeTypes.getMimeType(downloadFile.getName()));

        FileDetail.setFileItem(currentFile);
        
        try {
            // The file is monitored before the viewer starts so that changes made by the other app
            // can be picked up. Monitoring is dropped again when no app can handle the intent.
            monitorFile(CommonResource.getCurrentFolderPath(), downloadFile.getAbsolutePath());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            unmonitorFile();
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
	
    private Dialog dialog;
    private ProgressBar progress;
    private TextView fileName;
    private ImageView fileIcon;
    private Thread openThread;
    boolean downloadFlag;
    File downloadFile;
    private Handler progressHandler;
    private Runnable update_progress;
    int temp;
    /**
     * Polls the controller's progress every 300 ms. Clearing downloadFlag stops the loop after the
     * pending tick.
     */
    private void updateProgress() {
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if (downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }
	
	private void getMimeTypes() {
        // Read mime types
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try {
            // The mime table is needed to open files, so a parse failure is rethrown and stops the
            // fragment.
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * The paging window restarts at item 0 with 500 items per load. It is skipped when
     * mKeepCurrnetPos is set, so the scroll position survives.
     */
    private void resetCountInfo(){
        if(mKeepCurrnetPos) return;
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        cacheCount = 0;
    }

    public void setTotal(int total) {
        totalItem = total;
    }

    public void setCacheCount(int count) {
        cacheCount = count;
    }

    public int getCacheCount(){
        return cacheCount;
    }

    /**
     * Returns mDoFilterList; the value 2 selects the team folder path handling in setPath.
     */
    public int getFolderType(){
        return mDoFilterList;
    }

    public void setShowCount(int count) {
        showCount = count;
    }

    private void setPath(){
        int[] layoutID = { com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2, com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4 };
        String pathName = new String(currentPath);
        int rootEnd  = 0;
        String root  = "";
        String currentMenuPath = ((NasFileListActivity) mActivity).getCurrentSelectMenuPath();
        if(mDoFilterList == 2
                && currentMenuPath.startsWith("qtf://")){
            root = CommonResource.getMyFavoriteTeamFolderPath("/home/.Qsync/.qtf_TeamFolder/" + currentMenuPath);
        }else {
            // With no separator after the first character, indexOf returns -1 and the root falls
            // back to "/". For example "/Public" gives -1, while "/Public/x" gives 7.
            rootEnd = (currentMenuPath == null ? 0 : currentMenuPath.indexOf(File.separator, 1));
            if (rootEnd >= 0) {
                root = CommonResource.getFolderPath(currentMenuPath);
            } else {
                root = File.separator;
            }
        }

        if(mParentPath != null && !mParentPath.isEmpty()){
            String mapParentPath = mParentPath;
            if(mParentPath.startsWith("qtf://")){
                mapParentPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + mParentPath;
            }
            pathName = pathName.replace(mapParentPath,"");
        }

        if(mDoFilterList == 2){
            if(root.startsWith("qtf://")) {
                pathName = pathName.replace(root,"");
            }else if(!root.isEmpty()) {
                rootEnd = pathName.indexOf(File.separator, 1);
                if (rootEnd >= 0) {
                    pathName = pathName.replace(root, "/");
                }
            }
        }

        // The Qsync home directory is shown as "/Qsync".
        if("/home/.Qsync".length() > 0 &&
                pathName.startsWith("/home/.Qsync")) {
            pathName = pathName.replace("/home/.Qsync", "/Qsync");
        }
        if(pathName.startsWith("/Qsync")){
            // Under Qsync, the team folder directory is shown with its localized label in place of
            // the hidden directory name.
            pathName = pathName.replace("/.qtf_TeamFolder", File.separator + getString(R.string.accepted_team_folder));
        }
        if(pathName == null || pathName.length() <= 0){
            pathName = "/";
        }
        // protect the team folder prefix from being split on its slashes
        pathName = pathName.replace("qtf://", "@qtf+temp_");
        // A path of "/" splits into an empty array, so only slot 0 passes the test below and the
        // root button is shown. For "/a/b" the parts are "", a, b: slot 0 gives way to the root
        // button, slots 1 and 2 show a and b, and slot 3 is hidden.
        String[] path = pathName.split("/");
        for (int i = 0; i < layoutID.length; i++) {
            TextView currentLayout = (TextView) mRootView.findViewById(layoutID[i]);
            if ((i == 0 || (path.length > 0 && i < path.length))) {
                currentLayout.setVisibility(View.VISIBLE);
                // Every level but the last can be tapped to jump back; the current folder itself
                // is not focusable.
                if (i < path.length - 1) {
                    currentLayout.setFocusable(true);
                } else {
                    currentLayout.setFocusable(false);
                }
                // Example: "/a/b/c/d/e" splits into "", a, b, c, d, e (6 parts), so the four slots
                // show path[2..5] = b, c, d, e and the root button is hidden. Only the deepest
                // four levels stay visible.
                if (layoutID.length < path.length) {// total path layer count > layout count
                    String tempStr = path[path.length - layoutID.length + i];

                    tempStr = CommonResource.getRemoteFolderDisplayName(path[path.length - layoutID.length + i]);
                    tempStr = tempStr.replace("@qtf+temp_", "qtf://");
                    if(tempStr.startsWith("qtf://")){
                        tempStr = CommonResource.getTeamFolderDisplayName(tempStr);
                    }
                    currentLayout.setText(tempStr);
                    if (i == 0) {
                        currentLayout.setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.GONE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(false);
                    }

                    if (i < layoutID.length - 1) {
                        currentLayout.setFocusable(true);
                    } else {
                        currentLayout.setFocusable(false);
                    }
                } else {// total path layer not over layout count
                    if (i == 0) {
                        currentLayout.setText("/");
                        currentLayout.setVisibility(View.GONE);
                        currentLayout.setFocusable(false);

                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        String tempStr = path[i];
                        tempStr = CommonResource.getRemoteFolderDisplayName(path[i]);
                        tempStr = tempStr.replace("@qtf+temp_", "qtf://");
                        if(tempStr.startsWith("qtf://")){

                            tempStr = CommonResource.getTeamFolderDisplayName(tempStr);
                        }

                        currentLayout.setText(tempStr);
                    }
                }
                currentLayout.setOnClickListener(pathEvent);
            } else {
                currentLayout.setVisibility(View.INVISIBLE);
                currentLayout.setFocusable(false);
            }
        }

    }

    private View.OnClickListener pathEvent;

}
