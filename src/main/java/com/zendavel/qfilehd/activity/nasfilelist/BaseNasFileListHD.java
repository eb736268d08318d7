/*
 * Runs a NAS file browser screen that keeps two copies of the same folder list: a left panel
 * fragment that can be pinned in landscape, and a slide-out drawer list. onCreate wires both lists
 * and an ActionBarDrawerToggle, then applies the current orientation. orientationChanged shows or
 * hides the panel, sets the drawer lock mode and the action bar home button, and posts a delayed
 * message. MsgHandler routes that message back to scroll the checked folder into view in whichever
 * list is showing. Selection and folder updates are applied to both lists by index, so both must
 * hold the same folders in the same order.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class BaseNasFileListHD extends AbstractFileDetailsDrawerLayoutActivity implements View.OnClickListener, AdapterView.OnItemClickListener,ItemFolderListAdapter.OnMenuItemClickListener
{
    /**
     * Message id for the delayed scroll of the checked folder into view, posted after each
     * orientation change.
     */
    final protected int MSG_ORIENTATION_CHANGED = 100;
    /**
     * Delay in milliseconds for that message, as passed to sendEmptyMessageDelayed.
     */
    final protected int TIMEOUT_ORIENTATION_CHANGED = 250;
    /**
     * Static, so it is shared by every instance. When true, onCreate enables home-as-up, and the
     * home button finishes the activity in landscape when the left panel exists.
     */
    public static boolean SUPPORT_ACTION_HOME_KEY_TO_FINISH = false;
    /**
     * Set only when the layout contains the item_folder_list fragment. orientationChanged does
     * nothing else without it.
     */
    protected boolean mHasLeftDrawerContainer = false;
    protected boolean mDisplayHomeAsUpEnabled = false;
    protected ItemFolderListFragment mItemFolderListFragment = null;
    protected ListView mItemFolderListView = null;
    protected ItemFolderListAdapter mItemFolderListAdapter = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected View mDrawerNasListView = null;
    protected ListView mDrawerFolderListView = null;
    protected ActionBarDrawerToggle mDrawerToggle = null;
    protected ItemFolderListAdapter mDrawerFolderListAdapter = null;
    protected boolean mChromecastConnected = false;
    protected MsgHandler mMsgHandler = null;
    /**
     * Last orientation passed to orientationChanged, kept so checkLeftDrawerPanelStatus can
     * re-apply it.
     */
    protected int mOrientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first because orientationChanged, called at the end of onCreate, posts to it.
        mMsgHandler = new MsgHandler(this);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            if (SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
            }
        }
        // This fragment is found only in layouts that have the side panel. When it is null, the
        // screen relies on the drawer alone.
        mItemFolderListFragment = (ItemFolderListFragment) getSupportFragmentManager().findFragmentById(R.id.item_folder_list);
        if (mItemFolderListFragment != null) {
            mHasLeftDrawerContainer = true;
            mItemFolderListView = mItemFolderListFragment.getListView();
            if (mItemFolderListView != null) {
                mItemFolderListView.setOnItemClickListener(this);
                mItemFolderListView.setItemsCanFocus(true);
            }
            // The panel's adapter is owned by the fragment, while the drawer's adapter is built
            // below.
            mItemFolderListAdapter = (ItemFolderListAdapter) mItemFolderListFragment.getListAdapter();
            mItemFolderListAdapter.setOnMenuItemClickListener(this);
            mItemFolderListFragment.setTransferStatusClickListener(this);
            mItemFolderListFragment.setSettingsClickListener(this);
            // The QGenie listener is attached only for a QGenie server reached without guest
            // login. The drawer copy below also makes its qgenie row visible.
            if(SelServer!=null && SelServer.isQGenie() && !SelServer.isGuestLogin()){
              mItemFolderListFragment.setQgenieClickListener(this);
            }
        }
        mDrawerNasListView = findViewById(R.id.nas_list_drawer_container);
        mDrawerFolderListView = (ListView) mDrawerNasListView.findViewById(R.id.rootListView);
        mDrawerFolderListAdapter = new ItemFolderListAdapter(this, SelServer, mDrawerFolderListView);
        mDrawerFolderListAdapter.setOnMenuItemClickListener(this);
        if (mDrawerFolderListView != null) {
            mDrawerFolderListView.setAdapter(mDrawerFolderListAdapter);
            mDrawerFolderListView.setOnItemClickListener(this);
            mDrawerFolderListView.setItemsCanFocus(true);
            ItemFolderListFragment.setTransferStatusClickListener(mDrawerNasListView,this);
            ItemFolderListFragment.setSettingsClickListener(mDrawerNasListView,this);
            if(SelServer!=null && SelServer.isQGenie() && !SelServer.isGuestLogin()){
              ItemFolderListFragment.setQgenieClickListener(mDrawerNasListView,this);
              View qgenieview = mDrawerNasListView.findViewById(R.id.qgenie);
              qgenieview.setVisibility(View.VISIBLE);
            }
        }
        // Ties the action bar home icon to the folder drawer. Both callbacks invalidate the
        // options menu so it can reflect the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayoutContainer,
                R.string.drawer_open,
                R.string.drawer_close){

            @Override
            public void onDrawerClosed(View view) {
                DebugLog.log("onDrawerClosed");
                disableFileDetailsDrawerSlideOut(true);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                DebugLog.log("onDrawerOpened");
                invalidateOptionsMenu();
                // Sets where focus moves to the right from the opened drawer view, for key or
                // D-pad navigation.
                view.setNextFocusRightId(R.id.nas_list_drawer_container);
            }
        };
        mDrawerLayoutContainer.setDrawerListener(mDrawerToggle);
        // Must run after the toggle and listeners exist, since it changes the drawer lock mode and
        // the action bar.
        orientationChanged(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMsgHandler != null) {
            // Drops any pending scroll message so the handler does not call into this activity
            // after it is destroyed.
            mMsgHandler.removeMessages(MSG_ORIENTATION_CHANGED);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toggle indicator match whether the drawer was left open
        // or closed.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
        // Re-applies the panel visibility, lock mode and home button for the new orientation.
        orientationChanged(newConfig.orientation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home first closes any open drawer. Otherwise it finishes in landscape when the panel
        // exists and the finish flag is set, and in other cases lets the toggle open the drawer.
        // Every home press returns true.
        switch(item.getItemId()){
            case android.R.id.home:
                DebugLog.log("Home button is clicked");
                if (isDrawersOpen()) {
                    closeDrawers();
                } else if (mHasLeftDrawerContainer && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
                    finish();
                } else {
                    mDrawerToggle.onOptionsItemSelected(item);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pushes the server name to both the panel header and the drawer's root item so the two stay
     * alike.
     */
    public void setServerName(String serverName)
    {
        if (mItemFolderListFragment != null)
            mItemFolderListFragment.initNasItemLayout(serverName, this);
        if (mDrawerNasListView != null)
            ItemFolderListFragment.initNasItemLayout(this, mDrawerNasListView.findViewById(R.id.rootItem), serverName, this);
    }

    //*******************************************************************
    //      Item Folder List Adapter related methods
    //*******************************************************************
    public void addItemFolders(List<FileItem> folders)
    {
        if (mItemFolderListAdapter != null)
            mItemFolderListAdapter.addItemFolders(folders);
        // The drawer adapter is always updated, unlike the panel one, which may be null. Both
        // lists receive the same folders, so their indices line up.
        mDrawerFolderListAdapter.addItemFolders(folders);
    }

    public void setItemFolderSelected(int index)
    {
        setItemFolderSelected(index, false);
    }

    public void setItemFolderSelected(int index, boolean withEnsureVisible)
    {
        // The single flag is used for both lists: it scrolls the drawer and the panel alike.
        setItemFolderSelected(index, withEnsureVisible, withEnsureVisible);
    }

    /**
     * The index is range-checked against the drawer list only, then checked in both lists, relying
     * on both holding the same folders. withEnsureVisible scrolls the drawer and
     * musVisibleItemFolder scrolls the panel.
     */
    public void setItemFolderSelected(int index, boolean withEnsureVisible, boolean musVisibleItemFolder){
        if (index < 0 || index >= mDrawerFolderListView.getCount())
            return;

        if (mDrawerFolderListView != null)
        {
            mDrawerFolderListView.setItemChecked(index, true);
            if (withEnsureVisible)
                mDrawerFolderListView.setSelection(index);
        }
        if (mItemFolderListView != null)
        {
            mItemFolderListView.setItemChecked(index, true);
            if (musVisibleItemFolder)
                mItemFolderListView.setSelection(index);
        }
    }

    public void setItemFolderSelected(String itemName, boolean withEnsureVisible)
    {
        // Linear search of the drawer adapter. The first entry of type 5, 7 or 8 whose name equals
        // itemName exactly is selected, and the loop stops. With no match, the selection is left
        // unchanged.
        int index = 0, count = mDrawerFolderListAdapter.getCount();
        for(index = 0; index < count; index++)
        {
            ItemFolderListAdapter.ItemFolderData itemFolder = (ItemFolderListAdapter.ItemFolderData) mDrawerFolderListAdapter.getItem(index);
            if (itemFolder != null
                    && (itemFolder.mType == 5
                    || itemFolder.mType == 7
                    || itemFolder.mType == 8) && itemFolder
                    .mName.equals(itemName))
            {
                setItemFolderSelected(index, withEnsureVisible);
                break;
            }
        }
    }

    /**
     * A large or xlarge screen counts as a tablet unless its density is low. For example, a large
     * screen at DENSITY_LOW returns false, while large at hdpi, mdpi or any other density returns
     * true. Smaller screens return false.
     */
    private boolean isTabletDevice(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        DebugLog.log("ScreenLayout=" + (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            DebugLog.log("densityDpi="+displayMetrics.densityDpi);
            switch(displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    return true;
                case DisplayMetrics.DENSITY_LOW:
                    return false;
                case DisplayMetrics.DENSITY_MEDIUM:
                    return true;
            }
        }
        return isTablet;
    }

    /**
     * Debounces: any pending message is removed before reposting, so only the latest request runs
     * 250 ms later. Does nothing when there is no panel fragment.
     */
    private void postOrientationChanged()
    {
        if (mItemFolderListFragment == null)
            return;
        mMsgHandler.removeMessages(MSG_ORIENTATION_CHANGED);
        mMsgHandler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGED, TIMEOUT_ORIENTATION_CHANGED);
    }

    private void orientationChanged(int orientation)
    {
        // Stored before the early returns, so checkLeftDrawerPanelStatus replays the value even on
        // layouts without the panel.
        mOrientation = orientation;
        if (!mHasLeftDrawerContainer)
            return;
        if(mItemFolderListFragment==null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ItemFolderListFragment itemFolderListFrame = (ItemFolderListFragment) getSupportFragmentManager().findFragmentById(R.id.item_folder_list);
        // Portrait always hides the panel. Landscape shows it only when PIN_THE_LEFT_PANEL is set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            transaction.hide(itemFolderListFrame);
        }
        else
        {
            if (SystemConfig.PIN_THE_LEFT_PANEL)
            {
                transaction.show(itemFolderListFrame);
            }
            else
            {
                transaction.hide(itemFolderListFrame);
            }
        }

        // Allowing state loss avoids IllegalStateException when this runs after the activity's
        // state has been saved, such as during a configuration change.
        transaction.commitAllowingStateLoss();

        // In portrait the drawer is the only folder list, so it stays unlocked and home acts as
        // the drawer toggle.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mDrawerLayoutContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (mActionBar != null)
            {
                if (!SUPPORT_ACTION_HOME_KEY_TO_FINISH)
                {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                }
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        else
        {
            // With the panel pinned, the drawer is closed and then locked closed so it cannot show
            // a second copy of the visible list. Home is hidden unless the finish flag keeps it as
            // up.
            if (SystemConfig.PIN_THE_LEFT_PANEL)
            {
                if (isDrawersOpen())
                    closeDrawers();

                mDrawerLayoutContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                if (mActionBar != null)
                {
                    if (SUPPORT_ACTION_HOME_KEY_TO_FINISH)
                    {
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    else
                    {
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                        mActionBar.setHomeButtonEnabled(false);
                    }
                }
            }
            else
            {
                // An unpinned landscape layout behaves like portrait: the drawer is unlocked and
                // the home button is shown.
                mDrawerLayoutContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (mActionBar != null)
                {
                    if (!SUPPORT_ACTION_HOME_KEY_TO_FINISH)
                    {
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                        mActionBar.setHomeButtonEnabled(true);
                    }
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }

        // The scroll is delayed so the lists have been laid out for the new orientation before
        // positions are read.
        mMsgHandler.removeMessages(MSG_ORIENTATION_CHANGED);
        mMsgHandler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGED, TIMEOUT_ORIENTATION_CHANGED);
    }

    /**
     * Chooses the list visible in that orientation, the drawer in portrait and the panel
     * otherwise, and scrolls to its checked item.
     */
    protected void ensureItemVisible(int orientation)
    {
        ListView itemFolderListView = null;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            itemFolderListView = mDrawerFolderListView;
        else
            itemFolderListView = mItemFolderListView;
        if (itemFolderListView != null)
            ensureItemVisible(itemFolderListView, itemFolderListView.getCheckedItemPosition());
    }

    private void ensureItemVisible(ListView listView, int position)
    {
        // A checked position of -1 (none checked) or one past the end is ignored.
        if (listView == null || position < 0 || position >= listView.getCount())
            return;
        // An item above the first visible row becomes the top row. One at or below the last
        // visible row is scrolled so it lands near the bottom. For example, with first=10, last=19
        // and position=25, setSelection(25+1-9) puts item 17 at the top.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first)
            listView.setSelection(position);
        else if (position >= last)
            listView.setSelection(position + 1 - (last-first));
    }

    private void handleMessage(Message msg)
    {
        // Re-reads the current orientation rather than using mOrientation, so it acts on the
        // configuration in effect when the message runs.
        if (msg.what == MSG_ORIENTATION_CHANGED)
        {
            ensureItemVisible(getResources().getConfiguration().orientation);
        }
    }

    @Override
    public boolean isDrawersOpen()
    {
        // True if the folder drawer or the file details drawer is open. False when the drawer
        // container is missing.
        return (mDrawerLayoutContainer != null) && (mDrawerLayoutContainer.isDrawerOpen(mDrawerNasListView) || isFileDetailsDrawerOpen());
    }

    public void checkLeftDrawerPanelStatus()
    {
        // Re-applies the stored orientation, reading the current SystemConfig.PIN_THE_LEFT_PANEL
        // value again.
        orientationChanged(mOrientation);
    }

    @Override
    public void closeDrawers() {
        mDrawerLayoutContainer.closeDrawer(mDrawerNasListView);
        // Also closes the file details drawer, so every drawer that isDrawersOpen checks gets
        // closed.
        openFileDetailsDrawer(false);
    }

    //*******************************************************************
    //      Message handling class
    //*******************************************************************
    private static class MsgHandler extends Handler
    {
        /**
         * Holds a strong reference to the activity. onDestroy removes pending messages so none run
         * after the activity is gone.
         */
        private BaseNasFileListHD mNasFileListHD = null;
        public MsgHandler(BaseNasFileListHD nasMoviePlayerHD)
        {
            mNasFileListHD = nasMoviePlayerHD;
        }

        @Override
        public void handleMessage(Message msg)
        {
            mNasFileListHD.handleMessage(msg);
        }
    }


    /**
     * Empty hook for subclasses, registered above for the transfer status, settings and qgenie
     * clicks.
     */
    @Override
    public void onClick(View view) {

    }
    @Override
    public void onMenuItemClick(AdapterView<?> parent, View view,int position, long id) {
        // Routes menu item clicks from either list to onItemClick, so subclasses handle both in
        // one place.
        onItemClick(parent,view,position,id);
    }

    /**
     * Empty hook for subclasses, shared by the panel and drawer lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onMenuItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false so long clicks are not consumed here.
        return false;
    }

    @Override
    protected int getDrawerLayoutId()
    {
        // The parent activity inflates this layout, which holds both drawers and, on some
        // configurations, the left panel.
        return R.layout.hd_activity_nas_file_list;
    }

    @Override
    protected DrawerLayout.DrawerListener getDrawerListener()
    {
        // No listener is supplied here. The drawer toggle is attached directly in onCreate
        // instead.
        return null;
    }
}
