/*
 * Inflates the pager layout and feeds it from two parallel string arrays through an inline
 * PagerAdapter, one page per title. Each page is inflated on demand with the app icon, its title
 * and its text, and is removed again when the pager drops it. A page change listener keeps the
 * page number label in step with the pager, and the label is set for the first page before any
 * swipe.
 */
package com.zendavel.qfilehd.activity.welcomepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;

/**
 * The tutorial pages, one feature of the app a page, swiped, with the page number below. Shown at
 * the first start (TutorialWithCommActivity) and from the About page.
 */
public class TutorialFragment extends Fragment {
    /**
     * TITLES and TEXTS are parallel and TITLES sets the page count, so TEXTS needs at least as
     * many entries or the last pages fail to build.
     */
    private static final int[] TITLES = {R.string.qfa_tutorial_title_1, R.string.qfa_tutorial_title_2,
            R.string.qfa_tutorial_title_3, R.string.qfa_tutorial_title_4};
    private static final int[] TEXTS = {R.string.qfa_tutorial_text_1, R.string.qfa_tutorial_text_2,
            R.string.qfa_tutorial_text_3, R.string.qfa_tutorial_text_4};

    /**
     * Set in onCreateView before showPageNumber first runs; showPageNumber depends on it being
     * there.
     */
    private TextView mPageNumber = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qfa_tutorial_fragment, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.qfa_tutorial_pager);
        mPageNumber = (TextView) root.findViewById(R.id.qfa_tutorial_page_number);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a view belongs to a
                // key only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pagerView, int position) {
                View page = inflater.inflate(R.layout.qfa_tutorial_page, pagerView, false);
                ((ImageView) page.findViewById(R.id.qfa_tutorial_page_image)).setImageResource(R.drawable.icon);
                ((TextView) page.findViewById(R.id.qfa_tutorial_page_title)).setText(TITLES[position]);
                ((TextView) page.findViewById(R.id.qfa_tutorial_page_text)).setText(TEXTS[position]);
                // The adapter has to add the page to the pager itself; the pager does not add what
                // instantiateItem returns.
                pagerView.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pagerView, int position, Object object) {
                pagerView.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the label is set for
        // position 0 here.
        showPageNumber(0);
        return root;
    }

    private void showPageNumber(int position) {
        // Positions start at 0, hence the +1. Example: the third page, position 2, passes 3 and 4
        // to the format string.
        mPageNumber.setText(getString(R.string.qfa_tutorial_page_number, position + 1, TITLES.length));
    }
}
