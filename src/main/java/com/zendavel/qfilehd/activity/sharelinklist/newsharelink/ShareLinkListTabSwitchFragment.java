/*
 * Shows two tabs that switch a child frame between links shared by the user and links shared with
 * the user. Each selection replaces the child in sharelinklist_frame with a fresh
 * ShareLinkListSwipeViewFragment typed by the tab index, and mType records the page shown. The
 * menu, configuration and back hooks do nothing or return false.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

public class ShareLinkListTabSwitchFragment extends QBU_BaseFragment{
    /**
     * The values match LINKTYPE_BY_ME and LINKTYPE_WITH_ME, so mType doubles as the link type
     * given to the child list.
     */
    public static final int PAGE_SHARELINK = 0;
    public static final int PAGE_SHARELINK_WITH_ME = 1;
    /**
     * Picks the tab selected during init, so it must be set before init runs. It is then updated
     * on each page switch.
     */
    public int mType = 0;
    private TabLayout mTabLayout = null;
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.widget_sharelink_tabinfo;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        mTabLayout = (TabLayout) viewGroup.findViewById(R.id.sharelink_sliding_tabs);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs are inserted at the positions given by the page constants, so tab.getPosition()
        // maps directly to a page.
        mTabLayout.addTab(mTabLayout.newTab().setText(com.zendavel.media.R.string.str_shared), PAGE_SHARELINK);
        mTabLayout.addTab(mTabLayout.newTab().setText(com.zendavel.media.R.string.str_received), PAGE_SHARELINK_WITH_ME);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case PAGE_SHARELINK:
                        gotoShareLinkPage();
                        break;
                    case PAGE_SHARELINK_WITH_ME:
                        gotoShareWithMe();
                        break;
                    // Any other position falls back to the shared-links page.
                    default:
                        gotoShareLinkPage();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mTabLayout.getTabAt(mType).select();
        // TabLayout selects the first tab as soon as it is added, so selecting tab 0 again only
        // fires onTabReselected, which does nothing here. Page 0 is therefore loaded by this
        // explicit call, while selecting tab 1 goes through onTabSelected.
        if (mType == PAGE_SHARELINK) {
            gotoShareLinkPage();
        }
        return true;
    }

    public void gotoShareLinkPage() {
        mType = PAGE_SHARELINK;
        // commitAllowingStateLoss lets the swap go through even after the host's state has been
        // saved, but the change may be lost if that state is restored.
        getChildFragmentManager().beginTransaction().
                replace(R.id.sharelinklist_frame, ShareLinkListSwipeViewFragment.newInstance(mType)).
                commitAllowingStateLoss();
    }

    public void gotoShareWithMe() {
        mType = PAGE_SHARELINK_WITH_ME;
        getChildFragmentManager().beginTransaction().
                replace(R.id.sharelinklist_frame, ShareLinkListSwipeViewFragment.newInstance(mType)).
                commitAllowingStateLoss();
    }
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
}
