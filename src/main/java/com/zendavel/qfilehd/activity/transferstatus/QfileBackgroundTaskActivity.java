/*
 * Hosts the background-task pages in a toolbar activity. The intent's page-type extra picks the
 * summary or one of four detail pages, defaulting to the summary. The from-summary extra decides
 * whether pressing back on a detail page returns to the summary or closes the activity.
 */
package com.zendavel.qfilehd.activity.transferstatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendavel.media.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.debugtools.DebugLog;

public class QfileBackgroundTaskActivity extends QBU_Toolbar {
    public static final String BG_TASK_PAGE_TYPE = "bg_task_page_type";
    public static final int BACKGROUND_TASK_SUMMARY = 0;
    public static final int BACKGROUND_TASK_DOWNLOAD_DETAIL = 1;
    public static final int BACKGROUND_TASK_UPLOAD_DETAIL = 2;
    public static final int BACKGROUND_TASK_AUTOUPLOAD_DETAIL = 3;
    public static final int BACKGROUND_TASK_BACKGROUD_DETAIL = 4;

    public static final String BG_FROM_SUMMARY = "bg_from_summary";
    public static final int BACKGROUND_FROM_OTHER = 1;
    public static final int BACKGROUND_FROM_SUMMARY = 0;

    public boolean isFromSummary = false;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int startType = intent.getIntExtra(BG_TASK_PAGE_TYPE, BACKGROUND_TASK_SUMMARY);
        // A missing extra means "from other" (1). Any other value, including
        // BACKGROUND_FROM_SUMMARY (0), sets isFromSummary.
        isFromSummary = (intent.getIntExtra(BG_FROM_SUMMARY, BACKGROUND_FROM_OTHER) != BACKGROUND_FROM_OTHER) ? true : false;

        getSupportActionBar().setTitle(R.string.qbu_background_task);

        Fragment fragment = getFragmentByCondition(startType);
        replaceFragmentToMainContainer(fragment);
        return true;
    }

    /**
     * Maps page constants to fragments. For example, DOWNLOAD_DETAIL (1) gives newInstance(1), but
     * UPLOAD_DETAIL (2) gives newInstance(0). An unknown value returns null.
     */
    public Fragment getFragmentByCondition(int condition) {
        Fragment fragment = null;
        // the detail page takes its own task type numbering
        switch (condition) {
            case BACKGROUND_TASK_SUMMARY:
                fragment = new QfileBackgroundTaskSummary();
                break;
            case BACKGROUND_TASK_DOWNLOAD_DETAIL:
                fragment = QfileBackGroundTaskDetail.newInstance(1);
                break;
            case BACKGROUND_TASK_UPLOAD_DETAIL:
                fragment = QfileBackGroundTaskDetail.newInstance(0);
                break;
            case BACKGROUND_TASK_AUTOUPLOAD_DETAIL:
                fragment = QfileBackGroundTaskDetail.newInstance(2);
                break;
            case BACKGROUND_TASK_BACKGROUD_DETAIL:
                fragment = QfileBackGroundTaskDetail.newInstance(3);
                break;
            default:
                break;
        }
        return fragment;
    }


    /**
     * With an empty back stack, a detail page opened from the summary is replaced by a new summary
     * (false passed to replaceFragmentToMainContainer); in every other such case the activity sets
     * RESULT_OK and finishes. Otherwise the main container's back stack is popped. It returns true
     * even when an exception was printed.
     */
    @Override
    protected boolean processBackPressed() {
        try {
            if (getBackStackEntryCountFromMainContainer() == 0) {
                if (!(getVisibleFragmentFromMainContainer() instanceof QfileBackgroundTaskSummary)&&isFromSummary) {
                    Fragment fragment = getFragmentByCondition(BACKGROUND_TASK_SUMMARY);
                    replaceFragmentToMainContainer(fragment, false);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

            } else {
                popFragmentBackStackFromParentFragment(mMainFrameFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        DebugLog.log("0414 activity onResume ");
        super.onResume();
    }

}
