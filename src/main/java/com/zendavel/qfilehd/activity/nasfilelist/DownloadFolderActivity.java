/*
 * Shows the download folder in a file-details drawer layout. onCreate creates photo, video and
 * audio player managers for the current server, finds the list fragment declared in the layout,
 * and gives the action bar an up button and a title. An optional "BrowseFolder" extra starts the
 * fragment in that folder and makes onDestroy store the fragment's restore path in CommonResource.
 * The grid column count comes from a style chosen by orientation and the pinned-panel setting; it
 * is applied at creation and after each configuration change. Drawer callbacks map the generic
 * drawer calls onto the file-details drawer and rebuild the options menu when it opens or closes.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;

public class DownloadFolderActivity extends AbstractFileDetailsDrawerLayoutActivity implements DrawerLayout.DrawerListener{
    private DownloadFolderFileListFragmentWithCom mDownloadFolderFileListFragment = null;
    private boolean mRestoreCurrentFolder = false;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
        mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");
        // The fragment is looked up by the id item_download_folder_list in this activity's layout
        // and cast to DownloadFolderFileListFragmentWithCom without a type check.
        mDownloadFolderFileListFragment = (DownloadFolderFileListFragmentWithCom) getSupportFragmentManager().findFragmentById(R.id.item_download_folder_list);
        
        mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(com.zendavel.media.R.string.qbu_download_folder);
        }
        
        
		changeGridViewNumColumns();
        
        Bundle bundle = getIntent().getExtras();
        String defaultFolder = bundle.getString("BrowseFolder");
        if(defaultFolder!=null && defaultFolder.length()>0)
		{		
        	mDownloadFolderFileListFragment.setDefaultBrowseFolder(defaultFolder);
        	// Only a non-empty folder sets the start folder and turns on mRestoreCurrentFolder,
        	// which onDestroy checks.
        	mRestoreCurrentFolder = true;
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDownloadFolderFileListFragment!=null)
        {
        	// The fragment's restore path is written only when the activity was opened on a
        	// specific folder.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The fragment gets the first chance at every key. Only keys it does not consume reach the
      // default handling.
      if(mDownloadFolderFileListFragment!=null && mDownloadFolderFileListFragment.keyDownEvent(keyCode, event)){
   		   return true;
      }
      return super.onKeyDown(keyCode, event);
    }


	@Override
	public boolean isDrawersOpen() {
		return isFileDetailsDrawerOpen();
	}


	@Override
	public void closeDrawers() {
		openFileDetailsDrawer(false);
	}


	@Override
	public void onDrawerClosed(View drawerView) {
		// Closing the drawer turns off slide-out and invalidates the options menu so it is rebuilt
		// for the closed state.
		disableFileDetailsDrawerSlideOut(true);
        invalidateOptionsMenu();
	}

	@Override
	protected int getDrawerLayoutId() {
		return R.layout.hd_activity_download_folder;
	}
	
	@Override
	protected DrawerLayout.DrawerListener getDrawerListener() {
		return this;
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
        invalidateOptionsMenu();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
		
	}


	@Override
	public void onDrawerStateChanged(int newState) {
		
		
	}
	
	/**
	 * Skips a non-positive count or a grid that does not exist yet, and calls setNumColumns only
	 * on a real change. For example, a style giving 6 with the grid at 4 sets 6; if both are 4,
	 * nothing happens.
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
    /**
     * Portrait always uses DownloadFileListGridItemNumColumns, while landscape picks the
     * pinned-left-drawer style or the closed-drawer style from SystemConfig.PIN_THE_LEFT_PANEL.
     * The method returns that style's numColumns attribute, or 4 if the attribute is missing, and
     * recycles the TypedArray before returning.
     */
    public int getGridViewNumColumns(){
    	Context ctx = this;
    	final boolean isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ;
    	int styleResId;
		if(isPortrait){
			styleResId = R.style.DownloadFileListGridItemNumColumns;
		}else{
			if(SystemConfig.PIN_THE_LEFT_PANEL){
				styleResId = R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer;
			}else{
				styleResId = R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
			}
		}
        final TypedArray a = ctx.obtainStyledAttributes(styleResId, new int[] {
        		android.R.attr.numColumns,
        });
        final int numColumns = a.getInt(0, 4);
        a.recycle();
        return numColumns;
    }
}
