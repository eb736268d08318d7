/*
 * Builds a slide-menu activity for browsing a NAS. It reads the selected server from the launching
 * intent, turns the folder entries passed to addItemFolders into typed ItemFolderData records, and
 * publishes them as one group of children in the slide menu. mItemFolderDataList is the state
 * these two steps share: addItemFolders rebuilds it and addShareFolderMenu reads it, so the menu
 * shows the last list passed in. Slide-menu clicks are routed by fixed negative ids, and
 * isSlideMenuGroupItemSupported accepts exactly the seven ids -1000 to -1006 that
 * onSlideMenuItemClick switches on. The remaining overrides hand layout ids and drawer behaviour
 * to the QBU_MainFrameWithSlideMenu base.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.aboutqfile.AboutFragment;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettings;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkListFragment;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class BaseNasFileListWithSlideMenu extends QBU_MainFrameWithSlideMenu{
	private static String Tag = "[NasFileListHD] --->";
	protected final int MSG_ORIENTATION_CHANGED = 100;
	protected final int TIMEOUT_ORIENTATION_CHANGED = 250;
    public final static String KEY_DO_ROOT_LIST = "DoRootList";
    public final static String KEY_INTENT = "Intent";
    protected boolean mHasLeftDrawerContainer = false;
    protected boolean mDisplayHomeAsUpEnabled = false;
    protected ListView mItemFolderListView = null;
    protected ItemFolderListAdapter mItemFolderListAdapter = null;
    protected View mDrawerNasListView = null;
    protected ListView mDrawerFolderListView = null;
    protected ActionBarDrawerToggle mDrawerToggle = null;
    protected ItemFolderListAdapter mDrawerFolderListAdapter = null;
    protected ChromeCastManager mCastManager = null;
    protected boolean mChromecastConnected = false;
    protected int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    protected DrawerLayout mDrawerLayoutContainer = null;
    
    protected View mFileDetailsDrawerView = null;
    protected FileDetailsController mFileDetailsController = null;
    
    protected QCL_Server SelServer = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    /**
     * Kinds of folder entry stored in ItemFolderData.mType. TYPE_COUNT is 7, the number of
     * non-negative kinds 0 through 6, while TYPE_UNKNOWN (-1) lies outside that range.
     */
    public final static int TYPE_UNKNOWN = -1;
    public final static int TYPE_SEPARATOR = 0;
    public final static int TYPE_BACKWARD = 1;
    public final static int TYPE_DOWNLOAD = 2;
    public final static int TYPE_MANAGE_SHARED_LINK = 3;
    public final static int TYPE_QSYNC = 4;
    public final static int TYPE_SHARED_FOLDER = 5;
    public final static int TYPE_EXTERNAL_USB = 6;
    public final static int TYPE_COUNT = 7;

    public static boolean SUPPORT_ACTION_HOME_KEY_TO_FINISH = false;
    /**
     * Folder entries behind the slide-menu group. addItemFolders rebuilds this list and
     * addShareFolderMenu reads it, turning the entry at index k into the child with id k + 1.
     */
    private List<ItemFolderData> mItemFolderDataList = new ArrayList<ItemFolderData>();
    
    
    private DownloadFolderFileListFragmentWithCom mDownloadFolderFileListFragment = null;
    private ShareLinkListFragment mShareLinkListFragment = null;
    private Menu mMenu = null;
    private QCL_Session session = null;
    private QBW_CommandResultController mCommandResultController = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Intent intent = this.getIntent();

        if(intent!=null){
            // The server comes from the "server" parcelable extra and is read before
            // super.onCreate, so it is already set while the base creation runs. With no intent it
            // stays null.
            SelServer = intent.getParcelableExtra("server");
        }

        super.onCreate(savedInstanceState);

        // When restoring from saved state, the folder list is not recreated here and
        // mItemFolderDataList keeps its initial empty list.
        if (savedInstanceState != null) {
            return;
        }

        // On a fresh launch the list is replaced by a new empty one after the base creation has
        // run.
        mItemFolderDataList = new ArrayList<ItemFolderData>();
    }
    
       @Override
       public boolean onOptionsItemSelected(MenuItem item) {
    	   return super.onOptionsItemSelected(item);
       }

       @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

        // Builds the folder group from whatever mItemFolderDataList holds at this moment. When the
        // list is empty, no group is inserted.
        addShareFolderMenu();
        return true;
    }

       @Override
       protected boolean initControl(){
    	   if(!super.initControl()) return false;

    	   return true;
       }
       
       
       /**
        * Converts mItemFolderDataList into one slide-menu group at position 0, with one child for
        * each QSync, shared-folder or external-USB entry, then selects child id 1 and expands the
        * group. Child ids follow list positions, so entries that yield no item leave gaps: a list
        * of [USB, UNKNOWN, SHARED] gives ids 1 and 3.
        */
       private void addShareFolderMenu()
       {
    	   SlideMenuItem sampleGroupSlideMenuItem = new SlideMenuItem(0, "192.168.82.44");
           List<SlideMenuItem> sampleChildSlideMenuItemList = new ArrayList<SlideMenuItem>();

           
           // With no entries the method stops after the toast, so any existing menu group is left
           // unchanged and nothing is selected.
           if(mItemFolderDataList.size()==0){
        	   Toast.makeText(this, "mItemFolderDataList.size() == 0", Toast.LENGTH_LONG).show();
        	   return;
           }
           // child menu ids start at 1
           for (int i = 1; i <= mItemFolderDataList.size(); i++) {

               SlideMenuItem sampleChildSlideMenuItem = null;
               ItemFolderData itemFolderData = mItemFolderDataList.get(i - 1);
               if (itemFolderData == null) {
                   continue;
               }
               // Only three types get an icon and a menu child. Unknown, separator, backward,
               // download and shared-link entries, and any other value through default, end with a
               // null item and are dropped below.
               switch (itemFolderData.mType) {
                   default:
                   case TYPE_UNKNOWN: {

                       break;
                   }
                   case TYPE_SEPARATOR: {

                       break;
                   }
                   case TYPE_BACKWARD: {
                       break;
                   }
	               case TYPE_DOWNLOAD: {

	               break;
	           }
               case TYPE_MANAGE_SHARED_LINK: {

                   break;
               }
               case TYPE_QSYNC: {
                   sampleChildSlideMenuItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_qsync_folder, itemFolderData.mName);
                   break;
               }
               case TYPE_SHARED_FOLDER: {
                   sampleChildSlideMenuItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_share_folder, itemFolderData.mName);
                   break;
               }
               case TYPE_EXTERNAL_USB: {
                   sampleChildSlideMenuItem = new SlideMenuItem(i, R.drawable.hd_left_drawer_external_device, itemFolderData.mName);
                   break;
               }
           }

           if (sampleChildSlideMenuItem != null && sampleChildSlideMenuItemList != null) {
               sampleChildSlideMenuItemList.add(sampleChildSlideMenuItem);
           }
       }



           
           // The group goes in at position 0 with its children. Selecting id 1 marks the child of
           // the first list entry, which exists only if that entry produced an item.
           insertSlideMenuItem(0, sampleGroupSlideMenuItem, sampleChildSlideMenuItemList, true);

           setSlideMenuItemSelected(1);
           expandSlideMenuGroupItem(0,true);
       }
       public void setServer(QCL_Server server)
       {
    	   SelServer = server;
       }
       public QCL_Server getServer()
       {
    	   return SelServer;
       }
       /**
        * Hides every item of the given menu one by one; a null or empty menu is left alone. Items
        * are only made invisible, not removed, so setVisible(true) on an item shows it again.
        */
       public void hideAllMenuItems(Menu menu)
    	{
    		if(menu!=null && menu.size()>0)
            {
    			for(int i=0;i<menu.size();i++)
                {
              	  menu.getItem(i).setVisible(false);
                }
            }
    	}
    @Override
    protected void onAskToRefreshSlideMenuContent() {
    	DebugLog.log("20151201 onAskToRefreshSlideMenuContent");
    }
    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem slideMenuItem) {
        // Fixed negative ids pick the action: -1006 finishes the activity, -1005 and -1004 both
        // show AboutFragment, -1003 opens settings, and -1002 to -1000 are test actions. Every id
        // returns true except -1000, which returns false after removing group 0.
        switch (slideMenuItem.mId) {
            case -1006: {
                finish();
                break;
            }
            case -1005: { //about QFileHD
                replaceFragmentToMainContainer(new AboutFragment(), true);
                break;
            }
            case -1004: { //about QFileHD
                replaceFragmentToMainContainer(new AboutFragment(), true);
                break;
            }
            case -1003: { //settings
            	showSettings();
                break;
            }
            case -1002: { //Just for test
                // Builds a test group with five children (ids 1 to 5), inserts it at position 0,
                // selects id 4 and expands every group.
                SlideMenuItem sampleGroupSlideMenuItem = new SlideMenuItem(0, "Test Expand Only");
                List<SlideMenuItem> sampleChildSlideMenuItemList = new ArrayList<SlideMenuItem>();

                for (int i = 1; i <= 5; i++) {
                    SlideMenuItem sampleChildSlideMenuItem = new SlideMenuItem(i, com.zendavel.media.R.drawable.ic_launcher, "item - " + i);
                    sampleChildSlideMenuItemList.add(sampleChildSlideMenuItem);
                }

                insertSlideMenuItem(0, sampleGroupSlideMenuItem, sampleChildSlideMenuItemList, false);
                setSlideMenuItemSelected(4);
                expandAllSlideMenuGroupItem(true);
                break;
            }
            case -1001: { //Just for test
                startSlideMenuRefreshAnimation(false);
                break;
            }
            case -1000: { //Just for test
                removeSlideMenuGroupItem(0);
                return false;
            }

        }
        return true;
    }

    /**
     * Opens GlobalSettings with the current server as the "server" extra. If GlobalSettings is
     * already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the activities above it instead of
     * stacking a second copy.
     */
    private void showSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, GlobalSettings.class);
        intent.putExtra("server", getServer());
        startActivity(intent);
    }

    @Override
    protected String getCurrentServerUniqueID() {
        // Returns null when no server has been set, otherwise that server's unique id.
        if(SelServer!=null){
            return SelServer.getUniqueID();
        }
        return null;
    }

    /**
     * The position is bounds-checked only against the drawer list's count and is then applied to
     * both lists. The drawer list is always checked, and each list scrolls only when its own flag
     * asks for it.
     */
    public void setItemFolderSelected(int position, boolean scrollDrawerList, boolean scrollItemList) {
        if (position >= 0 && mDrawerFolderListView != null && position < mDrawerFolderListView.getCount()) {
            mDrawerFolderListView.setItemChecked(position, true);
            if (scrollDrawerList) {
                mDrawerFolderListView.setSelection(position);
            }
            if (mItemFolderListView != null) {
                mItemFolderListView.setItemChecked(position, true);
                if (scrollItemList) {
                    mItemFolderListView.setSelection(position);
                }
            }
        }
    }

    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    @Override
    protected boolean enableSlideMenuManualControl() {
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

    @Override
    protected int getItemBackgroundResId() {
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId() {
        return 0;
    }

    @Override
    protected boolean isSlideMenuGroupItemSupported(int iGroupId){
        // Returns true only for the seven ids -1000 to -1006. Every other group id, including 0
        // used for the folder group, is reported unsupported.
        boolean bSupport = false;
        switch(iGroupId){
            default:{
                break;
            }
            case -1000:{//REMOVE
                bSupport = true;
                break;
            }
            case -1001:{//REFRESH
                bSupport = true;
                break;
            }
            case -1002:{
                bSupport = true;
                break;
            }
            case -1003:{//Settings
                bSupport = true;
                break;
            }
            case -1004:{
                bSupport = true;
                break;
            }
            case -1005:{
                bSupport = true;
                break;
            }

            case -1006:{
                bSupport = true;
                break;
            }
        }
        return bSupport;
    }

    @Override
    protected void onDrawerOpened(int slideDrawerPosition, boolean isOpened){

    }

    @Override
    protected boolean processBackPressed() {
        // Always reports the back press as not handled here.
        return false;
    }



	/**
	 * One folder entry: mType is one of the TYPE_ constants, mName is the menu label and mFileItem
	 * is the source item.
	 */
	public class ItemFolderData{
		public int mType;
		public String mName;
		public FileItem mFileItem;
	}
	/**
	 * Replaces mItemFolderDataList with entries built from fileItems and rebuilds the slide-menu
	 * group. A null list counts as empty, and null items or items matching no rule are skipped.
	 */
	public void addItemFolders(List<FileItem> fileItems) {
		int fileCount = fileItems==null?0:fileItems.size();
		mItemFolderDataList.clear();
		
		for(int i=0; i<fileCount; i++){
			FileItem fileItem = fileItems.get(i);
			if(fileItem == null){
				continue;
			}
			ItemFolderData data = null;
			int type = TYPE_UNKNOWN;
			String name = null;
			
			// Order matters here. The external-USB icon test comes first, so an item whose icon
			// type marks USB is stored as TYPE_EXTERNAL_USB even if its type is the plain folder
			// type.
			if(CommonResource.ICON_TYPE_EXTERNAL_USB.equals(fileItem.getIconType())){
				type = TYPE_EXTERNAL_USB;
				name = fileItem.getName();
			}else if(CommonResource.QSYNC_FOLDER_TYPE.equals(fileItem.getType())){
				type = TYPE_QSYNC;
				// QSync folders are labelled with the localized qsync_folder string rather than
				// the item's own name.
				name = getString(R.string.qsync_folder);
			}else if(CommonResource.FOLDER_TYPE.equals(fileItem.getType())){
				type = TYPE_SHARED_FOLDER;
				name = fileItem.getName();
			}else{
				continue;
			}
			
			data = new ItemFolderData();
			data.mType = type;
			data.mName = name;
			data.mFileItem = fileItem;
			mItemFolderDataList.add(data);
		}
		
		// Every entry kept here has one of the three types that addShareFolderMenu turns into a
		// child, so the ids run without gaps from 1 to the list size.
		addShareFolderMenu();
	}


	}
