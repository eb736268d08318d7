/*
 * Hosts a photo-gallery upload screen. onCreate reads the target server and an upload-from path
 * from the launching intent and builds the first gallery fragment, and initMainFrameControl then
 * places that fragment in the main container. Opening a folder pushes another gallery fragment
 * whose arguments carry the server, the chosen bucket id and the same upload path.
 * jumpToSelectFolder pops back a given number of levels. The visible gallery fragment gets the
 * first chance to handle a back press, and right-drawer visibility, tracked from drawer callbacks,
 * is reported through the drawer-info interface.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithRight;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.LinkedList;

public class UploadPhotoGalleryActivity extends QBU_DrawerWithRight implements IDrawerSetInfo {

	/**
	 * Taken from the launching intent's "server" extra and forwarded into each folder fragment
	 * that goToSelectFolder creates; setServer replaces it.
	 */
	protected QCL_Server SelServer = null;

    /**
     * Keys for the argument bundle that goToSelectFolder hands to a new gallery fragment;
     * KEY_UPLOAD_FROM_PATH is also read as an extra from this activity's own intent.
     */
    public static final String KEY_INTENT                           = "Intent";
    public static final String KEY_GET_GALLERY_LIST                 = "GetGalleryList";
    public static final String KEY_GET_GALLERY_BUCKET_ID            = "GetGalleryBUCKETID";
    public static final String KEY_UPLOAD_FROM_PATH = "UploadFromPath";

    private UploadPhotoGalleryFragment mUploadPhotoGalleryFragment = null;
    /**
     * Set only by onDrawerOpened for the right drawer and returned by isDrawersOpen.
     */
    private boolean mRightDrawerOpened = false;

    /**
     * Stays empty unless the intent supplies the extra, so a missing extra puts an empty string,
     * not null, into folder fragment arguments.
     */
    protected String uploadFrom = "";

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

        try{
            Intent myIntent = getIntent();
            if(myIntent != null){
                SelServer = myIntent.getParcelableExtra("server");
                if(myIntent.getStringExtra(KEY_UPLOAD_FROM_PATH) != null){
                    uploadFrom = myIntent.getStringExtra(KEY_UPLOAD_FROM_PATH);
                }
            }
            // Only built here; it is attached to the main container later, in
            // initMainFrameControl.
            mUploadPhotoGalleryFragment = new UploadPhotoGalleryFragment();
            changeGridViewNumColumns();
        }catch (Exception e){
            e.printStackTrace();
        }

	}
	
	@Override
	protected boolean initControl() {

		if( !super.initControl() ) {
			return false;
		}

		return true;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        changeGridViewNumColumns();
    }

    @Override
    protected void onDrawerOpened(int gravity, boolean active) {
        // 1 identifies the right drawer
        if(gravity == 1) {
            mRightDrawerOpened = active;
        }
    }
	
	@Override
	protected boolean initMainFrameControl( Bundle savedInstanceState ) {

        replaceFragmentToMainContainer(mUploadPhotoGalleryFragment);

		setActionBarDisplayHomeAsUpEnabled(true);

		return true;
	}

    /**
     * Returns true, marking the back press as handled, only when the visible fragment is a gallery
     * fragment whose needProecessInBasUI returns something other than 1. A missing fragment,
     * another fragment type, a result of 1 or any exception returns false, so default back
     * handling proceeds.
     */
    @Override
    protected boolean processBackPressed()
    {
        try {
            Fragment fragment = getVisibleFragmentFromMainContainer();
            boolean result = false;
            if(fragment == null ){
                return false;
            }
            if(fragment instanceof UploadPhotoGalleryFragment) {
                result = fragment != null ? ((UploadPhotoGalleryFragment) fragment).needProecessInBasUI() == 1 : true;
                if (!result) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private void changeGridViewNumColumns() {
        int numColumns = getGridViewNumColumns();
        if ( numColumns <= 0 ) {
            return;
        }
    }

    /**
     * Reads numColumns from one of three styles: portrait, landscape with the left panel pinned,
     * or landscape with it closed. getInt falls back to 4 if the style lacks the attribute, and
     * the TypedArray is recycled before returning, as the platform requires.
     */
    public int getGridViewNumColumns() {
        TypedArray array = null;
        int numColumns = 4;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            array = obtainStyledAttributes(R.style.DownloadFileListGridItemNumColumns, new int[]{android.R.attr.numColumns});
        } else if(SystemConfig.PIN_THE_LEFT_PANEL) {
            array = obtainStyledAttributes(R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer, new int[]{android.R.attr.numColumns});
        } else {
            array = obtainStyledAttributes(R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose, new int[]{android.R.attr.numColumns});
        }

        numColumns = array.getInt(0, 4);
        array.recycle();
        return numColumns;
    }

    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    @Override
    public int getIdMainContainerView() {
        return com.zendavel.media.R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.layout_main_fragment_with_more_control;
    }

	/*
	 * from IDrawerSetInfo start
	 */

    @Override
    public boolean isDrawersOpen() {
        // Only the right drawer's state is reported; the left drawer is not tracked here.
        return mRightDrawerOpened;
    }

    @Override
    public void closeDrawers() {
        openRightDrawer(false);
    }

	public void enableAutoUploadStatus( boolean openActionMenuItem ) {
	
	}
	/**
	 * A null or empty menu returns at once; otherwise each item is hidden, and none is removed.
	 */
	public void hideAllMenuItems(Menu m) {
        if(m == null || m.size() <= 0) {
            return;
        }

        int size = m.size();
        for(int i = 0; i < size; i ++) {
            m.getItem(i).setVisible(false);
        }
    }

	public void notifyFileInfoClick( boolean isSingleClick, int itemIndex, FileItem fi, Drawable icon, QCL_Server SelServer, QCL_Session session, boolean isOnePressedActionCompleted) {
	
	}


    public QCL_Server getServer() {
        return SelServer;
    }

	public void setServer( QCL_Server server ) {
        this.SelServer = server;
    }
	
    public void setServerAccount( String strAccount ) {
		
    }
	
	public void setServerName( String strServer ) {
		
    }

	@Override
	public void setTitle( String title ) {
	}

    /**
     * The server travels inside a nested Intent stored under KEY_INTENT. The bucket id is the
     * first entry of linkedTitles, or empty when the list is null or empty. KEY_GET_GALLERY_LIST
     * is false for these nested fragments, and listType and title are not used.
     */
    @Override
    public void goToSelectFolder(LinkedList<String> linkedTitles, int listType,  String title) {
        Fragment folderFragment = null;
        Intent intent = new Intent();
        intent.putExtra("server", SelServer);
        String bucktId = "";
        if(linkedTitles!=null && linkedTitles.size()>0)
            bucktId =  linkedTitles.get(0).toString();
        Bundle bundle = new Bundle();

        bundle.putParcelable(KEY_INTENT, intent);
        bundle.putBoolean(KEY_GET_GALLERY_LIST, false);
        bundle.putString(KEY_GET_GALLERY_BUCKET_ID, bucktId);
        bundle.putString(KEY_UPLOAD_FROM_PATH, uploadFrom);

        folderFragment = new UploadPhotoGalleryFragment();
        folderFragment.setArguments(bundle);

        addFragmentToMainContainer(folderFragment, true);
    }

    /**
     * Pops the back stack of mMainFrameFragment once per level, so an itemCount of 2 goes back two
     * folders; a zero or negative count, or a null mMainFrameFragment, does nothing.
     */
    @Override
    public void jumpToSelectFolder(int itemCount) {
        if(mMainFrameFragment!=null && itemCount > 0) {
            for(int i=0;i<itemCount;i++){
                this.popFragmentBackStackFromParentFragment(mMainFrameFragment);
            }
        }
    }

    @Override
    public void goToRoot() {

    }

    @Override
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean displayFixSlideMenuOnLandscapeMode) {

    }

	/*
	 * from IDrawerSetInfo end 
	 */
}
