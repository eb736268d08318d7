package com.lanmetro.base.ui.activity.toolbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Activity with a Toolbar as its support action bar. Below the toolbar it shows the content layout
 * the subclass names in getIdMainContentLayout(); the view getIdMainContainerView() inside it holds
 * the main frame fragment, whose child fragments are the pages (replace/add/pop below). During
 * onCreate() the toolbar and frame are set up (initControl()); at the first start the subclass
 * fills the frame in initMainFrameControl(). The subclass may take the back key in
 * processBackPressed().
 */
public class QBU_Toolbar extends AppCompatActivity {
    private static final String TAG_MAIN_FRAME = "qbu_main_frame";

    protected Toolbar mToolbar = null;
    protected ActionBar mActionBar = null;
    protected QBU_BaseFragment mMainFrameFragment = null;
    private boolean mControlReady = false;
    private Bundle mCreatedState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getIdActivityLayout());
        ViewGroup content = (ViewGroup) findViewById(R.id.qbu_ui_content);
        int contentLayout = getIdMainContentLayout();
        if (contentLayout != 0) {
            LayoutInflater.from(this).inflate(contentLayout, content, true);
        } else {
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.qbu_ui_main_container);
            content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mControlReady = initControl();
        mCreatedState = savedInstanceState;
    }

    /**
     * The frame is filled at the first start: once the subclass's onCreate() has finished, so the
     * fields set there are ready for initMainFrameControl(), and before the subclass's onStart()
     * goes on with what initMainFrameControl() built.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mControlReady) {
            mControlReady = false;
            initMainFrameControl(mCreatedState);
        }
    }

    /**
     * The layout holding the toolbar (qbu_ui_toolbar) and the content frame (qbu_ui_content).
     */
    protected int getIdActivityLayout() {
        return R.layout.qbu_ui_toolbar_activity;
    }

    /**
     * Sets up the toolbar and places the main frame fragment in the main container.
     */
    protected boolean initControl() {
        mToolbar = (Toolbar) findViewById(R.id.qbu_ui_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mActionBar = getSupportActionBar();

        // A content layout without the main container has no pages.
        FragmentManager fm = getSupportFragmentManager();
        Fragment frame = fm.findFragmentByTag(TAG_MAIN_FRAME);
        if (frame instanceof MainFrameFragment) {
            mMainFrameFragment = (MainFrameFragment) frame;
        } else if (findViewById(getIdMainContainerView()) != null) {
            mMainFrameFragment = new MainFrameFragment();
            fm.beginTransaction().replace(getIdMainContainerView(), mMainFrameFragment, TAG_MAIN_FRAME).commitNow();
        }
        return true;
    }

    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Layout shown below the toolbar; 0 gives a plain container.
     */
    protected int getIdMainContentLayout() {
        return 0;
    }

    /**
     * Id of the view, inside the content layout, that holds the pages.
     */
    public int getIdMainContainerView() {
        return R.id.qbu_ui_main_container;
    }

    /**
     * Returns true when the activity consumed the back key.
     */
    protected boolean processBackPressed() {
        return false;
    }

    /**
     * The activity, then the visible page, may take the key; otherwise the page stack pops, and at
     * its bottom the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (processBackPressed()) {
            return;
        }
        Fragment visible = getVisibleFragmentFromMainContainer();
        if (visible instanceof QBU_BaseFragment && ((QBU_BaseFragment) visible).processBackPressed()) {
            return;
        }
        if (mMainFrameFragment != null && getBackStackEntryCountFromMainContainer() > 0) {
            popFragmentBackStackFromParentFragment(mMainFrameFragment);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(enabled);
            mActionBar.setHomeButtonEnabled(enabled);
        }
    }

    public void setActionBarTitle(int resId) {
        if (mActionBar != null) {
            mActionBar.setTitle(resId);
        }
    }

    public void replaceFragmentToMainContainer(Fragment fragment) {
        replaceFragmentToMainContainer(fragment, false);
    }

    /**
     * A page not added to the back stack becomes the new bottom page, so the stack is cleared.
     */
    public void replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        replaceFragmentToMainContainer(fragment, addToBackStack, !addToBackStack);
    }

    public void replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack, boolean clearBackStack) {
        if (fragment == null || mMainFrameFragment == null) {
            return;
        }
        if (clearBackStack) {
            popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
        }
        FragmentTransaction ft = mMainFrameFragment.getChildFragmentManager().beginTransaction();
        ft.replace(R.id.qbu_ui_main_frame_container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        mMainFrameFragment.getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Puts the page on top of the visible one, which is hidden until this page is popped.
     */
    public void addFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        if (fragment == null || mMainFrameFragment == null) {
            return;
        }
        FragmentTransaction ft = mMainFrameFragment.getChildFragmentManager().beginTransaction();
        Fragment visible = getVisibleFragmentFromMainContainer();
        if (visible != null) {
            ft.hide(visible);
        }
        ft.add(R.id.qbu_ui_main_frame_container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        mMainFrameFragment.getChildFragmentManager().executePendingTransactions();
    }

    public Fragment getVisibleFragmentFromMainContainer() {
        if (mMainFrameFragment == null || !mMainFrameFragment.isAdded()) {
            return null;
        }
        return mMainFrameFragment.getChildFragmentManager().findFragmentById(R.id.qbu_ui_main_frame_container);
    }

    public int getBackStackEntryCountFromMainContainer() {
        return getBackStackEntryCountFromParentFragment(mMainFrameFragment);
    }

    public int getBackStackEntryCountFromParentFragment(Fragment parent) {
        if (parent == null || !parent.isAdded()) {
            return 0;
        }
        return parent.getChildFragmentManager().getBackStackEntryCount();
    }

    public void popFragmentBackStackFromParentFragment(Fragment parent) {
        if (parent == null || !parent.isAdded()) {
            return;
        }
        FragmentManager fm = parent.getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    public void popAllFragmentsBackStackFromParentFragment(Fragment parent) {
        if (parent == null || !parent.isAdded()) {
            return;
        }
        FragmentManager fm = parent.getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Frame placed in the main container; its child fragment manager holds the pages.
     */
    public static class MainFrameFragment extends QBU_BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(R.id.qbu_ui_main_frame_container);
            return frame;
        }
    }
}
