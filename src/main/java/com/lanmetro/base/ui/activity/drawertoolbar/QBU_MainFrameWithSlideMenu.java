/*
 * Runs the app's slide menu inside the drawer layout inherited from QBU_DrawerWithRight.
 * initControl() finds the menu views, keeps the built-in entries the subclass accepts and connects
 * the ExpandableListView to SlideMenuAdapter, which lists inserted groups first and built-ins
 * after them. A tap goes through onMenuItemClicked(): the subclass may select the entry, then
 * either the open drawer closes and the item waits in mPendingItem until onSlideDrawerClosed()
 * passes it on, or it goes straight to processDelaySlideMenuClick(). The selected id and the
 * server id are saved with the instance state and restored in onPostCreate().
 * applyFixSlideMenuMode() moves the menu view between the drawer and a fixed container when
 * landscape pinning is on.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Main frame of the app: a toolbar, a slide menu on the left, a right drawer and the page
 * container. The menu is a list of groups (SlideMenuItem) which may hold child entries; the
 * built-in entries (-1000 to -1006) the subclass accepts in isSlideMenuGroupItemSupported() come
 * last. A tap on an entry asks onSlideMenuItemClick(); when that returns true the entry is
 * selected. Either way the menu closes and processDelaySlideMenuClick() runs once it is closed. On
 * landscape screens the menu can be pinned beside the pages (displayFixSlideMenuOnLandscapeMode).
 */
public class QBU_MainFrameWithSlideMenu extends QBU_DrawerWithRight {
    /**
     * Bundle keys; the server id is saved beside the selection so a restore can check that the
     * menu belongs to the same server.
     */
    private static final String STATE_SELECTED_ID = "qbu_slide_menu_selected_id";
    private static final String STATE_SERVER_ID = "qbu_slide_menu_server_id";
    /**
     * Parallel to BUILTIN_ITEM_TITLES: entry i of one array matches entry i of the other, so both
     * must change together.
     */
    private static final int[] BUILTIN_ITEM_IDS = {-1000, -1001, -1002, -1003, -1004, -1005, -1006};
    private static final int[] BUILTIN_ITEM_TITLES = {R.string.qbu_ui_sm_share_link, R.string.qbu_ui_sm_background_task,
            R.string.qbu_ui_sm_download_folder, R.string.qbu_ui_sm_settings, R.string.qbu_ui_sm_about,
            R.string.qbu_ui_sm_contact_support, R.string.qbu_ui_sm_logout};

    private View mSlideMenuView = null;
    private ViewGroup mFixSlideMenuContainer = null;
    private ExpandableListView mMenuListView = null;
    private ImageView mAccountIcon = null;
    private TextView mAccountName = null;
    private TextView mAccountConnect = null;
    private ImageButton mRefreshButton = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    private SlideMenuAdapter mMenuAdapter = null;

    /**
     * mGroupItems and mChildItems are kept the same length and index-aligned; every insert and
     * remove touches both lists.
     */
    private final List<SlideMenuItem> mGroupItems = new ArrayList<SlideMenuItem>();
    private final List<List<SlideMenuItem>> mChildItems = new ArrayList<List<SlideMenuItem>>();
    /**
     * Filled in initControl() from isSlideMenuGroupItemSupported(). These entries are shown after
     * all inserted groups and never have children.
     */
    private final List<SlideMenuItem> mBuiltinItems = new ArrayList<SlideMenuItem>();
    /**
     * Id of the highlighted entry; MIN_VALUE matches no row unless some entry uses that id.
     */
    private int mSelectedId = Integer.MIN_VALUE;
    /**
     * Entry tapped while the drawer was open, held until the drawer has finished closing.
     */
    private SlideMenuItem mPendingItem = null;
    private boolean mFixOnLandscape = false;
    /**
     * Held until onPostCreate() restores the selection from it, then cleared.
     */
    private Bundle mSavedState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getIdActivityLayout() {
        return R.layout.qbu_ui_slide_menu_activity;
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl()) {
            return false;
        }
        mSlideMenuView = findViewById(R.id.qbu_ui_slide_menu);
        mFixSlideMenuContainer = (ViewGroup) findViewById(R.id.qbu_ui_fix_slide_menu_container);
        mMenuListView = (ExpandableListView) findViewById(R.id.qbu_ui_sm_list);
        mAccountIcon = (ImageView) findViewById(R.id.qbu_ui_sm_account_icon);
        mAccountName = (TextView) findViewById(R.id.qbu_ui_sm_account_name);
        mAccountConnect = (TextView) findViewById(R.id.qbu_ui_sm_account_connect);
        mRefreshButton = (ImageButton) findViewById(R.id.qbu_ui_sm_refresh);

