/*
 * initMainFrameControl builds the ordered page list mPages, wires the next button and shows the
 * first page. Each click calls showPage with the next index, which replaces the page in the main
 * container, or ends the activity with RESULT_OK once the index passes the list. mPageIndex is
 * saved in the instance state; after recreation the fragment manager keeps the restored page and
 * only the button label is reset. A value of PAGE_PRIVACY shows getPrivacyFragment(), and any
 * other value shows a RegionFragment.
 */
package com.lanmetro.base.ui.activity.startupwizard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.ArrayList;

/**
 * Startup wizard: walks through the region page (1) and the privacy page (2) the subclass
 * supports, or only the pages listed in the STARTUP_SPECIAL_PAGE extra. STARTUP_IS_INIT false
 * (opened from the settings) shows the up arrow. The region choice is kept in the shared
 * preferences PREFERENCE_NAME under KEY_REGION_IN_CHINA; until one is made, the page shows the
 * region QCL_RegionUtil finds.
 */
public class QBU_StartupWizardActivity extends QBU_Toolbar {
    public static final String EXTRA_IS_INIT = "STARTUP_IS_INIT";
    public static final String EXTRA_SPECIAL_PAGE = "STARTUP_SPECIAL_PAGE";
    public static final String PREFERENCE_NAME = "QBU_STARTUP_WIZARD";
    public static final String KEY_REGION_IN_CHINA = "region_in_china";
    public static final int PAGE_REGION = 1;
    public static final int PAGE_PRIVACY = 2;
    private static final String STATE_PAGE_INDEX = "STARTUP_PAGE_INDEX";

    private final ArrayList<Integer> mPages = new ArrayList<Integer>();
    private int mPageIndex = 0;
    private Button mNextButton = null;

    protected boolean supportRegion() {
        return true;
    }

    protected boolean supportPrivacy() {
        return true;
    }

    protected Fragment getPrivacyFragment() {
        return null;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_ui_startup_wizard;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.qbu_ui_wizard_container;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra must be a Serializable ArrayList of page numbers. It is used as given and in
        // its order, whatever supportRegion() and supportPrivacy() return.
        ArrayList<Integer> specialPages = (ArrayList<Integer>) intent.getSerializableExtra(EXTRA_SPECIAL_PAGE);
        if (specialPages != null && !specialPages.isEmpty()) {
            mPages.addAll(specialPages);
        } else {
            if (supportRegion()) {
                mPages.add(PAGE_REGION);
            }
            if (supportPrivacy()) {
                mPages.add(PAGE_PRIVACY);
            }
        }
        // A missing extra counts as a first launch, so no up arrow is shown. With false the arrow
        // appears, and home then acts as back.
        setActionBarDisplayHomeAsUpEnabled(!intent.getBooleanExtra(EXTRA_IS_INIT, true));
        mNextButton = (Button) findViewById(R.id.qbu_ui_wizard_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mPageIndex + 1);
            }
        });
        if (savedInstanceState != null) {
            // The restored fragment is already in the container, so only the index and label are
            // restored; calling showPage here would replace that page with a new one.
            mPageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, 0);
            // Example: with two pages and restored index 1, the index equals size - 1, so the
            // label reads done.
            mNextButton.setText(mPageIndex == mPages.size() - 1 ? R.string.qbu_ui_wizard_done : R.string.qbu_ui_wizard_next);
        } else {
            showPage(0);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, mPageIndex);
    }

    private void showPage(int index) {
        // Also covers an empty page list: showPage(0) finishes at once with RESULT_OK.
        if (index >= mPages.size()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        mPageIndex = index;
        // The Integer is unboxed and compared with 2. Any other value, including an unknown one
        // from the extra, falls to the region page.
        Fragment page = mPages.get(index) == PAGE_PRIVACY ? getPrivacyFragment() : new RegionFragment();
        // The default getPrivacyFragment() returns null, so the privacy page is skipped. If it was
        // the last page, the recursion reaches the finish branch.
        if (page == null) {
            showPage(index + 1);
            return;
        }
        // The page is not put on the back stack and the stack is cleared. Back therefore leaves
        // the wizard instead of returning to the previous page.
        replaceFragmentToMainContainer(page);
        // The last index labels the button done, and its click then passes the end and finishes.
        mNextButton.setText(index == mPages.size() - 1 ? R.string.qbu_ui_wizard_done : R.string.qbu_ui_wizard_next);
    }

    /**
     * Region page: global or China.
     */
    public static class RegionFragment extends QBU_BaseFragment {
        @Override
        protected int getIdFragmentContentLayout() {
            return R.layout.qbu_ui_wizard_region;
        }

        @Override
        protected boolean init(ViewGroup rootView) {
            // The listener captures this preferences object, so each change is written as it
            // happens.
            final SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            ((RadioButton) rootView.findViewById(R.id.qbu_ui_wizard_region_global)).setText(R.string.qbu_ui_region_global);
            ((RadioButton) rootView.findViewById(R.id.qbu_ui_wizard_region_china)).setText(R.string.qbu_ui_region_china);
            RadioGroup group = (RadioGroup) rootView.findViewById(R.id.qbu_ui_wizard_region_group);
            // A saved choice wins. Before any choice is made, the detected region is shown.
            boolean inChina = preferences.contains(KEY_REGION_IN_CHINA) ? preferences.getBoolean(KEY_REGION_IN_CHINA, false) : QCL_RegionUtil.isInChina(getActivity());
            group.check(inChina ? R.id.qbu_ui_wizard_region_china : R.id.qbu_ui_wizard_region_global);
            // The listener is attached after check(), so the initial selection is not stored until
            // the user changes it.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than the china button stores false. apply() writes
                    // asynchronously.
                    preferences.edit().putBoolean(KEY_REGION_IN_CHINA, checkedId == R.id.qbu_ui_wizard_region_china).apply();
                }
            });
            return true;
        }
    }
}
