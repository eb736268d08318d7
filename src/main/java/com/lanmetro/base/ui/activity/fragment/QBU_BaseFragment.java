/*
 * Gives each page a template: onCreateView inflates the layout from getIdFragmentContentLayout()
 * and passes the root to init(), and onDestroyView calls deinit() before the framework removes the
 * view. The menu callbacks reach the do* hooks only if hasFragmentOptionsMenu() returned true in
 * onCreate. The action bar title is written in two cases: when the page resumes while visible, and
 * when the page is shown again after being hidden, as happens when a page added on top of it is
 * popped.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Base page of the toolbar activities. The subclass names its content layout, builds its views in
 * init() and releases them in deinit(); the options menu and configuration changes are passed to
 * the do* hooks. While the page is shown, its title and subtitle go to the action bar.
 */
public class QBU_BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once for each creation. A subclass whose answer changes later must call
        // setHasOptionsMenu itself, or the menu callbacks are not delivered.
        setHasOptionsMenu(hasFragmentOptionsMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        int layoutId = getIdFragmentContentLayout();
        // A value of 0 means no layout, and the empty FrameLayout still gives init() a non-null
        // root.
        if (layoutId != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
        } else {
            rootView = new FrameLayout(inflater.getContext());
        }
        // init() runs before the view is returned, so the subclass's views exist before
        // onViewCreated.
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // deinit() runs before super, while the root view and its children are still in place.
        deinit();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page still resumes along with its activity. Skipping it keeps the visible
        // page's title on the bar.
        if (!isHidden()) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only being shown writes the title. Hiding writes nothing, because the page that takes
        // over sets its own title.
        if (!hidden) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Subclass items are added before the default handling.
        doCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        doPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True from the hook stops dispatch. False falls through to the Fragment default, which
        // returns false so the item can be handled elsewhere.
        if (doOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the up arrow of the hosting activity's action bar.
     */
    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        FragmentActivity activity = getActivity();
        // A QBU_Toolbar host also enables the home button. A plain AppCompatActivity gets only the
        // arrow. Any other host is left unchanged.
        if (activity instanceof QBU_Toolbar) {
            ((QBU_Toolbar) activity).setActionBarDisplayHomeAsUpEnabled(enabled);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    /**
     * A null title leaves the activity's title as it is; the subtitle is always replaced.
     */
    private void updateActionBarTitle() {
        // Also returns when the fragment is detached, since getActivity() is then null and null is
        // not an instance.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        String title = getActionBarTitleString();
        if (title != null) {
            actionBar.setTitle(title);
        }
        // A null subtitle clears any subtitle left by the previously shown page.
        actionBar.setSubtitle(getActionBarSubtitleString());
    }

    /**
     * Returning 0 selects the empty FrameLayout root in onCreateView.
     */
    protected int getIdFragmentContentLayout() {
        return 0;
    }

    protected boolean init(ViewGroup rootView) {
        return true;
    }

    protected void deinit() {
    }

    /**
     * Read in onCreate. It must be true for the do*Menu hooks to be called.
     */
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    protected void doPrepareOptionsMenu(Menu menu) {
    }

    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    protected void doConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returns true when the page consumed the back key.
     */
    public boolean processBackPressed() {
        // With false, QBU_Toolbar.onBackPressed goes on to pop the page stack or close the
        // activity.
        return false;
    }

    public String getActionBarTitleString() {
        return null;
    }

    public String getActionBarSubtitleString() {
        return null;
    }
}
