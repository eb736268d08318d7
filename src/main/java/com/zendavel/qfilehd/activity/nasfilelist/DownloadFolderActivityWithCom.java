/*
 * Hosts the download-folder list fragment in a QBU_DrawerWithRight activity whose right drawer
 * shows file details. onCreate reads the server, creates photo, video and audio player managers,
 * creates the list fragment and applies an optional "BrowseFolder" start folder;
 * initMainFrameControl places that fragment in the main container. File-info clicks fill a
 * FileDetailsFragment created on first use and open the right drawer. The drawer's open state is
 * tracked through onDrawerOpened and drives isDrawersOpen and back handling. The navigation and
 * server-info setters required by IDrawerSetInfo are empty here.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewConfiguration;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithRight;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class DownloadFolderActivityWithCom extends QBU_DrawerWithRight implements IDrawerSetInfo {
    protected ChromeCastManager mCastManager = null;
    protected QCL_Server SelServer = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    
    private DownloadFolderFileListFragmentWithCom mDownloadFolderFileListFragment = null;
    private boolean mRestoreCurrentFolder = false;
    private FileDetailsFragment mFileDetailsFragment = null;
    private boolean mRightDrawerOpened = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
		Intent intent = this.getIntent();
    	// Any exception in this block is only logged.
    	// The remaining steps are then skipped, for example creating the list fragment.
    	try{
			
	        if(intent!=null){
	            // The server is read before super.onCreate, so it is already set while the base
	            // creation runs and when the player managers are created.
	            SelServer = intent.getParcelableExtra("server");
	        }
		
        super.onCreate(savedInstanceState);
        mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
        mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");
       
        // force the overflow menu even on devices with a hardware menu key
        ViewConfiguration config = ViewConfiguration.get(this);
        try{
        // The field is private to ViewConfiguration and is reached through reflection. Where it
        // does not exist the lookup throws, and the failure is only logged, leaving the menu-key
        // setting as it was.
        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");  
        if(menuKeyField != null)  {  
        	menuKeyField.setAccessible(true);  
        	menuKeyField.setBoolean(config, false);  
        }
        }catch(Exception e){
        	DebugLog.log(e);
        }
		
		changeGridViewNumColumns();

            // A new fragment instance is created on every onCreate rather than looked up from the
            // fragment manager.
            mDownloadFolderFileListFragment = new DownloadFolderFileListFragmentWithCom();

        Bundle bundle = getIntent().getExtras();
        // Missing extras are treated like an absent folder, so the fragment keeps its default
        // start and nothing is restored on destroy.
        String defaultFolder = bundle != null ? bundle.getString("BrowseFolder") : null;
        if(defaultFolder!=null && defaultFolder.length()>0)
		{		
        	mDownloadFolderFileListFragment.setDefaultBrowseFolder(defaultFolder);
        	mRestoreCurrentFolder = true;
		}

        }catch(Exception e){
        	DebugLog.log(e);
        }
        
    }

	@Override
    public void onResume(){
    	super.onResume();
    	DebugLog.log("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDownloadFolderFileListFragment!=null)
        {
        	if(mRestoreCurrentFolder)
        	{
        		CommonResource.setCurrentFolderPath(
                        mDownloadFolderFileListFragment.getRestoreCurrentFolderPathLinkedList());
        	}
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	changeGridViewNumColumns();
    }

	@Override
	public boolean isDrawersOpen() {
		// Reports only the right drawer, using the flag that onDrawerOpened keeps.
		return mRightDrawerOpened;
	}


	@Override
	public void closeDrawers() {
		openRightDrawer(false);
	}

	@Override
	protected boolean processBackPressed(){
		// Back is handled in a fixed order: an open drawer is closed first, then the fragment may
		// consume the back key (given a null KeyEvent), and otherwise the activity finishes. Every
		// branch sets bDone, so this method always returns true.
		boolean bDone = false;

        if(isDrawersOpen()) {
            closeDrawers();
            bDone = true;
        }else if(mDownloadFolderFileListFragment!=null && mDownloadFolderFileListFragment.keyDownEvent(KeyEvent.KEYCODE_BACK, null)){
			bDone = true;
		}else{
            finish();
            bDone = true;
        }

        return bDone;
	}

	@Override
	public void notifyFileInfoClick(boolean mSelectMode, int mFileType,
                                    FileItem fileItem, Drawable fileDrawable, QCL_Server server,
                                    QCL_Session session,boolean isListMode) {
		// The details fragment is created and added to the right drawer only on the first click.
		// Later clicks reuse it and pass only the new file data.
		if(mFileDetailsFragment==null) {
			mFileDetailsFragment = new FileDetailsFragment();
            addFragmentToRightDrawer(mFileDetailsFragment);
		}

		mFileDetailsFragment.notifyFileInfoClick(this, mSelectMode, mFileType, fileItem, fileDrawable, server, session,isListMode);
		openRightDrawer(true);
	}

	@Override
	public QCL_Server getServer() {
		return SelServer;
	}

	@Override
	public void setServer(QCL_Server server) {
		SelServer = server;
	}


	@Override
	protected boolean initControl(){
		if(!super.initControl()) return false;


		return true;
	}

	@Override
	public void hideAllMenuItems(Menu menu) {
		if(menu!=null && menu.size()>0)
		{
			for(int i=0;i<menu.size();i++)
			{
				menu.getItem(i).setVisible(false);
			}
		}
	}

	@Override
	protected void onDrawerOpened(int slideDrawerPosition, boolean isOpened){
		// Drawer position 1 is treated as the right drawer; other positions leave
		// mRightDrawerOpened unchanged.
		if(slideDrawerPosition == 1){
			mRightDrawerOpened = isOpened;
		}
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState){
		// Shows the fragment created in onCreate in the main container, with an up button and the
		// download folder title.
		replaceFragmentToMainContainer(mDownloadFolderFileListFragment);
		setActionBarDisplayHomeAsUpEnabled(true);
		setActionBarTitle(R.string.qbu_download_folder);

		return true;
	}

	/**
	 * Updates the grid only when the style count is positive, the fragment and its grid exist, and
	 * the count differs from the grid's current one.
	 */
	private void changeGridViewNumColumns(){
        int targetGridViewNumColumns = getGridViewNumColumns();
        if(targetGridViewNumColumns <= 0){
        	return;
        }
        if(mDownloadFolderFileListFragment != null && mDownloadFolderFileListFragment.mGridView != null){
	        if(mDownloadFolderFileListFragment.mGridView.getNumColumns() != targetGridViewNumColumns){
				mDownloadFolderFileListFragment.mGridView.setNumColumns(targetGridViewNumColumns);
	        }
        }
	}
    public int getGridViewNumColumns(){
    	Context ctx = this;
    	final boolean isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ;
    	int styleResId;
		if(isPortrait){
			// The styles come from the com.zendavel.qfile resources because the R imported in this
			// file is the com.zendavel.media one.
			styleResId = com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns;
		}else{
			if(SystemConfig.PIN_THE_LEFT_PANEL){
				styleResId = com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer;
			}else{
				styleResId = com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
			}
		}
        final TypedArray a = ctx.obtainStyledAttributes(styleResId, new int[] {
        		android.R.attr.numColumns,
        });
        // 4 is used when the chosen style sets no numColumns.
        int numColumns = a.getInt(0, 4);
        a.recycle();
        return numColumns;
    }

	@Override
	public int getIdMainContainerView() {
		return R.id.content_container;
	}

	@Override
	protected boolean defaultOnRightDrawerLocked() {
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return com.zendavel.qfile.R.layout.layout_main_fragment_with_more_control;
	}

	/**
	 * This and the following IDrawerSetInfo callbacks do nothing in this activity, so title,
	 * navigation and server-info requests sent to it are ignored.
	 */
	@Override
	public void setTitle(String title){

	}

	@Override
	public void goToRoot(){

	}

	@Override
	public void goToSelectFolder(LinkedList<String> path, int position, String title){

	}

	@Override
	public void jumpToSelectFolder(int menuPosition){

	}



	@Override
	public void setServerName(String name){

	}

	@Override
	public void setServerAccount(String account){

	}

	@Override
	public void enableAutoUploadStatus(boolean show){

	}

	@Override
	public void setDisplayFixSlideMenuOnLandscapeMode(boolean fixed){

	}
}