        // The spinner starts at once; the subclass stops it by calling
        // startSlideMenuRefreshAnimation(false).
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSlideMenuRefreshAnimation(true);
                onAskToRefreshSlideMenuContent();
            }
        });

        // Built-ins keep the order of BUILTIN_ITEM_IDS, and any the subclass rejects are left out.
        for (int i = 0; i < BUILTIN_ITEM_IDS.length; i++) {
            if (isSlideMenuGroupItemSupported(BUILTIN_ITEM_IDS[i])) {
                mBuiltinItems.add(new SlideMenuItem(BUILTIN_ITEM_IDS[i], getString(BUILTIN_ITEM_TITLES[i])));
            }
        }

        mMenuAdapter = new SlideMenuAdapter();
        mMenuListView.setAdapter(mMenuAdapter);
        mMenuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                onMenuItemClicked(mMenuAdapter.getGroup(groupPosition));
                // Returning true consumes the click, so tapping a group does not expand or
                // collapse it; the row arrow does that instead.
                return true;
            }
        });
        mMenuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onMenuItemClicked(mMenuAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.qbu_ui_drawer_open, R.string.qbu_ui_drawer_close);
        // When the drawer indicator is off, the navigation icon acts as back through
        // onBackPressed().
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Applies a pin request made before the views existed, because applyFixSlideMenuMode()
        // does nothing while mSlideMenuView is null.
        applyFixSlideMenuMode();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
        if (mSavedState != null) {
            // The selection is restored only for the server it was saved with.
            String serverId = mSavedState.getString(STATE_SERVER_ID);
            String currentId = getCurrentServerUniqueID();
            // The comparison handles null: two null ids count as the same server, as happens when
            // getCurrentServerUniqueID() keeps its default.
            if (mSavedState.containsKey(STATE_SELECTED_ID) && (serverId == null ? currentId == null : serverId.equals(currentId))) {
                setSlideMenuItemSelected(mSavedState.getInt(STATE_SELECTED_ID));
            }
            // Cleared so the saved bundle is used only once.
            mSavedState = null;
        } else if (!enableSlideMenuManualControl() && mMenuAdapter != null && mMenuAdapter.getGroupCount() > 0) {
            // On a fresh start without manual control, the first group is opened as if tapped,
            // through the same selection and deferred-processing path.
            onMenuItemClicked(mMenuAdapter.getGroup(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when nothing is selected; MIN_VALUE is then restored and highlights no row.
        outState.putInt(STATE_SELECTED_ID, mSelectedId);
        outState.putString(STATE_SERVER_ID, getCurrentServerUniqueID());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        // The orientation may have changed, so the menu may need to move into or out of the fixed
        // container.
        applyFixSlideMenuMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button only while it shows the drawer indicator; otherwise
        // the item goes to the base class.
        if (mDrawerToggle != null && mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        super.setActionBarDisplayHomeAsUpEnabled(enabled);
        if (mDrawerToggle != null) {
            // The hamburger shows only when no up arrow is requested and the menu is not pinned.
            mDrawerToggle.setDrawerIndicatorEnabled(!enabled && !isSlideMenuFixed());
            mDrawerToggle.syncState();
        }
    }

    @Override
    void onSlideDrawerClosed(int position) {
        // Only the left drawer holds pending taps; closing the right drawer leaves mPendingItem
        // alone.
        if (position == 0 && mPendingItem != null) {
            // Cleared before processing so each held tap is handled only once.
            SlideMenuItem item = mPendingItem;
            mPendingItem = null;
            processDelaySlideMenuClick(item);
        }
    }

    private void onMenuItemClicked(SlideMenuItem item) {
        if (item == null) {
            return;
        }
        // Selection happens before the drawer closes, so the highlight updates while the menu is
        // still on screen.
        if (onSlideMenuItemClick(item)) {
            setSlideMenuItemSelected(item.mId);
        }
        // When the menu is pinned or already closed, isLeftDrawerOpened() is false and the tap is
        // processed at once.
        if (isLeftDrawerOpened()) {
            mPendingItem = item;
            openLeftDrawer(false);
        } else {
            processDelaySlideMenuClick(item);
        }
    }

    // ----- hooks for the subclass -----

    /**
     * Returns false to leave the entry unselected (one that opens its own screen or fails a check).
     */
    protected boolean onSlideMenuItemClick(SlideMenuItem item) {
        return true;
    }

    /**
     * Runs for every tap once the slide menu has closed, whatever onSlideMenuItemClick answered.
     */
    protected void processDelaySlideMenuClick(SlideMenuItem item) {
    }

    /**
     * Called from the extra button of a row whose item has a button id; itemPos is the group or
     * child position, not an index across the whole list.
     */
    protected void onSlideMenuItemButtonClick(SlideMenuItem item, int itemPos) {
    }

    /**
     * The refresh button of the menu header was tapped; end with startSlideMenuRefreshAnimation(false).
     */
    protected void onAskToRefreshSlideMenuContent() {
    }

    /**
     * False lets the frame open the first menu entry by itself after start.
     */
    protected boolean enableSlideMenuManualControl() {
        return false;
    }

    /**
     * Which of the built-in entries (-1000 to -1006) the menu shows.
     */
    protected boolean isSlideMenuGroupItemSupported(int groupId) {
        return false;
    }

    /**
     * The server the menu belongs to; a saved menu selection is restored only for the same id.
     */
    protected String getCurrentServerUniqueID() {
        return null;
    }

    /**
     * Row backgrounds; 0 uses the default ones.
     */
    protected int getItemBackgroundResId() {
        // Used for unselected rows; 0 passed to setBackgroundResource() removes the background.
        return 0;
    }

    /**
     * Selected-row background; 0 falls back to the qbu_ui_item_selected colour in bindRow().
     */
    protected int getItemSelectedBackgroundResId() {
        return 0;
    }

    // ----- menu content -----

    public void insertSlideMenuItem(int position, SlideMenuItem groupItem, List<SlideMenuItem> childItems, boolean redraw) {
        if (groupItem == null) {
            return;
        }
        // An out-of-range position appends instead of throwing, so -1 or size+3 both go to the
        // end.
        if (position < 0 || position > mGroupItems.size()) {
            position = mGroupItems.size();
        }
        mGroupItems.add(position, groupItem);
        // Children are copied into a new list, so later changes to the caller's list do not reach
        // the menu; null becomes an empty list so the two lists stay aligned.
        mChildItems.add(position, childItems != null ? new ArrayList<SlideMenuItem>(childItems) : new ArrayList<SlideMenuItem>());
        if (redraw) {
            redrawSlideMenuItems();
        }
    }

    public void addSlideMenuItem(SlideMenuItem item, boolean redraw) {
        insertSlideMenuItem(mGroupItems.size(), item, null, redraw);
    }

    /**
     * Only inserted groups can be removed by position; positions at or past mGroupItems.size(),
     * which are the built-ins, are ignored.
     */
    public void removeSlideMenuGroupItem(int position) {
        if (position >= 0 && position < mGroupItems.size()) {
            mGroupItems.remove(position);
            mChildItems.remove(position);
            redrawSlideMenuItems();
        }
    }

    /**
     * Removes the group, child or built-in entry with this id.
     */
    public void removeSlideMenuItemById(int id) {
        // Search order is groups, then their children, then built-ins; only the first match is
        // removed, so duplicate ids need repeated calls.
        for (int i = 0; i < mGroupItems.size(); i++) {
            if (mGroupItems.get(i).mId == id) {
                removeSlideMenuGroupItem(i);
                return;
            }
            List<SlideMenuItem> children = mChildItems.get(i);
            for (int j = 0; j < children.size(); j++) {
                if (children.get(j).mId == id) {
                    children.remove(j);
                    redrawSlideMenuItems();
                    return;
                }
            }
        }
        for (int i = 0; i < mBuiltinItems.size(); i++) {
            if (mBuiltinItems.get(i).mId == id) {
                mBuiltinItems.remove(i);
                redrawSlideMenuItems();
                return;
            }
        }
    }

    public void setSlideMenuItemSelected(int id) {
        // The id need not exist yet; a row with this id is highlighted whenever one is shown.
        mSelectedId = id;
        redrawSlideMenuItems();
    }

    public SlideMenuItem getSlideMenuItemSelected() {
        if (mMenuAdapter == null) {
            return null;
        }
        // Searches in adapter order, with inserted groups and their children first and then the
        // built-ins; the first entry with the id is returned.
        for (int i = 0; i < mMenuAdapter.getGroupCount(); i++) {
            SlideMenuItem group = mMenuAdapter.getGroup(i);
            if (group.mId == mSelectedId) {
                return group;
            }
            for (int j = 0; j < mMenuAdapter.getChildrenCount(i); j++) {
                if (mMenuAdapter.getChild(i, j).mId == mSelectedId) {
                    return mMenuAdapter.getChild(i, j);
                }
            }
        }
        return null;
    }

    public void expandSlideMenuGroupItem(int groupPosition, boolean expand) {
        // Out-of-range positions are ignored; valid positions include the built-in groups, which
        // have no children.
        if (mMenuListView == null || groupPosition < 0 || groupPosition >= mMenuAdapter.getGroupCount()) {
            return;
        }
        if (expand) {
            mMenuListView.expandGroup(groupPosition);
        } else {
            mMenuListView.collapseGroup(groupPosition);
        }
    }

    public void expandAllSlideMenuGroupItem(boolean expand) {
        if (mMenuAdapter == null) {
            return;
        }
        for (int i = 0; i < mMenuAdapter.getGroupCount(); i++) {
            expandSlideMenuGroupItem(i, expand);
        }
    }

    /**
     * Rows are rebuilt through bindRow(), which re-reads the lists and mSelectedId; nothing
     * happens before initControl().
     */
    public void redrawSlideMenuItems() {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the account in the menu header; iconResId 0 hides the icon.
     */
    public void setAccountInfo(int iconResId, String accountName, String connectInfo) {
        // Only the icon view is checked, because all the header views are looked up together in
        // initControl().
        if (mAccountIcon == null) {
            return;
        }
        if (iconResId != 0) {
            mAccountIcon.setImageResource(iconResId);
            mAccountIcon.setVisibility(View.VISIBLE);
        } else {
            mAccountIcon.setVisibility(View.GONE);
        }
        mAccountName.setText(accountName);
        mAccountConnect.setText(connectInfo);
    }

    public void enableSlideMenuRefreshMode(boolean enable) {
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void startSlideMenuRefreshAnimation(boolean start) {
        if (mRefreshButton == null) {
            return;
        }
        if (start) {
            // One full turn per second around the button centre, repeated until
            // startSlideMenuRefreshAnimation(false) is called.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            mRefreshButton.startAnimation(rotate);
            // The button is disabled while spinning, so another refresh cannot start until the
            // animation is stopped.
            mRefreshButton.setEnabled(false);
        } else {
            mRefreshButton.clearAnimation();
            mRefreshButton.setEnabled(true);
        }
    }

    // ----- drawers -----

    public void openLeftDrawer(boolean open) {
        // A pinned menu is not in the drawer, so requests to open or close it do nothing.
        if (mDrawerLayout == null || isSlideMenuFixed()) {
            return;
        }
        if (open) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isLeftDrawerOpened() {
        return mDrawerLayout != null && !isSlideMenuFixed() && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * true pins the slide menu beside the pages while the screen is in landscape.
     */
    public void displayFixSlideMenuOnLandscapeMode(boolean fix) {
        mFixOnLandscape = fix;
        applyFixSlideMenuMode();
    }

    public boolean willFixSlideMenuDisplayOnLandscapeMode() {
        return mFixOnLandscape;
    }

    private boolean isSlideMenuFixed() {
        // The pinned state is read from the view tree, so it reflects wherever the menu view
        // currently sits.
        return mSlideMenuView != null && mSlideMenuView.getParent() == mFixSlideMenuContainer;
    }

    private void applyFixSlideMenuMode() {
        if (mSlideMenuView == null || mDrawerLayout == null) {
            return;
        }
        // Pins only when the flag is set and the current orientation is landscape; portrait always
        // uses the drawer.
        boolean pin = mFixOnLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (pin && !isSlideMenuFixed()) {
            // A held tap is discarded when the menu is pinned, so it never reaches
            // processDelaySlideMenuClick().
            mPendingItem = null;
            // Closed without animation before the view is detached from the drawer layout.
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
            mDrawerLayout.removeView(mSlideMenuView);
            mSlideMenuView.setVisibility(View.VISIBLE);
            mFixSlideMenuContainer.addView(mSlideMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFixSlideMenuContainer.setVisibility(View.VISIBLE);
            // Locked closed so the start edge no longer opens a drawer while the menu is pinned.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            if (mDrawerToggle != null) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        } else if (!pin && isSlideMenuFixed()) {
            mFixSlideMenuContainer.removeView(mSlideMenuView);
            mFixSlideMenuContainer.setVisibility(View.GONE);
            // The drawer width is taken from the fixed container's width; START gravity makes
            // DrawerLayout treat the view as the left drawer.
            DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(mFixSlideMenuContainer.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
            // Index 1 puts the menu right after the layout's first child each time it leaves the
            // pinned container.
            mDrawerLayout.addView(mSlideMenuView, 1, lp);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            if (mDrawerToggle != null) {
                // The hamburger returns only if the action bar is not showing the up arrow,
                // matching the rule in setActionBarDisplayHomeAsUpEnabled().
                mDrawerToggle.setDrawerIndicatorEnabled(mActionBar == null || (mActionBar.getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) == 0);
                mDrawerToggle.syncState();
            }
        }
    }

    /**
     * Groups are the inserted entries followed by the built-in ones; ids are the entries' ids so
     * the list keeps its expanded groups when entries come and go.
     */
    private class SlideMenuAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Built-ins follow inserted groups: with 3 inserted groups and 2 built-ins, positions
            // 3 and 4 are the built-ins.
            return mGroupItems.size() + mBuiltinItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Positions past mChildItems belong to built-ins, which have no children.
            return groupPosition < mChildItems.size() ? mChildItems.get(groupPosition).size() : 0;
        }

        @Override
        public SlideMenuItem getGroup(int groupPosition) {
            if (groupPosition < mGroupItems.size()) {
                return mGroupItems.get(groupPosition);
            }
            // For example, groupPosition 4 with 3 inserted groups returns mBuiltinItems.get(1).
            return mBuiltinItems.get(groupPosition - mGroupItems.size());
        }

        @Override
        public SlideMenuItem getChild(int groupPosition, int childPosition) {
            return mChildItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return getGroup(groupPosition).mId;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition).mId;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view = bindRow(getGroup(groupPosition), groupPosition, convertView, parent, false);
            ImageView arrow = (ImageView) view.findViewById(R.id.qbu_ui_sm_item_arrow);
            // Only groups with children get an arrow. It turns 180 degrees when expanded and
            // toggles expansion itself, since group taps are consumed by the click listener.
            if (getChildrenCount(groupPosition) > 0) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setRotation(isExpanded ? 180 : 0);
                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandSlideMenuGroupItem(groupPosition, !mMenuListView.isGroupExpanded(groupPosition));
                    }
                });
            } else {
                arrow.setVisibility(View.GONE);
                // The listener is cleared because a recycled row would otherwise keep the previous
                // group's toggle.
                arrow.setOnClickListener(null);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = bindRow(getChild(groupPosition, childPosition), childPosition, convertView, parent, true);
            view.findViewById(R.id.qbu_ui_sm_item_arrow).setVisibility(View.GONE);
            return view;
        }

        private View bindRow(final SlideMenuItem item, final int position, View convertView, ViewGroup parent, boolean isChild) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(QBU_MainFrameWithSlideMenu.this).inflate(R.layout.qbu_ui_slide_menu_item, parent, false);
            }
            float density = getResources().getDisplayMetrics().density;
            // Children are indented more, 36 dp against 12 dp (72 px against 24 px at density
            // 2.0). Only the left padding changes, so recycled views keep their other padding.
            view.setPadding((int) ((isChild ? 36 : 12) * density), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

            // The resource icon is set first; a non-empty URL then loads over it through
            // ImageLoader when that has been initialised.
            ImageView icon = (ImageView) view.findViewById(R.id.qbu_ui_sm_item_icon);
            if (item.mIconResId != 0) {
                icon.setImageResource(item.mIconResId);
            } else {
                icon.setImageDrawable(null);
            }
            if (item.mIconUrl != null && !item.mIconUrl.isEmpty() && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(item.mIconUrl, icon);
            } else if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(icon);
            }
            // The icon is visible when either a resource or a non-empty URL is present.
            icon.setVisibility(item.mIconResId != 0 || item.mIconUrl != null && !item.mIconUrl.isEmpty() ? View.VISIBLE : View.GONE);

            ((TextView) view.findViewById(R.id.qbu_ui_sm_item_title)).setText(item.mTitle);
            // Entries that are not connected are dimmed to 40% opacity.
            view.setAlpha(item.mConnected ? 1.0f : 0.4f);

            ImageButton button = (ImageButton) view.findViewById(R.id.qbu_ui_sm_item_button);
            // mButtonId decides whether the row button appears; its icon comes from
            // mButtonIconResId.
            if (item.mButtonId != 0) {
                button.setVisibility(View.VISIBLE);
                button.setImageResource(item.mButtonIconResId);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSlideMenuItemButtonClick(item, position);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
                // The listener is cleared so a recycled row does not keep the previous entry's
                // button handler.
                button.setOnClickListener(null);
            }

            // The highlight compares ids only, so a group and a child sharing an id are both
            // highlighted.
            if (item.mId == mSelectedId) {
                int res = getItemSelectedBackgroundResId();
                view.setBackgroundResource(res != 0 ? res : R.color.qbu_ui_item_selected);
            } else {
                view.setBackgroundResource(getItemBackgroundResId());
            }
            return view;
        }
    }
}
