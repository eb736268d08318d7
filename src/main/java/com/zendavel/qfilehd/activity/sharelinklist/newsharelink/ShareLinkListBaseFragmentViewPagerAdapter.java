/*
 * Supplies a two-page pager. Position 0 lists links shared by the user and position 1 links shared
 * with the user, each as a ShareLinkListSwipeViewFragment built with the page index as its type.
 * Page titles come from string resources and are shown in upper case.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendavel.media.R;

/**
 * Provides the appropriate {@link //Fragment} for a view pager.
 */
public class ShareLinkListBaseFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 2;
    /**
     * These indexes match LINKTYPE_BY_ME and LINKTYPE_WITH_ME, so the position is passed straight
     * through as the link type.
     */
    private static final int PAGE_SAHRE_BY_ME = 0;
    private static final int PAGE_SAHRE_WITH_ME = 1;

    private Context mContext = null;

    public ShareLinkListBaseFragmentViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_SAHRE_BY_ME:
                return ShareLinkListSwipeViewFragment.newInstance(PAGE_SAHRE_BY_ME);
            case PAGE_SAHRE_WITH_ME:
                return ShareLinkListSwipeViewFragment.newInstance(PAGE_SAHRE_WITH_ME);
        }
        // Positions other than 0 and 1 give no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String str = "";
        switch (position) {
            case PAGE_SAHRE_BY_ME:
                str = mContext.getString(R.string.str_shared);
                break;
            case PAGE_SAHRE_WITH_ME:
                str = mContext.getString(R.string.str_received);
                break;
        }
        // The upper-casing uses the default locale. An empty title is returned unchanged.
        if(str!=null && !str.isEmpty())
            return str.toUpperCase();
        else
            return str;
    }
}
