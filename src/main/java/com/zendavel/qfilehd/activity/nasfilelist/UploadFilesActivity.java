/*
 * Runs the upload screen, which hosts the UploadFilesListFragment in the drawer layout set up by
 * the base activity. It reads the target server and an optional source path from the starting
 * intent. Key presses go to the fragment first, and drawer callbacks refresh the options menu. The
 * grid column count comes from a style chosen by orientation and by whether the left panel is
 * pinned.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.SystemConfig;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class UploadFilesActivity  extends AbstractFileDetailsDrawerLayoutActivity
        implements DrawerLayout.DrawerListener
{

    private UploadFilesListFragment mUploadFilesListFragment = null;
    protected QCL_Server SelServer = null;
    /**
     * Stays an empty string when the intent has no "UploadFromPath" extra.
     */
    protected String uploadFrom = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent !=null) {
            SelServer = intent.getParcelableExtra("server");
            if(intent.getStringExtra("UploadFromPath") !=null){
                uploadFrom = intent.getStringExtra("UploadFromPath");
            }
        }
        mUploadFilesListFragment = (UploadFilesListFragment)getSupportFragmentManager().findFragmentById(R.id.item_upload_files_list);

        mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(com.zendavel.media.R.string.upload);
        }
        changeGridViewNumColumns();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        changeGridViewNumColumns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; default handling runs only if the fragment does not
        // consume it.
        if(mUploadFilesListFragment != null && mUploadFilesListFragment.keyDownEvent(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Once closed, the details drawer is set so it cannot be opened by swiping.
        disableFileDetailsDrawerSlideOut(true);
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public boolean isDrawersOpen() {
        // Only the file-details drawer is counted, so this reports whether that drawer is open.
        return isFileDetailsDrawerOpen();
    }

    @Override
    public void closeDrawers() {
        openFileDetailsDrawer(false);
    }

    @Override
    protected int getDrawerLayoutId()
    {
        return R.layout.hd_activity_upload_files;
    }

    @Override
    protected DrawerLayout.DrawerListener getDrawerListener()
    {
        return this;
    }

    private void changeGridViewNumColumns() {
        if(getGridViewNumColumns() <= 0)
            return;
    }

    public int getGridViewNumColumns()
    {
        int resId = 0;
        int orientation = getResources().getConfiguration().orientation;
        // Portrait uses one style. Landscape uses a second style when PIN_THE_LEFT_PANEL is set
        // and a third when it is not.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            resId = R.style.DownloadFileListGridItemNumColumns;
        }
        else {
            resId = SystemConfig.PIN_THE_LEFT_PANEL ?
                    R.style.DownloadFileListGridItemNumColumns_Landscape_PinLeftDrawer : R.style.DownloadFileListGridItemNumColumns_Landscape_LeftDrawerClose;
        }
        TypedArray typedArray = obtainStyledAttributes(resId, new int[]{android.R.attr.numColumns});
        // Falls back to 4 columns if the style has no numColumns; recycle releases the TypedArray
        // after it is read.
        int numColumns = typedArray.getInt(0, 4);
        typedArray.recycle();
        return numColumns;
    }
}
