/*
 * Runs the advanced search screen inside a drawer activity. onCreate takes the server from the
 * launching intent, marks CommonResource as being in advanced search mode and sets up the media
 * player and multi-zone managers. initMainFrameControl then shows the search form fragment. Each
 * started search, and each folder opened from the results, stacks a new result list fragment on
 * the main container, and jumpToSelectFolder pops them again. File details are shown in a lazily
 * created right drawer fragment whose open state comes from onDrawerOpened, and the output-device
 * menu icon is refreshed whenever the multi-zone manager sends its message.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithRight;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class AdvancedSearchActivity extends QBU_DrawerWithRight implements IDrawerSetInfo, AdvancedSearchFragment.Callbacks {

    /**
     * Key under which goToSelectFolder stores its intent inside a result list fragment's
     * arguments.
     */
    public static final String KEY_INTENT = "Intent";
    protected QCL_Server SelServer = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected ChromeCastManager mCastManager;
    
    private AdvancedSearchFragment mAdvacneSearchFragment = null;
    private AdvancedSearchFileListFragment mAdvacneSearchListFragment = null;
    /**
     * Last fragment passed to switchContent; it receives the server in its arguments before being
     * placed.
     */
    private Fragment mMainContent = null;
    private boolean mRestoreCurrentFolder = false;
    /**
     * Menu cached by onPrepareOptionsMenu so outputModeIconChange can update the icon later.
     */
    private Menu mMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Any exception in this block is only logged, so every step after the failing one is
        // skipped; for example, a throwing player manager leaves mMultiZoneManager null.
        try
        {
            if (intent != null)
            {
                // With no intent the server stays null, and the three player managers below are
                // initialized with that null server.
                SelServer = (QCL_Server) intent.getParcelableExtra("server");
            }
            // Reading the server first means getServer already returns it while super.onCreate
            // runs.
            super.onCreate(savedInstanceState);
            // Set true here and reset to false in onDestroy, so the flag covers the activity's
            // whole life.
            CommonResource.setInAdvancedSearchMode(true);
            mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
            mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");
            mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");

            CommonResource.cleanAdvancedSearchInfo();
            mActionBar = getSupportActionBar();
            if (mActionBar != null)
            {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                mActionBar.setTitle(R.string.advance_search);
            }
            mAdvacneSearchFragment = new AdvancedSearchFragment();
            // Force the overflow menu to show even on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // field is missing. That exception is caught here, so the multi-zone manager setup
            // still runs.
            try
            {
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null)
                {
                    menuKeyField.setAccessible(true);
                    // The field is static, so the config instance passed here is ignored by
                    // reflection and the change affects the whole process.
                    menuKeyField.setBoolean(config, false);
                }
            }catch(Exception e)
            {
                DebugLog.log(e);
            }

            // Results come back through multiZoneResultHandler, which rebuilds the menu to show
            // the new output mode.
            mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler, getServer());
        }catch(Exception e)
        {
            DebugLog.log(e);
        }

    }

    /**
     * A null fragment is ignored. Otherwise the fragment gets a bundle holding only the server,
     * replaces the main container's content, and the action bar title becomes the given string
     * resource.
     */
    public void switchContent(Fragment fragment, int titleStringResourceId)
    {
        if(fragment == null)
        {
            return;
        }
        mMainContent = fragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("server", SelServer);
        mMainContent.setArguments(bundle);
        replaceFragmentToMainContainer(mMainContent);
        setActionBarDisplayHomeAsUpEnabled(true);
        setActionBarTitle(titleStringResourceId);
    }

    /*Begin of implementaion of IDrawerSetInfo*/
    @Override
    public void setTitle(String newTitle) {

    }

    /**
     * These IDrawerSetInfo callbacks, like setTitle above, have empty bodies, so calls to them
     * change nothing in this activity.
     */
    @Override
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean isDisable) {

    }

    @Override
    public void goToRoot() {

    }

    @Override
    public void setServerName(String serverName) {

    }

    @Override
    public void setServerAccount(String serverAccount) {

    }

    @Override
    public void enableAutoUploadStatus(boolean isEnable) {

    }

    /*End of implementaion of IDrawerSetInfo*/

     @Override
    public boolean isDrawersOpen() {
        // Reflects only the right drawer, as tracked by onDrawerOpened for position 1.
        return mRightDrawerOpened;
    }

    @Override
    public void closeDrawers() {
        // Only the right drawer is closed.
        openRightDrawer(false);
    }

    @Override
    protected boolean defaultOnRightDrawerLocked(){
        return true;
    }

    @Override
    public void notifyFileInfoClick(boolean isLocalFile, int pos, FileItem fileItem, Drawable fileIcon, QCL_Server server, QCL_Session session, boolean enabledFavorite){
        // The details fragment is created and added to the right drawer once; later clicks reuse
        // it and only refresh its content before the drawer opens.
        if(mFileDetailsFragment == null){
            mFileDetailsFragment = new FileDetailsFragment();
            addFragmentToRightDrawer(mFileDetailsFragment);
        }

        mFileDetailsFragment.notifyFileInfoClick(this, isLocalFile, pos, fileItem, fileIcon, server, session, enabledFavorite);
        openRightDrawer(true);
    }

    private FileDetailsFragment mFileDetailsFragment = null;
    private boolean mRightDrawerOpened = false;

    @Override
    public QCL_Server getServer()
    {
        // Returns whatever onCreate or setServer stored last, which may be null.
        return SelServer;
    }

    @Override
    public void setServer(QCL_Server server)
    {
        SelServer = server;
    }

    @Override
    protected boolean initControl()
    {
        if(!super.initControl())
        {
            return false;
        }
        return true;
    }

    @Override
    public void onStartSearch() {
         // A new list fragment is made for every search; its arguments carry only the server, so
         // the search criteria must reach it some other way.
         mAdvacneSearchListFragment = new AdvancedSearchFileListFragment();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("server", SelServer);
            mAdvacneSearchListFragment.setArguments(bundle);
            addFragmentToMainContainer(mAdvacneSearchListFragment, true);
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSetBackEnabled(){
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void hideAllMenuItems(Menu menu){
        // Hides every item; a null or empty menu is left alone.
        if (menu != null && menu.size() > 0) {
            for(int i = 0; i < menu.size(); i++)
                menu.getItem(i).setVisible(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        // When multi-zone output is allowed and enabled, the icon follows the manager's current
        // output mode; otherwise the output-device item is hidden if present.
        if (CommonResource.isCanShowMultizone() && CommonResource.showMultizone) {
            outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
        } else {
            if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null)
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Does nothing until onPrepareOptionsMenu has cached a menu, or if that menu lacks the
     * output-device item.
     */
    private void outputModeIconChange(int outputMode){
        if (mMenu != null) {
            MenuItem menuitem = mMenu.findItem(com.zendavel.qfile.R.id.action_select_output_device);
            if (menuitem != null) {
                MultiZoneUtil.menuItemIconChange(menuitem, outputMode, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case com.zendavel.qfile.R.id.action_select_output_device:
                // Reuses the click listener, anchoring the popup at the view found by the menu
                // item's id.
                deviceOutputDeviceOnClickListener.onClick(findViewById(com.zendavel.qfile.R.id.action_select_output_device));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMultiZoneManager != null) {
                mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(v, -30, 0);
            }
        }
    };
    private Handler multiZoneResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only when handled on the main thread; what value 6 triggers
            // the menu refresh, and all others are ignored.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 6:
                        updateActionbarIcon();
                        break;
                }
            }
        }
    };
    private void updateActionbarIcon() {
        // Invalidating the menu makes the system call onPrepareOptionsMenu again, which reapplies
        // the output-mode icon.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout(){
        return com.zendavel.qfile.R.layout.layout_main_fragment_with_more_control;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Shows the search form first, titled as advanced search.
        switchContent(mAdvacneSearchFragment, R.string.advance_search);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before the base teardown runs.
        CommonResource.setInAdvancedSearchMode(false);
        super.onDestroy();
    }

    @Override
    protected boolean processBackPressed(){
        // Returns false, leaving the back press to the caller, when no fragment is visible or a
        // result list is showing; with any other fragment, such as the search form, the activity
        // finishes.
        Fragment fragment = getVisibleFragmentFromMainContainer();
        if(fragment == null){ return false; }

        if(fragment instanceof AdvancedSearchFileListFragment){
            return false;
        }else{
            finish();
        }

        return true;
    }

    public int getGridViewNumColumns(){
        TypedArray styledAttributes = null;

        // Portrait always uses the plain style; landscape picks the pinned or closed left drawer
        // style from PIN_THE_LEFT_PANEL.
        styledAttributes = obtainStyledAttributes(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                        com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns :
                        (SystemConfig.PIN_THE_LEFT_PANEL ? com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer : com.zendavel.qfile.R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose),
                new int[] {android.R.attr.numColumns});	 

        // Falls back to 4 columns when the style has no numColumns value; the typed array is
        // recycled once read.
        int numColumns = 4;
        if(styledAttributes != null){
            numColumns = styledAttributes.getInt(0, 4);
            styledAttributes.recycle();
        }
        return numColumns;
    }

    @Override
    protected void onDrawerOpened(int position, boolean isOpen){
        // Only position 1 updates mRightDrawerOpened; events for other positions are ignored.
        switch(position){
            case 1:
                mRightDrawerOpened = isOpen;
                break;
        }
    }

    @Override
    public void goToSelectFolder(LinkedList<String> selectFolder, int selectPosition, String currentFolderPath){
        // Segments are joined with no separator, so each must carry its own: {"/Public",
        // "/Photos"} gives "/Public/Photos".
        String query = "";
        for(int i =0 ; i < selectFolder.size(); i++){
            query += selectFolder.get(i);
        }
        if(selectFolder != null){
            Intent intent = new Intent();
            Bundle sendData = new Bundle();

            intent.putExtra("server", SelServer);
            intent.putExtra("current_search_folder_path", query);
            intent.putExtra("parent_folder_path", currentFolderPath);
            // The intent is nested in the arguments under KEY_INTENT rather than passed as plain
            // extras, unlike onStartSearch, which puts the server straight into the bundle.
            sendData.putParcelable(KEY_INTENT, intent);
            AdvancedSearchFileListFragment advanced = new AdvancedSearchFileListFragment();
            advanced.setArguments(sendData);
            addFragmentToMainContainer(advanced, true);

        }
    }

    
    @Override
    public void jumpToSelectFolder(int popFolderNumberParam) {
        // Pops that many back stack entries from the main frame fragment; with 2, two entries are
        // popped. Zero, a negative count or a null main frame does nothing.
        int popFolderNumber = popFolderNumberParam;
        if(mMainFrameFragment != null && popFolderNumber > 0){
            for(int i = 0; i < popFolderNumber; i++){
                popFragmentBackStackFromParentFragment(mMainFrameFragment);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        switch (requestCode)
        {
            // These four request codes are handed only to a visible result list fragment; any
            // other request code is not handled here.
            case 111:
            case 112:
            case 113:
            case 114:
                // the mechanism to handle destination folder is different between traditional file list
                // and advanced search file list.
                // Now we only allow advanced search file list to handle it.
                Fragment fragment = getVisibleFragmentFromMainContainer();

                // A result arriving while the search form or no fragment is visible is dropped.
                if(fragment != null && fragment instanceof AdvancedSearchFileListFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }

                break;
        }
    }
}
